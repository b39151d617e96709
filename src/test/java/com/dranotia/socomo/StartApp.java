package com.dranotia.socomo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric and makes the page calls a user names, printing each result:
 * mvn -q test -Dtest=StartApp -Dcalls='LocalDB queryDB ["",""]'
 * -Dcalls holds lines (or names a file of lines), each either "Service action [json args]" or
 * "click Text" (clicks that text in the dialog showing).
 * On a screen a plugin shows: "tap Text" (taps the button showing or described by that text),
 * "drag x,y x,y ..." (a finger through these points of the window; one point taps), "back",
 * "wait seconds" (lets time pass) and "screen Name" (waits until that screen shows, e.g.
 * CropActivity). The camera takes its picture from the image -Dpicture names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String calls = System.getProperty("calls", "");
        List<String> lines = new File(calls).isFile()
                ? Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)
                : Arrays.asList(calls.split("\n"));
        final AppHost host = AppHost.launch();
        System.out.println("Started: " + host.app.appView.getUrl());
        final Map<String, CallbackContext> open = new LinkedHashMap<String, CallbackContext>();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("click ")) {
                host.click(line.substring(6));
            } else if (line.startsWith("tap ")) {
                host.tap(line.substring(4));
            } else if (line.startsWith("drag ")) {
                String[] numbers = line.substring(5).trim().split("[\\s,]+");
                float[] points = new float[numbers.length];
                for (int i = 0; i < points.length; i++) {
                    points[i] = Float.parseFloat(numbers[i]);
                }
                host.drag(host.screen().getWindow().getDecorView(), points);
            } else if (line.equals("back")) {
                host.back();
            } else if (line.startsWith("screen ")) {
                final String name = line.substring(7).trim();
                host.waitUntil(new AppHost.Condition() {
                    public boolean met() {
                        return host.screen() != null && host.screen().getClass().getSimpleName().equals(name);
                    }
                });
            } else if (line.startsWith("wait ")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(line.substring(5).trim())));
                host.idle();
            } else {
                String[] parts = line.split("\\s+", 3);
                String call = parts[0] + "." + parts[1];
                CallbackContext callback = host.exec(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
                open.put(call + " (" + callback.getCallbackId() + ")", callback);
                final Dialog before = ShadowDialog.getLatestDialog();
                final boolean[] printed = new boolean[1];
                host.waitUntil(new AppHost.Condition() {
                    public boolean met() throws Exception {
                        printed[0] |= print(open);
                        Dialog now = ShadowDialog.getLatestDialog();
                        return printed[0] || (now != null && now != before && now.isShowing());
                    }
                });
            }
            print(open);
            if (host.screen() != null) {
                System.out.println("Screen: " + host.screen().getClass().getSimpleName());
            }
        }
        host.waitUntil(new AppHost.Condition() {
            public boolean met() throws Exception {
                print(open);
                return open.isEmpty();
            }
        });
    }

    private static boolean print(Map<String, CallbackContext> open) throws InterruptedException {
        boolean any = false;
        for (String call : new ArrayList<String>(open.keySet())) {
            CallbackContext callback = open.get(call);
            PluginResult result;
            while ((result = callback.nextResult(0)) != null) {
                System.out.println(call + " -> " + result);
                any = true;
            }
            if (callback.isFinished()) {
                open.remove(call);
            }
        }
        return any;
    }
}
