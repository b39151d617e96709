/*
 * Parses an IPP response from a stream at construction: the version, status code and request id,
 * then tagged attribute groups sorted into operation, printer, job and unsupported lists. Parsing
 * stops at the end-of-attributes tag. An unknown tag or read error is only printed, so the object
 * keeps whatever was read up to that point. Callers then query the lists directly or through the
 * filter methods, which pick attributes by exact name.
 */
package com.dranotia.message;

import com.dranotia.ipp.attribute.Attribute;
import com.dranotia.ipp.attribute.StatusMessage;
import com.dranotia.ipp.attribute.TextWithoutLanguageAttribute;
import com.dranotia.ipp.tag.IppCodes;
import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.IppTags;
import com.dranotia.ipp.tag.StreamUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents an IPP response.
 *
 */
public abstract class Response extends Message {
    /**
     * The four lists are assigned only in parseGroups, and each one is appended in stream order.
     */
    protected List<Attribute> operationAttributes;
    protected List<Attribute> printerAttributes;
    protected List<Attribute> jobAttributes;
    protected List<Attribute> unsupportedAttributes;
    protected final IppParseException protocolError = new IppParseException("response is invalid", "invalid");
    protected Short statusCode;

    protected Response(BufferedInputStream content) {
        // The fields are read in header order: version, status code, request id, then the groups.
        // The stream must start at the first byte of the IPP message.
        version = StreamUtil.readShort(content);
        statusCode = StreamUtil.readShort(content);
        requestId = StreamUtil.readInt(content);
        parseGroups(content);
    }

