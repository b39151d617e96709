/*
 * Drives the plugin's capture and convert actions end to end through AppHost, with every screen
 * turned off so each call runs without user input. The pictures come from image(): JPEGs of a
 * white page on a dark ground, so autocrop has an edge to find and assertPage can check that only
 * the page is left. capture(), convert() and assertError() send a JSON argument array with
 * host.exec and block on host.answer. A capture leaves a folder "mi/<handle>" under the external
 * files dir, and later handle captures and converts in the same test refer to that handle.
 */
package com.dranotia.plugins.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.provider.MediaStore;

import com.dranotia.imaging.mobile.activities.BackgroundProcessActivity;
import com.dranotia.imaging.mobile.activities.MobileImagingParms;
import com.dranotia.imaging.mobile.crop.CleanImageThread;
import com.dranotia.imaging.mobile.crop.CropCorners;
import com.dranotia.socomo.AppHost;
import com.googlecode.leptonica.android.ReadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** capture from a file, a URI or a stored handle, and convert to PDF, TIFF and JPEG, through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MobileImagingJobsTest {

    /**
     * Spliced into capture arguments after a field that ends in a comma; it carries no comma of
     * its own, so callers add the comma before it and the closing brace after it.
     */
    private static final String NO_SCREENS = "\"enableCrop\":false,\"enableWhitebalance\":false,\"enableSelection\":false";

    @Test
    public void captureFromFileCopiesTurnsByExifAndAutocrops() throws Exception {
        AppHost host = AppHost.launch();
        // Per image(), a 400x300 picture has its page at x 50..250 and y 50..200, which makes the
        // page 200x150.
        File src = image(host, "page.jpg", 400, 300);
        ExifInterface exif = new ExifInterface(src.getPath());
        // The orientation constant is turned into the string form that setAttribute takes, and
        // saveAttributes writes it back into the same file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        JSONObject json = capture(host, "{\"source\":\"uri\",\"sourceDetail\":\"" + src + "\",\"enableAutocrop\":true,"
                + NO_SCREENS + "}");
        File dir = new File(host.app.getExternalFilesDir(null), "mi/" + json.getString("handle"));
        // orig.jpg must match the source byte for byte, so the EXIF tag travels with the stored
        // original.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(dir, "orig.jpg").toPath()));
        // The reported original size is the stored file's own 400x300, before any turn by EXIF.
        assertEquals(400, json.getInt("origWidth"));
        assertEquals(300, json.getInt("origHeight"));
        Bitmap scaled = BitmapFactory.decodeFile(new File(dir, "scaled.jpg").getPath());
        // scaled.jpg is already turned upright, so its sides swap to 300 wide and 400 high.
        assertEquals(300, scaled.getWidth());
        assertEquals(400, scaled.getHeight());
        // the page (200x150) turned upright and cut out
        assertPage(Uri.parse(json.getString("thumbUri")).getPath(), 150, 200);
        // The tolerance of 2 pixels allows autocrop to land a little off the drawn edge.
        assertEquals(150, json.getInt("thumbWidth"), 2);
        // Only a substring is checked: an EXIF ROTATE_90 tag must be recorded as picRotation=270.
        assertTrue(new String(Files.readAllBytes(new File(dir, "options.properties").toPath())).contains("picRotation=270"));
    }

    @Test
    public void captureFromContentAndAssetUris() throws Exception {
        AppHost host = AppHost.launch();
        // Set before the provider is registered, so each query the capture makes answers this
        // file's path.
        Gallery.path = image(host, "gallery.jpg", 300, 200).getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        JSONObject json = capture(host, "{\"source\":\"uri\",\"sourceDetail\":\"content://media/external/images/media/7\","
                + NO_SCREENS + "}");
        assertEquals(300, json.getInt("origWidth"));
        json = capture(host, "{\"source\":\"uri\",\"sourceDetail\":"
                + "\"file:///android_asset/www/solutions/active/scan_to_email/icon.png\"," + NO_SCREENS + "}");
        assertEquals(48, json.getInt("origWidth"));
        assertTrue(new File(Uri.parse(json.getString("thumbUri")).getPath()).isFile());
    }

    @Test
    public void captureFromHandleReloadsAndRotates() throws Exception {
        AppHost host = AppHost.launch();
        // autocropped returns a convert entry such as {"handle":"..."}, and only its handle is
        // taken here.
        String handle = new JSONObject(autocropped(host, 400, 300)).getString("handle");
        // Left without its closing brace so that later calls can append fields such as rotate.
        String byHandle = "{\"source\":\"handle\",\"sourceDetail\":\"" + handle + "\"," + NO_SCREENS;

        // Capturing from a handle answers with the same handle and reuses the stored image, so the
        // thumbnail is the autocropped 200x150 page.
        JSONObject json = capture(host, byHandle + "}");
        assertEquals(handle, json.getString("handle"));
        assertEquals(200, json.getInt("thumbWidth"), 2);
        assertEquals(150, json.getInt("thumbHeight"), 2);

        // answered at once, without a screen
        PluginResult result = host.call("MobileImaging", "capture", "[" + byHandle + ",\"rotate\":90}]");
        // With rotate 90 the thumbnail's sides swap to 150x200, and the page still fills it.
        assertEquals(PluginResult.Status.OK, result.getStatus());
        json = (JSONObject) result.getMessage();
        assertEquals(150, json.getInt("thumbWidth"), 2);
        assertEquals(200, json.getInt("thumbHeight"), 2);
        assertPage(Uri.parse(json.getString("thumbUri")).getPath(), 150, 200);
    }

    @Test
    public void convertTwoImagesToPdfOnePageEach() throws Exception {
        AppHost host = AppHost.launch();
        File src = image(host, "plain.jpg", 300, 200);
        // Captured without autocrop, so this entry's page is the whole 300x200 picture.
        String plain = "{\"handle\":\"" + capture(host, "{\"source\":\"uri\",\"sourceDetail\":\"" + src + "\"," + NO_SCREENS
                + "}").getString("handle") + "\"}";
        // ISO_8859_1 maps each byte to one char, so the PDF's binary parts cannot break the text
        // searches below.
        String pdf = new String(Files.readAllBytes(convert(host, "pdf", "doc.pdf", autocropped(host, 400, 300) + "," + plain).toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        // "/Count 2" shows that the two entries gave two pages.
        assertTrue(pdf.contains("/Count 2"));
        int first = pdf.indexOf("/MediaBox [0 0 200.0 150.0]");
        // The autocropped 200x150 MediaBox appears before the whole 300x200 one, so pages follow
        // the order of the images array.
        assertTrue(first > 0 && pdf.indexOf("/MediaBox [0 0 300.0 200.0]") > first);
    }

    @Test
    public void convertToTiffAndJpegTurnedAndCropped() throws Exception {
        AppHost host = AppHost.launch();
        String image = autocropped(host, 400, 300);
        String handle = new JSONObject(image).getString("handle");
        // The handle capture with rotate 90 is stored with the image, so the converts below see
        // the page turned; its own answer is not checked.
        host.call("MobileImaging", "capture", "[{\"source\":\"handle\",\"sourceDetail\":\"" + handle + "\",\"rotate\":90}]");

        byte[] tiff = Files.readAllBytes(convert(host, "tiff", "doc.tif", image).toPath());
        // "II*" is the opening of a little-endian TIFF header.
        assertEquals("II*", new String(tiff, 0, 3, StandardCharsets.ISO_8859_1));
        // Bounds of 87750 and 92250 bytes, that is 150 wide by 195 to 205 high at 3 bytes per
        // pixel, fit about one uncompressed turned page.
        assertTrue(tiff.length > 150 * 195 * 3 && tiff.length < 150 * 205 * 3);
        assertPage(convert(host, "jpg", "doc.jpg", image).getPath(), 150, 200);
    }

    @Test
    public void errorsOfCaptureAndConvert() throws Exception {
        AppHost host = AppHost.launch();
        assertError(host, "capture", "{\"source\":\"scanner\"}", "Unknown capture source: scanner");
        // the crop screen finds no image and closes; the run goes on
        assertError(host, "capture", "{\"source\":\"handle\",\"sourceDetail\":\"no-such-handle\"}", "Unknown error");
        String handle = new JSONObject(autocropped(host, 400, 300)).getString("handle");
        // The handle exists, so the error comes only from the angle of 45.
        assertError(host, "capture", "{\"source\":\"handle\",\"sourceDetail\":\"" + handle + "\",\"rotate\":45}",
                "Unsupported rotation: 45");

        // A relative outputUri resolves against the external files dir, which is the path the
        // error message must name.
        File doc = new File(host.app.getExternalFilesDir(null), "none.pdf");
        assertError(host, "convert", "{\"jobSettings\":{\"format\":\"pdf\"},\"output\":{\"outputUri\":\"none.pdf\"},"
                + "\"images\":[{\"handle\":\"nothere\"}]}", "Could not write " + doc);
        // A failed convert must leave no partial document behind.
        assertFalse(doc.exists());
        assertError(host, "convert", "{\"jobSettings\":{\"format\":\"tiff\"},\"output\":{\"outputUri\":\"none.tif\"},"
                + "\"images\":[{\"handle\":\"nothere\"}]}", "Could not write " + doc.getParent() + "/none.tif");
        // A missing top-level key comes back as the JSONException text, wrapped in this exact
        // message.
        assertError(host, "convert", "{\"output\":{\"outputUri\":\"none.pdf\"},\"images\":[]}",
                "JSONException: org.json.JSONException: No value for jobSettings");
        assertError(host, "convert", "{\"jobSettings\":{\"format\":\"tiff\"},\"output\":{\"outputUri\":\"none.tif\"}}",
                "JSONException: org.json.JSONException: No value for images");
    }

    @Test
    public void backgroundProcessCropsAfterARestartAndPassesOverPagesWithNothingToDo() throws Exception {
        AppHost host = AppHost.launch();
        String root = host.app.getExternalFilesDir(null).getPath();
        String plain = capture(host, "{\"source\":\"uri\",\"sourceDetail\":\"" + image(host, "plain.jpg", 300, 200) + "\","
                + NO_SCREENS + "}").getString("handle");
        Intent intent = new Intent();
        // The handle was captured without autocrop, so the background run is what must add
        // autoCropQuad.
        intent.putExtra("parms", new MobileImagingParms(plain, root, "", new JSONObject()));
        intent.putExtra(BackgroundProcessActivity.AUTOCROP_ENABLED, true);
        intent.putExtra(BackgroundProcessActivity.CREATE_THUMB_ENABLED, true);
        // the screen is rotated before its crop has run
        Bundle state = new Bundle();
        // The first screen is only created, and its state is saved before it is destroyed, so its
        // crop never ran.
        Robolectric.buildActivity(BackgroundProcessActivity.class, intent).create().saveInstanceState(state).destroy();
        // A new screen set up from that saved state must still do the crop and finish with the
        // parms in its result.
        MobileImagingParms parms = finished(host, Robolectric.buildActivity(BackgroundProcessActivity.class, intent)
                .setup(state)).getParcelableExtra("parms");
        assertNotNull(parms.getProperty("autoCropQuad"));

        // the first page is cut already and no thumbnails are asked for: the second page is still cut
        ArrayList<MobileImagingParms> pages = new ArrayList<MobileImagingParms>();
        // This page already has its crop quad from autocropped, so the run has nothing to do for
        // it.
        pages.add(new MobileImagingParms(new JSONObject(autocropped(host, 400, 300)).getString("handle"), root, "",
                new JSONObject()));
        pages.add(new MobileImagingParms(capture(host, "{\"source\":\"uri\",\"sourceDetail\":\"" + image(host, "second.jpg", 300, 200)
                + "\"," + NO_SCREENS + "}").getString("handle"), root, "", new JSONObject()));
        intent = new Intent();
        // The list goes in under "parmList" and comes back under "parmsList"; the keys differ, and
        // each is used as the screen reads or writes it.
        intent.putParcelableArrayListExtra("parmList", pages);
        // CREATE_THUMB_ENABLED is left off here, unlike the run above.
        intent.putExtra(BackgroundProcessActivity.AUTOCROP_ENABLED, true);
        ArrayList<MobileImagingParms> done = finished(host, Robolectric.buildActivity(BackgroundProcessActivity.class, intent)
                .setup()).getParcelableArrayListExtra("parmsList");
        assertNotNull(done.get(1).getProperty("autoCropQuad"));
    }

    @Test
    public void cleanImageAndRectangleCornersAnswerWhatTheyName() throws Exception {
        AppHost host = AppHost.launch();
        CleanImageThread clean = new CleanImageThread(ReadFile.readFile(image(host, "clean.jpg", 200, 150)), 90,
                new Messenger(new Handler()), 1, 0);
        // run() is called on the test thread rather than started, so its results are ready when it
        // returns.
        clean.run();
        // The thread's mask and background must be the very objects its background removal holds,
        // not copies.
        assertSame(clean.getBackgroundRemoval().getMask(), clean.getMask());
        assertSame(clean.getBackgroundRemoval().getBackground(), clean.getBackground());
        // Four comma-separated fractions parse, and the call answers true.
        assertTrue(new CropCorners().setRectFromString("0.1,0.2,0.5,0.6"));
    }

    /** Runs the screen until it finishes and returns its result. */
    private static Intent finished(AppHost host, final ActivityController<BackgroundProcessActivity> screen) {
        // Polls until the screen calls finish(); the result intent is the one it passed to
        // setResult.
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                return screen.get().isFinishing();
            }
        });
        return shadowOf(screen.get()).getResultIntent();
    }

    /** The media store's part for the test: the file behind any image URI. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; a test must set it
         * before any query.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Every argument is ignored: any URI gets one row whose DATA column is the path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) {
            // Every URI is reported as JPEG, whatever file path holds.
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static JSONObject capture(AppHost host, String args) throws Exception {
        // exec returns the callback at once, and answer blocks until the plugin sends its result.
        PluginResult result = host.answer(host.exec("MobileImaging", "capture", "[" + args + "]"));
        // The result's message is the assertion text, so a failed capture shows its error.
        assertEquals(String.valueOf(result.getMessage()), PluginResult.Status.OK, result.getStatus());
        return (JSONObject) result.getMessage();
    }

    /** Captures an image the test makes, cut to its page, and returns its entry for convert. */
    private static String autocropped(AppHost host, int width, int height) throws Exception {
        // The file name carries the width, so a second call with the same width overwrites the
        // first call's source.
        File src = image(host, "src" + width + ".jpg", width, height);
        JSONObject json = capture(host, "{\"source\":\"uri\",\"sourceDetail\":\"" + src + "\",\"enableAutocrop\":true,"
                + NO_SCREENS + "}");
        return "{\"handle\":\"" + json.getString("handle") + "\"}";
    }

    /** Converts and returns the document the answer names. */
    private static File convert(AppHost host, String format, String output, String images) throws Exception {
        // images is spliced into the array as given, so several entries must already be joined
        // with commas.
        PluginResult result = host.answer(host.exec("MobileImaging", "convert", "[{\"jobSettings\":{\"format\":\""
                + format + "\"},\"output\":{\"outputUri\":\"" + output + "\"},\"images\":[" + images + "]}]"));
        assertEquals(String.valueOf(result.getMessage()), PluginResult.Status.OK, result.getStatus());
        // docUri is a URI; its path part is the written document on disk.
        File doc = new File(Uri.parse(((JSONObject) result.getMessage()).getString("docUri")).getPath());
        assertTrue(doc.isFile());
        return doc;
    }

    private static void assertError(AppHost host, String action, String args, String message) throws Exception {
        PluginResult result = host.answer(host.exec("MobileImaging", action, "[" + args + "]"));
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertEquals(message, result.getMessage());
    }

    /** The picture is about this size and white: the page alone. */
    private static void assertPage(String path, int width, int height) {
        // Both sides get a tolerance of 2 pixels for autocrop's edges.
        Bitmap page = BitmapFactory.decodeFile(path);
        assertEquals(width, page.getWidth(), 2);
        assertEquals(height, page.getHeight(), 2);
        // Points 5 pixels in from the top-left and bottom-right corners must both be white, so any
        // dark border that was left would fail.
        assertTrue(white(page.getPixel(5, 5)) && white(page.getPixel(page.getWidth() - 6, page.getHeight() - 6)));
    }

    private static boolean white(int pixel) {
        // All channels above 220 still count as white after JPEG's lossy coding.
        return Color.red(pixel) > 220 && Color.green(pixel) > 220 && Color.blue(pixel) > 220;
    }

    /** A dark picture with a white page off its centre (from an eighth to five eighths across, a sixth to two thirds down). */
    private static File image(AppHost host, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 30, 30));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // With integer division, a 300x200 picture gets its page at x 37..187 and y 33..133, that
        // is 150 by 100.
        canvas.drawRect(width / 8, height / 6, width * 5 / 8, height * 2 / 3, paint);
        File file = new File(host.app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Encoded as JPEG at quality 90, so the page edges carry compression noise.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
