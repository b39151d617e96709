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

	// aapt resource value: 0x7f070011
	public static final int viewIdA = 0x7f070011;

	// aapt resource value: 0x7f07001a
	public static final int viewIdB = 0x7f07001a;

	// aapt resource value: 0x7f07000e
	public static final int viewIdC = 0x7f07000e;

	// aapt resource value: 0x7f070009
	public static final int viewIdD = 0x7f070009;

	// aapt resource value: 0x7f070032
	public static final int viewIdE = 0x7f070032;

	// aapt resource value: 0x7f07002e
	public static final int viewIdF = 0x7f07002e;

	// aapt resource value: 0x7f070002
	public static final int viewIdG = 0x7f070002;

	// aapt resource value: 0x7f070034
	public static final int viewIdH = 0x7f070034;

	// aapt resource value: 0x7f07000f
	public static final int viewIdI = 0x7f07000f;

	// aapt resource value: 0x7f070014
	public static final int viewIdJ = 0x7f070014;

	// aapt resource value: 0x7f070000
	public static final int viewIdK = 0x7f070000;

	// aapt resource value: 0x7f070033
	public static final int viewIdL = 0x7f070033;

	// aapt resource value: 0x7f07002b
	public static final int viewIdM = 0x7f07002b;

	// aapt resource value: 0x7f070028
	public static final int viewIdN = 0x7f070028;

	// aapt resource value: 0x7f070023
	public static final int viewIdO = 0x7f070023;

	// aapt resource value: 0x7f070008
	public static final int viewIdP = 0x7f070008;

	// aapt resource value: 0x7f07000c
	public static final int viewIdQ = 0x7f07000c;

	// aapt resource value: 0x7f070018
	public static final int viewIdR = 0x7f070018;

	// aapt resource value: 0x7f070006
	public static final int viewIdS = 0x7f070006;

	// aapt resource value: 0x7f070005
	public static final int viewIdT = 0x7f070005;

	// aapt resource value: 0x7f070042
	public static final int viewIdU = 0x7f070042;

	// aapt resource value: 0x7f07002f
	public static final int viewIdV = 0x7f07002f;

	// aapt resource value: 0x7f070025
	public static final int viewIdW = 0x7f070025;

	// aapt resource value: 0x7f070012
	public static final int viewIdX = 0x7f070012;

	// aapt resource value: 0x7f07001f
	public static final int viewIdY = 0x7f07001f;

	// aapt resource value: 0x7f07001d
	public static final int viewIdZ = 0x7f07001d;

	// aapt resource value: 0x7f07001b
	public static final int viewIdAa = 0x7f07001b;

	// aapt resource value: 0x7f070001
	public static final int viewIdAb = 0x7f070001;

	// aapt resource value: 0x7f070010
	public static final int viewIdAc = 0x7f070010;

	// aapt resource value: 0x7f070019
	public static final int viewIdAd = 0x7f070019;

	// aapt resource value: 0x7f07003b
	public static final int viewIdAe = 0x7f07003b;

	// aapt resource value: 0x7f07003a
	public static final int viewIdAf = 0x7f07003a;

	// aapt resource value: 0x7f070039
	public static final int viewIdAg = 0x7f070039;

	// aapt resource value: 0x7f070038
	public static final int viewIdAh = 0x7f070038;

	// aapt resource value: 0x7f07003c
	public static final int viewIdAi = 0x7f07003c;

	// aapt resource value: 0x7f07003e
	public static final int viewIdAj = 0x7f07003e;

	// aapt resource value: 0x7f07003f
	public static final int viewIdAk = 0x7f07003f;

	// aapt resource value: 0x7f070037
	public static final int viewIdAl = 0x7f070037;

	// aapt resource value: 0x7f07003d
	public static final int viewIdAm = 0x7f07003d;

	// aapt resource value: 0x7f070022
	public static final int viewIdAn = 0x7f070022;

	// aapt resource value: 0x7f070031
	public static final int viewIdAo = 0x7f070031;

	// aapt resource value: 0x7f070003
	public static final int viewIdAp = 0x7f070003;

	// aapt resource value: 0x7f070030
	public static final int viewIdAq = 0x7f070030;

	// aapt resource value: 0x7f070013
	public static final int viewIdAr = 0x7f070013;

	// aapt resource value: 0x7f07000d
	public static final int viewIdAs = 0x7f07000d;

	// aapt resource value: 0x7f07001e
	public static final int viewIdAt = 0x7f07001e;

	// aapt resource value: 0x7f070004
	public static final int viewIdAu = 0x7f070004;

	// aapt resource value: 0x7f070043
	public static final int viewIdAv = 0x7f070043;

	// aapt resource value: 0x7f070036
	public static final int viewIdAw = 0x7f070036;

	// aapt resource value: 0x7f07002d
	public static final int viewIdAx = 0x7f07002d;

	// aapt resource value: 0x7f070024
	public static final int viewIdAy = 0x7f070024;

	// aapt resource value: 0x7f07001c
	public static final int viewIdAz = 0x7f07001c;

	// aapt resource value: 0x7f07002a
	public static final int viewIdBa = 0x7f07002a;

	// aapt resource value: 0x7f07000b
	public static final int viewIdBb = 0x7f07000b;

	// aapt resource value: 0x7f070020
	public static final int viewIdBc = 0x7f070020;

	// aapt resource value: 0x7f070021
	public static final int viewIdBd = 0x7f070021;

	// aapt resource value: 0x7f070026
	public static final int viewIdBe = 0x7f070026;

	// aapt resource value: 0x7f070029
	public static final int viewIdBf = 0x7f070029;

	// aapt resource value: 0x7f070007
	public static final int viewIdBg = 0x7f070007;

	// aapt resource value: 0x7f070040
	public static final int viewIdBh = 0x7f070040;

	// aapt resource value: 0x7f070035
	public static final int viewIdBi = 0x7f070035;

	// aapt resource value: 0x7f07000a
	public static final int viewIdBj = 0x7f07000a;

	// aapt resource value: 0x7f070027
	public static final int viewIdBk = 0x7f070027;

	// aapt resource value: 0x7f070041
	public static final int viewIdBl = 0x7f070041;

	// aapt resource value: 0x7f070017
	public static final int viewIdBm = 0x7f070017;

	// aapt resource value: 0x7f070016
	public static final int viewIdBn = 0x7f070016;

	// aapt resource value: 0x7f070015
	public static final int viewIdBo = 0x7f070015;

	// aapt resource value: 0x7f07002c
	public static final int viewIdBp = 0x7f07002c;
}
