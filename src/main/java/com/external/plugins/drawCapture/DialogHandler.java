/*
 * Builds and runs the drawing dialog on the looper thread that DrawDialog starts, for a caller
 * blocked in DrawDialog.awaitDrawing. A message to this handler makes handleMessage lay out a
 * square panel, store the canvas, buttons and a new DrawView in the owning DrawDialog, and wire up
 * the buttons. Cancel, back and Save each set owner.resultMessage (Save does it through
 * DrawView.saveBitmap). They then call notifyAll on owner.lock to wake the waiting caller, clear
 * the static drawingActive flag and dismiss the dialog.
 */
package com.external.plugins.drawCapture;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

final class DialogHandler extends Handler {

	final DrawDialog owner;
	/**
	 * The looper decides which thread runs handleMessage; DrawDialog.startUiThread passes the
	 * looper of a fresh HandlerThread, not the activity's main looper.
	 */
	public DialogHandler(DrawDialog drawDialog, Looper looper) {
		super(looper);
		owner = drawDialog;
	}
	
	/**
	 * The only message DrawDialog sends; handleMessage never reads msg.what, so any message it
	 * receives builds a dialog.
	 */
	public final static int CREATE_DIALOG = 0;
	
	final void notifyWaiters()
	{
		// notifyAll may only be called while holding the monitor of owner.lock, the object
		// awaitDrawing waits on; without this block it would throw IllegalMonitorStateException.
		synchronized (owner.lock) 
		{
			owner.lock.notifyAll();	//wake up the caller waiting for the dialog to close
		}
	}
	
