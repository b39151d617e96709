package com.dranotia.message;

import com.dranotia.ipp.attribute.CharsetAttribute;
import com.dranotia.ipp.attribute.DefaultLanguageAttribute;
import com.dranotia.ipp.attribute.NaturalLanguageAttribute;
import com.dranotia.ipp.attribute.Utf8Charset;
import com.dranotia.ipp.tag.IppCodes;
import com.dranotia.ipp.tag.ProtocolInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents an IPP request.
 *
 */
public abstract class Request extends Message {
    protected Short messageSubtype;
    protected CharsetAttribute headerSection;
    protected NaturalLanguageAttribute bodySection;

    protected Request() {
        super();
        // The id is fixed at construction, not at encoding, so re-encoding the same request
        // repeats the same id.
        this.messageId = ProtocolInfo.getInstance().getRequestId();
        // Default charset and natural-language attributes; subclasses append their own attributes
        // after these two.
        headerSection = new Utf8Charset();
        bodySection = new DefaultLanguageAttribute();
    }

    public void setHeaderSection(CharsetAttribute section) {
        headerSection = section;
    }

    public void setBodySection(NaturalLanguageAttribute section) {
        bodySection = section;
    }

    protected ByteArrayOutputStream encodeFirstPart() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // write out both mandatory operation attributes
        headerSection.encode().writeTo(b);
        bodySection.encode().writeTo(b);
        return b;
    }

    @Override
    protected ByteArrayOutputStream encodeMessage() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();

        // Both parts are encoded before anything is written, because their sizes decide which
        // group tags appear.
        ByteArrayOutputStream firstPart = encodeFirstPart();
        ByteArrayOutputStream secondPart = encodeSecondPart();

        // version-number == SHORT
        b.write((byte) (messageType >> 8 & 0xFF));
        b.write((byte) (messageType & 0xFF));

        // operation id == SHORT
        b.write((byte) (messageSubtype >> 8 & 0xFF));
        b.write((byte) (messageSubtype & 0xFF));

        // request id == INT
        b.write((byte) (messageId >> 24 & 0xFF));
        b.write((byte) (messageId >> 16 & 0xFF));
        b.write((byte) (messageId >> 8 & 0xFF));
        b.write((byte) (messageId & 0xFF));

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

    public Short getMessageSubtype() {
        return messageSubtype;
    }

    public CharsetAttribute getHeaderSection() {
        return headerSection;
    }

    public NaturalLanguageAttribute getBodySection() {
        return bodySection;
    }
}
