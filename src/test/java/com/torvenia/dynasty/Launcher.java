/*
 * Boots DynastyMainActivity through AndroidHost once GraphServer.install() has run and an
 * analytics listener that prints each GET is in place. It lets AndroidHost.runFor(2000) drive the
 * app, prints which SDKs came up, then shuts down the activity and the listener.
 */
package com.torvenia.dynasty;

import com.facebook.FacebookSdk;
import com.sun.net.httpserver.HttpServer;
import com.torvenia.graphserver.GraphServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The Android host's part: starts the app as Android does, lets the main looper run, and prints what
 * the stand-ins report. Not a test (a plain test run leaves it out): mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        GraphServer.install();
        HttpServer analyticsServer = AndroidHost.listenForAnalytics(request -> System.out.println("analytics server: GET " + request));

        ActivityController<DynastyMainActivity> app = AndroidHost.start();
        AndroidHost.runFor(2000);
        System.out.println("launcher: started " + DynastyMainActivity.getInstance().getLocalClassName()
                + "; Facebook SDK initialised: " + FacebookSdk.isInitialized()
                + "; Google Play client built: " + (GooglePlayAdapter.getGoogleApiClient() != null)
                + "; rewarded video available: " + IronSourceAdapter.isAdAvailable());
        // Runs the activity's remaining lifecycle callbacks before the listener goes; stop(0)
        // closes it without waiting on open exchanges.
        app.pause().stop().destroy();
        analyticsServer.stop(0);
    }
}
