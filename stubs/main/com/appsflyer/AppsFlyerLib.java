/*
 * Stand-in for the AppsFlyer SDK: no version served here has sendTrackingWithEvent. It logs what it
 * would send.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.d("AppsFlyerLib", "sendTrackingWithEvent " + eventName + " " + eventValue);
    }
}
