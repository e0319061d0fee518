/*
 * Gives tests a freshly started app. start grants the manifest's permissions, makes the
 * advertising id service unbindable, builds the activity through its full setup and drains the
 * main looper. Native calls are recorded by NativeGame, and await and runFor let posted callbacks
 * and background work land by alternating looper idles with short sleeps. listenForAnalytics is
 * meant to be called before start, so that endpoint already points at the listener when the queue
 * sends the requests made during onCreate.
 */
package com.torvenia.dynasty;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpServer;
import com.torvenia.nativegame.NativeGame;

import java.io.IOException;
import java.net.InetSocketAddress;

import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The Android host's part for the launcher and the tests: installs the app as a device without
 * Google Play services would, starts it, and runs its main looper while the driver waits for the
 * native game's calls.
 */
final class AndroidHost {
    static ActivityController<DynastyMainActivity> start() throws Exception {
        NativeGame.reset();
        Application application = RuntimeEnvironment.getApplication();
        // Android grants the permissions that the manifest asks for at install.
        shadowOf(application).grantPermissions(application.getPackageManager().getPackageInfo(
                application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // No Google Play services here: the Facebook SDK's bind to its advertising id service fails.
        shadowOf(application).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // setup drives create, start, resume and visible, so the bridges from onCreate and the
        // IronSourceAdapter call from onResume have both run.
        ActivityController<DynastyMainActivity> app = Robolectric.buildActivity(DynastyMainActivity.class).setup();
        // Runs whatever the bridges posted to the main thread during startup.
        shadowOf(getMainLooper()).idle();
        return app;
    }

    /** A listener on this machine for the analytics requests, which AmazonRequestsQueue is pointed at. */
    static HttpServer listenForAnalytics(Consumer<String> onRequest) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below; a backlog of 0 takes
        // the default.
        HttpServer analyticsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        analyticsServer.createContext("/", exchange -> {
            onRequest.accept(exchange.getRequestURI().toString());
            // Status 200 with length -1 sends no body, so the queue's getResponseCode returns at
            // once.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        analyticsServer.start();
        // endpoint is static and read for each request, so this also redirects a queue thread that
        // is already running.
        AmazonRequestsQueue.endpoint = "http://127.0.0.1:" + analyticsServer.getAddress().getPort();
        return analyticsServer;
    }

    /** Runs the main looper until the native game has had count calls of that name, for 5 s at the most. */
    static List<String> await(String name, int count) throws InterruptedException {
        // At most 100 rounds of a 50 ms sleep between idles; e.g. with count 2 it stops as soon as
        // two calls are recorded. After the limit it returns whatever calls there are, so callers
        // assert on the size.
        for (int i = 0; i < 100 && NativeGame.callsOf(name).size() < count; i++) {
            runFor(50);
        }
        return NativeGame.callsOf(name);
    }

    static List<String> await(String name) throws InterruptedException {
        return await(name, 1);
    }

    static void runFor(long millis) throws InterruptedException {
        // Idling before and after the sleep runs both the tasks already posted and those that
        // background threads post during it.
        shadowOf(getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(getMainLooper()).idle();
    }

    /** Whether a log line of that tag contains the text. */
    static boolean logged(String tag, String text) {
        // Matches a substring against every line logged under the tag so far.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
