package com.dranotia.api.request;

/**
 * Request to create a folder
 */
@Deprecated
public class CreateFolderRequest extends FormRequest {

	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH = "/file_ops/create_folder";
	
	// --- Functions

	/**
	 * constructor
	 * @param path the path
	 */
	public CreateFolderRequest(String path) {
		// A null or empty path is rejected before it reaches the form.
		super(CreateFolderRequest.PATH);
		if (path == null) {throw new IllegalArgumentException("path is null");}
		if (path.length() == 0) {throw new IllegalArgumentException("path is empty");}
		this.putParam("path", path);
	}

}
