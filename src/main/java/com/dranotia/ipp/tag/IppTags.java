/*
 * Defines the one-byte tags of the IPP encoding as boxed Byte constants: value tags that
 * Attribute.readAttribute maps to attribute classes, and delimiter tags that separate attribute
 * groups.
 */
package com.dranotia.ipp.tag;

/**
 * IppTags contains all tag values for IPP parsing.
 */
public abstract class IppTags {
    public static final String DEFAULT_LANGUAGE = "en-us"; //$NON-NLS-1$
    public static final String DEFAULT_NATURAL_LANGUAGE = "en-us"; //$NON-NLS-1$

    // Value tags
    public static final Byte INTEGER_TAG = (byte) 0x21;
    /**
     * BooleanAttribute checks for BOOLEAN_TAG as the first byte when it parses, and writes it
     * before every value when it encodes, with a zero-length name before each value after the
     * first.
     */
    public static final Byte BOOLEAN_TAG = (byte) 0x22;
    public static final Byte ENUM_TAG = (byte) 0x23;

    public static final Byte OCTET_STRING_TAG = (byte) 0x30;
    public static final Byte DATE_TIME_TAG = (byte) 0x31;
    public static final Byte RESOLUTION_TAG = (byte) 0x32;
    public static final Byte RANGE_OF_INTEGER_TAG = (byte) 0x33;
    public static final Byte TEXT_WITH_LANGUAGE_TAG = (byte) 0x35;
    public static final Byte NAME_WITH_LANGUAGE_TAG = (byte) 0x36;

    public static final Byte TEXT_WITHOUT_LANGUAGE_TAG = (byte) 0x41;
    public static final Byte NAME_WITHOUT_LANGUAGE_TAG = (byte) 0x42;
    public static final Byte KEYWORD_TAG = (byte) 0x44;
    public static final Byte URI_TAG = (byte) 0x45;
    public static final Byte URI_SCHEME_TAG = (byte) 0x46;
    public static final Byte CHARSET_TAG = (byte) 0x47;
    public static final Byte NATURAL_LANGUAGE_TAG = (byte) 0x48;
    public static final Byte MIME_MEDIA_TYPE_TAG = (byte) 0x49;

    // Delimiter tags
    public static final Byte OPERATION_ATTRIBUTES_TAG = (byte) 0x01;
    /**
     * isDelimiterNext and readUntilTag test for exactly these five delimiter tags, 0x01 to 0x05;
     * any other tag byte that readAttribute does not recognise becomes an UnknownTagAttribute.
     */
    public static final Byte JOB_ATTRIBUTES_TAG = (byte) 0x02;
    public static final Byte END_OF_ATTRIBUTES_TAG = (byte) 0x03;
    public static final Byte PRINTER_ATTRIBUTES_TAG = (byte) 0x04;
    public static final Byte UNSUPPORTED_ATTRIBUTES_TAG = (byte) 0x05;

    // Fixed values
    public static final Short ZERO_LENGTH = (short) 0x0000;
}
