/*
 * Loader that turns a JSON job description into one native Mrc call producing the output document.
 * runJob builds a command-line style argument list: global flags first, then for each image its
 * own options followed by its input path, and finally the output path. Per-image options come from
 * a MobileImagingParms object built for each JSON image entry. execute stores the ActionResult and
 * sets done, which onStartLoading uses to redeliver the outcome; outputPath is filled during
 * runJob, so getOutputPath is null until the job has run.
 */
package com.dranotia.imaging.mobile.activities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dranotia.imaging.mobile.activities.shared.ActionResult;
import com.dranotia.imaging.mrc.Mrc;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MrcJobTask extends android.support.v4.content.AsyncTaskLoader {
	private JSONObject jobJson = null;
	private String baseDir;
	private String tempDir;
	private String outputPath;
	private Boolean done = false;
	private ActionResult jobResult = new ActionResult();

	public MrcJobTask(Context context, JSONObject jobJson, String baseDir, String tempDir) {
		super(context);
		this.jobJson = jobJson;
		this.baseDir = baseDir;
		this.tempDir = tempDir;
	}

	private ActionResult runJob(JSONObject jobJson, String baseDir) throws JSONException {
		Uri docUri = null;
		ActionResult result = new ActionResult();

		// getJSONObject and getJSONArray throw JSONException when these keys are missing, which
		// ends the job through execute's catch.
		JSONObject jobSettings = jobJson.getJSONObject("jobSettings");
		JSONObject outputSettings = jobJson.getJSONObject("output");
		JSONArray imageArray = null;
		imageArray = jobJson.getJSONArray("images");
		// A missing or unknown format gives null, so none of the format-specific branches below
		// add arguments.
		OutputFormat format = OutputFormat.fromName(jobSettings.optString("format"));
		// Joined without a separator, so baseDir must end with one or outputUri must begin with
		// one.
		outputPath = baseDir + outputSettings.optString("outputUri");

		Vector<String> args = new Vector<String>();

		// Add arguments to the command list
		args.add("-v");
		if (format == OutputFormat.eTIFF)
			args.add("-Ot");

		for (int i = 0; i < imageArray.length(); i++) {
			JSONObject jsonEntry = null;
			jsonEntry = imageArray.getJSONObject(i);
			String handle = jsonEntry.optString("handle");
			String cachedir = jsonEntry.optString("cachedir");
			MobileImagingParms parms = new MobileImagingParms(handle, baseDir, cachedir, jsonEntry);
			String pageType = parms.getType();
			// Get input image
			docUri = parms.getOrigFileUri();

			// An image without an original file contributes no arguments at all.
			if (docUri != null) {
				// Handline for different formats
				if (format == OutputFormat.ePDF) {
					// Receipts and checks get "-j -O3" and all other page types get "-f -O1",
					// compared without regard to case.
					if ("receipt".equalsIgnoreCase(pageType) || "check".equalsIgnoreCase(pageType)) {
						args.add("-j");
						args.add("-O3");
					} else {
						args.add("-f");
						args.add("-O1");
					}
				}

				// Handle image rotation
				switch (parms.getPicRotation()) {
				// Only the four quarter turns map to an -E code; any other rotation adds nothing.
				case 0:
					args.add("-E1");
					break;
				case 90:
					args.add("-E8");
					break;
				case 180:
					args.add("-E3");
					break;
				case 270:
					args.add("-E6");
					break;
				default:
					break;
				}

				// Handle finished size
				String sizeInfo = parms.getProperty("pdfMediaSize");
				if (sizeInfo != null) {
					// Orientation for the page size comes from the thumbnail, which is treated as
					// portrait when it is taller than wide.
					float bounds[] = PaperSize.parseSize(sizeInfo,
							parms.getThumbHeight() > parms.getThumbWidth());
					if (bounds[0] > 0 && bounds[1] > 0) {
						args.add("-t" + bounds[0] + "," + bounds[1]);
					}
				}

				ConvertArgs.addImageArgs(parms, args, false, CleanMode.FROM_PARMS);
				
				// Handle resolution or color
				ConvertArgs.addColorDepthArgs(parms, args, format);

				// Add any additional options (ex. -C1)
				String extraOptions = parms.getProperty("mrcOptions");
				if (extraOptions != null) {
					// Splitting on single spaces leaves empty tokens where spaces repeat; those
					// tokens are skipped.
					String[] splitOptions = extraOptions.split(" ");
					for (String optionTemp : splitOptions) {
						if (!optionTemp.equals("") && !optionTemp.equals(" "))
							args.add(optionTemp);
					}
				}

				// Add input image
				args.add(docUri.getPath());
			}
			// JPEG output stops after the first image entry, even when that entry had no file.
			if (format == OutputFormat.eJPEG)
				break;
		}
		// Add output file
		args.add(outputPath);

		Log.d("MobileImagingPlugin", outputPath);
		

		// Call native pdf routine
		if (!Mrc.mrcPdf(args.toArray(new String[0]))) {
			result.markError("Could not write " + outputPath);
		}

		File doc = new File(outputPath);
		docUri = Uri.fromFile(doc);

		result.json.put("docUri", docUri);

		return result;
	}
	
	@Override
	public Object loadInBackground() {
		return execute();
	}
	
	/**
	 * A JSONException ends runJob early, but done is still set to true. Returns whether the
	 * document was written.
	 */
	public Boolean execute() {
		try {
			jobResult = runJob(jobJson, baseDir);
		} catch (JSONException e) {
			jobResult.markError("JSONException: " + e.toString());
		}
		done = true;
		return jobResult.isOk();
	}

	@Override
	protected void onStartLoading() {
		// Alert the listener when this is complete
		if (done) {
			// A finished loader redelivers the same success flag execute returned instead of
			// running the job again.
			deliverResult(jobResult.isOk());
		} else {
			forceLoad();
		}
	}
	
	public String getTempDir() {
		return tempDir;
	}
	
	public String getOutputPath() {
		return outputPath;
	}

	/**
	 * Holds the text passed to markError, e.g. "Could not write <path>" or the JSONException text.
	 */
	public String getErrorMessage() {
		return jobResult.errorMessage;
	}

}
