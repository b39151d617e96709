/*
 * Runs crop detection for one Leptonica image on a loader background thread and turns the result
 * into four corner points, both in pixels and as fractions of the image size. Rectangular mode
 * asks Crop for a box and perspective mode asks for corners; when nothing is found, a box over the
 * whole image is used. onStartLoading reuses a finished result instead of detecting again.
 */
package com.dranotia.imaging.mobile.crop;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pix;
import com.dranotia.imaging.mobile.activities.CropType;
import com.dranotia.imaging.mobile.activities.FPoint;
import com.dranotia.imaging.mrc.Crop;

public class CropLoader extends AsyncTaskLoader {
    private static final String TAG = "CropLoader";

    private Pix pix;
    private float imageWidth;
    private float imageHeight;
    private CropType mode;
    private String label;
    /**
     * Both arrays stay null until computeCrop runs on a non-null image. With a null pix, success
     * is reported but they remain null.
     */
    private Point[] cropPoints = null;
    private FPoint[] normalizedCorners = null;
    private Boolean succeeded = false;

    public CropLoader(Context context, Pix pix, CropType mode, String label) {
        super(context);
        this.pix = pix;
        this.mode = mode;
        this.label = label;
    }

    public Boolean computeCrop() {
        Boolean success;
        int[] boxParams = new int[]{40, 85, 4, 20};

        if (pix == null) {
            succeeded = true;
            success = true;
        } else {
            imageWidth = pix.getWidth();
            imageHeight = pix.getHeight();

            cropPoints = null;
            Box cropBox = null;
            if (mode == CropType.RECTANGULAR) {
                cropBox = Crop.getCropBox(pix, boxParams);
            } else if (mode == CropType.PERSPECTIVE) {
                cropPoints = Crop.getCorners(pix);
            }

            /*
            If a border is not found we set the cropBox to cover the entire image
             */
            if (cropPoints == null) {
                if (cropBox == null) {
                    Log.i(TAG, "Defaulting to cropping the entire image");
                    int x = 0;
                    int y = 0;
                    int w = pix.getWidth();
                    int h = pix.getHeight();
                    cropBox = new Box(x, y, w, h);
                }

                // Box corners are laid out top-left, bottom-left, bottom-right, top-right, the
                // order that CropCorners.setCornersFromString reads.
                cropPoints = new Point[4];

                cropPoints[0] = new Point(cropBox.getX(), cropBox.getY());
                cropPoints[1] = new Point(cropBox.getX(), cropBox.getY() + cropBox.getHeight());
                cropPoints[2] = new Point(cropBox.getX() + cropBox.getWidth(), cropBox.getY() + cropBox.getHeight());
                cropPoints[3] = new Point(cropBox.getX() + cropBox.getWidth(), cropBox.getY());
            }

            normalizedCorners = new FPoint[4];
            // Dividing by the float dimensions gives fractions: x 40 in an 800-pixel-wide image
            // becomes 0.05.
            normalizedCorners[0] = new FPoint(cropPoints[0].x / imageWidth, cropPoints[0].y / imageHeight);
            normalizedCorners[1] = new FPoint(cropPoints[1].x / imageWidth, cropPoints[1].y / imageHeight);
            normalizedCorners[2] = new FPoint(cropPoints[2].x / imageWidth, cropPoints[2].y / imageHeight);
            normalizedCorners[3] = new FPoint(cropPoints[3].x / imageWidth, cropPoints[3].y / imageHeight);

            // Releases the image once its size and corners have been copied into the plain arrays
            // above.
            pix.recycle();

            success = true;
            succeeded = success;
        }

        return success;
    }

    @Override
    public Object loadInBackground() {
        return computeCrop();
    }

    @Override
    protected void onStartLoading() {
        // A cached success is delivered directly, so a restart does not run detection again on the
        // image that was already recycled.
        if (succeeded) {
            deliverResult(succeeded);
        } else {
            forceLoad();
        }
    }

    public Point[] getCropPoints() {
        return cropPoints;
    }

    public FPoint[] getNormalizedCorners() {
        return normalizedCorners;
    }

    public CropType getMode() {
        return mode;
    }

    public String getLabel() {
        return label;
    }
}
