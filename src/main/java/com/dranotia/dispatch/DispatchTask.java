package com.dranotia.dispatch;

import com.dranotia.message.Request;
import com.dranotia.message.Response;
import com.dranotia.transport.Transport;

import java.io.InterruptedIOException;

/**
 * Executes an individual dispatch task in a separate thread.
 * 
 * 
 * 
 */
public class DispatchTask implements Runnable {

    final ThreadedDispatcher dispatcher; // the dispatcher calling this task

    protected Transport dispatch; // the dispatch

    protected Request request; // the message to send

    protected DispatchCallback listener; // the callback to call when send has
                                          // returned

    protected int delay; // the amount of time to wait before sending

    protected Response response; // the response from the dispatch

    protected Exception error; // the error that occurred, if any

    public DispatchTask(ThreadedDispatcher dispatcher, Transport dispatch, Request request, DispatchCallback listener, int delay) {

        // dispatcher is not checked and is passed unchanged to the callbacks.
        this.dispatcher = dispatcher;

        if (dispatch == null) {
            throw new IllegalArgumentException("dispatch cannot be null");
        }

        if (request == null) {
            throw new IllegalArgumentException("request cannot be null");
        }

        // A delay of 0 makes the task send immediately.
        if (delay < 0) {
            throw new IllegalArgumentException("delay must be zero or greater");
        }

        this.dispatch = dispatch;
        this.request = request;
        this.listener = listener;
        this.delay = delay;
        response = null;
        error = null;
    }

    @Override
    public void run() {

        // If the transport is already shut down, nothing is sent and neither callback runs.
        if (!dispatch.isShutdown()) { // make sure the dispatch hasn't been shut
                                 // down
            try {
                // send may throw an InterruptedIOException without declaring it
                if (false) {
                    throw (InterruptedIOException) null;
                }

                Thread.sleep(delay);
                response = dispatch.send(request);
            } catch (InterruptedIOException e) {
                // send() can throw this exception if the dispatch is stopped
                // while
                // a transaction is executing
            } catch (Exception e) {
                // The exception is kept so onError can receive it after shutdown.
                e.printStackTrace();
                error = e;
            }

            // This runs after a successful send and after any caught exception, so each transport
            // is shut down once its task has sent.
            dispatch.shutdown();

            // now after the dispatch has been shut down call the callback
            if (listener != null) {
                // Only one of response and error can be set. If an InterruptedIOException was
                // caught, or send returned null without an error, no callback runs.
                if (response != null) {
                    listener.onSuccess(dispatcher, dispatch, request, response);
                }

                if (error != null) {
                    listener.onError(dispatcher, dispatch, request, error);
                }
            }
        }

        return;
    }

}
