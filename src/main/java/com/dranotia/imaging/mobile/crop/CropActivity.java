/*
 * Hosts an Android screen where the user drags four corner handles over a scaled image to choose
 * either an axis-aligned rectangle or a perspective quad, then stores that choice in the shared
 * parms. On creation the first corners come from saved instance state, else from the crop strings
 * in parms, else from a CropLoader run through the LoaderManager, whose result arrives in
 * onLoadFinished. onResume loads the scaled pix and sizes the touch thresholds from the display;
 * displayCropInterface then turns the pix into the shown bitmap and installs an ImageSelector
 * overlay. Touch events reaching onTouch record per-pointer positions and deltas, and moveCorners
 * applies them to the CropCorners model in view coordinates. Saving writes both crop strings,
 * sizes and rotation into parms, can cut, scale and clean a thumbnail, then restarts the inherited
 * loader; onImageReady hands the parms back to the caller.
 */
package com.dranotia.imaging.mobile.crop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Clip;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Scale;
import com.googlecode.leptonica.android.WriteFile;
import com.dranotia.imaging.LayoutIds;
import com.dranotia.imaging.MenuIds;
import com.dranotia.imaging.StringIds;
import com.dranotia.imaging.ViewIds;
import com.dranotia.imaging.mobile.activities.CropType;
import com.dranotia.imaging.mobile.activities.DisplayUtils;
import com.dranotia.imaging.mobile.activities.FPoint;
import com.dranotia.imaging.mobile.activities.ImageEditActivity;
import com.dranotia.imaging.mobile.activities.ImageUtilities;
import com.dranotia.imaging.mobile.activities.ImageVersion;
import com.dranotia.imaging.mobile.activities.MobileImagingParms;
import com.dranotia.imaging.mobile.activities.ScaleResult;
import com.dranotia.imaging.mrc.BackgroundRemoval;
import com.dranotia.imaging.mrc.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CropActivity extends ImageEditActivity implements LoaderManager.LoaderCallbacks<Boolean>, View.OnTouchListener {

    /**
     * Result extra key: cancel() puts false under it and onImageReady puts true, each together
     * with the parms object.
     */
    public final static String EXTRA_DONE = "done";
	
	private static final String TAG = "CropActivity";

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate; the two auto-crop
	 * strings use the literal keys autoCropQuad and autoCropRect instead of constants.
	 */
	private static final String KEY_ACTIVE_CROP = "active_crop";
	private static final String KEY_APPLIED_ROTATION = "applied_rotation";
	
	private static final String KEY_SAVED_RECT_CROP = "saved_rect_crop";
	private static final String KEY_SAVED_QUAD_CROP = "saved_quad_crop";
	private static final String KEY_ACTIVE_CROP_METHOD = "active_crop_method";
	
	/**
	 * promptView is the view that receives this activity as its touch listener in
	 * displayCropInterface.
	 */
	TextView promptView;
	ImageView imageView;
	FrameLayout container;
	/**
	 * saveButton and cancelButton are enabled and disabled together by enableButtons and
	 * disableButtons; cancelButton is chosen in setupButtons from one of two layout ids.
	 */
	View saveButton;
	View cancelButton;

	// touch position compared against in onTouch
	protected int lastTouchX;
	protected int lastTouchY;
	
	/**
	 * Smaller side of the display in pixels, set in onResume; above 720 it raises cornerHitScale
	 * from 4 to 5.
	 */
	private int screenMinSize;
	
	/**
	 * Handle of the image, taken from parms in onCreate; startLoader compares it with a cached
	 * CropLoader's label to decide whether that loader can be reused.
	 */
	String imageHandle;

	/**
	 * Active crop mode. It decides whether cornerModel is read and written as a rect string or a
	 * corners string, which branch moveCorners takes, and which loader result format
	 * onLoadFinished builds.
	 */
	CropType cropMethod = CropType.PERSPECTIVE;

	LoaderManager loaderManager = null;
	
	// corners from autocrop
	String autoQuadString = null;
	/**
	 * Both auto-crop strings are rotated with the image in rotateImage, copied into parms on save,
	 * saved with instance state, and are what resetToAutoCrop restores.
	 */
	String autoRectString = null;
	
	/**
	 * Multiplier on the overlay's handle radius that gives the grab distance in findNearestCorner;
	 * onResume sets it to 4 or 5 from the screen size.
	 */
	protected int cornerHitScale = 4;
	/**
	 * Minimum spacing in view pixels. isNear treats points within twice this value as touching,
	 * and the separation checks in moveCorners use it as the required gap.
	 */
	protected int touchTolerance = 15;

	/**
	 * Loader id for autocrop; onCreateLoader builds a CropLoader only for this id and hands any
	 * other id to the parent class.
	 */
	static final int CROP_LOADER_ID = 13;
	
	// overlay color
	private int overlayColor = Color.YELLOW;

	// overlay fill color style
	private SelectorStyle fillStyle = SelectorStyle.TRANSPARENT;
	
	// overlay stroke width
	private float strokeWidth = 2.75f;
	
	/**
	 * Bitmap shown in imageView, made from currentPix; its width and height are passed to cropBox
	 * when the crop is saved.
	 */
	Bitmap bitmap = null;

	/**
	 * Holds the four corners and converts them between view space and pixel space; created in
	 * onCreate before any corner string is applied to it.
	 */
	CropCorners cornerModel = null;

	/**
	 * Overlay that draws the handles; a new one is made on every displayCropInterface call, so it
	 * is null until the first display.
	 */
	ImageSelector cropView = null;

	/**
	 * A single Toast reused by showToast, so a later message replaces the text of the one already
	 * shown.
	 */
	Toast toast = null;
	
	/**
	 * Dialog shown while autocrop loads or while a save is processed; dismissed in onLoadFinished
	 * and cancelled in onPause or enableButtons.
	 */
	ProgressDialog progressDialog = null;
	
	// number of possible multi-touch points tracked
	final int maxCorners= 4;

	// last touch position per pointer id
	float touchX[] = new float[10];
	/**
	 * Ten slots each, indexed by pointer slot from onTouch; moveCorners reads only the first
	 * maxCorners of them.
	 */
	float touchY[] = new float[10];
	
	// down state per pointer id
	boolean pointerDown[] = new boolean[10];

	// latest change in multi-touch point position
	float deltaX[] = new float[10]; //last delta x value
	/**
	 * Set on each move as new minus previous position, so moveCorners shifts a corner by the
	 * finger's last step; a finger going from y 100 to y 112 gives a deltaY of 12.
	 */
	float deltaY[] = new float[10]; //last delta y value

	/**
	 * Becomes true once corners come from saved state, parms or the autocrop result;
	 * onSaveInstanceState writes nothing until then.
	 */
	protected boolean cornersInitialized=false;
	
	/**
	 * True when onCreate found no corner data and autocrop must run; cleared once the autocrop
	 * result arrives in onLoadFinished.
	 */
	protected boolean needsAutoCrop = true;
	
	// true if corners were restored when the activity was created
	private boolean restoredCorners = false;
	
	/**
	 * Size of the loaded scaled pix, passed to cornerModel.setScale; both start at 1 until
	 * onResume or rotateImage reads the real size.
	 */
	protected int imageWidth = 1;
	protected int imageHeight = 1;
	
	// corner initial starting states (set when a new touch occurs, reset after touch ends)
	// use array in case we have multiple touches
	protected CropCorner[] cornerStates = { CropCorner.NONE, CropCorner.NONE, CropCorner.NONE,
			CropCorner.NONE };
	
	// cropRect string to save in case of switching to quad mode
	protected String savedRectCrop = null;

	// cropQuad string to save in case of switching to rect mode
	protected String savedQuadCrop = null;

	// true if the switch crop method button is visible in the layout
	private boolean hasSwitchButton = false;

	// true if the reset crop button is visible in the layout
	private boolean hasResetButton = false;

	// true if the auto crop reset button is visible in the layout
	private boolean hasAutoResetButton = false;

	/**
	 * Together with the three other has*Button flags, decides in onCreateOptionsMenu whether the
	 * options menu is inflated and which items it keeps.
	 */
	private boolean hasRotateButton = false;
	
	// true if motion UI is enabled
	private boolean motionUiEnabled = false;
	
	// true while no touch is in progress
	protected boolean cropIdle = true;
	
	/**
	 * Keeps x within [margin, ipix.getWidth() - margin]. For example, with margin 10 and ipix.getWidth() at 800,
	 * 5 becomes 10 and 900 becomes 790. The lower bound is tested first, so on a pix narrower than
	 * 2 * margin the result can exceed the upper bound.
	 */
	public static float clampX(Pix ipix, float x, int margin) {
       float ret = x;
       if (x < margin) {
            ret = margin;
       }else if (x > ( ipix.getWidth()-margin)) {
            ret = ipix.getWidth()-margin;
       }
       return ret;
	}
	
    /**
     * Same rule as clampX, using ipix.getHeight() as the upper reference.
     */
    public static float clampY(Pix ipix, float y, int margin) {
        float ret=y;
        if (y <margin) {
            ret = margin;
        }else if (y> ( ipix.getHeight()-margin)) {
            ret = ipix.getHeight()-margin;
        }
        return ret;
    }
    
	/**
	 * Returns null when ipix is null, when its isRecycled() check is true, or when opMode is neither
	 * RECTANGULAR nor PERSPECTIVE. The parameter order is tl, bl, br, tr. This differs from the
	 * tl, tr, bl, br order that Crop.cropCorners takes below.
	 */
	private Pix getCroppedPix(Pix ipix, FPoint topLeft, FPoint bottomLeft, FPoint bottomRight, FPoint topRight, CropType opMode) {
	    Log.d(TAG, "getCroppedPix()  THREAD="+Thread.currentThread().getId());
		Pix ippCropped = null;
		if (ipix != null && !ipix.isRecycled()) {
			if (opMode == CropType.RECTANGULAR) {
				// RECTANGULAR mode ignores the quad shape and clips the bounding box of all four
				// corners; corners at (10,20), (110,25), (12,220) and (108,218) give x 10, y 20,
				// width 100 and height 200.
				double xMax = Math.max(Math.max(topLeft.x, topRight.x), Math.max(bottomLeft.x, bottomRight.x));
				double yMax = Math.max(Math.max(topLeft.y, topRight.y), Math.max(bottomLeft.y, bottomRight.y));
				double xMin = Math.min(Math.min(topLeft.x, topRight.x), Math.min(bottomLeft.x, bottomRight.x));
				double yMin = Math.min(Math.min(topLeft.y, topRight.y), Math.min(bottomLeft.y, bottomRight.y));
				
				// The int casts truncate toward zero, so fractional parts of the origin and size
				// are dropped rather than rounded.
				int x = (int)xMin;
				int y = (int)yMin;
				int w = (int)(xMax - xMin);
				int h = (int)(yMax - yMin);
        
				Log.i(TAG, "Cropping to " + w + "x" + h + "@" + x + "," + y);
				
				// Clip.clipRectangle returns a new pix for the box; ipix itself is left for the
				// caller to recycle.
				ippCropped = Clip.clipRectangle(ipix, x, y, w, h);
			} else if (opMode == CropType.PERSPECTIVE) {
			    float tlx = topLeft.x;
			    float tly = topLeft.y;
			    float trx = topRight.x;
			    float try_ = topRight.y;
			    float blx = bottomLeft.x;
			    float bly = bottomLeft.y;
			    float brx = bottomRight.x;
			    float bry = bottomRight.y;
			    
			    // clamp these corners to edges of image
			    int cornerMargin = 10;
			    // Each coordinate is clamped on its own axis to lie at least 10 pixels inside the
			    // pix, so a corner dragged onto the edge is pulled back before unwarping; on an
			    // 800-wide pix an x of 795 becomes 790 and an x of 3 becomes 10.
			    tlx = clampX(ipix, tlx, cornerMargin);
			    trx = clampX(ipix, trx, cornerMargin);
			    blx = clampX(ipix, blx, cornerMargin);
			    brx = clampX(ipix, brx, cornerMargin);
			    tly = clampY(ipix, tly, cornerMargin);
			    try_ = clampY(ipix, try_, cornerMargin);
			    bly = clampY(ipix, bly, cornerMargin);
			    bry = clampY(ipix, bry, cornerMargin);
			    
			    Log.d(TAG, "Cropping corners: \n\ttopLeft = (" + tlx + ", " + tly + ")\n\t"
			            + "topRight = (" + trx + ", " + try_ + ")\n\t"
			            + "bottomLeft = (" + blx + ", " + bly + ")\n\t"
			            + "bottomRight = (" + brx + ", " + bry + ")");
			    
			    // perform the crop (unwarp quad) operation
			    ippCropped = Crop.cropCorners(ipix, tlx, tly, trx, try_, blx, bly, brx, bry);
			}
		} else {
			ippCropped = null;
		}

		return ippCropped;
	}

	/**
	 * @param x
	 * @param y
	 * @return the corner nearest to (x, y) if it lies within the hit threshold, else NONE
	 */
	private CropCorner findNearestCorner(float x, float y) {
		// Handle radius in view pixels; the grab threshold is that radius times cornerHitScale, so
		// a 12-pixel radius with scale 4 accepts touches less than 48 pixels from a corner.
		float radius = cropView.getHandleRadius();

		CropCorner nearCorner = CropCorner.NONE;

		// get all the corners
		FPoint topLeft = cornerModel.getTopLeftView();
		FPoint topRight = cornerModel.getTopRightView();
		FPoint bottomRight = cornerModel.getBottomRightView();
		FPoint bottomLeft = cornerModel.getBottomLeftView();

		double threshold = (radius * cornerHitScale);
		// Euclidean distance from the touch to each corner in view coordinates; taking Math.abs
		// before squaring does not change the value.
		double dLeft = Math.pow(Math.abs(topLeft.x - x), 2) + Math.pow(Math.abs(topLeft.y - y), 2);
		double nearLeft = Math.sqrt(dLeft);

		double dRight = Math.pow(Math.abs(topRight.x - x), 2) + Math.pow(Math.abs(topRight.y - y), 2);
		double nearRight = Math.sqrt(dRight);

		double dOloRight = Math.pow(Math.abs(bottomRight.x - x), 2) + Math.pow(Math.abs(bottomRight.y - y), 2);
		double nearOloRight = Math.sqrt(dOloRight);

		double dOloLeft = Math.pow(Math.abs(bottomLeft.x - x), 2) + Math.pow(Math.abs(bottomLeft.y - y), 2);
		double nearOloLeft = Math.sqrt(dOloLeft);
		
		// Only the single closest corner is tested against the threshold, and if it is out of
		// range NONE is returned. On an exact tie the earlier branch wins, in the order top left,
		// top right, bottom right, bottom left.
		if (nearLeft <= nearRight && nearLeft <= nearOloLeft && nearLeft <= nearOloRight) {
			if (nearLeft < threshold) {
				nearCorner = CropCorner.TOP_LEFT;
			}
		} else if (nearRight <= nearLeft && nearRight <= nearOloLeft && nearRight <= nearOloRight) {
			if (nearRight < threshold) {
				nearCorner = CropCorner.TOP_RIGHT;
			}
		} else if (nearOloRight <= nearLeft && nearOloRight <= nearOloLeft && nearOloRight <= nearRight) {
			if (nearOloRight < threshold) {
				nearCorner = CropCorner.BOTTOM_RIGHT;
			}
		} else if (nearOloLeft <= nearLeft && nearOloLeft <= nearOloRight && nearOloLeft <= nearRight) {
			if (nearOloLeft < threshold) {
				nearCorner = CropCorner.BOTTOM_LEFT;
			}
		}

		return nearCorner;
	}

	/**
	 * True when the two points are within twice lowerThreshold; with a threshold of 30, points
	 * (0,0) and (36,48) are exactly 60 apart and count as near.
	 */
	private boolean isNear(FPoint pt1, FPoint pt2, int lowerThreshold) {
		double near = Math.sqrt(Math.pow(pt1.x - pt2.x, 2) + Math.pow(pt1.y - pt2.y, 2));
		return near <= 2 * lowerThreshold;
	}

	/**
	 * True when pt2 lies more than lowerThreshold to the right of and below pt1, or when changedX
	 * is set. With threshold 30, (0,0) and (40,20) fail on y. moveCorners always passes the top
	 * left corner first and the bottom right corner second.
	 */
	private boolean isSeparated(FPoint pt1, FPoint pt2, int lowerThreshold, boolean changedX) {
		// don't allow corners to cross over each other unless the flag allows it
		boolean separated = pt1.x + lowerThreshold < pt2.x && pt1.y + lowerThreshold < pt2.y;
		return separated || changedX;
	}

    /**
     * Wires click handlers to whichever controls the layout holds. Each optional view is looked up
     * and skipped when absent, and its visibility is recorded so onCreateOptionsMenu can leave out
     * duplicate menu items. It needs the content view set first, so onCreate calls it after
     * setContentView.
     */
    private void setupButtons() {
        // set up save button
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The enabled check ties saving to the state set by disableButtons, so a save
                // cannot start while loading or another save is under way.
                if (view.isEnabled()) {
                    saveCrop(view);
                }
            }
        });

        // make the CANCEL button visible
        View hiddenButton = null;
        // For camera captures the camera cancel button is used and the plain one hidden; otherwise
        // the plain one is preferred and the camera one is used only when the layout lacks the
        // plain one.
        if (parms.isFromCamera()) {
            cancelButton = findViewById(ViewIds.cameraCancelButton);
            hiddenButton = findViewById(ViewIds.cancelButton);
        } else {
            cancelButton = findViewById(ViewIds.cancelButton);
            if (cancelButton == null) {
                cancelButton = findViewById(ViewIds.cameraCancelButton);
            } else {
                hiddenButton = findViewById(ViewIds.cameraCancelButton);
            }

        }

        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (view.isEnabled()) {
                        cancel();
                    }
                }
            });
        }
        
        if (hiddenButton != null) {
            hiddenButton.setVisibility(View.GONE);
        }

        View switchButton = findViewById(ViewIds.switchCropButton);
        if (switchButton != null) {
            switchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    switchCropMethod();
                }
            });

            // remember if button is present (may not be included in embedded interface)
            hasSwitchButton = switchButton.getVisibility() == View.VISIBLE;
        }

        View resetButton = findViewById(ViewIds.resetCropButton);
        if (resetButton != null) {
            resetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Reset only resets the corner model and redraws; saved and auto-crop strings
                    // are left as they are.
                    cornerModel.reset();
                    cropView.invalidate();
                }
            });

            // remember if button is present (may not be included in embedded interface)
            hasResetButton = resetButton.getVisibility() == View.VISIBLE;
        }

        View autoResetButton = findViewById(ViewIds.autoCropButton);
        if (autoResetButton != null) {
            autoResetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    resetToAutoCrop();
                }
            });

            // remember if button is present (may not be included in embedded interface)
            hasAutoResetButton = autoResetButton.getVisibility() == View.VISIBLE;
        }
        
        View rotateButton = findViewById(ViewIds.rotateButton);
        if (rotateButton != null) {
            rotateButton.setOnClickListener(new View.OnClickListener() {
               public void onClick(View view) {
                   // Each press turns by 270 degrees; rotateImage wraps the running total below
                   // 360.
                   rotateImage(270);
               }
            });
            hasRotateButton = rotateButton.getVisibility() == View.VISIBLE;
        }
    }
	
    /**
     * Releases the native image memory held by this screen. The image view is pointed at a plain
     * drawable first so it no longer draws the bitmap about to be recycled, and fields are nulled
     * so a later call skips them.
     */
    private void recycleData() {
        Log.d(TAG, "recycle() data members");
        
        // recycle imageview
        if (imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(Color.BLACK));
        }
        // recycle bitmap (if not gc'd)
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        
        if (currentPix != null && !currentPix.isRecycled()) {
            currentPix.recycle();
            currentPix = null;
        }
    }
    
	/**
	 * Starts from the cropPromptText property. With the motion UI on, a stable velocity gives a
	 * "Stable at" text; without one, a "Timed out" text is built only when both timeout and
	 * shutter velocities are present; otherwise the base prompt is kept, which may be null.
	 */
	private String buildPromptText() {
	    String promptText = parms.getProperty("cropPromptText");
	    
	    if (motionUiEnabled) {
	        String stableVelocity = parms.getProperty("captureVelocity");
	        String timeoutVelocity = parms.getProperty("timeoutVelocity");
	        String shutterVelocity = parms.getProperty("shutterVelocity");
	        
	        if (stableVelocity == null) {
	            if (timeoutVelocity != null && shutterVelocity != null) {
	                promptText = "Timed out at: " + timeoutVelocity + "; taken at " + shutterVelocity;
	            }
	        } else {
	            promptText = "Stable at: " + stableVelocity + "; taken at " + shutterVelocity;
	        }
	    }
	    
	    return promptText;
	}
	
	/**
	 * Called after a perspective corner moves. It regroups the corners by Y and untangles the quad
	 * if it now crosses itself. The returned map is then used by moveCorners to relabel each
	 * pointer's grabbed corner: each corner after the sort is looked up by its value among the
	 * points before it. A corner whose value does not come back exactly is left out of the map.
	 */
	private Map<CropCorner, CropCorner> mapCornersToTargets() {
	    FPoint tl = cornerModel.getTopLeftView();
		FPoint tr = cornerModel.getTopRightView();
		FPoint br = cornerModel.getBottomRightView();
		FPoint bl = cornerModel.getBottomLeftView();
		
		Map<CropCorner, CropCorner> selectionMap = new HashMap<CropCorner, CropCorner>();
		// Keys are the corner point objects read before sorting, each tagged with its label at
		// that moment; removing them below pairs old labels with new ones.
		Map<FPoint, CropCorner> pointMap = new HashMap<FPoint, CropCorner>();
		
		pointMap.put(tl, CropCorner.TOP_LEFT);
		pointMap.put(tr, CropCorner.TOP_RIGHT);
		pointMap.put(bl, CropCorner.BOTTOM_LEFT);
		pointMap.put(br, CropCorner.BOTTOM_RIGHT);
		
		// sortCornersByY relabels by vertical order: the two highest points become the top pair
		// and each pair is split by x.
		sortCornersByY();
		
		// If the quad still crosses itself after the y sort, orderCorners reorders it before the
		// labels are read back.
		if (cornerModel.isSelfIntersecting()) {
		    cornerModel.orderCorners();
		}
		
		// update selection map to reflect sorted points
		selectionMap.put(pointMap.remove(cornerModel.getTopLeftView()), CropCorner.TOP_LEFT);
		selectionMap.put(pointMap.remove(cornerModel.getTopRightView()), CropCorner.TOP_RIGHT);
		selectionMap.put(pointMap.remove(cornerModel.getBottomLeftView()), CropCorner.BOTTOM_LEFT);
		selectionMap.put(pointMap.remove(cornerModel.getBottomRightView()), CropCorner.BOTTOM_RIGHT);
		
		return selectionMap;
	}
	
	/**
	 * Called from onTouch on every move. For each of the first maxCorners pointer slots that is
	 * down, it grabs a corner on the first move, builds the moved points from that slot's delta
	 * and applies them only when the spacing rules pass. After all slots, the corners are clamped
	 * and the overlay redrawn.
	 */
	private void moveCorners() {
		// Moves the corners grabbed by the tracked touch points by their latest movement.

		for (int i = 0; i < maxCorners; ++i) {
		    if (pointerDown[i]) {
		        // A slot with no corner yet picks the nearest one within grab range; if none is in
		        // range the switch falls to default and nothing moves for that finger.
		        if (cornerStates[i] == CropCorner.NONE) {
	                cornerStates[i] = findNearestCorner(touchX[i], touchY[i]);
		        }
		        	
		        // remember corner points in view coordinates to apply delta to
		        FPoint tl = cornerModel.getTopLeftView();
		        FPoint tr = cornerModel.getTopRightView();
		        FPoint br = cornerModel.getBottomRightView();
		        FPoint bl = cornerModel.getBottomLeftView();
		        
		        // When any two corners already touch, the nearness checks below are skipped so the
		        // user can still pull the corners apart again.
		        boolean overlapCorners = anyPairNear(tl, tr, bl, br, touchTolerance);
		        
		        // Rect mode keeps the box axis aligned: moving one corner also moves its two edge
		        // neighbours on one axis each. Dragging top right by (5,-3) moves top left up 3
		        // and bottom right right 5, while bottom left stays put.
		        if (cropMethod == CropType.RECTANGULAR) {

		            switch (cornerStates[i]) {
		            case TOP_RIGHT:
		            {
                        FPoint nTl = new FPoint(tl.x, tl.y + deltaY[i]);
                        FPoint nTr = new FPoint(tr.x + deltaX[i], tr.y + deltaY[i]);
                        FPoint nBr = new FPoint(br.x + deltaX[i], br.y);
                        // changedX is true for a drag that grows the box at this corner, that is
                        // right and not down, or up and not left; such moves skip the separation
                        // test so a squeezed box can always grow again.
                        boolean changedX = deltaX[i] > 0 && deltaY[i] <= 0 || deltaX[i] >= 0 && deltaY[i] < 0;
                        
                        // The move is taken only when the dragged corner stays clear of both
                        // neighbours, or corners already overlap, and the top left stays up and
                        // left of the bottom right by more than touchTolerance.
                        if (overlapCorners || !isNear(nTr, nTl, touchTolerance) && !isNear(nTr, nBr, touchTolerance)) {
                            if (isSeparated(nTl, nBr, touchTolerance, changedX)) {
                                cornerModel.setTopLeft(CropSpace.VIEW, nTl);
                                cornerModel.setTopRight(CropSpace.VIEW, nTr);
                                cornerModel.setBottomRight(CropSpace.VIEW, nBr);
                            }
                        }
                        break;
                    }
                    case BOTTOM_RIGHT:
                    {
                        FPoint nTr = new FPoint(tr.x + deltaX[i], tr.y);
                        FPoint nBl = new FPoint(bl.x, bl.y + deltaY[i]);
                        FPoint nBr = new FPoint(br.x + deltaX[i], br.y + deltaY[i]);
                        // Same rule mirrored for bottom right, where growth means right or down.
                        boolean changedX = deltaX[i] > 0 && deltaY[i] >= 0 || deltaX[i] >= 0 && deltaY[i] > 0;
                        
                        if (overlapCorners || !isNear(nBr, nBl, touchTolerance) && !isNear(nBr, nTr, touchTolerance)) {
                            // The unchanged top left is used for the separation test, since this
                            // move does not shift it.
                            if (isSeparated(tl, nBr, touchTolerance, changedX)) {
                                cornerModel.setTopRight(CropSpace.VIEW, nTr);
                                cornerModel.setBottomLeft(CropSpace.VIEW, nBl);
                                cornerModel.setBottomRight(CropSpace.VIEW, nBr);
                            }
                        }
                        break;
                    }
                    case BOTTOM_LEFT:
                    {
                        FPoint nTl = new FPoint(tl.x + deltaX[i], tl.y);
                        FPoint nBl = new FPoint(bl.x + deltaX[i], bl.y + deltaY[i]);
                        FPoint nBr = new FPoint(br.x, br.y + deltaY[i]);
                        // For bottom left, growth means left or down.
                        boolean changedX = deltaX[i] < 0 && deltaY[i] >= 0 || deltaX[i] <= 0 && deltaY[i] > 0;
                        
                        if (overlapCorners || !isNear(nBl, nBr, touchTolerance) && !isNear(nBl, nTl, touchTolerance)) {
                            if (isSeparated(nTl, nBr, touchTolerance, changedX)) {
                                cornerModel.setTopLeft(CropSpace.VIEW, nTl);
                                cornerModel.setBottomLeft(CropSpace.VIEW, nBl);
                                cornerModel.setBottomRight(CropSpace.VIEW, nBr);
                            }
                        }
                        break;
                    }
                    case TOP_LEFT:
                    {
                        FPoint nTl = new FPoint(tl.x + deltaX[i], tl.y + deltaY[i]);
                        FPoint nTr = new FPoint(tr.x, tr.y + deltaY[i]);
                        FPoint nBl = new FPoint(bl.x + deltaX[i], bl.y);
                        // For top left, growth means left or up.
                        boolean changedX = deltaX[i] < 0 && deltaY[i] <= 0 || deltaX[i] <= 0 && deltaY[i] < 0;
                        if (overlapCorners || !isNear(nTl, nTr, touchTolerance) && !isNear(nTl, nBl, touchTolerance)) {
                            // The unchanged bottom right is used here, since this move does not
                            // shift it.
                            if (isSeparated(nTl, br, touchTolerance, changedX)) {
                                cornerModel.setTopLeft(CropSpace.VIEW, nTl);
                                cornerModel.setTopRight(CropSpace.VIEW, nTr);
                                cornerModel.setBottomLeft(CropSpace.VIEW, nBl);
                            }
                        }
                        break;
                    }
                    default:
                        break;
		            }
		        } else if (cropMethod == CropType.PERSPECTIVE) {
		            // update selections with point names after updating point positions
		            Map<CropCorner, CropCorner> selectionMap = null;
		            
		            // In perspective mode only the grabbed corner moves. The candidate quad is
		            // checked with CropCorners.isValidQuad, whose argument order is tl, br, bl,
		            // tr, and the corner is set only if it is valid and clear of the others, after
		            // which the labels are resorted.
		            switch (cornerStates[i]) {
		            case TOP_RIGHT:
		            {
		                FPoint newPoint = new FPoint(tr.x + deltaX[i], tr.y + deltaY[i]);
		                boolean viableCorner = CropCorners.isValidQuad(tl, br, bl, newPoint);
		                
		                if (viableCorner && (overlapCorners || !anyPairNear(tl, newPoint, bl, br, touchTolerance))) {
		                    cornerModel.setTopRight(CropSpace.VIEW, newPoint);
		                    
	                        // Resorting may rename corners, so the returned map says which label
	                        // each old label now carries.
	                        selectionMap = mapCornersToTargets();
		                }
		                break;
		            }
                    case BOTTOM_RIGHT:
                    {
                        FPoint newPoint = new FPoint(br.x + deltaX[i], br.y + deltaY[i]);
                        boolean viableCorner = CropCorners.isValidQuad(tl, newPoint, bl, tr);
                        
                        if (viableCorner && (overlapCorners || !anyPairNear(tl, tr, bl, newPoint, touchTolerance))) {
                            cornerModel.setBottomRight(CropSpace.VIEW, newPoint);
                            
                            selectionMap = mapCornersToTargets();
                        }
                        break;
                    }
                    case BOTTOM_LEFT:
                    {
                        FPoint newPoint = new FPoint(bl.x + deltaX[i], bl.y + deltaY[i]);
                        boolean viableCorner = CropCorners.isValidQuad(tl, br, newPoint, tr);
                        
                        if (viableCorner && (overlapCorners || !anyPairNear(tl, tr, newPoint, br, touchTolerance))) {
                            cornerModel.setBottomLeft(CropSpace.VIEW, newPoint);
                            
                            selectionMap = mapCornersToTargets();
                        }
                        break;
                    }
                    case TOP_LEFT:
                    {
                        FPoint newPoint = new FPoint(tl.x + deltaX[i], tl.y + deltaY[i]);
                        boolean viableCorner = CropCorners.isValidQuad(newPoint, br, bl, tr);
                        
                        if (viableCorner && (overlapCorners || !anyPairNear(newPoint, tr, bl, br, touchTolerance))) {
                            cornerModel.setTopLeft(CropSpace.VIEW, newPoint);

                            selectionMap = mapCornersToTargets();
                        }
                        break;
                    }
		            default:
		                break;
		            }
		            
                    // Every slot's grabbed label is translated through the map so each finger
                    // keeps holding the same physical point after relabelling; a label missing
                    // from the map, including NONE, becomes NONE.
                    if (selectionMap != null) {
                        for (int j = 0; j < cornerStates.length; j++) {
                            cornerStates[j] = selectionMap.get(cornerStates[j]);
                            
                            if (cornerStates[j] == null) {
                                cornerStates[j] = CropCorner.NONE;
                            }
                        }
                    }
		        }
		    } else { // if up, clear the state to "none"
		        cornerStates[i] = CropCorner.NONE;
		    }
		}
		
		// Runs once after every pointer slot has been handled, then the overlay is redrawn.
		cornerModel.clampCorners();
		
		cropView.invalidate();
	}
	
	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle bundle) {
		Loader<Boolean> loader;
		
		if (CROP_LOADER_ID != id) {
		    // pass creation off to parent for standard loader handling
		    loader = super.onCreateLoader(id, bundle);
		} else {
    		// The crop loader gets a freshly loaded scaled pix plus the current mode and image
    		// handle; startLoader later reads the mode and handle back to decide on reuse.
    		Pix ipixLoad = loadPix(sourceIntent, ImageVersion.SCALED);
    
    		loader = new CropLoader(this, ipixLoad, cropMethod, imageHandle);
		}

		return loader;
	}
	
	/**
	 * Rotates the image by the given degrees, together with the corner strings.
	 */
	protected void rotateImage(int degrees) {
        // The shown bitmap is recycled first and rebuilt below from the newly loaded pix.
        bitmap.recycle();
        // rotation accumulates across presses and wraps into 0 to 359; three presses of 270 give
        // 810, which the loop reduces to 450 and then 90.
        rotation += degrees;
        while (rotation >= 360) {
            rotation -= 360;
        }
        
        // The scaled pix is reloaded after rotation changes, and its width and height are read
        // back to rescale the corner model.
        currentPix = loadPix(sourceIntent, ImageVersion.SCALED);
        
        if (currentPix == null || currentPix.isRecycled()) {
            Log.e(TAG, "Cannot access image");
            setResult(RESULT_CANCELED);
            recycleData();
            finish();
        } else {
            imageWidth = currentPix.getWidth();
            imageHeight = currentPix.getHeight();
            cornerModel.setScale(imageWidth, imageHeight);
            
            // recreate bitmap from rotated pix
            bitmap = WriteFile.writeBitmap(currentPix);
            
            // The current corners are captured as a string, rotated by the same degrees, and
            // reapplied only after the new bitmap is in the image view.
            String rotatedString = null;
            
            // rotate current corners string
            switch(cropMethod) {
            case RECTANGULAR:
                rotatedString = ImageUtilities.rotateRect(cornerModel.toRectString(), degrees);
                break;
            default:
                rotatedString = ImageUtilities.rotateCorners(cornerModel.toCornersString(), degrees);
                break;
            }
            
            if (cropView != null) {
                cropView.invalidate();
            }
            
            // rotate all corner strings recorded here
            if (autoQuadString != null) {
                autoQuadString = ImageUtilities.rotateCorners(autoQuadString, degrees);
            }
            
            if (autoRectString != null) {
                autoRectString = ImageUtilities.rotateRect(autoRectString, degrees);
            }
            
            if (savedQuadCrop != null) {
                savedQuadCrop = ImageUtilities.rotateCorners(savedQuadCrop, degrees);
            }
            
            if (savedRectCrop != null) {
                savedRectCrop = ImageUtilities.rotateRect(savedRectCrop, degrees);
            }
            
            imageView.setImageBitmap(bitmap);
            imageView.invalidate();
            
            // now restore string used to generate corners
            switch (cropMethod) {
            case RECTANGULAR:
                cornerModel.setRectFromString(rotatedString);
                break;
            default :
                cornerModel.setCornersFromString(rotatedString);
                break;
            }

            // bitmap is already set here, so displayCropInterface only recycles currentPix and
            // rebuilds the overlay.
            displayCropInterface();
        }
	}
	
	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}
	
	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
	    Log.d(TAG, "onLoadFinished() = " + result);
	    
        // Any loader whose id equals LOADER_ID goes to the parent. Every other result is treated as the
        // crop loader's and cast to CropLoader.
        if (LOADER_ID == loader.getId()) {
            super.onLoadFinished(loader, result);
        } else {
            // Autocrop has delivered, so corners count as initialized even when none came back and
            // the model keeps its previous state.
            needsAutoCrop = false;
            cornersInitialized = true;
            // Corners arrive normalized; index 0 serves as the rect origin and index 2 as the
            // opposite corner.
            FPoint[] corners = ((CropLoader)loader).getNormalizedCorners();
            
            if (corners == null) {
                Log.e(TAG+"onLoadFinished()", "null unitCorners");
            } else {
                switch (cropMethod) {
                case RECTANGULAR:
                {
                    // A rect string is the origin followed by width and height; corners[0] at
                    // (0.1,0.2) and corners[2] at (0.9,0.7) give origin 0.1,0.2 and size of about
                    // 0.8 by 0.5.
                    FPoint[] unitRect = new FPoint[2];
                    
                    // calculate width, height from diagonal corners
                    float width = corners[2].x - corners[0].x;
                    float height = corners[2].y - corners[0].y;
                    
                    unitRect[0] = new FPoint(corners[0].x, corners[0].y);
                    unitRect[1] = new FPoint(width, height);
                    
                    String rectString = FPoint.join(unitRect);
                    
                    // save to global member, so we populate this data if needed later
                    parms.setProperty("autoCropRect", rectString);
                    autoRectString = rectString;
                    
                    cornerModel.setRectFromString(rectString);
                    break;
                }
                case PERSPECTIVE:
                {
                    // A quad that fails isQuadValid is made axis aligned, and that adjusted form
                    // becomes the reset target, while parms keeps the raw autocrop string.
                    String quadString = FPoint.join(corners);
                    
                    parms.setProperty("autoCropQuad", quadString);
                        
                    cornerModel.setCornersFromString(quadString);
                        
                    if (!(cornerModel.isQuadValid())) {
                        cornerModel.makeAxisAligned();
                        
                        autoQuadString = cornerModel.toCornersString();
                    } else {
                        autoQuadString = quadString;
                    }
                    break;
                }
                default:
                        break;
                }
            }
            
            // Dismisses the Loading dialog that startLoader showed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // If the result arrives before an overlay exists, the interface is built now;
            // otherwise the existing overlay is only redrawn.
            if (cropView == null) {
                displayCropInterface();
            } else {
                // just refresh the cropView
                cropView.invalidate();
            }
        }
	}

	/**
	 * Commits the crop from the save button. Steps run in order: store both crop strings and the
	 * auto strings in parms, size the crop box from the bitmap, record mode and rotation,
	 * optionally produce a cleaned thumbnail, then save parms and restart the inherited loader.
	 */
	protected void saveCrop(View v)
	{
        // Disable the save and cancel buttons to prevent operating again while the user waits on saving
        disableButtons();
		
		Log.d(TAG, "Displaying progress dialog");
		// The Processing dialog stays up through the save and the loader restart that follows.
		progressDialog = ProgressDialog.show(v.getContext(), "", "Processing. Please wait...", true);
		// store the active crop and the saved crop of the other method
		if (CropType.PERSPECTIVE == cropMethod) {
			String cornerCoords = cornerModel.toCornersString();

			parms.setCropQuad(cornerCoords);

			if (savedRectCrop != null) {
				parms.setCropRect(savedRectCrop);
			}
		} else {
			String rectCoords = cornerModel.toRectString();
			
			parms.setCropRect(rectCoords);
			
			if (savedQuadCrop != null) {
				parms.setCropQuad(savedQuadCrop);
			}
		}

		if (autoRectString != null) {
			parms.setProperty("autoCropRect", autoRectString);
		}
		
		if (autoQuadString != null) {
			parms.setProperty("autoCropQuad", autoQuadString);
		}

		// be sure to set the width and height properly
		Box bbox = ImageUtilities.cropBox(parms, bitmap.getWidth(), bitmap.getHeight());

		if (bbox != null) {
			Log.d(TAG, "Est crop size: " + bbox.getWidth() + "x" + bbox.getHeight());

			// Thumbnail and crop size both start at the box size; the thumbnail height may be
			// replaced below when vertical scaling applies.
			parms.setThumbWidth(bbox.getWidth());
			parms.setThumbHeight(bbox.getHeight());
			parms.setCropHeight(bbox.getHeight());
			parms.setCropWidth(bbox.getWidth());
		}
		
		parms.setCropMethod(cropMethod);
		
        boolean enableClean = Boolean.parseBoolean(parms.getProperty("enableClean"));
        boolean variableClean = Boolean.parseBoolean(parms.getProperty("variableClean"));
        
        // apply the user's rotation to the scaled image file
        if (rotation > 0) {
            PixFileUtilities.rotateImageFile(parms.getScaledFileUri().getPath(), rotation);
            
            // The picture rotation stored in parms absorbs the user's rotation modulo 360, so 90
            // plus 270 becomes 0.
            int correctRotation = parms.getPicRotation() + rotation;
            
            while( 360 <= correctRotation ) {
                correctRotation -= 360;
            }

            parms.setPicRotation( correctRotation );
        }
        
        // scaleY from sizeFromParms is applied to the thumbnail height only; a value of exactly 1
        // skips scaling.
        ScaleResult scaleResult = new ImageUtilities().sizeFromParms(parms);
        Pix croppedThumb = null;
        Pix scaledCrop = null;
        Pix cleanedThumb = null;
        
        // Only with variableClean is a thumbnail pix actually cut here; otherwise croppedThumb
        // stays null and only sizes are recorded.
        if (variableClean) {
            // The pix is reloaded because displayCropInterface recycled the one used for display.
            currentPix = loadPix(sourceIntent, ImageVersion.SCALED);
            
            // If any two corners sit within 2 * touchTolerance, no crop is cut. The whole pix's
            // copy() result is used instead.
            boolean singleCropPoint = anyPairNear(cornerModel.getTopLeftView(), cornerModel.getTopRightView(), 
                    cornerModel.getBottomLeftView(), cornerModel.getBottomRightView(), touchTolerance);
            
            if (singleCropPoint) {
                croppedThumb = currentPix.copy();
            } else {
                croppedThumb = getCroppedPix(currentPix, cornerModel.getTopLeftPixels(), 
                        cornerModel.getBottomLeftPixels(), cornerModel.getBottomRightPixels(), cornerModel.getTopRightPixels(), cropMethod);
            }
            // currentPix is nulled after recycle() so recycleData does not release it again.
            currentPix.recycle();
            currentPix = null;
        }
        
        if (scaleResult != null && 1.0f != scaleResult.scaleY) {
            int scaledHeight;
            
            if (variableClean) {
                // scale the cropped image vertically
                scaledCrop = Scale.scale(croppedThumb, 1f, scaleResult.scaleY, Scale.ScaleMethod.PixScaleSmooth);
                croppedThumb.recycle();
                scaledHeight = scaledCrop.getHeight();
            } else {
                scaledCrop = croppedThumb;
                // Without a cut thumbnail the scaled height is computed from the box; a box 1000
                // high at scaleY 0.75 gives 750.
                scaledHeight = Math.round(bbox.getHeight() * scaleResult.scaleY);
            }
            
            parms.setProperty("thumbVScale", Float.toString(scaleResult.scaleY));
            parms.setThumbHeight(scaledHeight);
        } else {
        	// in some modes, unscaled cropped image is needed downstream for cleaning
        	scaledCrop = croppedThumb;
        }

        if (variableClean) {
            String rawThumbUri = parms.getProperty("rawThumb");
            
            if (rawThumbUri != null) {
                new PixFileUtilities().saveImageToJpeg(parms.getFileUri("rawThumb.jpg").getPath(), scaledCrop);
            }
            
            // cleanFactor defaults to 100, and a non-numeric cleanFactor property leaves that
            // default in place.
            int cleanFactor = 100;
            String cleanValue = parms.getProperty("cleanFactor");
            
            if (cleanValue != null) {
                try {
                    cleanFactor = Integer.parseInt(cleanValue);
                } catch (NumberFormatException e) {}
            }
            
            // The corrector works on scaledCrop, which is the scaled copy when scaling ran and the
            // uncut-size crop otherwise.
            BackgroundRemoval corrector = new BackgroundRemoval(scaledCrop, cleanFactor);
            
            // With rawThumb set, the uniform, contrast and cleaned stages are written to their own
            // files, and the uniform file path is recorded as rawThumbUri.
            if (rawThumbUri != null) {
                Uri uriUniform = parms.getFileUri("uniform.jpg");
                File fileUniform = new File(uriUniform.getPath());
                
                parms.setProperty("rawThumbUri", uriUniform.getPath());
                
                Uri uriContrast = parms.getFileUri("contrast.jpg");
                File fileContrast = new File(uriContrast.getPath());
                
                Uri uriCleaned = parms.getFileUri("clean.jpg");
                File fileCleaned = new File(uriCleaned.getPath());

                corrector.cleanSlider(fileUniform, fileContrast, fileCleaned);
            }
            
            // When enableClean is off, the corrected image is saved here as clean.jpg and its uri
            // stored; when it is on, the uncleaned crop is saved as cropped.jpg instead.
            if (variableClean && !enableClean) {
                cleanedThumb = corrector.getCorrected();
                
                Uri cleanUri = parms.getFileUri("clean.jpg");
                Uri cleanFileUri = new PixFileUtilities().saveImageToJpeg(cleanUri.getPath(), cleanedThumb);
                cleanedThumb.recycle();
                
                if (cleanFileUri != null) {
                    parms.setProperty("variableClean_cleanUri", cleanFileUri.toString());
                }
            }
            
            if (variableClean && enableClean) {
                Uri cropUri = parms.getFileUri("cropped.jpg");
                Uri cropFileUri = new PixFileUtilities().saveImageToJpeg(cropUri.getPath(), scaledCrop);
                
                if (cropFileUri != null) {
                    parms.setProperty("variableClean_croppedUri", cropFileUri.toString());
                }
            }

            // scaledCrop is nulled after release so the recycle() below does not run on it a second
            // time.
            if (enableClean) {
                scaledCrop.recycle();
                scaledCrop = null;
            }
        }

        // Releases the thumbnail on the remaining paths; when scaling made a copy, croppedThumb
        // was already recycled above.
        if (scaledCrop != null) {
            scaledCrop.recycle();
        }

        // parms are saved before the inherited loader is restarted.
        parms.save();
        super.restartOrInitLoader();
	}

	/**
	 * Reuses one Toast, updating its text and duration, so a new message replaces the one on
	 * screen.
	 */
	protected void showToast(String message, int duration)
	{
		if (null == toast) {
			toast = Toast.makeText(getApplicationContext(), message, duration);
		} else {
			toast.setText(message);
			toast.setDuration(duration);
		}

		toast.show();
	}
	
	/**
	 * Checks all six corner pairs with isNear; true if any two lie within twice the threshold.
	 */
	protected boolean anyPairNear(FPoint pt1, FPoint pt2, FPoint pt3, FPoint pt4, int threshold) {
	    return isNear(pt1, pt2, threshold) ||
                isNear(pt1, pt3, threshold) ||
                isNear(pt1, pt4, threshold) ||
                isNear(pt2, pt3, threshold) ||
                isNear(pt2, pt4, threshold) ||
                isNear(pt3, pt4, threshold);
    }
	
	/**
	 * Finishes with RESULT_CANCELED, EXTRA_DONE false and the parms object as it stands.
	 */
	protected void cancel() {
	    Log.d(TAG, "Cancel triggered");
	    
	    Intent intent = new Intent();
        intent.putExtra(EXTRA_DONE, false);
        intent.putExtra("parms", parms);
        
        setResult(RESULT_CANCELED, intent);
	    finish();
	}

	/**
	 * Finishes with RESULT_OK, EXTRA_DONE true and the parms that saveCrop filled in.
	 */
	@Override
	public void onImageReady() {	    
	    Log.d(TAG, "thumbnailCreated");
	    
	    Intent intent = new Intent();
	    intent.putExtra(EXTRA_DONE, true);
	    intent.putExtra("parms", parms);

	    setResult(RESULT_OK, intent);
	    finish();
	}

	/**
	 * Starts or reattaches the autocrop loader and shows a Loading dialog that onLoadFinished
	 * dismisses. A cached loader is reused only when both its mode and image handle match the
	 * current ones, so a mode switch forces a fresh run.
	 */
	protected void startLoader()
	{
		LoaderManager loaderManager = this.getSupportLoaderManager();
		Loader<Boolean> cacheLoader = loaderManager.getLoader(CROP_LOADER_ID);

		if (null == cacheLoader) {
			loaderManager.initLoader(CROP_LOADER_ID, null, this);
		} else {
			final CropType cropMode = ((CropLoader)cacheLoader).getMode();
			final String handle = ((CropLoader)cacheLoader).getLabel();
			
			// The cached loader is known to be a CropLoader because only CROP_LOADER_ID is looked
			// up.
			if (cropMode == cropMethod && imageHandle.equals(handle)) {
				// same mode and image, so reconnect to the existing loader
				loaderManager.initLoader(CROP_LOADER_ID, null, this);
			} else {
				// mode or handle does not match, so start over with a new crop loader
				loaderManager.restartLoader(CROP_LOADER_ID, null, this);
			}
		}
		
		// Avoids stacking a second dialog when one is already showing.
		if (progressDialog == null || !progressDialog.isShowing()) {
		    progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
		}

	}
	
	/**
	 * Restores the autocrop result for the active mode; the strings were set in onLoadFinished or
	 * restored from parms or saved state.
	 */
	protected void resetToAutoCrop() {
		if (CropType.PERSPECTIVE == cropMethod) {
			cornerModel.setCornersFromString(autoQuadString);
		} else {
			cornerModel.setRectFromString(autoRectString);
		}

		cropView.invalidate();
	}

	/**
	 * Toggles between modes. The current corners are saved under the mode being left, and the
	 * other mode's corners are restored from its saved string, else from parms; an empty string
	 * starts autocrop for the new mode.
	 */
	protected void switchCropMethod() {
		Log.d(TAG, "switch crop method: from " + cropMethod.toString());

		switch (cropMethod) {
		case RECTANGULAR:
			// save previous rect crop
			savedRectCrop = cornerModel.toRectString();
			Log.d(TAG, "saved cropRect " + savedRectCrop);

			// display perspective crop
			cropMethod = CropType.PERSPECTIVE;

			String quadString = null;

			// savedQuadCrop is checked before parms; it holds the corners saved on the last switch
			// away from perspective, or the quad parms held when onCreate ran.
			if (null != savedQuadCrop) {
				quadString = savedQuadCrop;
			} else {
				quadString = parms.getCropQuad();
			}

			if (0 < quadString.length()) {
				Log.d(TAG, "restore cropQuad " + quadString);

				cornerModel.setCornersFromString(quadString);

				cropView.invalidate();
			} else {
				startLoader();
			}

			showToast(getString(StringIds.perspectiveCropTitle), Toast.LENGTH_SHORT);
			setTitle(StringIds.perspectiveCropTitle);
			
			break;
		// Any mode other than RECTANGULAR is treated as perspective and switches to rectangular.
		default:
			// save previous quad crop
			savedQuadCrop = cornerModel.toCornersString();
			Log.d(TAG, "saved cropQuad " + savedQuadCrop);
			// display rectangular crop
			cropMethod = CropType.RECTANGULAR;

			String rectString = null;

			if (null != savedRectCrop) {
				rectString = savedRectCrop;
			} else {
				rectString = parms.getCropRect();
			}

			if (0 < rectString.length()) {
				Log.d(TAG, "restore cropRect " + rectString);

				cornerModel.setRectFromString(rectString);

				cropView.invalidate();
			} else {
				startLoader();
			}
			
			showToast(getString(StringIds.rectangularCropTitle), Toast.LENGTH_SHORT);
			setTitle(StringIds.rectangularCropTitle);

			break;
		}

		Log.d(TAG, "crop method now " + cropMethod.toString());
	}

    /**
     * Builds the visible crop screen. If no usable bitmap exists it is made from currentPix, which
     * is then recycled; on failure the activity finishes cancelled. A new overlay is then created
     * inside the container, replacing any earlier one, and touches are accepted again.
     */
    protected void displayCropInterface()
	{
		Log.d(TAG, "displayCropInterface()");
		
		// disable controls while the interface is built
		disableButtons();
		
		// A live bitmap is kept as is, as after rotateImage, so only a missing or recycled one is
		// rebuilt.
		if (bitmap == null || bitmap.isRecycled()) {
		    try {
		        bitmap = WriteFile.writeBitmap(currentPix);
		        
		        if (currentPix != null && !currentPix.isRecycled()) {
		            currentPix.recycle();
		            currentPix = null;
		        }
		    } catch (OutOfMemoryError e) {
		        // Out of memory during conversion is caught so the null check below can finish the
		        // activity cleanly.
		        Log.e(TAG+".displayCropInterface()", "Unable to display captured image pix: Out of memory");
		        e.printStackTrace();
		    }
		
		    if (bitmap == null) {
		        Log.e(TAG+".displayCropInterface()", "Cannot convert to Bitmap");
                setResult(RESULT_CANCELED);
		        recycleData();
		        finish();
		        return;
		    } else {
		        // flush current image
		        imageView.setImageBitmap(bitmap);
		        
		        // set maximum drawing area height to bitmap height
		        imageView.setMaxHeight(bitmap.getHeight());
		    }
		} else if (currentPix != null && !currentPix.isRecycled()) {
		    // the bitmap shown already stands for the pix just loaded
		    currentPix.recycle();
		    currentPix = null;
		}
		
		// Touches on the prompt view are routed to onTouch.
		promptView.setOnTouchListener(this);
		
		// set up the custom view
		if (container == null) {
		    container = (FrameLayout)findViewById(ViewIds.cropContainer);
		} else {
		    // Removing earlier children keeps exactly one overlay in the container.
		    container.removeAllViews();
		}
		
		cropView = new ImageSelector(this, this, overlayColor, fillStyle,
                touchTolerance, strokeWidth);
		
		container.addView(cropView);

		// allow touch event to trigger corner moving operation in onTouchEvent
		cropIdle = true;
		
		cropView.invalidate();
	}
	
	/**
	 *  need to sync matrix before first matrix points 
	 */
	void syncImageMatrix() {
        // Copies the image view's current matrix into cornerModel so view-space and pixel-space
        // corners line up.
        cornerModel.setTransform(imageView.getImageMatrix());
	}
	
	/**
	 * Reads parms from the launching intent, picks the layout, wires the controls, and chooses
	 * where the first corners come from: saved instance state first, then the active crop string
	 * in parms, then autocrop via startLoader. cornerModel must exist before any corner string is
	 * applied.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate()");
		
		sourceIntent = getIntent();		// Get the Intention

		parms = sourceIntent.getParcelableExtra("parms");

		// A cropActivityLayoutId property overrides the default layout; a non-numeric value is
		// logged and the default kept.
		int layout = LayoutIds.activityCrop;
		String layoutValue = parms.getProperty("cropActivityLayoutId");
		
		if (layoutValue != null) {
		    try {
                layout = Integer.parseInt(layoutValue);
            } catch (NumberFormatException e) {
                Log.e(TAG, "badly formatted crop layout id " + layoutValue);
            }
		}
		
		setContentView(layout);
		container = (FrameLayout)findViewById(ViewIds.cropContainer);
		promptView = (TextView)findViewById(ViewIds.cropPrompt);
		saveButton = findViewById(ViewIds.saveButton);
		
        imageView = (ImageView)findViewById(ViewIds.cropImage);
        imageView.setImageDrawable(new ColorDrawable(Color.BLACK));
        
        // configure ui controls such as button listeners
        setupButtons();
        
        // The motion UI flag must be set before buildPromptText, which reads it.
        motionUiEnabled = false;
        String motionEnabled = parms.getProperty("enableMotionUI");
        
        if (motionEnabled != null)  {
            motionUiEnabled = Boolean.parseBoolean(motionEnabled);
        }
        
        TextView status = (TextView)findViewById(ViewIds.statusText);
        String promptText = buildPromptText();
        
        if (status != null && promptText != null) {
            status.setText(promptText);
        }
        
		Log.d(TAG, "Called by: " + getCallingPackage());

		// allocate corners
		cornerModel = new CropCorners();

		// start with the corners of a saved instance state, else with the
		// crop stored in parms, else run autocrop
		String quadString = null;
		String rectString = null;
		String activeCrop = null;

		// Saved state is used only when it holds an active crop, which onSaveInstanceState writes
		// only after corners were initialized.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ACTIVE_CROP)) {
			Log.d(TAG + ".onCreate()", "Accessing savedInstanceState bundle");
			
			activeCrop = savedInstanceState.getString(KEY_ACTIVE_CROP);
			
			autoQuadString = savedInstanceState.getString("autoCropQuad");
			autoRectString = savedInstanceState.getString("autoCropRect");
			rotation = savedInstanceState.getInt(KEY_APPLIED_ROTATION);
			
			savedQuadCrop = savedInstanceState.getString(KEY_SAVED_QUAD_CROP);
			savedRectCrop = savedInstanceState.getString(KEY_SAVED_RECT_CROP);
			cropMethod = CropType.fromString(savedInstanceState.getString(KEY_ACTIVE_CROP_METHOD));
		}
		
		// on a fresh start, take the crop from parms
		if (parms != null) {
		    // On a fresh start the active mode and its string come from parms, and the other
		    // mode's string is kept for switching. When saved state exists without an active crop,
		    // nothing is read from parms, so the default perspective mode with autocrop is used.
		    if (savedInstanceState == null) {
		        // last recorded used crop
		        cropMethod = parms.getCropMethod();

		        if (cropMethod == CropType.PERSPECTIVE) {
		            quadString = parms.getCropQuad();
		            // save previous non-active crop
		            savedRectCrop = parms.getCropRect();
		        }
		        
		        if (cropMethod == CropType.RECTANGULAR) {
		            rectString = parms.getCropRect();
		            // save previous non-active crop
		            savedQuadCrop =  parms.getCropQuad();
		        }

		        autoQuadString = parms.getProperty("autoCropQuad");
		        autoRectString = parms.getProperty("autoCropRect");
		    }
		}

		if (CropType.PERSPECTIVE == cropMethod) {
			setTitle(StringIds.perspectiveCropTitle);
		} else {
			setTitle(StringIds.rectangularCropTitle);
		}

		imageHandle = parms.getHandle();

		// Corners from saved state are applied in the format of the restored mode.
		if (activeCrop != null) {
			Log.d(TAG + ".onCreate()", "Assigning corners from saved state");
			
			if (cropMethod == CropType.PERSPECTIVE) {
			    cornerModel.setCornersFromString(activeCrop);
			} else {
			    cornerModel.setRectFromString(activeCrop);
			}
			
			cornersInitialized = true;
			restoredCorners = true;
		} else if (quadString != null && 0 < quadString.length()) {
			// An empty quad or rect string counts as missing and falls through to the next source.
			Log.d(TAG + ".onCreate()", "Assigning quad corners from saved string");

			cornerModel.setCornersFromString(quadString);
			
			restoredCorners = true;
			cornersInitialized = true;
		} else if (rectString != null && 0 < rectString.length()) {
			Log.d(TAG + ".onCreate()", "Assigning rect corners from saved string");

			cornerModel.setRectFromString(rectString);
			
			restoredCorners = true;
			cornersInitialized = true;
		} else { // we have no corner data, so start load
			Log.d(TAG + ".onCreate()", "Need to start autocrop");

			restoredCorners = false;
			cornersInitialized = false;

			Bundle data = new Bundle();
			data.putString("handle", parms.getHandle());
			
			// prepare for autocrop
			startLoader();
		}

		// needsAutoCrop is the inverse of restoredCorners.
		if (restoredCorners) {
		    needsAutoCrop  = false;
		} else {
		    needsAutoCrop = true;
		}
	}
	
    /**
     * The menu is inflated only when at least one of the four buttons is missing or hidden; items
     * whose buttons are visible are removed so each action appears once. Returning false shows no
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created = false;
        boolean embeddedControls = true;
        
        if (!hasSwitchButton || !hasResetButton || !hasAutoResetButton || !hasRotateButton) {
            embeddedControls = false;
        }
        
        if (!embeddedControls) {
            // inflate menu resource
            getMenuInflater().inflate(MenuIds.cropMenu, menu);

            if (hasSwitchButton) {
                // button displayed for embedded UI, remove from menu
                menu.removeItem(ViewIds.menuSwitchCrop);
            }

            if (hasResetButton) {
                // button displayed for embedded UI, remove from menu
                menu.removeItem(ViewIds.menuResetCrop);
            }

            if (hasAutoResetButton) {
                // button displayed for embedded UI, remove from menu
                menu.removeItem(ViewIds.menuAutoCrop);
            }

            if (hasRotateButton) {
                // button displayed for embedded UI, remove from menu
                menu.removeItem(ViewIds.menuRotate);
            }
            
            created = true;
        }
        
        return created;
    }
	
	/**
	 * Native image memory is released after the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		
		super.onDestroy();
		
		recycleData();
	}
	
	/**
	 * Back cancels with a result, and the default handling still runs afterward.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         if (KeyEvent.KEYCODE_BACK == keyCode) {
             Log.d(TAG, "Back pressed; cancelling");
             cancel();
         }

         return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Menu items mirror the embedded buttons: reset, autocrop, rotate by 270 and switch mode; any
	 * other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();

		if (id == ViewIds.menuResetCrop) {
			cornerModel.reset();

			cropView.invalidate();

			handled = true;
		} else if (id == ViewIds.menuAutoCrop) {
			resetToAutoCrop();

			handled = true;
		} else if (id == ViewIds.menuRotate) {
			rotateImage(270);

			handled = true;
		} else if (id == ViewIds.menuSwitchCrop) {
			switchCropMethod();

			handled = true;
		}

		return handled ? handled : super.onOptionsItemSelected(item);
	}

	/**
	 * A showing progress dialog is cancelled when the screen pauses.
	 */
	@Override
	public void onPause()
	{
		Log.d(TAG, "onPause()");

		super.onPause();
		
		if (progressDialog != null) {
		    if (progressDialog.isShowing()) {
		        Log.d(TAG, "Dismissing progress dialog");
		        progressDialog.cancel();
		    }
		}
	}
	
	/**
	 * Loads the scaled pix again on every resume, sizes touch thresholds from the display, then
	 * rebuilds the crop interface; displayCropInterface needs both currentPix and touchTolerance
	 * set first.
	 */
	@Override
	public void onResume() {
	    
		Log.d(TAG, "onResume()");
		
		super.onResume();
		
		// Disable buttons to prevent selection while image is loaded
		disableButtons();
		
		// Buttons stay disabled from here until enableButtons runs.
		currentPix = loadPix(sourceIntent, ImageVersion.SCALED);

		// get the display size in pixels
		Point d = new Point();
        Display dispInfo = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        
        dispInfo.getMetrics(metrics);
        
        // 15 dp expressed in pixels, for example 30 at density 2.0. It must be set before
        // displayCropInterface passes it to ImageSelector.
        touchTolerance = Math.round(15*(metrics.density));
        DisplayUtils.getDisplaySize(dispInfo, d);
        Log.d(TAG, "Display size " + d.x + "x" + d.y + " density=" + metrics.density + " dDpi=" + metrics.densityDpi + " pixels=" + metrics.widthPixels + "x" + metrics.heightPixels);

        // Screens whose short side is 720 pixels or less grab within 4 handle radii; larger ones
        // within 5.
        screenMinSize = Math.min(d.x, d.y);
        
        if (screenMinSize <= 720) {
            cornerHitScale = 4;
        } else {
            cornerHitScale = 5;
        }
		
		// Without a usable pix the activity finishes cancelled and releases what it holds.
		if (null == currentPix || currentPix.isRecycled()) {
			Log.e(TAG + ".onResume()", "Cannot access image");
			setResult(RESULT_CANCELED);
			recycleData();
			finish();
		} else {
			imageWidth = currentPix.getWidth();
			imageHeight = currentPix.getHeight();
			// The corner model is rescaled to the pix size before the interface is built.
			cornerModel.setScale(imageWidth, imageHeight);
	
			// log some stuff
			Log.d(TAG + ".onResume()", "ipixScaled.getWidth() = " + currentPix.getWidth() + ", ipixScaled.getHeight() = " + currentPix.getHeight());
		
            Log.d(TAG+".onResume()", "Displaying crop interface");
            displayCropInterface();
            
            // The same prompt shown in the status text is also shown as a long toast, when one
            // exists.
            String promptText = buildPromptText();
            
            if (promptText != null) {
                showToast(promptText, Toast.LENGTH_LONG);
            }
		}
	}

	
	/**
	 * Writes nothing until corners are initialized, so an activity recreated during autocrop finds
	 * no active crop and starts autocrop again.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
	    Log.d(TAG, "onSaveInstanceState()");
	    
		// manually save corners if they're loaded
		if (cornersInitialized) {
			// save corner coordinates
			String activeCorners = (CropType.PERSPECTIVE == cropMethod) ? cornerModel.toCornersString() : 
			    cornerModel.toRectString();
			
			// The active string's format follows the mode: a corners string for perspective, a
			// rect string otherwise.
			savedInstanceState.putString(KEY_ACTIVE_CROP, activeCorners);
			savedInstanceState.putString(KEY_SAVED_RECT_CROP, savedRectCrop);
			savedInstanceState.putString(KEY_SAVED_QUAD_CROP, savedQuadCrop);
			savedInstanceState.putString(KEY_ACTIVE_CROP_METHOD, cropMethod.toString());

			// also save cornerStrings if present
			savedInstanceState.putString("autoCropQuad", autoQuadString);
			savedInstanceState.putString("autoCropRect", autoRectString);

			savedInstanceState.putInt(KEY_APPLIED_ROTATION, rotation);
		}
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}
	
	// Implements View.OnTouchListener to see onTouch events
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tracks up to ten pointers. Down events mark a slot as pressed and record its position;
		// up and cancel clear it and its grabbed corner; move events update every pointer's
		// position and delta and then call moveCorners. Every handled event redraws the overlay
		// and is consumed.
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		
		// index of the pointer this action refers to
		int pointerNum = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

		// The pointer id, not the index, picks the slot in the tracking arrays.
		int pointerId = event.getPointerId(pointerNum);

        int x = (int) event.getX(pointerNum);
        int y = (int) event.getY(pointerNum);
        
        // ignore touches at the last recorded position
        if (x == lastTouchX && y == lastTouchY) {
            return true;
        }

		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN: {
        	
        	// On a new touch the pointer's slot may be moved down: pointer id 2 with slot 0 free
        	// is stored in slot 0, its grabbed corner moves with it, and that slot is used for the
        	// arrays below.
        	int tmpI = pointerId;
        	if (pointerId < maxCorners && pointerId >= 0) {
	        	// move the corner state of this pointer to the first free lower slot
	        	for (int i = 0; i < pointerId; ++i) {
	        		if (cornerStates[i] == CropCorner.NONE) {
	        			cornerStates[i] = cornerStates[pointerId];
	        			cornerStates[pointerId] = CropCorner.NONE;
	        			tmpI = i;
	        			break;
	        		}
	        	}
        	}
        	
        	pointerId = tmpI;

			pointerDown[pointerId] = true;
			// Positions are truncated to whole pixels.
			touchX[pointerId] = (int) event.getX(pointerNum);
        	touchY[pointerId] = (int) event.getY(pointerNum);
			
        	if (cropIdle) {
        	    // one of the corner points will be move by following motion events
        	    cropIdle = false;
        	}
        		break;
		}
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP: 
        case MotionEvent.ACTION_CANCEL: {
			
		    // The slot stops moving corners and its grabbed corner is dropped.
		    pointerDown[pointerId] = false;
		    touchX[pointerId] = (int) event.getX(pointerNum);
		    touchY[pointerId] = (int) event.getY(pointerNum);
		    
			if (pointerId < maxCorners && pointerId >= 0)
				cornerStates[pointerId] = CropCorner.NONE;
			
			// allow cropIdle
			cropIdle = true;
			
			break;
		}

		case MotionEvent.ACTION_MOVE:
		// a pressed gesture has started, track data
		{

			// Move events carry all active pointers, so each one's delta is taken against its last
			// stored position; a pointer that did not move gets a delta of 0.
			int pointCount = event.getPointerCount();

			// for each tracked handle
			for (int i = 0; i < pointCount; ++i) {
				
			    // get multi-touch pointer ID
				int id = event.getPointerId(i);
                float oldX = touchX[id];
                float oldY = touchY[id];

                touchX[id] = event.getX(i);
                touchY[id] = event.getY(i);
                deltaX[id] = touchX[id] - oldX;
                deltaY[id] = touchY[id] - oldY;
			}

			// perform a method which will map and locate these new positions
			moveCorners();
			break;
		}
		}

		cropView.invalidate();
		
		return true;
	}
	
	/**
	 * Disables save and cancel when they exist in the layout.
	 */
	protected void disableButtons() {
	    if (saveButton != null) {
	        saveButton.setEnabled(false);
	    }
	    
	    if (cancelButton != null) {
	        cancelButton.setEnabled(false);
	    }
	}
	
	/**
	 * Re-enables save and cancel and cancels a showing progress dialog.
	 */
	protected void enableButtons() {
		
	    if (saveButton != null) {
	        saveButton.setEnabled(true);
	    }
	    
	    if (cancelButton != null) {
	        cancelButton.setEnabled(true);
	    }
	    
	    if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				Log.d(TAG, "Dismissing progress dialog");
				progressDialog.cancel();
			}
	    }
	}
	
	/**
	 * Relabels the four corners by vertical order: the two smallest y values form the top pair and
	 * the two largest the bottom pair, and within each pair the smaller x is left. Points (50,10),
	 * (10,20), (60,90) and (5,80) give top left (10,20), top right (50,10), bottom left (5,80) and
	 * bottom right (60,90).
	 */
	protected void sortCornersByY() {
		FPoint tl = cornerModel.getTopLeftView();
		FPoint tr = cornerModel.getTopRightView();
		FPoint br = cornerModel.getBottomRightView();
		FPoint bl = cornerModel.getBottomLeftView();
		
		float[] yVals = { tl.y, tr.y, bl.y, br.y };
		FPoint[] sortedPts = new FPoint[4];
		
		// sort all y point values
		ArrayList<FPoint> pointList = new ArrayList<FPoint>();
		pointList.add(tl);
		pointList.add(tr);
		pointList.add(bl);
		pointList.add(br);
		
		Arrays.sort(yVals);
		
		// associate Y values via points
		int groupIndex = 0;
		// Each sorted y takes the first unused point with that exact value; removing it from the
		// list makes equal y values map to distinct points.
		for (int i = 0; i < yVals.length; i++) {
			for (int j = 0; j < pointList.size(); j++) {
				if (yVals[i] == pointList.get(j).y) {
					sortedPts[groupIndex++] = pointList.remove(j);
					break;
				}
			}
		}
		
		// assign sorted points (top and bottom groups)
        if (sortedPts[0].x >= sortedPts[1].x) {
            // On an equal x, the second point of the pair goes to the left.
            cornerModel.setTopLeft(CropSpace.VIEW, sortedPts[1]);
            cornerModel.setTopRight(CropSpace.VIEW, sortedPts[0]);
        } else {
            cornerModel.setTopLeft(CropSpace.VIEW, sortedPts[0]);
            cornerModel.setTopRight(CropSpace.VIEW, sortedPts[1]);
        }
        
        if (sortedPts[2].x >= sortedPts[3].x) {
            cornerModel.setBottomLeft(CropSpace.VIEW, sortedPts[3]);
            cornerModel.setBottomRight(CropSpace.VIEW, sortedPts[2]);
        } else {
            cornerModel.setBottomLeft(CropSpace.VIEW, sortedPts[2]);
            cornerModel.setBottomRight(CropSpace.VIEW, sortedPts[3]);
        }
	}
	
	/**
	 * Same scheme on x: the two leftmost points form the left pair and the two rightmost the right
	 * pair, and within each pair the smaller y goes on top.
	 */
	protected void sortCornersByX() {
        FPoint tl = cornerModel.getTopLeftView();
        FPoint tr = cornerModel.getTopRightView();
        FPoint br = cornerModel.getBottomRightView();
        FPoint bl = cornerModel.getBottomLeftView();
        
        float[] xVals = { tl.x, tr.x, bl.x, br.x };
        FPoint[] sortedPts = new FPoint[4];
        
        // sort all x point values
        ArrayList<FPoint> pointList = new ArrayList<FPoint>();
        pointList.add(tl);
        pointList.add(tr);
        pointList.add(bl);
        pointList.add(br);
        
        Arrays.sort(xVals);
        
        // associate X values via points
        int groupIndex = 0;
        for (int i = 0; i < xVals.length; i++) {
            for (int j = 0; j < pointList.size(); j++) {
                if (xVals[i] == pointList.get(j).x) {
                    sortedPts[groupIndex++] = pointList.remove(j);
                    break;
                }
            }
        }
        
        // assign sorted points (left and right groups)
        if (sortedPts[0].y >= sortedPts[1].y) {
            // On an equal y, the second point of the pair goes on top.
            cornerModel.setTopLeft(CropSpace.VIEW, sortedPts[1]);
            cornerModel.setBottomLeft(CropSpace.VIEW, sortedPts[0]);
        } else {
            cornerModel.setTopLeft(CropSpace.VIEW, sortedPts[0]);
            cornerModel.setBottomLeft(CropSpace.VIEW, sortedPts[1]);
        }
        
        if (sortedPts[2].y >= sortedPts[3].y) {
            cornerModel.setTopRight(CropSpace.VIEW, sortedPts[3]);
            cornerModel.setBottomRight(CropSpace.VIEW, sortedPts[2]);
        } else {
            cornerModel.setTopRight(CropSpace.VIEW, sortedPts[2]);
            cornerModel.setBottomRight(CropSpace.VIEW, sortedPts[3]);
        }
	}
}
