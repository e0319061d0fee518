/*
 * Wraps the Facebook SDK for the native game layer: a two-stage login (read permissions, then
 * publish permissions), a profile fetch, friend loading, game requests and Open Graph sharing.
 * Every member is static, and init must run first because it creates the collections, the
 * CallbackManager and the dialogs that the other methods use. Login and request dialog results
 * reach their callbacks only when the host activity passes its results to onActivityResult.
 * Results go back to native code through queueEvent on the Cocos2dx GL view, so the native methods
 * run on the GL thread. Friend loading merges two Graph lists into one set and fires friendsReady
 * once both lists have answered and waitingFriendsCount has dropped back to zero.
 */
package com.torvenia.dynasty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
    /**
     * Selects what onSuccessLogin does. It is true after login or updateInfo, which load the
     * profile and then ask for publish permission, and false after requestPublishPermissions,
     * which only reports the grant.
     */
    private static boolean primaryLogin;
    private static CallbackManager callbackManager;
    private static AccessToken accessToken;
    private static ShareDialog shareDialog;
    private static GameRequestDialog requestDialog;

    /**
     * Friends from both lists. addFriend tests membership with a Friend built from the id alone.
     */
    private static HashSet<Friend> friendsList;
    private static Context applicationContext;
    /**
     * The number of parsed entries not yet pushed. parseFriends adds a whole list's length, and
     * pushFriendIntoSet subtracts one per entry, including entries that wait for an avatar
     * download.
     */
    private static int waitingFriendsCount;
    private static boolean inGameFriendsReady;
    private static boolean invitableFriendsReady;

    private static Activity activity;

    /**
     * Set by both addFriendToRequest and sendRequest. The dialog callback reports whatever value
     * this holds when the result arrives.
     */
    private static int lastRequestId;
    /**
     * Recipient ids collected per request id until sendRequest joins them.
     */
    private static HashMap<Integer, ArrayList<String>> requestFriendsIds;

    /**
     * Both registration calls below attach to the one CallbackManager created here, so it must
     * exist before either runs.
     */
    public static void init(Activity _activity, Context _applicationContext) {
        activity = _activity;
        waitingFriendsCount = 0;
        invitableFriendsReady = false;
        inGameFriendsReady = false;
        friendsList = new HashSet<Friend>();
        requestFriendsIds = new HashMap<Integer, ArrayList<String>>();
        applicationContext = _applicationContext;

        FacebookSdk.sdkInitialize(applicationContext);
        accessToken = AccessToken.getCurrentAccessToken();
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);

        registerLoginCallback();
        registerRequestCallback();
    }

    /**
     * Forwards to the shared CallbackManager. Without this call, neither the login callback nor
     * the game request callback fires.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks this as the first-stage login. On success, onSuccessLogin loads the profile and then
     * starts the publish-permission login.
     */
    public static void login() {
        primaryLogin = true;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Refreshes the cached token and reports whether one is stored, without starting any login UI.
     */
    public static boolean willMakeLogin() {
        accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * With a stored token, runs the same path as a successful primary login (profile load, then
     * publish-permission request) without showing the login screen. Without a token it does
     * nothing.
     */
    public static void updateInfo() {
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            primaryLogin = true;
            onSuccessLogin();
        }
    }

    /**
     * Resetting the counter and the flags first means readiness counts only the responses to these
     * two new requests. The requests run concurrently, and whichever finishes its pushes last
     * triggers friendsReady.
     */
    public static void updateFriends() {
        cleanFriendsStorage();
        updateInGameFriends();
        updateInvitableFriends();
    }

    /**
     * Creates the list on first use for an id. Duplicates are kept. Example: ids "a" and "b" added
     * for request 5 give {5: [a, b]}.
     */
    public static void addFriendToRequest(String friendId, int requestId) {
        lastRequestId = requestId;
        if (!requestFriendsIds.containsKey(lastRequestId)) {
            requestFriendsIds.put(lastRequestId, new ArrayList<String>());
        }
        requestFriendsIds.get(lastRequestId).add(friendId);
    }

    /**
     * Requires addFriendToRequest to have been called for requestId, because that entry is read
     * without a null check.
     */
    public static void sendRequest(String message, int requestId) {
        lastRequestId = requestId;
        String friendsListString = "";
        // Joins the ids with commas. [a, b, c] becomes "a,b,c", and a single id stays as it is.
        if (requestFriendsIds.get(requestId).size() > 0) {
            friendsListString = requestFriendsIds.get(requestId).get(0);
            for (int i = 1; i < requestFriendsIds.get(requestId).size(); i++) {
                friendsListString += "," + requestFriendsIds.get(requestId).get(i);
            }
        }
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setTo(friendsListString)
                .build();

        requestDialog.show(content);
        // The whole map is cleared, not only this request's entry. The dialog's outcome arrives
        // later through registerRequestCallback.
        requestFriendsIds.clear();
    }

    public static void requestPublishPermissions() {
        // False here, so when this second login succeeds, onSuccessLogin only reports the
        // permission grant and does not fetch the profile again.
        primaryLogin = false;
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
    }

    private static void registerLoginCallback() {
        // One callback serves both login and requestPublishPermissions, and primaryLogin tells
        // onSuccessLogin which of the two succeeded.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Stores the new token so that the profile request in onSuccessLogin uses it.
                accessToken = loginResult.getAccessToken();
                FacebookManager.onSuccessLogin();
            }

            @Override
            public void onError(FacebookException error) {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeLoginError();
                    }
                });
            }

            @Override
            public void onCancel() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeLoginError();
                    }
                });
            }
        });
    }

    private static void registerRequestCallback() {
        // The dialog is created here, so sendRequest needs init to have run first.
        requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        // Reported under lastRequestId, the id set by the last sendRequest.
                        sendResponse(lastRequestId, true);
                    }

                    public void onCancel() {
                        sendResponse(lastRequestId, false);
                    }

                    public void onError(FacebookException error) {
                        sendResponse(lastRequestId, false);
                    }
                });
    }

    private static void pushFriendIntoSet(Friend friend) {
        // Every addFriend path ends here, either directly or from the avatar task's onPostExecute.
        friendsList.add(friend);
        waitingFriendsCount--;
        checkFriendsReady();
    }

    /**
     * Runs after each push, and from parseFriends for an empty list, which pushes nothing. Both
     * ready flags are needed so that the first list to finish cannot fire friendsReady on its own.
     */
    private static void checkFriendsReady() {
        // Example: an in-game list of 2 and an invitable list of 3 raise the count to 5.
        // friendsReady fires at the fifth push, but only once both flags are set.
        if (waitingFriendsCount == 0 && invitableFriendsReady && inGameFriendsReady) {
            friendsReady();
        }
    }

    //вот здесь происходит загрузка в игровой мир новых друзей
    private static void friendsReady() {
        // The GL thread reads a copy, not the set that later updates change.
        final ArrayList<Friend> friends = new ArrayList<Friend>(friendsList);
        // Clearing, adding every friend and signalling ready all happen in one queued runnable, so
        // the GL thread receives the full set in a single step.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeClearFriends();
                for (Friend friend : friends) {
                    nativeAddFriend(
                            friend.getId(),
                            friend.getName(),
                            friend.getFirstName(),
                            friend.getLastName(),
                            friend.getImagePath(),
                            friend.isInGame(),
                            friend.isImageSilhouette()
                    );
                }
                nativeFriendsReady();
            }
        });
    }

    private static void onSuccessLogin() {
        // In the primary case the profile is requested and publish permission is asked for at
        // once. Otherwise only the permission grant is reported.
        if (primaryLogin) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // When the response has an error, nothing is sent to native code.
                            if (response.getError() == null) {
                                try {
                                    final String id = object.getString("id");
                                    // The value passed to native code as name is the last_name
                                    // field.
                                    final String name = object.getString("last_name");
                                    final String firstName = object.getString("first_name");
                                    String genderStr = "";
                                    if (object.has("gender")) {
                                        genderStr = object.getString("gender");
                                    }
                                    // Mapping: male gives 1, female gives 2, and a missing or any
                                    // other value also gives 1.
                                    int gender;
                                    if (genderStr.equals("male")) {
                                        gender = 1;
                                    } else if (genderStr.equals("female")) {
                                        gender = 2;
                                    } else {
                                        gender = 1;
                                    }
                                    // An absent birthday is sent as an empty string.
                                    String birthday = "";
                                    if (object.has("birthday")) {
                                        birthday = object.getString("birthday");
                                    }
                                    final String finalBirthday = birthday;
                                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeDidLoadSocialProfile(id, name, firstName, finalBirthday, gender);
                                        }
                                    });
                                } catch (JSONException e) {
                                    // A missing id or name field is only logged, and native code
                                    // receives no profile.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,first_name,last_name,gender,birthday");
            request.setParameters(parameters);
            request.executeAsync();
            // Runs right after executeAsync, so the publish-permission login starts before the
            // profile response arrives.
            requestPublishPermissions();
        } else {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeReceivePublishPermissions();
                }
            });
        }
    }

    /**
     * When friendsList already holds an equal Friend, the set keeps that one and this friend is only
     * counted off. Otherwise the friend is pushed right away or after its avatar download.
     */
    private static void addFriend(JSONObject friendJSON,
                                  boolean isInGame) throws JSONException {
        String id = friendJSON.getString("id");
        Friend friend = new Friend(id);
        // Only the id is parsed before this check, so a friend already in the set is not parsed
        // again.
        if (!friendsList.contains(friend)) {
            friend.setName(friendJSON.getString("name"));
            // A missing picture key throws JSONException out through parseFriends, which ends that
            // list's loop at this entry.
            friend.setUrl(friendJSON
                            .getJSONObject("picture")
                            .getJSONObject("data")
                            .getString("url")
            );
            friend.setIsInGame(isInGame);
            friend.setIsImageSilhouette(friendJSON
                            .getJSONObject("picture")
                            .getJSONObject("data")
                            .getBoolean("is_silhouette")
            );
            friend.setPictureHeight(friendJSON
                            .getJSONObject("picture")
                            .getJSONObject("data")
                            .getInt("height")
            );
            friend.setPictureWidth(friendJSON
                            .getJSONObject("picture")
                            .getJSONObject("data")
                            .getInt("width")
            );
            // Only the in-game request asks for first_name and last_name, so invitable friends
            // keep no first or last name.
            if (isInGame) {
                friend.setFirstName(friendJSON.getString("first_name"));
                friend.setLastName(friendJSON.getString("last_name"));
            }
            // The avatar cache is a file in the app's files directory, named by
            // generateImageFilename.
            String path = applicationContext.getFilesDir().getAbsolutePath();
            File file = new File(path, friend.generateImageFilename());
            // Three cases: a silhouette uses the bundled default icon and downloads nothing, a
            // cached file is used as it is, and anything else is downloaded first and pushed
            // later.
            if (friend.isImageSilhouette()) {
                friend.setImagePath("icons/avatar_default");
                pushFriendIntoSet(friend);
            } else if (file.exists()) {
                friend.setImagePath(file.getAbsolutePath());
                pushFriendIntoSet(friend);
            } else {
                new GetAvatarAndPushFriend().execute(friend);
            }
        } else {
            pushFriendIntoSet(friend);
        }
    }

    private static void parseFriends(JSONArray friends, boolean isInGame) throws JSONException {
        // The whole length is added before any push, so pushes made synchronously inside the loop
        // cannot bring the count to zero early. Example: 3 entries with one download leave the
        // count at 1 after the loop and 0 when the download finishes.
        waitingFriendsCount += friends.length();
        for (int i = 0; i < friends.length(); i++) {
            JSONObject friend = friends.getJSONObject(i);
            addFriend(friend, isInGame);
        }
        if (friends.length() == 0) {
            // An empty list makes no push, and so no readiness check, so the check runs here
            // instead.
            checkFriendsReady();
        }
    }

    private static void updateInGameFriends() {
        Bundle bundle = new Bundle();
        // Requests the friends who also use the app, with names and a 155 by 140 picture.
        bundle.putString("fields", "id,name,first_name,last_name,picture.width(155).height(140)");
        new GraphRequest(
                accessToken,
                "me/friends",
                bundle,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            // A list that failed counts as an empty one, so that the other list
                            // can still finish.
                            JSONArray friends = response.getError() == null
                                    ? response.getJSONObject().getJSONArray("data")
                                    : new JSONArray();
                            // The flag is set before parsing so that the checks run by this list's
                            // own pushes already see it.
                            inGameFriendsReady = true;
                            parseFriends(friends, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).executeAsync();
    }

    private static void updateInvitableFriends() {
        Bundle bundle = new Bundle();
        // Same picture size as the in-game request, but without first and last names.
        bundle.putString("fields", "id,name,picture.width(155).height(140)");
        new GraphRequest(
                accessToken,
                "/me/invitable_friends",
                bundle,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            // A failed list counts as empty here too.
                            JSONArray friends = response.getError() == null
                                    ? response.getJSONObject().getJSONArray("data")
                                    : new JSONArray();
                            // Set before parsing for the same reason as the in-game flag.
                            invitableFriendsReady = true;
                            parseFriends(friends, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Resets everything that checkFriendsReady compares, so no counts or flags from a previous
     * update carry over.
     */
    private static void cleanFriendsStorage() {
        waitingFriendsCount = 0;
        friendsList.clear();
        invitableFriendsReady = false;
        inGameFriendsReady = false;
    }

    /**
     * Builds an object whose type is the fixed namespace prefix plus objectType, and an action of
     * actionType that carries the object under the property objectType. For objectType "house" and
     * actionType "build", the types become prefix:house and prefix:build.
     */
    public static void publishSocialEvent(String objectName,
                                          String objectType,
                                          String actionType,
                                          String description,
                                          String pictureUrl) {
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", "american_dream:" + objectType)
                .putString("og:title", objectName)
                .putString("og:description", description)
                .putString("og:image", pictureUrl)
                .build();

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("american_dream:" + actionType)
                .putObject(objectType, object)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(objectType)
                .setAction(action)
                .build();

        // The static show opens the dialog, and this class reports no outcome of the share to
        // native code.
        ShareDialog.show(activity, content);
    }

    /**
     * Moves to the GL thread before calling didSendRequest, matching the other native calls.
     */
    public static void sendResponse(final int requestId, final boolean isCompleted) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                didSendRequest(requestId, isCompleted);
            }
        });
    }

    /**
     * Downloads an avatar into the files directory under generateImageFilename, the same name
     * addFriend checks as its cache. On any failure the partial file is deleted, and the friend is
     * pushed with the bundled default icon.
     */
    private static class GetAvatarAndPushFriend extends AsyncTask<Friend, Void, Friend> {
        @Override
        protected Friend doInBackground(Friend... params) {
            Friend friend = params[0];
            // Builds the same path that addFriend checked, so a finished download becomes the
            // cache for later updates.
            String path = applicationContext.getFilesDir().getAbsolutePath();
            File file = new File(path, friend.generateImageFilename());
            try {
                URL url = new URL(friend.getUrl());
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("GET");
                // The file is opened before the connection reads anything, so a failed fetch
                // leaves an empty file, which the catch deletes.
                FileOutputStream outputStream = new FileOutputStream(file);
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[2048];
                int bytesRead = -1;

                // Copies the body in 2048-byte chunks until read returns -1.
                while ((bytesRead = in.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                in.close();
                outputStream.close();

                friend.setImagePath(file.getAbsolutePath());
                return friend;
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
            friend.setImagePath("icons/avatar_default");
            return friend;
        }

        @Override
        protected void onPostExecute(Friend result) {
            // AsyncTask runs onPostExecute on the UI thread, and the count is decremented there.
            pushFriendIntoSet(result);
        }
    }

    private static native void didSendRequest(int requestId, boolean isSend);
    private static native void didPublishPost();

    /**
     * These natives, like didSendRequest, are called only inside queueEvent runnables, so they run
     * on the GL thread.
     */
    private static native void nativeDidLoadSocialProfile(String id, String name, String firstName, String birthday, int gender);
    private static native void nativeReceivePublishPermissions();
    private static native void nativeClearFriends();
    private static native void nativeFriendsReady();
    private static native void nativeAddFriend(String id,
                                               String name,
                                               String firstName,
                                               String lastName,
                                               String avatarPath,
                                               boolean isInGame,
                                               boolean isImageSilhouette);
    private static native void nativeLoginError();
}
