package com.dranotia.message;

import com.dranotia.ipp.attribute.DataSection;
import com.dranotia.ipp.attribute.PrinterUri;
import com.dranotia.ipp.attribute.RequestingUserName;
import com.dranotia.ipp.tag.IppCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Get-printer-attributes request: after the base charset and language, the operation group carries
 * the printer URI, user name and data section.
 */
public class GetPrinterAttributesRequest extends Request {
    private PrinterUri header;
    private RequestingUserName attributes;
    private DataSection data;

    public GetPrinterAttributesRequest() {
        this.messageType = IppCodes.SUCCESSFUL_OK_IGNORED_OR_SUBSTITUTED;
        this.messageSubtype = IppCodes.GET_PRINTER_ATTRIBUTES;
        header = new PrinterUri();
        attributes = new RequestingUserName();
        data = new DataSection();
    }

    public PrinterUri getHeader() {
        return header;
    }

    public void setHeader(PrinterUri header) {
        this.header = header;
    }

    public void setData(DataSection data) {
        this.data = data;
    }

    public void setAttributes(RequestingUserName attributes) {
        this.attributes = attributes;
    }

    public RequestingUserName getAttributes() {
        return attributes;
    }

    public DataSection getData() {
        return data;
    }

    /**
     * Attributes go on the wire in this order. Setting any field to null makes encoding throw.
     */
    protected ByteArrayOutputStream encodeFirstPart() throws IOException {
        ByteArrayOutputStream b = super.encodeFirstPart();
        header.encode().writeTo(b);
        attributes.encode().writeTo(b);
        data.encode().writeTo(b);
        return b;
    }
}
