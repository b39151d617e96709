/*
 * An image view that overlays a translucent filled rectangle for each selection region of the
 * owning activity, reading its regions, colors, selected index and captured bitmap directly. On
 * each draw it first converts any pending relative crop to view coordinates through the activity's
 * updateRegion, then draws only the bitmap when no region has an area, or otherwise each region's
 * rectangle clipped to the view.
 */
package com.dranotia.imaging.mobile.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.widget.ImageView;

/**
 * an image view that holds the selection area rectangles
 */
class ImageSelector extends ImageView {
	private static final String TAG = "SelectionActivity.ImageSelector";
	final SelectionActivity activity;
	/**
	 * One paint per region slot, indexed like the activity's regionColors.
	 */
	private Paint[]paints = new Paint[SelectionActivity.MAX_REGIONS];
	public ImageSelector(SelectionActivity activity, Context context) {
		super(context);
		this.activity = activity;
		for(int i = 0; i < paints.length; i++) {
			int color = activity.regionColors[i];
			paints[i] = new Paint();
			paints[i].setStyle(Paint.Style.FILL);
			// An alpha of 95 out of 255 keeps the image visible beneath the fill.
			paints[i].setColor(Color.argb(95, Color.red(color), Color.green(color), Color.blue(color)));
		}
	}
	private void drawBackground(Canvas canvas) {
		Paint paint = new Paint();

		//clear the bitmap
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		// The bitmap is stretched to the image view's current size, and is skipped while missing
		// or recycled.
		if((activity.capturedBitmap != null) && !activity.capturedBitmap.isRecycled() && (activity.imageView != null)) {
			canvas.drawBitmap(activity.capturedBitmap, null, new Rect(0, 0, activity.imageView.getWidth(), activity.imageView.getHeight()), null);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		boolean noArea = true;
		for(int i = 0; i < activity.regions.length; i++) {
			if(activity.regions[i].pendingCrop) {
				// A pending crop becomes view coordinates only once the view has a size, so it is
				// retried on each draw.
				activity.updateRegion(activity.regions[i], (i == activity.selectedIndex)); //saved areas aren't always updated as the view is changed
			}
			if(activity.regions[i].hasArea) {
				noArea = false;
			}
		}
		if(noArea) {
			drawBackground(canvas);
		} else {
			for(int i = 0; i < activity.regions.length; i++) {
				SelectionRegion sel = activity.regions[i];
				if(sel.hasArea) {
					Log.d(TAG, "min/max x: " + sel.minX + "/" + sel.maxX + " y: " + sel.minY + "/" + sel.maxY);
					int x = (sel.minX > 0) ? sel.minX : 0; 
					int y = (sel.minY > 0) ? sel.minY : 0; 
					int xx = (sel.maxX > 0) ? sel.maxX : 0; 
					int yy = (sel.maxY > 0) ? sel.maxY : 0;
					int width = getWidth();
					int height = getHeight();
					// Maxima are capped at the view size, e.g. a maxX of 500 in a 480-wide view
					// draws to 480.
					xx = (xx <= width) ? xx : width; 
					yy = (yy <= height) ? yy : height; 
					canvas.drawRect(x, y, xx, yy, paints[i]);
				}
			}
		}
	}
}
