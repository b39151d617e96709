/*
 * Builds and shows a text-entry dialog on the thread of the looper it is bound to, then reports
 * the outcome to a thread waiting on the runner's lock. handleMessage reads the title, message,
 * default text, placeholder, three button labels and a valueRequired flag from a map carried in
 * the message. It wires each added button to store the entered text and that button's label in
 * results, then call notifyResultReady. The dismiss listener also calls notifyResultReady, so the
 * waiting thread is woken even when no button was pressed. buttonLabels and results are shared
 * between handleMessage and the listeners it creates.
 */
package com.dranotia.plugins.textBox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

/**
 * Handles creation and processing of UI events for the TextBox.
 */
public class DialogHandler extends Handler {
    /**
     * The runner whose activity is the dialog's context and whose lock object the waiting thread
     * blocks on.
     */
    final TextBoxDialogRunner owner;
    /**
     * Indexed by BUTTON1 to BUTTON3 in handleMessage; a slot stays null when its button is not
     * added, and each click listener reads its label from here.
     */
    String[] buttonLabels = new String[3];
    /**
     * Index 0 receives the edited text and index 1 the clicked button's label; both stay null if
     * the dialog is dismissed without a button click.
     */
    public String[] results = new String[2];

    /**
     * Creates a new instance
     *
     * @param runner the runner that waits for the result
     */
    public DialogHandler(TextBoxDialogRunner runner, Looper looper) {
        // Binding to the given looper makes handleMessage, and so all dialog building, run on that
        // looper's thread.
        super(looper);
        owner = runner;
    }

    /**
     * Gets the results
     *
     * @return String[], first value will be text value and second will be the button label as passed in
     */
    public String[] getResults() {
        // Returns the shared array itself, so the caller sees whatever the listeners last wrote
        // into it.
        return results;
    }

    /**
     * Notifies the waiting thread that a result has been obtained.
     */
    public void notifyResultReady() {
        // notifyAll must be called while holding owner.lock's monitor, or
        // IllegalMonitorStateException is thrown; it wakes every thread waiting on that lock.
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }

    /**
     * Processes the request to create form.
     *
     * @param msg_in the message containing the arguments to initialize the form
     */
    @Override
    public void handleMessage(Message msg_in) {
        // Indexes into buttonLabels for the positive, negative and neutral slots, in that order.
        final int BUTTON1 = 0;
        final int BUTTON2 = 1;
        final int BUTTON3 = 2;
        // Every key read below must be present; a missing key makes get return null and the
        // following toString throw NullPointerException.
        HashMap<String, Object> args = (HashMap<String, Object>) msg_in.obj;

        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        final EditText text = new EditText(owner.activity); 
        builder.setTitle(args.get("title").toString());
        Log.d("TextBox", "Setting the message");
        // With an empty message the builder gets no message, so only the title and the edit field
        // appear.
        if( args.get("message").toString().length() > 0 ) {
        	Log.d("TextBox", "Message set");
        	builder.setMessage(args.get("message").toString()); 
        }
               
        // The default text prefills the field, while the hint shows only while the field is empty.
        text.setText(args.get("default").toString());
        text.setHint(args.get("placeholder").toString());
        builder.setView(text);

        // The first button is always added as the positive button, even when its label is empty.
        buttonLabels[BUTTON1] = args.get("button1").toString();
        builder.setPositiveButton(buttonLabels[BUTTON1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the text at click time, so edits made after the dialog opened are
                // captured.
                Editable value = text.getText();
                results[0] = value.toString();
                results[1] = buttonLabels[BUTTON1];
                // Both result slots are filled before the waiter is woken, so the woken thread
                // reads a complete pair.
                notifyResultReady();
            }
        });

        String secondButtonLabel = args.get("button2").toString();
        String thirdButtonLabel = args.get("button3").toString();

        // with three buttons, the second label goes to the neutral button and the third to the negative one
        if (thirdButtonLabel.length() > 0 && secondButtonLabel.length() > 0) {
            // Example: button2 "No" and button3 "Later" give secondButtonLabel "Later" for the
            // negative button and thirdButtonLabel "No" for the neutral one; with only one of them
            // non-empty, no swap happens.
            thirdButtonLabel = args.get("button2").toString();
            secondButtonLabel = args.get("button3").toString();
        }

        // An empty label means this button is not added and its buttonLabels slot stays null.
        if (secondButtonLabel.length() > 0) {
            buttonLabels[BUTTON2] = secondButtonLabel;
            builder.setNegativeButton(buttonLabels[BUTTON2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Editable value = text.getText();
                    results[0] = value.toString();
                    results[1] = buttonLabels[BUTTON2];
                    notifyResultReady();
                }
            });
        }

        if (thirdButtonLabel.length() > 0) {
            buttonLabels[BUTTON3] = thirdButtonLabel;
            builder.setNeutralButton(buttonLabels[BUTTON3], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Editable value = text.getText();
                    results[0] = value.toString();
                    results[1] = buttonLabels[BUTTON3];
                    notifyResultReady();
                }
            });
        }
        // The buttons exist only once the dialog is shown, which is why the watcher and the
        // initial disabling below use the returned dialog.
        final AlertDialog dialog = builder.show();
        // Closing the dialog without pressing a button still wakes the waiting thread, with
        // results left unchanged.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyResultReady();
            }
        });
        // The cast requires a Boolean under valueRequired; a null value would throw on unboxing.
        if ((Boolean) args.get("valueRequired")) {
            // While the field is empty the positive and neutral buttons are disabled; the negative
            // button is never touched, so it stays usable.
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (s.length() == 0) {
                        positive.setEnabled(false);
                        if (buttonLabels.length == 3) {
                        	neutral.setEnabled(false);
                        }
                    } else {
                        positive.setEnabled(true);
                        if (buttonLabels.length == 3) {
                        	neutral.setEnabled(true);
                        }
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
            });
            // The watcher runs only on later edits, so an empty default needs the buttons disabled
            // here for the initial state.
            if (args.get("default").toString().length() == 0) {
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                positive.setEnabled(false);
                neutral.setEnabled(false);
            }
        }
    }
}
