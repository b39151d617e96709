/*
 * Runs a still-photo capture screen: it opens the device camera, shows a live preview, tracks
 * device motion from accelerometer events, and takes a picture once a pending capture finds the
 * device still enough, or at once in shake mode. The JPEG callback decodes and scales the image,
 * shows it in place of the preview, writes the original bytes and a scaled JPEG to paths held in
 * the parms object, and can write a second set turned a further 90 degrees. It then finishes with
 * the parms in the result intent. Static fields carry flags, sensor filter state and flash tables
 * between the sensor handler, the camera callbacks and the menu. The lifecycle order matters:
 * onCreate reads parms and binds views, onResume registers sensors, builds the orientation and
 * click listeners and opens the camera, and onPause releases the camera and the sensors.
 */
package com.dranotia.imaging.mobile.capture;

import static android.hardware.Camera.Parameters.FLASH_MODE_AUTO;
import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_ON;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Rotate;
import com.googlecode.leptonica.android.WriteFile;
import com.dranotia.imaging.LayoutIds;
import com.dranotia.imaging.MenuIds;
import com.dranotia.imaging.StringIds;
import com.dranotia.imaging.ViewIds;
import com.dranotia.imaging.mobile.activities.ImageUtilities;
import com.dranotia.imaging.mobile.activities.MobileImagingParms;
import com.dranotia.imaging.mobile.crop.PixFileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is both the sensor listener and the seek bar listener, so accelerometer events and
 * slider moves for the two sliders all arrive on this one instance.
 */
