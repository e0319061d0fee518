/*
 * Runs UrlConnection against a local HttpServer on a free port and checks that each answer reaches
 * native code tagged with the id its connection was created under. Success bodies go through
 * nativeSendCompleteSignal; error bodies and timeouts go through nativeSendFailSignal. The server
 * echoes a POST body on /save, sends fixed text on /state, stalls on /slow and answers 404 with a
 * body everywhere else.
 */
package com.torvenia.dynasty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlConnectionTest {
    private HttpServer gameServer;
    private String base;

    @Before
    public void setUp() throws Exception {
        AndroidHost.start();
        // Port 0 lets the system pick a free port, which is read back into base below. No executor
        // is set, so handlers run one at a time on the server's own thread.
        gameServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gameServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            // /slow falls through with code 200 and the request's own empty body, so it answers
            // only after the sleep.
            int code = 200;
            if (path.equals("/save")) {
                body = ("saved " + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/state")) {
                body = "gold=5".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/slow")) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                code = 404;
                body = "no such page".getBytes(StandardCharsets.UTF_8);
            }
            // A length of 0, which /slow's empty body gives, tells HttpServer to send chunked
            // output of any length rather than a fixed-length body.
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        gameServer.start();
        base = "http://127.0.0.1:" + gameServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        gameServer.stop(0);
    }

    @Test
    public void answersReachNativeCodeUnderTheirOwnIds() throws Exception {
        UrlConnection.CreateConnection(base + "/state", 1);
        UrlConnection.CreateConnection(base + "/save", 2);
        UrlConnection.CreateConnection(base + "/missing", 3);
        UrlConnection.sendRequest(1);
        UrlConnection.sendPostRequest(2, "gold=7".getBytes(StandardCharsets.UTF_8));
        UrlConnection.sendRequest(3);

        // Only ids 1 and 2 succeed; they are checked by membership, not by order.
        List<String> complete = AndroidHost.await("nativeSendCompleteSignal", 2);
        assertEquals(2, complete.size());
        assertTrue(complete.contains("nativeSendCompleteSignal(gold=5, 1)"));
        assertTrue(complete.contains("nativeSendCompleteSignal(saved gold=7, 2)"));
        assertEquals(Arrays.asList("nativeSendFailSignal(no such page, 3)"), AndroidHost.await("nativeSendFailSignal"));
    }

    @Test
    public void slowAnswerIsCutShortByTheSetTimeout() throws Exception {
        UrlConnection.CreateConnection(base + "/slow", 4);
        // With the server sleeping 3000 ms, a failure inside the 2500 ms bound below can only come
        // from this timeout.
        UrlConnection.setRequestTimeout(0.5f, 4);
        long started = System.currentTimeMillis();
        UrlConnection.sendRequest(4);

        // A timed-out request reaches native code with a null body.
        assertEquals(Arrays.asList("nativeSendFailSignal(null, 4)"), AndroidHost.await("nativeSendFailSignal"));
        assertTrue(System.currentTimeMillis() - started < 2500);
    }
}
