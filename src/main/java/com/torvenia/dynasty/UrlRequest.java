/*
 * Wraps one parsed URL and a timeout and sends it as a GET or, when given a body, as a POST,
 * returning the status code and the whole body read into memory. Both public sends go through
 * send, which opens a new connection on each call, so one UrlRequest can be sent more than once.
 */
package com.torvenia.dynasty;

import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One HTTP request to the game's server. The answer is the response code and the body, the error
 * body for a non-2xx answer. A connection that fails gives -1 and no body.
 */
public class UrlRequest {
    private static final String TAG = "UrlRequest";
    private final URL url;
    /** For connecting and for reading; 0 means none. */
    private int timeoutMillis;

    /**
     * A malformed URL fails here in the constructor, not at send time.
     */
    public UrlRequest(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    /**
     * Applies to both connecting and reading, and takes effect on the next send.
     */
    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public Pair<Integer, byte[]> sendGetRequest() {
        return send(null);
    }

    public Pair<Integer, byte[]> sendPostRequest(byte[] parameters) {
        return send(parameters);
    }

    /**
     * A null body means GET; any non-null body, even an empty array, makes a POST.
     */
    private Pair<Integer, byte[]> send(byte[] postBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            if (postBody != null) {
                connection.setRequestMethod("POST");
                // setDoOutput must come before getOutputStream, and the body is written and closed
                // before getResponseCode sends the request.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(postBody);
                out.close();
            }
            int responseCode = connection.getResponseCode();
            // Only codes 200 to 299 read the normal stream; e.g. 404 / 100 = 4, so a 404 reads the
            // error stream, which can be null.
            InputStream in = responseCode / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            return new Pair<Integer, byte[]>(responseCode, readAll(in));
        } catch (IOException e) {
            // Any failure to connect, write or read, a timeout included, ends up here and gives -1
            // with a null body.
            Log.d(TAG, "Request to " + url + " failed: " + e);
            return new Pair<Integer, byte[]>(-1, null);
        } finally {
            // Disconnect runs on every path, including after the error pair has been returned.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A null stream, as from getErrorStream with no body, gives an empty array rather than
        // null.
        if (in != null) {
            // Reads in 2048-byte chunks, and each time copies only the bytesRead that were filled.
            byte[] buffer = new byte[2048];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                body.write(buffer, 0, bytesRead);
            }
            in.close();
        }
        return body.toByteArray();
    }
}
