// Stand-in for the Leptonica Android wrapper's ReadFile (com.googlecode.leptonica.android), in the
// modified form this code calls: decodes an image file or bytes (JPEG, PNG, ...) into a Pix of 32
// bits per pixel, or null when they hold no image.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ReadFile {

    public static Pix readFile(File file) {
        return of(BitmapFactory.decodeFile(file.getPath(), argb()));
    }

    public static Pix readMem(byte[] data) {
        return of(BitmapFactory.decodeByteArray(data, 0, data.length, argb()));
    }

    private static BitmapFactory.Options argb() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    private static Pix of(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Pix pix = Pix.of(bitmap);
        bitmap.recycle();
        return pix;
    }
}
