package com.dranotia.imaging.mobile.activities;

/**
 * Marker interface.
 */
interface Tagged
{
}
