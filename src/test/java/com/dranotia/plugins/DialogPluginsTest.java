/*
 * Drives three dialog plugins through AppHost the way a page would. exec starts a call and returns
 * its callback context, the test then acts on the open dialog as a user would (clicking buttons by
 * their label, typing, drawing a stroke), and host.next reads the result sent back to that
 * context. Calls that must fail before any dialog appears go through host.call, which returns the
 * PluginResult directly. Each test launches its own AppHost, and Robolectric simulates the views
 * and the external storage.
 */
package com.dranotia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dranotia.socomo.AppHost;
import com.external.plugins.drawCapture.DrawView;

import java.io.File;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The plugins that block their call until the user answers a dialog; the test answers as a user. */
@RunWith(RobolectricTestRunner.class)
public class DialogPluginsTest {

    @Test
    public void nativeAlertAnswersTheButtonPressed() throws Exception {
        AppHost host = AppHost.launch();
        // The answer names the role of the button pressed, not its label: pressing the cancel
        // button labelled "No" yields "cancel".
        CallbackContext alert = host.exec("NativeAlertPlugin", "alert",
                "[{\"title\":\"Send\",\"message\":\"Send the scan?\",\"ok\":\"Yes\",\"cancel\":\"No\"}]");
        host.click("No");
        assertEquals("cancel", host.next(alert).getMessage());

        // A cancel label given as the literal string "null" must hide the negative button, so only
        // "Fine" is left, and pressing it yields status OK with "ok".
        alert = host.exec("NativeAlertPlugin", "alert", "[{\"message\":\"Sent\",\"ok\":\"Fine\",\"cancel\":\"null\"}]");
        AlertDialog dialog = (AlertDialog) host.dialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        host.click("Fine");
        PluginResult result = host.next(alert);
        assertEquals(Status.OK, result.getStatus());
        assertEquals("ok", result.getMessage());

        // An argument without an "ok" label fails at once with JSON_EXCEPTION, so host.call is
        // used and there is no dialog to answer.
        assertEquals(Status.JSON_EXCEPTION, host.call("NativeAlertPlugin", "alert", "[{\"message\":\"No button\"}]").getStatus());
    }

    @Test
    public void textBoxAnswersTheTextAndTheButton() throws Exception {
        AppHost host = AppHost.launch();
        // The labels map to buttons as the asserts below check: buttonLabel1 is positive,
        // buttonLabel2 neutral, buttonLabel3 negative, and the placeholder becomes the EditText
        // hint.
        CallbackContext box = host.exec("TextBoxPlugin", "show", "[{\"title\":\"Job name\",\"message\":\"Name the job\","
                + "\"placeholder\":\"name\",\"buttonLabel1\":\"OK\",\"buttonLabel2\":\"Skip\",\"buttonLabel3\":\"Cancel\","
                + "\"valueRequired\":true}]");
        AlertDialog dialog = (AlertDialog) host.dialog();
        assertEquals("Skip", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText text = AppHost.find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("name", text.getHint().toString());
        boolean[] enabled = new boolean[2];
        // With valueRequired true, OK must be disabled while the text is empty and become enabled
        // once text is set; both reads run in one block on the view's thread so they bracket the
        // setText call.
        host.onViewThread(text, () -> {
            enabled[0] = ok.isEnabled();
            text.setText("Invoice 7");
            enabled[1] = ok.isEnabled();
        });
        assertFalse(enabled[0]);
        assertTrue(enabled[1]);
        // Pressing the neutral "Skip" still answers the typed text, together with the label of the
        // button pressed.
        host.click("Skip");
        JSONObject answer = (JSONObject) host.next(box).getMessage();
        assertEquals("Invoice 7", answer.getString("text"));
        assertEquals("Skip", answer.getString("button"));

        // An empty argument array has no object to read, so the call fails with JSON_EXCEPTION.
        assertEquals(Status.JSON_EXCEPTION, host.call("TextBoxPlugin", "show", "[]").getStatus());
    }

    /**
     * Draws one stroke: down at (10,10), a move to (60,40) at 5 ms and up at (90,40) at 9 ms,
     * giving the DrawView content to save.
     */
    private static void draw(AppHost host) {
        DrawView view = AppHost.find(host.dialog().getWindow().getDecorView(), DrawView.class);
        host.onViewThread(view, () -> {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 90, 40, 0));
        });
    }

    @Test
    public void drawCaptureSavesTheDrawingOrCancels() throws Exception {
        AppHost host = AppHost.launch();
        // "sign here!" is expected to be saved as signhere.jpg, with the space and the "!"
        // dropped, and the OK answer carries the file's absolute path.
        CallbackContext capture = host.exec("DrawCapture", "capture", "[{\"fileName\":\"sign here!\"}]");
        draw(host);
        host.click("Save");
        File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dranotia.socomo/files/signhere.jpg");
        PluginResult result = host.next(capture);
        assertEquals(Status.OK, result.getStatus());
        assertEquals(saved.getAbsolutePath(), result.getMessage());
        assertTrue(saved.length() > 0);

        capture = host.exec("DrawCapture", "capture", "[{\"fileName\":\"other\"}]");
        draw(host);
        // Cancel answers OK with an empty message and leaves no file behind.
        host.click("Cancel");
        result = host.next(capture);
        assertEquals(Status.OK, result.getStatus());
        assertEquals("", result.getMessage());
        assertFalse(new File(saved.getParentFile(), "other.jpg").exists());

        // The loop stops only once the length exceeds 240, so the name is 61 × 4 = 244 characters;
        // saving it fails.
        StringBuilder longName = new StringBuilder();
        while (longName.length() <= 240) {
            longName.append("name");
        }
        capture = host.exec("DrawCapture", "capture", "[{\"fileName\":\"" + longName + "\"}]");
        draw(host);
        host.click("Save");
        result = host.next(capture);
        assertEquals(Status.ERROR, result.getStatus());
        assertEquals("Failed to save file.", result.getMessage());

        // With external storage unmounted, saving fails with the same message as the over-long
        // name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        capture = host.exec("DrawCapture", "capture", "[{\"fileName\":\"unmounted\"}]");
        draw(host);
        host.click("Save");
        result = host.next(capture);
        assertEquals(Status.ERROR, result.getStatus());
        assertEquals("Failed to save file.", result.getMessage());
    }
}
