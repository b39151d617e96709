package com.dranotia.imaging.mobile.activities;

import android.graphics.Point;
import android.view.Display;

/**
 * Display size helpers for the imaging screens.
 */
public class DisplayUtils {

    /** Fills size with the display's width and height in pixels. */
    public static void getDisplaySize(Display display, Point size) {
        display.getSize(size);
    }

    /** Same as getDisplaySize. */
    public static void getSize(Display display, Point size) {
        getDisplaySize(display, size);
    }
}
