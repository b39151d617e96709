/*
 * Lets the user pick a white point by touching a Lab colour wheel and previews the adapted
 * thumbnail. onCreate loads the uncorrected thumbnail into a source bitmap and two working copies.
 * onTouch maps a touch on the wheel to a white-point offset, and applyWhitePoint starts a
 * WhiteBalanceTask that writes into bitmaps[activeBitmapIndex] and shows it. While the static
 * currentTask is set, touches and resets are ignored and no new task starts. The done button
 * stores the white point in parms before handing back to the superclass loader.
 */
package com.dranotia.imaging.mobile.whitebalance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.WriteFile;
import com.dranotia.imaging.DrawableIds;
import com.dranotia.imaging.LayoutIds;
import com.dranotia.imaging.MenuIds;
import com.dranotia.imaging.ViewIds;
import com.dranotia.imaging.mobile.activities.DisplayUtils;
import com.dranotia.imaging.mobile.activities.ImageEditActivity;
import com.dranotia.imaging.mobile.activities.ImageVersion;
import com.dranotia.imaging.mobile.activities.MobileImagingParms;
import com.dranotia.imaging.mobile.activities.ScaleParams;

public class WhiteBalanceActivity extends ImageEditActivity implements OnTouchListener {

	/**
	 * Static so a finishing task can reach it; every instance shares it, which is why onCreate
	 * clears it.
	 */
	public static WhiteBalanceTask currentTask = null;
	/**
	 * Index of the buffer the next task writes into; the task flips it between 0 and 1 when done.
	 */
	public static int activeBitmapIndex = 1;
	
	Bitmap sourceBitmap = null;
	Bitmap bitmaps[] = null;
	ImageView imageView;
	LabWheelView wheel;
	
	protected boolean debugLogging = false;
	
	Object lock = new Object();
	/**
	 * Marker position as an offset in drawable pixels from the wheel centre, with y growing
	 * downward; LabWheelView draws the marker from it.
	 */
	int wheelX = 0;
	int wheelY = 0;

	protected int lastTouchX;
	protected int lastTouchY;

	private final String logTag = "WhiteBalance";
	protected ScaleParams whitePoint = new ScaleParams();
	private ScaleParams savedWhitePoint = null;
	/**
	 * Tells the wheel's next onDraw to recompute wheelX and wheelY from whitePoint.
	 */
	protected boolean positionPending = false;
	
	private static final String DONE_EXTRA = "done";
	
	/**
	 * whitePoint is updated even when no task starts, so a later save still records it. The task
	 * reads sourceBitmap, writes into bitmaps[activeBitmapIndex] and receives the offsets as plain
	 * doubles.
	 */
	protected void applyWhitePoint(double x, double y)
	{			
		// compute effect of new position
		whitePoint.offsetX = x;
		whitePoint.offsetY = y;
		
		// Start process to compute output bitmap from the source bitmap
		
		wheel.invalidate();
		// bitmaps stays null when loading failed, and a running task blocks a second one.
		if(bitmaps != null && currentTask == null)
		{		
			Log.d(logTag, "handing off bitmap " + activeBitmapIndex + " for processing");			
	        currentTask = new WhiteBalanceTask(imageView, sourceBitmap, bitmaps[activeBitmapIndex], whitePoint.offsetX, whitePoint.offsetY);
	        currentTask.execute();
		}			
	}
	
	protected void saveAndExit() {		
		Log.d(logTag, "saveAndExit called");
		// Stored under the same key that onCreate reads as the starting white point.
		parms.setProperty("whitepoint", whitePoint.toString());
		parms.save();

		super.restartOrInitLoader();		
	}
	