public class CaptureActivity extends FragmentActivity implements
        SensorEventListener, SeekBar.OnSeekBarChangeListener {
    private final static String TAG = "CaptureActivity";
    private static final String KEEP_CAPTURE_KEY = "keep_capture";
	private static final String CAMERA_RESOLUTION_KEY = "camera_resolution";
    /**
     * Appended to the cache directory path to build defaultUri, which becomes outputUri when the
     * launching intent carries no data Uri.
     */
    private static final String CAPTURE_FILE_PATH = "/capture.jpg";
    static final long SHUTTER_TIMEOUT_MS = 5000;
    /**
     * Prefix of the log line in onSensorChanged that reports the milliseconds from
     * captureStartTime to the moment the picture was requested.
     */
    static final String ELAPSED_LOG_PREFIX = "Capture elapsed msec = ";
    protected final static int RESULT_MODE_PICTURE = 1;
    protected final static int RESULT_MODE_PREVIEW = 2;
    protected static final String IMAGE_CAPTURE_KEY = "img_capture";
    /**
     * Key under which finish puts errorInfo into the result intent, which happens only on the
     * cancelled path.
     */
    public final static String ERROR_INFO_EXTRA = "com.dranotia.imaging.mobile.errorInfo";
    // Used for calculating proper rotation values; it is a combination of
    // 360 and the default rotation normally obtained through the default
    // display.
    static int displayRotationValue = 360 * 2;
    /**
     * Loaded from the "enableCameraMenu" parm in onCreate. While false, no options menu is kept
     * and toggleShakeMode does nothing.
     */
    protected static boolean cameraMenuEnabled = false;
    protected static boolean antiShakeEnabled = true;
    protected static boolean pictureSaved = false;
    /**
     * When true, a pending capture fires on the next sensor event whatever the motion level. With
     * the camera menu disabled, onCreate fixes it to the opposite of antiShakeEnabled.
     */
    protected static boolean shakeMode = false;
    /**
     * Toggled from the menu. When true, the JPEG callback writes a second original and scaled
     * image at a rotation 90 degrees past pictureRotation.
     */
    protected static boolean autoCaptureEnabled = false;

    /**
     * Byte count of the last successful savePicture write. readImageData allocates exactly this
     * many bytes, and a value of 0 makes it return null.
     */
    private static int savedImageLength = 0;
    /**
     * Maps a menu label to the flash mode that selecting it switches to, so the labels form a
     * cycle. For example, with torch and auto enabled: "Flash Off" goes to torch, "Force Torch"
     * goes to auto, and "Auto Flash" goes back to off.
     */
    private static HashMap<String, String> flashModeByLabel = new HashMap<String, String>();
    /**
     * Reverse table from a flash mode to the label shown on the menu item while that mode is
     * current.
     */
    private static HashMap<String, String> flashLabelByMode = new HashMap<String, String>();

    /**
     * Low-pass estimate of gravity, carried across sensor events and subtracted from each raw
     * reading.
     */
    static float[] gravity = new float[3];
    /**
     * Integrated velocity per axis. It is decayed by Vfactor and then increased by the filtered
     * acceleration on every event with a positive time step.
     */
    static float[] velocity = new float[3];
    static float[] linearAcceleration = new float[3];
    /**
     * Sensor event timestamp in nanoseconds, used to derive dt in seconds for the next event.
     */
    static long lastSensorTimestamp;
    /**
     * Holds the raw slider progress and is compared as shakeThreshold / 1000, so the starting
     * value 20 lets a capture fire once motionMagnitude drops below 0.020.
     */
    static int shakeThreshold = 20;
    /**
     * Scaled velocity norm from the last sensor event. It is written into parms as
     * "shutterVelocity" at the shutter and as "captureVelocity" when the picture is requested.
     */
    static float motionMagnitude = 0f;
    /**
     * Multiplier applied to the previous velocity each event. The slider maps progress p to 1 - p
     * / 100, so 0.8 corresponds to progress 20.
     */
    static float damping = 0.8f;
    /**
     * While true, every accelerometer event tests the stillness condition. It is cleared as soon
     * as that condition passes, whether or not a camera was there to take the picture.
     */
    static boolean capturePending = false;
    /**
     * Set true when JPEG data arrives and set back to false by any failed decode or write. finish
     * uses it to choose RESULT_OK or RESULT_CANCELED, and setCaptureButtonEnabled uses it to pick
     * the retake or the capture listener.
     */
    static boolean pictureDisplayed = false;
    /**
     * Static, so the chosen flash mode survives into the next activity instance. onCreate seeds it
     * from the "Current Camera LED" parm, and applyFlashMode writes it back to that parm.
     */
    private static String currentFlashMode = null;

    /**
     * Assigned only when the camera menu is enabled. toggleShakeMode and updateFlash look up items
     * through it.
     */
    private Menu optionsMenu;

    TextView timerText;
    TextView motionText;
    TextView shakeThresholdText;
    TextView hintText;
    TextView dampingText;
    TextView velocityText;
    SeekBar shakeThresholdSeekBar;
    SeekBar dampingSeekBar;
    ImageButton captureButton;
    protected  TextView promptText;


    // Other/internal things
    SharedPreferences preferences;
    /**
     * Comes from the "parms" intent extra. It supplies the boolean settings and the file Uris, and
     * it is handed back in the result intent.
     */
    MobileImagingParms parms;
    View.OnClickListener captureClickListener;
    View.OnClickListener retakeClickListener;

    int previousRotation;
    int targetRotation;
    /**
     * Set in onPrepareOptionsMenu when a captured picture is on screen with its bytes still held.
     * The next onResume then redisplays the saved scaled image instead of reopening the camera.
     */
    boolean reshowPrevious = false;
    /**
     * Multiplier turning the velocity vector length into motionMagnitude.
     */
    final float motionScale = 62.0f;

    /**
     * Angle in degrees that the button and hint were last animated to. The orientation listener
     * normalises it to 0, 90, 180 or 270 with (target + 360) % 360.
     */
    int currentRotation = 0;

    /**
     * Angle handed to rotatePix in decodePix and stored through savePicture. Dual capture swaps it
     * temporarily and then restores it.
     */
    int pictureRotation = 0;
    protected String errorInfo = null;

    /**
     * Guards launchPreview so the camera is not opened a second time while a preview is up.
     * displayPic and onPause clear it.
     */
    boolean previewRunning = false;
    /**
     * Set by animateButtons. While true, orientation changes start no new animation. onResume
     * clears it when no restoring rotation is needed.
     */
    boolean rotationAnimating = false;
    
    // for still images (main camera)
    Camera camera = null; // device camera
    /**
     * Built once, on the first launchPreview that finds it null, and then reused for later
     * launches. Only updateFlash modifies it afterwards.
     */
    protected Camera.Parameters cameraParameters = null;
    long captureStartTime = 0;

    /**
     * Holds the JPEG bytes of the last capture. onPrepareOptionsMenu checks it, and recycle drops
     * it.
     */
    byte[] imageData = null;
    /**
     * Bitmap currently set as the preview container background. It is recycled before being
     * replaced and in recycleLess.
     */
    Bitmap bitmap = null;
    /**
     * Read from shared preferences on every resume, with true as the default.
     */
    boolean keepCapture;

    protected boolean captureOnly = false;
    /**
     * Set when the "forceCaptureOrientation" parm equals "landscape" in any letter case. The
     * orientation listener then ignores every event.
     */
    protected boolean forcedLandscape = false;

    protected boolean motionUiEnabled = true;
    protected boolean motionUiHidden = false;

    /**
     * Non-null only after a dual capture. finish then returns both parms objects as a list instead
     * of a single parms extra.
     */
    MobileImagingParms secondParms = null;

    Context context;
    Uri outputUri;
    Uri defaultUri;
    boolean finishing;
    FrameLayout previewContainer;
    PreviewSurface previewController;
    ProgressDialog progressDialog;
    /**
     * Either parsed from the resolution preference or chosen as the largest supported size.
     * onCreate resets it to null so each new instance picks its size again.
     */
    protected Point pictureSize;
    OrientationEventListener orientationListener;

    /**
     * Countdown timer that is cancelled once a still image is captured.
     */
    CountDownTimer shakeTimer;

    SensorManager sensorManager = null;

    /**
     * The first event seeds gravity with the raw reading and the timestamp, so its dt is 0 and it
     * skips the velocity update.
     */
    boolean firstSensorEvent = true;

    /***
     **** callback interfaces ******
     ***/

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        // Records the motion level at the moment of the shutter and replaces the prompt text.
        public void onShutter() {
            Log.d(TAG, "ShutterCallback.onShutter");
            if (parms != null) {
                parms.setProperty("shutterVelocity", //$NON-NLS-1$
                        Float.toString(motionMagnitude));
            }
            String shutterText = getString(StringIds.txt_shutter);
            promptText.setText(shutterText);
        }
    };

    Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {

        // Only updates the prompt. The raw data argument is not used.
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(TAG, "PictureCallback.onPictureTaken (raw)");
            promptText.setText(getString(StringIds.txt_reviewing));
        }
    };

    Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {

        // Handles the finished JPEG. On non-null data it displays a scaled copy, writes the
        // original and scaled files, optionally writes the perpendicular pair, and always finishes
        // the activity. On null data it keeps the screen and re-enables the capture button.
        public void onPictureTaken(byte[] data, Camera camera) {
            String localName = "CaptureActivity.jpegCallback.onPictureTaken";
            MobileImagingParms parmsSaved;
            promptText.setText(getString(StringIds.txt_reviewing));

            if (data != null) {
                Log.d(localName, "picTaken = true");
                // Set optimistically here. Every failed step below sets it back to false, which
                // turns the final result into a cancel.
                pictureDisplayed = true;
                imageData = data;
                Pix pix = null;

                // displayPic stops the preview and releases the camera before the files are
                // written. The scaled Pix decoded here is also written out below as the scaled
                // JPEG.
                pix = decodePix(data);
                displayPic(pix);

                // Writes the untouched JPEG bytes to the original-file path and stores
                // pictureRotation in parms.
                String filePath = parms.getOrigFileUri().getPath();
                pictureSaved = savePicture(data, filePath, pictureRotation);

                if (pictureSaved) {
                    PixFileUtilities pixUtils = new PixFileUtilities();
                    filePath = parms.getScaledFileUri().getPath();

                    // If decodePix failed, no scaled file is written and the capture counts as
                    // failed.
                    if (pix == null) {
                        Log.e(localName, "null scaledPix");
                        pictureDisplayed = false;
                    } else {
                        Uri writePix = pixUtils.saveImageToJpeg(filePath, pix);
                        if (writePix == null)
                            pictureDisplayed = false;

                        // Pix memory lives outside the Java heap, so it is recycled right after
                        // the scaled JPEG is written.
                        pix.recycle();
                        pix = null;
                    }

                    /**
                     * Save the current parms, and then save another picture
                     * perpendicular to the original capture.
                     */
                    if ((autoCaptureEnabled == true) && (pictureDisplayed)) {
                        // Dual capture copies parms and swaps it in, so that decodePix and
                        // savePicture write their sizes and rotation into the copy. The original
                        // is restored afterwards.
                        secondParms = new MobileImagingParms(parms);
                        // Keeps the original parms so it can be put back after the second pair is
                        // written under the copy.
                        parmsSaved = parms;
                        parms = secondParms;

                        /**
                         * Save a second W x H image perpendicular from original
                         * capture
                         */
                        int rotation;
                        filePath = secondParms.getOrigFileUri().getPath();

                        // Advances the angle by a quarter turn and wraps: 0 becomes 90, 90 becomes
                        // 180, 180 becomes 270, and 270 becomes 0.
                        if (270 == pictureRotation)
                            rotation = 0;
                        else
                            rotation = 90 + pictureRotation;

                        int rotationSaved = pictureRotation;
                        // decodePix reads pictureRotation, so it must be set before the second
                        // decode for that decode to turn the image by the new angle.
                        pictureRotation = rotation;
                        pictureSaved = savePicture(data, filePath, rotation);
                        if (!pictureSaved)
                            pictureDisplayed = false;

                        // Save a second W / H image perpendicular from original
                        // capture
                        filePath = parms.getScaledFileUri().getPath();
                        // Decodes the same bytes again. Because parms now points at secondParms,
                        // the original size, thumbScale and crop height are stored in the copy.
                        pix = decodePix(data);
                        Uri secondWritePix = pixUtils.saveImageToJpeg(filePath, pix);

                        if (secondWritePix == null)
                            pictureDisplayed = false;

                        if (pix != null) {
                            pix.recycle();
                            pix = null;
                        }

                        /**
                         * Restore the original rotation and parms
                         */
                        pictureRotation = rotationSaved;
                        parms = parmsSaved;
                    }
                } else {
                    pictureDisplayed = false;
                }

                // Any failure above leaves a message that finish puts into the cancelled result.
                if (pictureDisplayed == false)
                    errorInfo = "Error saving image";

                // Finishes the activity after every capture that delivered data, successful or
                // not. The result code depends on pictureDisplayed.
                finish();
            } else {
                // No data arrived, so the activity stays open and the capture button is made
                // available again.
                Log.d(localName, "picture data is null");
                pictureDisplayed = false;
                setCaptureButtonEnabled(true);
            }
        }
    };

    /***
     **** CaptureActivity member functions ******
     ***/

    private Camera.Parameters applyFocusMode(Camera.Parameters cameraParms) {
        // Switches to auto focus only when the camera lists it as supported and it is not already
        // active. In every other case the parameters are returned unchanged. The same object is
        // returned so calls can be chained.
        String localName = TAG + ".myFocusMode()";

        List<String> pList = cameraParms.getSupportedFocusModes();
        boolean fAuto = false;
        String s = "Supported Focus Modes:";

        for (int i = 0; i < pList.size(); i++) {
            s += " " + pList.get(i);

            if (FOCUS_MODE_AUTO.equals(pList.get(i)))
                fAuto = true;
        }

        Log.v(localName, s);
        Log.v(localName, "Current focus mode=" + cameraParms.getFocusMode());

        if (fAuto && !FOCUS_MODE_AUTO.equals(cameraParms.getFocusMode())) {
            cameraParms.setFocusMode(FOCUS_MODE_AUTO);
            Log.v(localName, "Changing focus mode to " + FOCUS_MODE_AUTO);
        }
        return cameraParms;
    }

    /**
     * Returns a new Pix turned by a right-angle multiple: 90 and 270 use rotateOrth with opposite
     * directions, and 180 uses rotate180. The caller owns both the input and the result and must
     * recycle each one.
     */
    static protected Pix rotatePix(Pix pix, int rotate) {
        Pix pixRotated;

        if (rotate == 90) {
            Log.d(TAG, "Rotating 90 degrees counter-clockwise");
            pixRotated = Rotate.rotateOrth(pix, -1);
        } else if (rotate == 180) {
            Log.d(TAG, "Rotating 180 degrees");
            pixRotated = Rotate.rotate180(pix);
        } else if (rotate == 270) {
            Log.d(TAG, "Rotating 90 degrees clockwise");
            pixRotated = Rotate.rotateOrth(pix, +1);
        } else {
            // Any angle other than 90, 180 or 270, including 0, falls through to copy().
            pixRotated = pix.copy();
        }

        return pixRotated;
    }

    private void loadPreferences(SharedPreferences prefs) {
        // A missing preference leaves pictureSize as it is, so applyPictureSize later falls back
        // to the largest supported size.
        String resolution = prefs.getString(CAMERA_RESOLUTION_KEY, null);

        if (resolution != null) {
            Log.d(TAG, "Setting camera resolution to " + resolution);
            setCameraResolution(resolution);
        }

        keepCapture = preferences.getBoolean(KEEP_CAPTURE_KEY,
                true);
    }

    /**
     * Builds the flash cycle tables. Each mode that is both supported by the camera and enabled by
     * its parm property is chained after the previous label, and the chain always closes back to
     * off. Boolean.parseBoolean returns false for a missing property, so an absent parm disables
     * that mode. When no mode qualifies, "Flash Off" maps to off, which onCreateOptionsMenu treats
     * as no flash choice.
     */
    private void setFlashModes(List<String>pList) {
        String noFLash = "Flash Off";
        String auto = "Auto Flash";
        String torch = "Force Torch";
        String flash = "Force Flash";
        String lastLabel = noFLash;
        boolean fAuto = false;
        boolean fTorch = false;
        boolean fFlash = false;

        Boolean forceTorch = Boolean.parseBoolean(parms
                .getProperty("Force Torch"));
        Boolean auto_Flash = Boolean.parseBoolean(parms
                .getProperty("Auto Flash"));
        Boolean forceFlash = Boolean.parseBoolean(parms
                .getProperty("Force Flash"));


        // A null list from the camera leaves all three support flags false, so only the off entry
        // is added.
        if (null == pList) {
            Log.w("CaptureActivity.setFlashModes", "null mCamera.getParameters().getSupportedFlashModes()");
        } else {
            Log.v("CaptureActivity.setFlashModes", "pList = mCamera.getParameters().getSupportedFlashModes()");
            fTorch = pList.contains(FLASH_MODE_TORCH);
            fFlash = pList.contains(FLASH_MODE_ON);
            fAuto = pList.contains(FLASH_MODE_AUTO);

        }

        if (fTorch && forceTorch) {
            flashModeByLabel.put(lastLabel, FLASH_MODE_TORCH);
            lastLabel = torch;
            flashLabelByMode.put(FLASH_MODE_TORCH, torch);
        }

        if (fFlash && forceFlash) {
            flashModeByLabel.put(lastLabel, FLASH_MODE_ON);
            lastLabel = flash;
            flashLabelByMode.put(FLASH_MODE_ON, flash);
        }

        if (fAuto && auto_Flash) {
            flashModeByLabel.put(lastLabel, FLASH_MODE_AUTO);
            lastLabel = auto;
            flashLabelByMode.put(FLASH_MODE_AUTO, auto);
        }

        // Closes the cycle: the label of the last mode added, or "Flash Off" itself, leads back to
        // off.
        flashModeByLabel.put(lastLabel, FLASH_MODE_OFF);
        flashLabelByMode.put(FLASH_MODE_OFF, noFLash);
    }

    /**
     * Chooses the flash mode in this order: the static currentFlashMode if already set; otherwise
     * the camera's present mode; otherwise off if the camera lists it. The choice is applied to
     * the parameters and recorded in the "Current Camera LED" parm. If none is found, the
     * parameters are returned untouched.
     */
    private Camera.Parameters applyFlashMode(Camera.Parameters cameraParms) {
        String localName = TAG + ".myCameraIllumination()";
        boolean fNo = false;
        String param = cameraParms.getFlashMode();
        List<String> pList = cameraParms.getSupportedFlashModes();
        String s;

        if (null == pList) {
            s = "Supported Flash Modes: <none>.";
            // With no supported list, the camera's own present mode is taken, which may be null.
            currentFlashMode = param;
        } else {
            s = "Supported Flash Modes:";

            for (int i = 0; i < pList.size(); ++i) {
                s += " " + pList.get(i);
                if (FLASH_MODE_OFF.equals(pList.get(i)))
                    fNo = true;
            }
        }

        Log.v(localName, s);
        Log.v(localName, "Current flash mode=" + cameraParms.getFlashMode());

        if (null == currentFlashMode) {
            currentFlashMode = param;

            // Off is used as the default only when the camera lists it as supported.
            if ((null == currentFlashMode) && fNo) {
                currentFlashMode = FLASH_MODE_OFF;
                Log.v(localName, "Initializing camera Flash to "
                        + currentFlashMode);
            }
        }

        if (null == currentFlashMode) {
            Log.e(localName, "no camera flash mode supported");
        } else {
            if (null == param) {
                Log.v(localName, "Setting camera Flash to "
                        + currentFlashMode);
            } else {
                Log.v(localName, "Changing camera Flash to "
                        + currentFlashMode);
            }

            cameraParms.setFlashMode(currentFlashMode);
            parms.setProperty("Current Camera LED", currentFlashMode);
        }

        return cameraParms;
    }


    /**
     * When no size was set from preferences, picks the supported size with the largest pixel area.
     * For example, 3264x2448 (7,990,272 pixels) wins over 1920x1080 (2,073,600 pixels). The result
     * is kept in pictureSize for later launches.
     */
    private Camera.Parameters applyPictureSize(Camera.Parameters cameraParms) {

        if (null == pictureSize) {
            int picWidth = 0;
            int picHeight = 0;

            List<Camera.Size> pSizeList = cameraParms.getSupportedPictureSizes();

            for (Camera.Size sz : pSizeList) {
                if (sz.width * sz.height > picWidth * picHeight) {
                    picWidth = sz.width;
                    picHeight = sz.height;
                }

            }

            Log.v("CaptureActivity.myCameraResolution()", "Setting picture size to " + picWidth + " x " + picHeight);
            pictureSize = new Point(this, picWidth, picHeight);
        } else {
            Log.v("CaptureActivity.myCameraResolution()", "Picture size already set to " + pictureSize.x + " x " + pictureSize.y);
        }

        cameraParms.setPictureSize(pictureSize.x, pictureSize.y);
        return cameraParms;
    }

    private void setCameraResolution(String myResolution) {
        // Accepts digits, one whitespace character, a literal x, one whitespace character and
        // digits, for example "1920 x 1080".
        final String RESOLUTION_FORMAT = "[\\d]+[\\s][x][\\s][\\d]+";

        if (myResolution == null) {
            Log.d("CaptureActivitysetCameraResolution()", "Unable to set resolution: resolution string was null");
            return;
        }

        if (myResolution.matches(RESOLUTION_FORMAT)) {
            Log.v(TAG, "Resolution " + myResolution + " matched expected format");

            // For "1920 x 1080" the first space is at index 4 and the last at index 6, giving the
            // width "1920" and the height "1080".
            int resFirstSpacePos = myResolution.indexOf(" ");
            int resFinalSpacePos = myResolution.lastIndexOf(" ");

            // The last space must lie before length - 2, so a height of at least two digits is
            // needed. "1920 x 8" (length 8, last space at 6) is ignored.
            if (resFirstSpacePos > 0 && resFinalSpacePos > resFirstSpacePos
                    && resFinalSpacePos < (myResolution.length() - 2)) {

                String width = myResolution.substring(0, resFirstSpacePos);
                String height = myResolution.substring(resFinalSpacePos + 1,
                        myResolution.length());

                pictureSize = new Point(this, Integer.valueOf(width), Integer.valueOf(height));
            }
        } else {
            Log.d(TAG, "Resolution " + myResolution + " did not match expected format");
        }
    }

    /**
     * Acts only when both the menu and anti-shake are enabled. Otherwise shakeMode keeps the value
     * onCreate gave it. The menu item title is kept in step with the flag.
     */
    private void toggleShakeMode() {
        if (cameraMenuEnabled && antiShakeEnabled) {
            MenuItem item = optionsMenu
                    .findItem(ViewIds.captureactivity_menu_shake);

            if (shakeMode) {
                shakeMode = false;
                item.setTitle(StringIds.anti_shake_false);
            } else {
                shakeMode = true;
                item.setTitle(StringIds.anti_shake_true);
            }
        }
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera. Any exception is logged
     * and turned into a null return, which every caller checks.
     */
    private Camera openCamera() {
        Camera c = null;
        Log.v(TAG, "getCameraInstance()");

        try {
            c = Camera.open();
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            Log.e(TAG, "Camera is not available (in use or does not exist)");
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Nulling the field makes stopPreview, startPreview and later releases into no-ops.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /***
     **** CaptureActivity utility functions ******
     ***/


    protected Pix decodePix(byte[] data) {


        Pix pixRotated = null;

        // Decodes the JPEG bytes, stores the original size and scale factors in parms, scales the
        // image to the display size, frees the original, and turns the scaled copy by
        // pictureRotation. It returns null when decoding fails. The caller owns the returned Pix.
        Display display = getWindowManager().getDefaultDisplay();
        // readMem decodes the compressed bytes into a native Pix and yields null when they cannot
        // be decoded.
        Pix origPix = ReadFile.readMem(data);

        if (origPix == null)
            Log.e(TAG, "null origPix");
        else {
            parms.setOrigHeight(origPix.getHeight());
            parms.setOrigWidth(origPix.getWidth());
            Pix scaledPix = ImageUtilities.scaleToDisplay(display, origPix);


            if (parms != null) {

                // thumbScale is the getWidth() of the original over the getWidth() of the scaled image, for
                // example 3264 / 816 = 4.0. The > 0 check stops a zero divisor from storing
                // infinity or NaN.
                float testThumb = origPix.getWidth();
                float thumbScale;
                int thumbWidth = scaledPix.getWidth();

                if (thumbWidth > 0) {
                    thumbScale = testThumb / thumbWidth;
                    parms.setThumbScale(thumbScale);
                }

                // The rotation is applied only after this point. For 0 and 180 the crop height
                // takes getHeight(); for 90 and 270 it takes getWidth().
                if ((pictureRotation == 0) || (180 == pictureRotation))
                    parms.setCropHeight(scaledPix.getHeight());
                else
                    parms.setCropHeight(scaledPix.getWidth());
            }
            // Only the scaled or rotated image is needed from here, so the full-size decode is
            // freed at once.
            origPix.recycle();
            origPix = null;

            // When no rotation is needed the scaled Pix is returned as is, so recycle() is called on it
            // only in the rotated branch.
            if (pictureRotation > 0) {
                pixRotated = rotatePix(scaledPix, pictureRotation);
                scaledPix.recycle();
            } else {
                pixRotated = scaledPix;
            }
        }
        return pixRotated;
    }

    /**
     * Does nothing without an open camera. An IOException from binding the surface is only logged.
     */
    protected void setPreviewDisplay(SurfaceHolder holder)
    {
        if (null != camera) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.d(TAG, "IOException");
            }
        }
    }

        /**
         * Animates both the capture button and the text hint with the given
         * animations
         *
         * @param buttonAnimation
         *            Rotation animation to be set for the capture button
         * @param textAnimation
         *            Rotation animation to be set for the text hint
         */
        protected void animateButtons(Animation buttonAnimation, Animation textAnimation) {

            // The flag set here makes orientation events skip starting new animations while this
            // one is running.
            if (!rotationAnimating) {
                captureButton.startAnimation(buttonAnimation);
                hintText.startAnimation(textAnimation);
                rotationAnimating = true;
            }
        }


    /**
     * Shows a decoded image in place of the live preview. It stops the preview, removes the
     * preview view and releases the camera first, then sets a bitmap made from the Pix as the
     * container background. A null Pix only logs, and the camera keeps running.
     */
    protected void displayPic(Pix picPix) {

        Log.d(TAG, "displayPic()");
        if (picPix != null) {
            previewRunning = false;
            if (camera != null) {
                stopPreview();
                if (previewController != null) {
                    previewController.deleteView();
                }
                releaseCamera();
            }

            // The background is set to black before the conversion, so an out-of-memory failure
            // below leaves a black container.
            previewContainer.setBackgroundColor(0xff000000);
            // The previous capture's bitmap is freed before it is replaced, so only one is held at
            // a time.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            try {
                bitmap = WriteFile.writeBitmap(picPix);
                // setBackground only exists from Jelly Bean on, so older versions use the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    previewContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                } else {
                    previewContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
                }
                previewContainer.invalidate();
                picPix = null;
            } catch (OutOfMemoryError e) {
                Log.e(TAG,
                        "Unable to display capture image: not enought memory");
            }
        } else {
            Log.i(TAG,
                    "Unable to diplay capture image: Picture date is null");
        }
    }

    protected boolean savePicture(byte[] data, String fullPath, int rotation) {
        boolean saved = false;
        Log.d(TAG, "savePicture()");

        String fullPathName;
        if (fullPath.startsWith("file://")) {
            fullPathName = fullPath.substring("file://".length());
        } else {
            fullPathName = fullPath;
        }
        try {
            FileOutputStream outStream = new FileOutputStream(fullPathName);
            outStream.write("hello\n".getBytes());
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (data != null && fullPathName != null) {
            try {
                Log.d(TAG, "Trying to save the file to " + fullPathName);
                File pictureFile = new File(fullPathName);

                try {
                    // createNewFile returns false when the file already exists. The stream opened
                    // below then overwrites that file from the start.
                    if (pictureFile.createNewFile())
                        Log.d(TAG, "Created a new file " + pictureFile.getAbsolutePath());
                    else
                        Log.d(TAG, "File " + pictureFile.getAbsolutePath() + " already exists or cannot be created");
                } catch (IOException e1) {
                    Log.e(TAG, "IOException encountered while attempting to create file " + pictureFile.getAbsolutePath());
                    e1.printStackTrace();
                }

                FileOutputStream outStream = new FileOutputStream(pictureFile);
                outStream.write(data);
                outStream.close();

                saved = true;
                Log.d(TAG, "wrote bytes: " + data.length);
                savedImageLength = data.length;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Unable to save to file: " + fullPath + ", file not found.");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG,
                        "IOException occurred while attempting to save picture to " + fullPath);
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                Log.e(
                        TAG,
                        "Ran out of memory while attempting to save captured image to "
                                + fullPath);
                e.printStackTrace();
            }
        } else {
            Log.i(TAG,
                    "Null parameter(s) were passed in. Unable to save image");
        }

        // Runs on success and failure alike, so the rotation is recorded even for an image that
        // was not written.
        if (parms != null) {
            parms.setPicRotation(rotation);
            parms.save();
        }

        return saved;
    }

    protected void setControlsVisible(boolean visible) {
        // All six motion views switch between VISIBLE and GONE together. GONE also removes their
        // space from the layout.
        motionText.setVisibility(visible ? View.VISIBLE : View.GONE);
        velocityText.setVisibility(visible ? View.VISIBLE : View.GONE);
        shakeThresholdText.setVisibility(visible ? View.VISIBLE : View.GONE);

        dampingSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        dampingText.setVisibility(visible ? View.VISIBLE : View.GONE);

        shakeThresholdSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        motionUiHidden = visible;
    }

    /**
     * This method checks to see if a parameter exists and whether the
     * parameter's value is set to true. If the parameter exists and it's value
     * is set to true this method will return true, otherwise it will return
     * false.
     *
     * @param parameterName
     *            a {@link String} object representing the parameter name to
     *            check
     * @return a boolean value representing the success or failure of the
     *         parameter being true.
     */
    boolean getBooleanParm(String parameterName) {
        boolean retVal = false;
        String parameterValue = parms.getProperty(parameterName);

        if (parameterValue != null) {
            // parseBoolean ignores letter case, so "TRUE" gives true, while any other text such as
            // "yes" gives false.
            retVal = Boolean.parseBoolean(parameterValue);
        } else {
            retVal = false;
        }

        return retVal;
    }

    protected void updateFlash(String title)
    {
        // Only runs when the flash cycle holds more than off, that is when "Flash Off" leads to
        // some other mode. HashMap compares keys with equals, so the new String finds the literal
        // key.
        if (!FLASH_MODE_OFF.equals(flashModeByLabel.get(new String("Flash Off"))))
        {
            // The title is the label of the mode now showing, so the lookup gives the next mode in
            // the cycle. For example, a title of "Flash Off" with torch enabled gives torch, and
            // the item then reads "Force Torch".
            currentFlashMode = flashModeByLabel.get(title);
            // An unknown title falls back to off so that applyFlashMode always has a mode to set.
            if (null == currentFlashMode)
            {
                Log.e("CaptureActivity.updateFlash", "null curFlash");
                currentFlashMode = FLASH_MODE_OFF;
            }

            optionsMenu.findItem(ViewIds.captureactivity_menu_flash).setTitle(flashLabelByMode.get(currentFlashMode));

            if (camera != null)
            {
                // If parameters were never built, they are fetched from the camera before the
                // flash mode is applied.
                if (null == cameraParameters)
                {
                    Log.e("CaptureActivity.updateFlash", "null mCameraParameters");
                    cameraParameters = camera.getParameters();
                }

                cameraParameters = applyFlashMode(cameraParameters);
                camera.setParameters(cameraParameters);
            } else {
                Log.e("CaptureActivity.updateFlash", "null mCamera");
            }
        }
    }

        protected void setCaptureButtonEnabled(boolean isEnabled) {
            // Disabling hides the button. Enabling shows it again and swaps its listener between
            // retake and capture according to pictureDisplayed.
            if (!isEnabled) {
                captureButton.setVisibility(View.INVISIBLE);
            } else {
                captureButton.setVisibility(View.VISIBLE);
                if (pictureDisplayed) {
                    captureButton.setOnClickListener(retakeClickListener);
                } else {
                    captureButton.setOnClickListener(captureClickListener);
                }
            }
        }

        /***
         **** CaptureActivity overrides ******
         ***/

        @Override
        public void finish() {
            // Releases the camera and bitmap before building the result. After a dual capture both
            // parms objects go out as the "parmsList" extra; otherwise the single parms goes out
            // as "parms". RESULT_OK carries outputUri as its data only when pictureDisplayed is
            // true.
            Log.d(TAG, "finish()");

            finishing = true;
            recycle();
            Intent intent = new Intent();

            if (secondParms != null)
            {
                ArrayList <MobileImagingParms> parmsList = new ArrayList <MobileImagingParms>();
                parmsList.add(parms);
                parmsList.add(secondParms);
                intent.putParcelableArrayListExtra("parmsList", parmsList);
            }
            else if (parms != null) {
                intent.putExtra("parms", parms);
            }

            if (pictureDisplayed) {
                intent.setData(outputUri);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);

                if (errorInfo != null) {
                    intent.putExtra(ERROR_INFO_EXTRA, errorInfo);
                }
            }

            super.finish();
        }

        /**
         * Reads back the saved image from the path in outputUri, sized by savedImageLength. It
         * returns null when nothing was saved, when the file does not exist, or when the read
         * throws.
         */
        protected byte[] readImageData() {
            byte[] imageData = null;
            if (pictureSaved && savedImageLength > 0) {
                Log.d(TAG, "Attempting to get image data from " + outputUri);
                File dataFile = new File(outputUri.toString());
                if (dataFile.exists()) {
                    try {
                        FileInputStream dataStream = new FileInputStream(dataFile);
                        imageData = new byte[savedImageLength];
                        Log.d(TAG, "Reading " + savedImageLength + " bytes");
                        dataStream.read(imageData);
                        dataStream.close();
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Unable to find file " + dataFile.getAbsolutePath());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e(TAG, "Encountered IOException while attempting to read data from " + dataFile.getAbsolutePath());
                        e.printStackTrace();
                        imageData = null;
                    }
                }
            }
            return imageData;
        }

        /**
         * Opens the camera and, the first time only, sets the picture size, flash mode and focus
         * mode in that order and applies them. Then it builds the flash tables from the modes the
         * camera reports. The preview size from the stored parameters sizes the PreviewSurface. A
         * failed open only logs, and previewRunning stays false.
         */
        protected void launchPreview() {
            Log.d(TAG, "launchPreview()");
            if (!previewRunning) {
                camera = openCamera();

                if (camera != null) {
                    if (cameraParameters == null) {
                        cameraParameters = applyPictureSize(camera.getParameters());
                        cameraParameters = applyFlashMode(cameraParameters);
                        cameraParameters = applyFocusMode(cameraParameters);

                        camera.setParameters(cameraParameters);

                        // The flash tables are filled from a fresh getParameters call made after
                        // setParameters.
                        setFlashModes(camera.getParameters().getSupportedFlashModes());
                    }


                    Camera.Size cameraPreviewSize = cameraParameters.getPreviewSize();
                    Log.v(TAG, "cameraPreviewSize: w=" + cameraPreviewSize.width
                            + " h=" + cameraPreviewSize.height);

                    // Blanks the motion readouts and the slider's secondary bar so values from a
                    // previous session are not shown.
                    motionText.setText("     ");
                    velocityText.setText("     ");
                    shakeThresholdSeekBar.setSecondaryProgress(0);

                    previewController = new PreviewSurface(this, this
                            , previewContainer, cameraPreviewSize);
                    previewRunning = true;
                } else {
                    Log.e(TAG,
                            "Unable to get camera instance: In use or does not exist");
                }
            }
        }

        /**
         * Clears the saved flag and drops the bytes, so a later readImageData returns null.
         */
        protected void recycleImageData() {
            Log.d(TAG, "recycleImageData()");
            pictureSaved = false;
            imageData = null;
        }

        /**
         * Clears the container background before recycling the bitmap, so the view never draws a
         * recycled bitmap. It also stops and releases the camera and removes the preview view.
         * Each step is skipped when its object is already null.
         */
        public void recycleLess() {
            Log.d(TAG, "recycleLess()");

            if (previewContainer != null) {
                previewContainer.setBackgroundResource(0);
            }
            stopPreview();
            releaseCamera();

            if (previewController != null) {
                previewController.deleteView();
                previewController = null;
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        /**
         * Does the same as recycleLess and also drops the captured bytes.
         */
        public void recycle() {
            Log.d(TAG, "recycle()");
            recycleLess();
            if (imageData != null) {
                imageData = null;
            }
        }

        protected Camera.Parameters getCameraParameters() {
            return cameraParameters;
        }

        /**
         * Both preview helpers do nothing when no camera is open.
         */
        protected void startPreview() {
            if (camera != null) {
                camera.startPreview();
            }
        }

        protected void stopPreview() {
            if (camera != null) {
                camera.stopPreview();
            }
        }

        /**
         * Accuracy changes are ignored; only the readings are used.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Binds the views, sets the sliders from the static threshold and damping values, and
         * reads the boolean settings, prompt, orientation and flash settings from parms. It also
         * sets outputUri. Parms from the intent is dereferenced here, so the activity expects the
         * "parms" extra to be present.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            Log.d(TAG, "onCreate()");
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView. Before API 11 this hides the
            // title bar.
            if(Build.VERSION.SDK_INT < 11)
            {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            setContentView(LayoutIds.capture);

            Intent intent = getIntent();

            captureOnly = intent.getBooleanExtra("captureOnly",
                    false);
            parms = intent.getParcelableExtra("parms");
            finishing = false;

            setTitle(StringIds.txt_grab);

            // initialize name controls:
            shakeThresholdText = (TextView) findViewById(ViewIds.textview_shake_threshold);
            motionText = (TextView) findViewById(ViewIds.textview_motion);
            velocityText = (TextView) findViewById(ViewIds.textview_velocity);

            shakeThresholdSeekBar = (SeekBar) findViewById(ViewIds.seekbar_shake_threshold);

            dampingText = (TextView) findViewById(ViewIds.textview_dampening);
            dampingSeekBar = (SeekBar) findViewById(ViewIds.seekbar_dampening);

            hintText = (TextView) findViewById(ViewIds.hint);
            previewContainer = (FrameLayout) findViewById(ViewIds.preview_container);

            captureButton = (ImageButton) findViewById(ViewIds.btn_capture);
            promptText = (TextView) findViewById(ViewIds.txt_capture_prompt);

            shakeThresholdSeekBar.setProgress(shakeThreshold);
            // Inverts the damping mapping with rounding: for damping 0.8, 0.5 + 100 × 0.2 = 20.5,
            // which truncates to progress 20.
            dampingSeekBar.setProgress((int) (0.5 + 100.0f * (1.0f - damping)));

            // Shows the threshold as a fraction: 20 shows as "0.0200". Damping 0.8 shows as
            // "0.0800".
            shakeThresholdText.setText(String
                    .format("%.4f", shakeThreshold / 1000.0));
            dampingText.setText(String.format("%.4f", damping / 10.0));

            dampingSeekBar.setOnSeekBarChangeListener(this);
            shakeThresholdSeekBar.setOnSeekBarChangeListener(this);

            // Load the user settings for this activity
            cameraMenuEnabled = getBooleanParm("enableCameraMenu");
            motionUiEnabled = getBooleanParm("enableMotionUI");
            setControlsVisible(motionUiEnabled);
            antiShakeEnabled = getBooleanParm("enableAntiShake");

            // Without the menu the mode cannot change later, so disabled anti-shake means shake
            // mode is always on and captures do not wait for stillness.
            if (!cameraMenuEnabled)
                shakeMode = !antiShakeEnabled;

            String capturePrompt = parms.getProperty("capturePromptText");
            // The value "default" keeps the prompt text defined by the layout.
            if (capturePrompt != null && !capturePrompt.equals("default") ){
                promptText.setText(capturePrompt);
            }

            String forceOrientation = parms
                    .getProperty("forceCaptureOrientation");
            if ((forceOrientation != null)
                    && (forceOrientation.equalsIgnoreCase("landscape")))
                forcedLandscape = true;

            // End settings parameters

            // Load up the menu item actions for the flash
            currentFlashMode = parms.getProperty("Current Camera LED");
            // A missing parm starts flash at off. applyFlashMode then keeps this value because it
            // is no longer null.
            if (null == currentFlashMode)
            {
                Log.e("CaptureActivity.onCreate", "null curFlash");
                currentFlashMode = FLASH_MODE_OFF;
            }


            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            context = this;
            // The cache directory path plus "/capture.jpg" is parsed into a Uri with no scheme.
            defaultUri = Uri.parse(this.getCacheDir() + CAPTURE_FILE_PATH);
            outputUri = intent.getData();
            if (outputUri == null) {
                outputUri= defaultUri;
            }

            // Initialize resolution to null so it can be set to the user-specified preference.
            pictureSize = null;
        }

        /**
         * Builds a menu only when the camera menu is enabled, and removes the items whose feature
         * is disabled. The flash item is removed when the cycle from setFlashModes holds nothing
         * but off. In every case it returns true.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            Log.v(TAG, "onCreateOptionsMenu cameraMenu="
                    + (cameraMenuEnabled ? "true" : "false"));
            if (cameraMenuEnabled) {
                optionsMenu = menu;
                getMenuInflater().inflate(MenuIds.capture_menu, menu);
                if (!antiShakeEnabled) {
                    menu.removeItem(ViewIds.captureactivity_menu_shake);
                }

                if (FLASH_MODE_OFF.equals(flashModeByLabel.get(new String("Flash Off"))))
                {
                    menu.removeItem(ViewIds.captureactivity_menu_flash);
                } else {
                    menu.findItem(ViewIds.captureactivity_menu_flash).setTitle(flashLabelByMode.get(currentFlashMode));
                }

                if (!motionUiEnabled) {
                    menu.removeItem(ViewIds.captureactivity_menu_motion);
                }

                // The auto-capture item shows the mode that selecting it would switch to, not the
                // current one.
                menu.findItem(ViewIds.captureactivity_menu_auto_capture).setTitle(autoCaptureEnabled ? StringIds.txt_single_capture : StringIds.txt_dual_capture);

            }
            return true;
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy()");
            // Releases the camera and image memory in case onPause did not already do so.
            super.onDestroy();
            recycle();
        }

        /**
         * Dispatches on the item id: motion toggles the slider panel, flash advances the flash
         * cycle, shake flips shake mode, and auto-capture flips dual capture. Any other item goes
         * to the superclass.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = true;
            int id = item.getItemId();
            if (id == ViewIds.captureactivity_menu_motion) {
                // The motion panel can be toggled only when the motion UI was enabled by parms.
                if (motionUiEnabled) {
                    setControlsVisible(!motionUiHidden);
                }
            } else if (id == ViewIds.captureactivity_menu_flash) {
                String title = null;
                // The current title is the key that updateFlash looks up in the label table.
                if (null != item.getTitle())
                    title = item.getTitle().toString();
                if (null == title)
                {
                    Log.e("CaptureActivity.onOptionsItemSelected", "null item.getTitle()");
                } else {
                    updateFlash(title);
                }

            } else if (id == ViewIds.captureactivity_menu_shake) {
                // toggle mode
                toggleShakeMode();
            } else if (id == ViewIds.captureactivity_menu_auto_capture) {
                autoCaptureEnabled = !autoCaptureEnabled;
                item.setTitle(autoCaptureEnabled ? StringIds.txt_single_capture : StringIds.txt_dual_capture);
            } else {
                result = super.onOptionsItemSelected(item);
            }
            return result;
        }

        @Override
        public void onPause()
        {
            Log.d(TAG, "onPause()");
            super.onPause();

            // recycleLess stops the preview and releases the camera. The orientation listener
            // disabled below is created again in each onResume.
            recycleLess();
            // recycleLess already released the camera. The flag is cleared so the next onResume
            // opens it again.
            previewRunning = false;
            releaseCamera();

            // Stops sensor events while paused. onResume registers the listener again.
            sensorManager.unregisterListener(this);

            // The listener is created in onResume, which always runs before onPause.
            orientationListener.disable();

            if (progressDialog != null && progressDialog.isShowing()) {
                Log.d("CaptureActivity.onPause()", "Dismissing progress dialog");
                progressDialog.dismiss();
            }
        }

        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            Log.v(TAG, "onPrepareOptionsMenu");
            // Flags the captured picture to be redisplayed by the next onResume instead of a fresh
            // preview.
            if (pictureDisplayed && imageData != null) {
                reshowPrevious = true;
            }
            return true;
        }
        /**
         * For the threshold slider, progress p is stored as is and shown as p / 1000. Any other
         * slider is treated as damping, mapped as 1 - p / 100: progress 20 gives 0.8, shown as
         * "0.0800". The gravity and acceleration logs only report the current filter state.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar,
                int progresValue, boolean fromUser) {
            if (seekBar == shakeThresholdSeekBar) {
                shakeThreshold = progresValue;
                shakeThresholdText.setText(String.format("%.4f",
                        shakeThreshold / 1000.0));
            } else {
                damping = progresValue;
                damping /= 100.0f;
                Log.v(TAG, "onProgressChanged() damping changed to " + damping);
                damping = 1.0f - damping;// display in a more intuitive
                // ordering
                dampingText.setText(String.format("%.4f", damping / 10.0));

                Log.v(TAG, "gravity ="
                        + String.format(" %.4f", gravity[0])
                        + String.format(" %.4f", gravity[1])
                        + String.format(" %.4f", gravity[2]));
                Log.v(TAG, "linear_acceleration ="
                        + String.format(" %.4f", linearAcceleration[0])
                        + String.format(" %.4f", linearAcceleration[1])
                        + String.format(" %.4f", linearAcceleration[2]));
            }
        }

        /**
         * Loads preferences, registers for accelerometer events, animates the controls back to 0
         * degrees, sets displayRotationValue from the display rotation, starts the orientation
         * listener, builds the click listeners, and either redisplays the last capture or opens
         * the camera. The capture button is enabled last, so it gets the listener that matches
         * pictureDisplayed.
         */
        @TargetApi(9)
        @Override
        public void onResume() {
            super.onResume();

            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            loadPreferences(preferences);

            // Prefers the linear acceleration sensor and falls back to the raw accelerometer only
            // when that registration fails. onSensorChanged handles both sensor types.
            if (sensorManager
                    .registerListener(this,
                            sensorManager
                                    .getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                            SensorManager.SENSOR_DELAY_GAME)) {
                Log.v("CaptureActivity.onResume()",
                        "Successfully connected to the LINEAR acceleration service");
                // Gravity is zeroed when the linear sensor is used. After the first event of an
                // instance, the gravity estimate then starts from zero.
                gravity[0] = gravity[1] = gravity[2] = 0.0f;
            } else {
                Log.v("CaptureActivity.onResume()",
                        "Unable to access the LINEAR accelerometer service; retry original");

                if (sensorManager.registerListener(this, sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME))
                    Log.v("CaptureActivity.onResume()",
                            "Successfully connected to the original accelerometer service");
                else
                    Log.v("CaptureActivity.onResume()",
                            "Unable to access either accelerometer service");
            }

            targetRotation = 0;

            /**
             * Restore the rotation animation for the customer's frame of
             * reference *
             */
            if (currentRotation != 0) {

                // Partial rotation back to the starting position
                if (currentRotation == 270) {
                    targetRotation = 360;
                }

                RotateAnimator rotationAnimationPartialButton = new RotateAnimator(
                        this,
                        this.currentRotation, this.targetRotation,
                        1, 0.5f, 1,
                        0.5f, null);
                RotateAnimator rotationAnimationPartialText = new RotateAnimator(
                        this,
                        this.currentRotation, targetRotation,
                        1, 0.5f, 1,
                        0.5f, null);

                animateButtons(rotationAnimationPartialButton, rotationAnimationPartialText);
                previousRotation = currentRotation;
                currentRotation = 0;
            } else
                rotationAnimating = false;

            Log.d(TAG + ".onResume()", "rotation: " + targetRotation + " cur:"
                    + currentRotation);

            int curRotation = this.getWindowManager().getDefaultDisplay()
                    .getRotation();
            Log.d("CaptureActivity.onResume()", "Starting orientation = " + curRotation);

            // ROTATION_90 gives 630 (360 + 270). ROTATION_180 and every other rotation give 720.
            if (curRotation == Surface.ROTATION_180) {
                // set rotation value for landscape
                Log.d("CaptureActivity.onResume()", "Setting rotation value for landscape orientation");
                displayRotationValue = 360 * 2;
            } else if (curRotation == Surface.ROTATION_90) {
                // set rotation value for portrait
                Log.d("CaptureActivity.onResume()", "Setting rotation value for portrait orientation");
                displayRotationValue = 360 + 270;
            } else {
                // set rotation value for unknown orientation
                Log.d("CaptureActivity.onResume()", "Setting rotation value for unknown orientation");
                displayRotationValue = 360 * 2;
            }

            // Setup the orientation listener for the app
            orientationListener = new OrientationEventListener(this,
                    SensorManager.SENSOR_DELAY_NORMAL) {

                // Maps the device tilt to one of four control angles and starts an animation when
                // the angle changes and no other animation is running.
                @Override
                public void onOrientationChanged(int orientation) {
                    if (forcedLandscape) {
                        return;
                    }
                    // OrientationEventListener reports -1 when the angle is unknown, and this
                    // check drops it along with anything above 360.
                    if ((orientation < 0) || (orientation > 360)) {
                        return;
                    }

                    // Rotation is a forwards motion from the "current" rotation
                    // Since the rotation is going forwards, it can be
                    // calculated easily with simple boundary checks
                    if ((45 <= orientation) && (orientation <= 135)) {
                        targetRotation = 90;
                    } else if ((135 <= orientation) && (orientation <= 225)) {
                        targetRotation = 180;
                    } else if ((225 <= orientation) && (orientation <= 315)) {
                        targetRotation = 270;
                    } else {
                        targetRotation = 360;
                    }

                    // Subtract the calculated rotation degrees from
                    // rotationOffsetAngle to account for device rotations
                    // relative to the app frame of reference

                    targetRotation = (displayRotationValue - targetRotation) % 360;

                    if (!rotationAnimating
                            && targetRotation != currentRotation) {

                        // Prevent incremental rotation overruns
                        if ((currentRotation == 270) && (targetRotation == 0)) {
                            targetRotation = 360;
                        } else if ((currentRotation == 0)
                                && (targetRotation == 270)) {
                            targetRotation = -90;
                        }

                        Log.d("CaptureActivity.onOrientationChanged", "ROTATE "
                                + rotationAnimating + " " + currentRotation
                                + " --> " + targetRotation);

                        RotateAnimator rotationAnimationButton = new RotateAnimator(
                                CaptureActivity.this, currentRotation,
                                targetRotation, 1, 0.5f,
                                1, 0.5f, null);
                        RotateAnimator rotationAnimationText = new RotateAnimator(
                                CaptureActivity.this, currentRotation,
                                targetRotation, 1, 0.5f,
                                1, 0.5f, null);

                        animateButtons(rotationAnimationButton, rotationAnimationText);
                        previousRotation = currentRotation;
                        // Brings the stretched targets back into range: 360 becomes 0 and -90
                        // becomes 270.
                        currentRotation = (targetRotation + 360) % 360;
                    }

                }
            };

            // Start the orientation listener
            orientationListener.enable();

            captureClickListener = new TakePictureListener(CaptureActivity.this);
            // The retake listener hides the button, restarts the preview if a picture was showing,
            // clears the captured-image flags and shows the button again. pictureDisplayed is
            // cleared before the second setCaptureButtonEnabled call, so the button gets the
            // capture listener.
            retakeClickListener = new View.OnClickListener() {
                String logTag = "CaptureActivity.retakeListener";

                public void onClick(View v) {
                    Log.v(logTag, "Retake");
                    if (v.isEnabled()) {
                        setCaptureButtonEnabled(false);
                        if (pictureDisplayed && !previewRunning) {
                            launchPreview();
                        }
                        pictureDisplayed = false;
                        pictureSaved = false;
                        reshowPrevious = false;
                        hintText.setVisibility(View.INVISIBLE);
                        setCaptureButtonEnabled(true);

                    }
                }
            };

            if (reshowPrevious) {
                Log.d("CaptureActivity.onResume()", "Displaying previous capture");

                reshowPrevious = false;
                Pix imgPix = null;

                // The bytes are re-read from outputUri only when they are no longer held in
                // memory.
                if (imageData == null) {
                    imageData = readImageData();
                }
                if (imageData != null) {
                    pictureDisplayed = true;

                    // The image shown comes from the scaled file in parms, not from imageData. The
                    // bytes only confirm that a capture exists.
                    imgPix = ReadFile.readFile(new File(parms.getScaledFileUri().getPath()));
                    displayPic(imgPix);
                    imgPix = null;
                } else {
                    // If the bytes cannot be recovered, the activity falls back to a live preview.
                    Log.d("CaptureActivity.onResume()", "Unable to display captured image. Relaunching camera.");
                    pictureDisplayed = false;
                    launchPreview();
                }
            } else {
                pictureDisplayed = false;
                launchPreview();
            }

            // At this point pictureDisplayed decides whether the button retakes or captures.
            setCaptureButtonEnabled(true);

            if (progressDialog != null && progressDialog.isShowing()) {
                Log.d("CaptureActivity.onResume()", "Dismissing progress dialog");
                progressDialog.dismiss();
            } else {
                Log.d("CaptureActivity.onResume()", "Progress dialog is not visible");
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // alpha is calculated as dT / (t + dT), where t is the low-pass
            // filter's time constant and dT is the time since the last event.

            final float alphaFactor = 30.0f / 1000.0f;

            // Cap, in seconds, on the time step used in the velocity update. A late event
            // therefore adds at most 15 ms worth of acceleration.
            final float maxDt = (15.0f / 1000.0f);

            float timeSpan;
            float alpha;

            float Vfactor;
            float dt;

            // Both sensor types are handled the same way, because onResume may have registered
            // either one.
            final int sensorType = event.sensor.getType();
            if ((sensorType == Sensor.TYPE_ACCELEROMETER)
                    || (sensorType == Sensor.TYPE_LINEAR_ACCELERATION)) {
                linearAcceleration[0] = event.values[0];
                linearAcceleration[1] = event.values[1];
                linearAcceleration[2] = event.values[2];

                if (firstSensorEvent) {
                    gravity[0] = linearAcceleration[0];
                    gravity[1] = linearAcceleration[1];
                    gravity[2] = linearAcceleration[2];
                    lastSensorTimestamp = event.timestamp;
                    firstSensorEvent = false;
                    Log.v("CaptureActivity.onSensorChanged()","event.sensor.getType() = "
                                    + sensorType);

                }
                // Actually calculate a better timespan dt
                dt = (event.timestamp - lastSensorTimestamp) * 1.0e-9f;
                lastSensorTimestamp = event.timestamp;

                timeSpan = (alphaFactor + dt);
                alpha = dt / timeSpan;

                // During sensor updates the damping and velocity labels show alpha and dt,
                // replacing the damping value set by the slider.
                dampingText.setText(String.format("%.4f", alpha));
                velocityText.setText(String.format("%.4f", dt));

                // Isolate the force of gravity with the low-pass filter.
                gravity[0] = (gravity[0] * alpha)
                        + ((1.0f - alpha) * linearAcceleration[0]);
                gravity[1] = (gravity[1] * alpha)
                        + ((1.0f - alpha) * linearAcceleration[1]);
                gravity[2] = (gravity[2] * alpha)
                        + ((1.0f - alpha) * linearAcceleration[2]);

                // Remove the gravity contribution with the high-pass filter.
                linearAcceleration[0] -= gravity[0];
                linearAcceleration[1] -= gravity[1];
                linearAcceleration[2] -= gravity[2];

                // A zero dt, as on the first event or with equal timestamps, skips the velocity
                // update and leaves motionMagnitude unchanged.
                if (0.0f < dt) {
                    Vfactor = damping * alpha;

                    /**
                     * Compensate for extra drag as a function of the existing
                     * velocity
                     */

                    if (motionMagnitude > 0.1f)
                        Vfactor *= (0.1f / motionMagnitude);

                    if (maxDt < dt)
                        dt = maxDt;

                    // Calculate the net velocity
                    velocity[0] *= Vfactor;
                    velocity[0] += ((1.0f - alpha) * linearAcceleration[0]) * dt;
                    velocity[1] *= Vfactor;
                    velocity[1] += ((1.0f - alpha) * linearAcceleration[1]) * dt;
                    velocity[2] *= Vfactor;
                    velocity[2] += ((1.0f - alpha) * linearAcceleration[2]) * dt;

                    // The vector length is scaled by motionScale. For example, velocity (0.001, 0,
                    // 0) gives 62 × 0.001 = 0.062.
                    motionMagnitude = motionScale
                            * (float) Math.pow((double) ((velocity[0] * velocity[0])
                                                        + (velocity[1] * velocity[1])
                                                        + (velocity[2] * velocity[2]))
                                                        , 0.5);

                    /**
                     * Save an integer representation that's easier for the
                     * progress bar to display
                     */
                    shakeThresholdSeekBar
                            .setSecondaryProgress((int) (1000.0f * motionMagnitude));

                    motionText.setText(String.format("%.4f", motionMagnitude));
                }

                if (capturePending) {
                    Log.d("CaptureActivity.onSensorChanged()", String.format("motion=%.4f", motionMagnitude));

                    // Shake mode skips the stillness test. Otherwise the picture is taken only
                    // while motionMagnitude is below shakeThreshold / 1000, for example below
                    // 0.020 at the default.
                    if (shakeMode || (motionMagnitude < (shakeThreshold / 1000.0))) {
                        // Without an open camera no picture is taken, yet the pending request is
                        // still cleared below.
                        if (null != camera) {
                            // Stops the countdown so it does not act after the picture has been
                            // requested.
                            shakeTimer.cancel();
                            hintText.setText("");

                            Log.d("CaptureActivity.onSensorChanged()", "capturing still image; curShake = "
                                            + (shakeMode ? "true" : "false"));

                            if (parms != null) {
                                parms.setProperty("captureVelocity",
                                    Float.toString(motionMagnitude));
                            }
                            // The three callbacks then run in order as the camera progresses:
                            // shutter, raw data, then JPEG.
                            camera.takePicture(shutterCallback,
                                rawPictureCallback,
                                jpegPictureCallback);
                        }

                        long captureEndTime = Calendar.getInstance()
                                .getTimeInMillis();
                        Log.v(TAG, ELAPSED_LOG_PREFIX + (captureEndTime - captureStartTime));
                        capturePending = false;
                    }
                }
            }
        }

        /**
         * Touch tracking on the sliders is ignored; only progress changes are handled.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Releasing resources happens in onPause and onDestroy, not here.
         */
        @Override
        public void onStop() {
            Log.d("CaptureActivity", "onStop()");
            super.onStop();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

}
