/*
 * Holds the settings for one captured image as a Properties map of string values, plus a few
 * boolean flags and directory paths. Instances come from a JSON request with a new random handle,
 * from a saved handle whose options.properties is reloaded from disk, from another instance with a
 * new handle and filtered keys, or from a Parcel. Every route except the Parcel one calls
 * initHandle, which derives the image directory from the cache dir and handle and records the
 * orig, thumb and scaled file URIs inside it. Typed getters parse the stored strings with
 * fallbacks, and save writes a filtered copy back to options.properties.
 */
package com.dranotia.imaging.mobile.activities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dranotia.imaging.mobile.activities.shared.ParmKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileImagingParms implements Parcelable {
    public static final String DEFAULT_DIR_NAME = "mi";
    /**
     * Maps request type names to crop styles; getCropMethodForType falls back to PERSPECTIVE for
     * any type missing here, including a null type.
     */
    private static final Map<String, CropType> CROP_METHOD_BY_TYPE = new HashMap<String, CropType>();
    
    static 
    {
	CROP_METHOD_BY_TYPE.put("receipt",
		CropType.PERSPECTIVE);
	CROP_METHOD_BY_TYPE.put("check",
		CropType.PERSPECTIVE);
	CROP_METHOD_BY_TYPE.put("photo",
		CropType.RECTANGULAR);
    }
    
    /** absolute path to the directory used for the currently active image */
    private String baseDir = "";
    
    /** directory to use for this instance's output */
    private String cacheDir = "";
    
    /**
     * These flags travel through Parcels in a fixed order; several keep these defaults unless a
     * setter or the copy constructor changes them.
     */
    private boolean fromCamera = true;
    private boolean batchCapture = false;
    private boolean autoEnabled = true;
    private boolean autoCrop = false;
    private boolean autoCorrect = false;
    private boolean exportEnabled = false;
    
    /**
     * True for instances built from a request or copied from another instance, false when reloaded
     * from a saved handle.
     */
    private boolean fresh = false;
    
    /**
     * Paths gathered through addExtraPath; they are carried across Parcels but are neither saved
     * to the options file nor copied by the copy constructor.
     */
    private Vector<String> extraPaths = new Vector<String>();

    /** absolute path to the root directory to use */
    private String rootDir;
    
    /**
     * Backing store for most settings; values are kept as strings, so the numeric getters parse
     * them and fall back to defaults.
     */
    private Properties properties;


    /**
     * Builds settings for a new capture from a JSON request. cacheDir must be read before
     * initHandle, which resolves it; a missing "cachedir" gives an empty string that initHandle
     * replaces with DEFAULT_DIR_NAME, so the "cachedir" property written afterwards records "mi".
     * The source counts as a camera only when "source" is exactly "camera".
     */
    public MobileImagingParms(JSONObject parms, String rootDir)
    {
	properties = new Properties();
	this.rootDir = rootDir;

	cacheDir = parms.optString("cachedir");
	autoCrop = parms.optBoolean("enableAutocrop", false);
	batchCapture = parms.optBoolean("enableBatchCapture", false);
	
	fromCamera = parms.optString("source").equals("camera");

	fresh = true;
	
	// init handle sets up the base dir and the image URIs
	initHandle(UUID.randomUUID().toString(), rootDir);

	String type = parms.optString("type");
	properties.setProperty("type", type);
	properties.setProperty("cachedir", cacheDir);
	// Type defaults run before tuning, so a tuning key of the same name, such as enableClean,
	// overrides them; an absent type becomes an empty string, giving PERSPECTIVE cropping and no
	// enableClean entry.
	applyTypeDefaults(type);
	
	// "tuning" parms
	loadTuning(parms);
    }
    
    public MobileImagingParms(String handle,
	    String baseDir,
	    String rootDir,
	    JSONObject parms)
    {
	properties = new Properties();
	autoCrop = parms.optBoolean("enableAutocrop", false);
	
	this.rootDir = baseDir;
	cacheDir = rootDir;
	this.fromCamera = false;
	this.fresh = false;
	
	initHandle(handle, baseDir);
	
	// Entries read from options.properties replace the handle and URI values initHandle just set
	// whenever the file holds those keys. Any IOException, such as a missing file, also skips the
	// type and tuning steps below.
	try {
	    String path = getOptionsPath();
	    FileInputStream is = new FileInputStream(path);
	    try {
		properties.load(is);
	    } finally {
		is.close();
	    }
	    
	    String type = parms.optString("type");
	    // An empty type keeps the saved type and its saved defaults; a given type overwrites the
	    // type and reapplies its defaults over the loaded values.
	    if (type.length() > 0) {
		properties.setProperty("type", type);
		applyTypeDefaults(type);
	    }

	    // "tuning" parms
	    loadTuning(parms);
	} catch (IOException e) {
	}
    }

    /**
     * Copies another instance's settings under a new random handle and directory. cacheDir is
     * copied first because initHandle resolves it. batchCapture, autoCrop and extraPaths are not
     * copied and keep their field defaults.
     */
    public MobileImagingParms(MobileImagingParms toCopy)
    {
	properties = new Properties();
	cacheDir = toCopy.cacheDir;
	fromCamera = toCopy.fromCamera;
	fresh = true;
	autoEnabled = toCopy.autoEnabled;
	autoCorrect = toCopy.autoCorrect;
	exportEnabled = toCopy.exportEnabled;
	
	@SuppressWarnings("rawtypes")
	Enumeration e = toCopy.properties.keys();
	String key;
	while(e.hasMoreElements()) {
	    key = (String) e.nextElement();
	    // Keys that ParmKeys excludes from copying are dropped here; initHandle then overwrites
	    // the handle and the three file URIs so they point into the new directory.
	    if (!ParmKeys.isExcludedFromCopy(key)) {
		properties.put(key, toCopy.properties.get(key));
	    }
	}

	// Using the source's rootDir together with its cacheDir places the new directory beside the
	// source's, differing only in the handle segment.
	initHandle(UUID.randomUUID().toString(), toCopy.rootDir);
    }
    
    /**
     * Rebuilds an instance from a Parcel; reads must follow exactly the order writeToParcel
     * writes, with booleans as 1 or 0 and the properties as a length-prefixed byte array in
     * Properties text format. baseDir comes straight from the Parcel, so initHandle is not run and
     * the URIs come from the serialized properties.
     */
    protected MobileImagingParms(Parcel in) {
        properties = new Properties();

	baseDir = in.readString();
	rootDir = in.readString();
	cacheDir = in.readString();
	fromCamera = in.readInt() > 0;
	fresh = in.readInt() > 0;
	batchCapture = in.readInt() > 0;
	autoEnabled = in.readInt() > 0;
	autoCrop = in.readInt() > 0;
	autoCorrect = in.readInt() > 0;
	exportEnabled = in.readInt() > 0;
	
	in.readStringList(extraPaths);
	
	InputStream is = null;
	try {
	    // The length written first sizes the buffer, since readByteArray needs an array of exactly
	    // the written length.
	    byte buffer[] = new byte[in.readInt()];
	    in.readByteArray(buffer);
	    is = new ByteArrayInputStream(buffer);
	    properties.load(is);
	    is.close();
	} catch (IOException e) {
	    
	}
    }

    public boolean isFromCamera()
    {
        return fromCamera;
    }
    
    /**
     * gets the crop type for the currently active image
     * 
     * @return crop type
     */
    public CropType getCropMethod()
    {
		// An explicit cropMethod wins unless it is missing, empty or "default" in any case;
		// otherwise the type decides. For example, type "photo" with no cropMethod gives
		// RECTANGULAR, and type "invoice" gives PERSPECTIVE.
		String cropMethod = properties.getProperty("cropMethod");
		CropType cropType ;
		if(cropMethod != null && !cropMethod.equalsIgnoreCase("default") && cropMethod.length() != 0)
	    {
	    	cropType = CropType.fromString(cropMethod);
	    }
	    else
	    {
	    	cropType = getCropMethodForType(getType());
	    }
	    return cropType;
	}

    private CropType getCropMethodForType(String type)
    {
	CropType rv = CROP_METHOD_BY_TYPE.get(type);
	
	if (rv == null) {
	    // no entry for the provided type sets to default crop type
	    rv = CropType.PERSPECTIVE;
	}
	
	return rv;
    }
    
    /**
     * gets the rotation for the currently selected image; if not set, 
     * returns 0
     * 
     * @return rotation to apply
     */
    public int getPicRotation()
    {
	// Missing or non-numeric values give 0; a stored "90" gives 90.
	String rStr = properties.getProperty("picRotation");
	int rotation = 0;
	
	if (rStr != null) {
	    try {
		rotation = Integer.parseInt(rStr);
	    } catch (NumberFormatException nfe) {
	    }
	}
	
	return rotation;
    }
    
    /**
     * Collects every property whose key starts with "selection_"; the order follows Hashtable
     * enumeration, not the order in which setSelection was called.
     */
    public Vector<ExtraParam> getSelections()
    {
	Vector<ExtraParam> rv = new Vector<ExtraParam>();
	
	@SuppressWarnings("rawtypes")
	Enumeration e = properties.keys();
	
	while (e.hasMoreElements()) {
	    String key = (String) e.nextElement();
	    if (key.startsWith("selection_")) {
		ExtraParam pp = new ExtraParam();
		pp.key = key;
		pp.value = properties.getProperty(key);
		rv.add(pp);
	    }
	}
	
	return rv;
    }
    
    /**
     * Resolves a name inside the image directory, which getBaseDir creates if needed, and returns
     * it as a file Uri.
     */
    public Uri getFileUri(String origName) {
        String filePath = joinPath(getBaseDir(), origName);
        
        return (Uri.fromFile(new File(filePath)));
    }

    public void setThumbScale(float scale)
    {
	properties.setProperty("thumbScale", Float.toString(scale));
    }
    
    public void setThumbWidth(int width)
    {
	properties.setProperty("thumbWidth", Integer.toString(width));
    }
    
    public void setOrigFileUri(Uri origFileUri) {
	String param = (origFileUri != null) ? origFileUri.toString() : "";
	properties.setProperty("origFileURL", param);
    }
    
    public void setProperty(String name, String value)
    {
	properties.setProperty(name, value);
    }
    
    /**
     * Stores four keys under "selection_" plus the function name; for function "ocr" they are
     * selection_ocr_height, selection_ocr_width, selection_ocr_uri and selection_ocr_crop. The uri
     * entry holds the file-system path of the file named by version inside the image directory.
     * crop must not be null, because Properties rejects null values.
     */
    public void setSelection(String function,
	    String version,
	    int width,
	    int height,
	    String crop)
    {
	String keyBase = "selection_" + function;
	String widthKey = keyBase + "_width";
	String heightKey = keyBase + "_height";
	String uriKey = keyBase + "_uri";
	String cropKey = keyBase + "_crop";
	
	properties.setProperty(heightKey, Integer.toString(height));
	properties.setProperty(widthKey, Integer.toString(width));
	properties.setProperty(uriKey, 
		getFileUri(version).getPath());
	properties.setProperty(cropKey, crop);
    }
    
    public void putSelectionValue(String selection,
	    String key,
	    String value)
    {
	// Selection and key are joined with no separator, so a key of "_width" reaches the same entry
	// setSelection wrote.
	setProperty("selection_" + selection + key, value);
    }
    
    public void setAutoEnabled(boolean autoEnabled)
    {
        this.autoEnabled = autoEnabled;
    }

    /**
     * writes the current properties to the options file
     * 
     * @return <code>true</code> if the write succeeds, <code>false</code> 
     *  otherwise
     */
    public boolean save()
    {
	// Writes only the keys ParmKeys does not exclude from saving to options.properties in the
	// image directory, the file the handle-based constructor reads back; returns false on any
	// IOException.
	boolean done = false;
	
	// create a props instance more stripped down
	Properties saveProps = new Properties();
	Enumeration<?> e = properties.propertyNames();
	String key;
	while (e.hasMoreElements()) {
	    key = (String) e.nextElement();
	    if (!ParmKeys.isExcludedFromSave(key)) {
		saveProps.put(key, properties.get(key));
	    }
	}
	
	try {
	    String path = getOptionsPath();
	    FileOutputStream os = new FileOutputStream(path);
	    saveProps.store(os, "");
	    os.close();
	    done = true;
	} catch (IOException e1) {
	}
	
	return done;
    }

    public boolean hasCropData(CropType cropType)
    {
	// Reports only whether an auto-crop entry exists: autoCropQuad for PERSPECTIVE and
	// autoCropRect for any other value, including null; an empty stored value still counts as
	// present.
	boolean rv = true;
        if (CropType.PERSPECTIVE == cropType) {
	    rv = (properties.getProperty("autoCropQuad") != null);
	} else {
	    rv = (properties.getProperty("autoCropRect") != null);
	}
        
        return rv;
    }
    
    public String getProperty(String key)
    {
	return properties.getProperty(key);
    }
    
    public String getSelectionProperty(String selection, String key)
    {
	// Uses the same unseparated key form as putSelectionValue.
	return getProperty("selection_" + selection + key);
    }
    
    public void setCropHeight(int cropHeight) {
        properties.setProperty("cropHeight", Integer.toString(cropHeight));
    }
    
    public void setScaledFileUri(Uri scaledUri) {
	String param = (scaledUri != null) ? scaledUri.toString() : "";
	properties.setProperty("scaledFileURL", param);
	
    }

    public void setCropMethod(CropType cropType) {
        // cropType must not be null; its toString form is what getCropMethod later hands to
        // CropType.fromString.
        properties.setProperty("cropMethod", cropType.toString());
    }

    public void setAutoCorrect(boolean autoCorrect) {
        this.autoCorrect = autoCorrect;

    }

    public void setCropWidth(int cropWidth) {
        properties.setProperty("cropWidth", Integer.toString(cropWidth));
    }

    public void setThumbUri(Uri thumbUri) {
	String param = (thumbUri != null) ? thumbUri.toString() : "";
	properties.setProperty("thumbUri", param);
    }

    public void addExtraPath(String extraPath) {
        extraPaths.add(extraPath);
    }

    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
    }

    public boolean isFresh()
    {
	return fresh;
    }
    
    public String getHandle()
    {
	return properties.getProperty("handle");
    }
    
    public void setOrigHeight(int newHeight) {
        properties.setProperty("origHeight", Integer.toString(newHeight));
    }

    private int getIntProperty(String key, int defaultValue)
    {
	// Passing the default as the lookup fallback makes a missing key parse to it; a malformed
	// value such as "12px" also yields the default.
	String sValue = properties.getProperty(key,
		Integer.toString(defaultValue));
	int value = defaultValue;
	
	try {
	    value = Integer.parseInt(sValue);
	} catch (NumberFormatException nfe) {
	}
	
	return value;
    }
    
    public String getCropQuad()
    {
    	String propVal = properties.getProperty("cropQuad");
	// Returns an empty string rather than null when no quad is stored, so callers always get a
	// string to parse.
	return propVal != null ? propVal : "";
    }
    
    public void setCropQuad(String cropQuad) {
	// Null becomes empty because Properties cannot hold null values; setCropRect does the same.
	if (cropQuad == null) {
	    cropQuad = "";
	}
        properties.setProperty("cropQuad", cropQuad);
    }
    
    public String getCropRect()
    {
    	String propVal = properties.getProperty("cropRect");
	return propVal !=null ? propVal : "";
    }
    
    public void setCropRect(String cropRect) {
	if (cropRect == null) {
	    cropRect = "";
	}
        properties.setProperty("cropRect", cropRect);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public int getOrigHeight() {
        // The dimension getters default to 1 rather than 0, so a missing size reads as 1.
        return getIntProperty("origHeight", 1);
    }
    
    public void setOrigWidth(int newWidth)
    {
	properties.setProperty("origWidth", Integer.toString(newWidth));
    }

    public int getOrigWidth() {
        return getIntProperty("origWidth", 1);
    }

    public int getCropHeight() {
        return getIntProperty("cropHeight", 1);
    }

    public int getCropWidth() {
        return getIntProperty("cropWidth", 1);
    }

    /**
     * getter for the {@code baseDir} field; creates the directory
     * if it does not exist yet.
     * 
     * @return the current value of {@code baseDir}
     */
    public String getBaseDir()
    {
	// ensure the base dir exists
	ensureBaseDirExists();
	
        return baseDir;
    }
    
    public int getThumbWidth() {
        return getIntProperty("thumbWidth", 1);
    }

    public int getThumbHeight() {
        return getIntProperty("thumbHeight", 1);
    }

    public void setThumbHeight(int height)
    {
	properties.setProperty("thumbHeight", Integer.toString(height));
    }

    public String getType() {
        return properties.getProperty("type");
    }
    
    public void setPicRotation(int rotation)
    {
	String rStr = Integer.toString(rotation);
	properties.setProperty("picRotation", rStr);
    }

    public Uri getOrigFileUri() {
        String uriStr = properties.getProperty("origFileURL");
        return (uriStr != null) ? Uri.parse(uriStr) : null;
    }

    public Uri getScaledFileUri() {
	String uriStr = properties.getProperty("scaledFileURL");
	return (uriStr != null) ? Uri.parse(uriStr) : null;
    }

    public float getThumbScale() {
	// Missing or unparseable values give a scale of 1.0; getThumbVScale below reads thumbVScale
	// the same way.
	String sValue = properties.getProperty("thumbScale", "1.0");
	float value = 1.0F;
	
	try {
	    value = Float.parseFloat(sValue);
	} catch (NumberFormatException nfe) {
	}
	
	return value;
    }

    public float getThumbVScale() {
	String sValue = properties.getProperty("thumbVScale", "1.0");
	float value = 1.0F;
	
	try {
	    value = Float.parseFloat(sValue);
	} catch (NumberFormatException nfe) {
	}
	
	return value;
    }

    public Uri getThumbUri() {
	String uriStr = properties.getProperty("thumbUri");
	return (uriStr != null) ? Uri.parse(uriStr) : null;
    }

    public boolean isBatchCapture() {
        return batchCapture;
    }
    
    public boolean isAutoCrop() {
        return autoCrop;
    }

    public boolean isAutoEnabled() {
        return autoEnabled;
    }

    /**
     * Indicates whether automatic image correction is enabled.
     * 
     * @return {@code true} if auto correction is enabled
     */
    public boolean isAutoCorrect() {
        return autoCorrect;
    }

    public boolean isExportEnabled() {
        return exportEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	// The order of writes here is the contract with the Parcel constructor: three strings, seven
	// boolean ints, the extra paths, then the properties; any change must be mirrored there.
	dest.writeString(baseDir);
	dest.writeString(rootDir);
	dest.writeString(cacheDir);
        
	if (fromCamera) {
	    dest.writeInt(1);
	} else {
	    dest.writeInt(0);
	}

	if (fresh) {
	    dest.writeInt(1);
	} else {
	    dest.writeInt(0);
	}

	dest.writeInt(batchCapture ? 1 : 0);

	if (autoEnabled) {
	    dest.writeInt(1);
	} else {
	    dest.writeInt(0);
	}

	if (autoCrop) {
	    dest.writeInt(1);
	} else {
	    dest.writeInt(0);
	}

	if (autoCorrect) {
	    dest.writeInt(1);
	} else {
	    dest.writeInt(0);
	}
	
	if (exportEnabled) {
	    dest.writeInt(1);
	} else {
	    dest.writeInt(0);
	}
	
	dest.writeStringList(extraPaths);
	
	OutputStream os = null;
	try {
	    // Properties are stored in text form into memory and sent as a length followed by the
	    // bytes, so the reader can size its buffer first.
	    os = new ByteArrayOutputStream();
	    properties.store(os, "");
	} catch (IOException e1) {
	}
	byte buffer[] = ((ByteArrayOutputStream)os).toByteArray();
        dest.writeInt(buffer.length);
        dest.writeByteArray(buffer);
    }

    /**
     * Lets Android rebuild instances from Parcels through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MobileImagingParms> CREATOR
            = new Parcelable.Creator<MobileImagingParms>() {
        @Override
        public MobileImagingParms createFromParcel(Parcel in) {
            return new MobileImagingParms(in);
        }

        @Override
        public MobileImagingParms[] newArray(int size) {
            return new MobileImagingParms[size];
        }
    };

    public List<String> getExtraPaths() {
        // Returns the live vector, so changes made by callers affect this instance and what is
        // later written to a Parcel.
        return extraPaths;
    }
   
    /**
     * creates the full path to the options file
     * 
     * @return the path to the file
     */
    private String getOptionsPath()
    {
	// Going through getBaseDir creates the image directory before the file is opened, so save can
	// write into a new directory.
	return joinPath(getBaseDir(), "options.properties");
    }

    /**
     * ensures that this parms instance's baseDir exists; creates with all parents as
     * needed
     */
    private void ensureBaseDirExists()
    {
	// Skipped while baseDir still holds its initial empty value; mkdirs is retried once if the
	// first call did not produce a directory, and the outcome is not checked further.
	if (!baseDir.equals("")) {
	    File f = new File(baseDir);
	    f.mkdirs();
	    if (!f.isDirectory()) {
		Log.d("MobileImagingParms", "first try at mkdirs failed for " +
			baseDir);
		f.mkdirs();
	    }
	}
    }

    /**
     * joins two path fragments into one ... the second path
     * can be any length, and embedded file separators are fair game 
     * 
     * @param a first fragment
     * @param b second fragment
     * 
     * @return <code>a</code> plus <code>b</code>, with whatever file
     *  separators needed to ensure it all makes sense
     */
    private String joinPath(String a, String b)
    {
	String joined;
	String sep = System.getProperty("file.separator");
	boolean aSep = a.endsWith(sep);
	boolean bSep = b.startsWith(sep);
	
	// For example "/data/mi/" and "/abc/orig.jpg" give "/data/mi/abc/orig.jpg", while "/data" and
	// "mi" give "/data/mi".
	if (aSep && bSep) {
	    // both have separators where they meet, and since b can
	    // have multiple path elements, only eliminate one separator
	    joined = a + b.substring(1);
	} else if (!aSep && !bSep) {
	    // neither has a separator at the joining point
	    joined = a + sep + b; 
	} else {
	    // one and only one has a separator
	    joined = a + b;
	}
	
	return joined;
    }
    
    /**
     * initializes this instance's Handle property and sets the basedir
     * 
     * @param handle Handle value to use
     * @param baseDir path to use as the root directory; relative cache
     *  directories are resolved against it
     */
    private void initHandle(String handle, String baseDir)
    {
	properties.setProperty("handle", handle);

	// Captured before the baseDir parameter is reused for the resolved cache path, so the rootDir
	// field keeps the caller's value.
	String rootDir = baseDir;
	
	if (cacheDir == null || cacheDir.equals("")) {
	    cacheDir = DEFAULT_DIR_NAME;
	}
	
	if (cacheDir.startsWith("file://localhost")) {
	    baseDir = cacheDir.substring("file://localhost".length());
	} else if (cacheDir.startsWith("/")) {
	    baseDir = cacheDir;
	} else {
	    baseDir = joinPath(baseDir, cacheDir);
	}
	
	this.baseDir = joinPath(baseDir, handle);
	this.rootDir = rootDir;
	
	// Runs only after this.baseDir is set, because getFileUri builds on it and creates the
	// directory; these calls overwrite any earlier orig, thumb and scaled URIs.
	setOrigFileUri(getFileUri("orig.jpg"));
	setThumbUri(getFileUri("thumb.jpg"));
	setScaledFileUri(getFileUri("scaled.jpg"));
    }

    /**
     * this method applies a few type specific values
     * 
     * @param type value of the requested type parameter
     */
    private void applyTypeDefaults(String type)
    {
	// These four values are set for every type, replacing any value loaded earlier.
	properties.setProperty("enableMotionUI", "false");
	properties.setProperty("enableCameraMenu", "false");
	properties.setProperty("enableAntiShake", "true");
	properties.setProperty("Current Camera LED", "off");
	
	CropType cropType = getCropMethodForType(type);
	setCropMethod(cropType);
	
	// Only receipt, check and photo set enableClean; check also forces landscape capture, and
	// other types leave enableClean as it was.
	if (type.equals("receipt")) {
	    properties.setProperty("enableClean", "true");
	} else if (type.equals("check")) {
	    properties.setProperty("enableClean", "true");
	    properties.setProperty("forceCaptureOrientation",
	    		"landscape");
	} else if (type.equals("photo")) {
	    properties.setProperty("enableClean", "false");
	}
    }
    
    /**
     * copies the tuning parms into this instance's Properties instance
     * 
     * @param jso JSONObject instance that may contain a "tuning" entry
     */
    private void loadTuning(JSONObject jso)
    {
	// getJSONObject throws when "tuning" is absent or not an object, which skips the copy; each
	// value is turned into a string by optString and replaces any property of the same name.
	try {
	    JSONObject tuning = jso.getJSONObject("tuning");
	    Iterator<String> itr = tuning.keys();
	    Object o;
	    String key;
	    String value;
	    
	    while (itr.hasNext()) {
		o = itr.next();
		if (o instanceof String) {
		    key = (String) o;
		    value = tuning.optString(key);
		    properties.setProperty(key, value);
		}
	    }
	} catch (JSONException je) {
	    // "tuning" property not present
	}
    }
}
