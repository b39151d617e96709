/*
 * Handles Ok: sets result to "ok", closes the dialog, copies the checked radio button's tag into
 * selectedChoice, then wakes the waiting thread.
 */
package com.dranotia.plugins.ldd;

import android.view.View;

class DialogOkListener implements View.OnClickListener{
	
	final DialogHandler owner;

	DialogOkListener(DialogHandler pHandler) {
		owner = pHandler;
		
	}
	
	@Override
	public void onClick(View v) {		
		owner.owner.result = "ok";
		owner.owner.dialog.dismiss();		
		int selectedId = owner.owner.radioGroup.getCheckedRadioButtonId();					
		View radioButton = owner.owner.radioGroup.findViewById(selectedId);
		owner.owner.radioGroup.indexOfChild(radioButton);
		// The tag holds the choice text set in buildLayout.
		owner.owner.selectedChoice = (String)radioButton.getTag();	
        owner.notifyWaiters();		
		
	}

}
