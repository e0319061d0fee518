package com.torvenia.dynasty;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;
import com.torvenia.graphserver.GraphServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        HttpServer analyticsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        analyticsServer.createContext("/", exchange -> {
            System.out.println("analytics server: GET " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        analyticsServer.start();
        AmazonRequestsQueue.endpoint = "http://127.0.0.1:" + analyticsServer.getAddress().getPort();

        ActivityController<DynastyMainActivity> app = Robolectric.buildActivity(DynastyMainActivity.class);
        app.create().start().resume().visible();
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        app.pause().stop().destroy();
        analyticsServer.stop(0);
    }
}
