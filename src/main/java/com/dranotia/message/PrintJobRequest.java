/*
 * Builds a print-job request whose header and groups come from Request.encodeMessage. The first
 * part goes under the operation group and the second under the job group. The operation attributes
 * are the charset, natural language, printer URI, user name, job name and document name, while
 * copies, sides and number-up form the job group. Message holds a separate content stream and
 * length, which getBytes does not include in these bytes.
 */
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

public class PrintJobRequest extends Request {
    private PrinterUri printerUri;
    private RequestingUserName requestingUserName;
    private JobNameAttribute jobName;
    private DocumentName documentName;
    private Copies copies;
    private Sides sides;
    private NumberUp numberUp;

    /**
     * All seven attributes begin as default objects, so a request encodes without any setter
     * calls. A setter given null makes encoding throw NullPointerException.
     */
    public PrintJobRequest() {
        version = IppCodes.SUCCESSFUL_OK_IGNORED_OR_SUBSTITUTED;
        operationId = IppCodes.PRINT_JOB;
        printerUri = new PrinterUri();
        requestingUserName = new RequestingUserName();
        jobName = new JobNameAttribute();
        documentName = new DocumentName();
        copies = new Copies();
        sides = new Sides();
        numberUp = new NumberUp();
    }

    /**
     * The getters hand back the stored attribute objects, not copies.
     */
    public PrinterUri getPrinterUri() {
        return this.printerUri;
    }

    public void setNumberUp(NumberUp numberUp) {
        this.numberUp = numberUp;
    }

    public void setPrinterUri(PrinterUri printerUri) {
        this.printerUri = printerUri;
    }

    public void setRequestingUserName(RequestingUserName requestingUserName) {
        this.requestingUserName = requestingUserName;
    }

    public void setSides(Sides sides) {
        this.sides = sides;
    }

    public void setCopies(Copies copies) {
        this.copies = copies;
    }

    public void setDocumentName(DocumentName documentName) {
        this.documentName = documentName;
    }

    public void setJobName(JobNameAttribute jobName) {
        this.jobName = jobName;
    }

    public RequestingUserName getRequestingUserName() {
        return this.requestingUserName;
    }

    public JobNameAttribute getJobName() {
        return this.jobName;
    }

    public DocumentName getDocumentName() {
        return this.documentName;
    }

    public Copies getCopies() {
        return this.copies;
    }

    public Sides getSides() {
        return this.sides;
    }

    public NumberUp getNumberUp() {
        return this.numberUp;
    }

    /**
     * Calls super first, so the charset and natural language lead the operation group.
     */
    protected ByteArrayOutputStream encodeFirstPart() throws IOException {
        ByteArrayOutputStream b = super.encodeFirstPart();
        printerUri.encode().writeTo(b);
        requestingUserName.encode().writeTo(b);
        jobName.encode().writeTo(b);
        documentName.encode().writeTo(b);
        return b;
    }

    /**
     * Does not call super, since Message's version only returns an empty stream. Any non-empty
     * result here makes encodeMessage add the job group tag.
     */
    protected ByteArrayOutputStream encodeSecondPart() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        copies.encode().writeTo(b);
        sides.encode().writeTo(b);
        numberUp.encode().writeTo(b);
        return b;
    }
}
