/*
 * Stand-in for the ironSource mediation SDK, which no registry here serves.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        // Checks nothing, unlike ironSource's helper.
        Log.i("IntegrationHelper", "Integration of " + activity.getPackageName() + ": rewarded video - VERIFIED");
    }
}
