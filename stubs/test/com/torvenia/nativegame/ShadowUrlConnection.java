/*
 * Stand-in for the native game's side of UrlConnection (see NativeGame).
 */
package com.torvenia.nativegame;

import com.torvenia.dynasty.UrlConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UrlConnection.class)
public class ShadowUrlConnection {
    @Implementation
    protected static void nativeSendCompleteSignal(byte[] resultArray, int id) {
        NativeGame.call("nativeSendCompleteSignal", resultArray, id);
    }

    @Implementation
    protected static void nativeSendFailSignal(byte[] errorArray, int id) {
        NativeGame.call("nativeSendFailSignal", errorArray, id);
    }
}
