package com.dranotia.message;

import com.dranotia.ipp.attribute.JobIdAttribute;
import com.dranotia.ipp.attribute.PrinterUri;
import com.dranotia.ipp.attribute.RequestingUserName;
import com.dranotia.ipp.tag.IppCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Cancel-job request: after the base charset and language, the operation group carries the printer
 * URI, job id and requesting user name.
 */
public class CancelJobRequest extends Request {
    private PrinterUri header;
    private JobIdAttribute payload;
    private RequestingUserName attributes;

    public CancelJobRequest() {
        messageType = IppCodes.SUCCESSFUL_OK_IGNORED_OR_SUBSTITUTED;
        messageSubtype = IppCodes.CANCEL_JOB;
        header = new PrinterUri();
        payload = new JobIdAttribute();
        attributes = new RequestingUserName();
    }

    public PrinterUri getHeader() {
        return this.header;
    }

    public void setHeader(PrinterUri header) {
        this.header = header;
    }

    public void setAttributes(RequestingUserName attributes) {
        this.attributes = attributes;
    }

    public void setPayload(JobIdAttribute payload) {
        this.payload = payload;
    }

    public JobIdAttribute getPayload() {
        return this.payload;
    }

    public RequestingUserName getAttributes() {
        return this.attributes;
    }

    /**
     * Write order here is the order on the wire. Each field is encoded on every call, so a null
     * set through a setter makes encoding throw.
     */
    protected ByteArrayOutputStream encodeFirstPart() throws IOException {
        ByteArrayOutputStream b = super.encodeFirstPart();
        header.encode().writeTo(b);
        payload.encode().writeTo(b);
        attributes.encode().writeTo(b);
        return b;
    }
}
