/*
 * Builds and shows the choice dialog on the looper thread this handler is bound to. handleMessage
 * creates the Dialog and fills it from buildLayout, which turns DrawDialog's comma-separated
 * choicesText into radio buttons. It then attaches the Ok, Cancel, cancel and radio listeners.
 * Those listeners write result and selectedChoice back into DrawDialog and call notifyWaiters,
 * which releases the thread waiting on DrawDialog.lock.
 */
package com.dranotia.plugins.ldd;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;

final class DialogHandler extends Handler {
	//Reference to the outer class
	final DrawDialog owner;
	
    /**
     * The looper passed in decides which thread runs handleMessage, so the dialog is built on that
     * thread rather than the caller's.
     */
    public DialogHandler(DrawDialog pDrawDialog,Looper pLooper) {
        super(pLooper);
        owner = pDrawDialog;
    }

    /**
     * Wakes the thread waiting on the dialog's lock.
     */
    final void notifyWaiters() {
        // notifyAll must be called while holding lock, and it wakes only threads already waiting
        // on it; it stores nothing for a later wait.
        synchronized(owner.lock)	
        {
            owner.lock.notifyAll(); //wake up the execute thread.
            
        }
    }

    
	/**
	 * Returns a vertical layout with a scrollable radio group above a row holding Cancel and Ok;
	 * as a side effect it replaces owner.choices.
	 */
	public LinearLayout buildLayout(Context pcontext) {

		// Set values of buttons and other elements

		GradientDrawable drawableEnabled = new GradientDrawable();
		drawableEnabled.setColor(0xff999999);
		drawableEnabled.setCornerRadius(20);
		drawableEnabled.setStroke(0, 0xffffffff);

		GradientDrawable drawablePressed = new GradientDrawable();
		drawablePressed.setColor(0xff666666);
		drawablePressed.setCornerRadius(20);
		drawablePressed.setStroke(0, 0xffffffff);

		GradientDrawable drawableDisabled = new GradientDrawable();
		drawableDisabled.setColor(0xff444444);
		drawableDisabled.setCornerRadius(20);
		drawablePressed.setStroke(0, 0xffffffff);

		GradientDrawable drawablePressed2 = new GradientDrawable();
		drawablePressed2.setColor(0xff666666);
		drawablePressed2.setCornerRadius(20);
		drawablePressed2.setStroke(0, 0xffffffff);


		GradientDrawable drawableEnabled2 = new GradientDrawable();
		drawableEnabled2.setColor(0xff999999);
		drawableEnabled2.setCornerRadius(20);
		drawableEnabled2.setStroke(0, 0xffffffff);

		// StateListDrawable uses the first entry whose states match, so pressed is checked before
		// enabled.
		StateListDrawable stateDrawableOk = new StateListDrawable();
		stateDrawableOk.addState(new int[] { android.R.attr.state_pressed },
				drawablePressed);
		stateDrawableOk.addState(new int[] { android.R.attr.state_enabled },
				drawableEnabled);
		stateDrawableOk.addState(new int[] { -android.R.attr.state_enabled },
				drawableDisabled);

		StateListDrawable stateDrawableHidden = new StateListDrawable();
		stateDrawableHidden.addState(new int[] { android.R.attr.state_pressed },
				drawablePressed2);
		stateDrawableHidden.addState(new int[] { android.R.attr.state_enabled },
				drawableEnabled2);
		
		StateListDrawable stateDrawableCancel = new StateListDrawable();
		stateDrawableCancel.addState(new int[] { android.R.attr.state_pressed },
				drawablePressed2);
		stateDrawableCancel.addState(new int[] { android.R.attr.state_enabled },
				drawableEnabled2);
		
		
		LinearLayout layout;

		WindowManager displayWindow = (WindowManager) pcontext
				.getSystemService(Context.WINDOW_SERVICE);

		int iWidth = displayWindow.getDefaultDisplay().getWidth();
		int iHeight = displayWindow.getDefaultDisplay().getHeight();
		// Screen area in pixels picks the text size: 480x800 gives 384000, above 383000, so 17;
		// 480x320 gives 153600, so 12.
		float fHeightWidth = iWidth * iHeight;

		int iTextSize = 17;
		Log.d("SCREENAREA", Float.toString(fHeightWidth));
		if (fHeightWidth <= 383000) {

			iTextSize = 12;
		} else {

			iTextSize = 17;
		}

		// iMinima is the shorter side: on 720x1280 the scroll area is 720 wide and 520 (720 minus
		// 200) tall.
		int iMinima = iWidth;

		if (iWidth > iHeight)
			iMinima = iHeight;

		Log.d("Width, Height", "width:" + iWidth + " height:" + iHeight
				+ "  iMinima:" + iMinima);

		layout = new LinearLayout(pcontext);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				iMinima, iMinima - 200);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		layout.setGravity(Gravity.CENTER);

