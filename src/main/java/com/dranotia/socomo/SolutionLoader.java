package com.dranotia.socomo;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.dranotia.plugins.localDB.Solution;
import com.dranotia.socomo.plugin.MobileManifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * A dedicated utility class for loading the pre-included solutions in the
 * stage.
 * 
 */
public class SolutionLoader {

	/**
	 * Logging TAG
	 * 
	 */
	public static String TAG = "SolutionLoader";

	/**
	 * Filled lazily from the activity unless setAssets supplied one first.
	 */
	private AssetManager assets;

	/**
	 * Given a path to a manifest.json file, this method will parse it to retrieve the
	 * name of the solution
	 * 
	 */
	private static String readSolutionName(String pathToManifestJson) {

		ObjectMapper om = new ObjectMapper();
		MobileManifest manifest;
		// Returned when reading fails. Jackson's parse and mapping errors are IOExceptions, so
		// malformed JSON also ends here.
		String solutionName = "No Name!";
		try {
			manifest = om.readValue(
					new FileInputStream(pathToManifestJson),
					MobileManifest.class);
			solutionName = manifest.getSolution_name();
		} catch (IOException e) {
			Log.e(TAG,
					"An error occurred while retrieving the solution name from this path: "
							+ pathToManifestJson);
			e.printStackTrace();
		}

		return solutionName;
	}
	
	/**
	 * Loads all of the canned solutions that ship
	 * with the application
	 * 
	 * 
	 * @return - Solution - Returns a list of solution data objects in case
	 *         they're needed
	 */
	public List<Solution> loadCannedSolutions(Activity socomo,
			String cannedSolutionDir) {

		List<Solution> solutions = new ArrayList<Solution>();
		String[] files = new String[0];
		if (assets == null) {
			assets = socomo.getAssets();
		}
		try {
			// If listing throws, files stays an empty array and no solutions are loaded.
			files = assets.list(cannedSolutionDir); // get the
																	// available
																	// solutions
			if (files == null || files.length == 0){
				Log.d(TAG,
						"No canned solutions were found in the application");
			}
		} catch (IOException e) {
			Log.e(TAG,
					"An error occurred while attempting to retrieve the canned solution directory");
			e.printStackTrace();
		}

		// Get the destination directory path
		String destDir = socomo.getExternalFilesDir(null).getPath();
		File destDirFile = new File(destDir);

		if (!destDirFile.exists()) {
			destDirFile.mkdir();
		}

		// Entries with a dot are skipped as files, the same rule copyDirectory uses.
		for (int i = 0; i < files.length; i++) {
			// Filter out non-directories
			if (files[i].contains("."))
				continue;

			String finalDestDir = destDir + "/" + files[i];

			// Delete directories first

			File destFile = new File(finalDestDir);
			// The old copy is deleted because copyFile never overwrites, so files left in place
			// would keep their old content.
			SocomoUtil.deleteRecursive(destFile);

			// If the directory could not be deleted, copy into a separate
			// "_canned" directory instead.
			if (destFile.exists()) {
				// The "_canned" directory is not cleared before copying.
				finalDestDir += "_canned";
			}

			SocomoUtil.copyDirectory(cannedSolutionDir + "/" + files[i],
					finalDestDir, socomo, SocomoUtil.STORAGE_INTERNAL);

			// Parse JSON to retrieve the name
			String solutionName = readSolutionName(finalDestDir
					+ "/manifest.json");

			// The separator is prepended only when the path lacks one.
			finalDestDir = !finalDestDir.startsWith(File.separator) ? File.separator
					+ finalDestDir
					: finalDestDir; // leading separator

			String iconUrl = finalDestDir + "/icon.png";
			String url = finalDestDir + "/index.htm";
			Solution s = new Solution(solutionName, url, iconUrl, "NO");

			solutions.add(s);

		}

		return solutions;

	}

	/**
	 * Acts an alternate way to set the internal assets of the stage
	 * 
	 */
	public void setAssets(AssetManager assetManager) {
		assets = assetManager;
	}
}
