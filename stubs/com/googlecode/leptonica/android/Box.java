// Stand-in for the Leptonica Android wrapper's Box (com.googlecode.leptonica.android), in the
// modified form this code calls: a rectangle, made here or reached by the int handle that native
// code returns.
package com.googlecode.leptonica.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Box {
    private static final Map<Integer, int[]> BOXES = new ConcurrentHashMap<Integer, int[]>();
    private static final AtomicInteger HANDLES = new AtomicInteger();

    private final int[] xywh;

    public Box(int x, int y, int w, int h) {
        xywh = new int[] { x, y, w, h };
    }

    /** The box behind a handle that native code returned. */
    public Box(int handle) {
        xywh = BOXES.remove(handle);
        if (xywh == null) {
            throw new IllegalArgumentException("No box for handle " + handle);
        }
    }

    /** A handle for a box made by the native stand-in. */
    public static int handleOf(int x, int y, int w, int h) {
        int handle = HANDLES.incrementAndGet();
        BOXES.put(handle, new int[] { x, y, w, h });
        return handle;
    }

    public int getX() {
        return xywh[0];
    }

    public int getY() {
        return xywh[1];
    }

    public int getWidth() {
        return xywh[2];
    }

    public int getHeight() {
        return xywh[3];
    }
}
