/*
 * Mutable outcome of an action: a JSON payload, a code, a status and an optional message. It
 * starts as OK with code 0 and an empty JSON object.
 */
package com.dranotia.imaging.mobile.activities.shared;

import org.json.JSONObject;

public class ActionResult
{
    public JSONObject json = new JSONObject();
    public int resultCode = 0;
    public ResultStatus status = ResultStatus.OK;
    public String errorMessage = null;

    public void markContinue()
    {
        this.status = ResultStatus.CONTINUE;
    }

    /**
     * The message is overwritten by each call; markContinue never clears it, so errorMessage can
     * remain set after the status changes.
     */
    public void markError(String message)
    {
        this.errorMessage = message;
        this.status = ResultStatus.ERROR;
    }

    public boolean isError()
    {
        if (ResultStatus.ERROR == this.status)
        {
            return true;
        }
        return false;
    }

    public boolean isContinue()
    {
        if (ResultStatus.CONTINUE == this.status)
        {
            return true;
        }
        return false;
    }

    public boolean isOk()
    {
        if (ResultStatus.OK == this.status)
        {
            return true;
        }
        return false;
    }
}
