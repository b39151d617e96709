/*
 * Calls the plugins that answer without a dialog through AppHost.call, which returns each
 * PluginResult directly, and checks status and message with assertResult. The helpers build a
 * one-object JSON argument, write test files under the app's external files directory, and search
 * a view tree for a text. Each test launches its own host; some expect content already present at
 * launch, such as a scan_to_email folder holding icon.png and a LocalDB holding two solutions.
 * Storage state and camera features are set through Robolectric shadows before the calls that
 * depend on them.
 */
package com.dranotia.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotia.plugins.systemInformation.Settings;
import com.dranotia.socomo.AppHost;
import com.dranotia.socomo.PendingFileTracker;

import java.io.File;
import java.nio.file.Files;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The small plugins that answer without asking the user, called through the bridge as pages do. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * Both parts are compared with equals, so an expected null means the result carries no message
     * and an Integer such as 1 must match the message's type as well.
     */
    private static void assertResult(Status status, Object message, PluginResult result) {
        assertEquals(status, result.getStatus());
        assertEquals(message, result.getMessage());
    }

    /**
     * For ("path", "/x") this gives [{"path":"/x"}], the single-object array the plugins read
     * their named arguments from.
     */
    private static String arg(String key, String value) throws Exception {
        return "[" + new JSONObject().put(key, value) + "]";
    }

    /**
     * Creates the parent directories first, then overwrites any earlier content; returning the
     * file lets callers chain getPath or getParent.
     */
    private static File write(File file, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Depth-first search of the view tree; contentEquals compares the TextView's CharSequence by
     * content, and for a view that is not a ViewGroup the loop ends at once.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deviceInformationTellsWhetherThereIsABackCamera() throws Exception {
        AppHost host = AppHost.launch();
        // With no camera feature the answer is ERROR; once FEATURE_CAMERA is set on the package
        // manager's shadow it becomes OK, and an unknown action gives INVALID_ACTION.
        assertResult(Status.ERROR, null, host.call("DeviceInformationPlugin", "hasBackCamera", "[]"));
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertResult(Status.OK, null, host.call("DeviceInformationPlugin", "hasBackCamera", "[]"));
        assertEquals(Status.INVALID_ACTION, host.call("DeviceInformationPlugin", "hasFrontCamera", "[]").getStatus());
    }

    @Test
    public void expirationValidatorAnswersValidOrTheExpiryMessage() throws Exception {
        AppHost host = AppHost.launch();
        File files = host.app.getExternalFilesDir(null);
        // The scan_to_email folder present at launch is expected to carry no past expiry, so it
        // answers "valid".
        String canned = new File(files, "scan_to_email").getPath();
        assertResult(Status.OK, "valid", host.call("ExpirationValidatorPlugin", "validate", arg("path", canned)));

        // The path passed is the folder holding manifest.json, not the manifest itself; a date in
        // the past makes the answer its expiration_message, still with status OK.
        File expired = write(new File(files, "old/manifest.json"),
                "{\"expiration_date\":\"2001-02-03\",\"expiration_message\":\"Ask for a new one\"}".getBytes("UTF-8"));
        String path = expired.getParent();
        assertResult(Status.OK, "Ask for a new one", host.call("ExpirationValidatorPlugin", "validate", arg("path", path)));
        // An empty expiration_message falls back to the fixed text "This solution has expired".
        write(expired, "{\"expiration_date\":\"2001-02-03\",\"expiration_message\":\"\"}".getBytes("UTF-8"));
        assertResult(Status.OK, "This solution has expired", host.call("ExpirationValidatorPlugin", "validate", arg("path", path)));

        // An empty path is reported as a missing argument, while an object without the key fails
        // as a JSON error.
        assertResult(Status.ERROR, "Argument solutionPath not found", host.call("ExpirationValidatorPlugin", "validate", arg("path", "")));
        assertResult(Status.ERROR, "JSON error", host.call("ExpirationValidatorPlugin", "validate", "[{}]"));
    }

    @Test
    public void fileValidatorJudgesTheTypeFromTheContent() throws Exception {
        AppHost host = AppHost.launch();
        File files = host.app.getExternalFilesDir(null);
        // The PDF is stored as scan.bin and the TIFF starts with the big-endian "MM" mark and 42,
        // so the type must be judged from the bytes, not from the file extension.
        String png = new File(files, "scan_to_email/icon.png").getPath();
        String pdf = write(new File(files, "scan.bin"), "%PDF-1.4\n%%EOF\n".getBytes("UTF-8")).getPath();
        String tiff = write(new File(files, "scan.tif"), new byte[] {'M', 'M', 0, 42, 0, 0, 0, 8}).getPath();

        // fileType is accepted as a short name ("png"), a MIME type ("application/pdf") or in
        // upper case ("TIF"); a match answers the file path, and a mismatch answers ERROR with
        // "false".
        assertResult(Status.OK, png, host.call("FileValidatorPlugin", "validate", "[{\"fileType\":\"png\",\"filePath\":\"" + png + "\"}]"));
        assertResult(Status.OK, pdf, host.call("FileValidatorPlugin", "validate", "[{\"fileType\":\"application/pdf\",\"filePath\":\"" + pdf + "\"}]"));
        assertResult(Status.OK, tiff, host.call("FileValidatorPlugin", "validate", "[{\"fileType\":\"TIF\",\"filePath\":\"" + tiff + "\"}]"));
        assertResult(Status.ERROR, "false", host.call("FileValidatorPlugin", "validate", "[{\"fileType\":\"jpg\",\"filePath\":\"" + png + "\"}]"));
        assertResult(Status.ERROR, "false", host.call("FileValidatorPlugin", "validate", "[{\"fileType\":\"pdf\",\"filePath\":\"" + png + "\"}]"));
    }

    @Test
    public void fileValidatorErrors() throws Exception {
        AppHost host = AppHost.launch();
        String missing = new File(host.app.getExternalFilesDir(null), "none.pdf").getPath();
        // When both arguments are empty the error names fileType, so fileType is checked before
        // filePath; a missing filePath key is a JSON error instead.
        assertResult(Status.ERROR, "File not found", host.call("FileValidatorPlugin", "validate", "[{\"fileType\":\"pdf\",\"filePath\":\"" + missing + "\"}]"));
        assertResult(Status.ERROR, "Argument filePath not found", host.call("FileValidatorPlugin", "validate", "[{\"fileType\":\"pdf\",\"filePath\":\"\"}]"));
        assertResult(Status.ERROR, "Argument fileType not found", host.call("FileValidatorPlugin", "validate", "[{\"fileType\":\"\",\"filePath\":\"\"}]"));
        assertResult(Status.ERROR, "JSON error", host.call("FileValidatorPlugin", "validate", "[{\"fileType\":\"pdf\"}]"));
    }

    @Test
    public void indexFileWritesUtf16FileAndKeepsIt() throws Exception {
        AppHost host = AppHost.launch();
        PluginResult result = host.call("IndexFile", "createIndexFile",
                "[{\"fileName\":\"index\",\"fileContent\":\"A\",\"fileExtension\":\"xml\",\"isTimeStamp\":false}]");
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dranotia.socomo/files/index.xml");
        assertResult(Status.OK, "file://" + file.getAbsolutePath(), result);
        assertArrayEquals(new byte[] {(byte) 0xFE, (byte) 0xFF, 0, 'A'}, Files.readAllBytes(file.toPath()));
        // The path is recorded as kept by PendingFileTracker, so a FileProtectPlugin clear must
        // leave the file in place.
        assertTrue(PendingFileTracker.getInstance().getKeptPaths().contains(file.getAbsolutePath()));
        assertResult(Status.OK, null, host.call("FileProtectPlugin", "clear", "[]"));
        assertTrue(file.isFile());

        String stamped = (String) host.call("IndexFile", "createIndexFile",
                "[{\"fileName\":\"index\",\"fileContent\":\"A\",\"fileExtension\":\"xml\",\"isTimeStamp\":true}]").getMessage();
        assertTrue(stamped, stamped.matches("file://.*/files/index_[0-9_]+\\.xml") && new File(stamped.substring(7)).isFile());
    }

    @Test
    public void indexFileErrors() throws Exception {
        AppHost host = AppHost.launch();
        String rest = "\"fileContent\":\"A\",\"fileExtension\":\"xml\",\"isTimeStamp\":false}]";
        // An empty name gives this message even though content is present, and a name climbing out
        // of the folder with "../" gives a processing error.
        assertResult(Status.ERROR, "File name and content are empty.", host.call("IndexFile", "createIndexFile", "[{\"fileName\":\"\"," + rest));
        assertResult(Status.ERROR, "Processing error occurred.", host.call("IndexFile", "createIndexFile", "[{\"fileName\":\"../../x\"," + rest));
        StringBuilder longName = new StringBuilder();
        // This loop stops at exactly 240 characters (60 × 4), which is already too long.
        while (longName.length() < 240) {
            longName.append("name");
        }
        assertResult(Status.ERROR, "Filename is too long.", host.call("IndexFile", "createIndexFile", "[{\"fileName\":\"" + longName + "\"," + rest));
        // An object carrying only fileName gives "Invalid device response.", and an unknown action
        // gives INVALID_ACTION.
        assertResult(Status.ERROR, "Invalid device response.", host.call("IndexFile", "createIndexFile", "[{\"fileName\":\"x\"}]"));
        assertEquals(Status.INVALID_ACTION, host.call("IndexFile", "create", "[{\"fileName\":\"x\"," + rest).getStatus());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertResult(Status.ERROR, "Cannot locate media storage.", host.call("IndexFile", "createIndexFile", "[{\"fileName\":\"x\"," + rest));
    }

    @Test
    public void fileProtectClearsPendingFiles() throws Exception {
        AppHost host = AppHost.launch();
        File pending = write(new File(host.app.getExternalFilesDir(null), "pending.jpg"), new byte[] {1});
        assertResult(Status.OK, null, host.call("FileProtectPlugin", "add", "[\"file://" + pending.getPath() + "\"]"));
        assertTrue(pending.isFile());
        assertResult(Status.OK, null, host.call("FileProtectPlugin", "clear", "[]"));
        assertFalse(pending.exists());

        assertResult(Status.ERROR, null, host.call("FileProtectPlugin", "add", "[]"));
        assertResult(Status.ERROR, null, host.call("FileProtectPlugin", "keep", "[]"));
    }

    @Test
    public void spinnerShowsUpdatesAndHidesTheProgressDialog() throws Exception {
        AppHost host = AppHost.launch();
        // show opens a ProgressDialog holding the message; later message and hide calls take
        // effect only after host.idle, so the checks follow it.
        assertResult(Status.OK, null, host.call("Spinner", "show", "[{\"message\":\"Sending\"}]"));
        Dialog dialog = host.dialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(shows(dialog.getWindow().getDecorView(), "Sending"));

        assertResult(Status.OK, null, host.call("Spinner", "message", "[{\"message\":\"Almost done\"}]"));
        host.idle();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Almost done"));

        assertResult(Status.OK, null, host.call("Spinner", "hide", "[]"));
        host.idle();
        assertFalse(dialog.isShowing());

        // show without an argument object answers ERROR.
        assertEquals(Status.ERROR, host.call("Spinner", "show", "[]").getStatus());
    }

    @Test
    public void systemInformationReadsWhatTheSettingsScreenSets() throws Exception {
        AppHost host = AppHost.launch();
        // The defaults are empty name and email, MM-DD-YYYY, and date and time given as the
        // strings "true".
        JSONObject settings = (JSONObject) host.call("SystemInformationPlugin", "getSystemSettings", "[]").getMessage();
        assertEquals("{\"name\":\"\",\"email\":\"\",\"dateFormat\":\"MM-DD-YYYY\",\"date\":\"true\",\"time\":\"true\"}", settings.toString());

        // setSystemSettings answers OK with an empty message and opens the Settings screen, which
        // shows up after the call, so waitUntil polls until host.screen returns it.
        assertResult(Status.OK, "", host.call("SystemInformationPlugin", "setSystemSettings", "[]"));
        final AppHost started = host;
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                return started.screen() != null;
            }
        });
        Settings screen = (Settings) host.screen();
        ListPreference dateFormat = (ListPreference) screen.findPreference("com.example.app.dateFormat");
        assertEquals("MM-DD-YYYY", dateFormat.getSummary());
        // Value "1" of the date format list has the summary DD-MM-YYYY; the name written straight
        // into the shared preferences must show in its summary too.
        dateFormat.setValue("1");
        assertEquals("DD-MM-YYYY", dateFormat.getSummary());
        screen.getPreferenceManager().getSharedPreferences().edit()
                .putString("com.example.app.name", "Ana").putBoolean("com.example.app.time", false).commit();
        assertEquals("Ana", screen.findPreference("com.example.app.name").getSummary());

        // getSystemSettings reads the values stored through the screen, with the time switch given
        // back as the string "false".
        settings = (JSONObject) host.call("SystemInformationPlugin", "getSystemSettings", "[]").getMessage();
        assertEquals("{\"name\":\"Ana\",\"email\":\"\",\"dateFormat\":\"DD-MM-YYYY\",\"date\":\"true\",\"time\":\"false\"}", settings.toString());
    }

    @Test
    public void localDbDeletesARowAndTellsItsVersion() throws Exception {
        AppHost host = AppHost.launch();
        // The version is answered as the Integer 1.
        assertResult(Status.OK, 1, host.call("LocalDB", "dbVersion", "[]"));
        JSONObject listed = (JSONObject) host.call("LocalDB", "queryDB", "[\"\",\"\"]").getMessage();
        String location = listed.getJSONArray("solutions").getJSONObject(0).getString("location");

        assertResult(Status.OK, location.replace("file://", "").replace("/index.htm", ""),
                host.call("LocalDB", "deleteRow", "[\"" + location + "\"]"));
        listed = (JSONObject) host.call("LocalDB", "queryDB", "[\"\",\"\"]").getMessage();
        assertEquals(1, listed.getJSONArray("solutions").length());
        assertResult(Status.ERROR, "Failed to remove the solution from the database",
                host.call("LocalDB", "deleteRow", "[\"" + location + "\"]"));
        assertEquals(Status.ERROR, host.call("LocalDB", "queryDB", "[]").getStatus());
    }
}
