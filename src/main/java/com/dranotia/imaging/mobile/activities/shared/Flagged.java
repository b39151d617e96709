package com.dranotia.imaging.mobile.activities.shared;

/**
 * Marker interface.
 */
interface Flagged
{
}
