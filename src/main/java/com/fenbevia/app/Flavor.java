/*
 * Flavor starts the embedded server in beforeCreate, and afterCreate only watches it. afterCreate
 * polls NodeService.readStatus every 250 ms on a background thread until the server reports ok and
 * answers on its port, reports an error, or the deadline passes. It then passes the outcome to the
 * UI thread, which loads either the local game URL or an error page with the server's log tail.
 */
package com.fenbevia.app;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Flavor glue (LOCAL): starts the embedded Node server, waits for it, then loads
 * the game in the WebView, or shows an error page if the server fails to start.
 */
final class Flavor {
    static final boolean LOCAL = true;

    private Flavor() {}

    static void beforeCreate(Activity a) {
        // The application context is passed so the service does not hold on to this activity.
        NodeService.start(a.getApplicationContext()); // start as early as possible
    }

    /** Does nothing when {@code wv} is null. */
    static void afterCreate(Activity a, WebView wv) {
        if (wv == null) return;
        // Wait for the server off the UI thread.
        new Thread(() -> {
            long deadline = System.currentTimeMillis() + 180_000L; // 3 min
            int port = -1;
            String failure = null;
            while (System.currentTimeMillis() < deadline) {
                JSONObject st = NodeService.readStatus(a);
                // Success needs both the ok flag and a live port check, and the port falls back to
                // 8080 when the status lacks one.
                if (st != null && st.optBoolean("ok") && NodeService.isUp(st.optInt("port", 8080))) {
                    port = st.optInt("port", 8080);
                    break;
                }
                // A non-ok status that is still starting, or has no error key, keeps the loop
                // polling.
                if (st != null && !st.optBoolean("ok") && !st.optBoolean("starting") && st.has("error")) {
                    failure = st.optString("error");
                    break;
                }
                // On interrupt the thread exits without touching the WebView, so it keeps whatever
                // it was showing.
                try { Thread.sleep(250); } catch (InterruptedException ex) { return; }
            }
            final int finalPort = port;
            // If the loop times out, port stays -1 and failure stays null, so the timeout message
            // is used here.
            final String finalFailure = (port < 0 && failure == null)
                    ? "The game server did not start within 3 minutes." : failure;
            a.runOnUiThread(() -> {
                if (finalFailure == null) {
                    wv.loadUrl("http://127.0.0.1:" + finalPort + "/?tv=1");
                } else {
                    Log.e("Fenbevia", "server error: " + finalFailure);
                    // The error text and log tail are HTML-escaped so they show as literal text.
                    String html = "<!doctype html><meta charset=utf-8><meta name=viewport content='width=device-width'>"
                            + "<body style='margin:0;background:#1a0b3d;color:#fff;font-family:system-ui,sans-serif;padding:4vmin'>"
                            + "<h1>Fenbevia: the game server could not start / pelipalvelin ei käynnistynyt</h1>"
                            + "<p style='font-size:2.4vmin'>" + TextUtils.htmlEncode(finalFailure) + "</p>"
                            + "<p style='opacity:.8'>Restart the app. If this keeps happening, send this screen "
                            + "(or <code>adb logcat -s Fenbevia FenbeviaNode</code>) to the developer.</p>"
                            + "<pre style='white-space:pre-wrap;font-size:1.6vmin;background:rgba(0,0,0,.35);padding:2vmin;border-radius:1vmin'>"
                            + TextUtils.htmlEncode(NodeService.logTail(a, 4000)) + "</pre></body>";
                    wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            });
        }, "wait-server").start();
    }
}
