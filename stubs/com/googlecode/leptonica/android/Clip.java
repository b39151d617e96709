// Stand-in for the Leptonica Android wrapper's Clip (com.googlecode.leptonica.android), in the
// modified form this code calls: the part of a Pix inside a rectangle (cut to the image), or null
// when nothing is left.
package com.googlecode.leptonica.android;

public class Clip {

    public static Pix clipRectangle(Pix pix, int x, int y, int w, int h) {
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(pix.getWidth(), x + w);
        int bottom = Math.min(pix.getHeight(), y + h);
        if (right <= left || bottom <= top) {
            return null;
        }
        int ow = right - left;
        int[] out = new int[ow * (bottom - top)];
        for (int row = top; row < bottom; row++) {
            System.arraycopy(pix.pixels(), row * pix.getWidth() + left, out, (row - top) * ow, ow);
        }
        return new Pix(ow, bottom - top, pix.getDepth(), out);
    }
}
