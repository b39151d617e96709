package com.dranotia.imaging.mobile.selection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.WriteFile;
import com.dranotia.imaging.DrawableIds;
import com.dranotia.imaging.LayoutIds;
import com.dranotia.imaging.ViewIds;
import com.dranotia.imaging.mobile.activities.ImageEditActivity;
import com.dranotia.imaging.mobile.activities.ImageVersion;
import com.dranotia.imaging.mobile.activities.MobileImagingParms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The selection screen.  This screen is where the user draws a selection box on the image.
 */
public class SelectionActivity extends ImageEditActivity implements View.OnTouchListener {
	private static final String TAG = "SelectionActivity";
	
	/**
	 * key prefix for savedInstanceState bundle
	 */
	private static final String FLOAT_SELECT_AREA_KEY_PREFIX = "floatSelectArea_";
	
	protected ImageView imageView;
	protected FrameLayout imageContainer;
	protected SelectionRegion[] regions;
	
	protected TextView helpView;
	protected TextView titleView;
	protected ImageButton okButton;
	protected ImageView selectionView;
	/**
	 * intent extra boolean that is true if the user confirmed the selection with the Ok button,
	 * and false if the activity was left with the Back key.
	 */
	public static final String DONE_EXTRA = "done";
	public static final String DEFAULT_REGION_NAME = "default";
	
	public static final int MAX_REGIONS = 3;
	
	/**the bitmap that we are selecting from (may be cleaned)*/
	protected Bitmap capturedBitmap;
	/**cleaned bitmap, if available*/
	protected Bitmap receiptBitmap;
	/**bitmap, when cleaning is not enabled*/
	protected Bitmap photoBitmap;
	/**true if we are using variable cleaning*/
	protected boolean variableClean = false;
	/**if clean is on for variableClean, then enableClean is true, false otherwise*/
	protected boolean enableClean = false;
	/**colors to use for each of the regions*/
	protected int[] regionColors = {
			0xFFFFFF00,
			0xFFFF00FF,
			0xFF00FF00,
	};
	/**index of selected region*/
	protected int selectedIndex = 0;
	
