package com.dranotia.ipp.attribute;

/**
 * WhichJobs is a useful attribute that contains 'completed' or 'not-completed'
 * which jobs to filter, and therefore allows you to create an attribute that is
 * pre-filled with this one, self-describing value.
 */
public class WhichJobs extends KeywordAttribute {
    public WhichJobs() {
        super(NAME);
    }

    public WhichJobs(String val) {
        super(NAME);
        // Only COMPLETED or NOT_COMPLETED is accepted; any other string throws
        // IllegalArgumentException. A null val throws NullPointerException from equals.
        if (val.equals(COMPLETED) || val.equals(NOT_COMPLETED))
            this.addValue(val);
        else
            throw new IllegalArgumentException();
    }

    public static final String NAME          = "which-jobs";   //$NON-NLS-1$

    public static final String COMPLETED     = "completed";    //$NON-NLS-1$
    public static final String NOT_COMPLETED = "not-completed"; //$NON-NLS-1$
}
