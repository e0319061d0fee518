/*
 * Sends analytics events to the Kontagent SDK and mirrors each one as a named request on
 * amazonQueue. A Heartbeat thread also queues a "pgr" request every 30 seconds. init must run
 * first, because it starts the queue and the heartbeat that the other methods use. activateApp
 * then starts the session, reports a first run and sends the app version.
 */
package com.torvenia.dynasty;

import android.app.Activity;
import android.util.Log;

import com.kontagent.Kontagent;

import java.util.HashMap;
import java.util.Map;

public class KontagentHelper
{
	private static Activity _activity;
	static final String KONTAGENT_API_KEY = "KONTAGENT_API_KEY_PLACEHOLDER";
	static final String FACEBOOK_KEY = "FACEBOOK_APP_ID_PLACEHOLDER";
	/**
	 * Picks the session mode: "test" when true, "production" otherwise.
	 */
	static private boolean _isDebug;
	private static AmazonRequestsQueue amazonQueue;
	private static Heartbeat heartbeat;

	public static void init(Activity act, boolean isDebug)
	{
		_activity = act;
		_isDebug = isDebug;

		amazonQueue = new AmazonRequestsQueue();
		amazonQueue.start();
		heartbeat = new Heartbeat();
		heartbeat.start();
	}

	public static void activateApp()
	{
		startSession();
		applicationAdded();
		sendDeviceInformation();
	}

	public static void startSession()
	{
		String mode = "production";
		if (_isDebug) {
			mode = "test";
		}
		Kontagent.startSession(KONTAGENT_API_KEY, _activity, mode, false, null, FACEBOOK_KEY);
	}

	public static void stopSession()
	{
		Kontagent.stopSession();
	}

	public static void applicationAdded()
	{
		// Reported only when the SDK says this is the first run.
		if (Kontagent.isFirstRun())
		{
			Kontagent.applicationAdded();
			amazonQueue.addRequest("apa");
		}
	}



	public static void sendDeviceInformation()
	{
		// Sent as "1.0" if the package lookup throws.
		String version = "1.0";
		try
		{
			version = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			Log.d("KontagentHelper sendDeviceInformation", "Version Failed !!!! " + e);
		}

		Map<String, String> data = new HashMap<String, String>();
		data.put("v_maj", version);

		Kontagent.sendDeviceInformation(data);
		amazonQueue.addRequest("mcpu", data);
	}

	/**
	 * Null strings, negative numbers and an empty json_data are left out. Example: st1 "x", level
	 * 3 and value -1 give {st1: x, l: 3}. The mirrored copy also adds n for the event name.
	 */
	public static void postCustomEvent(String event, String st1, String st2, String st3, int level, int value, String json_data) {
		Map<String, String> data = new HashMap<String, String>();

		if(st1 != null) data.put("st1", st1);
		if(st2 != null) data.put("st2", st2);
		if(st3 != null) data.put("st3", st3);
		if(level > -1) data.put("l", ""+level);
		if(value > -1) data.put("v", ""+value);
		if(json_data!= null && !json_data.equals("")) data.put("data", json_data);
		Kontagent.customEvent(event, data);

		HashMap<String, String> amazonData = new HashMap<String, String>(data);
		amazonData.put("n", event);

		amazonQueue.addRequest("evt", amazonData);
	}

		/**
		 * Takes the amount in cents and passes an empty map to the SDK. The mirror adds v, so 499
		 * becomes v "499".
		 */
		public static void trackRevenue(int amountInCent)
	{
		Map<String, String> data = new HashMap<String, String>();
		Kontagent.revenueTracking(amountInCent, data);

		HashMap<String, String> amazonData = new HashMap<String, String>(data);
		amazonData.put("v", Integer.toString(amountInCent));
		amazonQueue.addRequest("mtu", amazonData);
	}

	private static class Heartbeat extends Thread {

		private final int sleepSeconds = 30;

		@Override
		public void run() {
			// The loop has no exit. An interrupt is only logged, and the loop goes on.
			while (true) {
				amazonQueue.addRequest("pgr");
				try {
					Heartbeat.sleep(sleepSeconds * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
