/*
 * Robolectric tests that start MainActivity with a chosen native library directory and check what
 * its WebView ends up loading.
 */
package com.fenbevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * nativeLibraryDir is set before setup so NodeService looks for libnode.so there; the loop
     * then polls up to 200 times at 100 ms (about 20 seconds), idling the main looper until a URL
     * or data has loaded.
     */
    private ShadowWebView open(String libDir) throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libDir;
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView wv = shadowOf((WebView) shadowOf(a).getContentView());
        for (int i = 0; i < 200 && wv.getLastLoadedUrl() == null && wv.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(100);
            shadowOf(a.getMainLooper()).idle();
        }
        return wv;
    }

    @Test
    public void gameLoads() throws Exception {
        String url = open(System.getProperty("user.dir") + "/stubs").getLastLoadedUrl();
        int port = NodeService.readStatus(RuntimeEnvironment.getApplication()).getInt("port");
        // Kills the node process so it does not outlive the test.
        NodeService.proc.destroy();
        assertEquals("http://127.0.0.1:" + port + "/?tv=1", url);
    }

    @Test
    public void errorPageWhenNodeCannotStart() throws Exception {
        // A directory without libnode.so makes ProcessBuilder.start throw, so an error page loaded
        // as data is expected.
        String page = open("/nonexistent").getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("could not start: java.io.IOException"));
    }
}
