/*
 * Bridges the ironSource mediation layer to the Millennial Media interstitial SDK, while its
 * rewarded video methods do nothing or report no ad. initInterstitial must run first: on the UI
 * thread it remembers the activity, initializes the SDK with any stored age and gender and the
 * configured site id, then reports init success or failure to the interstitial listener.
 * loadInterstitial then creates an ad for the configured placement and loads it into the stored
 * activity. The shared mmAdListener turns SDK load, show, click and close events into listener
 * calls. Age and gender are read only inside initInterstitial, so setAge and setGender must come
 * before it to reach the SDK.
 */
package com.ironsource.adapters.millennialmedia;

import android.app.Activity;

import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialManagerListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManagerListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.millennialmedia.AppInfo;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;
import com.millennialmedia.UserData;

public class MillennialMediaAdapter extends AbstractAdapter {

    /**
     * Returned by getVersion as the adapter's own version, separate from the string
     * getCoreSDKVersion returns.
     */
    private final static String VERSION = "3.2.0";

    /**
     * Created in the constructor, so it is never null; it supplies the site id, the placement id
     * and the per-session and per-iteration limits.
     */
    private MillennialMediaConfig mAdapterConfig;
    /**
     * Replaced on every load and set to null when a load fails, so isInterstitialReady and
     * showInterstitial see no ad until a later load succeeds.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialManagerListener mInterstitialManager;
    /**
     * null here and -1 for mAge mean "not set", and initInterstitial then leaves that field off
     * the UserData.
     */
    private UserData.Gender mGender = null;
    private int mAge = -1;
    /**
     * Set by initInterstitial and by onResume; loads and shows use it, and a load is skipped while
     * it is still null.
     */
    private Activity mActivity;

    /**
     * Private, so instances come only from startAdapter.
     */
    private MillennialMediaAdapter(String providerName, String providerUrl) {
        super(providerName, providerUrl);
        mAdapterConfig = new MillennialMediaConfig();
    }

    public static MillennialMediaAdapter startAdapter(String providerName, String providerUrl) {
        return new MillennialMediaAdapter(providerName, providerUrl);
    }

    @Override
    protected AbstractAdapterConfig getConfig() {
        return mAdapterConfig;
    }

    @Override
    public int getMaxAdsPerSession(IronSource.AD_UNIT adUnit) {
        // An ad unit that matches none of the three cases keeps this 0.
        int maxAdsPerSession = 0;
        switch (adUnit) {
            case REWARDED_VIDEO:
                maxAdsPerSession = mAdapterConfig.getMaxRewardedVideosPerSession();
                break;
            case INTERSTITIAL:
                maxAdsPerSession = mAdapterConfig.getMaxInterstitialsPerSession();
                break;
            case BANNER:
                maxAdsPerSession = mAdapterConfig.getMaxBannersPerSession();
                break;
        }
        return maxAdsPerSession;
    }

    @Override
    public int getMaxRVAdsPerIteration() {
        // The rewarded video methods in this class are empty, so the per-iteration limit is fixed
        // at 0 instead of coming from the config.
        return 0;
    }

    @Override
    public int getMaxISAdsPerIteration() {
        return mAdapterConfig.getMaxISAdsPerIteration();
    }

    @Override
    public String getVersion() { return VERSION; }

    @Override
    public String getCoreSDKVersion() {
        return "6.3.1-4006cb2";
    }


    @Override
    public void initRewardedVideo(Activity activity, String appKey, String userId) { }

    @Override
    public void showRewardedVideo() { }

    @Override
    public boolean isRewardedVideoAvailable() { return false; }

    @Override
    public void showRewardedVideo(String placementId) { }

    @Override
    public void setInterstitialListener(InterstitialManagerListener listener) {
        mInterstitialManager = listener;
    }

