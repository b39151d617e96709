/*
 * Reads a MobileManifest from a JSON file with Jackson and derives a status message from its
 * expiration date. The message is "valid" when there is no date or the date has not passed. For a
 * passed date, the message is the manifest's expiration message, or a default text when that
 * message is null or empty. updateStatus can be called again to re-check the stored date against
 * the current clock.
 */
package com.dranotia.plugins.expirationValidator;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dranotia.socomo.SocomoUtil;
import com.dranotia.socomo.plugin.MobileManifest;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

import org.codehaus.jackson.map.ObjectMapper;

public class SolutionExpirationChecker {

    private final String tag = "ExpirationValidator";
    private final String expiredMessage = "This solution has expired";
    Date expirationDate;
    String message = "valid";

    public SolutionExpirationChecker(String path, Context context) {

        try {

            // The Context is cast to Activity, so any other Context throws ClassCastException. The
            // generic catch below logs that exception, which leaves the date null and the message
            // "valid".
            InputStream solutionStream = SocomoUtil.openInputStream2(path, (Activity) context);
            ObjectMapper m = new ObjectMapper();
            MobileManifest manifest = m.readValue(solutionStream, MobileManifest.class);
            expirationDate = manifest.getExpiration_date();
            message = manifest.getExpiration_message();

        } catch (FileNotFoundException e) {

            Log.d(tag, "The file was not found or could not be opened");
            e.printStackTrace();

        } catch (Exception e) {

            Log.d(tag, "Manifest cannot be opened");
            e.printStackTrace();
        }

        updateStatus();
    }

    public void updateStatus() {

        if (expirationDate == null) {
            message = "valid";
        }
        else {

            Date currentDate = new Date();
            if(expirationDate.before(currentDate)) {

                if (message == null || message.length() <= 0) {
                    message = expiredMessage;
                }
            }
            else {
                message = "valid";
            }
        }
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public String getMessage() {
        return message;
    }

    public boolean isExpired() {
        // Expiry is read from the message text, so a manifest expiration message of exactly
        // "valid" counts as not expired.
        return !message.equals("valid");
    }
}
