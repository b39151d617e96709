/*
 * Wraps a DroidGap instance so its cache can be cleared in one call; a NullPointerException from
 * that call is printed instead of propagated.
 */
package com.dranotia.socomo;

import org.apache.cordova.DroidGap;

public class CacheCleaner {
    
    private DroidGap cordova;
    
    public CacheCleaner(DroidGap cordova) {
        this.cordova = cordova;
    }

    public void clearCache() {
        try {
            this.cordova.clearCache();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
