package com.dranotia.ipp.attribute;

/**
 * Utf8Charset is a useful attribute that contains '<i>utf-8</i>' character
 * set value by default, and therefore allows you to create an attribute that is
 * pre-filled with this one, self-describing value.
 */
public class Utf8Charset extends CharsetAttribute {
    /**
     * CHARSET_NAME is added as a value during construction.
     */
    public Utf8Charset() {
        addValue(CHARSET_NAME);
    }

    public static final String CHARSET_NAME = "utf-8"; //$NON-NLS-1$
}
