package com.dranotia.socomo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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

/**
 * Starts the app under Robolectric and makes the page calls a user names, printing each result:
 * mvn -q test -Dtest=StartApp -Dcalls='LocalDB queryDB ["",""]'
 * -Dcalls holds lines (or names a file of lines), each either "Service action [json args]" or
 * "click Text" (clicks that text in the dialog showing; in a list, chooses its row). As a page
 * does, a call is made only after every earlier call has given its final answer. Each dialog
 * that waits for the user is printed once.
 * On a screen a plugin shows: "tap Text" (taps the button showing or described by that text, or
 * chooses that row of a list), "back", "wait seconds" (lets time pass) and "screen Name" (waits
 * until that screen shows, e.g. CropActivity). In the dialog waiting for the user, or else on the
 * screen: "hold Text" (a long press), "type Text" (types into its text field) and
 * "drag x,y x,y ..." (a finger through these points of the window; one point taps).
 * The camera takes its picture from the image -Dpicture names; -Dopen=FILE starts the app as when
 * the user opens that file with it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String calls = System.getProperty("calls", "");
        List<String> lines = new File(calls).isFile()
                ? Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)
                : Arrays.asList(calls.split("\n"));
        String file = System.getProperty("open");
        final AppHost host = AppHost.launch(file == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(file).getAbsoluteFile()), "application/zip"));
        host.tellDialogs = true;
        System.out.println("Started: " + host.app.appView.getUrl());
        final Map<String, CallbackContext> open = new LinkedHashMap<String, CallbackContext>();
        final AppHost.Condition answered = new AppHost.Condition() {
            public boolean met() throws Exception {
                print(open);
                return open.isEmpty();
            }
        };
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("click ")) {
                host.click(line.substring(6));
            } else if (line.startsWith("tap ")) {
                host.tap(line.substring(4));
            } else if (line.startsWith("hold ")) {
                host.hold(line.substring(5));
            } else if (line.startsWith("type ")) {
                host.type(line.substring(5));
            } else if (line.startsWith("drag ")) {
                String[] numbers = line.substring(5).trim().split("[\\s,]+");
                float[] points = new float[numbers.length];
                for (int i = 0; i < points.length; i++) {
                    points[i] = Float.parseFloat(numbers[i]);
                }
                host.waitUntil(new AppHost.Condition() {
                    public boolean met() {
                        return host.window() != null && host.window().isLaidOut();
                    }
                });
                host.drag(host.window(), points);
            } else if (line.equals("back")) {
                host.waitUntil(new AppHost.Condition() {
                    public boolean met() {
                        return host.screen() != null;
                    }
                });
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
                // a page makes its next call once the earlier ones have answered; the user's lines
                // that follow a call wait for what they answer
                host.waitUntil(answered);
                String[] parts = line.split("\\s+", 3);
                CallbackContext callback = host.exec(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
                open.put(parts[0] + "." + parts[1] + " (" + callback.getCallbackId() + ")", callback);
            }
            print(open);
            if (host.screen() != null) {
                System.out.println("Screen: " + host.screen().getClass().getSimpleName());
            }
        }
        host.waitUntil(answered);
    }

    private static void print(Map<String, CallbackContext> open) throws InterruptedException {
        for (String call : new ArrayList<String>(open.keySet())) {
            CallbackContext callback = open.get(call);
            PluginResult result;
            while ((result = callback.nextResult(0)) != null) {
                System.out.println(call + " -> " + result);
            }
            if (callback.isFinished()) {
                open.remove(call);
            }
        }
    }
}
