/*
 * Coordinate systems CropCorners setters accept: fractions, scaled pixels, view coordinates.
 */
package com.dranotia.imaging.mobile.crop;

public enum CropSpace {
    UNIT,
    IMAGE,
    VIEW
}
