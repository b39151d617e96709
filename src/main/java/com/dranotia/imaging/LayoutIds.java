package com.dranotia.imaging;

public final class LayoutIds {

	// aapt resource value: 0x7f030000
	public static final int layoutA = 0x7f030000;

	// aapt resource value: 0x7f030003
	public static final int layoutB = 0x7f030003;

	// aapt resource value: 0x7f030007
	public static final int layoutC = 0x7f030007;

	// aapt resource value: 0x7f030009
	public static final int layoutD = 0x7f030009;

	// aapt resource value: 0x7f03000a
	public static final int layoutE = 0x7f03000a;

	// aapt resource value: 0x7f03000e
	public static final int layoutF = 0x7f03000e;

	// aapt resource value: 0x7f030000
	public static final int capture = 0x7f030000;

	// aapt resource value: 0x7f030003
	public static final int activityCrop = 0x7f030003;

	// aapt resource value: 0x7f030007
	public static final int SELECTION = 0x7f030007;

	// aapt resource value: 0x7f030009
	public static final int whiteBalanceLayout = 0x7f030009;
}
