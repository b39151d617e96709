/*
 * Geometry and file helpers for captured images, built around normalized crop data held in parms
 * strings. Crop data comes in two forms: a rectangle "left,top,width,height" and a quad of four
 * corners. expandCorners turns the first into the second, and rotateRect and rotateCorners
 * re-orient each form for a picture rotation. cropBox turns either form into the native crop
 * output size, and fitToSize uses that size to compute scale factors against a physical paper
 * size. The remaining helpers shrink an image for the screen and copy files.
 */
package com.dranotia.imaging.mobile.activities;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Scale;
import com.dranotia.imaging.mrc.Crop;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImageUtilities {

	private static final String TAG = "MIUtilities";

    /**
     * Width and height are those of the unrotated original; passing -1 for either one takes that
     * value from parms instead.
     */
    public static Box cropBox(MobileImagingParms parms, int origWidth, int origHeight)
    {
    	Box box = null;

    if ( -1 == origWidth )
        origWidth = parms.getOrigWidth();

    if ( -1 == origHeight)
        origHeight = parms.getOrigHeight();

    // pull corners or rectangel coords from parms
    FPoint[] corners = null;

    // Only PERSPECTIVE reads the quad string; every other crop method reads the rectangle string.
    switch( parms.getCropMethod() )
    {
    case PERSPECTIVE:
        corners = FPoint.fromString( parms.getCropQuad() );
        break;
    default:
        FPoint origin_corners[] = FPoint.fromString( parms.getCropRect() );

        // A rectangle string that fails to parse leaves corners null, which leads to an uncropped
        // box below.
        if( origin_corners != null )
        {
            float fleft = origin_corners[0].x;
            float ftop = origin_corners[0].y;
            float fwidth = origin_corners[1].x;
            float fheight = origin_corners[1].y;

            // convert to corners
            corners = new FPoint[4];

            // Corners are built in the order (left,top), (left,bottom), (right,bottom),
            // (right,top), the same order expandCorners writes.
            corners[0] = new FPoint( fleft, ftop );
            corners[1] = new FPoint( fleft, ftop + fheight );
            corners[2] = new FPoint( fleft + fwidth, ftop + fheight );
            corners[3] = new FPoint( fleft + fwidth, ftop );
        }
        }

    // compute output size with native crop method
    int cropWidth, cropHeight;

    int picRotation = parms.getPicRotation();
    // A quarter-turn rotation swaps the frame the crop applies to, e.g. a 3000x4000 original
    // rotated 90 is cropped as 4000x3000.
    if ( 90 == picRotation || 270 == picRotation)
    {
        cropWidth = origHeight;
        cropHeight = origWidth;
    }
    else            // 0 or 180
    {
        cropWidth = origWidth;
        cropHeight = origHeight;
    }

    // Get estimate on the crop size using the JNI method
    if ( null != corners )
    	box = Crop.getCropOutputSize( cropWidth, cropHeight, corners[0].x, corners[0].y, corners[3].x, corners[3].y, corners[1].x, corners[1].y, corners[2].x, corners[2].y); // actual from native crop output
    else
    	box = new Box(0, 0, cropWidth, cropHeight); // No crop.    	

		return box;
    }


	public static Pix scaleToDisplay(Display display,
			Pix pix) {

		// Displays whose short side is under 720 pixels are treated as if scaled up to that size,
		// so small screens still get a usable image.
		final float ASSUMED_MINIMUM_SIZE = 720f;

		Point size = new Point();
		DisplayUtils.getSize(display, size);
		int w = size.x;
		int h = size.y;
		int displayW = Math.min(w, h);
		int displayH = Math.max(w, h);

		// treat the short side of a small display as at least the assumed minimum size
		if (ASSUMED_MINIMUM_SIZE > displayW) {
			// The long side keeps the aspect ratio, e.g. a 480x800 display becomes 720 by
			// round(800*720/480) = 1200.
			int newH = Math.round(displayH * ASSUMED_MINIMUM_SIZE / displayW);
			Log.d(TAG, "small display: upsizing from " + displayH + "x" + displayW + " to " + newH
					+ "x" + (int) ASSUMED_MINIMUM_SIZE);
			displayW = (int) ASSUMED_MINIMUM_SIZE;
			displayH = newH;
		}

		int targetW, targetH;
		int srcW = pix.getWidth();
		int srcH = pix.getHeight();

		// The display's long side follows the image's long side; a square image counts as
		// portrait.
		if (srcW > srcH) {
			// if source pic is landscape
			targetW = displayH;
			targetH = displayW;
		} else {
			targetW = displayW;
			targetH = displayH;
		}

		// The smaller ratio is taken so the whole image fits, e.g. a 3000x4000 image on a 720x1200
		// target gives min(0.24, 0.3) = 0.24.
		float scale = Math.min((float) targetW / (float) srcW, (float) targetH / (float) srcH);
		Pix out_pix;
		// Only reductions below 0.8 are applied; milder reductions and any enlargement fall
		// through to pix.copy().
		if (scale < 0.8f) {
			Log.d(TAG, "scale down from " + srcW + "x" + srcH + " for display " + displayH + "x"
					+ displayW + " scale=" + scale);

			out_pix = Scale.scaleToSize(pix, targetW, targetH,
					Scale.ScaleType.FIT_SHRINK,
					Scale.ScaleMethod.PixScaleSmooth);
			Log
					.d(TAG, "scaled down to " + out_pix.getWidth() + "x"
							+ out_pix.getHeight());
		}
		else {
			out_pix = pix.copy();
		}

		return out_pix;
	}

	/**
	 * Expand Rectangular corner data to quad format
	 */

	public static String expandCorners(String corners) {
		// Only the first two points are used, as origin and size; extra values are ignored.
		FPoint in_pts[] = FPoint.fromString(corners);

		// A string with fewer than two points is returned unchanged.
		if (in_pts.length >= 2) {
			// parse into origin and size
			float fleft = in_pts[0].x;
			float ftop = in_pts[0].y;
			float fwidth = in_pts[1].x;
			float fheight = in_pts[1].y;

			// convert to corners
			FPoint pt1 = new FPoint(fleft, ftop);
			FPoint pt2 = new FPoint(fleft, ftop + fheight);
			FPoint pt3 = new FPoint(fleft + fwidth, ftop + fheight);
			FPoint pt4 = new FPoint(fleft + fwidth, ftop);

			// E.g. "0.25,0.5,0.5,0.25" becomes "0.25,0.5,0.25,0.75,0.75,0.75,0.75,0.5".
			corners = pt1.x + "," + pt1.y
					+ "," + pt2.x + ","
					+ pt2.y + "," + pt3.x
					+ "," + pt3.y + ","
					+ pt4.x + "," + pt4.y;
		}

		return corners;
	}

	/**
	 * Rotate a string containing normalized coordinates at location 'rect' and return the rotated coordinates.<br>
	 * 
	 * @param corners - A string containing normalized coordinates where x and y values are between 0 and 1.
	 * @param degrees - The angle used to rotate the corner coordinates.
	 * @return - A new string containing the rotated coordinates.
	 */
	public static String rotateCorners( String corners, int degrees )
	{
	    // align corners with rotation of image
	    if( corners != null )
	    {
	        // Strings under 16 characters, or angles under 90, are returned unchanged without
	        // parsing.
	        if( corners.length() >= 16 && degrees >= 90 )
	        {
	            FPoint inpts[] = FPoint.fromString( corners );
	            if( inpts.length >= 2 )
	            {
	                FPoint inpt0 = inpts[0];
	                FPoint inpt1 = inpts[1];
	                FPoint inpt2 = inpts[2];
	                FPoint inpt3 = inpts[3];

	                FPoint outpt0, outpt1, outpt2, outpt3;
	                // Each case picks which input corner lands in each output slot before rotating
	                // it, so that the corner order matches the turned image.
	                switch( degrees )
	                {
                    case 90:
                        outpt0 = FPoint.rotate( inpt3, degrees );
                        outpt1 = FPoint.rotate( inpt2, degrees );
                        outpt2 = FPoint.rotate( inpt0, degrees );
                        outpt3 = FPoint.rotate( inpt1, degrees );
                        break;
                    case 180:
                        outpt0 = FPoint.rotate( inpt2, degrees );
                        outpt1 = FPoint.rotate( inpt1, degrees );
                        outpt2 = FPoint.rotate( inpt3, degrees );
                        outpt3 = FPoint.rotate( inpt0, degrees );
                        break;
                    case 270:
                        outpt0 = FPoint.rotate( inpt1, degrees );
                        outpt1 = FPoint.rotate( inpt0, degrees );
                        outpt2 = FPoint.rotate( inpt2, degrees );
                        outpt3 = FPoint.rotate( inpt3, degrees );
                        break;
                    // For other angles of 90 or more, such as 360, rotate leaves each point as it
                    // is. Together with the output order below, this permutation gives the input
                    // points back in their original order, reformatted.
                    default:
                        outpt0 = FPoint.rotate( inpt0, degrees );
                        outpt1 = FPoint.rotate( inpt3, degrees );
                        outpt2 = FPoint.rotate( inpt1, degrees );
                        outpt3 = FPoint.rotate( inpt2, degrees );
                        break;
	                }
                    // The points are written in the order 0, 2, 3, 1, not in the order of the
                    // variables.
                    corners = outpt0.x + "," +
                        outpt0.y + "," +
                        outpt2.x + "," +
                        outpt2.y + "," +
                        outpt3.x + "," +
                        outpt3.y + "," +
                        outpt1.x + "," +
                        outpt1.y;
	            }
	        }
	    }
	    return corners;
	}

	/**
	 * copyFile
	 * 	Create a copy of 'srcPath' and place it in 'destPath'.<br>
	 * 
	 * @param srcPath
	 * @param destPath
	 * @return null on success, otherwise an error description
	 */

	public static String copyFile(String srcPath, String destPath) {
		String returnVal = null;

		// Identical paths return success at once; opening the destination with FileOutputStream
		// would otherwise truncate the source before it is read.
		if (srcPath.equals(destPath)) {
			returnVal = null;
		} else {
			try {
				FileInputStream srcStream = new FileInputStream(srcPath);
				FileOutputStream destStream = new FileOutputStream(destPath);
				FileChannel src = srcStream.getChannel();
				FileChannel dest = destStream.getChannel();
				if (src != null && dest != null) {
					// Copies the whole source in one channel transfer starting at destination
					// position 0.
					dest.transferFrom(src, 0, src.size());
					returnVal = null;
				} else {
					returnVal = "Image copy error: null src or dest";
				}

				if (src != null) {
					src.close();
					srcStream.close();
				}
				if (dest != null) {
					dest.close();
					destStream.close();
				}
			} catch (IOException e) {
				// Failures are reported as the exception text in the return value, never thrown.
				returnVal = e.toString();
			} catch (NullPointerException e) {
				returnVal = e.toString();
			}
		}
		return returnVal;
	}
	
	/**
	 * Rotate a string containing normalized coordinates at location 'rect' and return the rotated coordinates.<br>
	 * 
	 * @param rect - A string containing normalized coordinates where x and y values are between 0 and 1.
	 * @param degrees - The angle used to rotate the normalized coordinates.
	 * @return - A new string containing the rotated normalized coordinates.
	 */
	public static String rotateRect( String rect, int degrees )
	{
	    // align corners with rotation of image
	    if( rect != null )
	    {
	        // Strings under 8 characters, or angles under 90, are returned unchanged.
	        if( rect.length() >= 8 && degrees >= 90 )
	        {
	            float fleft, ftop, fwidth, fheight;

	            FPoint corners[] = FPoint.fromString( rect );
	            if( corners.length >= 2 )
	            {
	                fleft = corners[0].x;
	                ftop = corners[0].y;
	                fwidth = corners[1].x;
	                fheight = corners[1].y;

	                switch( degrees )
	                {
                    // Worked for "0.25,0.125,0.5,0.25": left becomes 1-0.25-0.5 = 0.25, then
                    // left/top and width/height swap, giving "0.125,0.25,0.25,0.5".
                    case 90:
                        fleft = 1 - fleft - fwidth;
                        final float tmp = fleft;
                        fleft = ftop;
                        ftop = tmp;
                        final float tmp_wh = fwidth;
                        fwidth = fheight;
                        fheight = tmp_wh;
                        break;
                    case 180:
                        // Mirrors both axes, e.g. "0.25,0.125,0.5,0.25" gives
                        // "0.25,0.625,0.5,0.25".
                        fleft = 1 - fleft - fwidth;
                        ftop = 1 - ftop - fheight;
                        break;
                    case 270:
                        ftop = 1 - ftop - fheight;
                        final float tmpleft = ftop;
                        ftop = fleft;
                        fleft = tmpleft;
                        final float tmpwidth = fwidth;
                        fwidth = fheight;
                        fheight = tmpwidth;
                        break;
                    default:
                        // Unlike rotateCorners, any other angle returns the original string
                        // untouched.
                        return rect;
	                }
                    rect = fleft + "," + ftop +
                        "," + fwidth + "," + fheight;
	            }
	        }
	    }
	    return rect;
	}

	/*
	 * Obtain a ScaleResult from the image's physical size property
	 */
	public ScaleResult sizeFromParms(MobileImagingParms parms) {
		ScaleResult scaleResult = null;
		String sizeString = parms.getProperty("imagePhysicalSize");
		if (sizeString != null) {
			// The orientation flag passed to parseSize is true when the crop is taller than it is
			// wide.
			float csize[] = PaperSize.parseSize(sizeString, (parms.getCropHeight() > parms.getCropWidth()));
			float physWidth = csize[0];
			float physHeight = csize[1];
			scaleResult = fitToSize(parms, physWidth, physHeight);
		}
		return scaleResult;
	}

	/*
	 * Determine scale factors for physWidth and physHeight
	 */
	public ScaleResult fitToSize(MobileImagingParms parms, float physWidth, float physHeight) {
		// Width and height both equal to -2 mean automatic sizing; otherwise both must be
		// positive, or the result is null.
		boolean auto = (-2.0f == physHeight) && (-2.0f == physWidth);
		ScaleResult scaleResult = null;
		if (!auto && !(physHeight > 0.0f && physWidth > 0.0f)) {
			return null;
		} else {
			scaleResult = new ScaleResult(this);
		}
		float resizeFactor = parms.getThumbScale();
		int estWidth = Math.round(parms.getCropWidth() * resizeFactor);
		int estHeight = Math.round(parms.getCropHeight() * resizeFactor );
		// Rounds up to a multiple of 8, e.g. 1001 becomes 1008 and 1000 stays 1000.
		estWidth = (estWidth + 7 ) & (~7);
		estHeight = (estHeight + 7 ) & (~7);

		Box outBox = null;

		// The native crop size replaces the estimate whenever it is available; the estimate is
		// kept only for the log comparison.
		outBox = cropBox(parms, parms.getOrigWidth(), parms.getOrigHeight());

        if( null != outBox )
        {
            Log.d( "fitToSize", "cropOutputSize " + outBox.getWidth() + "x" + outBox.getHeight() + " / orig "
                    + parms.getOrigWidth() + "x" + parms.getOrigHeight() );
            Log.d( "fitToSize", "estSize compare at " + estWidth + "x" + estHeight + " diff->"
                    + (estWidth - outBox.getWidth()) + "," + (estHeight - outBox.getHeight()) );
            estWidth = outBox.getWidth();
            estHeight = outBox.getHeight();
        }
        else
            Log.d( "fitToSize", "fix your code; crop box is null" );

		if (auto)
		{
		    // Automatic sizing gives the fixed pair 100 and 0 instead of computed factors.
		    scaleResult.scaleX = 100.0f;
		    scaleResult.scaleY = 0.0f;
		}
		else
		{
		    // scaleX is pixels per physical unit of width, and scaleY compares the vertical
		    // density with it. E.g. 1700 px over 8.5 gives 200, and with height 11 over 2200 px,
		    // scaleY = 200*11/2200 = 1.0.
		    scaleResult.scaleX = (float)estWidth / physWidth;
		    scaleResult.scaleY = scaleResult.scaleX * physHeight / estHeight;
		}
		return scaleResult;
	}
}
