package com.dranotia.socomo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dranotia.plugins.nativeAlert.AlertRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/*
* Purpose:
* Miscellaneous helper methods to do various things, like generate timestamps, check cameras,
* perform file copies, and so forth
* 
*/
public class SocomoUtil {
	
	public static final String STORAGE_INTERNAL = "internal";
	public static final String STORAGE_EXTERNAL = "external";
	public static final String LOG_TAG = "SocomoUtil";
	
	
	/**
	 * Generates a timestamp string to be appended to file names
	 * 
	 */
	public static String timestamp() {		
		// Each field comes from a separate Calendar.getInstance() call, so fields read across a
		// tick can mix two instants. MONTH is zero-based, hence the +1. HOUR is the 12-hour field
		// (0 to 11). Fields are not zero-padded, so these strings do not sort by time.
		return Calendar.getInstance().get(Calendar.YEAR) + "_" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "_"
				+ Calendar.getInstance().get(Calendar.DATE) + "_" + Calendar.getInstance().get(Calendar.HOUR) + "_"
				+ Calendar.getInstance().get(Calendar.MINUTE) + "_" + Calendar.getInstance().get(Calendar.SECOND) + "_"
				+ Calendar.getInstance().get(Calendar.MILLISECOND);
	}
	
	 /**
	   * file utils
	   * 
	   * returns the extension after the first ".", i.e. 'file1.txt.png' will yield an extension of 'txt.png'
	   * Avoid any file with multiple . in the name with this impl
	   * 
	   */
	  public static String getExtension(String filePath) { 
	    // Taking the last segment first keeps dots in directory names out of the result. For
	    // example, "a.b/file1.txt.png" gives "txt.png", ".hidden" gives "hidden", and "" gives "".
	    filePath = lastPathSegment(filePath);
	    int start = filePath.indexOf(".");
	    if(start == -1) return ""; //no ext, so empty
	    return filePath.substring(start + 1, filePath.length());
	  }
	  
	  /**
	   * 
	   * Strips any part of the string
	   * longer than the specified length
	   * 
	   */
	  public static String truncate(String value, int length)
	  {
	      // A negative length throws when the value is non-empty.
	      if (value.length() > length)
	          value = value.substring(0, length);
	      return value;
	  }
	  
	  /**
	   * Resolves the real/canonical file path from a string Uri
	   * 
	   * 
	   */
	  public static String resolvePath(String sourceUri, Activity app) {
		    String resolvedPath = "";
		    // Anything not starting with "content:" is returned after java.io.File path
		    // normalisation and is never queried.
		    if(!sourceUri.startsWith("content:")) {
		      File f = new File(sourceUri);
		      resolvedPath = f.getPath();
		    } else {
		      String[] projection = { MediaStore.Images.Media.DATA };
		      Uri u = Uri.parse(sourceUri);
		      // managedQuery ties the cursor to the activity's lifecycle. Only the DATA column of
		      // the first row is read, so a query with no rows fails at getString.
		      Cursor cursor = app.managedQuery(u, projection, null, null, null);
		      int column_index = cursor
		                  .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		      cursor.moveToFirst();
		      resolvedPath = cursor.getString(column_index); //db thinks its a file, so get the file path
		    }
		    return resolvedPath;
		  }
	/**
	 * Filters an input string to allow only safe characters to be present, e.g., 1-9a-zA-Z. If the
	 * resultant string is empty, returns a default string instead.
	 * 
	 */
	 public static String sanitizeOr(String input, String defaultString) {
		 // Keeps only ASCII letters, digits and '-', so "my file_2!" becomes "myfile2". The
		 // default is returned only when nothing survives.
		 String output = input.replaceAll("[^a-zA-Z0-9-]+", "");
		 if(output.length() == 0)
		   return defaultString;
		 return output;
	 }
	 
	 /**
	   * Appends a timestamp to a file name
	   * 
	   */
	  public static String appendTimestamp(String filename, String format, Boolean addTS) {
	    // addTS is unboxed here, so a null Boolean throws. For example, ("scan", "jpg", true)
	    // gives "scan_<timestamp>.jpg".
	    if(addTS == false)
	      return filename + "." + format;
	    return filename + "_" +  timestamp() + "." + format;
	  }
	  
