package com.dranotia.dispatch;

import com.dranotia.message.Request;
import com.dranotia.transport.Transport;

import java.util.ArrayList;
import java.util.List;

/**
 * Executes various dispatch tasks in separate threads and allows for canceling
 * of these same tasks.
 * 
 * 
 * 
 */
public class ThreadedDispatcher {

    /**
     * Tasks may be added only before start(), and interruptAll() only after it. start() may be
     * called once.
     */
    protected boolean started = false; // have all tasks been started

    protected List<Thread> threads = new ArrayList<Thread>(); // all tasks to be
                                                              // dispatched

    /**
     * Interrupts / stops all dispatch tasks.
     */
    public void interruptAll() {

        // Before start() there are no running threads to interrupt.
        if (!started) {
            throw new UnsupportedOperationException("start() has not yet been called");
        }

        for (int i = 0; i < threads.size(); i++) {
            // This only sets the interrupt flag. Threads stay in the list, and isRunning reports
            // them until they exit.
            threads.get(i).interrupt();
        }

        return;
    }

    /**
     * Adds a task with no delay and no callback.
     * 
     * @param dispatch
     *            The dispatch to use
     * @param request
     *            The request to send
     */
    public void addTask(Transport dispatch, Request request) {
        addDelayedTaskWithCallback(dispatch, request, null, 0);
    }

    /**
     * Adds a task with delay and no callback.
     * 
     * @param dispatch
     *            The dispatch to use
     * @param request
     *            The request to send
     * @param delay
     *            The delay in ms
     */
    public void addDelayedTask(Transport dispatch, Request request, int delay) {
        addDelayedTaskWithCallback(dispatch, request, null, delay);
    }

    /**
     * Adds a task with callback and no delay.
     * 
     * @param dispatch
     *            The dispatch to use
     * @param request
     *            The message to send
     * @param listener
     *            Will be called when a thread has completed. Note: it will be
     *            called on the task's own thread.
     */
    public void addTaskWithCallback(Transport dispatch, Request request, DispatchCallback listener) {
        addDelayedTaskWithCallback(dispatch, request, listener, 0);
    }

    /**
     * Adds a task with callback and delay.
     * 
     * @param dispatch
     *            The dispatch to use
     * @param request
     *            The message to send
     * @param listener
     *            Will be called when a thread has completed. Note: it will be
     *            called on the task's own thread.
     * @param delay
     *            The delay in ms
     */
    public void addDelayedTaskWithCallback(Transport dispatch,
                                           Request request,
                                           DispatchCallback listener,
                                           int delay) {

        // Threads can be started only once, so late tasks are rejected.
        if (started) {
            throw new UnsupportedOperationException("start() has already been called");
        }

        // The DispatchTask constructor validates its arguments here at add time. A null dispatch
        // or request, or a negative delay, throws before any thread exists.
        Runnable task = new DispatchTask(this, dispatch, request, listener, delay);
        // The thread is created here but not started until start().
        threads.add(new Thread(task));
    }

    /**
     * Starts the dispatch tasks.
     */
    public void start() {

        if (started) {
            throw new UnsupportedOperationException("start() has already been called");
        }

        // This is set before the loop, so a second start() throws even if starting a thread fails
        // partway.
        started = true;
        for (int i = 0; i < threads.size(); i++) {
            threads.get(i).start();
        }
    }

    /**
     * Determines whether the dispatcher is still sending. When tasks have
     * completed they will stop the transport.
     * 
     * @return True if there are threads that are still running. False if all
     *         threads have completed and aren't running anymore (each transport
     *         has been stopped).
     */
    public boolean isRunning() {

        // Returns true before start(), so a loop waiting for completion does not exit before the
        // tasks begin.
        if (!started) {
            // not yet started, must be running
            return true;
        } else {
            for (int i = 0; i < threads.size(); i++) {
                if (threads.get(i).isAlive()) {
                    return true;
                }
            }
            // Reached only after start(). A dispatcher with no tasks reports false straight away.
            return false;
        }
    }
}
