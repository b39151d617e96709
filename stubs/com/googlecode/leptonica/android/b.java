// Stand-in for the Leptonica Android wrapper's scaling method enum (com.googlecode.leptonica.android),
// in the modified form this code calls.
package com.googlecode.leptonica.android;

public enum b {
    PixScaleSmooth
}
