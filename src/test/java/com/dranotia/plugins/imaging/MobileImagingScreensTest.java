/*
 * Runs the imaging screens the way a page and a user would: capture starts the camera, then taps
 * and drags drive crop, white balance and selection. setUp writes a 400x300 PNG of a white page on
 * dark grey and puts its path in the "picture" system property before AppHost launches, and
 * tearDown clears the property. Tests start capture through host.exec, wait for each screen with
 * screen() or cropScreen(), and read the answer with ok(). Results are checked in
 * options.properties in the image's folder, found by imageDir() as the parent of thumbUri.
 */
package com.dranotia.plugins.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranotia.imaging.ViewIds;
import com.dranotia.imaging.mobile.capture.CaptureActivity;
import com.dranotia.imaging.mobile.crop.CropActivity;
import com.dranotia.imaging.mobile.selection.SelectionActivity;
import com.dranotia.imaging.mobile.whitebalance.WhiteBalanceActivity;
import com.dranotia.socomo.AppHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;

/**
 * The imaging screens as a page starts them (capture) and a user works them: the camera (its
 * picture is a white page on a dark desk), crop, white balance and region selection.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileImagingScreensTest {
    /**
     * setUp launches a new host for each test, after the picture property is set.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        Bitmap page = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.DKGRAY);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        // The page spans 100..300 of 400 across and 50..250 of 300 down: fractions 0.25..0.75 and
        // 1/6..5/6, which the drag points below reuse.
        canvas.drawRect(100, 50, 300, 250, white);
        File picture = File.createTempFile("page", ".png");
        picture.deleteOnExit();
        FileOutputStream out = new FileOutputStream(picture);
        page.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Must be set before AppHost.launch.
        System.setProperty("picture", picture.getPath());
        host = AppHost.launch();
    }

    @After
    public void tearDown() {
        System.clearProperty("picture");
    }

    @Test
    public void captureTakesThePictureOnceTheCameraIsStill() throws Exception {
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        // A linear-acceleration sensor is added so the capture screen has motion to watch.
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(motion);
        CallbackContext callback = host.exec("MobileImaging", "capture", "[{\"source\":\"camera\"}]");
        host.tap("Capture");
        // Three all-zero readings 20,000,000 ns (20 ms) apart let the screen see a camera at rest.
        for (long t = 1; t <= 3; t++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(motion).setValues(new float[3]).setTimestamp(t * 20000000L).build());
        }
        // The crop screen shows up only once the readings have been taken, with no countdown run.
        screen(CropActivity.class);

        host.tap("Save");
        JSONObject json = ok(callback);
        // The stored original is asserted at 800x600, twice the 400x300 picture set up in setUp.
        assertEquals(800, json.getInt("origWidth"));
        assertEquals(600, json.getInt("origHeight"));
        File dir = imageDir(json);
        Bitmap orig = BitmapFactory.decodeFile(new File(dir, "orig.jpg").getPath());
        assertEquals(800, orig.getWidth());
        assertTrue(new File(dir, "scaled.jpg").isFile());
        // All-zero readings are recorded as a velocity of "0.0".
        assertEquals("0.0", options(dir).getProperty("captureVelocity"));
    }

    @Test
    public void cropDraggedCornerIsSaved() throws Exception {
        CallbackContext callback = capture("{\"source\":\"camera\"}");
        Activity crop = cropScreen();
        // the page's top-left corner, as the screen shows it
        float[] corner = onScreen(crop, 0.25f, 50f / 300);
        // The drag passes through two points and ends 30 and 20 pixels up and left of the corner.
        host.drag(crop.findViewById(ViewIds.cropPrompt), corner[0], corner[1], corner[0] - 15, corner[1] - 10,
                corner[0] - 30, corner[1] - 20);
        host.tap("Save");

        JSONObject json = ok(callback);
        assertEquals("perspective", json.getString("cropMethod"));
        Properties options = options(imageDir(json));
        String[] quad = options.getProperty("cropQuad").split(",");
        String[] auto = options.getProperty("autoCropQuad").split(",");
        // The first x,y pair of the saved quad must lie more than 0.05 above and left of the
        // autocrop's.
        assertTrue(Float.parseFloat(quad[0]) < Float.parseFloat(auto[0]) - 0.05f);
        assertTrue(Float.parseFloat(quad[1]) < Float.parseFloat(auto[1]) - 0.05f);
        // The third corner's x value is not touched by the drag and must equal the autocrop's
        // exactly.
        assertEquals(auto[4], quad[4]);
        Bitmap thumb = BitmapFactory.decodeFile(new File(imageDir(json), "thumb.jpg").getPath());
        assertEquals(json.getInt("thumbWidth"), thumb.getWidth());
    }

    @Test
    public void cropCornerDraggedPastAnotherStaysUnderTheFinger() throws Exception {
        CallbackContext callback = capture("{\"source\":\"camera\"}");
        Activity crop = cropScreen();
        // the page turned: its top corner to the middle, its bottom-right corner to the middle
        drag(crop, 0.25f, 50f / 300, 0.375f, 0.1f, 0.5f, 0.05f);
        drag(crop, 0.75f, 250f / 300, 0.625f, 0.9f, 0.5f, 0.95f);
        // the right corner drawn down below the left one, where it becomes the bottom-right corner
        drag(crop, 0.75f, 50f / 300, 0.8f, 0.3f, 0.85f, 0.5f, 0.88f, 0.7f, 0.9f, 0.85f, 0.92f, 0.92f);
        host.tap("Save");

        String quad = options(imageDir(ok(callback))).getProperty("cropQuad");
        // Both end points must be corners of the saved quad, within 0.02; the quad is passed as
        // the failure message.
        assertTrue(quad, corner(quad, 0.92f, 0.92f) && corner(quad, 0.5f, 0.05f));
    }

    @Test
    public void whiteBalanceTouchOnTheWheelShiftsTheWhitePoint() throws Exception {
        CallbackContext callback = capture("{\"source\":\"camera\",\"enableWhitebalance\":true}");
        screen(CropActivity.class);
        host.tap("Save");
        Activity balance = screen(WhiteBalanceActivity.class);
        final ImageView image = (ImageView) balance.findViewById(ViewIds.imageView);
        // Kept so the wait below can see the drawable replaced by the balanced picture.
        final Object shown = image.getDrawable();
        View wheel = ((ViewGroup) balance.findViewById(ViewIds.wheelLayout)).getChildAt(0);
        // right of and above the wheel's centre
        host.drag(wheel, wheel.getWidth() * 0.7f, wheel.getHeight() * 0.4f);
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                // currentTask is a static field, so this waits for the screen's task to clear it.
                return image.getDrawable() != shown && WhiteBalanceActivity.currentTask == null;
            }
        });
        host.tap("Done");

        String[] whitepoint = options(imageDir(ok(callback))).getProperty("whitepoint").split(",");
        // The first whitepoint value must be exactly "100.0"; the other two only rise above 10 and
        // 5 after the touch off centre.
        assertEquals("100.0", whitepoint[0]);
        assertTrue(Double.parseDouble(whitepoint[1]) > 10);
        assertTrue(Double.parseDouble(whitepoint[2]) > 5);
    }

    @Test
    public void whiteBalanceResetOrRotationWhileATaskRuns() throws Exception {
        CallbackContext callback = capture("{\"source\":\"camera\",\"enableWhitebalance\":true}");
        screen(CropActivity.class);
        host.tap("Save");
        Activity balance = screen(WhiteBalanceActivity.class);
        // Blocks the serial executor, so the task queued by the touch waits while reset is
        // clicked.
        CountDownLatch busy = busy();
        touchWheel(balance);
        shadowOf(balance).clickMenuItem(ViewIds.resetItem);
        // Releasing the latch lets the queued task run after the reset.
        busy.countDown();
        taskDone();

        // the same screen turned while its task runs shows the picture balanced again
        ActivityController<WhiteBalanceActivity> turned = Robolectric.buildActivity(WhiteBalanceActivity.class,
                balance.getIntent()).setup();
        busy = busy();
        touchWheel(turned.get());
        // The screen is recreated while its task is still queued behind the latch.
        turned.recreate();
        busy.countDown();
        taskDone();
        // After the task ends, the recreated screen must show a picture.
        assertNotNull(((ImageView) turned.get().findViewById(ViewIds.imageView)).getDrawable());
        host.tap("Done");
        ok(callback);
    }

    @Test
    public void selectionRectangleIsWrittenOnOk() throws Exception {
        CallbackContext callback = capture("{\"source\":\"camera\",\"enableSelection\":true,\"selectionIds\":[\"sig\"]}");
        screen(CropActivity.class);
        host.tap("Save");
        Activity selection = screen(SelectionActivity.class);
        // The image view is the container's second child.
        View image = ((ViewGroup) selection.findViewById(ViewIds.IMAGE_CONTAINER)).getChildAt(1);
        float w = image.getWidth();
        float h = image.getHeight();
        // The drag runs from (w/4, h/2) to (w/2, h/4), a quarter of the view each way, so the
        // first three values of the area come out at 0.25.
        host.drag(image, w / 4, h / 2, w / 3, h / 3, w / 2, h / 4);
        host.tap("OK");

        JSONObject json = ok(callback);
        String[] area = json.getString("selection_sig_crop").split(",");
        assertEquals(0.25, Double.parseDouble(area[0]), 0.01);
        assertEquals(0.25, Double.parseDouble(area[1]), 0.01);
        assertEquals(0.25, Double.parseDouble(area[2]), 0.01);
        Bitmap region = BitmapFactory.decodeFile(json.getString("selection_sig_uri"));
        assertEquals(json.getInt("selection_sig_width"), region.getWidth());
        assertEquals(json.getInt("selection_sig_height"), region.getHeight());
        // The region is about a quarter of the thumbnail's width, within 1 pixel.
        assertEquals(Math.round(json.getInt("thumbWidth") * 0.25), region.getWidth(), 1);
    }

    @Test
    public void selectionOfAReceiptRegionWithoutCleaningCutsThePicture() throws Exception {
        CallbackContext callback = capture("{\"source\":\"camera\",\"enableSelection\":true,\"selectionIds\":[\"sig\"],"
                + "\"tuning\":{\"selection_sig_type\":\"receipt\"}}");
        screen(CropActivity.class);
        host.tap("Save");
        Activity selection = screen(SelectionActivity.class);
        View image = ((ViewGroup) selection.findViewById(ViewIds.IMAGE_CONTAINER)).getChildAt(1);
        host.drag(image, image.getWidth() / 4f, image.getHeight() / 4f, image.getWidth() / 2f, image.getHeight() / 2f);
        host.tap("OK");
        // A region file must be written even for this type.
        assertTrue(new File(ok(callback).getString("selection_sig_uri")).isFile());
    }

    @Test
    public void captureBackCancelsAndRemovesTheImage() throws Exception {
        CallbackContext callback = host.exec("MobileImaging", "capture", "[{\"source\":\"camera\"}]");
        Activity camera = screen(CaptureActivity.class);
        host.tap("Capture");
        View button = camera.findViewById(ViewIds.btn_capture);
        // The button hides once Capture is tapped.
        assertEquals(View.INVISIBLE, button.getVisibility());
        // the user leaves the screen while it focuses and comes back
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(camera);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(camera);
        // Pausing and resuming the screen during that time shows the button again.
        assertEquals(View.VISIBLE, button.getVisibility());

        // Back on the camera screen answers an error and must leave no image folder behind.
        host.back();
        PluginResult result = host.answer(callback);
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertEquals("Capture canceled.", result.getMessage());
        File storage = new File(host.app.getExternalFilesDir(null), "mi");
        assertTrue(!storage.exists() || storage.list().length == 0);
    }

    @Test
    public void cropCancelRetakesFromTheCameraAndKeepsAStoredImage() throws Exception {
        CallbackContext callback = capture("{\"source\":\"camera\"}");
        screen(CropActivity.class);
        // Retake goes back to the camera screen, and the first picture's folder is kept meanwhile.
        host.tap("Retake");
        screen(CaptureActivity.class);
        File storage = new File(host.app.getExternalFilesDir(null), "mi");
        assertEquals(1, storage.list().length);
        host.tap("Capture");
        // The second capture needs the countdown run out, as the capture() helper does.
        countdown();
        screen(CropActivity.class);
        host.tap("Save");
        String handle = ok(callback).getString("handle");

        callback = host.exec("MobileImaging", "capture",
                "[{\"source\":\"handle\",\"sourceDetail\":\"" + handle + "\"}]");
        Activity crop = screen(CropActivity.class);
        // Opened from a handle, the crop screen hides its camera cancel button.
        assertEquals(View.GONE, crop.findViewById(ViewIds.cameraCancelButton).getVisibility());
        host.back();
        PluginResult result = host.answer(callback);
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertEquals("Crop canceled.", result.getMessage());
        // Canceling a crop of a stored image keeps that image's files.
        assertTrue(new File(storage, handle + "/orig.jpg").isFile());
    }

    @Test
    public void cropSwitchToRectangleAndResetSavesTheWholeImage() throws Exception {
        CallbackContext callback = capture("{\"source\":\"camera\"}");
        Activity crop = cropScreen();
        host.tap("Switch");
        // Switch changes the screen to rectangular crop, as its title shows.
        assertEquals("Rectangular crop", crop.getTitle().toString());
        host.tap("Reset");
        host.tap("Save");

        JSONObject json = ok(callback);
        assertEquals("rectangular", json.getString("cropMethod"));
        Properties options = options(imageDir(json));
        // Reset sets the rectangle to the whole image, 0,0 to 1,1.
        assertEquals("0.0,0.0,1.0,1.0", options.getProperty("cropRect"));
        // The rectangle mode leaves the perspective quad at what autocrop found.
        assertEquals(options.getProperty("autoCropQuad"), options.getProperty("cropQuad"));
        String[] auto = options.getProperty("autoCropRect").split(",");
        assertEquals(0.25, Double.parseDouble(auto[0]), 0.01);
        // The page starts at 100 of 400 across and is 200 wide, so the first autoCropRect value is
        // 0.25 and the third 0.5.
        assertEquals(0.5, Double.parseDouble(auto[2]), 0.01);
    }

    @Test
    public void whiteBalanceAndSelectionBackAnswerErrors() throws Exception {
        CallbackContext callback = capture("{\"source\":\"camera\"}");
        screen(CropActivity.class);
        host.tap("Save");
        String handle = ok(callback).getString("handle");

        // Crop is off, so the white balance screen opens directly on the stored image.
        callback = host.exec("MobileImaging", "capture", "[{\"source\":\"handle\",\"sourceDetail\":\"" + handle
                + "\",\"enableCrop\":false,\"enableWhitebalance\":true}]");
        screen(WhiteBalanceActivity.class);
        host.back();
        // Back on white balance answers an error.
        assertEquals(PluginResult.Status.ERROR, host.answer(callback).getStatus());

        callback = host.exec("MobileImaging", "capture", "[{\"source\":\"handle\",\"sourceDetail\":\"" + handle
                + "\",\"enableCrop\":false,\"enableSelection\":true,\"selectionIds\":[\"sig\"]}]");
        screen(SelectionActivity.class);
        host.back();
        PluginResult result = host.answer(callback);
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertEquals("Selection canceled.", result.getMessage());
    }

    @Test
    public void selectionBackReopensTheCropWhoseSaveAnswers() throws Exception {
        CallbackContext callback = capture("{\"source\":\"camera\",\"enableSelection\":true,\"selectionIds\":[\"sig\"]}");
        screen(CropActivity.class);
        host.tap("Save");
        screen(SelectionActivity.class);
        // Back from selection reopens the crop screen, and its Save leads to selection again.
        host.back();
        cropScreen();
        host.tap("Save");
        screen(SelectionActivity.class);
        host.tap("OK");
        // After the second pass, the callback gets one OK answer.
        ok(callback);
    }

    /** Drags a finger on the crop screen through these points of the image (fractions of its size). */
    private void drag(Activity crop, float... points) {
        // points must hold x,y pairs; each pair is turned into view coordinates in the same slots.
        float[] view = new float[points.length];
        for (int i = 0; i < points.length; i += 2) {
            float[] point = onScreen(crop, points[i], points[i + 1]);
            view[i] = point[0];
            view[i + 1] = point[1];
        }
        host.drag(crop.findViewById(ViewIds.cropPrompt), view);
    }

    /** Whether the quad (x,y pairs) has a corner at about this point. */
    private static boolean corner(String quad, float x, float y) {
        String[] values = quad.split(",");
        for (int i = 0; i < values.length; i += 2) {
            // A corner matches when both of its coordinates are within 0.02 of the point.
            if (Math.abs(Float.parseFloat(values[i]) - x) < 0.02f && Math.abs(Float.parseFloat(values[i + 1]) - y) < 0.02f) {
                return true;
            }
        }
        return false;
    }

    /** Touches the white balance wheel right of and above its centre. */
    private void touchWheel(Activity balance) {
        View wheel = ((ViewGroup) balance.findViewById(ViewIds.wheelLayout)).getChildAt(0);
        // At 0.7 of the width and 0.4 of the height, the touch is right of and above the centre.
        host.drag(wheel, wheel.getWidth() * 0.7f, wheel.getHeight() * 0.4f);
    }

    /** Keeps the tasks' thread busy until the latch is counted down, so a task started now waits. */
    private static CountDownLatch busy() {
        final CountDownLatch busy = new CountDownLatch(1);
        // Tasks on the serial executor run one at a time, so this runnable holds up every task
        // after it until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the executor thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        });
        return busy;
    }

    private void taskDone() {
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                // The screen clears currentTask when its task is done, so null means no task is
                // left.
                return WhiteBalanceActivity.currentTask == null;
            }
        });
    }

    /** Starts a capture, taps the button and lets the countdown run out. */
    private CallbackContext capture(String args) throws Exception {
        CallbackContext callback = host.exec("MobileImaging", "capture", "[" + args + "]");
        // The capture screen starts its countdown once Capture is tapped.
        host.tap("Capture");
        countdown();
        return callback;
    }

    private void countdown() {
        // Moves the main looper's clock on by 5 seconds, then lets the host run what that made
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.idle();
    }

    private Activity screen(final Class<? extends Activity> type) {
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                // host.screen() is the activity on top, so this waits until the wanted type has
                // come up.
                return type.isInstance(host.screen());
            }
        });
        return host.screen();
    }

    /** The crop screen, once it shows its corners (Save is enabled then). */
    private Activity cropScreen() {
        final Activity crop = screen(CropActivity.class);
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                // The crop screen enables Save only once its corners are shown, so drags before
                // that could miss.
                return crop.findViewById(ViewIds.saveButton).isEnabled();
            }
        });
        return crop;
    }

    /** Where a point of the image (fractions of its size) shows on the crop screen. */
    private static float[] onScreen(Activity crop, float x, float y) {
        ImageView image = (ImageView) crop.findViewById(ViewIds.cropImage);
        // Fractions are scaled to the drawable's own pixels; for example, 0.25 of a drawable 400
        // wide gives 100, before the image matrix maps it.
        float[] point = { x * image.getDrawable().getIntrinsicWidth(), y * image.getDrawable().getIntrinsicHeight() };
        // The image matrix holds the view's scaling and offset, so mapping gives the point in view
        // coordinates that a drag needs.
        image.getImageMatrix().mapPoints(point);
        return point;
    }

    private JSONObject ok(CallbackContext callback) {
        PluginResult result = host.answer(callback);
        // The result's message is the assertion text, so a failed run shows its error.
        assertEquals(String.valueOf(result.getMessage()), PluginResult.Status.OK, result.getStatus());
        return (JSONObject) result.getMessage();
    }

    private static File imageDir(JSONObject json) throws Exception {
        // The image folder is taken as the thumbnail's parent, and it must exist as a folder.
        File dir = new File(android.net.Uri.parse(json.getString("thumbUri")).getPath()).getParentFile();
        assertTrue(dir.isDirectory());
        return dir;
    }

    private static Properties options(File dir) throws Exception {
        Properties options = new Properties();
        FileInputStream in = new FileInputStream(new File(dir, "options.properties"));
        options.load(in);
        in.close();
        return options;
    }
}
