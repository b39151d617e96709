package com.dranotia.dispatch;

import com.dranotia.message.Request;
import com.dranotia.message.Response;
import com.dranotia.transport.Transport;

/**
 * Interface that is passed in to ThreadedDispatcher objects to define a
 * callback for when an individual thread executes.
 * 
 * 
 */
public interface DispatchCallback {

    /**
     * Called when the send() has succeeded.
     * 
     * @param dispatcher
     *            The dispatcher associated with this thread
     * @param request
     *            The request that was sent
     * @param response
     *            The response that was received
     * @param dispatch
     *            The dispatch that was used
     */
    public void onSuccess(ThreadedDispatcher dispatcher,
                          Transport dispatch,
                          Request request,
                          Response response);

    /**
     * Called when an exception is thrown
     * 
     * @param dispatcher
     *            The dispatcher associated with this thread
     * @param request
     *            The request that was sent which generated the error
     * @param error
     *            The error that occurred
     * @param dispatch
     *            The dispatch that was used
     */
    public void onError(ThreadedDispatcher dispatcher,
                        Transport dispatch,
                        Request request,
                        Exception error);
}
