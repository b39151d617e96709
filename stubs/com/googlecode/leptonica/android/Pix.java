// Stand-in for the Leptonica Android wrapper's Pix (com.googlecode.leptonica.android), in the
// modified form this code calls: an image reached by an int handle. The served library's native
// code cannot load on this JVM, so the pixels live here in Java (ARGB, whatever the depth) and the
// libmrc_jni stand-in reaches them by handle.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Pix {
    private static final Map<Integer, Image> IMAGES = new ConcurrentHashMap<Integer, Image>();
    private static final AtomicInteger HANDLES = new AtomicInteger();

    /** The pixels behind a handle, shared by every Pix made for that handle. */
    private static class Image {
        int width;
        int height;
        int depth;
        int[] argb;
    }

    private final int handle;
    private final Image image;
    private boolean recycled;

    /** A new image of the given size and depth (1, 8 or 32), all black. */
    public Pix(int width, int height, int depth) {
        this(width, height, depth, blank(width * height));
    }

    /** A new image holding these ARGB pixels (row by row); used by the native stand-in. */
    public Pix(int width, int height, int depth, int[] argb) {
        image = new Image();
        image.width = width;
        image.height = height;
        image.depth = depth;
        image.argb = argb;
        handle = HANDLES.incrementAndGet();
        IMAGES.put(handle, image);
    }

    /** The image behind a handle that native code returned. */
    public Pix(int handle) {
        image = IMAGES.get(handle);
        if (image == null) {
            throw new IllegalArgumentException("No image for handle " + handle);
        }
        this.handle = handle;
    }

    private static int[] blank(int size) {
        int[] argb = new int[size];
        java.util.Arrays.fill(argb, 0xff000000);
        return argb;
    }

    /** The native handle; 0 once recycled. */
    public int getNativePix() {
        return recycled ? 0 : handle;
    }

    /** Whether this image was recycled. */
    public boolean isRecycled() {
        return recycled || !IMAGES.containsKey(handle);
    }

    /** A copy with its own handle. */
    public Pix copy() {
        return new Pix(image.width, image.height, image.depth, image.argb.clone());
    }

    /** Releases the image. */
    public void recycle() {
        recycled = true;
        IMAGES.remove(handle);
    }

    /** Width. */
    public int getWidth() {
        return image.width;
    }

    /** Height. */
    public int getHeight() {
        return image.height;
    }

    /** Depth in bits per pixel. */
    public int getDepth() {
        return image.depth;
    }

    /** The ARGB pixels themselves, row by row; used by the native stand-in. */
    public int[] pixels() {
        return image.argb;
    }

    /** Takes over the size, depth and pixels of another image; used by the native stand-in. */
    public void replace(Pix from) {
        image.width = from.getWidth();
        image.height = from.getHeight();
        image.depth = from.getDepth();
        image.argb = from.pixels();
    }

    /** An image of 32 bits per pixel holding a Bitmap's pixels. */
    static Pix of(Bitmap bitmap) {
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new Pix(bitmap.getWidth(), bitmap.getHeight(), 32, argb);
    }

    @Override
    public String toString() {
        return "Pix(" + handle + ": " + image.width + "x" + image.height + "x" + image.depth + ")";
    }
}
