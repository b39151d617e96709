package com.dranotia.plugins.indexfile;

import android.app.Activity;
import android.os.Environment;

import com.dranotia.socomo.PendingFileTracker;
import com.dranotia.socomo.ProgressDialogHelper;
import com.dranotia.socomo.SocomoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFile extends CordovaPlugin {

    public final static String processingComplete = "Processing complete.";
    public final static String creatingFile = "Creating file";
    public final static String processingError = "Processing error occurred.";
    public final static String actionNotSupported = "Action is not supported.";
    public final static String invalidDeviceResponse = "Invalid device response.";
    public final static String mediaFolderPath = "Android/data/com.dranotia.socomo/files";
    public final static String mediaStorageMissing = "Cannot locate media storage.";
    public final static String emptyFileNameOrContent = "File name and content are empty.";
    public final static String fileNameTooLong = "Filename is too long.";
    private Activity activity;
    /**
     * Shared by writeIndexFile and execute and kept across calls on one instance. Every outcome of
     * writeIndexFile sets it before execute reads it.
     */
    private PluginResult.Status status = PluginResult.Status.OK;


    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The appended separator keeps a sibling such as "files2" from matching "files".
     * Example: folder /s/files with name "../x" resolves to /s/x, which does not start with
     * "/s/files/" and is rejected.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
    }

    private String writeIndexFile(String fileName, String fileExtension, String fileContent, Boolean isTimeStamp) {

        String result;
        // The length and containment checks below apply to the name after any timestamp has been
        // added.
        fileName = SocomoUtil.appendTimestamp(fileName, fileExtension, isTimeStamp);

        ProgressDialogHelper.getInstance().setActivity(activity);
        ProgressDialogHelper.getInstance().showMessage(true, "Waiting for page to process...");

        try
        {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                result = mediaStorageMissing;
                status = PluginResult.Status.ERROR;
            }
            else {
                // This early return still passes through the finally block, which dismisses the
                // progress dialog.
                if (fileName.length() > 240) {
                    result = fileNameTooLong;
                    status = PluginResult.Status.ERROR;
                    return result;
                }

                //Find the dir that receives the index files
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File mediaStorageDir = new File(new File(extStorageDirectory), mediaFolderPath);

                if (!mediaStorageDir.exists())
                    mediaStorageDir.mkdirs();

                File path = new File(mediaStorageDir, fileName);
                if (!isInsideFolder(mediaStorageDir, path)) {
                    result = processingError;
                    status = PluginResult.Status.ERROR;
                    return result;
                }
                byte[] byteData;
                // Java's "UTF-16" encoding writes a byte-order mark followed by big-endian code
                // units, so "abc" becomes 8 bytes.
                byteData = fileContent.getBytes("UTF-16");

                //Write the file
                OutputStream outputStream = new FileOutputStream(path);
                try {
                    outputStream.write(byteData);
                }
                finally {
                    outputStream.close();
                }

                // Reached only after the write and close succeed, so a failed write leaves no
                // tracked path.
                PendingFileTracker.getInstance().addPath(path.getAbsolutePath(), true);

                result = "file://" + path.getAbsolutePath();
                status = PluginResult.Status.OK;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            result = processingError;
            status = PluginResult.Status.ERROR;
        }
        finally {

            // Runs on every outcome, including the early returns, so the progress message is never
            // left showing.
            if(ProgressDialogHelper.getInstance().isShowing()) {
                ProgressDialogHelper.getInstance().dismiss();
            }
        }

        return result;
    }

    /**
     * Sets the activity to use; execute falls back to the Cordova activity when none is set.
     * @param context - Activity instance
     */
    public void setActivity(Activity context){
        activity = context;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        PluginResult result = null;
        String fileContent = "";
        String fileName = "";
        String fileExtension = "";
        JSONObject jsonObject = new JSONObject();
        Boolean isTimeStamp = false;

        if(activity == null) activity = cordova.getActivity();

        try {

            jsonObject = args.getJSONObject(0);
            fileName = jsonObject.getString("fileName");
            fileContent = jsonObject.getString("fileContent");
            fileExtension = jsonObject.getString("fileExtension");
            // All four keys are required, because getString and getBoolean throw JSONException
            // when a key is missing. The keys are read before the action is checked, so even an
            // unsupported action with bad arguments gets invalidDeviceResponse.
            isTimeStamp = jsonObject.getBoolean("isTimeStamp");

            if (action.equals("createIndexFile")) {
                if(fileName.equals("") || fileContent.equals("")) {
                    status = PluginResult.Status.ERROR;
                    result = new PluginResult(status, this.emptyFileNameOrContent);
                    callbackContext.sendPluginResult(result);
                    return true;
                }
                else {
                    // fileContent is reused to hold the reply, which is either the file URL or an
                    // error text matching the status that writeIndexFile left in the field.
                    fileContent = writeIndexFile(fileName, fileExtension, fileContent, isTimeStamp);
                }
            }
            else {
                // An unknown action returns false without sending a result, so Cordova reports it
                // as invalid.
                return false;
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            status = PluginResult.Status.ERROR;
            result = new PluginResult(status, this.invalidDeviceResponse);
            callbackContext.sendPluginResult(result);
            return true;
        }

        result = new PluginResult(status, fileContent);
        callbackContext.sendPluginResult(result);
        return true;
    }
}
