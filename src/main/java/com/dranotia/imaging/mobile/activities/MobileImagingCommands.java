/*
 * Runs imaging commands that arrive as a name plus JSON arguments, and chains screen activities
 * for capture, crop, white balance, selection, background processing and document finalizing.
 * execute picks a handler. Each handler either answers at once with an ActionResult, or starts an
 * activity through the ActivityHost and returns a continue marker. onActivityResult gets each
 * activity's result, keyed by the request code it was started with. It then starts the next step
 * with the MobileImagingParms parcel, or builds the final JSON from those parms. The parms hold
 * the shared state: the working files under a base directory, plus rotation, sizes and crop
 * geometry, which rotateImage and scaleThumbnail update.
 */
package com.dranotia.imaging.mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.dranotia.imaging.StringIds;
import com.dranotia.imaging.mobile.activities.shared.ActionResult;
import com.dranotia.imaging.mobile.activities.shared.ActivityHost;
import com.dranotia.imaging.mobile.activities.shared.ResultStatus;
import com.dranotia.imaging.mobile.crop.PixFileUtilities;
import com.dranotia.imaging.mrc.Mrc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileImagingCommands {

	/**
	 * Request codes given to startActivityForResult; onActivityResult uses them to tell which step
	 * finished, so each must stay distinct from the others.
	 */
	final static int REQUEST_CAPTURE = 29042;
	final static int REQUEST_CROP = 29043;
	final static int REQUEST_SELECTION = 29044;
	final static int REQUEST_WHITE_BALANCE = 29045;
	final static int REQUEST_AUTO_CROP = 29046;
	final static int REQUEST_DOCUMENT = 29047;
	private static final String LOG_TAG = "MobileImaging";
	/**
	 * Supplies the Activity and launches child activities; every start method and every resource
	 * lookup goes through it, and setActivityHost can replace it.
	 */
	private ActivityHost activityHost;

	public MobileImagingCommands(ActivityHost activityHost) {		
		this.activityHost = activityHost;
		Log.d(LOG_TAG, "mrc version: " + Mrc.getVersion());	
	}

	private Uri resolveUri(String uriStr, MobileImagingParms parms) {
		Uri uri = null;
		if (uriStr.startsWith("file:///android_asset/")) {
			// special prefix to load from the assets directory
			AssetManager am = activityHost.getActivity().getAssets();
			try {
				uri = parms.getOrigFileUri();
				String filename = uriStr.substring("file:///android_asset/"
						.length());
				InputStream is = am.open(filename);
				OutputStream os = new FileOutputStream(uri.getPath());
				int read;				
				byte[] buf = new byte[1024];
				// Copies in 1 KB chunks until read returns 0 or -1 at end of stream.
				do {
					read = is.read(buf);
					if (read > 0) {
						os.write(buf, 0, read);
					}
				} while (read > 0);
				os.close();
				is.close();
				return uri;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		uri = Uri.parse(uriStr);
		return uri;
	}

	/**
	 * Adds the step to the stored picture rotation, rotates the crop rectangle and quad, the
	 * optional autoCropQuad and autoCropRect properties, and the scaled and thumb JPEGs by the
	 * same step, then saves parms and returns the result JSON. Only 90, 180 and 270 are accepted;
	 * any other value gives an error result and leaves parms untouched.
	 */
	private ActionResult rotateImage(int rotation, MobileImagingParms parms) {
		ActionResult result;
		int currentRotation = parms.getPicRotation();
		switch (rotation) {
		case 90:
		case 180:
		case 270:
			int newRotation = currentRotation + rotation;
			// Keeps the total in 0..359, e.g. a current 270 plus a step of 180 gives 450, reduced
			// to 90.
			while (newRotation >= 360) {
				newRotation -= 360;
			}

			// rotate crop rectangle
			String cropRect = parms.getCropRect();
			parms.setCropRect(ImageUtilities.rotateRect(cropRect, rotation));

			// rotate crop quad
			String cropQuad = parms.getCropQuad();
			parms.setCropQuad(ImageUtilities.rotateCorners(cropQuad, rotation));

			// rotate autoCropQuad
			String autoCropQuad = parms.getProperty("autoCropQuad");
			if (autoCropQuad != null) {
				autoCropQuad = ImageUtilities.rotateCorners(autoCropQuad,
						rotation);
				parms.setProperty("autoCropQuad", autoCropQuad);
			}

			// rotate autoCropRect
			String autoCropRect = parms.getProperty("autoCropRect");
			if (autoCropRect != null) {
				autoCropRect = ImageUtilities.rotateRect(autoCropRect, rotation);
				parms.setProperty("autoCropRect", autoCropRect);
			}

			parms.setPicRotation(newRotation);
			Uri thumbUri = parms.getThumbUri();
			Uri scaledUri = parms.getScaledFileUri();
			// rotate jpeg files
			PixFileUtilities.rotateImageFile(thumbUri.getPath(), rotation);
			// If the scaled JPEG cannot be rotated in place, scaleThumbnail rebuilds the scaled
			// and thumb files from the original using the new picRotation, and it also resets
			// thumb and crop sizes, so the swap below is not needed on that path.
			boolean success = PixFileUtilities.rotateImageFile(scaledUri.getPath(), rotation);
			if (!success) {
				scaleThumbnail(parms, true);
			}
			else if (rotation == 90 || rotation == 270) {
				// swap thumbnail dimensions
				int thumbWidth = parms.getThumbWidth();
				// Quarter turns swap width and height for both the thumbnail and the crop area; a
				// 180 turn keeps them.
				int thumbHeight = parms.getThumbHeight();
				parms.setThumbHeight(thumbWidth);
				parms.setThumbWidth(thumbHeight);
				
				int cropWidth = parms.getCropWidth();
				int cropHeight = parms.getCropHeight();
				parms.setCropHeight(cropWidth);
				parms.setCropWidth(cropHeight);
			}						
			parms.save();
			result = buildResultJson(parms);
			break;
		default:
			result = new ActionResult();
			result.markError("Unsupported rotation: " + rotation);
			break;
		}
		return result;
	}

	/**
	 * For REQUEST_AUTO_CROP, collects the result JSON of each parms in the batch into an "images"
	 * array and sets resultCode to the count, e.g. three parms give resultCode 3. For any other
	 * request, it forwards the whole list to BackgroundProcessActivity, using the first parms'
	 * original file as data, and returns continue; that activity answers under REQUEST_AUTO_CROP.
	 * The list must be non-empty, since get(0) is read.
	 */
	private ActionResult handleBatchResult(
			ArrayList<Parcelable> parmsArrayList, ActionResult result,
			int requestCode) {
		if (REQUEST_AUTO_CROP == requestCode) {
			JSONArray imgArray = new JSONArray();
			for (Parcelable p : parmsArrayList) {
				MobileImagingParms parms = (MobileImagingParms) p;
				imgArray.put(buildResultJson(parms).json);
			}	
			result.resultCode = imgArray.length();
			try {
				result.json.put("images", imgArray);
			} catch (JSONException e) {
				result.markError(e.toString());
			}
			result.status = ResultStatus.OK;
		} else { // send first image from batch mode through normal path
			MobileImagingParms parms = (MobileImagingParms) parmsArrayList
					.get(0);
			Intent intent = new Intent();
			intent.setClassName(activityHost.getActivity(),
					"com.dranotia.imaging.mobile.activities.BackgroundProcessActivity");
			intent.setData(parms.getOrigFileUri());
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(
					"com.dranotia.imaging.mobile.activities.autocropEnabled",
					parms.isAutoCrop());
			intent.putExtra(
					"com.dranotia.imaging.mobile.activities.createthumbEnabled",
					true);
			intent.putExtra("parmList", parmsArrayList);
			activityHost.startActivityForResult(intent, REQUEST_AUTO_CROP);
			result.markContinue();
		}
		return result;
	}

	/**
	 * Reads three flags: enableCrop defaults to true, while enableSelection and enableWhitebalance
	 * default to false; they map to autoEnabled, autoCorrect and exportEnabled. Selection needs a
	 * non-empty selectionIds array, and this is checked before any parms are built. The method
	 * then branches on source: "camera" starts capture, "handle" reopens existing parms, and "uri"
	 * imports an image. Any other source is an error.
	 */
	private ActionResult doCapture(JSONObject argObj, String photoDirPath) {
		String source = argObj.optString("source");
		boolean autocrop = argObj.optBoolean("enableCrop", true);
		boolean autocorrect = argObj.optBoolean("enableSelection", false);
		boolean autoexport = argObj.optBoolean("enableWhitebalance", false);

		ActionResult result = new ActionResult();
		JSONArray extraIds = null;
		if (autocorrect) {
			extraIds = argObj.optJSONArray("selectionIds");
			if (extraIds == null || extraIds.length() < 1) {
				result.markError("Selection error: no ids provided");
				return result;
			}
		}
			
		Log.d(LOG_TAG + " doCapture()" + " argObj", argObj.toString());
		MobileImagingParms parms;
		// optString returns "" for a missing key, so a missing source reaches the unknown-source
		// error rather than throwing here.
		if (source.equals("camera")) {
			// capture from camera
			parms = new MobileImagingParms(argObj, photoDirPath);
			parms.setAutoEnabled(autocrop);
			parms.setAutoCorrect(autocorrect);
			parms.setExportEnabled(autoexport);
			if (autocorrect) {
				for (int i = 0; i < extraIds.length(); i++) {
					String id = extraIds.optString(i);
					if ("" != id) {
						parms.addExtraPath(id);
					}
				}
				
			}
			startCapture(parms);
			result.markContinue();
		} else if (source.equals("handle")) {
			String imgHandle = argObj.optString("sourceDetail");
			String cachedir = argObj.optString("cachedir");
			parms = new MobileImagingParms(imgHandle, photoDirPath, cachedir, argObj);
			parms.setAutoEnabled(autocrop);
			parms.setAutoCorrect(autocorrect);
			parms.setExportEnabled(autoexport);

			// Continue is the default because every branch below except rotation launches an
			// activity whose result comes back through onActivityResult.
			result.markContinue(); // unless otherwise set below
			if (autocorrect) {
				for (int i = 0; i < extraIds.length(); i++) {
					String id = extraIds.optString(i);
					if ("" != id) {
						parms.addExtraPath(id);
					}
				}
				
			}
			// A "rotate" value above 0 takes priority over all flags; the default -1 and 0 skip
			// rotation. Crop is tried before white balance and selection, matching the chain in
			// onActivityResult.
			int rotationDeg = argObj.optInt("rotate", -1);
			if (rotationDeg > 0) {
				result = rotateImage(rotationDeg, parms);
			} else if (autocrop) {
				// cropping handles whitebalance and selection
				startCrop(parms);
			} else if (autoexport) {
				startWhiteBalance(parms);
			} else if (autocorrect) {
				startSelection(parms);
			} else {
				startBackgroundProcess(parms);
			}
		} else if (source.equals("uri")) {
			parms = new MobileImagingParms(argObj, photoDirPath);
			parms.setAutoEnabled(autocrop);
			parms.setAutoCorrect(autocorrect);
			parms.setExportEnabled(autoexport);
			if (autocorrect) {
				for (int i = 0; i < extraIds.length(); i++) {
					String id = extraIds.optString(i);
					if ("" != id) {
						parms.addExtraPath(id);
					}
				}
			}
			// The steps run in order: resolve the URI, find a file path, copy it into the working
			// original file, read EXIF rotation, write the scaled image, then start crop or
			// background processing. A failure while resolving or copying deletes the parms base
			// directory through cleanupParms.
			String uriStr = argObj.optString("sourceDetail");
			if (uriStr.length() > 0) {
				Uri uri = resolveUri(uriStr, parms);
				if (uri == null) {
					result.markError("Could not parse uri " + uriStr);
					cleanupParms(parms);
				} else {
					String errMsg;
					String src = getRealPath(uri);
					if (src == null) {
						errMsg = "NULL real path for original image";
					} else { // copy the source image to the working file
						String dest = parms.getOrigFileUri().getPath();
						errMsg = ImageUtilities.copyFile(src, dest);
					}
					if (errMsg != null) {
						result.markError(errMsg);
						cleanupParms(parms);
					}
					// set rotation from EXIF
					else if (!setRotationFromExif(parms.getOrigFileUri(), parms)) {
						Log.e(LOG_TAG + " doCapture()", "ExifInterface failed for " + uriStr);
						result.markError("ExifInterface could not read image from uri " + uriStr);
					} else {
						// With saveThumbnail false, only the scaled JPEG is written here, not the
						// thumb file.
						boolean success = scaleThumbnail(parms, false);
						if (!success) {
							result.markError("Could not scale thumbnail from uri: "
									+ uriStr);
						} else {
							if (autocrop) {
								result.markContinue();
								startCrop(parms);
							} else {
								startBackgroundProcess(parms);
								result.markContinue();
							}

						}
					}
				}
			} else {
				Log.e(LOG_TAG + " doCapture()", "Empty uriStr");
				result.markError("Empty uriStr");
				cleanupParms(parms);
			}
		} else {
			result.markError("Unknown capture source: " + source);
		}
		return result;
	}

	/**
	 * For content URIs, queries the MediaStore DATA column of the first row for a file path, and
	 * gives null when the resolver returns no cursor. Other schemes, file included, return the
	 * URI's own path; a null uri gives null.
	 */
	private String getRealPath(Uri uri) {
		String filePath = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (scheme != null && scheme.equals("content")) {
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = activityHost.getActivity()
						.getContentResolver()
						.query(uri, projection, null, null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					filePath = cursor.getString(column_index);
					cursor.close();
				}
			} else {
				filePath = uri.getPath();
			}
		}
		return filePath;
	}

	/**
	 * Sends the parms, the autocrop flag and thumbnail creation to BackgroundProcessActivity under
	 * REQUEST_AUTO_CROP, so its result lands in the auto-crop branch of onActivityResult.
	 */
	private void startBackgroundProcess(MobileImagingParms parms) {
		final Intent intent = new Intent();
		intent.setClassName(activityHost.getActivity(),
				"com.dranotia.imaging.mobile.activities.BackgroundProcessActivity");
		intent.setData(parms.getOrigFileUri());
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra("parms", parms);
		intent.putExtra(
				"com.dranotia.imaging.mobile.activities.autocropEnabled",
				parms.isAutoCrop());
		intent.putExtra(
				"com.dranotia.imaging.mobile.activities.createthumbEnabled",
				true);
		activityHost.startActivityForResult(intent, REQUEST_AUTO_CROP);
	}

	/**
	 * Copies one parms property into the result JSON under the same key; an absent property leaves
	 * the key out entirely.
	 */
	private void putOptionalParam(ActionResult result, MobileImagingParms parms, String param) throws JSONException {
		String val = parms.getProperty(param);
		if (val != null) {
			result.json.putOpt(param, val);
		}
	}

	/**
	 * Works depth first: it empties each subdirectory before deleting it, then deletes the base
	 * directory. A path that is not an existing directory is left untouched.
	 */
	private void deleteRecursively(String baseDirStr) {
		File baseDir = new File(baseDirStr);
		if (baseDir.isDirectory()) {
			for (File f : baseDir.listFiles()) {
				if (f.isDirectory()) {
					deleteRecursively(f.getPath());
				}
				f.delete();
			}
			baseDir.delete();
		}		
	}

	/**
	 * Maps the EXIF orientation to picRotation: ROTATE_90 gives 270, ROTATE_270 gives 90,
	 * ROTATE_180 gives 180, and anything else, including a missing tag, gives 0. Returns false,
	 * leaving picRotation unchanged, when the path is null or ExifInterface throws IOException.
	 */
	private boolean setRotationFromExif (Uri uri, MobileImagingParms parms) {
		boolean success = false;
		String fname = uri.getPath();
		if (fname == null) {
			Log.d(LOG_TAG + " setPicRotationFromExif", "null fname");
		} else {
			Log.d(LOG_TAG + " setPicRotationFromExif fname", fname);
			ExifInterface exif;
			try {
				exif = new ExifInterface(fname);
				int exifOr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int picRotation;
				switch(exifOr) {   
					case ExifInterface.ORIENTATION_ROTATE_90: 
						picRotation = 270; 
						break;   
					case ExifInterface.ORIENTATION_ROTATE_180: 
						picRotation = 180; 
						break;   
					case ExifInterface.ORIENTATION_ROTATE_270: 
						picRotation = 90; 
						break;   
					default: 
						picRotation = 0;				
				}
				parms.setPicRotation(picRotation);
				success = true;
			} catch (IOException e) {				
			}    		
		}
		return success;
	}
	
	/**
	 * Reads the original file, records its size, scales it to the display, applies picRotation,
	 * and stores the rotated size as both thumb and crop size. It then writes the scaled JPEG,
	 * plus the thumb JPEG when saveThumbnail is true. Returns false if the read or any write
	 * fails.
	 */
	private boolean scaleThumbnail (MobileImagingParms parms, boolean saveThumbnail) {
		boolean success = true;
		String saveFname = parms.getOrigFileUri().getPath();
		Pix image = ReadFile.readFile(new File(saveFname));
		if (image == null) {
			success = false;
		} else {
			parms.setOrigHeight(image.getHeight());
			parms.setOrigWidth(image.getWidth());
			Display display = activityHost.getActivity().getWindowManager().getDefaultDisplay();
			float inputWidth = image.getWidth();

			Pix scaled = ImageUtilities.scaleToDisplay(display, image);
			image.recycle();
			image = scaled;
			int scaledWidth = image.getWidth();
			// thumbScale is original width over scaled width, e.g. 3000 px scaled to 1000 gives
			// 3.0. A zero width skips the division and keeps the previous scale.
			if (scaledWidth > 0) {
				parms.setThumbScale(inputWidth / (float) scaledWidth);
			}
			// Rotation comes after thumbScale is set, so the scale always compares unrotated
			// widths.
			if (parms.getPicRotation() > 0) {
				// Rotation yields a new Pix, so the scaled one is recycled here and the rotated
				// one at the end. Without rotation, image and scaled are the same object and only
				// the final recycle runs.
				image = PixFileUtilities.rotatePix(image, parms.getPicRotation());
				scaled.recycle();
			}
			PixFileUtilities pfu = new PixFileUtilities();
			Uri scaledUri = parms.getScaledFileUri();
			parms.setThumbWidth(image.getWidth());
			parms.setThumbHeight(image.getHeight());
			parms.setCropWidth(image.getWidth());
			parms.setCropHeight(image.getHeight());
			Uri actual = pfu.saveImageToJpeg(scaledUri.getPath(),image);
			if (actual == null) {
				success = false;
			} 
			if (saveThumbnail) {
				actual = pfu.saveImageToJpeg(parms.getThumbUri().getPath(),image);
				if (actual == null) {
					success = false;
				}
			}
			image.recycle();
		}
		return success;
	}

	/**
	 * Builds a result with resultCode 1 holding the thumb URI, handle, cachedir, sizes, scale and
	 * type. It adds a fixed list of optional properties, rawThumbUri when present, and then every
	 * selection key and value. Selection keys go in last, so one equal to an earlier key replaces
	 * that value. A JSONException drops the JSON and marks the result ERROR.
	 */
	private ActionResult buildResultJson(MobileImagingParms parms) {
		ActionResult result = new ActionResult();
		try {
			result.resultCode = 1;
			result.json.putOpt("thumbUri", parms.getThumbUri());
			result.json.putOpt("handle", parms.getHandle());
			result.json.putOpt("cachedir", parms.getCacheDir());
			result.json.putOpt("thumbHeight", parms.getThumbHeight());
			result.json.putOpt("thumbWidth", parms.getThumbWidth());
			result.json.putOpt("thumbScale", parms.getThumbScale());
			result.json.putOpt("origHeight", parms.getOrigHeight());
			result.json.putOpt("origWidth", parms.getOrigWidth());
			result.json.putOpt("currentType", parms.getType());
			putOptionalParam(result, parms, "cropMethod");
			putOptionalParam(result, parms, "cleanFactor");
			putOptionalParam(result, parms, "enableClean");
			putOptionalParam(result, parms, "imagePhysicalSize");
			putOptionalParam(result, parms, "forceColorDepth");
			putOptionalParam(result, parms, "enableCameraMenu");
			putOptionalParam(result, parms, "enableAntiShake");
			putOptionalParam(result, parms, "Force Flash");
			putOptionalParam(result, parms, "Auto Flash");
			putOptionalParam(result, parms, "Force Torch");
			putOptionalParam(result, parms, "Auto Torch");
			putOptionalParam(result, parms, "Current Camera LED");

			String rawThumbUri = parms.getProperty("rawThumbUri");
			if (rawThumbUri != null) {
				result.json.putOpt("rawThumbUri", rawThumbUri);
			}

			// add all extramap values
			for (ExtraParam kv : parms.getSelections()) {
				result.json.putOpt(kv.key, kv.value);
			}

		} catch (JSONException e) {
			result.json = null;
			result.status = ResultStatus.ERROR;
			result.errorMessage = e.toString();
		}

		return result;
	}

	/**
	 * Returns both versions as JSON fields and also joins them as "app; library" in errorMessage.
	 */
	private ActionResult buildVersionResult(String mobileImagingVersion) throws JSONException {
		ActionResult result = new ActionResult();
		result.status = ResultStatus.OK;
		result.json.putOpt("mobileImagingVersion", mobileImagingVersion);

		String imagingLibraryVersion = Mrc.getVersion();
		result.json.putOpt("imagingLibraryVersion", imagingLibraryVersion);

		result.errorMessage = mobileImagingVersion + "; " + imagingLibraryVersion;
		return result;
	}

	/**
	 * Needs output.outputUri in the arguments; otherwise getJSONObject or getString throws
	 * JSONException, which execute turns into an error. Passes the full argument JSON as the
	 * "jobargs" string and the output directory to FinalizeActivity under REQUEST_DOCUMENT.
	 */
	private ActionResult startFinalize(JSONObject argObj, String photoDirPath) throws JSONException {
		final JSONObject outputObj = argObj.getJSONObject("output");
		String argObjStr = argObj.toString();
		
		final Intent intent = new Intent();
		intent.setClassName(activityHost.getActivity(),
				"com.dranotia.imaging.mobile.activities.FinalizeActivity");
		intent.setData(Uri.parse(outputObj.getString("outputUri")));
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra("jobargs", argObjStr);
		intent.putExtra("outputPath" , photoDirPath);
		activityHost.startActivityForResult(intent, REQUEST_DOCUMENT);

		ActionResult result = new ActionResult();
		result.markContinue();
		return result;
	}

	/**
	 * For each entry of "images", rebuilds parms from the handle and optional cachedir only to
	 * find the base directory, then deletes that tree. A missing "images" array or handle throws
	 * JSONException, and entries before the failing one are already deleted.
	 */
	private ActionResult deleteImages(JSONObject argObj, String photoDirPath) throws JSONException {
		JSONArray images = argObj.getJSONArray("images");
		for (int i = 0; i < images.length(); i++) {
			JSONObject img = images.getJSONObject(i);
			String imgHandle = img.getString("handle");
			Log.d("imgHandle", imgHandle);			
			String cachedir = img.optString("cachedir");
			MobileImagingParms parms = new MobileImagingParms(imgHandle, photoDirPath, cachedir, img);
			cleanupParms(parms);			
		}

		ActionResult result = new ActionResult();
		result.errorMessage = "Done";
		return result;
	}

	private void cleanupParms(MobileImagingParms parms) {
		if (parms != null) {
			String baseDirStr = parms.getBaseDir();
			deleteRecursively(baseDirStr);
		}
	}

	/**
	 * A missing or empty cachedir falls back to "mi". The directory is first renamed to
	 * "deletedCache" plus the current time in milliseconds and then deleted, so the original name
	 * is free at once. The containment check confines deletion to photoDirPath, e.g. a cachedir of
	 * "../x" resolves outside it and nothing is deleted.
	 */
	private ActionResult deleteCachedir(JSONObject argObj, String photoDirPath) {
		String cacheDirStr = argObj.optString("cachedir");
		if (cacheDirStr == null || cacheDirStr.equals("")) {
			cacheDirStr = "mi";
		}
		// rename the cache directory, then delete the renamed copy
		String deleteCache = "deletedCache"
				+ Calendar.getInstance().getTimeInMillis();
		String deleteDirPath = photoDirPath + deleteCache;
		File deleteDir = new File(deleteDirPath);
		String origDirPath = photoDirPath + cacheDirStr;
		File origDir = new File(origDirPath);
		if (isInsideDir(new File(photoDirPath), origDir)
				&& origDir.exists() && origDir.renameTo(deleteDir)) {
			deleteRecursively(deleteDirPath);
		} else {
			Log.d(LOG_TAG, "Could not rename orig dir before deleting");
		}

		ActionResult result = new ActionResult();
		result.errorMessage = "Done";
		return result;
	}

	/**
	 * Compares canonical paths after adding a separator to the base, so a sibling such as
	 * ".../filesX" is not inside ".../files", and neither is the base itself. An IOException
	 * counts as outside.
	 */
	private boolean isInsideDir(File baseDir, File dir) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return dir.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Like the other launchers below, passes the original file URI as data and the parms parcel,
	 * with its own request code for routing the result.
	 */
	private void startCrop(MobileImagingParms parms) {
		final Intent intent = new Intent();
		intent.setClassName(activityHost.getActivity(),
				"com.dranotia.imaging.mobile.crop.CropActivity");
		intent.setData(parms.getOrigFileUri());
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra("cropOnly", true);
		intent.putExtra("parms", parms);
		activityHost.startActivityForResult(intent, REQUEST_CROP);
	}
	
	private void startSelection(MobileImagingParms parms) {
		final Intent intent = new Intent();
		intent.setClassName(activityHost.getActivity(),
				"com.dranotia.imaging.mobile.selection.SelectionActivity");
		intent.setData(parms.getOrigFileUri());
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra("parms", parms);
		activityHost.startActivityForResult(intent, REQUEST_SELECTION);		
	}

	private void startWhiteBalance (MobileImagingParms parms) {
		final Intent intent = new Intent();
		intent.setClassName(activityHost.getActivity(),
				"com.dranotia.imaging.mobile.whitebalance.WhiteBalanceActivity");
		intent.setData(parms.getOrigFileUri());
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra("parms", parms);
		activityHost.startActivityForResult(intent, REQUEST_WHITE_BALANCE);		
	}
	
	/**
	 * The capture activity gets the parms' original-file URI as its data and writes the captured
	 * image for this parms there.
	 */
	private void startCapture(MobileImagingParms parms) {
		final Uri cameraUri = parms.getOrigFileUri();		
		// start intent to capture image
		final Intent intent = new Intent();
		intent.setClassName(activityHost.getActivity(),
				"com.dranotia.imaging.mobile.capture.CaptureActivity");
		intent.setData(cameraUri);
		intent.putExtra("parms", parms);
		intent.putExtra("captureOnly", true);
		activityHost.startActivityForResult(intent, REQUEST_CAPTURE);
	}
	
	/**
	 * A null Intent is an error for every known request code; for unknown codes the result stays
	 * CONTINUE. Document results are handled first. Other results carry either a batch list or a
	 * single parms. An OK result moves the chain on: capture leads to crop or background
	 * processing; crop leads to white balance, selection or finish; white balance leads to
	 * selection or finish; selection finishes; auto crop leads to white balance, selection, or
	 * saving and finishing.
	 */
	public ActionResult onActivityResult(int requestCode, int resultCode,
			Intent data) {

		ActionResult result = new ActionResult();
		result.status = ResultStatus.CONTINUE;

		if (data == null) {
			switch (requestCode) {
			case REQUEST_CAPTURE:
			case REQUEST_CROP:
			case REQUEST_SELECTION:
			case REQUEST_WHITE_BALANCE:
			case REQUEST_DOCUMENT:
			case REQUEST_AUTO_CROP:
				result.markError("Unknown error");
				break;
			}
			return result;
		}
		// get the current image operation parm
		if (REQUEST_DOCUMENT == requestCode && resultCode != Activity.RESULT_OK) {
			String errorInfo = data.getStringExtra("com.dranotia.imaging.mobile.errorInfo");
			result.markError(errorInfo != null ? errorInfo : "Document creation canceled.");
		} else if (REQUEST_DOCUMENT == requestCode) { // document saved
			// The docUri extra is a file-system path, returned to the caller as a file Uri.
			String outputUriStr = data.getStringExtra("docUri");
			try {
				File f = new File(outputUriStr);
				result.json.putOpt("docUri", Uri.fromFile(f));
				result.status = ResultStatus.OK;
			} catch (JSONException e) {
				result.markError(e.toString());
			}
		} else {
			ArrayList<Parcelable> parmsArrayList = data
					.getParcelableArrayListExtra("parmsList");
			if (parmsArrayList != null) {
				result = handleBatchResult(parmsArrayList, result, requestCode);
			} else {
				MobileImagingParms parms = (MobileImagingParms) data
						.getParcelableExtra("parms");
				// Without parms, or with a result code that is neither OK nor CANCELED, the result
				// stays CONTINUE.
				if (parms != null) {
					if (resultCode == Activity.RESULT_OK) {
						boolean autocorrect = parms.isAutoCorrect();
						boolean autocrop = parms.isAutoEnabled();
						boolean autoexport = parms.isExportEnabled();
						if (REQUEST_CAPTURE == requestCode) {
							if (autocrop) {
								startCrop(parms);
							} else {
								startBackgroundProcess(parms);
							}
						} else if (REQUEST_CROP == requestCode) {
							if (autoexport) {
								startWhiteBalance(parms);
							} else if (autocorrect) {
								startSelection(parms);
							} else {
								result = buildResultJson(parms);
							}
						} else if (REQUEST_WHITE_BALANCE == requestCode) {
							if (autocorrect) {
								startSelection(parms);
							} else {
								result = buildResultJson(parms);
							}
						} else if (REQUEST_SELECTION == requestCode) {
							result = buildResultJson(parms);
						} else if (REQUEST_AUTO_CROP == requestCode) {
							// enhance from pre-cropped image
							if (autoexport) {
								startWhiteBalance(parms);
							} else if (autocorrect) {
								startSelection(parms);
							} else {
								parms.save();
								result = buildResultJson(parms);								
							}

						}
					} else if (resultCode == Activity.RESULT_CANCELED) {
						if (REQUEST_CAPTURE == requestCode) {
							cleanupParms(parms);
							String errorInfo = data
									.getStringExtra("com.dranotia.imaging.mobile.errorInfo");
							if (errorInfo == null) {
								errorInfo = "Capture canceled.";
							}
							result.markError(errorInfo);
						} else if (REQUEST_CROP == requestCode) {
							// Cancelling the crop of a camera image deletes its files and restarts
							// capture with a copy of the parms, so the user goes back to the
							// camera instead of ending.
							if (parms.isFromCamera()) {
								cleanupParms(parms);
								MobileImagingParms cameraParms = new MobileImagingParms(parms);
								startCapture(cameraParms);
							} else {
								// Non-camera images are deleted on cancel only when isFresh is
								// true; otherwise their files stay.
								if (parms.isFresh()) {
									cleanupParms(parms);
								}
								result.markError("Crop canceled.");
							}
						} else if (REQUEST_SELECTION == requestCode) {
							// Cancelling selection returns to crop when auto crop is on, instead
							// of ending with an error.
							if (parms.isAutoEnabled()) {
								startCrop(parms);
							} else {
								result.markError("Selection canceled.");
							}
						} else if (REQUEST_DOCUMENT == requestCode) {
							result.markError("Document creation canceled.");
						} else if (REQUEST_AUTO_CROP == requestCode) {
							result.markError("Auto cropping canceled.");
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Execute the command
	 * 
	 * @param command
	 *            action name
	 * @param args
	 *            the command arguments as a JSONObject
	 *            
	 * @return the Mobile Imaging specific result of the command
	 */
	public ActionResult execute(String command, JSONObject args) {
		// The external files directory is required; when it is null, the command fails before the
		// arguments are checked. Command names match case-insensitively. An unknown name leaves
		// result null and becomes an error, and a JSONException from any handler becomes an error
		// result.
		ActionResult result = null;
		
		String mobileImagingVersion = activityHost.getActivity().getString(StringIds.mobileImagingVersion);
		Log.d(LOG_TAG, "mobile-imaging version: " + mobileImagingVersion);

		File photoDir = activityHost.getActivity().getExternalFilesDir(null);
		if (photoDir == null) {
			result = new ActionResult();
			result.markError("Temporary storage could not be mounted.");
			return result;
		}
		// The path ends with a separator because handlers append names directly, e.g. photoDirPath
		// + cacheDirStr.
		String outputDirPath = photoDir + System.getProperty("file.separator");
		Log.d(LOG_TAG + " execute() outputDirPath", outputDirPath);
		
		if (args == null) {
			result = new ActionResult();
			result.markError("No parameters given");
		} else {
			try {
				if (command.equalsIgnoreCase("capture")) {
					result = doCapture(args, outputDirPath);
				} else if (command.equalsIgnoreCase("convert")) {
					result = startFinalize(args, outputDirPath);
				} else if (command.equalsIgnoreCase("deleteImages")) {
					result = deleteImages(args, outputDirPath);
				} else if (command.equalsIgnoreCase("deleteCachedir")) { 
					result = deleteCachedir(args, outputDirPath);
				} else if (command.equalsIgnoreCase("version")) {
					result = buildVersionResult(mobileImagingVersion);
				}
			} catch (JSONException e) {
				result = new ActionResult();
				result
						.markError("JSONException: " + e.toString());
			}
			if (result == null) {
				result = new ActionResult();
				result.markError("MobileImaging: Unknown command str"
						+ command);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Replaces the host used by every later launch and resource lookup; results of activities
	 * started earlier still arrive through onActivityResult.
	 */
	public void setActivityHost(ActivityHost activityHost) {
		this.activityHost = activityHost;
	}
	
	
}
