package com.dranotia.imaging.mobile.crop;

/**
 * Style to use when drawing the interactive area selector.
 * 
 */
enum SelectorStyle {

	/**
	 * Draw the selected area and the handles as a solid rendered area.
	 */
	SOLID,

	/**
	 * Draw the selected area and the handles as a transparent area.
	 */
	TRANSPARENT,

	/**
	 * Draw the selected area and the handles as an outline.
	 */
	HOLLOW
}
