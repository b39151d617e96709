/*
 * Launches the app through AppHost and checks what its start leaves behind: the canned solutions
 * copied into external storage and listed by the local database, and the index page loaded. Each
 * test launches its own host. Tests that launch twice close the first host, so the second start
 * finds the preferences, database and files the first one left. Other tests check that a plugin
 * call's answer is waiting once the call reports finished, and that progress dialogs close.
 */
package com.dranotia.socomo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dranotia.plugins.localDB.SolutionDBManager;

import java.io.File;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SocomoStartTest {

    @Test
    public void startLoadsCannedSolutionsAndTheIndexPage() throws Exception {
        AppHost host = AppHost.launch();
        assertEquals("file:///android_asset/www/index.html", shadowOf(host.app.appView).getLastLoadedUrl());

        // The canned solutions are copied under the app's external files folder; AppHost marks
        // external storage as mounted, so this folder is available.
        File files = host.app.getExternalFilesDir(null);
        assertTrue(new File(files, "scan_to_email/manifest.json").isFile());
        assertTrue(new File(files, "form_capture/icon.png").isFile());
        assertTrue(new File(files, "stage/morf.js").isFile());
        assertTrue(new File(files, "stage/comp_lib.js").isFile());
        assertTrue(new File(files, "stage/stage.js").isFile());

        // The call goes through the Cordova bridge as a page's would. The order of the two
        // solutions is not fixed, so both names are checked together.
        PluginResult result = host.call("LocalDB", "queryDB", "[\"\",\"\"]");
        assertEquals(PluginResult.Status.OK, result.getStatus());
        JSONArray solutions = ((JSONObject) result.getMessage()).getJSONArray("solutions");
        assertEquals(2, solutions.length());
        String names = solutions.getJSONObject(0).getString("name") + "," + solutions.getJSONObject(1).getString("name");
        assertTrue(names, names.contains("Scan to Email") && names.contains("Form Capture"));
        assertTrue(solutions.getJSONObject(0).getString("location").endsWith("/index.htm"));
    }

    @Test
    public void aFinishedCallHasItsAnswerWaiting() throws Exception {
        AppHost host = AppHost.launch();
        // Spins on isFinished without running the looper, then reads the result with no wait; 500
        // rounds make it likely that any gap between finishing and posting the result shows up.
        for (int i = 0; i < 500; i++) {
            CallbackContext call = host.exec("DeviceInformationPlugin", "hasBackCamera", "[]");
            while (!call.isFinished()) {
                Thread.onSpinWait();
            }
            assertNotNull("call " + i, call.nextResult(0));
        }
    }

    @Test
    public void sameVersionCodeDoesNotUpgradeAgain() throws Exception {
        AppHost host = AppHost.launch();
        assertFalse(host.app.checkVersionChanged());
        // With one solution deleted and the version code unchanged, the relaunch must not restore
        // it, leaving one.
        new SolutionDBManager(host.app).deleteSolutionByLocation(
                new SolutionDBManager(host.app).getAllSolutions().get(0).getLocation());
        host.close();

        AppHost again = AppHost.launch();
        assertEquals(1, new SolutionDBManager(again.app).getAllSolutions().size());
    }

    @Test
    public void changedVersionCodeReplacesCannedSolutions() throws Exception {
        AppHost host = AppHost.launch();
        // A stored version code of 0 differs from the app's, so the next start copies the canned
        // solutions again, giving two.
        host.app.getSharedPreferences(Socomo.PREFS_FILE, 0).edit().putInt("versionCode", 0).commit();
        host.close();

        AppHost again = AppHost.launch();
        assertEquals(2, new SolutionDBManager(again.app).getAllSolutions().size());
    }

    @Test
    public void progressShownTwiceIsGoneAfterDismiss() throws Exception {
        AppHost host = AppHost.launch();
        ProgressController progress = new ProgressController(host.app);
        // Two shows and a single dismiss must still leave no dialog showing; idle runs any
        // dismissal posted to the main looper.
        progress.show("First", 0);
        progress.show("Second", 0);
        progress.dismiss();
        host.idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void failedUpgradeIsRetriedOnTheNextLaunchWithoutItsProgressLeftShowing() throws Exception {
        AppHost host = AppHost.launch();
        host.app.getSharedPreferences(Socomo.PREFS_FILE, 0).edit().putInt("versionCode", 0).commit();
        File files = host.app.getExternalFilesDir(null);
        host.close();
        // the storage's folder is a plain file, so the upgrade fails after it has begun
        SocomoUtil.deleteRecursive(files);
        // The next start begins its upgrade and fails partway, but its ProgressDialog must be
        // closed afterwards.
        assertTrue(files.createNewFile());
        AppHost failed = AppHost.launch();
        failed.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        failed.close();

        // With the plain file removed, the next launch must retry the upgrade and copy the
        // solutions into a new folder.
        assertTrue(files.delete());
        AppHost again = AppHost.launch();
        assertTrue(new File(files, "scan_to_email/manifest.json").isFile());
        assertTrue(new File(files, "stage/stage.js").isFile());
    }
}
