/*
 * Turns analytics events into relative request paths on the caller's thread and sends them from
 * this thread. addRequest builds "type/?query" from URL-encoded pairs and adds it to an unbounded
 * queue. Once the thread runs, run takes the paths one at a time, puts endpoint in front and reads
 * only the response code. The queue is the only state the two sides share, so paths added before
 * the thread starts are kept and sent once it runs.
 */
package com.torvenia.dynasty;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Mirrors KontagentHelper's events to the game's analytics server. Messages are sent one after
 * another, in the order queued, as GET requests to endpoint/type/?params, e.g. "evt/?n=quest&l=3".
 * A failed send is logged and dropped.
 */
public class AmazonRequestsQueue extends Thread {
    private static final String TAG = "AmazonRequestsQueue";
    /** The game's analytics server. Tests and runs point it at a listener on this machine. */
    static String endpoint = "ANALYTICS_ENDPOINT_PLACEHOLDER";

    /**
     * Unbounded and thread-safe: add never blocks a caller, and take blocks the sender until a
     * path arrives.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

    public void addRequest(String type) {
        // An empty map leaves nothing after the mark, so the path is just "type/?", e.g. "apa/?".
        addRequest(type, new HashMap<String, String>());
    }

    public void addRequest(String type, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            // Pairs follow the map's iteration order, so a HashMap gives no fixed order of
            // parameters.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Encoding follows form rules, so a space becomes '+', e.g. "quest done" becomes
                // "quest+done".
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform supports; if encoding did fail, the whole
            // request is dropped rather than sent partly encoded.
            Log.d(TAG, "Request " + type + " dropped: " + e);
            return;
        }
        requests.add(type + "/?" + query);
    }

    @Override
    public void run() {
        while (true) {
            String request;
            try {
                // Blocks until a path is queued; an interrupt while waiting ends the thread.
                request = requests.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "/" + request).openConnection();
                // getResponseCode is what actually sends the GET; the response body is never read.
                Log.d(TAG, request + ": " + connection.getResponseCode());
                connection.disconnect();
            } catch (IOException e) {
                Log.d(TAG, "Request " + request + " dropped: " + e);
            }
        }
    }
}
