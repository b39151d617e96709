/*
 * Draws the Lab wheel image, then a small filled oval marking the current white point. It shares
 * state with its activity: it reads wheelX and wheelY, turns a pending whitePoint into them, and
 * publishes radius for the activity's touch test.
 */
package com.dranotia.imaging.mobile.whitebalance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;

class LabWheelView extends ImageView {
	
	private final static String TAG = "WhiteBalanceActivity.LabWheel";
	final WhiteBalanceActivity activity;
	/**
	 * Read by the activity's touch test, which can run before the first onDraw sets the real
	 * value.
	 */
	public float radius = 152.0f;	// default until the wheel is drawn
	Paint paint = new Paint();
	RectF ovalRect;
	RectF screenRect;
		
	public LabWheelView(WhiteBalanceActivity activity, Context context) {
		super(context);
		this.activity = activity;
		paint.setColor(0xFFFF0000);		// opaque red
		paint.setStyle(Paint.Style.FILL);
		ovalRect = new RectF();
		screenRect = new RectF();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// radius is the distance from center to outer rim of wheel
		radius = (float)getDrawable().getIntrinsicHeight()/2;
		
		// Doubling and negating Y reverses the touch handler's halving: offsets 20 and 10 give
		// wheelX 40 and wheelY -20.
		if(activity.positionPending) {
			activity.positionPending = false;
			activity.wheelX = (int)(2*activity.whitePoint.offsetX);
			activity.wheelY = (int)(-2*activity.whitePoint.offsetY);
		}
		
		float w = 6;
		
		// Adding radius moves the centre-based offset into drawable coordinates for a 12-pixel
		// box; with radius 152 and wheelX 20 the box spans 166 to 178.
		ovalRect.left = activity.wheelX - w + radius;
		ovalRect.top = activity.wheelY - w + radius;
		ovalRect.right = activity.wheelX + w + radius;
		ovalRect.bottom = activity.wheelY + w + radius;
		
		if(activity.debugLogging == true) {
			Log.d(TAG, "oval at x=" + activity.wheelX + " y=" + activity.wheelY + " radius=" + radius);			
			Log.d(TAG, "map from left=" + ovalRect.left + " right=" + ovalRect.right + " top=" + ovalRect.top + " bottom=" + ovalRect.bottom);
		}
		
		// The image matrix then carries the box from drawable coordinates into the view's drawing
		// space.
		getImageMatrix().mapRect(screenRect, ovalRect);
		
		if(activity.debugLogging == true) {
			Log.d(TAG, "mapped to left=" + screenRect.left + " right=" + screenRect.right + " top=" + screenRect.top + " bottom=" + screenRect.bottom);
			Log.d(TAG, "diffs are: left=" + (screenRect.left-ovalRect.left) + " right=" + (screenRect.right-ovalRect.right) + " top=" + (screenRect.top-ovalRect.top) + " bottom=" + (screenRect.bottom-ovalRect.bottom));
		}
			
		canvas.drawOval(screenRect, paint);
	}
}
