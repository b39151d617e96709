package com.dranotia.socomo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Part of the host: the camera device. Robolectric's camera never finishes focusing and hands
 * back an empty picture; this one reports auto focus as its modes, calls the focus callback back,
 * and takes the picture from the image named by the system property "picture" (e.g.
 * -Dpicture=page.jpg), scaled to the picture size set and handed over as a JPEG, as a device
 * does. With no image named the picture stays empty.
 */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {
    @RealObject private Camera camera;

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("focus-mode-values") == null) {
            parameters.set("focus-mode-values", Camera.Parameters.FOCUS_MODE_AUTO);
            parameters.set("focus-mode", Camera.Parameters.FOCUS_MODE_AUTO);
        }
        return parameters;
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (hasRequestedAutoFocus()) {
                    invokeAutoFocusCallback(true, camera);
                }
            }
        });
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        String name = System.getProperty("picture");
        Bitmap image = name == null ? null : BitmapFactory.decodeFile(name);
        if (image == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        Camera.Size size = getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(image, size.width, size.height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] data = out.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, camera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, camera);
                }
            }
        });
    }
}
