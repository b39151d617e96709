package com.dranotia.imaging.mobile.selection;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ToggleButton;

/**
 * holds a definition for a select region
 */
public class SelectionRegion {
    /**the owning selection activity*/
    final SelectionActivity activity;
    /**flag, true if the area has been set*/
    protected boolean hasArea;
    /**flag, if true, then min/max must be updated*/
    protected boolean pendingCrop;
    /**the keyed region name*/
    protected String key;
    /**the region prompt shown on the button text*/
    protected String label;
    /**the message shown to the user, before a region is selected*/
    protected String helpText;
    /**the button that is checked when selected*/
    protected ToggleButton toggle;
    /**An icon that shows if an area has been selected*/
    protected ImageView icon;
    /**min coordinates*/
    protected int minX, minY;
    /**max coordinates*/
    protected int maxX, maxY;
    /**relative coordinates */
    protected float relLeft, relTop, relWidth, relHeight;
    /**the cropped image*/
    protected Bitmap bitmap;
    /**the source bitmap*/
    protected Bitmap source;
    
    /**
     * This flag indicates that the user has finished drawing a rectangle using
     * a touch screen.
     */
    protected boolean confirmed;
    
    /**
     * This is the color we'll use for selection overlays.
     */
    protected int color;
    
    /**
     * A region starts empty: no area, no pending crop, and not confirmed. minX to maxY are view
     * pixels, and the rel fields are fractions of the image.
     */
    protected SelectionRegion(SelectionActivity activity) {
    	this.activity = activity;
    	hasArea = false;
    	pendingCrop = false;
    	confirmed = false;
    }
}
