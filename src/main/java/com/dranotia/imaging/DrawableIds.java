package com.dranotia.imaging;

public final class DrawableIds {

	// aapt resource value: 0x7f020001
	public static final int drawableA = 0x7f020001;

	// aapt resource value: 0x7f020002
	public static final int drawableB = 0x7f020002;

	// aapt resource value: 0x7f020003
	public static final int drawableC = 0x7f020003;

	// aapt resource value: 0x7f020004
	public static final int drawableD = 0x7f020004;

	// aapt resource value: 0x7f020005
	public static final int drawableE = 0x7f020005;

	// aapt resource value: 0x7f020006
	public static final int drawableF = 0x7f020006;

	// aapt resource value: 0x7f020008
	public static final int drawableG = 0x7f020008;

	// aapt resource value: 0x7f020009
	public static final int drawableH = 0x7f020009;

	// aapt resource value: 0x7f02000a
	public static final int drawableI = 0x7f02000a;

	// aapt resource value: 0x7f02000d
	public static final int drawableJ = 0x7f02000d;

	// aapt resource value: 0x7f02000e
	public static final int drawableK = 0x7f02000e;

	// aapt resource value: 0x7f02000f
	public static final int drawableL = 0x7f02000f;

	// aapt resource value: 0x7f020010
	public static final int drawableM = 0x7f020010;

	// aapt resource value: 0x7f020011
	public static final int drawableN = 0x7f020011;

	// aapt resource value: 0x7f020012
	public static final int drawableO = 0x7f020012;

	// aapt resource value: 0x7f020013
	public static final int drawableP = 0x7f020013;

	// aapt resource value: 0x7f020014
	public static final int drawableQ = 0x7f020014;

	// aapt resource value: 0x7f020015
	public static final int drawableR = 0x7f020015;

	// aapt resource value: 0x7f020016
	public static final int drawableS = 0x7f020016;

	// aapt resource value: 0x7f020017
	public static final int drawableT = 0x7f020017;

	// aapt resource value: 0x7f02001b
	public static final int drawableU = 0x7f02001b;

	// aapt resource value: 0x7f020001
	public static final int ICON_REGION_SET = 0x7f020001;

	// aapt resource value: 0x7f020002
	public static final int ICON_REGION_UNSET = 0x7f020002;

	// aapt resource value: 0x7f020003
	public static final int labWheel = 0x7f020003;
}
