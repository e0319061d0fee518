/*
 * Keeps a static registry of NativeUrlSender objects keyed by request id. Native code creates a
 * connection once, then triggers GET or POST requests and timeouts by id, and results come back
 * through the two native signals.
 */
package com.torvenia.dynasty;

import java.util.HashMap;

public class UrlConnection {


    private static HashMap<Integer, NativeUrlSender> idToUrlSender;


    public static void sendRequest(int id) {
        // The id must already be registered with CreateConnection; an unknown id returns null
        // here.
        idToUrlSender.get(id).sendGetRequest();
    }


    public static void sendPostRequest(int id, byte[] parameters) {
        idToUrlSender.get(id).sendPostRequest(parameters);
    }


    public static void setRequestTimeout(float seconds, int id) {
        idToUrlSender.get(id).setRequestTimeout(seconds);
    }



    public static void CreateConnection(String url, int id) {

        if (idToUrlSender == null) {
            idToUrlSender = new HashMap<Integer, NativeUrlSender>();
        }

        // A second call with an existing id keeps the first sender and ignores the new URL.
        if (!idToUrlSender.containsKey(id)) {
            idToUrlSender.put(id, new NativeUrlSender(url, id));
        }
    }


    public static native void nativeSendCompleteSignal(byte[] resultArray, int id);

    public static native void nativeSendFailSignal(byte[] errorArray, int id);
}
