/*
 * Builds the get-jobs request, encoded through Request.encodeMessage. Only the first part is
 * filled, so the message carries an operation group and no job group.
 */
package com.dranotia.message;

import com.dranotia.ipp.attribute.PrinterUri;
import com.dranotia.ipp.attribute.RequestedAttributes;
import com.dranotia.ipp.attribute.RequestingUserName;
import com.dranotia.ipp.tag.IppCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Get-jobs request: after the base charset and language, the operation group carries the printer
 * URI, user name and requested attributes.
 */
public class GetJobsRequest extends Request {
    private PrinterUri printerUri;
    private RequestingUserName requestingUserName;
    private RequestedAttributes requestedAttributes;

    /**
     * Starts with a default printer URI, user name and requested attributes. Setters swap in
     * caller-built objects, which must not be null before encoding.
     */
    public GetJobsRequest() {
        version = IppCodes.SUCCESSFUL_OK_IGNORED_OR_SUBSTITUTED;
        operationId = IppCodes.GET_JOBS;
        printerUri = new PrinterUri();
        requestingUserName = new RequestingUserName();
        requestedAttributes = new RequestedAttributes();
    }

    /**
     * Returns the stored object itself, not a copy, so the caller and this request share it.
     */
    public PrinterUri getPrinterUri() {
        return printerUri;
    }

    public void setPrinterUri(PrinterUri printerUri) {
        this.printerUri = printerUri;
    }

    public void setRequestedAttributes(RequestedAttributes requestedAttributes) {
        this.requestedAttributes = requestedAttributes;
    }

    public void setRequestingUserName(RequestingUserName requestingUserName) {
        this.requestingUserName = requestingUserName;
    }

    public RequestingUserName getRequestingUserName() {
        return requestingUserName;
    }

    public RequestedAttributes getRequestedAttributes() {
        return requestedAttributes;
    }

    protected ByteArrayOutputStream encodeFirstPart() throws IOException {
        // super writes the charset and natural language first. The order of the three writes below
        // is their order on the wire.
        ByteArrayOutputStream b = super.encodeFirstPart();
        printerUri.encode().writeTo(b);
        requestingUserName.encode().writeTo(b);
        requestedAttributes.encode().writeTo(b);
        return b;
    }
}
