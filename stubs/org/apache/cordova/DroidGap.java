// Stand-in for Apache Cordova 2.x's org.apache.cordova.DroidGap (not served by any registry):
// the activity that shows the app's pages in a WebView and bridges their calls to the native
// plugins registered by service name in res/xml/config.xml.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows pages in a plain WebView and runs plugin actions itself, whereas Cordova's DroidGap uses a
 * CordovaWebView whose plugin manager runs them.
 */
public class DroidGap extends Activity implements CordovaInterface {
    private static final String TAG = "DroidGap";

    public WebView appView;

    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private final AtomicInteger callbackIds = new AtomicInteger();
    private CordovaPlugin activityResultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new WebView(this);
        setContentView(appView);
        loadPluginEntries();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        threadPool.shutdownNow();
        super.onDestroy();
    }

    public void loadUrl(String url) {
        // Only hands the URL to the WebView; Cordova's DroidGap first sets up its web view when
        // needed.
        appView.loadUrl(url);
    }

    public void clearCache() {
        appView.clearCache(true);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The page's call of a plugin action: runs the plugin on a worker thread and returns the
     * callback through which its results arrive.
     */
    public CallbackContext exec(final String service, final String action, final JSONArray args) {
        final CallbackContext callbackContext = new CallbackContext(service + callbackIds.incrementAndGet());
        final CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return callbackContext;
        }
        // Each action runs on a pool thread here, so exec returns before the plugin finishes;
        // Cordova 2.x calls execute on the WebCore thread that runs the page's JavaScript.
        threadPool.execute(new Runnable() {
            public void run() {
                try {
                    if (!plugin.execute(action, args, callbackContext)) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
                    }
                } catch (JSONException e) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
                } catch (RuntimeException e) {
                    Log.e(TAG, "Plugin " + service + " failed on " + action, e);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
                }
            }
        });
        return callbackContext;
    }

    private synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
                plugin.cordova = this;
                plugins.put(service, plugin);
            } catch (Exception e) {
                Log.e(TAG, "Cannot create plugin " + className, e);
            }
        }
        return plugin;
    }

    /** Reads the <plugin name="..." value="..."/> entries of res/xml/config.xml. */
    private void loadPluginEntries() {
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = getResources().getXml(id);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
                    pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }
}
