package com.dranotia.ipp.attribute;

/**
 * Copies is a useful attribute that contains a'<i>copies</i>' attribute, and
 * therefore allows you to simply add a number to an attribute that is
 * pre-filled with the correct name.
 */
public class Copies extends IntegerAttribute {
    public Copies() {
        super(NAME);
    }

    /**
     * The value is passed through addPositive. The no-argument form carries the name alone.
     */
    public Copies(Integer val) {
        super(NAME);
        addPositive(val);
    }

    public static final String NAME = "copies"; //$NON-NLS-1$
}
