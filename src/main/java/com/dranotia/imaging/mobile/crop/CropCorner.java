package com.dranotia.imaging.mobile.crop;

/**
 * The four possible corners that can be selected.
 * 
 */
enum CropCorner {

	/**
	 * Corner at the top-left.
	 */
	TOP_LEFT,

	/**
	 * Corner at the top-right.
	 */
	TOP_RIGHT,

	/**
	 * Corner at the bottom-left.
	 */
	BOTTOM_LEFT,

	/**
	 * Corner at the bottom-right.
	 */
	BOTTOM_RIGHT,

	/**
	 * No corner selected.
	 */
	NONE
}
