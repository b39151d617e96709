/*
 * Holds a DEBUG flag fixed at false, so any check on it is a compile-time constant.
 */
package com.dranotia.socomo;

public final class FeatureFlags {
	public static final boolean DEBUG = false;
}
