/*
 * Drives FacebookManager against GraphServer, whose answers the tests shape by editing
 * GraphServer.data. Each test installs GraphServer, starts the app, begins with no current token,
 * sets one with the permissions its case needs, then calls a FacebookManager method and waits for
 * the native calls it should cause. Screens the SDK starts are taken from the activity's started
 * intents and answered with results built here, because FacebookActivity can't run.
 */
package com.torvenia.dynasty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.torvenia.graphserver.GraphServer;
import com.torvenia.nativegame.NativeGame;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    /**
     * Set anew by setUp for each test; started intents and their results go through its shadow.
     */
    private DynastyMainActivity activity;

    @Before
    public void setUp() throws Exception {
        GraphServer.install();
        activity = AndroidHost.start().get();
        // Clears any token left from start or from a previous test, so each test sets exactly the
        // permissions it relies on.
        AccessToken.setCurrentAccessToken(null);
    }

    private static AccessToken token(String token, String... permissions) {
        // The user id "100001" is fixed, and an expiry one hour ahead (3600000 ms) keeps the token
        // valid for the whole test; the last refresh is now.
        return new AccessToken(token, FacebookSdk.getApplicationId(), "100001", Arrays.asList(permissions), null,
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000), new Date());
    }

    /** The Facebook screen the app started last; it can't run here, so the test answers for it. */
    private Intent facebookScreen() {
        // Takes the next started intent that has not been taken yet; the assert fails if it is not
        // the SDK's screen.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), screen.getComponent().getClassName());
        return screen;
    }

    /** The login screen's answer when the player grants the login. */
    private static Intent grantedLogin(Intent screen, AccessToken granted) throws Exception {
        // The result is built for the very request the screen was started with; setAccessible is
        // needed because the factory reached through reflection is not public.
        Parcelable request = screen.getParcelableExtra("request");
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        // The result goes under the extra key that the SDK's login fragment reads.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, granted));
    }

    @Test
    public void cancelledOrFailedLoginReachesLoginError() throws Exception {
        // One login is cancelled and the other returns OK with no data; each must lead to one
        // login error.
        FacebookManager.login();
        shadowOf(activity).receiveResult(facebookScreen(), Activity.RESULT_CANCELED, null);
        FacebookManager.login();
        shadowOf(activity).receiveResult(facebookScreen(), Activity.RESULT_OK, null);

        // A count of 2 keeps the looper running until both errors are in.
        assertEquals(2, AndroidHost.await("nativeLoginError", 2).size());
    }

    @Test
    public void willMakeLoginOnlyWithCurrentTokenUntilLogout() {
        // willMakeLogin follows the current token: false with none, true once one is set, false
        // again after logout.
        assertFalse(FacebookManager.willMakeLogin());
        AccessToken.setCurrentAccessToken(token(GraphServer.ACCESS_TOKEN, "public_profile"));
        assertTrue(FacebookManager.willMakeLogin());
        FacebookManager.logout();
        assertFalse(FacebookManager.willMakeLogin());
    }

    @Test
    public void updateInfoLoadsProfileThenGetsPublishPermissions() throws Exception {
        // With profile and friends permissions, updateInfo must first report the profile and then
        // ask for publish permissions on a second screen.
        AccessToken.setCurrentAccessToken(token(GraphServer.ACCESS_TOKEN, "public_profile", "user_friends"));
        FacebookManager.updateInfo();

        assertEquals(Arrays.asList("nativeDidLoadSocialProfile(100001, Petrova, Anna, 04/12/1990, 2)"),
                AndroidHost.await("nativeDidLoadSocialProfile"));
        Intent publishScreen = facebookScreen();
        // Granting a token that includes publish_actions answers the publish request as accepted.
        shadowOf(activity).receiveResult(publishScreen, Activity.RESULT_OK,
                grantedLogin(publishScreen, token(GraphServer.ACCESS_TOKEN, "public_profile", "publish_actions")));
        assertEquals(1, AndroidHost.await("nativeReceivePublishPermissions").size());
    }

    @Test
    public void profileErrorReachesNoNativeCall() throws Exception {
        // A token string that the profile request is expected to fail with.
        AccessToken.setCurrentAccessToken(token("expired-token", "public_profile"));
        FacebookManager.updateInfo();
        // Runs a full second, because the absence of a call can't be awaited.
        AndroidHost.runFor(1000);

        assertEquals(0, NativeGame.callsOf("nativeDidLoadSocialProfile").size());
    }

    @Test
    public void friendsAreReadyOnceWhenBothListsAndEveryAvatarAreIn() throws Exception {
        // Only user_friends is granted, which is enough for both friend lists.
        AccessToken.setCurrentAccessToken(token(GraphServer.ACCESS_TOKEN, "user_friends"));
        // The file a downloaded avatar is expected in, named as Friend.generateImageFilename
        // builds it for a 155x140 picture.
        File downloaded = new File(activity.getFilesDir(), "avatar_100002_155x140.png");
        File cached = new File(activity.getFilesDir(), "avatar_AVlinvite1_155x140.png");
        // A file written in advance under the invitable friend's avatar name is taken as cached;
        // the three bytes checked at the end show it was not downloaded again.
        Files.write(cached.toPath(), new byte[] {1, 2, 3});

        assertTrue(FacebookManager.willMakeLogin());
        FacebookManager.updateFriends();
        // After the first ready call, 500 ms more gives any late duplicate call time to show up.
        AndroidHost.await("nativeFriendsReady");
        AndroidHost.runFor(500);

        List<String> calls = NativeGame.calls;
        assertEquals(Arrays.asList("nativeClearFriends()"), NativeGame.callsOf("nativeClearFriends"));
        assertEquals(Arrays.asList("nativeFriendsReady()"), NativeGame.callsOf("nativeFriendsReady"));
        // The ready call must come last, after every friend has been added.
        assertEquals("nativeFriendsReady()", calls.get(calls.size() - 1));
        List<String> friends = NativeGame.callsOf("nativeAddFriend");
        // Two friends come from each list.
        assertEquals(4, friends.size());
        assertTrue(friends.contains("nativeAddFriend(100002, Boris Orlov, Boris, Orlov, " + downloaded.getAbsolutePath() + ", true, false)"));
        // Friends whose last flag is true get the default icon path instead of a file.
        assertTrue(friends.contains("nativeAddFriend(100003, Vera Lis, Vera, Lis, icons/avatar_default, true, true)"));
        // Invitable friends come without first and last names, which arrive empty rather than
        // null.
        assertTrue(friends.contains("nativeAddFriend(AVlinvite1, Gleb Sokolov, , , " + cached.getAbsolutePath() + ", false, false)"));
        assertTrue(friends.contains("nativeAddFriend(AVlinvite2, Dina Kim, , , icons/avatar_default, false, true)"));
        // The downloaded file holds exactly the bytes GraphServer serves as avatar.png.
        assertArrayEquals(GraphServer.class.getResourceAsStream("/avatar.png").readAllBytes(), Files.readAllBytes(downloaded.toPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void friendsAreReadyWhenAListRepeatsAFriendIsEmptyOrFails() throws Exception {
        AccessToken.setCurrentAccessToken(token(GraphServer.ACCESS_TOKEN, "user_friends"));
        // Changes to GraphServer.data alter what the next Graph requests return.
        JSONArray friends = GraphServer.data.getJSONArray("friends");
        // Removing the first friend and copying the new first one into invitable_friends makes
        // both lists name the same id.
        friends.remove(0);
        GraphServer.data.put("invitable_friends", new JSONArray().put(friends.getJSONObject(0)));
        assertTrue(FacebookManager.willMakeLogin());
        FacebookManager.updateFriends();
        assertEquals(1, AndroidHost.await("nativeFriendsReady").size());
        // The friend that is in both lists is added only once.
        assertEquals(1, NativeGame.callsOf("nativeAddFriend").size());
        assertTrue(NativeGame.callsOf("nativeAddFriend").get(0).startsWith("nativeAddFriend(100003, Vera Lis"));

        // Second round: an empty friends list and no invitable list must still end in a ready
        // call, with no new friends.
        GraphServer.data.put("friends", new JSONArray());
        GraphServer.data.remove("invitable_friends");
        FacebookManager.updateFriends();
        assertEquals(2, AndroidHost.await("nativeFriendsReady", 2).size());
        // Still one add in total, because the count covers both rounds since setUp.
        assertEquals(1, NativeGame.callsOf("nativeAddFriend").size());
    }

    @Test
    public void failedAvatarLeavesNoFileAndTheFriendGetsTheDefaultIcon() throws Exception {
        AccessToken.setCurrentAccessToken(token(GraphServer.ACCESS_TOKEN, "user_friends"));
        // Points the first friend's picture at a URL that is expected to fail.
        GraphServer.data.getJSONArray("friends").getJSONObject(0).getJSONObject("picture").getJSONObject("data")
                .put("url", "https://graph.facebook.com/missing/100002.png");
        assertTrue(FacebookManager.willMakeLogin());
        FacebookManager.updateFriends();

        AndroidHost.await("nativeFriendsReady");
        assertTrue(NativeGame.callsOf("nativeAddFriend").contains("nativeAddFriend(100002, Boris Orlov, Boris, Orlov, icons/avatar_default, true, false)"));
        // A failed download must leave no file, since an existing file would be taken as cached by
        // the next update.
        assertFalse(new File(activity.getFilesDir(), "avatar_100002_155x140.png").exists());
    }

    @Test
    public void gameRequestGoesToTheAddedFriendsAndReportsWhetherSent() throws Exception {
        AccessToken.setCurrentAccessToken(token(GraphServer.ACCESS_TOKEN, "public_profile"));
        // Friends are collected by request id, so ids 7 and 8 keep separate lists of recipients.
        FacebookManager.addFriendToRequest("100002", 7);
        FacebookManager.addFriendToRequest("AVlinvite1", 7);
        FacebookManager.sendRequest("Join my dynasty", 7);
        Intent sentScreen = facebookScreen();
        Bundle asked = NativeProtocol.getMethodArgumentsFromIntent(sentScreen).getBundle(NativeProtocol.WEB_DIALOG_PARAMS);
        // Recipients are joined with commas in the order they were added.
        assertEquals("100002,AVlinvite1", asked.getString("to"));
        assertEquals("Join my dynasty", asked.getString("message"));
        Bundle sent = new Bundle();
        sent.putString("request", "5001");
        sent.putString("to[0]", "100002");
        sent.putString("to[1]", "AVlinvite1");
        // An OK result that carries a request id and its recipients counts as sent.
        shadowOf(activity).receiveResult(sentScreen, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(sentScreen, sent, null));

        FacebookManager.addFriendToRequest("100003", 8);
        FacebookManager.sendRequest("Join my dynasty", 8);
        Intent cancelledScreen = facebookScreen();
        // A cancelled result with no data reports the request as not sent.
        shadowOf(activity).receiveResult(cancelledScreen, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(cancelledScreen, null, null));

        // Results come per request id and in order: 7 sent, 8 not.
        assertEquals(Arrays.asList("didSendRequest(7, true)", "didSendRequest(8, false)"), AndroidHost.await("didSendRequest", 2));
    }

    @Test
    public void storyShowsTheShareDialogWithTheTypedAction() throws Exception {
        AccessToken.setCurrentAccessToken(token(GraphServer.ACCESS_TOKEN, "publish_actions"));
        // The arguments are title, object type, action, description and image URL, as the asserts
        // below map them.
        FacebookManager.publishSocialEvent("Castle", "building", "build", "A castle rises", "https://example.com/castle.png");

        Bundle shared = NativeProtocol.getMethodArgumentsFromIntent(facebookScreen()).getBundle(NativeProtocol.WEB_DIALOG_PARAMS);
        // Both the action and the object type get the same namespace prefix.
        assertEquals("american_dream:build", shared.getString("action_type"));
        // action_properties is a JSON string keyed by the object type.
        JSONObject building = new JSONObject(shared.getString("action_properties")).getJSONObject("building");
        assertEquals("american_dream:building", building.getString("type"));
        assertEquals("Castle", building.getString("title"));
        assertEquals("A castle rises", building.getString("description"));
    }
}
