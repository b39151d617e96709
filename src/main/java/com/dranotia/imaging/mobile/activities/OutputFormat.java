/*
 * Lists the document formats a job can produce, each tied to a lowercase name that toString
 * returns. A static map built when the class loads resolves those names, plus the short forms
 * "tif" and "jpg", back to constants.
 */
package com.dranotia.imaging.mobile.activities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/*
 * Enumeration to represent the possible output formats
 * 
 */
public enum OutputFormat {
	ePDF("pdf"), eTIFF("tiff"), eJPEG("jpeg"), ePNG("png"), ePREVIEW("preview");

	private String extension;

	OutputFormat(String extension) {
		this.extension = extension;
	}

	private static final Map<String, OutputFormat> byName = new HashMap<String, OutputFormat>();
	static {
		for (OutputFormat type : EnumSet.allOf(OutputFormat.class))
			byName.put(type.toString(), type);
		// Add alternate names
		byName.put("tif", eTIFF);
		byName.put("jpg", eJPEG);
	}

	public static OutputFormat fromName(String strValue) {
		// Matching ignores case, e.g. "JPG" gives eJPEG; unknown names give null, and a null name
		// throws NullPointerException.
		return byName.get(strValue.toLowerCase());
	}

	@Override
	public String toString() {
		return this.extension;
	}
}
