package com.dranotia.print.request;

import com.dranotia.print.settings.PrintOptions;

/**
 * The {@link CreateReleaseRequest} class represents a create release request.
 * <p>
 * Use this request to create a release for a print document.
 */
public class CreateReleaseRequest extends FormUrlEncodedRequest {
    private static final String PATH = "/jobs/mobilePrintRelease/{releaseDocId}/releases";

    /**
     * Constructs a new {@link CreateReleaseRequest} object.
     * @param releaseDocId the identifier for the print document
     * @param quotaMetadata the quota metadata for the print document
     */
    @SuppressWarnings("SpellCheckingInspection")
    public CreateReleaseRequest(
        final String releaseDocId,
        final PrintOptions quotaMetadata
    ) {

        // The path has a {releaseDocId} placeholder instead of {user}, and only that placeholder
        // is filled.
        super(PATH.replaceFirst("\\{releaseDocId\\}", releaseDocId));

        // Validate arguments...
        if (quotaMetadata == null) throw new IllegalArgumentException("quotaMetadata is null");

        // Set parameters...
        addField("printerModelName", quotaMetadata.getPrinterModelName());
        addField("printerIpAddress", quotaMetadata.getPrinterIpAddress());
        addField("printerMacAddress", quotaMetadata.getPrinterMacAddress());
        addField("printerSerialNo", quotaMetadata.getPrinterSerialNo());
        addField("printerHostName", quotaMetadata.getPrinterHostName());
        addField("printerDomainName", quotaMetadata.getPrinterDomainName());
        // Values that are not strings are converted with String.valueOf. For example, a boolean
        // becomes "true" or "false".
        addField("isEna", String.valueOf(quotaMetadata.isEna()));
        addField("mfpId", String.valueOf(quotaMetadata.getMfpId()));
        addField("deviceType", String.valueOf(quotaMetadata.getDeviceType()));
        addField("esfAppName", quotaMetadata.getEsfAppName());
        addField("duplex", String.valueOf(quotaMetadata.isDuplex()));
        addField("nUp", String.valueOf(quotaMetadata.getPagesPerSheet()));
        addField("paperTypeId", String.valueOf(quotaMetadata.getPaperTypeId()));
        addField("paperSizeId", String.valueOf(quotaMetadata.getPaperSizeId()));
        addField("physicalPageCount", String.valueOf(quotaMetadata.getPhysicalPageCount()));
        addField("copyCount", String.valueOf(quotaMetadata.getCopies()));
        // printedState and the printer strings are stored as returned, without conversion.
        addField("printedState", quotaMetadata.getPrintedState());
        addField("color", String.valueOf(quotaMetadata.isColor()));
        addField("deviceMfp", String.valueOf(quotaMetadata.getDeviceMfp()));
        addField("deviceColor", String.valueOf(quotaMetadata.getDeviceColor()));
        addField("deviceDuplex", String.valueOf(quotaMetadata.getDeviceDuplex()));
        // source goes on the query string, while every other value goes into the form fields.
        addQuery("source", "{source}");

    }

}
