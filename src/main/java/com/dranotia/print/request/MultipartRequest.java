package com.dranotia.print.request;

/**
 * The {@link MultipartRequest} class represents a multipart POST request.
 * <p>
 * This abstract class defines common functionality used to implement derived multipart POST request classes.
 */
public abstract class MultipartRequest extends PostRequest {
    public static final String CONTENT_TYPE = "multipart/form-data";
    public static final String STRING_BODY = "StringBody";
    /**
     * These are the values getPartBodyType returns to tell string parts from stream parts.
     */
    public static final String INPUT_STREAM_BODY = "InputStreamBody";

    /**
     * Constructs a new {@link MultipartRequest} object.
     * @param path the request resource path
     */
    protected MultipartRequest(final String path) {

        super(path);

        // For multipart requests the body field holds the content type, not the payload. The parts
        // come from getPart.
        setBody(CONTENT_TYPE);

    }

    /**
     * This method should be overridden by a derived class to return the number of parts in the multipart body.
     * @return the number of parts in the multipart body
     */
    public int getPartCount() {
        // The default is zero parts. A subclass that adds parts must also override getPart,
        // getPartName and getPartBodyType, which throw for every index here.
        return 0;
    }

    /**
     * This method should be overridden by a derived class to return the content of a part in the multipart body.
     * @param part the index of the part
     * @param field the index of the field within the part
     * @return the part content
     */
    public Object getPart(
        final int part,
        final int field
    ) {
        throw new IllegalArgumentException("index is out-of-range");
    }

    /**
     * This method should be overridden by a derived class to return the name associated with a part in the multipart body.
     * @param part the index of the part
     * @return the part name
     */
    public String getPartName(final int part) {
        throw new IllegalArgumentException("index is out-of-range");
    }

    /**
     * This method should be overridden by a derived class to return the body type associated with a part in the multipart body.
     * @param part the index of the part
     * @return the part body type
     */
    public String getPartBodyType(final int part) {
        throw new IllegalArgumentException("index is out-of-range");
    }

    /**
     * This is shorthand for field 0 of a part. In UploadDocumentRequest, part 0 field 0 is the
     * stream.
     */
    public Object getPart(final int part) {
        return getPart(part, 0);
    }

}
