package com.dranotia.api.request;

/**
 * Request to move a file
 */
@Deprecated
public class MoveFileRequest extends FormRequest {

	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH = "/file_ops/move";

	// --- Functions

	/**
	 * constructor
	 * @param from the path to the source file
	 * @param to the path to the destination file
	 */
	public MoveFileRequest(String from, String to) {
		// A null or empty source or destination throws only after the base form request is built.
		super(MoveFileRequest.PATH);
		if (from == null) {throw new IllegalArgumentException("from is null");}
		if (to == null) {throw new IllegalArgumentException("to is null");}
		if (from.length() == 0) {throw new IllegalArgumentException("from is empty");}
		if (to.length() == 0) {throw new IllegalArgumentException("to is empty");}
		// The form keys are the same as in the copy requests. Only the request path differs.
		this.putParam("from_path", from);
		this.putParam("to_path", to);
	}

}
