package com.dranotia.message;

import com.dranotia.ipp.tag.IppCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents an IPP Message.
 *
 */
public abstract class Message {

    /**
     * Written as a request's first two bytes; a response overwrites it with the value read from
     * the stream.
     */
    protected Short version = IppCodes.SUCCESSFUL_OK_IGNORED_OR_SUBSTITUTED;
    protected Integer requestId = 0x00000000;
    /**
     * Starts as an empty stream with length 0. setContent stores both values as given, without
     * checking them against each other.
     */
    protected InputStream content = new ByteArrayInputStream(new byte[0]);
    protected long contentLength = 0;

    protected Message() {
    }

    public void setContent(InputStream s, long length) {
        this.content = s;
        this.contentLength = length;
    }

    /**
     * Encodes the first part of the IPP message into a byte array.
     * If a message needs to support a first part beside the operation attributes,
     * this class must be overridden and this method overridden as well.
     *
     * @throws IOException
     *           If an I/O exception occurs.
     */
    protected ByteArrayOutputStream encodeFirstPart() throws IOException {
        return new ByteArrayOutputStream();
    }

    /**
     * Encodes the second part of the IPP message into a byte array.
     * If a message needs to support a second part beside operation and job attributes,
     * this class must be overridden and this method overridden as well.
     *
     * @throws IOException
     *           If an I/O exception occurs.
     */
    protected ByteArrayOutputStream encodeSecondPart() throws IOException {
        return new ByteArrayOutputStream();
    }

    protected ByteArrayOutputStream encodeMessage() throws IOException {
        return new ByteArrayOutputStream();
    }

    public byte[] getBytes() throws IOException {

        return encodeMessage().toByteArray();
    }

    public InputStream getContent() {
        return content;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * Hex dump of the encoded message, two uppercase digits per byte; bytes 0x0A 0xFF give "0AFF".
     * An IOException from encoding yields "".
     */
    public String toString() {
        String ret = new String();
        try {
            byte b[] = this.getBytes();
            for (int i = 0; i < b.length; i++) {
                // Masking keeps negative bytes in 0..255, so -1 prints as "FF" rather than
                // "FFFFFFFF".
                String d = Integer.toHexString(b[i] & 0xFF);

                d = d.toUpperCase();

                ret += (d.length() == 1 ? "0" + d : d);
            }
        } catch (IOException ex) {
        }
        return ret;
    }
}
