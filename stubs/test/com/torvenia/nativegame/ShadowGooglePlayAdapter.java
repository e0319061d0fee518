/*
 * Stand-in for the native game's side of GooglePlayAdapter (see NativeGame).
 */
package com.torvenia.nativegame;

import com.torvenia.dynasty.GooglePlayAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayAdapter.class)
public class ShadowGooglePlayAdapter {
    @Implementation
    protected static void nativeDidAuthenticateLocalPlayerSuccessSignal(String email) {
        NativeGame.call("nativeDidAuthenticateLocalPlayerSuccessSignal", email);
    }

    @Implementation
    protected static void nativeDidAuthenticateLocalPlayerFailSignal() {
        NativeGame.call("nativeDidAuthenticateLocalPlayerFailSignal");
    }
}
