package com.dranotia.socomo;

import android.os.AsyncTask;

/**
 * Runs the task of upgrading the solutions in the background and provides a call back to start the app
 * 
 * 
 */
class SocomoTask extends AsyncTask<Object, Object, Object> {
	final Socomo socomo;

	SocomoTask(Socomo s) {
		socomo = s;
	}

	/**
	 * startApp runs only after this returns, because onPostExecute runs on the UI thread once
	 * doInBackground finishes.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		socomo.upgradeSolutions();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Start the app!
		socomo.startApp();
	}
}
