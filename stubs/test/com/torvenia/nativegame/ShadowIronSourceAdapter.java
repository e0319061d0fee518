/*
 * Stand-in for the native game's side of IronSourceAdapter (see NativeGame).
 */
package com.torvenia.nativegame;

import com.torvenia.dynasty.IronSourceAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IronSourceAdapter.class)
public class ShadowIronSourceAdapter {
    @Implementation
    protected static void nativeCompleteShowingAd() {
        NativeGame.call("nativeCompleteShowingAd");
    }

    @Implementation
    protected static void nativeChangeAvailabilityAd() {
        NativeGame.call("nativeChangeAvailabilityAd");
    }
}
