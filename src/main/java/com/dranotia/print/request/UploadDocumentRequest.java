/*
 * Describes a multipart upload of one print document. The constructor checks the stream and
 * metadata and keeps both, then adds the source query. The three overrides describe ten parts,
 * numbered 0 to 9, by the same index: getPart gives the content, getPartName gives the form name,
 * and getPartBodyType says whether the content is a stream or a string. Part 0 carries the stream,
 * and parts 1 to 9 are read from the metadata each time getPart is called. A caller loops from 0
 * to getPartCount() - 1 and uses each index across all three methods.
 */
package com.dranotia.print.request;

import com.dranotia.print.settings.PrintSettings;

import java.io.InputStream;

/**
 * The {@link UploadDocumentRequest} class represents an upload document request.
 * <p>
 * Use this request to upload a print document from a stream.
 */
public class UploadDocumentRequest extends MultipartRequest {
    private static final String PATH = "/users/{user}/printdocs";
    private final InputStream stream;
    private final PrintSettings documentMetadata;

    /**
     * Constructs a new {@link UploadDocumentRequest} object.
     * @param stream the stream to read
     * @param documentMetadata the metadata for the print document
     */
    public UploadDocumentRequest(
        final InputStream stream,
        final PrintSettings documentMetadata
    ) {

        super(PATH);

        // Validate arguments...
        if (stream == null) throw new IllegalArgumentException("stream is null");
        if (documentMetadata == null) throw new IllegalArgumentException("documentMetadata is null");
        // Rejects an empty file name, because getPart(0, 1) returns it alongside the stream.
        if (documentMetadata.getFileName().length() == 0) throw new IllegalArgumentException("documentMetadata.filename is null");

        // Set arguments...
        this.stream = stream;
        this.documentMetadata = documentMetadata;

        // Set parameters...
        addQuery("source", "{source}");

    }

    @Override
    public int getPartCount() {
        // Must equal the number of cases each switch below handles, indexes 0 through 9.
        return 10;
    }

    @Override
    public Object getPart(
        final int part,
        final int field
    ) {

        switch (part) {
            case 0:
                // Only part 0 uses the field index. Field 0 is the stream, 1 is the file name, and
                // any other value gives the title. The inherited getPart(part) passes field 0, so
                // getPart(0) returns the stream.
                switch (field) {
                    case 0:
                        return stream;
                    case 1:
                        return documentMetadata.getFileName();
                    default:
                        return documentMetadata.getTitle();
                }
            case 1:
                // Parts 1 to 9 ignore the field index.
                return documentMetadata.getTitle();
            case 2:
                return documentMetadata.getDescription();
            case 3:
                return documentMetadata.getEmail();
            case 4:
                return documentMetadata.getDuplex();
            case 5:
                // Non-text metadata values are turned into strings so that these parts fit the
                // STRING_BODY type; for example 2 copies becomes "2".
                return String.valueOf(documentMetadata.getColor());
            case 6:
                return String.valueOf(documentMetadata.getNUp());
            case 7:
                return String.valueOf(documentMetadata.getCopies());
            case 8:
                return String.valueOf(documentMetadata.getPriority());
            case 9:
                return documentMetadata.getMimeType();
            default:
                // Any index outside 0 to 9 throws, matching the base class behaviour.
                throw new IllegalArgumentException("index is out-of-range");
        }

    }

    @Override
    public String getPartName(final int part) {

        // The order of names must match getPart, so that index 7 names the "copies" field and also
        // returns its value.
        switch (part) {
            case 0:
                return "file";
            case 1:
                return "title";
            case 2:
                return "description";
            case 3:
                return "email";
            case 4:
                return "duplex";
            case 5:
                return "color";
            case 6:
                return "nUp";
            case 7:
                return "copies";
            case 8:
                return "priority";
            case 9:
                return "mimeType";
            default:
                throw new IllegalArgumentException("index is out-of-range");
        }

    }

    @Override
    public String getPartBodyType(final int part) {

        switch (part) {
            case 0:
                // Only part 0 is sent as a stream body.
                return INPUT_STREAM_BODY;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return STRING_BODY;
            default:
                throw new IllegalArgumentException("index is out-of-range");
        }

    }

    /**
     * Gets the stream to upload.
     * @return the stream to upload
     */
    public InputStream getStream() {
        // Returns the same stream that getPart(0, 0) returns, so reading from either one consumes
        // it for both.
        return stream;
    }

    /**
     * Gets the metadata for the print document to upload.
     * @return the metadata for the print document to upload
     */
    public PrintSettings getMetadata() {
        return documentMetadata;
    }

}
