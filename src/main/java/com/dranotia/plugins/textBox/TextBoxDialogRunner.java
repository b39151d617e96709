package com.dranotia.plugins.textBox;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * Fills in a TextBox with some properties and returns the entered text
 * and the label of the button that was clicked
 */
public class TextBoxDialogRunner {

    Activity activity;
    /**
     * Monitor that showDialog waits on and DialogHandler.notifyResultReady notifies. It is public
     * so the handler can lock the same object.
     */
    public Object lock = new Object();
    private static final String LOG_TAG = "TextBox";
    /**
     * These key strings must match the literals DialogHandler reads ("title", "default", "button1"
     * and so on).
     */
    private static final String TITLE_KEY = "title";	
    private static final String MESSAGE_KEY = "message";
    private static final String DEFAULT_KEY = "default";
    private static final String PLACEHOLDER_KEY = "placeholder";
    private static final String BUTTON1_KEY = "button1";	
    private static final String BUTTON2_KEY = "button2";	
    private static final String BUTTON3_KEY = "button3";	
    private static final String VALUE_REQUIRED_KEY = "valueRequired";

    public TextBoxDialogRunner(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates a new handler for processing UI events
     * 
     * @param looper	the looper to handle events
     * @return new handler for processing UI events
     */
    public DialogHandler createHandler(Looper looper) {
        return new DialogHandler(this, looper);
    }

    /**
     * Shows the TextBox and gets the results
     * 
     * @param title the Title for the TextBox
     * @param message the Message for the TextBox
     * @param defaultValue the Default Text Value for the TextBox
     * @param placeholder the Placeholder for the value for the TextBox
     * @param buttonLabel1 the label for the first button
     * @param buttonLabel2 the label for the second button
     * @param buttonLabel3 the label for the third button
     * @param valueRequired whether the value is required
     * @return new String[] with results based on Button they clicked and value they filled in
     */
    public String[] showDialog(String title, String message,
            String defaultValue, String placeholder, 
            String buttonLabel1, String buttonLabel2, String buttonLabel3,
            boolean valueRequired) throws InterruptedException {
        // handleMessage runs on this new thread's looper, so the dialog is built there and not on
        // the thread calling showDialog.
        HandlerThread dialogThread = new HandlerThread("UIHandler");
        dialogThread.start();
        DialogHandler handler = createHandler(dialogThread.getLooper());
        Message msg = handler.obtainMessage(0);
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put(TITLE_KEY, title);
        args.put(MESSAGE_KEY, message);
        args.put(DEFAULT_KEY, defaultValue);
        args.put(PLACEHOLDER_KEY, placeholder);
        args.put(BUTTON1_KEY, buttonLabel1);
        args.put(BUTTON2_KEY, buttonLabel2);
        args.put(BUTTON3_KEY, buttonLabel3);
        // Boxed so that handleMessage can cast it back to Boolean.
        args.put(VALUE_REQUIRED_KEY, new Boolean(valueRequired));
        msg.obj = args;
        handler.sendMessage(msg);

        // wait for UI to respond
        synchronized (lock) {
            lock.wait();
        }
        // Ends the looper thread once the dialog's own dismiss, queued with the click, has run.
        handler.post(new Runnable() {
            public void run() {
                Looper.myLooper().quit();
            }
        });

        // The array belongs to the handler. Both entries are null if no button was clicked.
        return handler.getResults();
    }
}
