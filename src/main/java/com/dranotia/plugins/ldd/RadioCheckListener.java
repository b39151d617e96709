/*
 * Keeps DrawDialog.selectedChoice in step with the checked radio button by copying that button's
 * tag, the choice text, on each change.
 */
package com.dranotia.plugins.ldd;

import android.view.View;
import android.widget.RadioGroup;

class RadioCheckListener implements RadioGroup.OnCheckedChangeListener{

	final DialogHandler owner;
		
	RadioCheckListener(DialogHandler pHandler) {
		owner = pHandler;		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	int selectedId = group.getCheckedRadioButtonId();					
	View radioButton = group.findViewById(selectedId);
	group.indexOfChild(radioButton);
	owner.owner.selectedChoice = (String)radioButton.getTag();		
	}

}
