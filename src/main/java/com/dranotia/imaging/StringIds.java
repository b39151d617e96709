package com.dranotia.imaging;

public final class StringIds {

	// aapt resource value: 0x7f060000
	public static final int stringIdFirst = 0x7f060000;

	// aapt resource value: 0x7f060001
	public static final int stringIdSecond = 0x7f060001;
}
