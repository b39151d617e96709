package com.dranotia.ipp.attribute;

import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.IppTags;
import com.dranotia.ipp.tag.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Attribute is a generic, abstract class for all IPP attributes. It
 * contains the data and methods to deal with IPP attributes. This class
 * defines the interface for any IPP attribute.
 */
public abstract class Attribute {
    /**
     * Holds the attribute name, as written by readName and the String constructors. setName
     * turns null into "", so this is never null.
     */
    protected String name = ""; //$NON-NLS-1$

    /**
     * Check to see if the next value in the stream is a delimiter, such as an
     * end tag, a values tag, etc.
     * 
     * @param stream
     *            The stream from which to read.
     * 
     * @return True if the next tag is one of the standard delimiter tags.
     * 
     * @throws IppParseException
     *             Thrown if the stream contains invalid information.
     */
    public static boolean isDelimiterNext(BufferedInputStream stream) throws IppParseException {
        // Peek only: readByte with mark resets the stream, so the position is unchanged.
        boolean isDelimiter = true;
        Byte b = StreamUtil.readByte(stream, true);
        if (-1 == b)
            throw new IppParseException("response is invalid", "invalid"); //$NON-NLS-1$//$NON-NLS-2$

        if (IppTags.END_OF_ATTRIBUTES_TAG == b || IppTags.JOB_ATTRIBUTES_TAG == b || IppTags.OPERATION_ATTRIBUTES_TAG == b
            || IppTags.PRINTER_ATTRIBUTES_TAG == b || IppTags.UNSUPPORTED_ATTRIBUTES_TAG == b) {
            return isDelimiter;
        }
        else {
            return !isDelimiter;
        }
    }

    /**
     * Reads the next attribute in the stream, and attempts to convert it to a
     * usable attribute object. If the next value is a delimiter, an exception
     * is thrown.
     * 
     * @param stream
     *            The stream from which to read.
     * 
     * @return The attribute read from the stream.
     */
    public static Attribute readAttribute(BufferedInputStream stream) throws IppParseException, IOException {
        Attribute attr = null;
        // Peek only. Each constructor reads the tag again from this same position.
        Byte b = StreamUtil.readByte(stream, true);
        if (-1 == b)
            throw new IppParseException("response is invalid", "invalid"); //$NON-NLS-1$//$NON-NLS-2$

        // Dispatches on the tag byte. A delimiter at this position throws IppParseException with
        // reason NOT_AN_ATTRIBUTE instead of returning.
        if (IppTags.INTEGER_TAG == b)
            attr = new IntegerAttribute(stream);
        else if (IppTags.BOOLEAN_TAG == b)
            attr = new BooleanAttribute(stream);
        else if (IppTags.ENUM_TAG == b)
            attr = new EnumAttribute(stream);
        else if (IppTags.OCTET_STRING_TAG == b)
            attr = new OctetStringAttribute(stream);
        else if (IppTags.DATE_TIME_TAG == b)
            attr = new DateTimeAttribute(stream);
        else if (IppTags.RESOLUTION_TAG == b)
            attr = new ResolutionListAttribute(stream);
        else if (IppTags.RANGE_OF_INTEGER_TAG == b)
            attr = new IntegerRangeListAttribute(stream);
        else if (IppTags.TEXT_WITH_LANGUAGE_TAG == b)
            attr = new TextWithLanguageAttribute(stream);
        else if (IppTags.NAME_WITH_LANGUAGE_TAG == b)
            attr = new NameWithLanguageAttribute(stream);
        else if (IppTags.TEXT_WITHOUT_LANGUAGE_TAG == b)
            attr = new TextWithoutLanguageAttribute(stream);
        else if (IppTags.NAME_WITHOUT_LANGUAGE_TAG == b)
            attr = new NameWithoutLanguageAttribute(stream);
        else if (IppTags.KEYWORD_TAG == b)
            attr = new KeywordAttribute(stream);
        else if (IppTags.URI_TAG == b)
            attr = new UriAttribute(stream);
        else if (IppTags.URI_SCHEME_TAG == b)
            attr = new UriSchemeAttribute(stream);
        else if (IppTags.CHARSET_TAG == b)
            attr = new CharsetAttribute(stream);
        else if (IppTags.NATURAL_LANGUAGE_TAG == b)
            attr = new NaturalLanguageAttribute(stream);
        else if (IppTags.MIME_MEDIA_TYPE_TAG == b)
            attr = new MimeMediaTypeAttribute(stream);
        else if (isDelimiterNext(stream))
            throw new IppParseException("stream position is not at an attribute", "not an attribute"); //$NON-NLS-1$//$NON-NLS-2$
        else
            attr = new UnknownTagAttribute(stream);

        return attr;
    }

    protected Attribute() {
    }

    /**
     * Takes the contents of this IppAttribute object, and converts it to a
     * string usable by an output stream.
     * 
     * @return The attribute as a string usable by an output stream.
     */
    public ByteArrayOutputStream encode() {
        // The base form writes nothing; subclasses write the tag, name and values.
        return new ByteArrayOutputStream();
    }

    /**
     * Read the name from the input stream, and set this attribute object to
     * have the name read.
     * 
     * @param inputStream
     *            The stream from which to read.
     */
    protected void readName(BufferedInputStream inputStream) {
        // Reads a two-byte big-endian length, then that many one-byte chars. For example, 0x00
        // 0x04 'n' 'a' 'm' 'e' gives "name". A length with the top bit set reads as negative, so
        // nothing is read and the name is empty.
        String val = ""; //$NON-NLS-1$

        Short length = StreamUtil.readShort(inputStream);
        for (Short i = 0; i < length; i++) {
            val += String.valueOf(StreamUtil.readChar(inputStream));
        }

        setName(val);
    }

    /**
     * Set the name of this attribute object.
     * 
     * @param val
     *            The name to set.
     */
    protected void setName(String val) {
        name = ((null != val) ? (val) : ("")); //$NON-NLS-1$
    }

    /**
     * Check to see if the value is valid, i.e. not empty.
     */
    public boolean hasValue() {
        // The base class reports no value; subclasses override this.
        return false;
    }

    public String getName() {
        return name;
    }

}
