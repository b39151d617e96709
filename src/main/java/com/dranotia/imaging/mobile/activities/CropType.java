/*
 * Maps the crop method names used in settings strings to enum constants and back. toString returns
 * the lowercase name given to each constant, and fromString looks names up in a map that is filled
 * once when the class loads.
 */
package com.dranotia.imaging.mobile.activities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/*
 * Enumeration to represent the possible crop methods available for picture
 * 
 */
public enum CropType {
	RECTANGULAR("rectangular"), PERSPECTIVE("perspective");

	private String value = null;

	CropType(String value) {
		this.value = value;
	}

	private static final Map<String, CropType> byName = new HashMap<String, CropType>();
	static {
		for (CropType type : EnumSet.allOf(CropType.class))
			byName.put(type.value, type);
	}

	@Override
	public String toString() {
		return this.value;
	}

	public static CropType fromString(String strValue) {
		// Null, unknown and differently cased names such as "Rectangular" all give PERSPECTIVE,
		// never null.
		return (strValue != null && byName.get(strValue) != null) ? byName.get(strValue)
				: PERSPECTIVE;
	}
}
