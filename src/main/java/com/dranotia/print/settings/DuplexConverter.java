package com.dranotia.print.settings;

/*
 * Maps the long duplex names to the values used by PrintSettings;
 * other values are returned unchanged.
 */
public class DuplexConverter {
	
	/**
	 * Null input throws NullPointerException. e.g. "two-sided-long-edge" becomes "long".
	 * Unrecognised values pass through unchanged, so PrintSettings.setDuplex still rejects them.
	 */
	public static String normalizeDuplex(String duplex) {
		
		if (duplex.equals("one-sided")) {
			duplex = PrintSettings.DUPLEX_OFF;
		} else if (duplex.equals("two-sided-long-edge")) {
			duplex = PrintSettings.DUPLEX_LONG_EDGE;
		} else if (duplex.equals("two-sided-short-edge")) {
			duplex = PrintSettings.DUPLEX_SHORT_EDGE;
		}
		
		return duplex;
	}
}
