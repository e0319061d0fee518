/*
 * Connects one GoogleApiClient for the Plus, Drive and Games APIs and reports sign-in results to
 * native code on the GL thread. init builds the client with a static instance as both listeners.
 * login then connects, and onConnected looks up a Google account email to send success with it, or
 * failure if none is found. Suspension and connection failure send failure. When a failure has a
 * resolution, it is started with RESOLUTION_REQUEST_CODE, and resolutionComplete, fed from the
 * activity result, retries login on RESULT_OK.
 */
package com.torvenia.dynasty;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GooglePlayAdapter implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The activity used to build the client, to start resolutions and to reach AccountManager.
     */
    private static Activity context;
    /**
     * The request code that resolutionComplete matches before retrying the login.
     */
    protected static final int RESOLUTION_REQUEST_CODE = 9001;
    protected static final String TAG = "GooglePlayAdapter";
    private static GoogleApiClient googleApiClient;

    public static GoogleApiClient getGoogleApiClient(){
        return googleApiClient;
    }

    /**
     * Must run before login, logout or getGoogleApiClient. The static instance is registered here
     * for both connection callbacks and failure callbacks.
     */
    public static void init(Activity act) {
        context = act;
        _instance = new GooglePlayAdapter();

        googleApiClient = new GoogleApiClient.Builder(context)
            .addConnectionCallbacks(_instance)
            .addOnConnectionFailedListener(_instance)

            .addApi(Plus.API)
            .addScope(Plus.SCOPE_PLUS_LOGIN)

            .addApi(Drive.API)
            .addScope(Drive.SCOPE_APPFOLDER)
            .addApi(Drive.API)
            .addScope(Drive.SCOPE_FILE)

            .addApi(Games.API)
            .addScope(Games.SCOPE_GAMES)

            .build();
    }

	public static void login() {
		// A call made while already connected only logs a warning and sends nothing to native
		// code.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			Log.w(TAG, "Не удалось подключиться к Google Play. Приложение уже подключено к Google Play.");
		} else {
            Log.d(TAG, "Подключение к Google Play");
            googleApiClient.connect();
        }
	}

	public static void logout() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

    /**
     * Only a successful result of the resolution started in onConnectionFailed triggers a new
     * connect.
     */
    public static void resolutionComplete(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESOLUTION_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            login();
        }
    }

    protected static void commitLogin() {
        if(!googleApiClient.isConnected()){
            Log.w(TAG, "GoogleApiClient не подключен");
        }else {
            // The email is read on the calling thread. The queued runnable then picks the success
            // signal or the failure signal, depending on whether an email was found.
            final String email = getPlayerEmail();
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(email != null) {
                        GooglePlayAdapter.nativeDidAuthenticateLocalPlayerSuccessSignal(email);
                    } else {
                        GooglePlayAdapter.nativeDidAuthenticateLocalPlayerFailSignal();
                    }
                }
            });
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.w(TAG, "Подключение к Google Play прошло успешно");
        commitLogin();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.w(TAG, "Не удалось подключиться к Google Play");
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeDidAuthenticateLocalPlayerFailSignal();
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "Не удалось подключиться к Google Play");
        // The failure signal below is sent even when a resolution starts. A later successful
        // resolution leads through login to onConnected and a success signal.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(context, RESOLUTION_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, a plain reconnect is tried instead.
                googleApiClient.connect();
            }
        }
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeDidAuthenticateLocalPlayerFailSignal();
            }
        });
    }

    /**
     * Returns the name of the first account of type com.google, or null when there is none.
     */
    protected static String getPlayerEmail(){
        String result = null;
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccounts();
        for (Account ac : accounts) {
            if (ac.type.equalsIgnoreCase("com.google")) {
                result = ac.name;
                break;
            }
        }
        if(result == null){
            Log.w(TAG, "Не удалось определить email игрока.");
        }
        return result;
    }

    private static GooglePlayAdapter _instance;

    public GooglePlayAdapter(){
    }

    private static native void nativeDidAuthenticateLocalPlayerSuccessSignal(String email);
    private static native void nativeDidAuthenticateLocalPlayerFailSignal();
}