	/**
	 * Copies a file from one location to another, only if nothing exists yet in the new location
	 * 
	 */
	 public static void copyFile(String src, String dest, Activity app) {
		 
		 if(src == null || dest == null)
		 {
		 	Log.d(LOG_TAG, "One or more of the file paths are null when attempting to copy them");
		 	return;
		 } 
		 
		 try {
			 
			 File destFile = new File(dest);
			 // An existing destination is never overwritten. Callers that need a fresh copy delete
			 // the target first, as StageCopier does.
			 if(!destFile.exists()) {
				 // The source is opened first, so a source that cannot be opened leaves no empty
				 // destination behind.
				 InputStream is = openInputStream2(src, app);
				 if (is == null)
					 throw new FileNotFoundException(src);
				 try {
					 destFile.createNewFile();
					 OutputStream os = new FileOutputStream(destFile);
					 try {
						 byte[] buff = new byte[1024];
						 int len;
						 // The loop stops on 0 or -1 from read, copying in 1024-byte chunks.
						 while ((len = is.read(buff)) > 0) {
							 os.write(buff, 0, len);
						 }
					 } finally {
						 os.close();
					 }
				 } finally {
					 is.close();
				 }
	         }
	     } catch(Exception e) {
	         Log.e(LOG_TAG, "Error: " + e.getMessage());
	         e.printStackTrace();
	     } 
	 }
	 
