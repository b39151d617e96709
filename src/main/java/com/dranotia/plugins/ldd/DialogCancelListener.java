/*
 * When the dialog is cancelled, dismisses it and wakes the waiting thread, leaving DrawDialog's
 * result unchanged.
 */
package com.dranotia.plugins.ldd;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener{
	
	final DialogHandler owner;

	DialogCancelListener(DialogHandler pHandler) {
		owner = pHandler;
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	    owner.owner.dialog.dismiss();
	    owner.notifyWaiters();		
	}

}