	@Override
	protected void onImageReady() {
		Log.d(logTag, "thumbnailCreated");
		
		Intent data = new Intent();
		data.putExtra(DONE_EXTRA, true);
		data.putExtra("parms", parms);
		setResult(RESULT_OK, data);
				
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(logTag, "onCreate");

		setContentView(LayoutIds.whiteBalanceLayout);
		imageView = (ImageView)findViewById(ViewIds.imageView);	
				
		RelativeLayout wheelLayout = (RelativeLayout)findViewById(ViewIds.wheelLayout);
		wheel = new LabWheelView(this, this);
				
		Point size = new Point();
		DisplayUtils.getDisplaySize(getWindowManager().getDefaultDisplay(), size);
		ViewGroup.LayoutParams layoutParams = wheelLayout.getLayoutParams();
		// Only the layout width is capped: on a display 1000 pixels high, size.y/2 is 500, so the
		// layout gets 304 while the wheel's own params below stay 500 square.
		layoutParams.width = Math.min(size.y / 2, 304);		// cap the wheel width
		wheelLayout.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.y / 2, size.y / 2);
		// -1 is RelativeLayout.TRUE, pinning the wheel to the bottom-right corner.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					
		wheel.setImageResource(DrawableIds.labWheel);
		wheel.setBackgroundColor(0);		// transparent		
		wheel.setOnTouchListener(this);
		wheel.setAdjustViewBounds(true);
		
		wheelLayout.addView(wheel, params);
		
