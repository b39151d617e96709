// Stand-in for the Leptonica Android wrapper's scale type enum (com.googlecode.leptonica.android),
// in the modified form this code calls: FIT fits inside the size, FIT_SHRINK only shrinks to fit.
package com.googlecode.leptonica.android;

public enum c {
    FIT,
    FIT_SHRINK
}
