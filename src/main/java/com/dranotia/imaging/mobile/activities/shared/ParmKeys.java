/*
 * Names every key used in a parm set and sorts keys into classes: boolean switches, transient
 * values tied to one captured image, and dynamic selection keys built from a prefix and a suffix.
 * isExcludedFromCopy and isExcludedFromSave rest on those classes, so adding a key to BOOLEAN_KEYS
 * or TRANSIENT_KEYS changes what is carried into a new capture or persisted. The two lookup sets
 * are built once when the class loads and match keys exactly, case included.
 */
package com.dranotia.imaging.mobile.activities.shared;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ParmKeys
{
	public static final String CAPTURE_PROMPT_TEXT = "capturePromptText";
    public static final String CROP_PROMPT_TEXT = "cropPromptText";
    public static final String IMAGES = "images";
    public static final String JOB_SETTINGS = "jobSettings";
    public static final String OUTPUT = "output";
    public static final String FORMAT = "format";
    public static final String OUTPUT_URI = "outputUri";
    public static final String CURRENT_TYPE = "currentType";
    /**
     * The ORIG_* and THUMB_* keys appear in TRANSIENT_KEYS, so copies made for a new capture drop
     * them; ConvertArgs writes THUMB_V_SCALE when building thumbnail arguments.
     */
    public static final String ORIG_HEIGHT = "origHeight";
    public static final String ORIG_WIDTH = "origWidth";
    public static final String THUMB_URI = "thumbUri";
    public static final String THUMB_WIDTH = "thumbWidth";
    public static final String THUMB_HEIGHT = "thumbHeight";
    public static final String THUMB_SCALE = "thumbScale";
    public static final String THUMB_V_SCALE = "thumbVScale";
    public static final String DOC_URI = "docUri";
    public static final String TUNING = "tuning";
    /**
     * CROP_HEIGHT through AUTO_CROP_RECT are all transient as well.
     */
    public static final String CROP_HEIGHT = "cropHeight";
    public static final String CROP_WIDTH = "cropWidth";
    public static final String CROP_QUAD = "cropQuad";
    public static final String CROP_RECT = "cropRect";
    public static final String AUTO_CROP_QUAD = "autoCropQuad";
    public static final String AUTO_CROP_RECT = "autoCropRect";
    /**
     * WHITEPOINT, ENABLE_CLEAN and CLEAN_FACTOR feed the -w, -L and --cleanparms converter
     * arguments in ConvertArgs.
     */
    public static final String WHITEPOINT = "whitepoint";
    public static final String ENABLE_CLEAN = "enableClean";
    public static final String CLEAN_FACTOR = "cleanFactor";
    public static final String CACHE_DIR = "cachedir";
    public static final String ORIG_FILE_URL = "origFileURL";
    public static final String SCALED_FILE_URL = "scaledFileURL";
    public static final String PIC_ROTATION = "picRotation";
    /**
     * SHUTTER_VELOCITY and CAPTURE_VELOCITY are transient; TIMEOUT_VELOCITY is not.
     */
    public static final String CAPTURE_VELOCITY = "captureVelocity";
    public static final String SHUTTER_VELOCITY = "shutterVelocity";
    public static final String TIMEOUT_VELOCITY = "timeoutVelocity";

    // atomic selection values -- dynamic keys
    public static final String SELECTION_IDS = "selectionIds";
    /**
     * A dynamic key is SELECTION_PREFIX followed by a suffix below, e.g. "selection_a_uri"; only
     * the uri, width, height and crop suffixes make such a key transient.
     */
    public static final String SELECTION_PREFIX = "selection_";
    public static final String URI_SUFFIX = "_uri";
    public static final String WIDTH_SUFFIX = "_width";
    public static final String HEIGHT_SUFFIX = "_height";
    public static final String CROP_SUFFIX = "_crop";
    public static final String PROMPT_SUFFIX = "_prompt";
    public static final String HELP_SUFFIX = "_help";

    public static final String MRC_OPTIONS = "mrcOptions";

    // Surfaced parms
    public static final String MOBILE_IMAGING_VERSION = "mobileImagingVersion";
    public static final String IMAGING_LIBRARY_VERSION = "imagingLibraryVersion";

    // Boolean keys
    private static final String[] BOOLEAN_KEYS =
    {
        ParmKeys.ENABLE_BATCH_CAPTURE,
        ParmKeys.ENABLE_CROP,
        ParmKeys.ENABLE_WHITEBALANCE,
        ParmKeys.ENABLE_SELECTION,
        TUNING,
        ParmKeys.CROP_ACTIVITY_LAYOUT_ID,
        ParmKeys.ENABLE_AUTOCROP,
    };
    /**
     * The array above reads later-declared constants as ParmKeys.X, because a simple name there
     * would be an illegal forward reference.
     */
    private static final Set<String> BOOLEAN_KEY_SET = new HashSet<String>(Arrays.asList(BOOLEAN_KEYS));
    public static boolean isBooleanKey(String parm)
    {
        // A null key returns false here, since HashSet permits null lookups.
        return BOOLEAN_KEY_SET.contains(parm);
    }

    // Transient keys
    private static final String[] TRANSIENT_KEYS =
    {
        ORIG_HEIGHT,
        ORIG_WIDTH,
        THUMB_URI,
        THUMB_WIDTH,
        THUMB_HEIGHT,
        THUMB_SCALE,
        THUMB_V_SCALE,
        CROP_HEIGHT,
        CROP_WIDTH,

        ParmKeys.HANDLE,
        SCALED_FILE_URL,
        PIC_ROTATION,
        ORIG_FILE_URL,
        SHUTTER_VELOCITY,
        CAPTURE_VELOCITY,

        CROP_QUAD,
        CROP_RECT,
        AUTO_CROP_QUAD,
        AUTO_CROP_RECT,
    };
    private static final Set<String> TRANSIENT_KEY_SET = new HashSet<String>(Arrays.asList(TRANSIENT_KEYS));
    /**
     * Transient keys describe one captured image; a null key throws, because isSelectionKey calls
     * startsWith first.
     */
    public static boolean isTransientKey(String parm)
    {
        // Note, some selection parms values are transient. So we have to check suffix in addition to standard keys
        if (isSelectionKey(parm) && (parm.endsWith(CROP_SUFFIX) ||
                                     parm.endsWith(HEIGHT_SUFFIX) ||
                                     parm.endsWith(WIDTH_SUFFIX) ||
                                     parm.endsWith(URI_SUFFIX)))
        {
            // E.g. "selection_a_crop" is transient, while "selection_a_prompt" and
            // "selection_a_help" fall through to the fixed set and are not.
            return true;
        }
        return TRANSIENT_KEY_SET.contains(parm);
    }

    // Selection keys all have this prefix
    public static boolean isSelectionKey(String parm)
    {
        // Case-sensitive: "Selection_a" is not a selection key.
        return parm.startsWith(SELECTION_PREFIX);
    }

    // A copy for a new capture leaves out what belongs to the old image
    public static boolean isExcludedFromCopy(String parm)
    {
        // Boolean keys are not excluded here, so a copy keeps the switches.
        return isTransientKey(parm);
    }

    // The boolean keys are switches of one call, not part of the image's state
    public static boolean isExcludedFromSave(String parm)
    {
        // Transient keys are not excluded from saving by this check.
        return isBooleanKey(parm);
    }

    // Canned cropMethod parm values are in ValueNames

    // Camera menu item keys
    public static final String CROP_METHOD = "cropMethod";
    /**
     * These camera menu switches are not in BOOLEAN_KEYS, so they are neither classed as boolean
     * nor dropped from saves.
     */
    public static final String ENABLE_CAMERA_MENU = "enableCameraMenu";
    public static final String ENABLE_MOTION_UI = "enableMotionUI";
    public static final String ENABLE_ANTI_SHAKE = "enableAntiShake";

    /**
     * Display labels for the flash and torch choices.
     */
    public static final String FLASH_OFF_LABEL = "Flash Off";
    public static final String FORCE_FLASH_LABEL = "Force Flash";
    public static final String AUTO_FLASH_LABEL = "Auto Flash";
    public static final String FORCE_TORCH_LABEL = "Force Torch";
    public static final String AUTO_TORCH_LABEL = "Auto Torch";
	public static final String CURRENT_CAMERA_LED_LABEL = "Current Camera LED";

    // Camera parms
    public static final String ENABLE_BATCH_CAPTURE = "enableBatchCapture";

    // Crop parms
    public static final String ENABLE_CROP = "enableCrop";
    /**
     * ENABLE_CROP, ENABLE_AUTOCROP, CROP_ACTIVITY_LAYOUT_ID and ENABLE_WHITEBALANCE are in
     * BOOLEAN_KEYS, so isExcludedFromSave drops them.
     */
    public static final String ENABLE_AUTOCROP = "enableAutocrop";
	public static final String CROP_ACTIVITY_LAYOUT_ID = "cropActivityLayoutId";
	public static final String ENABLE_WHITEBALANCE = "enableWhitebalance";

    // Selection parms
    public static final String ENABLE_SELECTION = "enableSelection";

    /**
     * HANDLE is transient; ROTATE, TYPE, SOURCE and the keys after them are kept on copy and save.
     */
    public static final String HANDLE = "handle";
    public static final String ROTATE = "rotate";
    public static final String TYPE = "type";
    public static final String SOURCE = "source";
    public static final String SOURCE_DETAIL = "sourceDetail";
    public static final String IMAGE_PHYSICAL_SIZE = "imagePhysicalSize";
	public static final String PDF_MEDIA_SIZE = "pdfMediaSize";
	/**
	 * ConvertArgs reads FORCE_COLOR_DEPTH first; a recognized depth overrides the type and format
	 * defaults.
	 */
	public static final String FORCE_COLOR_DEPTH = "forceColorDepth";
	public static final String FORCE_CAPTURE_ORIENTATION = "forceCaptureOrientation";

}