    private void parseGroups(BufferedInputStream content) {
        operationAttributes = new ArrayList<Attribute>();
        printerAttributes = new ArrayList<Attribute>();
        jobAttributes = new ArrayList<Attribute>();
        unsupportedAttributes = new ArrayList<Attribute>();
        // A group may appear more than once, and each occurrence appends to the same list.
        try {
            do {
                Byte tag = StreamUtil.readByte(content, true);
                if (IppTags.END_OF_ATTRIBUTES_TAG == tag) {
                    break;
                }
                if (IppTags.JOB_ATTRIBUTES_TAG == tag)
                    readJobAttributes(content);
                else if (IppTags.OPERATION_ATTRIBUTES_TAG == tag)
                    readOperationAttributes(content);
                else if (IppTags.PRINTER_ATTRIBUTES_TAG == tag)
                    readPrinterAttributes(content);
                else if (IppTags.UNSUPPORTED_ATTRIBUTES_TAG == tag)
                    readUnsupportedAttributes(content);
                else {
                    // Any tag that matches none of the four group tags lands here. The catch below
                    // prints it and leaves the lists as filled so far, and parseGroups does not
                    // rethrow it.
                    throw new IppParseException("response is invalid", "invalid");
                }
            } while (true);
        } catch (IOException e) {
            // Read errors are swallowed as well, so the response holds only the attributes read
            // before the error.
            e.printStackTrace();
        } catch (IppParseException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Compares each attribute's getName() with the name and returns a new list, empty when
     * nothing matches.
     */
    public List<Attribute> filterOperationAttributes(String attrName) {
        List<Attribute> ret = new ArrayList<Attribute>();
        for (int i = 0; i < operationAttributes.size(); i++) {
            if (operationAttributes.get(i).getName().equals(attrName))
                ret.add(operationAttributes.get(i));
        }
        return ret;
    }

    /**
     * Appends attributes only when readUntilTag returns true for the operation group code, reading
     * them until isDelimiterNext reports a delimiter. A false result adds nothing and returns to
     * the tag loop.
     */
    protected void readOperationAttributes(BufferedInputStream content) throws IppParseException, IOException {
        if (StreamUtil.readUntilTag(content, IppCodes.OPERATION_GROUP)) {
            do {
                if (Attribute.isDelimiterNext(content))
                    break;
                operationAttributes.add(Attribute.readAttribute(content));
            } while (true);
        }
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes alters this response.
     */
    public List<Attribute> getOperationAttributes() {
        return operationAttributes;
    }

    /**
     * Exact, case-sensitive name match over the printer group, in stream order. For example, two
     * printer-make-and-model entries both come back, first one first. An attribute whose name is
     * null makes this throw NullPointerException.
     */
    public List<Attribute> filterPrinterAttributes(String attrName) {
        List<Attribute> ret = new ArrayList<Attribute>();
        for (int i = 0; i < printerAttributes.size(); i++) {
            if (printerAttributes.get(i).getName().equals(attrName))
                ret.add(printerAttributes.get(i));
        }
        return ret;
    }

    /**
     * Uses the same reading scheme as readOperationAttributes, gated on the printer group code.
     */
    protected void readPrinterAttributes(BufferedInputStream content) throws IppParseException, IOException {
        if (StreamUtil.readUntilTag(content, IppCodes.PRINTER_GROUP)) {
            do {
                if (Attribute.isDelimiterNext(content))
                    break;
                printerAttributes.add(Attribute.readAttribute(content));
            } while (true);
        }
    }

    public List<Attribute> getPrinterAttributes() {
        return printerAttributes;
    }

    /**
     * Works like filterPrinterAttributes but over the job attributes. It returns a new list on
     * each call, so editing it leaves the stored list untouched.
     */
    public List<Attribute> filterJobAttributes(String attrName) {
        List<Attribute> ret = new ArrayList<Attribute>();
        for (int i = 0; i < jobAttributes.size(); i++) {
            if (jobAttributes.get(i).getName().equals(attrName))
                ret.add(jobAttributes.get(i));
        }
        return ret;
    }

    /**
     * Same scheme, gated on the job group code.
     */
    protected void readJobAttributes(BufferedInputStream content) throws IppParseException, IOException {
        if (StreamUtil.readUntilTag(content, IppCodes.JOB_GROUP)) {
            do {
                if (Attribute.isDelimiterNext(content))
                    break;
                jobAttributes.add(Attribute.readAttribute(content));
            } while (true);
        }
    }

    /**
     * Same name match over the unsupported group; an empty list means the name was not reported
     * there.
     */
    public List<Attribute> filterUnsupportedAttributes(String attrName) {
        List<Attribute> ret = new ArrayList<Attribute>();
        for (int i = 0; i < unsupportedAttributes.size(); i++) {
            if (unsupportedAttributes.get(i).getName().equals(attrName))
                ret.add(unsupportedAttributes.get(i));
        }
        return ret;
    }

    /**
     * Same scheme, gated on the unsupported group code.
     */
    protected void readUnsupportedAttributes(BufferedInputStream content) throws IppParseException, IOException {
        if (StreamUtil.readUntilTag(content, IppCodes.UNSUPPORTED_GROUP)) {
            do {
                if (Attribute.isDelimiterNext(content))
                    break;
                unsupportedAttributes.add(Attribute.readAttribute(content));
            } while (true);
        }
    }

    public List<Attribute> getJobAttributes() {
        return jobAttributes;
    }

    public List<Attribute> getUnsupportedAttributes() {
        return unsupportedAttributes;
    }

    public Short getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the first status-message from the operation attributes, or a new empty StatusMessage
     * when there is none, never null. The parser reads it as a TextWithoutLanguageAttribute, whose
     * values are copied into the StatusMessage; a match of another type throws ClassCastException.
     */
    public StatusMessage getStatusMessage() {
        StatusMessage ret = null;
        try {
            TextWithoutLanguageAttribute found = (TextWithoutLanguageAttribute) filterOperationAttributes("status-message").get(0);
            ret = new StatusMessage();
            ret.getValues().addAll(found.getValues());
        } catch (IndexOutOfBoundsException ex) {
            // Reached when no status-message was parsed, including when parsing stopped before the
            // operation group.
            ret = new StatusMessage();
        }
        return ret;
    }

}
