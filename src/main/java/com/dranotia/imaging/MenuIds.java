package com.dranotia.imaging;

public final class MenuIds {

	// aapt resource value: 0x7f0b0000
	public static final int menuA = 0x7f0b0000;

	// aapt resource value: 0x7f0b0001
	public static final int menuB = 0x7f0b0001;

	// aapt resource value: 0x7f0b0002
	public static final int menuC = 0x7f0b0002;

	// aapt resource value: 0x7f0b0000
	public static final int capture_menu = 0x7f0b0000;

	// aapt resource value: 0x7f0b0001
	public static final int cropMenu = 0x7f0b0001;

	// aapt resource value: 0x7f0b0002
	public static final int whiteBalanceMenu = 0x7f0b0002;
}
