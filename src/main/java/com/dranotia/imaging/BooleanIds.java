package com.dranotia.imaging;

public final class BooleanIds {

	// aapt resource value: 0x7f080000
	public static final int booleanFlagA = 0x7f080000;
}
