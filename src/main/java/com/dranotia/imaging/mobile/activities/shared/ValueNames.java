/*
 * String values stored under ParmKeys entries such as type, source and cropMethod, plus output
 * format and paper size names.
 */
package com.dranotia.imaging.mobile.activities.shared;

public class ValueNames
{
	public static final String LANDSCAPE = "landscape";

	// values for the "source" parm
	public static final String DEFAULT = "default";
	public static final String CAMERA = "camera";

	// values for the "sourceDetail" parm
	public static final String URI = "uri";
	public static final String HANDLE = "handle";
	public static final String IMAGE = "image";

	// values for the "type" parm
	public static final String RECEIPT = "receipt";
	/**
	 * ConvertArgs matches RECEIPT and CHECK, ignoring case, to pick the B/W TIFF or gray JPEG
	 * default.
	 */
	public static final String CHECK = "check";
	public static final String PHOTO = "photo";

	// values for cropMethod parm
	public static final String PERSPECTIVE = "perspective";

	public static final String RECTANGULAR = "rectangular";

	public static final String FORCE_BW = "forcebw";
	public static final String FORCE_MONO = "forcemono";
	public static final String FORCE_COLOR = "forcecolor";
	public static final String AUTO = "auto";


	// Output formats
	public static final String PDF = "pdf";
	/**
	 * Both spellings of the TIFF and JPEG extensions are listed.
	 */
	public static final String TIFF = "tiff";
	public static final String TIF = "tif";
	public static final String JPEG = "jpeg";
	public static final String JPG = "jpg";
	public static final String PNG = "png";

	// Paper sizes
	public static final String LETTER = "letter";
	/**
	 * These equal the PaperSize labels, so each resolves through PaperSize.fromName.
	 */
	public static final String LEGAL = "legal";
	public static final String TABLOID = "tabloid";
	public static final String A3 = "a3";
	public static final String A4 = "a4";
	public static final String A5 = "a5";
	/**
	 * FROM_TILE resolves to eAUTOSIZE, whose dimensions are -2.
	 */
	public static final String FROM_TILE = "fromtile";
}
