/*
 * Runs one HTTP GET or POST per call on an AsyncTask background thread through UrlRequest, using
 * the stored URL and timeout, then passes the status code and body back to native code.
 * onPostExecute runs on the UI thread and calls processingResponseData. That method queues the
 * native signal onto the Cocos2dx GL thread, so native code receives the result on its renderer
 * thread. Each sender is bound to one URL and one request id, and every signal echoes that id back
 * so the native side can match the response.
 */
package com.torvenia.dynasty;

import android.os.AsyncTask;
import android.util.Pair;

import java.net.MalformedURLException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class NativeUrlSender {

    private String url;
    private int requestId;
    /**
     * Zero until setRequestTimeout is called. Each task reads it when it builds its UrlRequest, so
     * a change affects only requests whose background work starts afterwards.
     */
    private int timeoutMillis;

    public NativeUrlSender(String url, int requestId) {
        this.url = url;
        this.requestId = requestId;
    }


    public void sendPostRequest(byte[] parameters) {
        new SendPostRequestAsync().execute(parameters);

    }


    public void sendGetRequest() {
        new SendGetRequestAsync().execute();

    }


    public void setRequestTimeout(float timeSeconds) {
        // Converts seconds to whole milliseconds, truncating: 2.5 becomes 2500, and 0.0004 becomes
        // 0.
        timeoutMillis = (int) (timeSeconds * 1000);
    }


    public void processingResponseData(final int responseCode, final byte[] responseData) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                // Only status 200 counts as success. Any other code, including the -1 used for a
                // malformed URL, goes to the fail signal with whatever body came back, possibly
                // null.
                if (responseCode == 200) {
                    UrlConnection.nativeSendCompleteSignal(responseData, requestId);
                } else {
                    UrlConnection.nativeSendFailSignal(responseData, requestId);
                }
            }
        });
    }


    private class SendGetRequestAsync extends AsyncTask<Void, Void, Pair<Integer, byte[]>> {

        @Override
        protected Pair<Integer, byte[]> doInBackground(Void... params) {
            try {
                UrlRequest request = new UrlRequest(url);
                request.setTimeout(timeoutMillis);
                return request.sendGetRequest();

            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                // A malformed URL is reported as status -1 with no body instead of being thrown,
                // so onPostExecute still delivers a failure signal.
                return new Pair<Integer, byte[]>(-1, null);
            }
        }

        @Override
        protected void onPostExecute(Pair<Integer, byte[]> result) {
            processingResponseData(result.first, result.second);
        }
    }


    private class SendPostRequestAsync extends AsyncTask<byte[], Void, Pair<Integer, byte[]>> {

        @Override
        protected Pair<Integer, byte[]> doInBackground(byte[]... params) {
            try {
                UrlRequest request = new UrlRequest(url);
                request.setTimeout(timeoutMillis);
                // Only the first byte array passed to execute is sent as the POST body.
                return request.sendPostRequest(params[0]);

            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return new Pair<Integer, byte[]>(-1, null);
            }
        }

        @Override
        protected void onPostExecute(Pair<Integer, byte[]> result) {
            processingResponseData(result.first, result.second);
        }
    }
}
