/*
 * Rotates an image file in place with Leptonica: the file is read into a Pix, turned a quarter or
 * half turn, and written back to the same path. saveImageToJpeg makes sure the target file exists
 * and is writable, then writes in the format its name implies at quality 75. It returns a file Uri
 * on success and null otherwise.
 */
package com.dranotia.imaging.mobile.crop;

import android.net.Uri;
import android.util.Log;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Rotate;
import com.googlecode.leptonica.android.WriteFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PixFileUtilities {
    final private static String TAG = "PixFileUtilities";

    /**
     * Orientation is in degrees. Only 90, 180 and 270 rotate; any other value, including 0,
     * returns pix.copy(). rotateImageFile calls recycle() on both the input and the result.
     */
    public static Pix rotatePix(Pix pix, int orientation) {
        Pix result = null;
        if (orientation == 90) {
            Log.d(TAG, "Rotating 90 degrees counter-clockwise");
            result = Rotate.rotateOrth(pix, -1);
        } else if (orientation == 180) {
            Log.d(TAG, "Rotating 180 degrees");
            result = Rotate.rotate(pix, 180.0f);
        } else if (orientation == 270) {
            Log.d(TAG, "Rotating 90 degrees clockwise");
            result = Rotate.rotateOrth(pix, 1);
        } else {
            result = pix.copy();
        }

        return result;
    }

    /**
     * Returns false when the file is missing, cannot be read as an image or cannot be written
     * back. The original Pix is recycled as soon as the rotated copy exists.
     */
    public static boolean rotateImageFile(String filePath, int orientation) {
        boolean succeeded = false;
        File file = new File(filePath);

        if (file.exists()) {

            Pix pix = ReadFile.readFile(file);

            if (pix != null) {
                Pix newPix = PixFileUtilities.rotatePix(pix, orientation);
                pix.recycle();
                PixFileUtilities helper = new PixFileUtilities();
                Uri resultUri = helper.saveImageToJpeg(file.getPath(), newPix);
                newPix.recycle();
                succeeded = resultUri != null;
            }
        }
        return succeeded;
    }


    public Uri saveImageToJpeg(String filePath, Pix pix) {
        Uri saveUri = null;
        // A null argument skips all file work and yields null.
        if (filePath != null && pix != null) {
            Log.d("PixFileUtilities.saveImageToJpeg()", "Trying to save the file to " + filePath);
            File outFile = new File(filePath);
            // The probe writes only a file that is not there yet, so an existing image is kept
            // until the real write below.
            if (!outFile.exists()) {
                try {
                    FileOutputStream os = new FileOutputStream(outFile);
                    String testString = "hello\n";
                    os.write(testString.getBytes());
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Recorded before createNewFile, which returns false for an existing file, so the
                // failure log fires only when the file was absent and still could not be made.
                boolean fileExistedAlready = (outFile.exists());
                if (outFile.createNewFile()) {
                    Log.d("PixFileUtilities.saveImageToJpeg()", "Created a new file " + outFile.getAbsolutePath());
                } else if (!fileExistedAlready) {
                    Log.d("PixFileUtilities.saveImageToJpeg()", "File " + outFile.getAbsolutePath() + "cannot be created");
                }
            } catch (IOException e) {
                // A failed create is only logged; the canWrite check below decides the outcome.
                Log.e("PixFileUtilities.saveImageToJpeg()", "IOException encountered while attempting to create file " + outFile.getAbsolutePath());
                e.printStackTrace();
            }

            // Both the writability check and the Leptonica write must succeed before a Uri is
            // returned. The format follows the file's extension.
            if ((outFile.canWrite()) && WriteFile.writeImpliedFormat(pix, outFile, 75, false)) {
                saveUri = Uri.fromFile(outFile);
            } else {
                Log.d("PixFileUtilities.saveImageToJpeg()", "Cannot write to file " + outFile.getAbsolutePath());
            }
        } else {
            Log.i("PixFileUtilities.saveImageToJpeg()", "Unable to save image: Null parameter(s) passed in");
        }

        return saveUri;
    }
}
