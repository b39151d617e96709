/*
 * Holds a document's descriptive fields (filename, title, description, tags, path and MIME type)
 * and checks each value as it is set. The text fields are limited to 255 characters, and the MIME
 * type must belong to a fixed set that is built on first use. Every getter hands back a copy. A
 * new instance starts with empty strings and application/octet-stream, which is itself in the set,
 * so an instance that was never set already holds accepted values.
 */
package com.dranotia.client.metadata;

import java.util.HashSet;

@Deprecated
public class DocumentMetadata {
    
    /**
     * The limits are inclusive: a 255-character value is accepted, and a 256-character value
     * throws IllegalArgumentException.
     */
    public static final int MAX_FILENAME_LENGTH = 255;
    public static final int MAX_TITLE_LENGTH = 255;
    public static final int MAX_DESCRIPTION_LENGTH = 255;
    public static final int MAX_TAGS_LENGTH = 255;
    public static final int MAX_PATH_LENGTH = 255;
    public static final int MAX_MIMETYPE_LENGTH = 255;
    
    /**
     * Built on the first call to getSupportedMimeTypes and reused afterwards; being static, it is
     * one set shared by all instances.
     */
    protected static HashSet<String> SUPPORTED_MIME_TYPES = null;
    
    /**
     * Returns a fresh copy on each call, so a caller can change the returned set without affecting
     * validation.
     */
    public static HashSet<String> getSupportedMimeTypes() {
        
        if (null == SUPPORTED_MIME_TYPES) {
            
            SUPPORTED_MIME_TYPES = new HashSet<String>();
            
            SUPPORTED_MIME_TYPES.add("application/octet-stream");
            
            SUPPORTED_MIME_TYPES.add(
                    "application/vnd.oasis.opendocument.text");
            
            SUPPORTED_MIME_TYPES.add(
                    "application/vnd.oasis.opendocument.spreadsheet");
            
            SUPPORTED_MIME_TYPES.add(
                    "application/vnd.oasis.opendocument.presentation");
            
            SUPPORTED_MIME_TYPES.add(
                    "application/vnd.oasis.opendocument.graphics");
            
            SUPPORTED_MIME_TYPES.add(
                    "application/vnd.ms-excel");
            
            SUPPORTED_MIME_TYPES.add(
                    "application/vnd.openxmlformats-officedocument" +
                    ".spreadsheetml.sheet");
            
            SUPPORTED_MIME_TYPES.add("application/vnd.ms-powerpoint");
            
            SUPPORTED_MIME_TYPES.add(
                    "application/vnd.openxmlformats-officedocument" +
                    ".wordprocessingml.document");
            
            SUPPORTED_MIME_TYPES.add(
                    "application/vnd.openxmlformats-officedocument" +
                    ".presentationml.presentation");
            
            SUPPORTED_MIME_TYPES.add("text/html");
            
            SUPPORTED_MIME_TYPES.add("text/plain");
            
            SUPPORTED_MIME_TYPES.add("application/msword");
            
            SUPPORTED_MIME_TYPES.add("image/gif");
            
            SUPPORTED_MIME_TYPES.add("image/jpeg");
            
            SUPPORTED_MIME_TYPES.add("image/tiff");
            
            SUPPORTED_MIME_TYPES.add("application/pdf");
            
            SUPPORTED_MIME_TYPES.add("application/postscript");
            
            SUPPORTED_MIME_TYPES.add("application/vnd.hp-PCL");
            
            SUPPORTED_MIME_TYPES.add("application/vnd.hp-PCLXL");
            
        }
        
        return new HashSet<String>(SUPPORTED_MIME_TYPES);
        
    }
    
    private String filename;
    private String title;
    private String description;
    private String tags;
    private String path;
    private String mimeType;
    
    public DocumentMetadata() {
        
        filename = "";
        title = "";
        description = "";
        tags = "";
        path = "";
        mimeType = "application/octet-stream";
        
    }
    
    /**
     * A null filename throws NullPointerException from the length check, while an empty one is
     * accepted. The other text setters follow the same rule with their own limits.
     */
    public void setFilename(final String filename) {
        
        if (MAX_FILENAME_LENGTH < filename.length()) {
            
            throw new IllegalArgumentException("invalid filename");
            
        }
        
        this.filename = filename;
        
    }
    
    public String getFilename() {
        
        // new String copies the value, so the returned string is equal to the stored one but is a
        // different object.
        return new String(filename);
        
    }
    
    public void setTitle(final String title) {
        
        if (MAX_TITLE_LENGTH < title.length()) {
            
            throw new IllegalArgumentException("invalid title");
            
        }
        
        this.title = title;
        
    }
    
    public String getTitle() {
        
        return new String(title);
        
    }
    
    public void setDescription(final String description) {
        
        if (MAX_DESCRIPTION_LENGTH < description.length()) {
            
            throw new IllegalArgumentException("invalid description");
            
        }
        
        this.description = description;
        
    }
    
    public String getDescription() {
        
        return new String(description);
        
    }
    
    public void setTags(final String tags) {
        
        if (MAX_TAGS_LENGTH < tags.length()) {
            
            throw new IllegalArgumentException("invalid tags");
            
        }
        
        this.tags = tags;
        
    }
    
    public String getTags() {
        
        return new String(tags);
        
    }
    
    public void setPath(final String path) {
        
        if (MAX_PATH_LENGTH < path.length()) {
            
            throw new IllegalArgumentException("invalid path");
            
        }
        
        this.path = path;
        
    }
    
    public String getPath() {
        
        return new String(path);
        
    }
    
    public void setMimeType(final String mime) {
        
        // Membership is an exact, case-sensitive match: application/PDF is rejected and
        // application/pdf is accepted. A null value is not in the set and throws
        // IllegalArgumentException. Each call builds a copy of the set to test against.
        if (!getSupportedMimeTypes().contains(mime)) {
            
            throw new IllegalArgumentException("invalid mimetype");
            
        }
        
        this.mimeType = mime;
        
    }
    
    public String getMimeType() {
        
        return new String(mimeType);
        
    }
    
}
