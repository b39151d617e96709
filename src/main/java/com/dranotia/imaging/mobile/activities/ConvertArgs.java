/*
 * Builds the argument list for the image converter from a parm set. addImageArgs appends, in
 * order, the clean flag, optional clean parms, resolution and vertical scale, white point and
 * exactly one crop argument. addColorDepthArgs appends at most one depth flag. convertThumbnail
 * calls the two in that order, appends the input and output paths, and passes the array to
 * Mrc.mrcPdf. Besides appending arguments, addImageArgs writes THUMB_V_SCALE back into the parms
 * when building a thumbnail.
 */
package com.dranotia.imaging.mobile.activities;

import android.util.Log;

import com.dranotia.imaging.mobile.activities.shared.ParmKeys;
import com.dranotia.imaging.mobile.activities.shared.ValueNames;
import com.dranotia.imaging.mrc.Mrc;

import java.util.Vector;

public class ConvertArgs
{
    /**
     * A depth recognized from FORCE_COLOR_DEPTH wins and returns at once. Otherwise the flag
     * follows type and format: a "Check" type (case ignored) gets -d1 for TIFF and -d8 for JPEG,
     * while a photo gets -d24 for either.
     */
    public static void addColorDepthArgs(MobileImagingParms iParms, Vector<String> oArgs, OutputFormat outputFormat)
    {
        switch (ColorDepth.fromString(iParms.getProperty(ParmKeys.FORCE_COLOR_DEPTH)))
        {
        case DEPTH_BW:
            oArgs.add("-d1");
            return;
        case DEPTH_MONO:
            oArgs.add("-d8");
            return;
        case DEPTH_COLOR:
            oArgs.add("-d24");
            return;
        case DEPTH_AUTO:
            oArgs.add("-d0");
            return;
        // Any other depth value falls through to the type and format defaults below.
        default:
            break;
        }

        // Default depends on type and output format...
        String type = iParms.getType();
        if (outputFormat == OutputFormat.eTIFF)
        {
            if (ValueNames.RECEIPT.equalsIgnoreCase(type) || ValueNames.CHECK.equalsIgnoreCase(type))
            {
                // default to B/W tif check/receipt
                oArgs.add("-d1");
            }
            else
            {
                oArgs.add("-d24");
            }
        }
        else if (outputFormat == OutputFormat.eJPEG)
        {
            if (ValueNames.RECEIPT.equalsIgnoreCase(type) || ValueNames.CHECK.equalsIgnoreCase(type))
            {
                // default to GRAY jpg check/receipt
                oArgs.add("-d8");
            }
            else
            {
                oArgs.add("-d24");
            }
        }
        else if (outputFormat == OutputFormat.ePREVIEW)
        {
        	// do nothing...
        }
        else
        {
            oArgs.add("-d24");
        }
    }

