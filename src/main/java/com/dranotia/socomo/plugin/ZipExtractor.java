/*
 * Unpacks each entry of a zip stream under a destination folder, creating directories and writing
 * files, and skips any entry whose resolved path falls outside that folder.
 */
package com.dranotia.socomo.plugin;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *
 * @description This class unpacks the entries of a zip archive under a folder, keeping every entry inside it
 */
public class ZipExtractor {
	private static final String logTag = "ZipExtractor";
	private Activity activity;

	public ZipExtractor(Activity activity) {
		this.activity = activity;
	}

	public void extractEntries(ZipInputStream zipInputStream, String destDir, String archiveName) throws IOException {
		// The trailing separator stops a sibling folder whose name merely starts with destDir's
		// name from passing the prefix test below.
		String destPath = new File(destDir).getCanonicalPath() + File.separator;
		byte[] buf = new byte[8192];
		ZipEntry entry;

		while ((entry = zipInputStream.getNextEntry()) != null) {
			File target = new File(destDir, entry.getName());
			if (!target.getCanonicalPath().startsWith(destPath)) {
				Log.w(logTag, archiveName + ": " + entry.getName() + " lies outside " + destDir + ", skipped");
				continue;
			}
			if (entry.isDirectory()) {
				target.mkdirs();
				continue;
			}
			target.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(target);
			try {
				int len;
				// getNextEntry positions the stream at one entry, so read returns -1 at that
				// entry's end and this copy stops there.
				while ((len = zipInputStream.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		}
	}
}
