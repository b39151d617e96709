// Stand-in for the Leptonica Android wrapper's WriteFile (com.googlecode.leptonica.android), in the
// modified form this code calls: writes a Pix in the format its file name implies (PNG for .png,
// otherwise JPEG at the given quality), or turns it into a Bitmap.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WriteFile {

    public static boolean writeImpliedFormat(Pix pix, File file, int quality, boolean progressive) {
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        Bitmap bitmap = writeBitmap(pix);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(format, quality, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The image as a Bitmap; null when there is no image. */
    public static Bitmap writeBitmap(Pix pix) {
        return pix == null || pix.isRecycled() ? null
                : Bitmap.createBitmap(pix.pixels(), pix.getWidth(), pix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
