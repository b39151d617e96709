/*
 * Selects how addImageArgs sets cleaning: from the enableClean parm, always, or never.
 */
package com.dranotia.imaging.mobile.activities;

public enum CleanMode
{
    FROM_PARMS, // 0
    FORCE_CLEAN, // 1
    DISABLE_CLEAN, // 2
}
