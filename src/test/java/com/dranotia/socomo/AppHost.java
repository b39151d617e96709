package com.dranotia.socomo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part under Robolectric: launches Socomo as a user does, passes page calls through
 * the Cordova bridge, runs the activities a plugin starts and hands the results of those started
 * for a result back, and lets the caller answer dialogs. The main looper runs whenever the host waits.
 * The screen showing is drawn as a display draws it, and takes taps, drags and Back. A finger
 * reaches only views that have a size and lie inside their window; a row of a list is chosen.
 */
public class AppHost {
    private static final long TIMEOUT_MS = 60000;

    public final Socomo app;
    private final ActivityController<Socomo> controller;
    private final List<Activity> screens = new ArrayList<Activity>();
    private final List<Integer> requestCodes = new ArrayList<Integer>();
    private Activity drawn;
    private final Set<Dialog> told = new HashSet<Dialog>();
    /** Set to print each dialog that waits for the user once, as the user reads it. */
    public boolean tellDialogs;

    private AppHost(Intent intent) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (System.getProperty("picture") != null) {
            // the host has a camera (CameraShadow), so the device reports one
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        }
        controller = Robolectric.buildActivity(Socomo.class, intent).setup();
        app = controller.get();
        waitUntil(new Condition() {
            public boolean met() {
                return shadowOf(app.appView).getLastLoadedUrl() != null;
            }
        });
    }

    /** Launches the app and waits until its start has loaded the index page. */
    public static AppHost launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    public static AppHost launch(Intent intent) {
        return new AppHost(intent);
    }

    /** Calls a plugin action as a page does; the results arrive through the returned callback. */
    public CallbackContext exec(String service, String action, String jsonArgs) throws JSONException {
        return app.exec(service, action, new JSONArray(jsonArgs));
    }

    /** Calls a plugin action and waits for its first result. */
    public PluginResult call(String service, String action, String jsonArgs) throws JSONException {
        return next(exec(service, action, jsonArgs));
    }

    /** Waits for the next result on a callback; runs the app meanwhile. */
    public PluginResult next(CallbackContext callback) {
        final PluginResult[] result = new PluginResult[1];
        final CallbackContext cb = callback;
        waitUntil(new Condition() {
            public boolean met() throws InterruptedException {
                result[0] = cb.nextResult(5);
                return result[0] != null;
            }
        });
        return result[0];
    }

    /** Waits for the next result that is not NO_RESULT. */
    public PluginResult answer(CallbackContext callback) {
        PluginResult result = next(callback);
        while (result.getStatus() == PluginResult.Status.NO_RESULT) {
            result = next(callback);
        }
        return result;
    }

    /** Waits until a dialog is showing, and returns it. */
    public Dialog dialog() {
        final Dialog[] dialog = new Dialog[1];
        waitUntil(new Condition() {
            public boolean met() {
                dialog[0] = ShadowDialog.getLatestDialog();
                // a dialog shown from another thread may report showing before its window is attached
                View decor = dialog[0] == null ? null : dialog[0].getWindow().peekDecorView();
                return decor != null && dialog[0].isShowing() && decor.getParent() != null;
            }
        });
        return dialog[0];
    }

    /** Clicks the view showing this text in the dialog that is showing, as a user does. */
    public void click(final String text) {
        final View[] view = new View[1];
        final Dialog[] shown = new Dialog[1];
        try {
            // a dialog with this text may follow one showing first (e.g. a "please wait")
            waitUntil(new Condition() {
                public boolean met() {
                    shown[0] = dialog();
                    view[0] = find(shown[0].getWindow().peekDecorView(), text);
                    return view[0] != null && laidOut(view[0]);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("No \"" + text + "\" in the dialog");
        }
        press(view[0], text, false);
        // a dialog run on its own thread closes there: give it a moment, so the next call sees it gone
        try {
            for (int i = 0; i < 500 && shown[0].isShowing(); i++) {
                idle();
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view showing this text (or described by it) on the screen showing, once it is enabled. */
    public void tap(final String text) {
        final View[] view = new View[1];
        waitUntil(new Condition() {
            public boolean met() {
                view[0] = screen() == null ? null : find(screen().getWindow().getDecorView(), text);
                return view[0] != null && view[0].isEnabled() && laidOut(view[0]);
            }
        });
        press(view[0], text, false);
    }

    /** Holds a finger on the view showing this text in the dialog waiting for the user, or else on the screen. */
    public void hold(final String text) {
        final View[] view = new View[1];
        waitUntil(new Condition() {
            public boolean met() {
                View window = window();
                view[0] = window == null ? null : find(window, text);
                return view[0] != null && laidOut(view[0]);
            }
        });
        press(view[0], text, true);
    }

    /** Types the text into the text field of the dialog waiting for the user, or else of the screen. */
    public void type(final String text) {
        final EditText[] field = new EditText[1];
        waitUntil(new Condition() {
            public boolean met() {
                View window = window();
                field[0] = window == null ? null : find(window, EditText.class);
                return field[0] != null;
            }
        });
        onViewThread(field[0], new Runnable() {
            public void run() {
                field[0].requestFocus();
                field[0].append(text);
            }
        });
    }

    /**
     * Presses the view as a finger does, on the thread that owns it: a view that takes no click
     * itself inside a list row chooses that row (or, held, long-presses it).
     */
    private void press(final View view, String text, final boolean hold) {
        if (!view.getGlobalVisibleRect(new Rect())) {
            throw new AssertionError("\"" + text + "\" has no size or lies outside the window");
        }
        View row = view;
        while (!view.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        final AdapterView<?> list = row.getParent() instanceof AdapterView ? (AdapterView<?>) row.getParent() : null;
        final View pressed = list == null ? view : row;
        onViewThread(view, new Runnable() {
            public void run() {
                if (hold) {
                    pressed.performLongClick();
                } else if (list != null) {
                    int position = list.getPositionForView(pressed);
                    list.performItemClick(pressed, position, list.getItemIdAtPosition(position));
                } else {
                    pressed.performClick();
                }
            }
        });
    }

    /** Runs the action on the thread that owns the view, as input arrives there, and waits for it. */
    public void onViewThread(View view, final Runnable action) {
        if (tellDialogs) {
            tell(userDialog());
        }
        final CountDownLatch done = new CountDownLatch(1);
        view.post(new Runnable() {
            public void run() {
                action.run();
                done.countDown();
            }
        });
        waitUntil(new Condition() {
            public boolean met() {
                return done.getCount() == 0;
            }
        });
        idle();
    }

    /** The dialog that waits for the user (not a progress dialog) while it shows, or null. */
    public Dialog userDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = dialog == null ? null : dialog.getWindow().peekDecorView();
        boolean shows = decor != null && dialog.isShowing() && decor.getParent() != null;
        return shows && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** The window a user's input goes to: the dialog waiting for the user, or else the screen showing. */
    public View window() {
        Dialog dialog = userDialog();
        return dialog != null ? dialog.getWindow().peekDecorView()
                : screen() == null ? null : screen().getWindow().getDecorView();
    }

    /**
     * Puts a finger on the view at the first point (x, y in its own coordinates), moves it through
     * the others and lifts it at the last; one point is a tap.
     */
    public void drag(final View view, final float... points) {
        final long start = SystemClock.uptimeMillis();
        final int last = points.length - 2;
        onViewThread(view, new Runnable() {
            public void run() {
                for (int i = 0; i <= last + 2; i += 2) {
                    int action = i == 0 ? MotionEvent.ACTION_DOWN : i > last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    int at = Math.min(i, last);
                    MotionEvent event = MotionEvent.obtain(start, start + 20 * i, action, points[at], points[at + 1], 0);
                    view.dispatchTouchEvent(event);
                    event.recycle();
                }
            }
        });
    }

    /** Presses and releases Back on the screen showing. */
    public void back() {
        screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The screen a plugin started last, while it runs. */
    public Activity screen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /** Runs what is due on the main looper, starts requested screens and returns finished ones. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        if (started != null) {
            try {
                Class<?> cls = Class.forName(started.intent.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Activity screen = Robolectric.buildActivity((Class<Activity>) cls, started.intent).setup().get();
                screens.add(screen);
                requestCodes.add(started.requestCode);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity screen = screens.get(i);
            if (screen.isFinishing()) {
                screens.remove(i);
                int requestCode = requestCodes.remove(i);
                ShadowActivity shadow = shadowOf(screen);
                if (requestCode >= 0) {
                    // a screen started without a request code answers nobody
                    app.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        draw();
        if (tellDialogs) {
            tell(userDialog());
        }
    }

    /** Prints a dialog waiting for the user once: its texts, and in brackets what it offers to press. */
    private void tell(Dialog dialog) {
        if (dialog == null || told.contains(dialog) || !laidOut(dialog.getWindow().peekDecorView())) {
            return;
        }
        told.add(dialog);
        StringBuilder out = new StringBuilder("Dialog:");
        tell(dialog.getWindow().peekDecorView(), false, out);
        System.out.println(out);
    }

    private static void tell(View view, boolean inList, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        boolean pressable = view.isClickable() || inList;
        if (text != null && text.length() > 0 && (view instanceof TextView || pressable)) {
            out.append(pressable ? " [" + text + "]" : " " + text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tell(((ViewGroup) view).getChildAt(i), inList || view instanceof AdapterView, out);
        }
    }

    /** Draws the screen showing when it is new or has changed, as the display does. */
    private void draw() {
        Activity screen = screen();
        View view = screen == null ? null : screen.getWindow().getDecorView();
        if (view != null && view.getWidth() > 0 && (screen != drawn || view.isDirty())) {
            drawn = screen;
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            bitmap.recycle();
        }
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the app until the condition holds. */
    public void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (!condition.met()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("Timed out waiting");
                }
                idle();
                Thread.sleep(2);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the view and its window have been laid out (a window lays out its views first). */
    private static boolean laidOut(View view) {
        return view.isLaidOut() && view.getRootView().isLaidOut();
    }

    /** The first view of this type showing in the view's tree, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        CharSequence description = view.getContentDescription();
        if (description != null && text.contentEquals(description) && view.isShown()) {
            return view;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}
