package com.dranotia.imaging;

public final class StringIds {

	// aapt resource value: 0x7f060000
	public static final int stringIdFirst = 0x7f060000;

	// aapt resource value: 0x7f060001
	public static final int stringIdSecond = 0x7f060001;

	// aapt resource value: 0x7f060000
	public static final int txt_shutter = 0x7f060000;

	// aapt resource value: 0x7f060001
	public static final int txt_reviewing = 0x7f060001;

	// aapt resource value: 0x7f060002
	public static final int txt_grab = 0x7f060002;

	// aapt resource value: 0x7f060003
	public static final int anti_shake_true = 0x7f060003;

	// aapt resource value: 0x7f060004
	public static final int anti_shake_false = 0x7f060004;

	// aapt resource value: 0x7f060005
	public static final int txt_single_capture = 0x7f060005;

	// aapt resource value: 0x7f060006
	public static final int txt_dual_capture = 0x7f060006;

	// aapt resource value: 0x7f060007
	public static final int autoFocusPrompt = 0x7f060007;

	// aapt resource value: 0x7f060008
	public static final int capturePrompt = 0x7f060008;

	// aapt resource value: 0x7f060009
	public static final int shakeModePrompt = 0x7f060009;

	// aapt resource value: 0x7f06000a
	public static final int perspectiveCropTitle = 0x7f06000a;

	// aapt resource value: 0x7f06000b
	public static final int rectangularCropTitle = 0x7f06000b;

	// aapt resource value: 0x7f06000c
	public static final int mobileImagingVersion = 0x7f06000c;
}
