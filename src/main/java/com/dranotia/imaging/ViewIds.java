package com.dranotia.imaging;

public final class ViewIds {

	// aapt resource value: 0x7f070000
	public static final int textview_shake_threshold = 0x7f070000;

	// aapt resource value: 0x7f070001
	public static final int textview_motion = 0x7f070001;

	// aapt resource value: 0x7f070002
	public static final int textview_velocity = 0x7f070002;

	// aapt resource value: 0x7f070003
	public static final int textview_dampening = 0x7f070003;

	// aapt resource value: 0x7f070004
	public static final int hint = 0x7f070004;

	// aapt resource value: 0x7f070005
	public static final int txt_capture_prompt = 0x7f070005;

	// aapt resource value: 0x7f070006
	public static final int seekbar_shake_threshold = 0x7f070006;

	// aapt resource value: 0x7f070007
	public static final int seekbar_dampening = 0x7f070007;

	// aapt resource value: 0x7f070008
	public static final int preview_container = 0x7f070008;

	// aapt resource value: 0x7f070009
	public static final int btn_capture = 0x7f070009;

	// aapt resource value: 0x7f07000a
	public static final int cropContainer = 0x7f07000a;

	// aapt resource value: 0x7f07000b
	public static final int cropImage = 0x7f07000b;

	// aapt resource value: 0x7f07000c
	public static final int cropPrompt = 0x7f07000c;

	// aapt resource value: 0x7f07000d
	public static final int saveButton = 0x7f07000d;

	// aapt resource value: 0x7f07000e
	public static final int cancelButton = 0x7f07000e;

	// aapt resource value: 0x7f07000f
	public static final int cameraCancelButton = 0x7f07000f;

	// aapt resource value: 0x7f070010
	public static final int switchCropButton = 0x7f070010;

	// aapt resource value: 0x7f070011
	public static final int resetCropButton = 0x7f070011;

	// aapt resource value: 0x7f070012
	public static final int autoCropButton = 0x7f070012;

	// aapt resource value: 0x7f070013
	public static final int rotateButton = 0x7f070013;

	// aapt resource value: 0x7f070014
	public static final int statusText = 0x7f070014;

	// aapt resource value: 0x7f070015
	public static final int imageView = 0x7f070015;

	// aapt resource value: 0x7f070016
	public static final int wheelLayout = 0x7f070016;

	// aapt resource value: 0x7f070017
	public static final int doneButton = 0x7f070017;

	// aapt resource value: 0x7f070018
	public static final int OK_BUTTON = 0x7f070018;

	// aapt resource value: 0x7f070019
	public static final int SELECTION_VIEW = 0x7f070019;

	// aapt resource value: 0x7f07001a
	public static final int IMAGE_CONTAINER = 0x7f07001a;

	// aapt resource value: 0x7f07001b
	public static final int HELP_VIEW = 0x7f07001b;

	// aapt resource value: 0x7f07001c
	public static final int TITLE_VIEW = 0x7f07001c;

	// aapt resource value: 0x7f07001d
	public static final int REGION_TOGGLE_0 = 0x7f07001d;

	// aapt resource value: 0x7f07001e
	public static final int REGION_TOGGLE_1 = 0x7f07001e;

	// aapt resource value: 0x7f07001f
	public static final int REGION_TOGGLE_2 = 0x7f07001f;

	// aapt resource value: 0x7f070020
	public static final int REGION_IMAGE_0 = 0x7f070020;

	// aapt resource value: 0x7f070021
	public static final int REGION_IMAGE_1 = 0x7f070021;

	// aapt resource value: 0x7f070022
	public static final int REGION_IMAGE_2 = 0x7f070022;

	// aapt resource value: 0x7f070023
	public static final int REGION_BG_0 = 0x7f070023;

	// aapt resource value: 0x7f070024
	public static final int REGION_BG_1 = 0x7f070024;

	// aapt resource value: 0x7f070025
	public static final int REGION_BG_2 = 0x7f070025;

	// aapt resource value: 0x7f070026
	public static final int captureactivity_menu_shake = 0x7f070026;

	// aapt resource value: 0x7f070027
	public static final int captureactivity_menu_flash = 0x7f070027;

	// aapt resource value: 0x7f070028
	public static final int captureactivity_menu_motion = 0x7f070028;

	// aapt resource value: 0x7f070029
	public static final int captureactivity_menu_auto_capture = 0x7f070029;

	// aapt resource value: 0x7f07002a
	public static final int menuAutoCrop = 0x7f07002a;

	// aapt resource value: 0x7f07002b
	public static final int menuResetCrop = 0x7f07002b;

	// aapt resource value: 0x7f07002c
	public static final int menuRotate = 0x7f07002c;

	// aapt resource value: 0x7f07002d
	public static final int menuSwitchCrop = 0x7f07002d;

	// aapt resource value: 0x7f07002e
	public static final int resetItem = 0x7f07002e;
}
