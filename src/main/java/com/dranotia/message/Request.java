/*
 * Shared base for IPP requests: it writes the eight-byte header and the group framing, while
 * subclasses supply attributes through encodeFirstPart and encodeSecondPart. getBytes in Message
 * calls encodeMessage, which builds both parts before writing anything. It then emits the version,
 * operation id and request id big-endian, each non-empty part behind its group tag, and the end
 * tag.
 */
package com.dranotia.message;

import com.dranotia.ipp.attribute.CharsetAttribute;
import com.dranotia.ipp.attribute.DefaultLanguageAttribute;
import com.dranotia.ipp.attribute.NaturalLanguageAttribute;
import com.dranotia.ipp.attribute.Utf8Charset;
import com.dranotia.ipp.tag.IppCodes;
import com.dranotia.ipp.tag.RequestIdGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents an IPP request.
 *
 */
public abstract class Request extends Message {
    protected Short operationId;
    protected CharsetAttribute charset;
    protected NaturalLanguageAttribute naturalLanguage;

    protected Request() {
        super();
        // Each request takes its id from the RequestIdGenerator singleton at construction, so
        // repeated getBytes calls reuse the same id.
        this.requestId = RequestIdGenerator.getInstance().getRequestId();
        charset = new Utf8Charset();
        naturalLanguage = new DefaultLanguageAttribute();
    }

    public void setCharset(CharsetAttribute charset) {
        this.charset = charset;
    }

    public void setNaturalLanguage(NaturalLanguageAttribute naturalLanguage) {
        this.naturalLanguage = naturalLanguage;
    }

    protected ByteArrayOutputStream encodeFirstPart() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // write out both mandatory operation attributes
        charset.encode().writeTo(b);
        naturalLanguage.encode().writeTo(b);
        return b;
    }

    @Override
    protected ByteArrayOutputStream encodeMessage() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();

        ByteArrayOutputStream firstPart = encodeFirstPart();
        ByteArrayOutputStream secondPart = encodeSecondPart();

        // version-number == SHORT
        b.write((byte) (version >> 8 & 0xFF));
        b.write((byte) (version & 0xFF));

        // operation id == SHORT
        b.write((byte) (operationId >> 8 & 0xFF));
        b.write((byte) (operationId & 0xFF));

        // request id == INT
        b.write((byte) (requestId >> 24 & 0xFF));
        b.write((byte) (requestId >> 16 & 0xFF));
        b.write((byte) (requestId >> 8 & 0xFF));
        b.write((byte) (requestId & 0xFF));

        // First Part
        if (firstPart.size() > 0) {
            b.write(IppCodes.OPERATION_GROUP);
            firstPart.writeTo(b);
        }

        // print-job specific (second part)
        if (secondPart.size() > 0) {
            b.write(IppCodes.JOB_GROUP);
            secondPart.writeTo(b);
        }

        // end of attributes
        b.write(IppCodes.END_GROUP);
        return b;
    }

    public Short getOperationId() {
        return operationId;
    }

    public CharsetAttribute getCharset() {
        return charset;
    }

    public NaturalLanguageAttribute getNaturalLanguage() {
        return naturalLanguage;
    }
}
