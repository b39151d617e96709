package com.dranotia.api.request;

/**
 * Request to copy a file
 */
@Deprecated
public class CopyFileRequest extends FormRequest {
	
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
	public CopyFileRequest(String from, String to) {
		// The base constructor runs before these checks, since Java requires super() first. A
		// rejected argument therefore throws only after the base state is set up.
		super(CopyFileRequest.PATH);
		if (from == null) {throw new IllegalArgumentException("from is null");}
		if (to == null) {throw new IllegalArgumentException("to is null");}
		if (from.length() == 0) {throw new IllegalArgumentException("from is empty");}
		if (to.length() == 0) {throw new IllegalArgumentException("to is empty");}
		// Both paths are form parameters, so a repeated key would replace the earlier value.
		this.putParam("from_path", from);
		this.putParam("to_path", to);
	}

}
