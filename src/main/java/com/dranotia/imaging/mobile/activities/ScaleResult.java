/*
 * Pairs the scaleX and scaleY factors computed by ImageUtilities.fitToSize with the ImageUtilities
 * instance that created them.
 */
package com.dranotia.imaging.mobile.activities;

public class ScaleResult
{
	final ImageUtilities owner;

	public ScaleResult(ImageUtilities owner)
	{
		this.owner = owner;
	}

	public float scaleX;
	public float scaleY;
}
