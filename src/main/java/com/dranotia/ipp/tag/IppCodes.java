/*
 * Holds IPP's numeric constants as boxed Byte and Short values: group tags, 16-bit status codes
 * and operation codes. StreamUtil masks a status with 0x0F00 and compares the result with
 * BAD_REQUEST or INTERNAL_ERROR to decide whether it is a client or server error. ResponseFactory
 * matches an operation code against four of the operation constants to pick a response parser. The
 * class is abstract and has only static members, so it serves as a namespace and is not
 * instantiated directly.
 */
package com.dranotia.ipp.tag;

/**
 * IppCodes is a set of constants for IPP versions, status codes, operations
 * and group tags.
 */
public abstract class IppCodes {
    // Group tags
    public static final Byte OPERATION_GROUP = (byte) 0x01;
    /**
     * Group tags share their byte values with the delimiter tags in IppTags, so either set can be
     * compared against a tag byte; Byte.valueOf caches every byte value, so == between boxed Byte
     * constants compares values.
     */
    public static final Byte JOB_GROUP = (byte) 0x02;
    public static final Byte END_GROUP = (byte) 0x03;
    public static final Byte PRINTER_GROUP = (byte) 0x04;
    public static final Byte UNSUPPORTED_GROUP = (byte) 0x05;

    /**
     * Status codes carry their class in bits 8 to 11: 0x1xx here, 0x4xx for client errors and
     * 0x5xx for server errors.
     */
    public static final Short SUCCESSFUL_OK = (short) 0x100;
    public static final Short SUCCESSFUL_OK_IGNORED_OR_SUBSTITUTED = (short) 0x101;

    // Client status codes
    public static final Short BAD_REQUEST = (short) 0x400;
    /**
     * Each client code masks to 0x0400, the value of BAD_REQUEST, which is how isClientError
     * recognises it; for example DOCUMENT_FORMAT_NOT_SUPPORTED 0x40A & 0x0F00 gives 0x400. These
     * values exceed 127, outside the Short.valueOf cache, so two boxed Short constants compared
     * with == compare references; StreamUtil instead compares against the int result of the mask,
     * which unboxes and compares numerically.
     */
    public static final Short FORBIDDEN = (short) 0x401;
    public static final Short NOT_AUTHENTICATED = (short) 0x402;
    public static final Short NOT_AUTHORIZED = (short) 0x403;
    public static final Short NOT_POSSIBLE = (short) 0x404;
    public static final Short TIMEOUT = (short) 0x405;
    public static final Short NOT_FOUND = (short) 0x406;
    public static final Short GONE = (short) 0x407;
    public static final Short REQUEST_ENTITY_TOO_LARGE = (short) 0x408;
    public static final Short REQUEST_VALUE_TOO_LONG = (short) 0x409;
    public static final Short DOCUMENT_FORMAT_NOT_SUPPORTED = (short) 0x40A;
    public static final Short ATTRIBUTES_OR_VALUES_NOT_SUPPORTED = (short) 0x40B;
    public static final Short URI_SCHEME_NOT_SUPPORTED = (short) 0x40C;
    public static final Short CHARSET_NOT_SUPPORTED = (short) 0x40D;
    public static final Short CONFLICTING_ATTRIBUTES = (short) 0x40E;
    public static final Short COMPRESSION_NOT_SUPPORTED = (short) 0x40F;

    /**
     * Codes 0x410 to 0x412 still mask to 0x400 and so count as client errors.
     */
    public static final Short COMPRESSION_ERROR = (short) 0x410;
    public static final Short DOCUMENT_FORMAT_ERROR = (short) 0x411;
    public static final Short DOCUMENT_ACCESS_ERROR = (short) 0x412;

    // Server status codes
    public static final Short INTERNAL_ERROR = (short) 0x500;
    /**
     * Server codes mask to 0x0500, equal to INTERNAL_ERROR, which isServerError checks; BUSY 0x507
     * & 0x0F00 gives 0x500, so it is a server error and, through isErrorStatus, an error.
     */
    public static final Short OPERATION_NOT_SUPPORTED = (short) 0x501;
    public static final Short SERVICE_UNAVAILABLE = (short) 0x502;
    public static final Short VERSION_NOT_SUPPORTED = (short) 0x503;
    public static final Short DEVICE_ERROR = (short) 0x504;
    public static final Short TEMPORARY_ERROR = (short) 0x505;
    public static final Short NOT_ACCEPTING_JOBS = (short) 0x506;
    public static final Short BUSY = (short) 0x507;
    public static final Short JOB_CANCELED = (short) 0x508;

