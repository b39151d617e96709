/*
 * Maps a colour-depth setting string, compared without regard to case, onto one of five depth
 * choices; null or any unrecognised text, such as "gray", falls back to DEPTH_DEFAULT.
 */
package com.dranotia.imaging.mobile.activities;

public enum ColorDepth {
    DEPTH_DEFAULT,
    DEPTH_BW,
    DEPTH_MONO,
    DEPTH_COLOR,
    DEPTH_AUTO;

    public static ColorDepth fromString(String s)
    {
    	ColorDepth cd;
    	
    	if (null == s )
    	{
    		 cd = DEPTH_DEFAULT;
    	} else if (s.equalsIgnoreCase("forcebw")) {
		cd = DEPTH_BW;
	    } else if (s.equalsIgnoreCase("forcemono")) {
		cd = DEPTH_MONO;
	    } else if (s.equalsIgnoreCase("forcecolor")) {
		cd = DEPTH_COLOR;
	    } else if (s.equalsIgnoreCase("auto")) {
		cd = DEPTH_AUTO;
	    } else {
		cd = DEPTH_DEFAULT;
	    }
    	
    	return cd;
    };
}
