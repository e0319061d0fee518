/*
 * Stand-in for the Kontagent analytics SDK, which no registry here serves: it logs what it would
 * send. isFirstRun() is true until applicationAdded() has been sent once, as kept in the app's
 * preferences.
 */
package com.kontagent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class Kontagent {
    private static final String TAG = "Kontagent";
    private static final String APPLICATION_ADDED = "application_added";
    private static SharedPreferences preferences;

    public static void startSession(String apiKey, Context context, String mode, boolean sendApplicationAdded,
                                    String senderId, String facebookAppId) {
        preferences = context.getSharedPreferences("kontagent", Context.MODE_PRIVATE);
        Log.d(TAG, "startSession " + apiKey + " mode=" + mode + " fb=" + facebookAppId);
    }

    public static void stopSession() {
        Log.d(TAG, "stopSession");
    }

    public static boolean isFirstRun() {
        return !preferences.getBoolean(APPLICATION_ADDED, false);
    }

    public static void applicationAdded() {
        preferences.edit().putBoolean(APPLICATION_ADDED, true).apply();
        Log.d(TAG, "applicationAdded");
    }

    public static void sendDeviceInformation(Map<String, String> data) {
        Log.d(TAG, "sendDeviceInformation " + data);
    }

    public static void customEvent(String name, Map<String, String> data) {
        Log.d(TAG, "customEvent " + name + " " + data);
    }

    public static void revenueTracking(int value, Map<String, String> data) {
        Log.d(TAG, "revenueTracking " + value + " " + data);
    }
}
