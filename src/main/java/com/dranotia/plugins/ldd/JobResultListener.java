/*
 * Callback interface that receives a job's result as one string.
 */
package com.dranotia.plugins.ldd;

public interface JobResultListener {
	public void onResult(String result);
}
