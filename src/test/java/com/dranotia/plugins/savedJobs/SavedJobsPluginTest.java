/*
 * Tests the SavedJobs plugin's save, resumeSolution, resumeWorkflow and deleteJob against files
 * under the app's external files directory and the SavedJobIndex. A save lands in <solution
 * folder>/saves/<timestamp>/ with context.json, a manifest.json and copied images, and the index
 * maps each save name to that timestamp. Before each test the index's static instance is cleared,
 * so it is built again as on a fresh start of the app. The helpers wait on the UI: they find the
 * popover's ListView, wait for rows to be laid out, and post touches to the view's thread so the
 * clicks run where the popover lives.
 */
package com.dranotia.plugins.savedJobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranotia.socomo.AppHost;
import com.dranotia.socomo.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedJobsPluginTest {
    /**
     * Saves for this solution go in the scan_to_email folder; the Form Capture test uses
     * form_capture the same way.
     */
    private static final String SOLUTION = "Scan to Email";

    private AppHost host;
    private File solutionDir;

    @Before
    public void launch() throws Exception {
        // The index is cleared before launch, so the launched app builds a fresh one.
        forgetIndex();
        host = AppHost.launch();
        solutionDir = new File(host.app.getExternalFilesDir(null), "scan_to_email");
    }

    /** The index is built once per process; each test, as a new start of the app, builds it anew. */
    private static void forgetIndex() throws Exception {
        // The private static field is cleared by reflection, so the next getInstance call builds
        // the index again.
        Field instance = SavedJobIndex.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The context is passed as a quoted JSON string, not as a nested object. The startPage value
     * comes back as start_page in the manifest.
     */
    private static String saveArgs(String saveName, String context) {
        return "[{\"solutionName\":\"" + SOLUTION + "\",\"saveName\":\"" + saveName + "\",\"context\":"
                + JSONObject.quote(context) + ",\"startPage\":\"page2.htm\"}]";
    }

    /** Saves as a page does and returns the save's timestamp. */
    private long save(String saveName) throws Exception {
        PluginResult result = host.call("SavedJobs", "save", saveArgs(saveName, "{\"fields\":{}}"));
        assertEquals(PluginResult.Status.OK, result.getStatus());
        // The answer's saveName is the save's timestamp as a string, not the name that was passed
        // in.
        return Long.parseLong(((JSONObject) result.getMessage()).getString("saveName"));
    }

    private Date dateOf(String saveName) {
        return SavedJobIndex.getInstance(host.app).getJobDate(SOLUTION, saveName);
    }

    @Test
    public void saveWritesContextImagesManifestAndIndexEntry() throws Exception {
        File photo = new File(host.app.getCacheDir(), "page1.jpg");
        byte[] pixels = {1, 2, 3, 4, 5};
        Files.write(photo.toPath(), pixels);
        String context = "{\"capture\":{\"doc\":[{\"uri\":\"file://" + photo + "\"}]},\"email\":\"a@b.c\"}";

        PluginResult result = host.call("SavedJobs", "save", saveArgs("first", context));
        assertEquals(PluginResult.Status.OK, result.getStatus());
        JSONObject answer = (JSONObject) result.getMessage();
        assertEquals("success", answer.getString("status"));
        long ts = Long.parseLong(answer.getString("saveName"));

        File saveDir = new File(solutionDir, "saves/" + ts);
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(saveDir, "context.json").toPath()),
                StandardCharsets.UTF_8));
        String uri = saved.getJSONObject("capture").getJSONArray("doc").getJSONObject(0).getString("uri");
        assertEquals(new File(saveDir, "images/image1/page1.jpg").getAbsolutePath(), uri);
        assertArrayEquals(pixels, Files.readAllBytes(new File(uri).toPath()));
        assertEquals("a@b.c", saved.getString("email"));

        JSONObject manifest = new JSONObject(new String(Files.readAllBytes(new File(saveDir, "manifest.json").toPath()),
                StandardCharsets.UTF_8));
        assertEquals("first", manifest.getString("job_name"));
        assertEquals(ts, manifest.getLong("job_timestamp"));
        assertEquals("page2.htm", manifest.getString("start_page"));

        // Each save's date in the index is its timestamp. The dates stay the same after the index
        // is cleared and built again from disk.
        long second = save("second");
        assertEquals(ts, dateOf("first").getTime());
        assertEquals(second, dateOf("second").getTime());
        assertEquals(2, SavedJobIndex.getInstance(host.app).getJobCount(SOLUTION));
        forgetIndex();
        assertEquals(ts, dateOf("first").getTime());
        assertEquals(second, dateOf("second").getTime());
    }

    @Test
    public void overwriteAnsweredNoKeepsTheSaveAndYesReplacesIt() throws Exception {
        long first = save("first");

        // Saving again under an existing name asks before overwriting. No gives an ERROR with
        // error "cancelled" and leaves the first save and its single folder untouched.
        CallbackContext refused = host.exec("SavedJobs", "save", saveArgs("first", "{}"));
        answer("No");
        PluginResult result = host.next(refused);
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertEquals("cancelled", ((JSONObject) result.getMessage()).getString("error"));
        assertEquals(first, dateOf("first").getTime());
        assertEquals(1, new File(solutionDir, "saves").list().length);

        // Yes replaces the save with one under a new timestamp. Only that folder remains, and the
        // index still holds one entry.
        CallbackContext accepted = host.exec("SavedJobs", "save", saveArgs("first", "{}"));
        answer("Yes");
        result = host.next(accepted);
        assertEquals(PluginResult.Status.OK, result.getStatus());
        long replaced = Long.parseLong(((JSONObject) result.getMessage()).getString("saveName"));
        assertEquals(replaced, dateOf("first").getTime());
        assertEquals(1, SavedJobIndex.getInstance(host.app).getJobCount(SOLUTION));
        assertArrayEquals(new String[] {Long.toString(replaced)}, new File(solutionDir, "saves").list());
    }

    @Test
    public void resumeShowsThePopoverWhereARowIsDeletedAndAnotherResumed() throws Exception {
        long first = save("first");
        long second = save("second");

        // While the popover is open the plugin first sends NO_RESULT and keeps the callback, so
        // the choice can be answered on it later.
        CallbackContext resume = host.exec("SavedJobs", "resumeSolution", "[{\"filterBy\":\"" + SOLUTION + "\"}]");
        PluginResult pending = host.next(resume);
        assertEquals(PluginResult.Status.NO_RESULT, pending.getStatus());
        assertTrue(pending.getKeepCallback());

        final ListView list = listOf(host.dialog());
        // Row 0 is "Start New", and the saves follow in the order they were made.
        assertEquals("Start New", label(row(list, 0)));
        assertEquals("first", label(row(list, 1)));
        assertEquals("second", label(row(list, 2)));

        final View firstRow = row(list, 1);
        // A long click shows the row's delete control. Clicking it removes the save from both the
        // index and the disk.
        onUiThread(list, new Runnable() {
            public void run() {
                firstRow.performLongClick();
            }
        });
        final View delete = firstRow.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        onUiThread(list, new Runnable() {
            public void run() {
                delete.performClick();
            }
        });
        assertNull(dateOf("first"));
        assertFalse(new File(solutionDir, "saves/" + first).exists());

        // After the delete, the rows shift up, so "second" is now at position 1.
        final View secondRow = row(list, 1);
        assertEquals("second", label(secondRow));
        onUiThread(list, new Runnable() {
            public void run() {
                list.performItemClick(secondRow, 1, 1);
            }
        });
        JSONObject answer = (JSONObject) host.answer(resume).getMessage();
        assertEquals("resume", answer.getString("action"));
        assertEquals(Long.toString(second), answer.getString("saveName"));
        assertEquals("file://" + new File(solutionDir, "index.htm").getAbsolutePath(), answer.getString("path"));
    }

    @Test
    public void unfilteredPopoverListsSolutionsWithSavesAndLeavesExpiredOut() throws Exception {
        long first = save("first");
        PluginResult formSave = host.call("SavedJobs", "save", "[{\"solutionName\":\"Form Capture\",\"saveName\":\"form\","
                + "\"context\":\"{}\",\"startPage\":\"\"}]");
        assertEquals(PluginResult.Status.OK, formSave.getStatus());
        File formManifest = new File(host.app.getExternalFilesDir(null), "form_capture/manifest.json");
        String manifest = new String(Files.readAllBytes(formManifest.toPath()), StandardCharsets.UTF_8);
        // Moving the form solution's manifest date into the past makes the unfiltered popover
        // leave that solution out, even though it has a save.
        Files.write(formManifest.toPath(), manifest.replace("2099-12-31", "2001-01-01").getBytes(StandardCharsets.UTF_8));

        CallbackContext resume = host.exec("SavedJobs", "resumeWorkflow", "[{\"filterBy\":\"\"}]");
        final ListView list = listOf(host.dialog());
        // The two rows are the Scan to Email solution row, which shows an icon, and its one save.
        assertEquals(2, list.getAdapter().getCount());
        final View solutionRow = row(list, 0);
        assertEquals(SOLUTION, label(solutionRow));
        ImageView icon = (ImageView) solutionRow.findViewById(R.id.add);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
        final View saveRow = row(list, 1);
        assertEquals("first", label(saveRow));

        onUiThread(list, new Runnable() {
            public void run() {
                // Both rows are clicked; the answer names the save.
                list.performItemClick(solutionRow, 0, 0);
                list.performItemClick(saveRow, 1, 1);
            }
        });
        JSONObject answer = (JSONObject) host.answer(resume).getMessage();
        assertEquals("resume", answer.getString("action"));
        assertEquals(Long.toString(first), answer.getString("saveName"));
    }

    @Test
    public void noSavedJobsStartsNewOrTellsTheUser() throws Exception {
        // With no saves, a filtered resume answers "new" with the solution's start path, without
        // showing a list.
        JSONObject answer = (JSONObject) host.answer(
                host.exec("SavedJobs", "resumeSolution", "[{\"filterBy\":\"" + SOLUTION + "\"}]")).getMessage();
        assertEquals("new", answer.getString("action"));
        assertEquals("file://" + new File(solutionDir, "index.htm").getAbsolutePath(), answer.getString("path"));

        CallbackContext all = host.exec("SavedJobs", "resumeWorkflow", "[{\"filterBy\":\"\"}]");
        // Unfiltered with no saves, the plugin shows a notice instead. Dismissing it with OK gives
        // "cancel".
        answer("OK");
        answer = (JSONObject) host.answer(all).getMessage();
        assertEquals("cancel", answer.getString("action"));
    }

    @Test
    public void deleteJobRemovesTheSaveThenKnowsItNoMore() throws Exception {
        long first = save("first");
        long second = save("second");

        // A save is deleted by its timestamp alone. Deleting the same timestamp a second time
        // gives an ERROR with "Solution not found".
        PluginResult result = host.call("SavedJobs", "deleteJob", "[{\"timestamp\":" + first + "}]");
        assertEquals(PluginResult.Status.OK, result.getStatus());
        assertNull(dateOf("first"));
        assertFalse(new File(solutionDir, "saves/" + first).exists());
        assertEquals(second, dateOf("second").getTime());

        result = host.call("SavedJobs", "deleteJob", "[{\"timestamp\":" + first + "}]");
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertEquals("Solution not found", result.getMessage());
    }

    /** Clicks a dialog button as a user does, and sees the dialog close. */
    private void answer(String button) {
        // The dialog is taken before the click, so the wait watches that dialog and not whatever
        // is latest afterwards.
        final Dialog dialog = host.dialog();
        host.click(button);
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                return !dialog.isShowing();
            }
        });
    }

    /** Runs a touch on the thread that shows the popover, as the system does, and waits for it. */
    private void onUiThread(View view, final Runnable touch) {
        // A one-element array serves as the flag, because the anonymous classes can only use final
        // locals. It is set on the view's thread and read by waitUntil.
        final boolean[] done = new boolean[1];
        view.post(new Runnable() {
            public void run() {
                touch.run();
                done[0] = true;
            }
        });
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                return done[0];
            }
        });
    }

    /**
     * Finds the ListView inside the dialog's decor view, searching again on each check until a
     * list with laid-out rows appears.
     */
    private ListView listOf(Dialog dialog) {
        final View decor = dialog.getWindow().getDecorView();
        final ListView[] list = new ListView[1];
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                list[0] = find(decor);
                return list[0] != null && list[0].getChildCount() > 0;
            }
        });
        return list[0];
    }

    /**
     * Searches depth first and returns the first ListView it meets, or null if there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until the row exists and no layout is pending, so a row looked up after a delete
     * reflects the shifted list. getChildAt counts visible children, which match adapter positions
     * only while the list is not scrolled.
     */
    private View row(final ListView list, final int position) {
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                return list.getChildCount() > position && !list.isLayoutRequested();
            }
        });
        return list.getChildAt(position);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.label)).getText().toString();
    }
}
