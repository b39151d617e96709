package com.dranotia.ipp.tag;

import com.dranotia.ipp.attribute.Attribute;
import lombok.SneakyThrows;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * StreamUtil is a utility class to make parsing the response from MFP
 * easier. It has static methods to read integer values, characters, booleans,
 * and check for certain tags without having to worry about the bookkeeping.
 */
public class StreamUtil {

    public static Byte readByte(BufferedInputStream stream) {
        return readByte(stream, false);
    }

    /**
     * End of stream throws IppParseException with reason INVALID; SneakyThrows lets it escape
     * undeclared. With mark set, the stream is reset in finally even when the read throws, so the
     * position never moves.
     */
    @SneakyThrows
    public static Byte readByte(BufferedInputStream stream, boolean mark) {
        if (mark)
            stream.mark(1);

        Integer value;
        Byte byteValue;

        try {
            value = stream.read();
            if (-1 == value)
                throw new IppParseException("response is invalid", "invalid"); //$NON-NLS-1$//$NON-NLS-2$
            // Narrowing keeps the low 8 bits, so bytes 0x80..0xFF come back negative; for example,
            // 0xFF becomes -1.
            byteValue = value.byteValue();
        }
        finally {
            if (mark)
                stream.reset();
        }

        return byteValue;
    }

    public static char readChar(BufferedInputStream stream) {
        return readChar(stream, false);
    }

    /**
     * Read the next value from the input stream, and try to convert it to a
     * character.
     * 
     * @param stream
     *            The stream from which to read.
     * @param mark
     *            If true, will mark the stream before reading, and reset the
     *            stream after the value has been read. This is essentially 'peek
     *            and put back.'
     * 
     * @return The character read from the stream.
     */
    @SneakyThrows
    public static char readChar(BufferedInputStream stream, boolean mark) {
        if (mark)
            stream.mark(1);

        char value;
        try {
            int b = stream.read();
            if (-1 == b)
                throw new IppParseException("response is invalid", "invalid"); //$NON-NLS-1$//$NON-NLS-2$

            // Each byte 0..255 maps to the char with the same code. Multi-byte sequences such as
            // UTF-8 are not decoded.
            value = (char) b;
        }
        finally {
            if (mark)
                stream.reset();
        }

        return value;
    }

    public static boolean readBoolean(BufferedInputStream stream) {
        return readBoolean(stream, false);
    }

    /**
     * Read the next value from the input stream, and try to convert it to a
     * boolean. Any byte value that is not 0x01 is interpreted as false.
     * 
     * @param stream
     *            The stream to read from.
     * @param mark
     *            If true, will mark the stream before reading, and reset the
     *            stream after the value has been read. This is essentially 'peek
     *            and put back.'
     * 
     * @return The boolean read from the stream.
     */
    @SneakyThrows
    public static boolean readBoolean(BufferedInputStream stream, boolean mark) {
        if (mark)
            stream.mark(1);

        boolean value;
        try {
            int b = stream.read();
            if (-1 == b)
                throw new IppParseException("response is invalid", "invalid"); //$NON-NLS-1$//$NON-NLS-2$

            // Only 0x01 is true. 0x00 and every other byte are false.
            value = (1 == b) ? true : false;
        }
        finally {
            if (mark)
                stream.reset();
        }

        return value;
    }

    public static Short readShort(BufferedInputStream stream) {
        return readShort(stream, false);
    }

    /**
     * Read the next two bytes from the input stream, and try to convert them to
     * a short (16-bit signed int, or java 'short')
     * 
     * @param stream
     *            The stream to read from.
     * @param mark
     *            If true, will mark the stream before reading, and reset the
     *            stream after the value has been read. This is essentially 'peek
     *            and put back.'
     * 
     * @return The short read from the stream.
     */
    @SneakyThrows
    public static Short readShort(BufferedInputStream stream, boolean mark) {
        if (mark)
            stream.mark(2);

        Short shortValue;

        try {
            Integer intValue = 0;
            // Big-endian: bytes 0x01 0x0A give 0x010A. The result is signed, so 0xFF 0xFF gives
            // -1.
            for (Byte i = 0; i < 2; i++) {
                intValue <<= 8;
                Integer b = stream.read();
                if (-1 == b)
                    throw new IppParseException("response is invalid", "invalid"); //$NON-NLS-1$//$NON-NLS-2$
                intValue += b;
            }
            shortValue = intValue.shortValue();
        }
        finally {
            if (mark)
                stream.reset();
        }

        return shortValue;
    }

    public static Integer readInt(BufferedInputStream stream) {
        return readInt(stream, false);
    }

