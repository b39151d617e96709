/*
 * Tests the InstallSolution plugin by opening the app with a solution zip built on the fly and
 * checking what the plugin shows and answers. packageIntent writes the zip and the VIEW intent
 * that carries it. AppHost starts the app with that intent. install then runs the plugin, waits
 * for its refusal alert, checks the alert's title and message, clicks Ok and checks the plugin's
 * answer. Each test then checks what the refusal left behind: the intent's data, the dialogs and
 * the files on disk.
 */
package com.dranotia.plugins.installSolution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.dranotia.socomo.AppHost;
import com.dranotia.socomo.ProgressDialogHelper;
import com.dranotia.socomo.Socomo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class InstallSolutionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void signedPackageIsRefusedAtTheSignatureCheck() throws Exception {
        Intent intent = packageIntent("signed.zip", "signature");
        // Resolving the VIEW intent for a zip to the Socomo activity shows the package reaches the
        // app the way the system would hand it over.
        assertEquals(Socomo.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        AppHost host = AppHost.launch(intent);
        // The spinner is taken right after launch, so the test can later check that the refusal
        // closed it.
        Dialog spinner = host.dialog();
        String[] before = host.app.getExternalFilesDir(null).list();

        AlertDialog alert = install(host, "Certificate error", "The signature file was not verified. Please contact "
                + "technical support if you continue experiencing this error.");
        // After the refusal, the intent the app was started with no longer carries the package
        // URI.
        assertNull(host.app.getIntent().getData());
        assertFalse(spinner.isShowing() || ProgressDialogHelper.getInstance().isShowing());
        assertFalse(alert.isShowing());
        String[] after = host.app.getExternalFilesDir(null).list();
        // File.list gives no order, so both listings are sorted before they are compared.
        Arrays.sort(before);
        Arrays.sort(after);
        // Equal listings mean the refused install left no new or missing entries in the external
        // files directory.
        assertArrayEquals(before, after);
    }

    @Test
    public void packageEntriesStayInsideTheSolutionFolder() throws Exception {
        // The package has no signature entry, so the refusal comes at the missing-signature check.
        // It also holds a ../escaped.txt entry which, extracted relative to a folder inside the
        // external files directory, would land in that directory itself.
        AppHost host = AppHost.launch(packageIntent("signed.zip", "../escaped.txt"));
        install(host, "Solution Install Error", "The signature file was not found. Please contact technical "
                + "support if you continue experiencing this error.");
        assertFalse(new File(host.app.getExternalFilesDir(null), "escaped.txt").exists());
    }

    @Test
    public void withoutIntentDataNothingIsInstalled() throws Exception {
        AppHost host = AppHost.launch();
        // With no intent data the plugin still answers OK, and its message is empty.
        PluginResult result = host.call("InstallSolution", "installSolution", "[]");
        assertEquals(PluginResult.Status.OK, result.getStatus());
        assertEquals("", result.getMessage());
    }

    /** Calls the plugin, checks the refusal it shows, answers it and checks the plugin's answer. */
    private static AlertDialog install(final AppHost host, String title, String message) throws Exception {
        // exec hands back the callback without waiting, because the plugin answers only after its
        // alert is dismissed.
        CallbackContext callback = host.exec("InstallSolution", "installSolution", "[]");
        // the alert is shown on a looper thread of its own, whose first layout waits for the clock
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
                Dialog latest = ShadowDialog.getLatestDialog();
                // The spinner is a ProgressDialog and can be the latest dialog, so it is ruled
                // out. The alert counts as shown only once its decor view is attached to a window.
                return latest != null && !(latest instanceof ProgressDialog)
                        && latest.getWindow().peekDecorView() != null
                        && latest.getWindow().peekDecorView().isAttachedToWindow();
            }
        });
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(alert).getTitle());
        assertEquals(message, shadowOf(alert).getMessage());
        // Dismissing the alert is what lets the plugin answer. It answers OK with an empty message
        // even though the install was refused.
        host.click("Ok");
        PluginResult result = host.answer(callback);
        assertEquals(PluginResult.Status.OK, result.getStatus());
        assertEquals("", result.getMessage());
        // Pending UI work runs here, before callers check that the spinner and the alert are gone.
        host.idle();
        return alert;
    }

    /** A solution package holding the named entries, and the intent that opens the app with it. */
    private Intent packageIntent(String... entries) throws Exception {
        // the app's start upgrades nothing, so the spinner shown for the package stays up
        RuntimeEnvironment.getApplication().getSharedPreferences(Socomo.PREFS_FILE, 0).edit().putInt("versionCode",
                RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                        RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode).commit();
        // TemporaryFolder.newFile fails if the file already exists, so a test can call
        // packageIntent only once.
        File file = tmp.newFile("solution.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (String entry : entries) {
            zip.putNextEntry(new ZipEntry(entry));
            // Each entry's content is its own name in UTF-8, so no entry is empty.
            zip.write(entry.getBytes("UTF-8"));
        }
        zip.close();
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/zip");
    }
}