	 /**
	  * Copies all files in a directory and all subdirectories recursively
	  * 
	  */
	public static void copyDirectory(String sourceDir, String destinationDir,
			Activity context, String storageType) {
		String[] children;
		String sSep = "/";
		
		if(sourceDir == null || destinationDir == null)
	 	{
	 	 	Log.d(LOG_TAG, "One or more of the directory paths are null when attempting to copy them");
	 	 	return;
	 	}

		try {
			// A directory
			File dest = new File(destinationDir);
			// mkdir creates only the last level, so the parent must already exist. An existing
			// directory is fine because the result is ignored.
			dest.mkdir();
			
			// Any value other than STORAGE_INTERNAL lists the real filesystem. A null storageType
			// throws inside the try and is only logged.
			if (storageType.equals(STORAGE_INTERNAL))
				children = context.getAssets().list(sourceDir);
			else
				children = new File(sourceDir).list();
			
			for(int i = 0; i < children.length; i++)
			{
				String childSourcePath = sourceDir + sSep + children[i];
				String childDestPath = destinationDir + sSep + children[i];
				// A name containing a dot is treated as a file and anything else as a directory,
				// so "v1.2" is copied as a file and "LICENSE" is recursed into.
				if(children[i].contains(".")) { //it's a file
					SocomoUtil.copyFile(childSourcePath, childDestPath, context);
				} else { //it's a directory
					SocomoUtil.copyDirectory(childSourcePath, childDestPath, context, storageType);
				}
			}

		} catch(Exception e) {
			Log.e(LOG_TAG,
					"An error occurred while copying directories to update a solution");
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates an entire directory tree
	 * 
	 */
	public static void createDirTree(org.apache.commons.net.ftp.FTPClient ftp, String dirPath) throws IOException {
		Log.d("Dir Tree", dirPath);
		// Leading or doubled slashes produce empty segments, which are skipped. For example,
		// "/a//b" yields "", "a", "", "b".
		String [] split = dirPath.split("/");
		boolean initSuccess = true;
		for(String f : split) {
			Log.d("Dir Symbol ", f);
			if(!f.equals("")) {				  
			  // Once changeWorkingDirectory returns false for a segment, every later segment goes
			  // straight to makeDirectory followed by changeWorkingDirectory, without trying it first.
			  if(initSuccess)
				  initSuccess = ftp.changeWorkingDirectory(f);
			  if(!initSuccess) {
		      ftp.makeDirectory(f);
		      ftp.changeWorkingDirectory(f);
			  }
			}
	    }
	}
	
	/**
	 * Determines if the device has a camera
	 * 
	 * 
	 */
	public static boolean hasCamera(Activity app) 
	{
		return app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	/**
	 * Recursively deletes a file/directory and any subfiles/subdirectories
	 * 
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
        // Returns false for null or a missing path, without deleting anything.
        if (fileOrDirectory == null || !fileOrDirectory.exists())
            return false;
        boolean success = true;
        // Children's results are not collected. A child left behind makes the parent's delete
        // fail, and that failure is what gets returned.
        if (!fileOrDirectory.isFile())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        success = success && fileOrDirectory.delete();
        return success;
    }
	
	 /**
	   * Triggers a native alert with the provided strings and button labels
	   * and returns whether the result was 'ok'
	   * 
	   */
	public static boolean showNativeAlert(String title, String message,
			Activity app, String okLabel, String cancelLabel) {
		AlertRequest ar = new AlertRequest(app);
		try {
			ar.showAndWait(title, message, okLabel, cancelLabel);
		} catch(Exception e)
		{
			Log.e("SocomoUtil", e.getMessage());
		}
		// The result is read even when showAndWait threw. It is true only if that string equals
		// "ok".
		return ar.getResult().equals("ok");
	}

	/**
	 * Open an input stream to both internal/external files
	 * 
	 */
	@SuppressWarnings("resource")
	public static InputStream openInputStream2(String location,Activity context) throws FileNotFoundException
	{

	    InputStream fis = null;
	    if(location.startsWith("file:///android_asset/") || location.startsWith("www") || location.startsWith("/www")) //internal or stage
	    {
	    	String filepath = location;
	        if(filepath.startsWith("file:///android_asset/")){filepath = filepath.substring("file:///android_asset/".length());}
	        if(filepath.startsWith("/www")){filepath = filepath.replace("/www","www");} //clean up

	        AssetManager assets = context.getAssets();
	        try {
	            fis = assets.open(filepath);
	        } catch (IOException e) {
	            e.printStackTrace();
	            // An asset that cannot be opened returns null instead of throwing, while the other
	            // branches throw FileNotFoundException.
	            Log.e("SocomoUtil","Unable to open internal file");
	        }
	    }
	    else if(location.startsWith("content:") || location.startsWith("file:")) //content or file
	    {
	        Uri u = Uri.parse(location);
	        ContentResolver cr = context.getContentResolver();
	        fis = cr.openInputStream(u);
	        fis = new BufferedInputStream(fis);
	    }
	    else
	    {
	        fis = new BufferedInputStream(new FileInputStream(location)); //file
	    }

	    return fis;
	}
	
	/**
	 * Take a path string, ignore any trailing / and
	 * return the last path segment
	 * 
	 */
	public static String lastPathSegment(String input) {
		String defaultName = "";
		boolean processed = false;
		int it=0;
		// The counter bounds the loop to the original length, and each strip shortens max, so the
		// loop always ends. Empty input returns "".
		int max=input.length();
		while(it<max && !processed){  //unprocessed and loopable
			int r_index= input.lastIndexOf("/");
			if(r_index == -1 ){ //last forward slash not found, no subdir
                processed = true;
                defaultName = input;
            }
			else if (max-it<3) { //file
				defaultName = "File";
				processed = true;
			}
			else if (r_index!=max-1) { //Clean up to the last slash
				defaultName = input.substring(r_index+1,max);
				processed = true;
			}
			else {  //strip tail slash and run again
				max=max-1;
				input=input.substring(0,max);
			}
			it++; //watchdog
		}
		return defaultName;
	}

	/**
	 * Sanitize an input string by stripping all
	 * nonalphanumerics outside of a hyphen
	 * 
	 */
	public static String stripUnsafeChars(String in) { //keeps out unsafe chars
		// Same filter as sanitizeOr but with no fallback, so the result can be "".
		return in.replaceAll("[^a-zA-Z0-9-]+", "");
	}
}
