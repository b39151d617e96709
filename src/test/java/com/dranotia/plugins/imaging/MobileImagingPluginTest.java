/*
 * Checks the plugin's version, deleteImages and deleteCachedir actions through host.call, which
 * returns the result directly. Image folders are faked by image() as empty orig.jpg and
 * options.properties files, because the deletes only need folders to exist. Each test checks both
 * what is removed and what must survive.
 */
package com.dranotia.plugins.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotia.socomo.AppHost;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileImagingPluginTest {

    @Test
    public void versionAnswersBothVersions() throws Exception {
        AppHost host = AppHost.launch();
        PluginResult result = host.call("MobileImaging", "version", "[{}]");
        assertEquals(PluginResult.Status.OK, result.getStatus());
        JSONObject json = (JSONObject) result.getMessage();
        // The plugin's own version is fixed at "1.0"; the library version only has to be
        // non-empty.
        assertEquals("1.0", json.getString("mobileImagingVersion"));
        assertTrue(json.getString("imagingLibraryVersion").length() > 0);
    }

    @Test
    public void deleteImagesRemovesOnlyTheNamedImages() throws Exception {
        AppHost host = AppHost.launch();
        File storage = host.app.getExternalFilesDir(null);
        // Entries without a cachedir live under "mi"; the "batch" folder plays a named cachedir.
        File gone = image(new File(storage, "mi/first"));
        File kept = image(new File(storage, "mi/second"));
        File other = image(new File(storage, "batch/third"));

        // "first" has no cachedir and is looked up under "mi"; "third" names "batch" and is looked
        // up there.
        PluginResult result = host.call("MobileImaging", "deleteImages",
                "[{\"images\":[{\"handle\":\"first\"},{\"handle\":\"third\",\"cachedir\":\"batch\"}]}]");
        assertEquals(PluginResult.Status.OK, result.getStatus());
        assertFalse(gone.exists());
        assertFalse(other.exists());
        assertTrue(new File(kept, "orig.jpg").isFile());
    }

    @Test
    public void deleteCachedirRemovesTheFolderInsideTheStorageOnly() throws Exception {
        AppHost host = AppHost.launch();
        File storage = host.app.getExternalFilesDir(null);
        File cache = new File(storage, "batch");
        image(new File(cache, "one"));
        // A sibling of the storage folder, reachable from it only through "..".
        File outside = image(new File(storage.getParentFile(), "outside"));

        assertEquals(PluginResult.Status.OK,
                host.call("MobileImaging", "deleteCachedir", "[{\"cachedir\":\"batch\"}]").getStatus());
        assertFalse(cache.exists());
        assertEquals(PluginResult.Status.OK,
                host.call("MobileImaging", "deleteCachedir", "[{\"cachedir\":\"../outside\"}]").getStatus());
        assertTrue(new File(outside, "orig.jpg").isFile());
    }

    /** An image's folder as capture leaves it: the picture and its options. */
    private static File image(File dir) throws Exception {
        // mkdirs must create the folder, so a folder left over from earlier fails the test at
        // once.
        assertTrue(dir.mkdirs());
        new FileOutputStream(new File(dir, "orig.jpg")).close();
        new FileOutputStream(new File(dir, "options.properties")).close();
        return dir;
    }
}
