/*
 * Adapts a bitmap's white point through native code and writes the result into a second bitmap,
 * with the luminance argument fixed at 100.
 */
package com.dranotia.imaging.mrc;

import android.graphics.Bitmap;

public class WhiteBalance extends MrcNativeLoader{
	
	public static boolean adaptWhite(Bitmap bmp, Bitmap output, double white_x, double white_y) {
		return nativeAdaptWhiteToLab(bmp, output, 100.0f , white_x, white_y);
	}
	
	private static native boolean nativeAdaptWhiteToLab(Bitmap bmp, Bitmap out, double lum, double x, double y);
}
