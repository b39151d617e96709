/*
 * Shows a radio-button choice dialog and blocks the calling thread until the user answers.
 * showChoices stores the choice text, starts a new handler thread, and posts a message that builds
 * the dialog there. It then waits on lock while the listeners fill result and selectedChoice and
 * notify lock. getResult and getSelectedChoice are meant to be read after showChoices returns.
 */
package com.dranotia.plugins.ldd;

import android.app.Dialog;
import android.content.Context;
import android.os.HandlerThread;
import android.widget.Button;
import android.widget.RadioGroup;

import java.util.List;

public class DrawDialog {

	public static int BUTTON_OK_ID = 1;
	public static int BUTTON_CANCEL_ID = 2;
	public static int BUTTON_HIDDEN_ID = 3;
	public static int RADIO_GROUP_ID = 4;

	private DialogHandler handler;
	Context context;
	// Create necessary UI elements
	Dialog dialog;
	RadioGroup radioGroup;
	Button okButton;
	Button cancelButton;
	Button hiddenButton;
	
	List<String> choices;

	// thread lock
	Object lock = new Object();
	
	private String errorMessage = "";
	
	String choicesText = "";

	/**
	 * Updated on each change of the checked radio button and again when Ok is pressed.
	 */
	String selectedChoice = "";
	
	/**
	 * Becomes "ok" or "cancel" after a button press; it stays "" if the wait ends some other way.
	 */
	String result = "";

	public static void main(String[] pargs) {
	}

	/**
	 * Starts a handler thread and creates the handler that shows the dialog.
	 */
	public void startUiThread() {
		// UI handler thread.
		HandlerThread uiHandlerThread = new HandlerThread("UIHandler");
		uiHandlerThread.start();

		// Create the handler and pass in the handler thread's looper.
		handler = new DialogHandler(this, uiHandlerThread.getLooper());
	}

	public void setContext(Context pcontext) {
		context = pcontext;
	}

	public void showChoices(String pchoice) {
		choicesText = pchoice;
		try {
			
			startUiThread();			
			handler.sendEmptyMessage(0);
			
			//thread lock 
			synchronized (lock) {
				try {
					// The wait ends when a listener calls notifyAll or when the thread is
					// interrupted; after an interrupt, result keeps its earlier value.
					lock.wait();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
					errorMessage = "Exception during wait response for Draw Dialog plugin";
				}

			}
		

		} catch (NullPointerException npe) {
			npe.printStackTrace();
			errorMessage = "An object was found null during the construction of an Draw Dialog";			
		}

	}

		
	public String getResult() {
		return result;
	}

	public String getSelectedChoice() {
		return selectedChoice;
	}
	

}
