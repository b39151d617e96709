package com.dranotia.message;

import com.dranotia.ipp.attribute.Copies;
import com.dranotia.ipp.attribute.DocumentName;
import com.dranotia.ipp.attribute.JobNameAttribute;
import com.dranotia.ipp.attribute.NumberUp;
import com.dranotia.ipp.attribute.PrinterUri;
import com.dranotia.ipp.attribute.RequestingUserName;
import com.dranotia.ipp.attribute.Sides;
import com.dranotia.ipp.tag.IppCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Print-job request: the job name and document name go in the operation group, and copies, sides
 * and number-up go in the job group.
 */
public class PrintJobRequest extends Request {
    private PrinterUri header;
    private RequestingUserName attributes;
    private JobNameAttribute payload;
    private DocumentName clientInfo;
    private Copies session;
    private Sides state;
    private NumberUp config;

    public PrintJobRequest() {
        messageType = IppCodes.SUCCESSFUL_OK_IGNORED_OR_SUBSTITUTED;
        messageSubtype = IppCodes.PRINT_JOB;
        header = new PrinterUri();
        attributes = new RequestingUserName();
        payload = new JobNameAttribute();
        clientInfo = new DocumentName();
        session = new Copies();
        state = new Sides();
        config = new NumberUp();
    }

    public PrinterUri getHeader() {
        return this.header;
    }

    public void setConfig(NumberUp config) {
        this.config = config;
    }

    public void setHeader(PrinterUri header) {
        this.header = header;
    }

    public void setAttributes(RequestingUserName attributes) {
        this.attributes = attributes;
    }

    public void setState(Sides state) {
        this.state = state;
    }

    public void setSession(Copies session) {
        this.session = session;
    }

    public void setClientInfo(DocumentName info) {
        this.clientInfo = info;
    }

    public void setPayload(JobNameAttribute payload) {
        this.payload = payload;
    }

    public RequestingUserName getAttributes() {
        return this.attributes;
    }

    public JobNameAttribute getPayload() {
        return this.payload;
    }

    public DocumentName getClientInfo() {
        return this.clientInfo;
    }

    public Copies getSession() {
        return this.session;
    }

    public Sides getState() {
        return this.state;
    }

    public NumberUp getConfig() {
        return this.config;
    }

    /**
     * Order after the base charset and language is printer URI, user name, job name, then document
     * name. A null field makes encoding throw.
     */
    protected ByteArrayOutputStream encodeFirstPart() throws IOException {
        ByteArrayOutputStream b = super.encodeFirstPart();
        header.encode().writeTo(b);
        attributes.encode().writeTo(b);
        payload.encode().writeTo(b);
        clientInfo.encode().writeTo(b);
        return b;
    }

    /**
     * Request adds the job-group tag only if these three encode to at least one byte. All three
     * must be non-null.
     */
    protected ByteArrayOutputStream encodeSecondPart() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        session.encode().writeTo(b);
        state.encode().writeTo(b);
        config.encode().writeTo(b);
        return b;
    }
}
