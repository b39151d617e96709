package com.dranotia.api.request;

/**
 * Request to delete a folder
 */
@Deprecated
public class DeleteFolderRequest extends FormRequest {

	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH = "/file_ops/delete_folder";
	
	// --- Functions

	/**
	 * constructor
	 * @param path the path
	 */
	public DeleteFolderRequest(String path) {
		// A null or empty path is rejected before it reaches the form.
		super(DeleteFolderRequest.PATH);
		if (path == null) {throw new IllegalArgumentException("path is null");}
		if (path.length() == 0) {throw new IllegalArgumentException("path is empty");}
		this.putParam("path", path);
	}

}