		ScrollView scrollView = new ScrollView(pcontext);

		LinearLayout.LayoutParams paramsRadioButton = new LinearLayout.LayoutParams(
				iMinima, 0);
		RadioGroup radioGroup = new RadioGroup(pcontext);
		// The fixed id lets handleMessage find the group with findViewById after setContentView;
		// the buttons use DrawDialog's ids the same way.
		radioGroup.setId(DrawDialog.RADIO_GROUP_ID);// 4

		layoutParams.setMargins(20, 10, 10, 10);
		scrollView.addView(radioGroup, paramsRadioButton);
		layout.addView(scrollView, layoutParams);
		LinearLayout.LayoutParams paramsRadioButton2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsRadioButton2.setMargins(40, 0, 0, 0);

		owner.choices =new ArrayList<String>();
		// Splits on commas and trims the whitespace around them: "A , B,C" gives A, B and C. An
		// empty choicesText gives one empty choice. Arrays.asList returns a fixed-size list, which
		// replaces the ArrayList assigned just above.
		owner.choices = Arrays.asList(owner.choicesText.split("\\s*,\\s*"));

		// With the cap of 100, button ids run from 100 to 199, away from ids 1 to 4.
		for (int i = 0; i < owner.choices.size() && i < 100; i++) {
			RadioButton radioButton = new RadioButton(pcontext);

			radioButton.setText(owner.choices.get(i));
			radioButton.setTextColor(0xffff00ff);
			// The tag carries the choice text that the Ok and radio listeners read back.
			radioButton.setTag(owner.choices.get(i));

			// The first choice starts checked, so pressing Ok without touching the list selects
			// it.
			if (i == 0) {
				radioButton.setChecked(true);
			} else
				radioButton.setChecked(false);
			radioButton.setId(i + 100);
			if (i % 2 == 0) {
				radioButton.setBackgroundColor(0xffffffff);
			} else {
				radioButton.setBackgroundColor(0xffcccccc);
			}

			radioGroup.addView(radioButton, paramsRadioButton2);
		}

		// The horizontal layout root
		LinearLayout horizontalLayoutRoot = new LinearLayout(pcontext);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		horizontalLayoutRoot.setLayoutParams(param);
		horizontalLayoutRoot.setOrientation(LinearLayout.HORIZONTAL);

		// Both buttons share these params with weight 50, so they split the row's width equally.
		LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 50.0f);
		paramLayout.setMargins(2, 2, 2, 2);

		// Cancel button
		Button cancelButton = new Button(pcontext);
		cancelButton.setLayoutParams(paramLayout);
		cancelButton.setText("Cancel");
		cancelButton.setTextSize(iTextSize);
		cancelButton.setId(DrawDialog.BUTTON_CANCEL_ID);
		
		cancelButton.setBackgroundDrawable(stateDrawableCancel);

		horizontalLayoutRoot.addView(cancelButton);

		// Ok button
		Button okButton = new Button(pcontext);
		okButton.setLayoutParams(paramLayout);
		okButton.setText("Ok");
		okButton.setTextSize(iTextSize);
		okButton.setId(DrawDialog.BUTTON_OK_ID);
		okButton.setBackgroundDrawable(stateDrawableOk);

		horizontalLayoutRoot.addView(okButton);


		layout.addView(horizontalLayoutRoot);
		return layout;
	}

	/**
	 * Ignores msg's contents and builds a new Dialog on each message. It stores the dialog and its
	 * views in owner before attaching the listeners that read those fields.
	 */
	@Override
	public void handleMessage(Message msg) {
		owner.dialog = new Dialog(owner.context);
		owner.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		owner.dialog.setContentView(buildLayout(owner.context));		
		// These lookups succeed only after setContentView has installed the layout.
		owner.radioGroup = (RadioGroup)owner.dialog.findViewById(DrawDialog.RADIO_GROUP_ID);		
		owner.cancelButton = (Button)owner.dialog.findViewById(DrawDialog.BUTTON_CANCEL_ID);		
		owner.okButton = (Button)owner.dialog.findViewById(DrawDialog.BUTTON_OK_ID);		
		owner.hiddenButton = (Button)owner.dialog.findViewById(DrawDialog.BUTTON_HIDDEN_ID);		
		owner.okButton.setEnabled(true);
		// The Back key does not cancel the dialog, so the user leaves it through Ok or Cancel.
		owner.dialog.setCancelable(false);
		owner.dialog.setOnCancelListener(new DialogCancelListener(this));
		
		//Listeners
		owner.okButton.setOnClickListener(new DialogOkListener(this));
		owner.cancelButton.setOnClickListener(new DialogCancelButtonListener(this));
		owner.radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
		// show() returns at once; the caller stays blocked on lock until a listener calls
		// notifyWaiters.
		owner.dialog.show();
	}

}
