// Stand-in for the Leptonica Android wrapper's Rotate (com.googlecode.leptonica.android), in the
// modified form this code calls: quarter turns (positive clockwise), a turn by degrees, and the
// half turn.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Rotate {

    /** Turns the image by quarters clockwise (-1 is a quarter turn counter-clockwise). */
    public static Pix rotateOrth(Pix pix, int quarters) {
        int turns = ((quarters % 4) + 4) % 4;
        int w = pix.getWidth();
        int h = pix.getHeight();
        int[] in = pix.pixels();
        boolean swap = turns % 2 == 1;
        int ow = swap ? h : w;
        int oh = swap ? w : h;
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int ox = turns == 0 ? x : turns == 1 ? h - 1 - y : turns == 2 ? w - 1 - x : y;
                int oy = turns == 0 ? y : turns == 1 ? x : turns == 2 ? h - 1 - y : w - 1 - x;
                out[oy * ow + ox] = in[y * w + x];
            }
        }
        return new Pix(ow, oh, pix.getDepth(), out);
    }

    /** Turns the image clockwise by any angle; the corners the turn uncovers are white. */
    public static Pix rotate(Pix pix, float degrees) {
        if (degrees % 90 == 0) {
            return rotateOrth(pix, (int) (degrees / 90));
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap turned = Bitmap.createBitmap(WriteFile.writeBitmap(pix), 0, 0, pix.getWidth(), pix.getHeight(), matrix, true);
        Pix result = Pix.of(turned);
        int[] argb = result.pixels();
        for (int i = 0; i < argb.length; i++) {
            if ((argb[i] >>> 24) == 0) {
                argb[i] = 0xffffffff;
            }
        }
        return result;
    }

    /** The half turn. */
    public static Pix rotate180(Pix pix) {
        return rotateOrth(pix, 2);
    }
}