	/**
	 * Returns a vertical column sized from the shorter screen side: the canvas, then a
	 * Clear/Cancel row, then a full-width Save button; the ids let handleMessage find the views
	 * again after setContentView.
	 */
	public LinearLayout createDialogLayout(Context context)
	{
	    GradientDrawable shapeFocused = new GradientDrawable(); 
	    shapeFocused.setColor(0xff999999);
	    shapeFocused.setCornerRadius(20);
	    shapeFocused.setStroke(0,Color.WHITE);
		
	    GradientDrawable shapePressed = new GradientDrawable(); 
	    shapePressed.setColor(0xff666666);
	    shapePressed.setCornerRadius(20);
	    shapePressed.setStroke(0,Color.WHITE);
	    
	    GradientDrawable shapeDisabled = new GradientDrawable(); 
	    shapeDisabled.setColor(Color.DKGRAY);
	    shapeDisabled.setCornerRadius(20);
	    shapePressed.setStroke(0,Color.WHITE);
	    
	    GradientDrawable shapePressedClear = new GradientDrawable(); 
	    shapePressedClear.setColor(0xff666666);
	    shapePressedClear.setCornerRadius(20);
	    shapePressedClear.setStroke(0,Color.WHITE);
	    
	    GradientDrawable shapeFocusedClear = new GradientDrawable(); 
	    shapeFocusedClear.setColor(0xff999999);
	    shapeFocusedClear.setCornerRadius(20);
	    shapeFocusedClear.setStroke(0,Color.WHITE);
	    
	    // A StateListDrawable uses the first state set that matches, so pressed is listed before
	    // enabled; only Save gets a disabled look because only Save is ever disabled.
	    StateListDrawable stateListSave = new StateListDrawable();
	    stateListSave.addState(new int [] {android.R.attr.state_pressed}, shapePressed);
	    stateListSave.addState(new int [] {android.R.attr.state_enabled}, shapeFocused);
	    stateListSave.addState(new int [] {-android.R.attr.state_enabled}, shapeDisabled);
	    
	    StateListDrawable stateListClear = new StateListDrawable();
	    stateListClear.addState(new int [] {android.R.attr.state_pressed}, shapePressedClear);
	    stateListClear.addState(new int [] {android.R.attr.state_enabled}, shapeFocusedClear);
	    
	    StateListDrawable stateListCancel = new StateListDrawable();
	    stateListCancel.addState(new int [] {android.R.attr.state_pressed}, shapePressedClear);
	    stateListCancel.addState(new int [] {android.R.attr.state_enabled}, shapeFocusedClear);
		
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				
	    int displayWidth  = wm.getDefaultDisplay().getWidth();
	    int displayHeight = wm.getDefaultDisplay().getHeight();
	    
	    float area = displayWidth*displayHeight;
	    Log.d("SCREENAREA", Float.toString(area));
	    
        //480x800 is the screen area (i.e. 384000)
        //smaller area, smaller button size
        int buttonTextSize = 17;
		
		// For a 480x800 screen the area is 384000, so the text size drops to 12; for 720x1280 the
		// area is 921600 and it stays 17.
		if(area <= 384000)
    	{	
			buttonTextSize = 12;
    	}

		// The panel is a square with the shorter side; for 480x800, iMinima is 480, the canvas is
		// 432x302 and each button row is 52 pixels high once the int casts truncate.
		int iMinima = displayWidth > displayHeight ? displayHeight : displayWidth;
		Log.d("Width, Height", "width:"+displayWidth+" height:"+displayHeight+"  iMinima:"+iMinima);

		LinearLayout containerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams contLayoutParams = new LinearLayout.LayoutParams(
				iMinima, iMinima);	//the minimum dimension
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.setBackgroundColor(Color.WHITE);
		containerLayout.setGravity(Gravity.CENTER);
		
		LinearLayout canvasLayout = new LinearLayout(context);
		LinearLayout.LayoutParams clLayoutParams = new LinearLayout.LayoutParams(
				(int)(iMinima*.9), (int)(iMinima*.63));	//minimum dimension
		canvasLayout.setLayoutParams(clLayoutParams);

		canvasLayout.setId(DrawDialog.canvasId);
		containerLayout.addView(canvasLayout);
		
		LinearLayout rowContLayout = new LinearLayout(context);
		LinearLayout.LayoutParams rowCLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int)(iMinima*.11));	//minimum dimension
		rowContLayout.setLayoutParams(rowCLayoutParams);
		rowContLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Width 0 with an equal weight of 50 on both buttons splits the row evenly between Clear
		// and Cancel.
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0 , LinearLayout.LayoutParams.FILL_PARENT, 50f);
		buttonLayoutParams.setMargins(3, 3, 3, 3);
		
		Button cancelButton = new Button(context);
		cancelButton.setLayoutParams(buttonLayoutParams);
		cancelButton.setText( "Cancel" );
		cancelButton.setTextSize(buttonTextSize);
		cancelButton.setId(DrawDialog.cancelButtonId);
		cancelButton.setBackgroundDrawable(stateListCancel);
		
		Button clearButton = new Button(context);
		clearButton.setLayoutParams(buttonLayoutParams);
		clearButton.setText( "Clear" );
		clearButton.setTextSize(buttonTextSize);
		clearButton.setId(DrawDialog.clearButtonId);
		clearButton.setBackgroundDrawable(stateListClear);
		
		rowContLayout.addView(clearButton);
		rowContLayout.addView(cancelButton);
		
		
		containerLayout.addView(rowContLayout);
		
		LinearLayout.LayoutParams saveButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , (int)(iMinima*.11));
		saveButtonLayoutParams.setMargins(2, 2, 2, 2);
		
		Button saveButton = new Button(context);
		saveButton.setLayoutParams(saveButtonLayoutParams);
		saveButton.setText( "Save" );
		saveButton.setTextSize(buttonTextSize);
		saveButton.setId(DrawDialog.saveButtonId);
		saveButton.setBackgroundDrawable(stateListSave);
		
		
		
		containerLayout.addView(saveButton);
		
		containerLayout.setLayoutParams(contLayoutParams);
   
		return containerLayout;
	}
	

	
	@Override
	public void handleMessage(Message msg) {
		// The dialog and every owner view field are created here on the handler thread, so they
		// stay null until this message has been handled.
		owner.dialog = new Dialog(owner.context);
		owner.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		owner.dialog.setContentView(createDialogLayout(owner.context));
												
			owner.canvasLayout 	  = (LinearLayout)owner.dialog.findViewById(DrawDialog.canvasId);
			owner.cancelButton = (Button) owner.dialog.findViewById(DrawDialog.cancelButtonId);
			owner.saveButton  = (Button) owner.dialog.findViewById(DrawDialog.saveButtonId);
			owner.clearButton  = (Button) owner.dialog.findViewById(DrawDialog.clearButtonId);
			
			// Save starts disabled. DrawView.onTouchEvent enables it on any touch and Clear
			// disables it again, so Save stays disabled until the canvas has been touched.
			owner.saveButton.setEnabled(false);
			
	        owner.dialog.setCancelable(true);
	
	        //we set the handler that will be invoked if the user presses the back button (or our dialog-callback is canceled)
			OnCancelListener listener = new OnCancelListener() 
			{
				// Reached through the back key or any other cancel of the dialog; it reports the
				// same result as the Cancel button.
				public void onCancel(DialogInterface di) 
				{
					//report the cancellation to the waiting caller
					owner.resultMessage = "DrawCaptureCanceled";
					
					notifyWaiters();
					owner.drawingActive = false;
					owner.dialog.dismiss();
				}
			};
	        owner.dialog.setOnCancelListener(listener);
			
	        // DrawView keeps the owner so it can read saveButton, canvasLayout and bitmap and
	        // write resultMessage and outputFile.
	        owner.drawView = new DrawView(owner,owner.context, null);		
			owner.drawView.setBackgroundColor(Color.WHITE);
			
			owner.canvasLayout.addView(owner.drawView);
			
			owner.clearButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{	
					owner.saveButton.setEnabled(false);
					owner.drawView.clear();
				}
			});
			
			owner.cancelButton.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{	
					//report the cancellation to the waiting caller
					owner.resultMessage = "DrawCaptureCanceled";
					
					notifyWaiters();
					owner.drawingActive = false;
					owner.dialog.dismiss();
				}
			});
			
			
			owner.saveButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) 
				{
					Log.d("CustomDialog", "Save Button Clicked!");
					// Names over 240 characters report errorMessage without writing a file, and
					// DrawCapture maps that to PluginResult.Status.ERROR.
					if(owner.fileName.length() > 240)
					{
						owner.resultMessage = owner.errorMessage;
					}
					else
					{
						if(owner.fileName.equalsIgnoreCase(""))
							owner.fileName = owner.defaultName;
						
						// saveBitmap draws canvasLayout into the owner's bitmap and writes it as a
						// JPEG, leaving resultMessage as the file path, or as errorMessage if the
						// write throws.
						owner.canvasLayout.setDrawingCacheEnabled(true);
						owner.drawView.saveBitmap(owner.canvasLayout, owner.fileName);
					}
					// Both Save branches reach this notify, so the waiting caller wakes with
					// either the path or errorMessage.
					notifyWaiters();
					owner.dialog.dismiss();
					owner.drawingActive = false;
				}
			});		
			
			
			// Set before show so DrawCapture.runCapture refuses to start a second capture while
			// this dialog is open.
			owner.drawingActive = true;
			owner.dialog.show();
       
	}
	
}
