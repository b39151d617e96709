package com.dranotia.imaging.mobile.activities;

/**
 * Helper class for extra parms for the completed action for results
 */
public class ExtraParam {
	public String key = "";
	public String value = "";
}
