package com.dranotia.imaging.mobile.capture;

/**
 * Point object for two-dimensional points
 */
class Point {

	/**
	 * Outter class instance.
	 */
	@SuppressWarnings("unused")
	final CaptureActivity activity;
	
	/**
	 * X-coordinate
	 */
	public int x;
	
	/**
	 * Y-coordinate
	 */
	public int y;

	/**
	 * Public constructor. Allows callers to set the x,y coordinates on construction.
	 * @param activity A reference to the outter class.
	 * @param x X-coordinate for this point
	 * @param y Y-coordinate for this point
	 */
	public Point(final CaptureActivity activity, int x, int y) {
		// Coordinates are stored as given; the activity reference is kept but never read by this
		// class.
		this.activity = activity;
		this.x = x;
		this.y = y;
	}
	
}