    /**
     * Appends image arguments in a fixed order: clean, clean parms, resolution, vertical scale,
     * white point, crop. With forThumb set, the resolution flag is left out and the vertical scale
     * is stored in THUMB_V_SCALE.
     */
    public static void addImageArgs(MobileImagingParms iParms, Vector<String> oArgs, boolean forThumb, CleanMode cleanMode)
    {
        boolean enableClean;

        switch (cleanMode)
        {
        case FORCE_CLEAN:
            enableClean = true;
            break;
        case DISABLE_CLEAN:
            enableClean = false;
            break;
        default:
            // FROM_PARMS reads enableClean; parseBoolean yields false for a missing value or for
            // anything other than "true" in any case.
            enableClean = Boolean.parseBoolean(iParms.getProperty(ParmKeys.ENABLE_CLEAN));
            break;
        }

        if (enableClean)
        {
            oArgs.add("-L1");
        }
        else
        {
            oArgs.add("-L0");
        }
        String cleanFactor = iParms.getProperty(ParmKeys.CLEAN_FACTOR);
        // A clean factor is appended after six fixed values, e.g. factor 3 gives
        // --cleanparms=10,10,20,80,15,50,3.
        if (cleanFactor != null)
        {
            // custom cleaning.
            oArgs.add("--cleanparms=" + "10,10," + "20,80," + "15,50," + cleanFactor);
        }

        boolean scaled = false;
        ScaleResult scaleResult = new ImageUtilities().sizeFromParms(iParms);
        // A non-null ScaleResult means the parms call for resizing; scaled then also selects the
        // corner-quad crop form below.
        if (scaleResult != null)
        {
            scaled = true;
            if (!forThumb)
            {
            	// for thumbnail, the resolution parm is not set.
            	float scaleX;
                // When the vertical scale lies strictly between 0 and 1, the horizontal factor is
                // divided by it, e.g. scaleX 0.5 and scaleY 0.25 give -r2.0; otherwise scaleX goes
                // through unchanged.
                if ((0 < scaleResult.scaleY) && (1.0 > scaleResult.scaleY))
                {
                    scaleX = scaleResult.scaleX / scaleResult.scaleY;
                }
                else
                {
                    scaleX = scaleResult.scaleX;
                }
                oArgs.add("-r" + scaleX);
            }
            else
            {
                iParms.setProperty(ParmKeys.THUMB_V_SCALE, Float.toString(scaleResult.scaleY));
            }
            // The vertical scale is passed for thumbnails as well as full images.
            oArgs.add("-V" + scaleResult.scaleY);
        }
        else
        {
            // NOT scaled
            String resolution = iParms.getProperty("resolution");
            if ((resolution != null) && !forThumb)
            {
            	// for thumbnail, do not set resolution
                oArgs.add("-r" + resolution);
            }
            // A vScale parm alone also counts as scaled, which switches the crop below to the -C
            // form.
            String vScale = iParms.getProperty("vScale");
            if (vScale != null)
            {
                oArgs.add("-V" + vScale);
                scaled = true;
            }
        }

        String whitepoint = iParms.getProperty(ParmKeys.WHITEPOINT);
        if (whitepoint != null)
        {
            oArgs.add("-w" + whitepoint);
        }

        String crop = null;
        // PERSPECTIVE uses the stored quad as it is; every other crop method uses the rectangle.
        CropType cropType = iParms.getCropMethod();
        if (cropType != null)
        {
            switch (cropType)
            {
            case PERSPECTIVE:
                String cropQuad = iParms.getCropQuad();
                if (cropQuad.length() > 0)
                {
                    // expects two points for each corner in the order: UL, LL, LR, UR
                    crop = "-C" + cropQuad;
                }
                break;
            default:
                String cropRect = iParms.getCropRect();
                if (cropRect.length() > 0)
                {
                    // An unscaled image takes the rectangle as -T; once scaled, it is expanded to
                    // four corners and sent as -C.
                    if (!scaled)
                    {
                        crop = "-T" + cropRect; // [0..1] coordinates: left, top, right, bottom
                    }
                    else
                    {
                        crop = "-C" + ImageUtilities.expandCorners(cropRect);
                    }
                }
                break;
            }
        }
        // Without a usable crop, the whole image is selected in the form that scaled picks; the
        // quad lists UL, LL, LR, UR as (0,0), (0,1), (1,1), (1,0).
        if (crop == null)
        {
            if (!scaled)
            {
                crop = "-T0,0,1,1";
            }
            else
            {
                crop = "-C0.0,0.0, 0.0,1.0, 1.0,1.0, 1.0,0.0";
            }
        }
        oArgs.add(crop);
    }

    /***************************************************************************************
     * convertThumbnail
     *
     * Builds the image and color depth arguments for a thumbnail and runs the
     * converter from the input file to the output file.
     *
     **************************************************************************************/
    public static boolean convertThumbnail(MobileImagingParms jParms, String warpInputFile,
    								String tmpBmpFile, CleanMode cleanMode)
    {
        Vector<String> cmd = new Vector<String>();

        // The thumbnail pass omits -r and records the vertical scale in jParms; ePREVIEW adds a
        // depth flag only when one is forced.
        addImageArgs(jParms, cmd, true, cleanMode);
        addColorDepthArgs(jParms, cmd, OutputFormat.ePREVIEW);
        // The two paths go last, after every option argument.
        cmd.add(warpInputFile);
        cmd.add(tmpBmpFile);

        Log.d("MobileImagingPlugin", "convertThumbnail");
        Mrc.mrcPdf(cmd.toArray(new String[0]));

        // true is returned once the converter call returns.
        return true;
    }
}
