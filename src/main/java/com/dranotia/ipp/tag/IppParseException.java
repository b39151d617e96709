package com.dranotia.ipp.tag;

/**
 * IppParseException is an exception thrown when an error occurs while parsing
 * IPP responses.
 */
public class IppParseException extends Exception {
    private static final long serialVersionUID = -8102863016136947447L;

    /* reason for the failure */
    private String reason;

    public static final String HTTP_VERSION_UNSUPPORTED = "HTTP version unsupported"; //$NON-NLS-1$
    public static final String EMPTY = "empty"; //$NON-NLS-1$
    public static final String NOT_AN_ATTRIBUTE = "not an attribute"; //$NON-NLS-1$
    public static final String INVALID = "invalid"; //$NON-NLS-1$

    /**
     * inReason is expected to be one of the constants below, because the is...() checks compare by
     * reference.
     */
    public IppParseException(String message, String inReason) {
        super(message);
        reason = inReason;
    }

    public boolean isHttpVersionUnsupported() {
        // This is an identity comparison. A string literal such as "invalid" is interned and
        // matches. A reason built at runtime with equal text matches only if it is interned.
        return HTTP_VERSION_UNSUPPORTED == reason;
    }

    public boolean isNotAnAttribute() {
        return NOT_AN_ATTRIBUTE == reason;
    }

    public boolean isInvalid() {
        return INVALID == reason;
    }

    public boolean isEmpty() {
        return EMPTY == reason;
    }
}
