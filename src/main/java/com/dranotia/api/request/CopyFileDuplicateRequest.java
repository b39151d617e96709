package com.dranotia.api.request;

/**
 * Request to copy a file
 */
@Deprecated
public class CopyFileDuplicateRequest extends FormRequest {

	// --- Data Members

	/**
	 * the request path
	 */
	private static final String PATH = "/file_ops/copy";

	// --- Functions

	/**
	 * constructor
	 * @param from the path to the source file
	 * @param to the path to the destination file
	 */
	public CopyFileDuplicateRequest(String from, String to) {
		// This builds the same request as CopyFileRequest: same path, same checks and the same two
		// form keys.
		super(CopyFileDuplicateRequest.PATH);
		if (from == null) {throw new IllegalArgumentException("from is null");}
		if (to == null) {throw new IllegalArgumentException("to is null");}
		if (from.length() == 0) {throw new IllegalArgumentException("from is empty");}
		if (to.length() == 0) {throw new IllegalArgumentException("to is empty");}
		// The form keys must match CopyFileRequest exactly for the two classes to behave alike.
		this.putParam("from_path", from);
		this.putParam("to_path", to);
	}

}