	/**
	 * Save off the selected region
	 * @param sel the region
	 */
	private void saveSelection(SelectionRegion sel) {
		// Only regions with a drawn area and a built crop are written; the others leave their
		// parms entries as they were. The file is named "selection_<key>.png" in the base
		// directory, so a second save for the same key overwrites it.
		if (sel.hasArea && sel.bitmap != null) {
			//make a file
			FileOutputStream fos;
			try {
				String fn = "selection" + "_" + sel.key;
				String refName = fn + ".png";
				File f = new File(parms.getBaseDir() + "/" + refName);
				fos = new FileOutputStream(f);
				// PNG is lossless, so the quality argument has no effect on the output.
				sel.bitmap.compress(Bitmap.CompressFormat.PNG, 99, fos);
				fos.close();
				// The area is recorded as fractions "left,top,width,height", the same order that
				// parseCropSpec reads.
				String selectArea = "" + sel.relLeft + "," + sel.relTop + "," + sel.relWidth + "," + sel.relHeight;
				parms.setSelection(sel.key, refName, sel.bitmap.getWidth(), sel.bitmap.getHeight(), selectArea);
				parms.save();
			} catch (IOException e) {
				// If writing fails, no selection is recorded for this region, and the remaining
				// regions are still saved.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Convert a crop spec string to floats
	 * @param sel the region to update
	 * @param cropSpec the string form
	 */
	private void parseCropSpec(SelectionRegion sel, String cropSpec) {
		float[]newCrop = new float[4];
		
		// Cleared first so that a malformed spec leaves no pending crop. The relative fields
		// change only when all four numbers parse.
		sel.pendingCrop = false;
		// With the limit of 4, any extra comma stays in the fourth part. That part then fails to
		// parse and the whole spec is ignored.
		String[]parts = cropSpec.split(",", 4);
		if(parts.length == 4) {
			for(int i = 0; i < 4; i++) {
				try {
					newCrop[i] = Float.parseFloat(parts[i]);
				} catch(NumberFormatException e) {
					return;
				}
			}
		} else {
			return;
		}
		sel.pendingCrop = true;
		// These are fractions of the image, for example "0.25,0.1,0.5,0.3". They are turned into
		// view pixels later by updateRegion. No range check is done here.
		sel.relLeft = newCrop[0]; sel.relTop = newCrop[1]; sel.relWidth = newCrop[2]; sel.relHeight = newCrop[3];
	}
	/**
	 * Show the currently captured image to the user, so that they can select an region.
	 * If the variableClean option is set, the receiptBitmap and photoBitmap are
	 * initialized as well.
	 */
	private void displaySelectionInterface() {
		Log.d(TAG, "displaySelectionInterface()");
    	// Work is done only when there is no live captured bitmap. A resume that still holds one
    	// changes nothing here.
    	if((capturedBitmap == null) || capturedBitmap.isRecycled()) {
    		//we don't yet have the bitmap... create it now.
    		try {
    			capturedBitmap = WriteFile.writeBitmap(currentPix);
    			// The pix is released once the bitmap exists. On OutOfMemoryError this is skipped
    			// and the null check below ends the activity.
    			currentPix.recycle();
    			currentPix = null;
    		} catch (OutOfMemoryError e) {
	            Log.e(TAG + ".displaySelectionInterface()", "Unable to display captured image pix: Out of memory");
                e.printStackTrace();
	        }
    		// Both a null result and an out-of-memory failure end here, returning RESULT_CANCELED.
    		if(capturedBitmap == null) {
    			Log.e(TAG + ".displaySelectionInterface()", "Cannot convert to Bitmap");
    			setResult(Activity.RESULT_CANCELED);
    			finish();
    		}
            else {
                imageView.setAdjustViewBounds(true);
            	imageView.setImageBitmap(capturedBitmap);
            	//now, if we are in a variableclean state
            	variableClean = Boolean.parseBoolean(parms.getProperty("variableClean"));
            	enableClean = Boolean.parseBoolean(parms.getProperty("enableClean"));
            	// With enableClean the captured image is the cleaned one, so the photo version is
            	// loaded separately. Otherwise the clean version is loaded. A version that fails
            	// to load leaves its field unchanged.
            	if(variableClean) {
            		if(enableClean) {
            			//we need to load up a non-cleaned version
            			Pix receipt = loadPix(sourceIntent, ImageVersion.PHOTO_THUMBNAIL);
            			if(receipt != null) {
            				photoBitmap = WriteFile.writeBitmap(receipt);
            				receipt.recycle();
            			}
            			receiptBitmap = capturedBitmap;
            		} else {
            			Pix receipt = loadPix(sourceIntent, ImageVersion.CLEAN_THUMBNAIL);
                        if(receipt != null) {
                            receiptBitmap = WriteFile.writeBitmap(receipt);
                            receipt.recycle();
                        }
                        photoBitmap = capturedBitmap;
            		}
            	}
            	// The type property is matched without case. Any value other than "receipt" or
            	// "photo", or no value, keeps the captured bitmap, and so does a type whose version
            	// is not loaded: receiptBitmap and photoBitmap are only assigned in the
            	// variableClean branch above.
            	for(int i = 0; i < regions.length; i++) {
            		String p = parms.getProperty("selection_" + regions[i].key + "_type");
            		regions[i].source = capturedBitmap; //default, standard case
            		if(p != null) {
            			if(p.equalsIgnoreCase("receipt") && receiptBitmap != null) {
            				regions[i].source = receiptBitmap;
            			} else if(p.equalsIgnoreCase("photo") && photoBitmap != null) {
            				regions[i].source = photoBitmap;
            			}
                    }
            	}
            	
            	// Zero regions happens only when the parms supply an empty key list. In that case
            	// no touch listener is installed.
            	if(regions.length > 0) {
	            	imageView.setOnTouchListener(this);
	            	// A region with a stored or pending crop needs updateRegion to build its
	            	// preview. Otherwise only its prompt is shown.
	            	if(regions[selectedIndex].hasArea || regions[selectedIndex].pendingCrop) {
	            		//put up prompt, remove region view, update icon.
		            	updateRegion(regions[selectedIndex], true);
	            	} else {
		            	helpView.setText(regions[selectedIndex].helpText);
		            	titleView.setText(regions[selectedIndex].label);
	            	}
            	} else {
            		helpView.setVisibility(View.VISIBLE);
            		titleView.setVisibility(View.INVISIBLE);
            	}
            }
    	}
	}
	/**
	 * Called when a region is selected, to set up the view
	 * @param i index of region
	 */
	protected void selectRegion(int i) {
		// The toggles behave as a radio group: only the chosen one stays checked.
		for(int j = 0; j < regions.length; j++) {
			regions[j].toggle.setChecked(i == j);
		}
    	selectedIndex = i;
    	Log.d(TAG, "Selected region is now " + selectedIndex);
    	updateRegion(regions[selectedIndex], true);
	}
	/**
	 * Update the region... either the selected region or maybe the region that
	 * is being changed.  Will set prompt etc. if editing is active is true, and
	 * get stuff ready for when editing is active whenever a selection is confirmed.
	 * @param sel region to update.
	 * @param editingActive true if the region is to be set up for selection, false if not
	 */
	protected void updateRegion(SelectionRegion sel, boolean editingActive) {
		// Coordinates pass through three spaces: view pixels (min/max), then captured bitmap
		// pixels, then fractions, then source pixels. For example, a view of 400x300 over an
		// 800x600 bitmap with minX=50 and maxX=250 gives x=100, w=400, relLeft=0.125 and
		// relWidth=0.5.
		int[]mins = new int[2];
		int[]maxs = new int[2];
		int width = capturedBitmap.getWidth();
		int height = capturedBitmap.getHeight();
		int viewWidth = imageView.getWidth();
		int viewHeight = imageView.getHeight();
		
		if(sel.pendingCrop) {
			//we have new min/max values to use
			if(viewWidth == 0 || viewHeight == 0) {
				// Before layout the view has no size. pendingCrop stays true, so the next onDraw
				// tries again.
				return;
			}
			// Fractions are scaled to view pixels, e.g. relLeft 0.25 in a 400-wide view gives minX
			// 100.
			sel.minX = Math.round(viewWidth * sel.relLeft);
			sel.minY = Math.round(viewHeight * sel.relTop);
			sel.maxX = Math.round(viewWidth * (sel.relLeft + sel.relWidth));
			sel.maxY = Math.round(viewHeight * (sel.relTop + sel.relHeight));
			sel.pendingCrop = false;
			sel.hasArea = true;
			if(!sel.confirmed) {
				sel.confirmed = true;
				sel.icon.setImageResource(DrawableIds.ICON_REGION_SET);
			}
			Log.d(TAG, "convert floats to minMax for " + sel.key + ": min=" + sel.minX + "," + sel.minY + " max=" + sel.maxX + "," + sel.maxY);
		}
		if(editingActive) {
			titleView.setText(sel.label);
		}
		if(!sel.hasArea) {
			if(editingActive) {
				selectionView.setImageResource(android.R.color.transparent);
				helpView.setText(sel.helpText);
				helpView.setVisibility(View.VISIBLE);
			}
		} else {
			mins[0] = sel.minX; mins[1] = sel.minY;
			maxs[0] = sel.maxX; 
			maxs[1] = sel.maxY;
			
			Log.d(TAG, "view size: " + viewWidth + "x" + viewHeight);
			
			float wFrac = (float)width / (float)viewWidth;
			mins[0] = Math.round(mins[0] * wFrac);
			maxs[0] = Math.round(maxs[0] * wFrac);
			
			float hFrac = (float)height/ (float)viewHeight;
			mins[1] = Math.round(mins[1] * hFrac);
			maxs[1] = Math.round(maxs[1] * hFrac);
				
			mins[0] = Math.min(mins[0], width);
			mins[1] = Math.min(mins[1], height);
			maxs[0] = Math.min(maxs[0], width);
			maxs[1] = Math.min(maxs[1], height);
				
			int x = Math.min(mins[0], maxs[0]);
			if(x < 0) {
				x = 0;
			}
			// x is at most width-3 and w is at least 3. Because max is clamped to width, x+w never
			// passes the bitmap edge, and the crop is always at least 3 pixels wide. The same
			// holds for y and h.
			x = Math.min(width - 3, x);
			
			int y = Math.min(mins[1], maxs[1]);
			if(y < 0) {
				y = 0;
			}
			y = Math.min(height - 3, y);
			
			int w = Math.max(Math.max(mins[0], maxs[0]) - x, 3);
			int h = Math.max(Math.max(mins[1], maxs[1]) - y, 3);
			
			float newLeft = x/(float)width,
				newTop = y/(float)height,
				newWidth = w/(float)width,
				newHeight = h/(float)height;
			
			// The crop is rebuilt only when the area moved or no crop exists yet. Floats are
			// compared exactly.
			if( (newLeft != sel.relLeft) ||
				(newTop != sel.relTop) ||
				(newWidth != sel.relWidth) ||
				(newHeight != sel.relHeight) ||
				(sel.bitmap == null)
			){
				sel.relLeft = newLeft;
				sel.relTop = newTop;
				sel.relWidth = newWidth;
				sel.relHeight = newHeight;
				// Here the fractions are scaled to the source size, and the right and bottom edges
				// are clamped to it. For example, relLeft 0.125 and relWidth 0.5 with srcWidth
				// 1600 give x=200 and w=800.
				if(capturedBitmap != sel.source) {
					//the source has its own size, so recompute the crop from the relative coordinates
					Log.d(TAG, "uncorrected x-y w-h" + x + "-" + y + " " + w + "-" + h);
					int srcWidth = sel.source.getWidth();
					int srcHeight = sel.source.getHeight();
					x = Math.round(srcWidth * sel.relLeft);
					y = Math.round(srcHeight * sel.relTop);
					w = Math.min(Math.round(srcWidth * (sel.relLeft + sel.relWidth)), srcWidth);
					h = Math.min(Math.round(srcHeight * (sel.relTop + sel.relHeight)), srcHeight);
					w = w - x;
					h = h - y;
				}
				Log.d(TAG, "make bmp for " + sel.key);
				try {
					// The old crop is recycled before the new one is made. If createBitmap throws,
					// sel.bitmap stays null, so the next call rebuilds it.
					if(sel.bitmap != null) {
						sel.bitmap.recycle();
						sel.bitmap = null;
					}
					Log.d(TAG, "x-y w-h" + x + "-" + y + " " + w + "-" + h);
					Log.d(TAG, "bmp is " + sel.source.getWidth() + "x" + sel.source.getHeight());
					sel.bitmap = Bitmap.createBitmap(sel.source, x, y, w, h);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			if(editingActive) {
				selectionView.setImageBitmap(sel.bitmap);
				helpView.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * This is invoked on a long click
	 * It will reset the region specified by the index, clearing its selected area
	 * @param i number of region to reset
	 */
	protected void resetRegion(int i) {
		// A long click also makes this the selected region.
		selectedIndex = i;
		regions[selectedIndex].hasArea = false;
		regions[selectedIndex].confirmed = false;
		regions[selectedIndex].icon.setImageResource(DrawableIds.ICON_REGION_UNSET);
		if(regions[selectedIndex].bitmap != null) {
			regions[selectedIndex].bitmap.recycle();
		}
		regions[selectedIndex].bitmap = null;
		updateRegion(regions[selectedIndex], true);
		imageView.invalidate();
	}
	/**
	 * Called when the Ok button is pressed
	 */
	protected void onOkClicked() {
        Log.d(TAG, "Ok button clicked");
        Intent result = new Intent();
        
		// Every region is saved before parms is put in the result, so the result carries the new
		// selections.
		for(int i = 0; i < regions.length; i++) {
			saveSelection(regions[i]);
		}
		
        result.putExtra(DONE_EXTRA, true);
        result.putExtra("parms", parms); //it's got updated values as a parcelable
        setResult(Activity.RESULT_OK, result);
        finish();
	}
	/**
	 * Image has been loaded
	 */
	@Override
	protected void onImageReady() {
		Log.d(TAG, "thumbnailCreated");
	}
	
	/**
	 * Called when the Back key is pressed.
	 */
	protected void onBackClicked() {
		Log.d(TAG, "Back button clicked");
		Intent result = new Intent();
		result.putExtra(DONE_EXTRA, false);
		// parms is returned even on cancel, with DONE_EXTRA false.
		result.putExtra("parms", parms); //it's got updated values as a parcelable
		setResult(Activity.RESULT_CANCELED, result);
		finish();
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        
        // This must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(LayoutIds.SELECTION);
        
        okButton = (ImageButton) findViewById(ViewIds.OK_BUTTON);
        
        selectionView = (ImageView) findViewById(ViewIds.SELECTION_VIEW);
        selectionView.setImageDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        
        imageContainer = (FrameLayout) findViewById(ViewIds.IMAGE_CONTAINER);
        helpView = (TextView) findViewById(ViewIds.HELP_VIEW);
        helpView = (TextView) findViewById(ViewIds.HELP_VIEW);
        titleView = (TextView) findViewById(ViewIds.TITLE_VIEW);
        
        // The selector reads regions, capturedBitmap and imageView from this activity while
        // drawing.
        imageView = new ImageSelector(this, this);
        FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        imageView.setLayoutParams(imageLayout);
        imageContainer.addView(imageView);
        
        Log.d(TAG + ".onCreate()", "Loaded layout");
        
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(v.isEnabled()) {
                    onOkClicked();
                }
            }
        }); 

        sourceIntent = getIntent();
        parms = (MobileImagingParms) sourceIntent.getParcelableExtra("parms");
        
        List <String>keys = parms.getExtraPaths(); 
        
        // With no extra paths there is a single region named "default".
        if(keys == null) {
        	keys = new ArrayList<String>();
        	keys.add(DEFAULT_REGION_NAME);
        }
        // At most three regions are used, matching the three colors and the three toggle/icon id
        // pairs. Extra keys are ignored.
        int count = Math.min(keys.size(), MAX_REGIONS);
        
        //now set up the regions, loading their prompts and crop specs
        regions = new SelectionRegion[count];
        for(int i = 0; i < regions.length; i++) {
        	regions[i] = new SelectionRegion(this);
        	String key = keys.get(i);
            regions[i].key = key;
            regions[i].color = regionColors[i];
        	String prompt = parms.getSelectionProperty(key, "_prompt");
        	regions[i].helpText = parms.getSelectionProperty(key, "_help");
        	// A crop spec in the parms becomes a pending crop that is applied once the view has a
        	// size.
        	String cropSpec = parms.getSelectionProperty(key, "_crop");
        	if(cropSpec != null) {
        		parseCropSpec(regions[i], cropSpec);
        	}
        	switch(i) {
        	case 0:
            	regions[i].toggle = (ToggleButton) findViewById(ViewIds.REGION_TOGGLE_0);
            	regions[i].icon = (ImageView) findViewById(ViewIds.REGION_IMAGE_0);
        		break;
        	case 1:
            	regions[i].toggle = (ToggleButton) findViewById(ViewIds.REGION_TOGGLE_1);
            	regions[i].icon = (ImageView) findViewById(ViewIds.REGION_IMAGE_1);
        		break;
        	case 2:
            	regions[i].toggle = (ToggleButton) findViewById(ViewIds.REGION_TOGGLE_2);
            	regions[i].icon = (ImageView) findViewById(ViewIds.REGION_IMAGE_2);
        		break;
        	default:
        		break;
        	}
        	// The default label counts from zero, e.g. "Region 0".
        	if(prompt == null) prompt = "Region " + i;
        	regions[i].label = prompt;
        	if(regions[i].helpText == null) {
        		regions[i].helpText = "Select " + prompt;
        	}
        	regions[i].toggle.setTextOn(prompt);
        	regions[i].toggle.setTextOff(prompt);
        	regions[i].toggle.setChecked(i == selectedIndex);
        	regions[i].bitmap = null;
        }
        //now setup backgrounds etc
        selectedIndex = 0;
        findViewById(ViewIds.REGION_BG_0).setBackgroundColor(regionColors[0]);
        if(count > 1) {
        	findViewById(ViewIds.REGION_BG_1).setBackgroundColor(regionColors[1]);
        }
        if(count > 2) {
        	findViewById(ViewIds.REGION_BG_2).setBackgroundColor(regionColors[2]);	
        }
        // Unused toggles and icons are hidden, but they still get the listeners below.
        if(count < 3) {
        	findViewById(ViewIds.REGION_TOGGLE_2).setVisibility(View.INVISIBLE);
        	findViewById(ViewIds.REGION_IMAGE_2).setVisibility(View.INVISIBLE);	
        }
        if(count < 2) {
        	findViewById(ViewIds.REGION_TOGGLE_1).setVisibility(View.INVISIBLE);
        	findViewById(ViewIds.REGION_IMAGE_1).setVisibility(View.INVISIBLE);	
        }
        if(count < 1) {
        	findViewById(ViewIds.REGION_TOGGLE_0).setVisibility(View.INVISIBLE);
        	findViewById(ViewIds.REGION_IMAGE_0).setVisibility(View.INVISIBLE);	
        }
        //... and set up listeners
        findViewById(ViewIds.REGION_TOGGLE_0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.isEnabled()) {
					selectRegion(0);
				}
			}
		});
        
        View.OnLongClickListener tap = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long click, so the click handler does not also run.
				resetRegion(0);
				return true;
			}
		};
        findViewById(ViewIds.REGION_TOGGLE_0).setOnLongClickListener(tap);
        
        findViewById(ViewIds.REGION_TOGGLE_1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.isEnabled()) {
					selectRegion(1);
				}
			}
		});
        
        tap = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				resetRegion(1);
				return true;
			}
		};
        findViewById(ViewIds.REGION_TOGGLE_1).setOnLongClickListener(tap);
        
        findViewById(ViewIds.REGION_TOGGLE_2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.isEnabled()) {
					selectRegion(2); 
				}
			}
		});
        
        tap = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				resetRegion(2);
				return true;
			}
		};
        findViewById(ViewIds.REGION_TOGGLE_2).setOnLongClickListener(tap);
	    // Restored areas replace any crop spec read above. hasArea stays false until updateRegion
	    // turns the fractions into view pixels.
	    if (savedInstanceState != null) {
	    	Log.d(TAG + ".onCreate()","Accessing savedInstanceState bundle");
	    	//restore the selected areas as pending crops; they are applied once the view has a size
	    	for(int i = 0; i < regions.length; i++) {
	    		if(savedInstanceState.containsKey(FLOAT_SELECT_AREA_KEY_PREFIX + i)) {
		    		float[] area = savedInstanceState.getFloatArray(FLOAT_SELECT_AREA_KEY_PREFIX + i);
		    		if(area.length > 3) {
		    			regions[i].relLeft = area[0];
		    			regions[i].relTop = area[1];
		    			regions[i].relWidth = area[2];
		    			regions[i].relHeight = area[3]; 
		    			regions[i].hasArea = false;
		    			regions[i].pendingCrop = true;	
		    			Log.d(TAG, "restored " + i + ": " + regions[i].relLeft + "," + regions[i].relTop + "  " + regions[i].relWidth + "," + regions[i].relHeight);
		    		}
	    		}
	    	}
	    }
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (KeyEvent.KEYCODE_BACK == keyCode) {
           // The repeat count check means a held Back key triggers the cancel only once.
           if (0 == event.getRepeatCount()) {
               onBackClicked();
           }
       }
       //do the regular key processing
       return super.onKeyDown(keyCode, event);
    }
        
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        
        // The thumbnail is loaded again on every resume.
        currentPix = loadPix(sourceIntent, ImageVersion.THUMBNAIL);

        if ( (null != currentPix) && (!currentPix.isRecycled()) ) {
        	Log.d(TAG + ".onResume()", "ipixScaled.getWidth() = " + currentPix.getWidth() + ", ipixScaled.getHeight() = " + currentPix.getHeight());
        	displaySelectionInterface();
        }
        else {
        	Log.e(TAG + ".onResume()", "Cannot access image");
        	setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	Log.d(TAG, "onSaveInstanceState()");
    	//only the relative areas are saved; the bitmaps are rebuilt from them
		for (int i = 0; i < regions.length; i++) {
			if (regions[i].hasArea) {
				float[] saveSelectArea = { 
						regions[i].relLeft,
						regions[i].relTop,
						regions[i].relWidth,
						regions[i].relHeight };
				outState.putFloatArray(FLOAT_SELECT_AREA_KEY_PREFIX + i, saveSelectArea);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
    	// The masked action type, plus the index of the pointer the event refers to.
    	final int action = e.getAction() & MotionEvent.ACTION_MASK;
    	final int cursor = (e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    	SelectionRegion sel = regions[selectedIndex];
    	
    	//touch events grow the rectangle of the selected region
    	if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
    		sel.confirmed = false;
    		sel.icon.setImageResource(DrawableIds.ICON_REGION_UNSET);
    		sel.minX = sel.maxX = (int)e.getX(cursor);
    		sel.minY = sel.maxY = (int)e.getY(cursor);
    	} else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
    		if(!sel.confirmed) {
	    		sel.confirmed = true;
	    		sel.icon.setImageResource(DrawableIds.ICON_REGION_SET);
    		}
    		//and use MOTION as the action
    	}
    	// Moves only grow the rectangle to include each point; it never shrinks within one
    	// gesture.
    	if(action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
    		int x = (int)e.getX(cursor);
    		int y = (int)e.getY(cursor);
    		sel.minX = Math.min(sel.minX, x);
    		sel.minY = Math.min(sel.minY, y);
    		sel.maxX = Math.max(sel.maxX, x);
    		sel.maxY = Math.max(sel.maxY, y);
    	} else if(action == MotionEvent.ACTION_CANCEL) {
    		// resetRegion clears the area and refreshes the views itself
    		resetRegion(selectedIndex);
    		return true;
    	}
    	// Every other handled event marks the region as having an area and refreshes its crop preview.
    	sel.hasArea = true;
    	updateRegion(sel, true);
    	imageView.invalidate();
		return true;
	}
}
