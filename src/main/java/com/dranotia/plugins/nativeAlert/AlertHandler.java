package com.dranotia.plugins.nativeAlert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * This class represents a handler for the alert thread.
 * When a message arrives, it is processed and the
 * native Alert view is displayed.
 * 
 * It has two type of messages: MSG_SHOW and MSG_SHOW_WITH_CANCEL
 */
final class AlertHandler extends Handler {

	/**
	 * MSG_SHOW shows only the positive button. MSG_SHOW_WITH_CANCEL also adds a negative button
	 * from KEY_CANCEL.
	 */
	public static final int MSG_SHOW = 1;
	public static final int MSG_SHOW_WITH_CANCEL = 2;
	final AlertRequest owner;

	public AlertHandler(AlertRequest owner,Looper looper){
		super(looper);
		this.owner = owner;
	}
	
	/**
	 * Takes the owner's lock so notifyAll wakes the thread blocked in showAndWait.
	 */
	final void notifyWaiter(){
		synchronized (owner.lock) {
			owner.lock.notifyAll();
		}
	}

	/**
	 * Reads the message and shows up the view.
	 * 
	 * OBS: the message object is a HashMap as shown in
	 * buildMessage (in AlertRequest)
	 */
	@Override
	public void handleMessage(Message msg) {
		HashMap<String,String> msgContent = (HashMap<String,String>) msg.obj;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
		
		// Without this, back or an outside touch could close the dialog with no click, and the
		// waiting thread would never be notified.
		builder.setCancelable(false);

		// Title, message and ok must be in the map; a null value throws NullPointerException here.
		builder.setTitle(msgContent.get(AlertRequest.KEY_TITLE).toString());
		builder.setMessage(msgContent.get(AlertRequest.KEY_MESSAGE).toString());

		builder.setPositiveButton(msgContent.get(AlertRequest.KEY_OK).toString(),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				owner.result = "ok";
				notifyWaiter();
			}
		});

		if(msg.what == MSG_SHOW_WITH_CANCEL){
			builder.setNegativeButton(msgContent.get(AlertRequest.KEY_CANCEL).toString(), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	owner.result = "cancel";
	            	notifyWaiter();
	            }
	        });
		}
		   
		builder.show();
	}

}
