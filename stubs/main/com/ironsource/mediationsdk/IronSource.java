/*
 * Stand-in for the ironSource mediation SDK, which no registry here serves. It offers one blank
 * rewarded video once init has run for REWARDED_VIDEO; showing it plays through at once and uses it
 * up, and the next one is loaded when the activity resumes.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    private static LogListener logListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean rewardedVideoInitialized;
    private static boolean videoAvailable;

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setAdaptersDebug(boolean enabled) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, "Adapters debug: " + enabled);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        log(IronSourceLogger.IronSourceTag.API, "init " + appKey + " " + Arrays.toString(adUnits));
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
            rewardedVideoInitialized = true;
            videoAvailable = true;
            // Fires synchronously inside init and throws if no listener was set first. ironSource
            // reports availability later, after loading.
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        }
    }

    public static void onPause(Activity activity) {
        log(IronSourceLogger.IronSourceTag.API, "onPause");
    }

    public static void onResume(Activity activity) {
        log(IronSourceLogger.IronSourceTag.API, "onResume");
        if (rewardedVideoInitialized && !videoAvailable) {
            videoAvailable = true;
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    public static void showRewardedVideo() {
        if (!videoAvailable) {
            log(IronSourceLogger.IronSourceTag.API, "showRewardedVideo: no video available");
            rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        log(IronSourceLogger.IronSourceTag.API, "showRewardedVideo");
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
        videoAvailable = false;
        rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    static void log(IronSourceLogger.IronSourceTag tag, String message) {
        if (logListener != null) {
            // Always level 0, unlike ironSource, which passes each message's own level.
            logListener.onLog(tag, message, 0);
        }
    }
}
