package com.dranotia.socomo;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ResourceModeShadowPicker;
import org.robolectric.shadows.ShadowArscAssetManager;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowArscAssetManager9;
import org.robolectric.shadows.ShadowAssetManager;
import org.robolectric.shadows.ShadowNativeAssetManager;

/**
 * Part of the host: Robolectric lists an asset folder of the resources apk with the paths of the
 * files in its sub-folders ("dir/file"); a device lists each child once ("dir"). This lists the
 * children as a device does.
 */
@Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE, isInAndroidSdk = false,
        shadowPicker = AssetDirShadow.Picker.class)
public class AssetDirShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        Set<String> children = new LinkedHashSet<String>();
        for (String name : names) {
            children.add(name.split("/")[0]);
        }
        return children.toArray(new String[0]);
    }

    public static class Picker extends ResourceModeShadowPicker<ShadowAssetManager> {
        public Picker() {
            super(ShadowArscAssetManager.class, ShadowArscAssetManager9.class, ShadowArscAssetManager10.class,
                    AssetDirShadow.class, ShadowNativeAssetManager.class);
        }
    }
}
