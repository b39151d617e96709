package com.dranotia.imaging.mobile.activities;

/*
 * Enumeration to represent the possible variations of an image.
 * 
 */
public enum ImageVersion {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	ORIGINAL, SCALED, THUMBNAIL, UNCORRECTED_THUMBNAIL, CLEAN_THUMBNAIL, PHOTO_THUMBNAIL
};
