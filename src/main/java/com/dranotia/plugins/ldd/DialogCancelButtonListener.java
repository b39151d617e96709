/*
 * Handles the dialog's Cancel button: records "cancel" as the result, closes the dialog, and wakes
 * the thread blocked in DrawDialog.showChoices.
 */
package com.dranotia.plugins.ldd;

import android.view.View;

class DialogCancelButtonListener implements View.OnClickListener{
	
	final DialogHandler owner;

	DialogCancelButtonListener(DialogHandler pHandler) {
		owner = pHandler;
		
	}
	
	@Override
	public void onClick(View v) {
		 owner.owner.result = "cancel";
		 owner.owner.dialog.dismiss();
		 owner.notifyWaiters();		
	}

}
