/*
 * Builds a cancel-job IPP request. Its operation group holds the charset and natural language from
 * Request, then the printer URI, job id and requesting user name. It has no job group, because
 * encodeSecondPart is not overridden and stays empty.
 */
package com.dranotia.message;

import com.dranotia.ipp.attribute.JobIdAttribute;
import com.dranotia.ipp.attribute.PrinterUri;
import com.dranotia.ipp.attribute.RequestingUserName;
import com.dranotia.ipp.tag.IppCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CancelJobRequest extends Request {
    private PrinterUri printerUri;
    private JobIdAttribute jobId;
    private RequestingUserName requestingUserName;

    /**
     * Each attribute starts as a fresh default object, and the setters replace it as given. A null
     * passed to a setter makes encodeFirstPart throw NullPointerException.
     */
    public CancelJobRequest() {
        version = IppCodes.SUCCESSFUL_OK_IGNORED_OR_SUBSTITUTED;
        operationId = IppCodes.CANCEL_JOB;
        printerUri = new PrinterUri();
        jobId = new JobIdAttribute();
        requestingUserName = new RequestingUserName();
    }

    public PrinterUri getPrinterUri() {
        return this.printerUri;
    }

    public void setPrinterUri(PrinterUri printerUri) {
        this.printerUri = printerUri;
    }

    public void setRequestingUserName(RequestingUserName requestingUserName) {
        this.requestingUserName = requestingUserName;
    }

    public void setJobId(JobIdAttribute jobId) {
        this.jobId = jobId;
    }

    public JobIdAttribute getJobId() {
        return this.jobId;
    }

    public RequestingUserName getRequestingUserName() {
        return this.requestingUserName;
    }

    protected ByteArrayOutputStream encodeFirstPart() throws IOException {
        // Calling super first keeps the charset and natural language ahead of the
        // operation-specific attributes.
        ByteArrayOutputStream b = super.encodeFirstPart();
        printerUri.encode().writeTo(b);
        jobId.encode().writeTo(b);
        requestingUserName.encode().writeTo(b);
        return b;
    }
}
