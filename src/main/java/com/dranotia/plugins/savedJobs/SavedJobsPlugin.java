/*
 * Saves, lists, resumes and deletes jobs stored under each solution's saves folder and tracked in
 * SavedJobIndex. A save writes context.json, with referenced images copied in, and manifest.json
 * into a folder named by the current time in milliseconds, and that number is returned to
 * JavaScript as the job's id. Resume requests keep their callback open and hand control to a
 * SavedJobsPopover, which answers later through sendNewResult, sendResume or sendCancel. Overwrite
 * state set by confirmOverwrite is consumed by the following saveSolution, so the two must run in
 * that order.
 */
package com.dranotia.plugins.savedJobs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dranotia.socomo.SocomoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedJobsPlugin extends CordovaPlugin {
	private final String tag = "SavedJobsPlugin";
	private Activity activity;
	private Context	context;
	/**
	 * Numbers image folders within one save; reset to 1 by saveSolution and advanced across the
	 * recursive saveImages calls.
	 */
	private int imageIndex = 1;
	/**
	 * Set with overrideTimestamp when the user accepts an overwrite; the next saveSolution deletes
	 * the save with that timestamp after writing the new one, then clears both.
	 */
	private boolean overriding = false;
	private Long overrideTimestamp = null;
	protected String filterBy;
	/**
	 * Kept from the latest resume request so the popover can answer after execute has returned.
	 */
	public CallbackContext callbackContext;
	protected static final String runSolution	= "Run Solution";
	private static final String	statusKey		= "status";
	private static final String	errorKey		= "error";
	private static final String	saveNameKey		= "saveName";
	private static final String	actionKey		= "action";
	private static final String	pathKey			= "path";
	private static final String	overwriteTitle	= "Overwrite?";
	private static final String	overwriteMessage	= "This save will overwrite an existing one. Is this okay?";
	private static final String	yesLabel		= "Yes";
	private static final String	noLabel			= "No";
	
	private Activity getActivity() {
		if (activity == null) {
			activity = cordova.getActivity();
		}
		return activity;
	}

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callback) {
		JSONObject response = new JSONObject();
		try {
			// Expects data[0] to hold solutionName, saveName, context (a JSON string) and
			// startPage; a missing key ends in a JSON_EXCEPTION result.
			if (action.equals("save")) {
				JSONObject saveData = data.getJSONObject(0);
				String solutionName = saveData.getString("solutionName");
				String saveName = saveData.getString("saveName");
				String context = saveData.getString("context");
				String startPage = saveData.getString("startPage");
				try {
					// False only when a save of that name exists and the user declines; the reply
					// then reports cancelled.
					if (confirmOverwrite(solutionName, saveName)) {
						Long timestamp = saveSolution(solutionName, saveName, context, startPage);
						response.put(statusKey, "success");
						// The saveName key carries the new job's millisecond id, not its name.
						response.put(saveNameKey, Long.toString(timestamp));
						callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, response));
					} else {
						response.put(statusKey, "error");
						response.put(errorKey, "cancelled");
						callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, response));
					}
				} catch (Exception e) {
					e.printStackTrace();
					response.put(statusKey, "error");
					response.put(errorKey, e.toString());
					callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, response));
				}
				return true;
			} else if (action.equals("resumeSolution") || action.equals("resumeWorkflow")) {
				JSONObject requestData = data.getJSONObject(0);
				filterBy = requestData.getString("filterBy");
				// Replaces any earlier stored callback, so popover results go to the newest resume
				// request.
				callbackContext = callback;
				
				// create and show the saved jobs popover
				SavedJobsPopover popover = new SavedJobsPopover(this, filterBy);
				popover.show();
				Log.d(tag, "Excecuting no result callback");
				// NO_RESULT with keepCallback leaves the JavaScript callback open for the
				// popover's later result.
				PluginResult noResultCallback = new PluginResult(PluginResult.Status.NO_RESULT);
				noResultCallback.setKeepCallback(true);
				callback.sendPluginResult(noResultCallback);
				return true;
			} else if(action.equals("deleteJob")) {
				// Jobs are found by their date in milliseconds, the same number saveSolution
				// returned.
				Long timestampLong = data.getJSONObject(0).getLong("timestamp");
				Log.d(tag,"Long value: "+timestampLong);
				SavedJobIndex index = SavedJobIndex.getInstance(getActivity());
				ArrayList<SavedJob> jobs = index.getEntries();
				boolean found = false;
				Date date = new Date(timestampLong);
				for (int i = 0; i < jobs.size(); i++) {
					SavedJob job = jobs.get(i);
					// Only the first job with that date is deleted.
					if(date.equals(job.getDate())) {
						deleteSave(job);
						found = true;
						break;
					}
				}
				if(found){
					Log.d(tag,"Deletion was successful");
					callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				} else {
					Log.d(tag,"Deletion was not successful");
					callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Solution not found"));
				}
				return true;
			}
			else {
				// Returning false tells Cordova the action is unknown.
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.toString()));
			return true;
		}
	}

	public Long saveSolution(String solutionName, String saveName, String context, String startPage) throws IOException, JSONException {

		SavedJobIndex index = SavedJobIndex.getInstance(getActivity());

		// For example a solution path /x/Sol/index.htm gives the saves folder /x/Sol/saves.
		String rootPath = index.getSolutionPath(solutionName).replace("/index.htm", "") + "/saves";
		File rootDir = new File(rootPath);
		if (!rootDir.exists()) {
			// mkdir creates only one level, so the solution folder must already exist.
			rootDir.mkdir();
		}

		// This one value names the folder and becomes the job's id, manifest timestamp and index
		// date.
		Long milliseconds = System.currentTimeMillis();
		String saveFolder = rootPath + "/" + milliseconds;
		File saveDir = new File(saveFolder);
		saveDir.mkdir();

		JSONObject contextObject = new JSONObject(context);

		// parse the context json, copying any image files and updating the path
		imageIndex = 1;
		// Runs before the write so the stored context points at the copied images.
		saveImages(contextObject, saveFolder);

		// write the updated context to file
		String contextPath = saveFolder + "/context.json";
		FileWriter contextFile = new FileWriter(contextPath);
		contextFile.write(contextObject.toString(2));
		contextFile.flush();
		contextFile.close();
		
		String manifestPath = saveFolder + "/manifest.json";
		File manifestFile = new File(manifestPath);
		FileOutputStream fos = new FileOutputStream(manifestFile);
		SaveManifest saveManifest = new SaveManifest(milliseconds, saveName, startPage);
		ObjectMapper mapper = new ObjectMapper();
		mapper.writerWithDefaultPrettyPrinter().writeValue(fos, saveManifest);
		
		Date date = new Date(milliseconds);
		SavedJob savedJob = new SavedJob(solutionName, saveName, date, saveFolder);
		// The new save is added before the old one is removed, so for a moment both are indexed
		// rather than neither.
		index.addEntry(savedJob);
		
		if(overriding){
			Log.d(tag,"Overriding a solution");
			// remove the save that is being overwritten
			ArrayList<SavedJob> jobArray = index.getEntries();
			// Matched by date alone, the same key deleteJob uses.
			Date overrideDate = new Date(overrideTimestamp);
			for (int i = 0; i < jobArray.size(); i++) {
				SavedJob oldSave = jobArray.get(i);
				if(overrideDate.equals(oldSave.getDate())) {
					deleteSave(oldSave);
					break;
				}
			}
			overriding = false;
			overrideTimestamp = null;
		}

		return milliseconds;
	}

	/**
	 * Used when the popover closes without a choice or finds no jobs; needs callbackContext from a
	 * resume request.
	 */
	public void sendCancel() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(statusKey, "success");
		data.put(saveNameKey, "");
		data.put(actionKey, "cancel");
		data.put(pathKey, "");
		JSONObject json = new JSONObject(data);
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, json));
	}

	/**
	 * deleteSave reads the context field directly rather than through getContext, so this or
	 * getContext must have set it.
	 */
	public void setActivity(Activity parent) {
		activity = parent;
		context = parent;
	}
	
	/**
	 * Removes the index entry, then deletes the save's folder recursively.
	 */
	public void deleteSave(SavedJob job) {
		SavedJobIndex index = SavedJobIndex.getInstance(context);
		index.removeEntry(job);
		String path = job.getPath();
		File dir = new File(path);
		SocomoUtil.deleteRecursive(dir);
	}

	public void sendNewResult(String path) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(statusKey, "success");
		data.put(saveNameKey, "");
		data.put(actionKey, "new");
		data.put(pathKey, "file://" + path);
		JSONObject json = new JSONObject(data);
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, json));
	}

	public void sendResume(String path, String saveName, Date jobID) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(statusKey, "success");
		// The saveName key carries the job's millisecond id, matching what a save returns.
		data.put(saveNameKey, Long.toString(jobID.getTime()));
		data.put(actionKey, "resume");
		data.put(pathKey, "file://" + path);
		JSONObject json = new JSONObject(data);
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, json));
	}

	/**
	 * Walks the context JSON depth first until it finds a doc array, copying each element's uri
	 * file into images/imageN and rewriting uri to the copy. For example /a/b/photo.jpg with
	 * imageIndex 1 becomes saveFolder/images/image1/photo.jpg. Objects beside a doc array are not
	 * searched, and arrays are never descended into, since optJSONObject yields null for them.
	 */
	public void saveImages(JSONObject root, String saveFolder) {
		// get the "doc" array; if there is none, search the child objects for one
		JSONArray docArray = root.optJSONArray("doc");
		if (docArray != null) {
			String imageFolder = saveFolder + "/images";
			File folder = new File(imageFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}

			for (int i = 0; i < docArray.length(); i++) {
				try {
					String singleImageFolderPath = imageFolder + "/image" + imageIndex;
					File singleImageFolder = new File(singleImageFolderPath);
					if (!singleImageFolder.exists()) {
						singleImageFolder.mkdir();
					}
					// Advances even when the element then fails, so folder numbers can have gaps.
					imageIndex++;
					// doc is an array, but each doc is an obect, so get the object
					JSONObject docObject = docArray.getJSONObject(i);
					String doc = docObject.getString("uri");
					// The last segment after "/" becomes the copy's file name.
					String[] split = doc.split("[/]");
					// get the file name separately
					String fileName = split[split.length - 1];
					String newPath = singleImageFolderPath + "/" + fileName;
					SocomoUtil.copyFile(doc, newPath, getActivity());
					docObject.put("uri", newPath);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {

			// if there is no doc array, look through the child objects
			JSONArray names = root.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				try {
					JSONObject rootChild = root.optJSONObject(names.getString(i));
					if (rootChild != null) {
						saveImages(rootChild, saveFolder);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean confirmOverwrite(String solutionName, String saveName) {
		// An overwrite accepted for a save that then failed is not carried into this one.
		overriding = false;
		SavedJobIndex index = SavedJobIndex.getInstance(getActivity());
		// A null date means no save with this name exists for the solution.
		Date date = index.getJobDate(solutionName, saveName);
		if (date == null) {
			return true; // no pre-existing save
		}
		// A true result from the alert is taken as Yes, and the old save's timestamp is kept for
		// saveSolution to delete.
		if (SocomoUtil.showNativeAlert(overwriteTitle, overwriteMessage, getActivity(),
				yesLabel, noLabel)) {
			overrideTimestamp = date.getTime();
			overriding = true;
			return true;
		} else {
			return false;
		}
	}
	
	public Context getContext() {
		// Set lazily from the Cordova activity on first use.
		if (context == null) { context = cordova.getActivity(); }
		return context;
	}
	
	/**
	 * Sends status and error keys on the stored resume callback.
	 */
	public void sendError(String message) {
		JSONObject json = new JSONObject();
		try {
			json.put(statusKey, "error");
			json.put(errorKey, message);
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.toString()));
		}
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, json));
	}
}