    /**
     * Read the next four bytes from the input stream, and try to convert them
     * to an int (32-bit signed int, or java 'int')
     * 
     * @param stream
     *            The stream to read from.
     * @param mark
     *            If true, will mark the stream before reading, and reset the
     *            stream after the value has been read. This is essentially 'peek
     *            and put back.'
     * 
     * @return The int read from the stream.
     */
    @SneakyThrows
    public static Integer readInt(BufferedInputStream stream, boolean mark) {
        if (mark)
            stream.mark(4);

        Integer intValue;

        try {
            intValue = 0;
            // Big-endian over four bytes. The shifts wrap around, so 0xFF 0xFF 0xFF 0xFE gives -2.
            for (Byte i = 0; i < 4; i++) {
                intValue <<= 8;
                Integer b = stream.read();
                if (-1 == b)
                    throw new IppParseException("response is invalid", "invalid"); //$NON-NLS-1$//$NON-NLS-2$
                intValue += b;
            }
        }
        finally {
            if (mark)
                stream.reset();
        }

        return intValue;
    }

    /**
     * Check whether the next attribute in the stream has a zero-length name,
     * without moving the stream's position. Basically 'peek and put back.'
     * 
     * @param stream
     *            The byte stream.
     * 
     * @return True if the two name length bytes after the next tag are both
     *         zero, false if not.
     */
    @SneakyThrows
    public static boolean isZeroLengthValueNext(BufferedInputStream stream) {
        int data;
        boolean result = false;
        // Created up front, but thrown only if the tag byte itself is missing.
        IppParseException invalid = new IppParseException("response is invalid", "invalid"); //$NON-NLS-1$//$NON-NLS-2$

        // The mark limit of 3 covers exactly the tag byte and the two name-length bytes read
        // below.
        stream.mark(3);

        try {
            // ignore tag
            data = Integer.valueOf(0);
            if (-1 == Integer.valueOf(stream.read()))
                throw invalid;

            // get high byte of name length
            data = stream.read();
            // If the stream ends inside the name length, the result is false rather than an error.
            // The position is restored in every case.
            if (-1 == data)
                return result;
            else if (0 != (byte) data)
                return result;

            // get low byte of name length
            data = stream.read();
            if (-1 == data)
                return result;

            if (0 == (byte) data)
                result = true;
        }
        finally {
            stream.reset();
        }

        return result;
    }

    /**
     * Takes the result byte as a read from a response, masks it such that it
     * becomes an operation class response code, and compares the response code
     * to the value for OK.
     * 
     * @param status
     *            The status code to check as read from a response.
     * 
     * @return True if the client operation was successful.
     */
    public static boolean isSuccessfulStatus(Short status) {
        // For example, 0x0001 & 0x0F00 = 0 gives true, and 0x0100 & 0x0F00 = 0x0100 gives false.
        return (status & (short) 0x0F00) == 0;
    }

    public static boolean isErrorStatus(Short status) {
        return (isClientError(status) || isServerError(status));
    }

    public static boolean isClientError(Short status) {
        // The int mask unboxes both sides, so this is a numeric comparison. Bits outside 0x0F00
        // are ignored: 0x40B and 0x040B both match.
        return (IppCodes.BAD_REQUEST == (status & (short) 0x0F00));
    }

    public static boolean isServerError(Short status) {
        return (IppCodes.INTERNAL_ERROR == (status & (short) 0x0F00));
    }

    /**
     * Read until a certain delimiter tag is found in the parser stream, or until
     * the end-of-attributes tag is reached.
     * 
     * @param stream
     *            The response data stream.
     * @param tag
     *            The tag for which to check.
     * 
     * @return True if the the tag was found, false if not.
     * @throws IppParseException
     */
    public static boolean readUntilTag(BufferedInputStream stream, final Byte tag) throws IppParseException, IOException {
        // Only the five delimiter tags are accepted. Any other value is treated as a caller error,
        // not a parse error.
        if (IppTags.END_OF_ATTRIBUTES_TAG != tag && IppTags.JOB_ATTRIBUTES_TAG != tag && IppTags.OPERATION_ATTRIBUTES_TAG != tag
            && IppTags.PRINTER_ATTRIBUTES_TAG != tag && IppTags.UNSUPPORTED_ATTRIBUTES_TAG != tag) {
            throw new IllegalArgumentException("tag is not a valid delimiter"); //$NON-NLS-1$
        }

        Byte currentTag;
        // Peek at the tag without consuming it. Other delimiters are consumed and skipped,
        // end-of-attributes is consumed and returns false, and anything else is read as a whole
        // attribute. Asking for END_OF_ATTRIBUTES_TAG returns true, because the loop test matches
        // it first.
        while (tag != (currentTag = StreamUtil.readByte(stream, true))) {
            if (IppTags.JOB_ATTRIBUTES_TAG == currentTag || IppTags.OPERATION_ATTRIBUTES_TAG == currentTag
                || IppTags.PRINTER_ATTRIBUTES_TAG == currentTag || IppTags.UNSUPPORTED_ATTRIBUTES_TAG == currentTag) {
                StreamUtil.readByte(stream);
                continue;
            }
            else if (IppTags.END_OF_ATTRIBUTES_TAG == currentTag) {
                StreamUtil.readByte(stream);
                return false;
            }
            // skip attribute
            Attribute.readAttribute(stream);
        }

        // skip delimiter
        StreamUtil.readByte(stream);
        // The stream now sits just past the requested delimiter, at the first attribute of that
        // group.
        return true;
    }
}