    // Operations
    public static final Short PRINT_JOB = (short) 0x02;
    /**
     * Every operation code here is below 128. Autoboxing gives the cached Short instance for such
     * values, so ResponseFactory can compare operations with ==.
     */
    public static final Short PRINT_URI = (short) 0x03;
    /**
     * Operation codes are matched as whole values, not masked; ResponseFactory recognises only
     * PRINT_JOB, CANCEL_JOB, GET_JOBS and GET_PRINTER_ATTRIBUTES.
     */
    public static final Short VALIDATE_JOB = (short) 0x04;
    public static final Short CREATE_JOB = (short) 0x05;
    public static final Short SEND_DOCUMENT = (short) 0x06;
    public static final Short SEND_URI = (short) 0x07;
    public static final Short CANCEL_JOB = (short) 0x08;
    public static final Short GET_JOB_ATTRIBUTES = (short) 0x09;
    public static final Short GET_JOBS = (short) 0x0A;
    public static final Short GET_PRINTER_ATTRIBUTES = (short) 0x0B;
    public static final Short HOLD_JOB = (short) 0x0C;
    public static final Short RELEASE_JOB = (short) 0x0D;
    public static final Short RESTART_JOB = (short) 0x0E;

    public static final Short PAUSE_PRINTER = (short) 0x10;
    public static final Short RESUME_PRINTER = (short) 0x11;
    public static final Short PURGE_JOBS = (short) 0x12;

    public static final Short SET_PRINTER_ATTRIBUTES = (short) 0x13;

    public static final Short SET_JOB_ATTRIBUTES = (short) 0x14;
    public static final Short GET_PRINTER_SUPPORTED_VALUES = (short) 0x15;
    public static final Short CREATE_PRINTER_SUBSCRIPTION = (short) 0x16;
    public static final Short CREATE_JOB_SUBSCRIPTION = (short) 0x17;
    public static final Short GET_SUBSCRIPTION_ATTRIBUTES = (short) 0x18;
    public static final Short GET_SUBSCRIPTIONS = (short) 0x19;
    public static final Short RENEW_SUBSCRIPTION = (short) 0x1A;
    public static final Short CANCEL_SUBSCRIPTION = (short) 0x1B;
    public static final Short GET_NOTIFICATIONS = (short) 0x1C;
    public static final Short SEND_NOTIFICATIONS = (short) 0x1D;

    public static final Short ENABLE_PRINTER = (short) 0x22;
    public static final Short DISABLE_PRINTER = (short) 0x23;
    public static final Short PAUSE_PRINTER_AFTER_CURRENT_JOB = (short) 0x24;
    public static final Short HOLD_NEW_JOBS = (short) 0x25;
    public static final Short RELEASE_HELD_NEW_JOBS = (short) 0x26;
    public static final Short DEACTIVATE_PRINTER = (short) 0x27;
    public static final Short ACTIVATE_PRINTER = (short) 0x28;
    public static final Short RESTART_PRINTER = (short) 0x29;
    public static final Short SHUTDOWN_PRINTER = (short) 0x2A;
    public static final Short STARTUP_PRINTER = (short) 0x2B;
    public static final Short REPROCESS_JOB = (short) 0x2C;
    public static final Short CANCEL_CURRENT_JOB = (short) 0x2D;
    public static final Short SUSPEND_CURRENT_JOB = (short) 0x2E;
    public static final Short RESUME_JOB = (short) 0x2F;
    public static final Short PROMOTE_JOB = (short) 0x30;

    public static final Short SCHEDULE_JOB_AFTER = (short) 0x31;

    public static final Short CANCEL_DOCUMENT = (short) 0x33;
    public static final Short GET_DOCUMENT_ATTRIBUTES = (short) 0x34;
    public static final Short GET_DOCUMENTS = (short) 0x35;
    public static final Short DELETE_DOCUMENT = (short) 0x36;
    public static final Short SET_DOCUMENT_ATTRIBUTES = (short) 0x37;
    /**
     * These three have all 0x0F00 bits clear, which is what StreamUtil.isSuccessfulStatus tests
     * for. SUCCESSFUL_OK (0x100) gives 0x100 under that mask.
     */
    public static final Short STATUS_SUCCESSFUL = (short) 0x0;
    /**
     * STATUS_SUCCESSFUL_IGNORED_OR_SUBSTITUTED (0x1) differs from
     * SUCCESSFUL_OK_IGNORED_OR_SUBSTITUTED (0x101) only in the class byte.
     */
    public static final Short STATUS_SUCCESSFUL_IGNORED_OR_SUBSTITUTED = (short) 0x1;
    public static final Short STATUS_SUCCESSFUL_CONFLICTING = (short) 0x2;
}
