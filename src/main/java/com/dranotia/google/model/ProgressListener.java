package com.dranotia.google.model;

/**
 * This interface is used to notify certain objects when events that might be of
 * interest occur.
 * 
 * 
 */
public interface ProgressListener {

    /**
     * Both callers check for a null listener before calling it.
     */
    public void onProgress(double percentComplete);

    public void onMessage(String msg);

}
