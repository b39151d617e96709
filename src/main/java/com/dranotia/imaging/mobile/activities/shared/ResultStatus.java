/*
 * Outcomes an ActionResult can report; OK is its initial status.
 */
package com.dranotia.imaging.mobile.activities.shared;

public enum ResultStatus
{
    CONTINUE,
    ERROR,
    OK,
}
