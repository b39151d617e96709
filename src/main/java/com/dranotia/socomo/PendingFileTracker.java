package com.dranotia.socomo;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the lists of pending and kept file paths
 * 
 * 
 */
public class PendingFileTracker {
	/**
	 * Singleton instance
	 * 
	 */
	private static PendingFileTracker instance;

	/**
	 * Holds the list of pending file paths
	 * 
	 */
	private static List<String> pendingPaths;

	/**
	 * Holds paths of files kept by the user such that they aren't deleted
	 * 
	 */
	private static List<String> keptPaths;

	/**
	 * The context used to delete content URIs
	 * 
	 */
	private static Context context;

	/**
	 * The content scheme string for identifying files to be deleted
	 * 
	 */
	private static final String CONTENT_SCHEME = "content";

	/**
	 * Instantiates pending paths and kept paths
	 * 
	 */
	private PendingFileTracker() {
		// These are static lists, created once because getInstance builds only one instance.
		pendingPaths = new ArrayList<String>();
		keptPaths = new ArrayList<String>();
	}

	/**
	 * Retrieve or instantiate the file tracker
	 * 
	 */
	public static PendingFileTracker getInstance() {
		if (instance == null)
			instance = new PendingFileTracker();

		return instance;
	}

	/**
	 * Delete a pending file; a missing local file counts as deleted
	 * 
	 */
	private boolean deleteUri(String uri) {
		boolean success = false;
		Uri uriImage = Uri.parse(uri);
		if (CONTENT_SCHEME.equals(uriImage.getScheme())) {
			// setContext must be called first. Success means at least one row was deleted.
			success = context.getContentResolver().delete(uriImage, null, null) > 0;
		} else { // treat as a file path
			uri = uri.replace("file://localhost", "");
			uri = uri.replace("file://", "");
			File f = new File(uri);
			// A missing file counts as success, so repeated runs drain the list.
			success = f.exists() ? f.delete() : true;
		}
		return success;
	}
	
	/**
	 * Sets the context of the file tracker
	 * 
	 * 
	 */
	public void setContext(Context context)
	{
		// This writes the static field shared by all callers.
		this.context = context;
	}

	/**
	 * Adds a file to the pending page list to be held
	 * for later processing
	 * 
	 */
	public boolean addPendingPath(String path) {
		return pendingPaths.add(path);
	}

	/**
	 * Add a file path to the list of pending files, or if it is to persist,
	 * to a list of 'kept' pictures so that its parent
	 * activity has the opportunity to keep it
	 * 
	 */
	public boolean addPath(String path, boolean persist) {
		// A kept path goes only to keptPaths, so deletePending leaves it in place.
		if (persist)
			keptPaths.add(path);
		else
			pendingPaths.add(path);
		return true;
	}

	/**
	 * Returns paths that are to be kept
	 * 
	 */
	public List<String> getKeptPaths() {
		// Callers receive the list itself, not a copy.
		return keptPaths;
	}

	/**
	 * Makes an attempt to delete all pending files. Returns
	 * true if successful and false otherwise
	 * 
	 */
	public boolean deletePending() {
		boolean success = true;
		// Failed paths stay in the list for a later attempt. deleteUri runs before the &&, so one
		// failure does not stop the loop.
		for (Iterator<String> itor = pendingPaths.iterator(); itor.hasNext();) {
			String path = itor.next();
			boolean pathSuccess = deleteUri(path);

			if (pathSuccess)
				itor.remove();

			success = success && pathSuccess;
		}

		return success;
	}
}
