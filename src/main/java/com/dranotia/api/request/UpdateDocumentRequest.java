/*
 * Describes a revision upload as a multipart POST to /documents/{documentId}, built from an ID, a
 * content stream and document metadata. The constructor fills in the path and records an ordered
 * list of part names. The part getters index into that list, so callers loop from 0 to
 * getPartCount() - 1. Only content is mandatory here. Title is optional, and no path part is ever
 * sent.
 */
package com.dranotia.api.request;

import com.dranotia.client.metadata.DocumentMetadata;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Request to update a newer revision of a document
 */
@Deprecated
public class UpdateDocumentRequest extends MultipartRequest {

	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH_TEMPLATE = "/documents/{documentId}";
	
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
	 * @param documentId the document ID
	 */
	public UpdateDocumentRequest(String documentId, InputStream stream, DocumentMetadata metadata) {
		// A null documentId makes replaceFirst throw a NullPointerException before the stream and
		// metadata checks run.
		super(UpdateDocumentRequest.PATH_TEMPLATE.replaceFirst("\\{documentId\\}", documentId));
		this.parts = new ArrayList<String>();
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		if (metadata == null) {
			throw new IllegalArgumentException("metadata is null");
		}
		// Content is always index 0, and the optional parts follow in a fixed order. For example,
		// metadata with only non-empty tags gives content=0, tags=1 and a count of 2, while an
		// all-empty metadata gives a count of 1.
		this.parts.add("content");
		if (metadata.getTitle().length() != 0) {
			this.parts.add("title");
		}
		if (metadata.getDescription().length() != 0) {
			this.parts.add("description");
		}
		if (metadata.getTags().length() != 0) {
			this.parts.add("tags");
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
		// For content, param 0 gives the stream, 1 the filename and 2 the mime type, and any other
		// value throws. All other parts ignore param and return their metadata string.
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
		if (name.equals("mimeType")) {
			value = this.metadata.getMimeType();
		}
		else {
			throw new IllegalArgumentException("part is invalid");
		}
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
		if (index < 0 || this.parts.size() <= index) {
			throw new IllegalArgumentException("index is out-of-range");
		}
		String name = this.parts.get(index);
		
		// return the part type
		String type;
		// The content part is the only stream body; every other recorded name maps to a string
		// body.
		if (name.equals("content")) {
			type = MultipartRequest.INPUT_STREAM_BODY;
		}
		else
		if (name.equals("title")) {
			type = MultipartRequest.STRING_BODY;
		}
		else
		if (name.equals("description")) {
			type = MultipartRequest.STRING_BODY;
		}
		else
		if (name.equals("tags")) {
			type = MultipartRequest.STRING_BODY;
		}
		else
		if (name.equals("mimeType")) {
			type = MultipartRequest.STRING_BODY;
		}
		else {
			throw new IllegalArgumentException("part is invalid");
		}
		return type;
	}

}