		Button doneButton = (Button)findViewById(ViewIds.doneButton);
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndExit();
			}
		});
			
		sourceIntent = getIntent();	
		parms = (MobileImagingParms)sourceIntent.getParcelableExtra("parms");
		// A white point saved across a restart, such as a rotation, wins over the one in parms.
		if(savedInstanceState != null) {
			Log.d(logTag, "Accessing savedInstanceState bundle");

			String currentColors = savedInstanceState.getString("currentColor");
			savedWhitePoint = new ScaleParams(currentColors);
		}
	    
		currentPix = loadPix(sourceIntent, ImageVersion.UNCORRECTED_THUMBNAIL);

		// Convert Pix to Bitmap for ImageView and Lab Adaption
		if (currentPix != null && !currentPix.isRecycled())
		{
			try {
				sourceBitmap = WriteFile.writeBitmap(currentPix);
				currentPix.recycle();
				currentPix = null;
			} catch (OutOfMemoryError e) {
				Log.e(logTag, "Unable to display captured image pix: Out of memory");
				e.printStackTrace();
			}
			if(sourceBitmap == null)
			{
				Log.e(logTag, "Cannot convert to Bitmap");
				setResult(RESULT_CANCELED);
				finish();
			} else {
				
				// Make copy for each working version
				bitmaps = new Bitmap[2];
				bitmaps[0] = sourceBitmap.copy(Config.ARGB_8888, true);
				bitmaps[1] = sourceBitmap.copy(Config.ARGB_8888, true);
		
				// Force ARGB_8888 on the source bitmap
				
				if(sourceBitmap.getConfig() != Config.ARGB_8888)
				{
					Bitmap replacement = sourceBitmap.copy(Config.ARGB_8888, false);
					sourceBitmap.recycle();
					sourceBitmap = replacement;
				}
			
				ScaleParams initialWhitePoint = null;
				if(savedWhitePoint != null) {
					Log.d(logTag, "saved color is " + savedWhitePoint.toString());
					initialWhitePoint = savedWhitePoint;
				} else {
					initialWhitePoint = new ScaleParams(parms.getProperty("whitepoint"));
				}
			
				activeBitmapIndex = 1;		
				// A task still running for an earlier screen (before a rotation) no longer counts
				// here, so the initial adaption below runs.
				currentTask = null;
				boolean doInitialAdaption = !initialWhitePoint.isDefault();
				if(doInitialAdaption) {
					applyWhitePoint(initialWhitePoint.offsetX, initialWhitePoint.offsetY);
					// Setting the flag after applyWhitePoint still works because invalidate only
					// schedules a redraw, so the wheel's onDraw sees the flag and places the
					// marker from the restored offsets.
					positionPending = true;
				} else {
					Log.d(logTag, "Setting bitmap 0 as initial");
					// With a default white point the unadapted copy is shown, and the marker stays
					// at the centre because wheelX and wheelY are 0.
					imageView.setImageBitmap(bitmaps[0]);
				}
			}
		} else {
			Log.e(logTag, "Cannot access image");
			setResult(RESULT_CANCELED);
			finish();
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.whiteBalanceMenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.resetItem)
		{
			// While a task writes into a buffer, a reset is ignored, as a touch is.
			if(currentTask != null) {
				return true;
			}

			wheelX = 0;
			wheelY = 0;

			whitePoint.offsetX = 0.0;
			whitePoint.offsetY = 0.0;

			if(wheel != null)
			{
				wheel.invalidate();
			}
			
			// Both buffers are recycled and refilled from the source so neither keeps an earlier
			// adaption.
			if(sourceBitmap != null && bitmaps != null)
			{
				if(bitmaps != null) {
					for(int i = 0; i < bitmaps.length; i++) {
						bitmaps[i].recycle();
					}
				}
				for(int i = 0; i < bitmaps.length; i++) {
					bitmaps[i] = sourceBitmap.copy(Config.ARGB_8888, true);
				}
										
				// Send zeroed to imageview for display
			
				imageView.setImageBitmap(bitmaps[0]);
			}
			return true;
		}
		else { 
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		Log.d("WhiteBalance.onResume()", "onResume()");
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(logTag, "onSaveInstanceState()");
		outState.putString("currentColor", whitePoint.toString());
	}
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The low bits give the action, and the pointer-index bits pick which pointer's
		// coordinates are read.
		int action = event.getAction() & MotionEvent.ACTION_MASK;		
		int pointerIndex = ((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);

		if(currentTask != null) {
			if(debugLogging == true) {			
				Log.d(logTag, "Still processing; ignored " + action);
			}
			return true;
		}
		// A new gesture clears the last position so its first point is not skipped as a repeat of
		// the previous gesture.
		if(action == MotionEvent.ACTION_DOWN) {
			lastTouchX = -1;
			lastTouchY = -1;
		}
		int x = (int)event.getX(pointerIndex);
		int y = (int)event.getY(pointerIndex);
		
		// Moves that stay on the same whole pixel start no new adaption.
		if(x == lastTouchX && y == lastTouchY) {
			if(debugLogging == true) {			
				Log.d(logTag, "do not balance again; no coordinate change");
			}
			return true;
		} else {
			if(debugLogging == true) {			
				Log.d(logTag, "touch event=" + action + " x=" + x + " y=" + y);
			}
		}
		lastTouchX = x;
		lastTouchY = y;

		if(debugLogging == true) {			
			Log.d(logTag, "touch at " + x + "," + y);
		}
		
		// Map the touch point back into image coordinates
		LabWheelView wheelView = (LabWheelView)v;
		// The inverse of the image matrix turns view coordinates into drawable coordinates, the
		// space that radius and wheelX use.
		Matrix imageMatrix = wheelView.getImageMatrix();
		Matrix inverse = new Matrix();
		imageMatrix.invert(inverse);
		float[] points = { event.getX(pointerIndex), event.getY(pointerIndex) };
		inverse.mapPoints(points);
		if(debugLogging == true) {			
			Log.d(logTag, "inverted points x=" + points[0] + " y=" + points[1]);			
		}			
		x = (int)points[0];
		y = (int)points[1];
		
		// Determine if within the white circle.
					
		int diameter = (int)wheelView.radius;
		
		// Offsets from the wheel centre at (radius, radius); touches outside the rim or within 10
		// pixels of it are ignored. Example: with radius 152, the point (300,152) gives dx 148,
		// and 148 squared (21904) exceeds 142 squared (20164), so the touch is dropped.
		int dx = x - diameter;
		int dy = y - diameter;
		if(dx*dx + dy*dy > (diameter-10)*(diameter-10))
		{
			// Point touches the image, but is not on the wheel. Ignore it
			return true;
		}
		
		wheelX = dx;
		wheelY = dy;
		
		// The offsets are halved with y negated, so up is positive: dx 40 and dy -20 give offsets
		// 20 and 10.
		applyWhitePoint(wheelX/2.0, -wheelY/2.0);
		
		return true;
	}
	
}
