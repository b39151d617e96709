// Stand-in for the Leptonica Android wrapper's Convert (com.googlecode.leptonica.android), in the
// modified form this code calls: converts a Pix to 8-bit gray.
package com.googlecode.leptonica.android;

public class Convert {

    public static Pix convertTo8(Pix pix) {
        int[] in = pix.pixels();
        int[] out = new int[in.length];
        for (int i = 0; i < in.length; i++) {
            int c = in[i];
            int gray = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
            out[i] = 0xff000000 | gray << 16 | gray << 8 | gray;
        }
        return new Pix(pix.getWidth(), pix.getHeight(), 8, out);
    }
}
