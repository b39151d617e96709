package com.dranotia.ipp.attribute;

/**
 * UsAsciiCharset is a useful attribute that contains '<i>us-ascii</i>'
 * character set value by default, and therefore allows you to create an
 * attribute that is pre-filled with this one, self-describing value.
 */
public class UsAsciiCharset extends CharsetAttribute {
    /**
     * CHARSET_NAME is added as a value during construction.
     */
    public UsAsciiCharset() {
        addValue(CHARSET_NAME);
    }

    public static final String CHARSET_NAME = "us-ascii"; //$NON-NLS-1$
}
