/*
 * Stand-in for the native game's side of FacebookManager (see NativeGame).
 */
package com.torvenia.nativegame;

import com.torvenia.dynasty.FacebookManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookManager.class)
public class ShadowFacebookManager {
    @Implementation
    protected static void didSendRequest(int requestId, boolean isSend) {
        NativeGame.call("didSendRequest", requestId, isSend);
    }

    @Implementation
    protected static void didPublishPost() {
        NativeGame.call("didPublishPost");
    }

    @Implementation
    protected static void nativeDidLoadSocialProfile(String id, String name, String firstName, String birthday, int gender) {
        NativeGame.call("nativeDidLoadSocialProfile", id, name, firstName, birthday, gender);
    }

    @Implementation
    protected static void nativeReceivePublishPermissions() {
        NativeGame.call("nativeReceivePublishPermissions");
    }

    @Implementation
    protected static void nativeClearFriends() {
        NativeGame.call("nativeClearFriends");
    }

    @Implementation
    protected static void nativeFriendsReady() {
        NativeGame.call("nativeFriendsReady");
    }

    @Implementation
    protected static void nativeAddFriend(String id, String name, String firstName, String lastName, String avatarPath,
                                          boolean isInGame, boolean isImageSilhouette) {
        NativeGame.call("nativeAddFriend", id, name, firstName, lastName, avatarPath, isInGame, isImageSilhouette);
    }

    @Implementation
    protected static void nativeLoginError() {
        NativeGame.call("nativeLoginError");
    }
}
