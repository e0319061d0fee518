package com.torvenia.dynasty;

import java.util.HashMap;

public class UrlConnection {


    private static HashMap<Integer, NativeUrlSender> idToUrlRequest;


    public static void sendRequest(int id) {
        idToUrlRequest.get(id).sendGetRequest();
    }


    public static void sendPostRequest(int id, byte[] parameters) {
        idToUrlRequest.get(id).sendPostRequest(parameters);
    }


    public static void setRequestTimeout(float seconds, int id) {
        idToUrlRequest.get(id).setRequestTimeout(seconds);
    }



    public static void CreateConnection(String url, int id) {

        if (idToUrlRequest == null) {
            idToUrlRequest = new HashMap<Integer, NativeUrlSender>();
        }

        if (!idToUrlRequest.containsKey(id)) {
            idToUrlRequest.put(id, new NativeUrlSender(url, id));
        }
    }


    public static native void nativeSendCompleteSignal(byte[] resultArray, int id);

    public static native void nativeSendFailSignal(byte[] errorArray, int id);
}