    @Override
    public void initInterstitial(Activity activity, String appKey, String userId) {
        // The SDK setup runs on the UI thread, so the init result reaches the listener after this
        // method has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    boolean isDebugEnabled = false;
                    try {
                        isDebugEnabled = MillennialMediaAdapter.this.isAdaptersDebugEnabled();
                    } catch (NoSuchMethodError e) { } // the method may be missing from the mediation SDK
                    // Debug mode passes the lower of the two log levels to MMLog.
                    if (isDebugEnabled) {
                        MMLog.setLogLevel(2);
                    } else {
                        MMLog.setLogLevel(5);
                    }
                    // initialize the SDK
                    MMSDK.initialize(activity.getApplication());
                    // pass user data in
                    UserData userData = new UserData();
                    // For example, after setAge(25) the SDK receives age 25; if setAge was never
                    // called, the field stays -1 and no age is sent.
                    if (mAge != -1) {
                        userData.setAge(mAge);
                    }
                    if (mGender != null) {
                        userData.setGender(mGender);
                    }
                    MMSDK.setUserData(userData);
                    AppInfo appInfo = new AppInfo();
                    String siteId = mAdapterConfig.getSiteId();
                    appInfo.setSiteId(siteId);
                    MMSDK.setAppInfo(appInfo);
                    // Success is reported only after the user data and app info have both been
                    // set; an MMException from any earlier step skips this and goes to the catch,
                    // which reports init failure with the exception message.
                    if (mInterstitialManager != null) {
                        mInterstitialManager.onInterstitialInitSuccess(MillennialMediaAdapter.this);
                    }
                } catch (MMException e) {
                    if (mInterstitialManager != null) {
                        mInterstitialManager.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError(e.getMessage(), "Interstitial"), MillennialMediaAdapter.this);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadInterstitial() {
        try {
            String placementId = mAdapterConfig.getPlacementId();
            // Each call builds a fresh instance that replaces the previous ad; the listener is
            // attached before load so onLoaded or onLoadFailed reaches mmAdListener.
            mInterstitialAd = InterstitialAd.createInstance(placementId);
            mInterstitialAd.setListener(mmAdListener);
            // With no activity stored yet (neither init nor onResume has run), nothing is loaded
            // and no callback is made here.
            if ((mInterstitialAd != null) && (mActivity != null)) {
                mInterstitialAd.load(mActivity, null);
            }
        } catch (MMException e) {
            if (mInterstitialManager != null) {
                // For example, with provider name "MillennialMedia" the message is "Interstitial
                // Load Failed MillennialMedia".
                String errorMessage = "Interstitial Load Failed " + getProviderName();
                IronSourceError error = ErrorBuilder.buildLoadFailedError(errorMessage);
                mInterstitialManager.onInterstitialAdLoadFailed(error, this);
            }
            e.printStackTrace();
        }
    }

    /**
     * Only the overload taking a placement id shows an ad; this one does nothing.
     */
    @Override
    public void showInterstitial() { }

    @Override
    public void showInterstitial(String placementId) {
        // A missing ad, an ad that isn't ready and an MMException from show all produce the same
        // no-ads-to-show error.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            try {
                mInterstitialAd.show(mActivity);
            } catch (MMException e) {
                if (mInterstitialManager != null) {
                    mInterstitialManager.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"), this);
                }
                e.printStackTrace();
            }
        } else {
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"), this);
            }
        }
    }

    @Override
    public boolean isInterstitialReady() {
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    @Override
    public void setRewardedVideoListener(final RewardedVideoManagerListener listener) { }

    @Override
    public void onResume(final Activity activity) {
        // Keeps the stored activity current, so later loads and shows use the resumed one.
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void setAge(int age) {
        mAge = age;
    }

    @Override
    public void setGender(String gender) {
        // Matching is exact and case-sensitive: "Male" or "m" falls to the default and becomes
        // UNKNOWN.
        switch (gender) {
            case "male":
                mGender = UserData.Gender.MALE;
                break;
            case "female":
                mGender = UserData.Gender.FEMALE;
                break;
            default:
                mGender = UserData.Gender.UNKNOWN;
                break;
        }
    }

    @Override
    public void setMediationSegment(String mediationSegment) { }


    /**
     * Shared by every InterstitialAd that loadInterstitial creates; each SDK event is logged, and
     * most are forwarded to the interstitial listener when one is set.
     */
    private InterstitialAd.InterstitialListener mmAdListener = new InterstitialAd.InterstitialListener() {

        @Override
        public void onLoaded(InterstitialAd interstitialAd) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,"onAdLoaded", 1);
            // Called in both load outcomes, before the listener is told the result.
            cancelISLoadTimer();
            if(mInterstitialManager != null) {
                mInterstitialManager.onInterstitialAdReady(MillennialMediaAdapter.this);
            }
        }

        @Override
        public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,"onAdFailedToLoad", 1);
            cancelISLoadTimer();
            // Clearing the ad makes isInterstitialReady return false and makes showInterstitial
            // report no ads.
            mInterstitialAd = null;
            if(mInterstitialManager != null) {
                String mmErrorCodeToString = MillennialMediaAdapter.this.getMMErrorCodeToString(interstitialErrorStatus.getErrorCode());
                // For example, error code 202 gives "Interstitial Load Fail, <provider> - The ad
                // was not loaded ( 202 )".
                String errorMessage = mmErrorCodeToString + " ( " + interstitialErrorStatus.getErrorCode() + " )";
                String loadFailedMsg = "Interstitial Load Fail, " + MillennialMediaAdapter.this.getProviderName() + " - " + errorMessage;
                IronSourceError error = ErrorBuilder.buildLoadFailedError(loadFailedMsg);
                mInterstitialManager.onInterstitialAdLoadFailed(error, MillennialMediaAdapter.this);
            }
        }

        @Override
        public void onShown(InterstitialAd interstitialAd) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,"onShown", 1);
            if (mInterstitialManager != null) {
                // One SDK show event produces both listener calls, opened first and then
                // show-succeeded.
                mInterstitialManager.onInterstitialAdOpened(MillennialMediaAdapter.this);
                mInterstitialManager.onInterstitialAdShowSucceeded(MillennialMediaAdapter.this);
            }
        }

        @Override
        public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,"onShowFailed", 1);
            if (mInterstitialManager != null) {
                // Whatever status the SDK gives, this reports the same generic no-ads error that
                // showInterstitial uses.
                IronSourceError error = ErrorBuilder.buildNoAdsToShowError("Interstitial");
                mInterstitialManager.onInterstitialAdShowFailed(error, MillennialMediaAdapter.this);
            }
        }

        @Override
        public void onClosed(InterstitialAd interstitialAd) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,"onAdClosed", 1);
            if(mInterstitialManager != null) {
                mInterstitialManager.onInterstitialAdClosed(MillennialMediaAdapter.this);
            }
        }

        @Override
        public void onExpired(InterstitialAd interstitialAd) {
            // Expiry is only logged: mInterstitialAd is kept and the listener is not told.
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,"onExpired", 1);
        }

        @Override
        public void onClicked(InterstitialAd interstitialAd) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,"onClicked", 1);
            if(mInterstitialManager != null) {
                mInterstitialManager.onInterstitialAdClicked(MillennialMediaAdapter.this);
            }
        }

        @Override
        public void onAdLeftApplication(InterstitialAd interstitialAd) {
            // Leaving the application is only logged and not forwarded.
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,"onAdLeftApplication", 1);
        }
    };


    /**
     * Only codes 201, 202 and 203 have a description; any other code, for example 500, yields
     * "Unknown error".
     */
    private String getMMErrorCodeToString(int errorCode) {
        String errorDescription = "Unknown error";
        switch (errorCode) {
            case 201:
                errorDescription = "The ad has expired";
                break;
            case 202:
                errorDescription = "The ad was not loaded";
                break;
            case 203:
                errorDescription = "The ad was already loaded";
                break;
        }
        return errorDescription;
    }
}
