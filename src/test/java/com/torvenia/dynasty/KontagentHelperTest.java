/*
 * Tests the analytics requests that KontagentHelper sends through AmazonRequestsQueue, received by
 * a listener started before the app so the queue already points at it. The listener's thread
 * queues each request path, and the test thread reads them with a timeout. Heartbeats are filtered
 * out, except in the test that looks for one.
 */
package com.torvenia.dynasty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KontagentHelperTest {
    /**
     * Filled on the HTTP server's thread and drained on the test thread, hence a blocking queue.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private HttpServer analyticsServer;

    @Before
    public void setUp() throws Exception {
        analyticsServer = AndroidHost.listenForAnalytics(received::add);
        AndroidHost.start();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port before the next test.
        analyticsServer.stop(0);
    }

    /** The next requests that the server receives, up to and including one of the given type, heartbeats left out. */
    private List<String> requestsUntil(String type) throws InterruptedException {
        List<String> requests = new ArrayList<String>();
        String request;
        // Five seconds with nothing received ends the loop and returns what was collected.
        // Otherwise it stops right after the first request of that type, so the next call picks up
        // where this one ended.
        do {
            request = received.poll(5, TimeUnit.SECONDS);
            if (request != null && !request.startsWith("/pgr/")) {
                requests.add(request);
            }
        } while (request != null && !request.startsWith("/" + type + "/"));
        return requests;
    }

    @Test
    public void activateAppSendsApplicationAddedOnTheFirstRunOnly() throws Exception {
        // The first run sends apa before mcpu; a second activation sends only mcpu.
        assertEquals(Arrays.asList("/apa/?", "/mcpu/?v_maj=1.0"), requestsUntil("mcpu"));

        KontagentHelper.activateApp();
        assertEquals(Arrays.asList("/mcpu/?v_maj=1.0"), requestsUntil("mcpu"));
    }

    @Test
    public void customEventLeavesOutMissingFieldsAndNamesTheEventOnlyInTheCopy() throws Exception {
        requestsUntil("mcpu");
        // Of the seven arguments, only three reach the query: the null, -1 and empty ones are left
        // out.
        KontagentHelper.postCustomEvent("quest done", "castle", null, null, 3, -1, "");

        List<String> events = requestsUntil("evt");
        assertEquals(1, events.size());
        String query = events.get(0).substring("/evt/?".length());
        // The query is split rather than compared whole, because the order of a HashMap's entries
        // is not fixed.
        List<String> params = Arrays.asList(query.split("&"));
        assertEquals(3, params.size());
        assertTrue(params.containsAll(Arrays.asList("st1=castle", "l=3", "n=quest+done")));
        assertTrue(AndroidHost.logged("Kontagent", "customEvent quest done {"));
        // The log shows the event name followed by a map, but not the encoded name parameter.
        assertFalse(AndroidHost.logged("Kontagent", "n=quest"));
    }

    @Test
    public void revenueIsSentInCents() throws Exception {
        requestsUntil("mcpu");
        KontagentHelper.trackRevenue(499);

        // 499 goes out unchanged as v=499, so the value is passed in cents.
        assertEquals(Arrays.asList("/mtu/?v=499"), requestsUntil("mtu"));
        assertTrue(AndroidHost.logged("Kontagent", "revenueTracking 499"));
    }

    @Test
    public void heartbeatSendsProgress() throws Exception {
        String request;
        // Skips every other request until the bare heartbeat path arrives; null means none came
        // within 5 s.
        do {
            request = received.poll(5, TimeUnit.SECONDS);
        } while (request != null && !request.equals("/pgr/?"));
        assertEquals("/pgr/?", request);
    }
}
