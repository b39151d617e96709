package com.external.plugins.drawCapture;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dranotia.socomo.SocomoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class DrawDialog 
{	
	static String defaultName = "Draw";
	
	//the handler we would send a CREATE_DIALOG message to
	private DialogHandler handler;
	
	Bitmap bitmap;

	public static String messageKey 	 = "message";
	String fileName = "draw";
	File outputFile;
		
	
	public static String errorMessage = "Failed to save file.";
	
	public static int saveButtonId = 1;
	public static int cancelButtonId = 2;
	public static int clearButtonId = 3;
	
	public static int canvasId = 4;
	
	/**
	 * This is static, so it is shared by all instances. It is true while a dialog is shown, which
	 * makes DrawCapture skip new captures.
	 */
	public static boolean drawingActive = false;
	
	/**
	 * awaitDrawing waits on this lock, and DialogHandler.notifyWaiters wakes it on save or cancel.
	 */
	Object lock = new Object();				//this is the lock that the caller will wait on
	Dialog dialog;


	Context context;						//this is just so we can use it get new layouts et c
	
	String resultMessage = "";
	LinearLayout canvasLayout;
	
	Button saveButton;
	Button cancelButton;
	Button clearButton;
	
	DrawView drawView;
	
	PluginResult.Status status = PluginResult.Status.OK;
	
	/**
	 * Sets outputFile to the app's files directory under external storage, named fileName +
	 * ".jpg", only when storage is mounted. Otherwise outputFile keeps its previous value, which
	 * is null on first use. The return value is false on every path.
	 */
	final boolean createOutputFile(String fileName) {
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
        	File external = Environment.getExternalStorageDirectory();
        	File outputDir = new File(external, "Android/data/com.dranotia.socomo/files");
        	if (!outputDir.exists()) {
        		outputDir.mkdirs();
        	}
        	outputFile = new File(outputDir, fileName + ".jpg");
    	}
    	return false;
    }
	
	
	/**
	 * Builds a message that carries the "message" text of the first argument.
	 */
	public Message createMessage(JSONArray args) 
	{
		
		JSONObject data = args.optJSONObject(0);
	    
		Map<String, Object> dataObj=new HashMap<String, Object>();
		
		data.optString("cancel");
		Message msgBox 		  = handler.obtainMessage(1);
		
		dataObj.put(messageKey,	 data.optString("message"));
			    
		msgBox.obj = dataObj;
		
		return msgBox;
	}
	
	/**
	 * Starts the looper thread that the dialog handler runs on.
	 */
	public void startUiThread()
	{
		// The dialog is built on this thread's looper, not on the activity's thread.
		HandlerThread dialogThread = new HandlerThread("UIHandler");
		dialogThread.start();
		handler = new DialogHandler(this, dialogThread.getLooper());
	
	}
	public void setContext(Context actContext) {
		context = actContext;
	}
	
	
	public DrawDialog()
	{
		
	}
	
	
	//this will create a new thread to show the dialog and block until the dialog is closed
	public void awaitDrawing(String fileName)
	{
		this.fileName = SocomoUtil.sanitizeOr(fileName, defaultName);		
		
			try
			{
		     	// This creates handler. Sending before it would throw NullPointerException, which
		     	// the outer catch turns into resultMessage.
		     	startUiThread();


				//now we send the message
				handler.sendEmptyMessage(DialogHandler.CREATE_DIALOG);
				synchronized (lock) 
				{
					try {
						lock.wait();		//released by the dialog when it is closed
					} catch (InterruptedException e) {
						e.printStackTrace();
						// DrawCapture reads status as well as resultMessage.
						status = PluginResult.Status.ERROR;
						resultMessage = "Exception during wait response for Draw Dialog plugin";
					}
				}
			}  catch (NullPointerException e)
			{
				e.printStackTrace();
				status = PluginResult.Status.ERROR;
				resultMessage = "An object was found null during the construction of an Draw Dialog";
			}
	}
	
	public String getResultMessage()
	{
		return this.resultMessage;
	}
}
