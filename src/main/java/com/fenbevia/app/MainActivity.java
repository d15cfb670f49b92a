/*
 * Shows a WebView with JavaScript and DOM storage enabled as the activity's entire content,
 * calling Flavor hooks before the superclass setup and after attachment.
 */
package com.fenbevia.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        Flavor.beforeCreate(this);
        super.onCreate(state);
        WebView wv = new WebView(this);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        setContentView(wv);
        Flavor.afterCreate(this, wv);
    }
}
