package com.dranotia.imaging.mobile.crop;

import android.graphics.Point;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pix;
import com.dranotia.imaging.mobile.activities.CropType;
import com.dranotia.imaging.mrc.Crop;

/**
 * A background thread responsible for finding the crop corners in the
 * supplied Pix image and reporting back via the supplied Messenger
 * with the given message values once the crop corners have been detected.
 */
public class CropThread extends Thread {
    private static final String TAG = "CropThread";
    public static final int MSG_RECYCLE = 0;

    private Pix pix;
    private CropType mode;
    private Point[] corners;
    private int completionWhat;
    private int completionArg;
    protected boolean finished;
    protected boolean recycleRequested;

    /**
     * The Messenger over which completion is signaled
     */
    private Messenger resultMessenger;

    /*
     * Sent as the replyTo of the completion message so the receiver
     * can send recycle requests back to this thread
     */
    private Messenger callbackMessenger;

    /**
     * Same values as CropLoader's boxParams.
     */
    private int[] boxParams = new int[]{40, 85, 4, 20};

    /**
     * Creates a CropThread with the given parameters.
     *
     * @param image                 Pix to be cropped.
     * @param cropMode              CropType.RECTANGULAR or CropType.PERSPECTIVE
     * @param resultMessenger       The Messenger used to deliver notification of completion; must not be null.
     * @param completionMessageWhat The "what" value of the message sent upon completion.
     * @param completionMessageArg  The arg1 value of the message sent upon completion.
     */
    public CropThread(Pix image, CropType cropMode,
                      Messenger resultMessenger, int completionMessageWhat, int completionMessageArg) {
        if (image == null ||
                resultMessenger == null ||
                ((cropMode != CropType.RECTANGULAR) && (cropMode != CropType.PERSPECTIVE))) {
            throw new IllegalArgumentException();
        }

        pix = image;
        mode = cropMode;
        this.resultMessenger = resultMessenger;
        completionWhat = completionMessageWhat;
        // The handler binds to the Looper of the thread calling this constructor, so that thread
        // must have one. Recycle messages are handled there, not on this thread.
        callbackMessenger = new Messenger(new CropThreadHandler(this));
        completionArg = completionMessageArg;
        corners = null;
        finished = false;
        recycleRequested = false;
        // Detection runs at the lowest priority.
        setPriority(MIN_PRIORITY);
    }

    /**
     * Returns the stored array itself, not a copy. Returns null until run() has finished and
     * reported.
     */
    public Point[] getCropCorners() {
        Log.d(TAG, "getCropCorners()");
        Point[] copyOfCorners;

        if (finished) {
            copyOfCorners = corners;
        } else {
            Log.w(TAG, "Unable to get crop corners: Cropping not completed");
            copyOfCorners = null;
        }

        return copyOfCorners;
    }

    /**
     * Releases the image and drops the detected corners.
     */
    public void recycle() {
        if (pix != null && !pix.isRecycled()) {
            pix.recycle();
        }
        corners = null;
    }

    /**
     * Finds the crop corners and sends the completion message to the
     * resultMessenger, unless a recycle was requested meanwhile.
     */
    @Override
    public void run() {
        Box cropBox = null;

        Log.d(TAG, "run()");
        finished = false;
        corners = null;

        if (mode == CropType.RECTANGULAR) {
            Log.i(TAG, "Running getCropBox()...");
            cropBox = Crop.getCropBox(pix, boxParams);

            if (cropBox != null) {
                Log.d(TAG, "CropBox: x = " + cropBox.getX() + ", y = " + cropBox.getY() +
                        "\n\theight = " + cropBox.getHeight() +
                        "\n\twidth = " + cropBox.getWidth()
                );
            } else {
                Log.d(TAG, "Crop.getCropBox failed");
            }
        } else if (mode == CropType.PERSPECTIVE) {
            corners = Crop.getCorners(pix);

            if (corners == null) {
                Log.i(TAG, "Unable to find cropCorners");
            }
        }

        // Make full-image crop box by default
        if (corners == null) {
            if (cropBox == null) {
                Log.i(TAG, "Defaulting to cropping the entire image");
                int x = 0;
                int y = 0;
                int w = pix.getWidth();
                int h = pix.getHeight();
                cropBox = new Box(x, y, w, h);
            }

            corners = new Point[4];

            // Default order is topLeft, topRight, bottomLeft, bottomRight, which differs from
            // CropLoader.
            corners[0] = new Point(cropBox.getX(), cropBox.getY());//(0, 0);
            corners[1] = new Point(cropBox.getX() + cropBox.getWidth(), cropBox.getY());//(width, 0);
            corners[2] = new Point(cropBox.getX(), cropBox.getY() + cropBox.getHeight());//(0, height);
            corners[3] = new Point(cropBox.getX() + cropBox.getWidth(), cropBox.getY() + cropBox.getHeight());//(width, height);
        } else { //If we did detect corners from Crop, reorder corners 1, 2 and 3
            // Resulting order is old [0, 3, 1, 2]. E.g. detected A, B, C, D becomes A, D, B, C.
            Point temp = corners[1];
            corners[1] = corners[3];
            corners[3] = corners[2];
            corners[2] = temp;
        }

        // A recycle arrived while running: the image is released instead of reported. finished
        // stays false, so getCropCorners returns null and no completion message is sent.
        if (recycleRequested) {
            recycleRequested = false;
            finished = false;
            recycle();
        } else {
            finished = true;
            // Let the receiver know we've completed.
            Message message = new Message();
            message.what = completionWhat;
            message.arg1 = completionArg;
            // Lets the receiver send MSG_RECYCLE back to this thread's handler.
            message.replyTo = callbackMessenger;
            // A failed send is only logged. finished is already true, so the corners stay
            // retrievable.
            try {
                resultMessenger.send(message);
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to send crop-completion message");
                e.printStackTrace();
            }
        }
    }
}
