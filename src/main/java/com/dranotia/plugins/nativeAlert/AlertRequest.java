package com.dranotia.plugins.nativeAlert;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * This class provides a handle to show up a native Alert View.
 * It uses a handler thread to build the alert view and blocks the plugin thread
 * waiting for a response. When a button is pressed, the handler
 * notifies the waiting plugin thread, unblocking the plugin execute function.
 *
 * It can be shown using the method:
 * showAndWait(String title, String message, String okTitle, String cancelTitle) 
 * @see AlertRequest#showAndWait
 *
 * The 'result' variable stores the result message, it
 * can read it using "getResult" method.
 * @see AlertRequest#getResult
 *
 */
public class AlertRequest {
	// Keys in the message content map
	public static String KEY_CANCEL = "cancel"; 
	public static String KEY_TITLE =  "title";
	public static String KEY_OK     = "ok";
	public static String KEY_MESSAGE = "message";
	
	// Handle to native activity context
	Activity activity;
	
	// Handler for the thread 
	// which will display the native alert
	private AlertHandler handler;
	
	/**
	 * Shared with AlertHandler, which calls notifyAll on it when a button is pressed and wakes
	 * showAndWait.
	 */
	Object lock = new Object();
	
	/**
	 * Set by the dialog's click handler to "ok" or "cancel" before the waiter is notified.
	 */
	String result;

	public AlertRequest(Activity activity){
		this.activity = activity;
	}

	/**
	 * Build a message to be sent to the handler thread to 
	 * display the native alert view.
	 * 
	 * It builds a msg containing a HashMap with the following keys:
	 * KEY_TITLE
	 * KEY_MESSAGE
	 * KEY_OK
	 * KEY_CANCEL
	 * 
	 * Obs. The KEY_CANCEL is only added if it is neither null nor "null".
	 * @return the message to be sent to the handler thread
	 */
	public Message buildMessage(String title, String message,String okTitle, String cancelTitle){
		// initHandler must run first, because the Message is taken from handler.
		HashMap<String, String> msgContent = null;

		int alertType = AlertHandler.MSG_SHOW ;

		msgContent = new HashMap<String,String>();
		// The literal text "null" counts as no cancel button. An empty label still adds one.
		if (cancelTitle!=null && cancelTitle.compareTo("null")!=0){
			alertType = AlertHandler.MSG_SHOW_WITH_CANCEL;
			msgContent.put(KEY_CANCEL, cancelTitle);
		}

		Message msg = handler.obtainMessage(alertType);
		msgContent.put(KEY_TITLE, title);
		msgContent.put(KEY_OK, okTitle);
		msgContent.put(KEY_MESSAGE, message);
		msg.obj = msgContent;

		return msg;
	}

	/**
	 * Create a thread to handle the message.
	 * Stores the handler into 'handler' variable.
	 */
	public void initHandler(){
		// Each call starts a new looper thread that runs the dialog code; showAndWait ends it.
		HandlerThread thread = new HandlerThread("UIHandler");
		thread.start();
		handler = new AlertHandler(this, thread.getLooper());
	}
	
	public String getResult(){
		return result;
	}

	/**
	 * Show a native Alert view.
	 * It creates a handler to display the view
	 * and a message to be sent to it.
	 * Then it blocks waiting for a response.
	 * 
	 * @throws Exception 
	 */
	public void showAndWait(String title,String message, String okTitle, String cancelTitle) throws Exception{
		try{
			initHandler();
			// The message is sent before the lock is taken and then waited on.
			Message msg = buildMessage(title, message, okTitle, cancelTitle);
			handler.sendMessage(msg);

			synchronized (lock) {
				try {
					// Waits until notifyAll from a button click. An interrupt is turned into a
					// plain Exception.
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					throw (new Exception("Exception during wait response for alert plugin"));
				}
			}
			// Ends the looper thread once the dialog's own dismiss, queued with the click, has run.
			handler.post(new Runnable() {
				public void run() {
					Looper.myLooper().quit();
				}
			});
		}
		catch(NullPointerException e){
			e.printStackTrace();
			throw (new Exception("An object was found null during the construction of an alert"));
		}
	}

}
