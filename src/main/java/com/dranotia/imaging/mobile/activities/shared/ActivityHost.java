/*
 * Lets code obtain the hosting Activity and launch an intent that expects a result through it.
 */
package com.dranotia.imaging.mobile.activities.shared;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost
{
    public abstract Activity getActivity();

    public abstract void startActivityForResult(Intent intent, int requestCode);
}
