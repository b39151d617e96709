package com.dranotia.ipp.attribute;

/**
 * NumberUp is a useful attribute that contains a'<i>number-up</i>' attribute,
 * and therefore allows you to simply add a number to an attribute that is
 * pre-filled with the correct name.
 */
public class NumberUp extends IntegerAttribute {
    public NumberUp() {
        super(NAME);
    }

    /**
     * Only this form adds a value, passing val through addPositive. The no-argument form carries
     * the name alone.
     */
    public NumberUp(Integer val) {
        super(NAME);
        addPositive(val);
    }

    public static final String NAME = "number-up"; //$NON-NLS-1$
}
