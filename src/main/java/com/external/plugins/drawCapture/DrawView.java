package com.external.plugins.drawCapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

public class DrawView extends View {
	private Paint paint = new Paint();
	private Path path = new Path();
	
	private final RectF dirtyRect = new RectF();
	final DrawDialog owner;
	
	private float lastX, lastY;
	private static final float STROKE_WIDTH = 4f;
    /**
     * This value is used to compute the rectangle that needs to be invalidated.
     */
    private static final float INVALIDATE_PADDING = STROKE_WIDTH/2;
	
	public DrawView(DrawDialog drawDialog, Context context, AttributeSet attrs) {
		super(context, attrs);
		owner = drawDialog;
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(STROKE_WIDTH);
	}
	
	/**
     * When a new event is created, update the dirty rectangle base on the
     * coordinates of the new event
     */
    private void expandDirty(float newX, float newY) {
        if (newX < dirtyRect.left) {
            dirtyRect.left = newX;
        } else if (newX > dirtyRect.right) {
            dirtyRect.right = newX;
        }

        if (newY < dirtyRect.top) {
            dirtyRect.top = newY;
        } else if (newY > dirtyRect.bottom) {
            dirtyRect.bottom = newY;
        }
    }
    
    private void logEvent(String string) {
		// Dummy function for easier debugging
	}
    
    /**
     * Resets the rectangle to span the previous point and the current event before the historical
     * points widen it.
     */
    private void updateDirtyRect(float eventX, float eventY) {
        /**
         * Update the invalid rectangle with the bounding box of
         * the previous drawn path segment.
         * */
        dirtyRect.left = Math.min(lastX, eventX);
        dirtyRect.right = Math.max(lastX, eventX);
        dirtyRect.top = Math.min(lastY, eventY);
        dirtyRect.bottom = Math.max(lastY, eventY);
    }
    
    
	
	public void clear()
	{
		//reset the canvas
		path.reset();
		//invalidate the imageview that will need to be redrawn
		invalidate();
	
		
	}
	
	public void saveBitmap(View v, String fileName)
	{
		Log.v("log_tag", "Width: " + v.getWidth());
		Log.v("log_tag", "Height: " + v.getHeight());
		// The bitmap is created once, sized from canvasLayout at the first save, and reused after
		// that.
		if(owner.bitmap == null)
		{
			 owner.bitmap = Bitmap.createBitmap (owner.canvasLayout.getWidth(), owner.canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);                
		}
		 Canvas canvas = new Canvas(owner.bitmap);
		 try 
		 {
			owner.createOutputFile(fileName);
			// resultMessage holds the path from here on; the catch below replaces it if the write
			// throws.
			owner.resultMessage = owner.outputFile.getAbsolutePath();
		    FileOutputStream mFileOutStream = new FileOutputStream(owner.outputFile);
		    
		    // v is canvasLayout, so the image includes its white background and the DrawView
		    // child.
		    v.draw(canvas);
		    
		    owner.bitmap.compress(Bitmap.CompressFormat.JPEG, 85, mFileOutStream);
			mFileOutStream.flush();
			mFileOutStream.close();
		        } 
		 		catch(Exception e) 
		        {
		 			Log.v("log_tag", e.toString());
		 			owner.resultMessage = DrawDialog.errorMessage;
		        }
	}

	 @Override
	    protected void onDraw(Canvas canvas) {
	        canvas.drawPath(path, paint);
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        boolean processedEvent = true;
	        float eventX = event.getX();
	        float eventY = event.getY();
	        // Any touch enables Save; Clear disables it again.
	        owner.saveButton.setEnabled(true);
	        
	        Log.d("onTouchEvent", "onTouchEvent");
	        
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	Log.d("onTouchEvent", "aciton down");
	            	// This is the first action within a sequence
	                path.moveTo(eventX, eventY);
	                lastX = eventX;
	                lastY = eventY;
	                /**
	                * Draw a tiny square around the touch point so that
	                * a single tap leaves a visible dot.
	                */
	                path.lineTo(eventX-0.2f, eventY-0.2f );
	                path.lineTo(eventX+0.2f, eventY-0.2f );
	                path.lineTo(eventX+0.2f, eventY+0.2f );
	                path.lineTo(eventX-0.2f, eventY+0.2f );
	                path.lineTo(eventX-0.2f, eventY-0.2f );
	                path.lineTo(eventX, eventY );
	                
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	            	Log.d("onTouchEvent", "action up");
	            // ACTION_UP falls through on purpose, so the lift point is added to the path like
	            // a move.
	            case MotionEvent.ACTION_MOVE:
	            	Log.d("onTouchEvent", "action move");
	            	/**
	            	 * Start tracking the dirty region.
	            	 */
	            	updateDirtyRect(eventX, eventY);
	                // Always take the historical events first
	                // This is for smoothing the line so if the
	            	// user draw quickly down the page, you have the
	            	// Entire path
	                int historySize = event.getHistorySize();
	                
	                // The samples batched since the last event are added in order before the
	                // current point, so fast strokes keep every sample.
	                for (int i = 0; i < historySize; i++) {
	                    float historicalX = event.getHistoricalX(i);
	                    float historicalY = event.getHistoricalY(i);
	                    expandDirty(historicalX, historicalY);
	                    path.lineTo(historicalX, historicalY);
	                    
	                    
	                }
	                path.lineTo(eventX, eventY);

	                // The int casts truncate the padded edges toward zero.
	                invalidate((int)(dirtyRect.left - INVALIDATE_PADDING), (int)(dirtyRect.top - INVALIDATE_PADDING), (int)(dirtyRect.right + INVALIDATE_PADDING), (int)(dirtyRect.bottom + INVALIDATE_PADDING));
	                
	                lastX = eventX;
	                lastY = eventY;
	                break;
	            default:
	                // Other actions, such as ACTION_CANCEL, return false.
	                logEvent("Ignored touch event: " + event.toString());
	                processedEvent = false;
	        }
	        return processedEvent;
	    }
	
	

}
