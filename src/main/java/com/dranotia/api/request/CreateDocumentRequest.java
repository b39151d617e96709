/*
 * Describes a document upload as a multipart POST to /documents, built from a content stream and
 * document metadata. The constructor validates its inputs and records an ordered list of part
 * names. The getters all index into that list, so a caller loops from 0 to getPartCount() - 1 and
 * asks each index for its name, type and value. Values are read from the stored metadata when
 * asked for, not copied at construction.
 */
package com.dranotia.api.request;

import com.dranotia.client.metadata.DocumentMetadata;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Request to create a new document
 */
@Deprecated
public class CreateDocumentRequest extends MultipartRequest {

	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH = "/documents";
	
	/**
	 * the list of parts
	 */
	private List<String> parts;
	
	/**
	 * the file contents
	 */
	private final InputStream stream;
	
	/**
	 * the document metadata
	 */
	private final DocumentMetadata metadata;
		
	// --- Functions

	/**
	 * constructor
	 * @param stream the file contents
	 * @param metadata the document metadata
	 */
	public CreateDocumentRequest(InputStream stream, DocumentMetadata metadata) {
		super(CreateDocumentRequest.PATH);
		this.parts = new ArrayList<String>();
		
		if (stream == null) {throw new IllegalArgumentException("stream is null");}
		if (metadata == null) {throw new IllegalArgumentException("documentMetadata is null");}
		// The title is required here, and it is checked before any part is recorded, so a rejected
		// request has no parts.
		if (metadata.getTitle().length() == 0) {throw new IllegalArgumentException("documentMetadata.title is empty");}
		
		// Content and title always take indices 0 and 1; each later part is added only when its
		// metadata field is non-empty, which shifts the indices after it. For example, empty
		// description and path with non-empty tags and mime type gives content=0, title=1, tags=2,
		// mimeType=3 and a count of 4.
		this.parts.add("content");
		this.parts.add("title");
		if (metadata.getDescription().length() != 0) {
			this.parts.add("description");
		}
		if (metadata.getTags().length() != 0) {
			this.parts.add("tags");
		}
		if (metadata.getPath().length() != 0) {
			this.parts.add("path");
		}
		if (metadata.getMimeType().length() != 0) {
			this.parts.add("mimeType");
		}
		this.stream = stream;
		this.metadata = metadata;
	}

	@Override
	public int getPartCount() {
		// return the part count
		return this.parts.size();
	}

	@Override
	public Object getPartValue(int index, int param) {
		// get the part name
		if (index < 0 || this.parts.size() <= index) {throw new IllegalArgumentException("index is out-of-range");}
		String name = this.parts.get(index);
		
		// return the part value
		Object value;
		// Only the content part reads param: 0 gives the stream, 1 the filename and 2 the mime
		// type, and any other value throws. Every other part ignores param, so getPart(index)
		// works for all of them.
		if (name.equals("content")) {
			if (0 == param) {
				value = this.stream;
			}
			else
			if (1 == param) {
				value = this.metadata.getFilename();
			}
			else
			if (2 == param) {
				value = this.metadata.getMimeType();
			}
			else {throw new IllegalArgumentException("param is out-of-range");}
		}
		else
		if (name.equals("title")) {
			value = this.metadata.getTitle();
		}
		else
		if (name.equals("description")) {
			value = this.metadata.getDescription();
		}
		else
		if (name.equals("tags")) {
			value = this.metadata.getTags();
		}
		else
		if (name.equals("path")) {
			value = this.metadata.getPath();
		}
		else
		if (name.equals("mimeType")) {
			value = this.metadata.getMimeType();
		}
		else {throw new IllegalArgumentException("part is invalid");}
		return value;
	}

	@Override
	public String getPartName(int index) {
		// return the part name
		if (index < 0 || this.parts.size() <= index) {throw new IllegalArgumentException("index is out-of-range");}
		return this.parts.get(index);
	}

	@Override
	public String getPartType(int index) {
		// get the part name
		if (index < 0 || this.parts.size() <= index) {throw new IllegalArgumentException("index is out-of-range");}
		String name = this.parts.get(index);
		
		// return the part type
		String type;
		// Content is the one stream body; every other part is sent as a string body, and this
		// name-to-type mapping must match the value mapping in getPartValue.
		if (name.equals("content")) {type = MultipartRequest.INPUT_STREAM_BODY;}
		else
		if (name.equals("title")) {type = MultipartRequest.STRING_BODY;}
		else
		if (name.equals("description")) {type = MultipartRequest.STRING_BODY;}
		else
		if (name.equals("tags")) {type = MultipartRequest.STRING_BODY;}
		else
		if (name.equals("path")) {type = MultipartRequest.STRING_BODY;}
		else
		if (name.equals("mimeType")) {type = MultipartRequest.STRING_BODY;}
		else {throw new IllegalArgumentException("part is invalid");}
		return type;
	}

}
