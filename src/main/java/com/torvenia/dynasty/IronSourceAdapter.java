/*
 * Static bridge between the native game code and the ironSource rewarded video SDK. init must be
 * called before everything else: it stores the activity that onPause and onResume hand to the SDK,
 * routes SDK log messages to the Android log, and registers a listener. That listener passes
 * availability changes and ad closes to native code on the game's GL thread. isAdAvailable and
 * showAd call the SDK directly.
 */
package com.torvenia.dynasty;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class IronSourceAdapter 
{
	/**
	 * Stays null until init runs, so onPause and onResume must not be called before init.
	 */
	private static Activity _activity = null;

	/**
	 * Implemented in native code, and called only from runnables queued on the GL thread.
	 */
	private native static void nativeCompleteShowingAd();

	private native static void nativeChangeAvailabilityAd();

	private static LogListener logListener = new LogListener() {
		@Override
		public void onLog(IronSourceLogger.IronSourceTag tag, final String message, int level) {
			// Locale.ENGLISH keeps the format the same on every device locale; a tag INTERNAL with
			// message "onShown" is logged as "(INTERNAL): onShown" at warning level under the tag
			// "IronSource".
			String logLine = String.format(Locale.ENGLISH, "(%s): %s", tag, message);
			Log.w("IronSource", logLine);
		}
	};

	private static RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
		@Override
		public void onRewardedVideoAvailabilityChanged(final boolean available) {
			// queueEvent moves the native call onto the Cocos2d-x GL thread instead of the SDK
			// callback thread; the available flag is not passed on, so native code learns only
			// that availability changed.
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					nativeChangeAvailabilityAd();
				}
			});
		}

		@Override
		public void onRewardedVideoAdClosed() {
			// Native code is told the ad finished when it closes; none of the empty callbacks
			// below, the reward callback included, reaches native code.
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					nativeCompleteShowingAd();
				}
			});
		}

		@Override
		public void onRewardedVideoAdStarted() {

		}

		@Override
		public void onRewardedVideoAdEnded() {

		}

		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {

		}

		@Override
		public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

		}

		@Override
		public void onRewardedVideoAdOpened() {

		}
	};

	public static void init(final Activity activity, boolean debugMode)
	{
		_activity = activity;
		String appKey = "YOUR_IRONSOURCE_APP_KEY";
		IronSource.setLogListener(logListener);
		IronSource.setRewardedVideoListener(rewardedVideoListener);
		// Debug mode turns on adapter debug output and runs integration validation against the
		// activity before the SDK is initialized.
		if (debugMode) {
			IronSource.setAdaptersDebug(true);
			IntegrationHelper.validateIntegration(_activity);
		}
		// Only the rewarded video ad unit is initialized, with the key assigned above.
		IronSource.init(_activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
	}

    public static void onPause()
	{
		IronSource.onPause(_activity);
	}

	public static void onResume()
	{
		IronSource.onResume(_activity);
	}

	public static boolean isAdAvailable()
	{
		return IronSource.isRewardedVideoAvailable();
	}

	public static void showAd()
	{
		IronSource.showRewardedVideo();
	}
}
