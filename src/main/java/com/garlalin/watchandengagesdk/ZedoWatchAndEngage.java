/*
 * Exposes static entry points that initialize the ad SDK, load and show ads, and relay SDK events
 * to the publisher. initialize() stores the listener and context, then runs jsonRequester in the
 * background to fetch a JSON config. jsonRequester.onPostExecute compares two stored modified
 * dates, calls PreferenceLoader when they differ, and on success starts WEService and sets
 * DefaultManager.isInitialized. loadAd() and showAd() only start WEService with their action once
 * that flag is true, so initialization must finish first. The on* methods forward events to the
 * stored AdBehavior, on the stored Activity's UI thread when there is one. Tracking calls run off
 * the caller's thread through the ChannelEventMarker and EventTrigger AsyncTasks.
 */
package com.garlalin.watchandengagesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.errors.DemandError;
import com.garlalin.fetch.util.DeviceUtils;
import com.garlalin.watchandengagesdk.errors.PubError;
import com.garlalin.watchandengagesdk.listener.AdBehavior;
import com.garlalin.fetch.util.NetworkUtil;

import org.json.JSONObject;

/**
 * This class serves as a interface between the Publisher Application and the
 * Mobile SDK.
 * 
 * The SDK is initialized using {@link initialize()} method.
 * 
 * {@link isAdAvailable()} checks whether a advertisement is available
 * 
 * {@link loadAd()} downloads the ad video and other content.
 * 
 * {@link showAd()} displays the ad in the video player.
 * 
 * Listeners are used to provide 'real-time' updates from SDK.
 * 
 * @see AdBehavior
 * @see DemandError
 */

public final class ZedoWatchAndEngage {

	/**
	 * Set when a JSON request starts and cleared when it finishes or is skipped; it keeps two
	 * requests from running at the same time.
	 */
	private static boolean isInitializing = false;

	/**
	 * Demo mode flag; toast messages are only considered in demo mode.
	 */
	private static boolean isDemo = false;
	private static Toast toast;

	/**
	 * Listener to notify the publisher application of current status of Ad.
	 */
	private static AdBehavior adBehaviorDelegate;

	/**
	 * Context of the publisher application
	 */
	private static Context jsonRequesterContext;
	/**
	 * Set only when initialize() receives an Activity. When set, it is preferred over
	 * jsonRequesterContext for tracking, and listener callbacks are posted to its UI thread
	 * through runOnUiThread.
	 */
	private static Activity jsonRequesterActivity;

	/**
	 * Reports DefaultManager.isInitialized without waiting. Only jsonRequester sets it, so it
	 * reads false while the first request is in flight. Because it is not reset when a new request
	 * starts, it keeps an earlier true value during a repeat initialization.
	 */
	public static boolean isInitialized() {
		Log.i("ZWE_SDK", "ZedoWatchAndEngage - isInitialized = "
				+ DefaultManager.isInitialized);
		return DefaultManager.isInitialized;
	}

	/************** Start of SDK blocking *****************/
	private static String ANDROID_VERSION_8 = "8.0.0";

	/**
	 * Returns true only when DeviceUtils reports exactly "8.0.0" and
	 * DefaultManager.endCardOrientation equals "landscape". For example, "8.0.0" with "landscape"
	 * gives true, and "8.1.0" gives false. Any exception, such as a null orientation, is logged
	 * and treated as not blocked.
	 */
	private static boolean isBlocked() {
		try {
			String androidVersion = DeviceUtils.getAndroidVersion();
			Log.d("ZWE_SDK", "Android Version = "
					+ androidVersion);
			if ((androidVersion != null)
					&& (androidVersion.equals(ANDROID_VERSION_8))) {
				if ((DefaultManager.endCardOrientation)
						.equals("landscape"))
					return true;
			}
		} catch (Exception e) {
			Log.e("ZWE_SDK",
					"ZedoWatchAndEngage:isBlocked - " + e.getMessage());
		}
		return false;
	}

	/************** End of SDK blocking *****************/

	/**
	 * Returns the ad status - whether available or not
	 * 
	 * @return status of ad
	 * @see #loadAd()
	 */
	public static boolean isAdAvailable() {

		// Side effects run only when initialized: an opportunity tracker and possibly a
		// media-not-ready error report. The return value is DefaultManager.isAdAvailable in every
		// case, including before initialization.
		if (DefaultManager.isInitialized) {

			// The ad opportunity is counted here when trackShowAd is false and in showAd() when it
			// is true. So for a given config value only one of the two methods reports it, and
			// here it is reported on every call.
			if (!DefaultManager.trackShowAd) {
				/* Ad Opportunity Event - start */
				if (jsonRequesterActivity != null) {
					// executeOnExecutor with the shared thread pool lets the tracker run alongside
					// other AsyncTasks. It only exists from HONEYCOMB, so older versions fall back
					// to execute().
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ChannelEventMarker evt = new ChannelEventMarker(
								jsonRequesterActivity);
						evt.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								Tracker.AD_OPPORTUNITY);
					} else {
						ChannelEventMarker evt = new ChannelEventMarker(
								jsonRequesterActivity);
						evt.execute(Tracker.AD_OPPORTUNITY);
					}
				} else if (jsonRequesterContext != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ChannelEventMarker evt = new ChannelEventMarker(
								jsonRequesterContext);
						evt.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								Tracker.AD_OPPORTUNITY);
					} else {
						ChannelEventMarker evt = new ChannelEventMarker(
								jsonRequesterContext);
						evt.execute(Tracker.AD_OPPORTUNITY);
					}
				}
				/* Ad Opportunity Event - end */
			}

			/* If STATUS is AD_LOADED but media not available. - start */
			if (AdLoader.getStatus().equals(AdLoader.STATUS.AD_LOADED)
					&& !DefaultManager.isAdAvailable) {

				// This runs when the loader reports AD_LOADED but DefaultManager still says no ad
				// is available. The gap is reported as a MEDIA_NOT_READY error tagged with the
				// current connection type.
				if (jsonRequesterActivity != null) {
					String nwkConn = "";
					if (NetworkUtil.isConnectedMobile(jsonRequesterActivity)) {
						nwkConn = NetworkUtil
								.getNetworkClass(jsonRequesterActivity);
					} else if (NetworkUtil
							.isConnectedWifi(jsonRequesterActivity)) {
						nwkConn = "wifi";
					}
					// For example, on wifi this builds "[{con:wifi}]". With no mobile or wifi
					// connection, nwkConn stays empty and the result is "[{con:}]".
					String demandErrorAI = "[{con:" + nwkConn + "}]";

					SharedPreferences fetchPrefs = jsonRequesterActivity
							.getSharedPreferences(
									"com.garlalin.fetch",
									Context.MODE_PRIVATE);
					// Reads the ad id from the "com.garlalin.fetch" preference file; 0 is used when no
					// ad id has been stored.
					int adId = fetchPrefs.getInt(
							"AdId", 0);
					// Unlike the opportunity event, this tracker is called directly on the
					// caller's thread rather than through ChannelEventMarker.
					AdLoader.trackerHasOccurred(
							jsonRequesterActivity,
							adId,
							Tracker.ERRORS,
							DemandError.MEDIA_NOT_READY
									.setAdditionalInfo(demandErrorAI));
				} else if (jsonRequesterContext != null) {

					// Same report as the Activity branch, built from the plain context stored by
					// initialize().
					String nwkConn = "";
					if (NetworkUtil.isConnectedMobile(jsonRequesterContext)) {
						nwkConn = NetworkUtil
								.getNetworkClass(jsonRequesterContext);
					} else if (NetworkUtil
							.isConnectedWifi(jsonRequesterContext)) {
						nwkConn = "wifi";
					}
					String demandErrorAI = "[{con:" + nwkConn + "}]";

					SharedPreferences fetchPrefs = jsonRequesterContext
							.getSharedPreferences(
									"com.garlalin.fetch",
									Context.MODE_PRIVATE);
					int adId = fetchPrefs.getInt(
							"AdId", 0);
					AdLoader.trackerHasOccurred(
							jsonRequesterContext,
							adId,
							Tracker.ERRORS,
							DemandError.MEDIA_NOT_READY
									.setAdditionalInfo(demandErrorAI));
				}
			}
			/* If STATUS is AD_LOADED but media not available. - end */
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - isAdAvailable = "
							+ DefaultManager.isAdAvailable);
		} else {
			Log.i("ZWE_SDK", "SDK not initialized");
		}

		// Returned whatever the initialization state, so callers that never initialized simply see
		// the flag's current value.
		return DefaultManager.isAdAvailable;
	}

	private static void showToast(String toastString) {
		if (isDemo) {
			if (jsonRequesterContext != null) {
			}
		}
	}

	/**
	 * Initializes the SDK using {@link jsonRequester}. This method must be
	 * called at application launch.
	 * 
	 * @param url
	 *            JSON URL required by the SDK to execute
	 * @param eventListener
	 *            An object to which the callback should be sent.
	 * @param context
	 *            Context of the publisher application.
	 */
	public static void initialize(String url, AdBehavior eventListener,
			Context context) {
		// Defaults to native integration, so this overload always stores the user agent and the
		// isNative flag.
		initialize(url, eventListener, context, true);
	}

	/**
	 * Records integration details for native callers, stores the listener and context, and starts
	 * the background JSON request. The outcome arrives later through onInitialized() or
	 * onInitializationFailed(), not through a return value.
	 */
	public static void initialize(String url, AdBehavior eventListener,
			Context context, boolean isNativeIntegration) {

		Log.i("ZWE_SDK", "Kestrel SDK Version - "
				+ "3.8.5");
		Log.i("ZWE_SDK",
				"SDK Integration type - "
						+ ((isNativeIntegration) ? "Native" : "Non-Native"));

		// Guard against overlapping initialization: a second call while the JSON request is in
		// flight only logs. It is reset in jsonRequester.onPostExecute (at once for an empty URL), not when initialization
		// succeeds, so initialize() may be called again afterwards and will repeat the whole
		// request.
		if (!isInitializing) {
			isInitializing = true;

			// Non-native calls skip this block and leave any previously stored user agent and
			// isNative values in place.
			if (isNativeIntegration) {
				// store the user agent and integration type on Native platforms
				SharedPreferences localStorePubPref = context
						.getSharedPreferences(
								"com.garlalin.preference.publisher",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = localStorePubPref.edit();
				String uaWebView = "";
				try {
					// If creating the WebView or reading its settings throws, the catch falls back
					// to the JVM "http.agent" system property.
					uaWebView = (new WebView(context)).getSettings()
							.getUserAgentString();
				} catch (Exception e) {
					Log.i("ZWE_SDK",
							"Not able to get User Agent from WebView");
					uaWebView = System.getProperty("http.agent");
				}
				Log.d("ZWE_SDK", "userAgentFromContext > "
						+ uaWebView);
				Log.d("ZWE_SDK", "userAgentFromSystem > "
						+ System.getProperty("http.agent"));
				editor.putString("userAgentFromContext", uaWebView);
				if (localStorePubPref
						.contains("isNative"))
					editor.remove("isNative");
				editor.putBoolean("isNative",
						isNativeIntegration);
				// apply() updates the in-memory preferences at once and writes them to disk
				// asynchronously.
				editor.apply();
			}

			// An empty or null URL skips the request entirely; isInitializing is cleared again, since
			// no onPostExecute will clear it, so a later initialize() call can retry.
			if ((url != null) && (url.length() > 0)) {
				// A null listener keeps whatever listener an earlier call stored.
				if (eventListener != null) {
					adBehaviorDelegate = eventListener;
				}
				// jsonRequesterActivity is only overwritten by an Activity. A non-Activity context
				// therefore keeps any Activity stored by an earlier call, and callbacks keep going
				// to it.
				if (context instanceof Activity) {
					jsonRequesterActivity = (Activity) context;
				}
				jsonRequesterContext = context;

				// Uses the thread pool so the request does not queue behind other AsyncTasks that
				// use the default serial executor.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					new jsonRequester(context).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, url);
				} else {
					new jsonRequester(context).execute(url);
				}
			} else {
				Log.i("ZWE_SDK", "Please provide valid JSON URL");
				isInitializing = false;
			}
		} else {
			Log.d("ZWE_SDK",
					"Kestrel has already been initialized or being initialized");
		}
	}

	/**
	 * Asynchronous class which queries for JSON.
	 */
	private static class jsonRequester extends AsyncTask<String, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask guarantees the write is
		 * visible on the main thread. Null means the request failed or returned nothing.
		 */
		JSONObject jsonObject;
		/**
		 * Shadows the outer static field, so each task keeps the context it was created with.
		 */
		Context jsonRequesterContext;

		private jsonRequester(Context context) {
			this.jsonRequesterContext = context;
		}

		/**
		 * Queries the JSON resource URL. Calls {@link JSONParser} to parse the
		 * JSON URL.
		 * 
		 */
		@Override
		protected Void doInBackground(String... params) {

			// Reset first so a failed request always leaves null for onPostExecute to detect.
			jsonObject = null;
			try {
				String jsonURL = params[0];
				Log.i("ZWE_SDK", "JSON Url is " + jsonURL);
				jsonObject = new JSONParser().makeHttpRequest(jsonURL,
						"GET", this.jsonRequesterContext);
			} catch (Exception e) {
				// Clears the flag as soon as the request throws, on the background thread.
				// onPostExecute still runs and reports the failure to the listener.
				DefaultManager.isInitialized = false;
				Log.e("ZWE_SDK",
						"Exception in jsonRequester - " + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			// Extract data from JSON
			boolean isInitialized = false;
			if (jsonObject != null) {
				SharedPreferences preferenceFile = this.jsonRequesterContext
						.getSharedPreferences("ZWE",
								Context.MODE_PRIVATE);
				// Both dates come from the "ZWE" preference file, not from jsonObject, and a
				// missing key reads as "". When the two match, the stored preferences are reused
				// and PreferenceLoader is skipped.
				String lastModifiedRemoteJSON = preferenceFile.getString(
						"ModifiedDate", "");
				String lastModifiedLocalStore = preferenceFile.getString(
						"JSONUpdatedDate", "");
				Log.d("ZWE_SDK", "lastModifiedRemoteJSON = "
						+ lastModifiedRemoteJSON);
				Log.d("ZWE_SDK", "lastModifiedLocalStore = "
						+ lastModifiedLocalStore);
				if (lastModifiedRemoteJSON.equals(lastModifiedLocalStore)) {
					Log.i("ZWE_SDK", "JSON File unaltered");
					isInitialized = true;
				} else {
					Log.i("ZWE_SDK", "JSON File altered");
					// Receives the downloaded JSON and the remote date. Initialization counts as
					// successful only when it returns true.
					if (PreferenceLoader.setPreferences(jsonObject,
							this.jsonRequesterContext, lastModifiedRemoteJSON)) {
						isInitialized = true;
					}
				}
			} else {
				Log.i("ZWE_SDK",
						"JSON File not downloaded - abandoning request");
			}

			// start service
			if (isBlocked()) {
				DefaultManager.isInitialized = false;
				ZedoWatchAndEngage.onInitializationFailed();
				Log.i("ZWE_SDK",
						"Unsupported Device - Initialization failed");
			} else if (isInitialized) {
				try {
					// Starts WEService with no action. The flag becomes true only after
					// startService() returns, so a throw reports failure instead of success.
					Intent startServiceIntent = new Intent(
							jsonRequesterContext, WEService.class);
					jsonRequesterContext.startService(startServiceIntent);
					DefaultManager.isInitialized = true;
					// onPostExecute runs on the main thread, so with no Activity stored the
					// listener is called directly on that thread.
					onInitialized();
					Log.i("ZWE_SDK", "Initialization successful");
				} catch (Exception e) {
					Log.e("ZWE_SDK",
							"Initialization failed. ZedoWatchAndEngage:jsonRequester:onPostExecute - "
									+ e.getMessage());
					DefaultManager.isInitialized = false;
					ZedoWatchAndEngage.onInitializationFailed();
				}
			} else {
				DefaultManager.isInitialized = false;
				ZedoWatchAndEngage.onInitializationFailed();
				Log.i("ZWE_SDK", "Initialization failed");
			}

			// Cleared on every path through onPostExecute, so a later initialize() call can run
			// the request again.
			isInitializing = false;
		}
	}

	/**
	 * Loads the asset from the server. Will start the cycle of checking for
	 * Loader and cycling it.
	 * 
	 * @param context
	 *            Context of the application.
	 */
	public static void loadAd(Context context) {
		showToast("Loading Ad");
		// Without initialization this only logs; the listener receives no callback.
		if (DefaultManager.isInitialized) {
			try {
				// The "CycleRequestor" action tells WEService to start its load cycle. How that
				// cycle runs depends on WEService.
				Intent startServiceIntent = new Intent(context, WEService.class);
				startServiceIntent
						.setAction("CycleRequestor");
				context.startService(startServiceIntent);
				Log.i("ZWE_SDK", "ZedoWatchAndEngage - loadAd");
			} catch (Exception e) {
				Log.e("ZWE_SDK",
						"Load Ad failed. ZedoWatchAndEngage:loadAd - "
								+ e.getMessage());
				// Both onError overloads fire, so the listener gets the generic callback and then
				// the PubError one.
				onError();
				onError(PubError.SDK_SERVICE_ERROR);

				String nwkConn = "";
				if (NetworkUtil.isConnectedMobile(context)) {
					nwkConn = NetworkUtil.getNetworkClass(context);
				} else if (NetworkUtil.isConnectedWifi(context)) {
					nwkConn = "wifi";
				}
				// For example, on wifi with exception message "boom", this builds
				// "[{con:wifi},{err:LoadAd-boom}]".
				String demandErrorAI = "[{con:" + nwkConn
						+ "},{err:LoadAd-" + e.getMessage() + "}]";

				// The failure is recorded as a PUB_ERROR tracker carrying SDK_SERVICE_ERROR, on a
				// background task instead of the caller's thread.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					ChannelEventMarker evt = new ChannelEventMarker(context,
							DemandError.SDK_SERVICE_ERROR
									.setAdditionalInfo(demandErrorAI));
					evt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							Tracker.PUB_ERROR);
				} else {
					ChannelEventMarker evt = new ChannelEventMarker(context,
							DemandError.SDK_SERVICE_ERROR
									.setAdditionalInfo(demandErrorAI));
					evt.execute(Tracker.PUB_ERROR);
				}
			}
		} else {
			Log.i("ZWE_SDK", "SDK not initialized");
		}
	}

	/**
	 * Shows the ad by starting {@link WEService} with the show action.
	 * 
	 * @param context
	 *            Context of the application
	 */
	public static void showAd(Context context) {
		showToast("Showing Ad");
		// Mirrors loadAd() with the "showAd" action; without initialization it only logs.
		if (DefaultManager.isInitialized) {
			try {
				Intent startServiceIntent = new Intent(context, WEService.class);
				startServiceIntent.setAction("showAd");
				context.startService(startServiceIntent);

				// Counted here only when trackShowAd is true, and only after startService()
				// succeeds. A throw above skips the count.
				if (DefaultManager.trackShowAd) {
					/* Ad Opportunity Event - start */
					if (jsonRequesterActivity != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ChannelEventMarker evt = new ChannelEventMarker(
									jsonRequesterActivity);
							evt.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									Tracker.AD_OPPORTUNITY);
						} else {
							ChannelEventMarker evt = new ChannelEventMarker(
									jsonRequesterActivity);
							evt.execute(Tracker.AD_OPPORTUNITY);
						}
					} else if (jsonRequesterContext != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ChannelEventMarker evt = new ChannelEventMarker(
									jsonRequesterContext);
							evt.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									Tracker.AD_OPPORTUNITY);
						} else {
							ChannelEventMarker evt = new ChannelEventMarker(
									jsonRequesterContext);
							evt.execute(Tracker.AD_OPPORTUNITY);
						}
					}
				}
				/* Ad Opportunity Event - end */

				Log.i("ZWE_SDK", "ZedoWatchAndEngage - showAd");
			} catch (Exception e) {
				Log.e("ZWE_SDK",
						"Show Ad failed. ZedoWatchAndEngage:showAd - "
								+ e.getMessage());
				onError();
				onError(PubError.SDK_SERVICE_ERROR);

				String nwkConn = "";
				if (NetworkUtil.isConnectedMobile(context)) {
					nwkConn = NetworkUtil.getNetworkClass(context);
				} else if (NetworkUtil.isConnectedWifi(context)) {
					nwkConn = "wifi";
				}
				// For example, on wifi with exception message "boom", this builds
				// "[{con:wifi},{err:ShowAd-boom}]".
				String demandErrorAI = "[{con:" + nwkConn
						+ "},{err:ShowAd-" + e.getMessage() + "}]";

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					ChannelEventMarker evt = new ChannelEventMarker(context,
							DemandError.SDK_SERVICE_ERROR
									.setAdditionalInfo(demandErrorAI));
					evt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							Tracker.PUB_ERROR);
				} else {
					ChannelEventMarker evt = new ChannelEventMarker(context,
							DemandError.SDK_SERVICE_ERROR
									.setAdditionalInfo(demandErrorAI));
					evt.execute(Tracker.PUB_ERROR);
				}
			}
		} else {
			Log.i("ZWE_SDK", "SDK not initialized");
		}
	}

	/*
	 * Will notify the publisher application when ad is ready to be displayed
	 */
	public static void onAdLoaded() {
		// Every on* relay follows this pattern. With an Activity, the call is posted through
		// runOnUiThread, which runs at once if already on the UI thread. The listener is checked
		// inside the Runnable, so it is read when the Runnable runs. Without an Activity, the
		// listener is called on the caller's thread.
		showToast("Ad Loaded");
		if (jsonRequesterActivity != null) {

			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onAdLoaded callback");
						adBehaviorDelegate.onAdLoaded();
					}
				}
			});

		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onAdLoaded callback");
			adBehaviorDelegate.onAdLoaded();
		}
	}

	// Will notify the application when ad is displayed in video player
	public static void onAdOpened() {
		// Same relay pattern as onAdLoaded().
		showToast("Ad Opened");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onAdOpened callback");
						adBehaviorDelegate.onAdOpened();
					}
				}
			});

		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onAdOpened callback");
			adBehaviorDelegate.onAdOpened();
		}
	}

	/**
	 * Notifies users of Video Started events
	 */
	public static void onVideoStarted() {
		showToast("Video Started");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onVideoStarted callback");
						adBehaviorDelegate.onVideoStarted();
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onVideoStarted callback");
			adBehaviorDelegate.onVideoStarted();
		}
	}

	/**
	 * Notifies users of Video Complete events
	 */
	public static void onVideoComplete() {
		// The listener callback is posted without waiting, so the completion tracker below may
		// fire before the listener runs.
		showToast("Video Complete");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onVideoComplete callback");
						adBehaviorDelegate.onVideoComplete();
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onVideoComplete callback");
			adBehaviorDelegate.onVideoComplete();
		}

		// track onVideoCompleteTracker
		SharedPreferences localStorePubPref = null;
		if (jsonRequesterActivity != null) {
			localStorePubPref = jsonRequesterActivity.getSharedPreferences(
					"com.garlalin.preference.publisher", Context.MODE_PRIVATE);
		} else if (jsonRequesterContext != null) {
			localStorePubPref = jsonRequesterContext.getSharedPreferences(
					"com.garlalin.preference.publisher", Context.MODE_PRIVATE);
		}
		if (localStorePubPref != null) {
			// A value stored under "onVideoCompleteTracker" takes precedence;
			// DefaultManager.onVideoCompleteTracker is only the fallback when the key is missing.
			String onVideoCompleteTracker = localStorePubPref.getString(
					"onVideoCompleteTracker",
					DefaultManager.onVideoCompleteTracker);
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onVideoComplete - onVideoCompleteTracker = "
							+ onVideoCompleteTracker);
			// An empty tracker means none is configured, so nothing fires.
			if (onVideoCompleteTracker.length() > 0) {
				if (jsonRequesterActivity != null) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						// EventTrigger passes the URL to AdLoader.fireThirdPartyURL on a
						// background thread.
						new EventTrigger(jsonRequesterActivity)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										onVideoCompleteTracker);
					} else {
						new EventTrigger(jsonRequesterActivity)
								.execute(onVideoCompleteTracker);
					}
					Log.i("ZWE_SDK",
							"ZedoWatchAndEngage - onVideoCompleteTracker tracked - "
									+ onVideoCompleteTracker);
				} else if (jsonRequesterContext != null) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						new EventTrigger(jsonRequesterContext)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										onVideoCompleteTracker);
					} else {
						new EventTrigger(jsonRequesterContext)
								.execute(onVideoCompleteTracker);
					}
					Log.i("ZWE_SDK",
							"ZedoWatchAndEngage - onVideoCompleteTracker tracked - "
									+ onVideoCompleteTracker);
				}
			}
		}
	}

	/**
	 * Notifies users of AdClicked events
	 */
	public static void onAdClicked() {
		showToast("Ad Clicked");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onAdClicked callback");
						adBehaviorDelegate.onAdClicked();
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onAdClicked callback");
			adBehaviorDelegate.onAdClicked();
		}
	}

	/**
	 * Notifies users of AdLeftApplication events
	 */
	public static void onAdLeftApplication() {
		showToast("Ad left Application");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onAdLeftApplication callback");
						adBehaviorDelegate.onAdLeftApplication();
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onAdLeftApplication callback");
			adBehaviorDelegate.onAdLeftApplication();
		}
	}

	/**
	 * Notifies users of onRewarded events
	 */
	public static void onRewarded() {
		// Relays the reward event the same way as the other callbacks. Nothing is recorded here
		// beyond the listener call.
		showToast("Ad Rewarded");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onRewarded callback");
						adBehaviorDelegate.onRewarded();
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onRewarded callback");
			adBehaviorDelegate.onRewarded();
		}
	}

	/**
	 * Notifies users of AdClosed events
	 */
	public static void onAdClosed() {
		showToast("Ad Closed");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onAdClosed callback");
						adBehaviorDelegate.onAdClosed();
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onAdClosed callback");
			adBehaviorDelegate.onAdClosed();
		}
	}

	/**
	 * Notifies users of onError events
	 */
	public static void onError() {
		showToast("On Error fired");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onError callback");
						adBehaviorDelegate.onError();
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onError callback");
			adBehaviorDelegate.onError();
		}
	}

	/**
	 * errorObj is final so the Runnable can capture it; the listener receives the same object.
	 */
	public static void onError(final PubError errorObj) {
		showToast("On Error fired");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onError(PubError) callback");
						adBehaviorDelegate.onError(errorObj);
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onError(PubError) callback");
			adBehaviorDelegate.onError(errorObj);
		}
	}

	/**
	 * Called from jsonRequester.onPostExecute after WEService starts and the initialized flag is
	 * set.
	 */
	public static void onInitialized() {
		showToast("Kestrel SDK initialized");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onInitialized callback");
						adBehaviorDelegate.onInitialized();
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onInitialized callback");
			adBehaviorDelegate.onInitialized();
		}
	}

	/**
	 * Called from jsonRequester.onPostExecute on each failure path, after
	 * DefaultManager.isInitialized is cleared.
	 */
	public static void onInitializationFailed() {
		showToast("Kestrel SDK initialization failed");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onInitializationFailed callback");
						adBehaviorDelegate.onInitializationFailed();
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onInitializationFailed callback");
			adBehaviorDelegate.onInitializationFailed();
		}
	}

	public static void onAdOpportunityExists() {
		showToast("Ad Opportunity exists");
		if (jsonRequesterActivity != null) {
			jsonRequesterActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (adBehaviorDelegate != null) {
						Log.i("ZWE_SDK",
								"ZedoWatchAndEngage - onAdOpportunityExists callback");
						adBehaviorDelegate.onAdOpportunityExists();
					}
				}
			});
		} else if (adBehaviorDelegate != null) {
			Log.i("ZWE_SDK",
					"ZedoWatchAndEngage - onAdOpportunityExists callback");
			adBehaviorDelegate.onAdOpportunityExists();
		}
	}

	/**
	 * Returns true whenever DefaultManager.disableKeyboard is false. Otherwise it is true for a
	 * missing question or a multi-answer question. For an open-ended question, the answer with all
	 * whitespace removed must be non-empty and no longer than DefaultManager.maxPictoCharSupport.
	 */
	public static boolean isFormatSupported(String question,
			String answer, boolean isMultiAnswer) {
		showToast("Format Support check");
		boolean isFormatSupported = false;
		if (!DefaultManager.disableKeyboard) {
			isFormatSupported = true;
		} else {
			// check for question
			if ((null == question) || (question.length() == 0)) {
				isFormatSupported = true;
			} else {
				if (isMultiAnswer) {
					isFormatSupported = true;
				} else {
					// open ended question: an answer is required and must fit
					// the supported character count
					if ((null == answer)
							|| (answer.length() == 0)) {
						isFormatSupported = false;
					} else {
						// For example, with a limit of 10, "New York" becomes "NewYork" (7
						// characters) and passes, while "San Francisco Bay" becomes
						// "SanFranciscoBay" (15) and fails.
						String answerWithoutSpaces = (answer
								.replaceAll("\\s+", ""));
						if ((null == answerWithoutSpaces)
								|| (answerWithoutSpaces.length() > DefaultManager.maxPictoCharSupport)) {
							isFormatSupported = false;
						} else {
							isFormatSupported = true;
						}
					}
				}
			}
		}

		Log.i("ZWE_SDK",
				"ZedoWatchAndEngage - isFormatSupported = "
						+ isFormatSupported);
		return isFormatSupported;
	}

	/**
	 * Fires one third-party URL per execution, taken from params[0].
	 */
	private static class EventTrigger extends AsyncTask<String, Void, Void> {

		Context triggerContext;

		private EventTrigger(Context context) {
			this.triggerContext = context;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Pool threads are reused, so this name stays on the thread after the task ends.
			Thread.currentThread().setName("Event Trigger");
			AdLoader.fireThirdPartyURL(this.triggerContext, params[0]);

			return null;
		}
	}

	/**
	 * Records one Tracker event through AdLoader.trackerHasOccurred. The two-argument constructor
	 * attaches a DemandError describing a failure.
	 */
	private static class ChannelEventMarker
			extends
				AsyncTask<Tracker, Void, Void> {

		Context triggerContext;
		DemandError triggerErrorObject;

		public ChannelEventMarker(Context context) {
			this.triggerContext = context;
		}

		public ChannelEventMarker(Context context, DemandError demandError) {
			this.triggerContext = context;
			this.triggerErrorObject = demandError;
		}

		@Override
		protected Void doInBackground(Tracker... params) {
			Tracker tracker = null;
			try {
				Thread.currentThread().setName("Channel Event Marker");
				tracker = params[0];
				// A null error object selects the plain overload, which is the case for
				// ad-opportunity events.
				if (this.triggerErrorObject == null) {
					AdLoader.trackerHasOccurred(this.triggerContext, tracker);
				} else {
					AdLoader.trackerHasOccurred(this.triggerContext, tracker,
							this.triggerErrorObject);
				}
			} catch (Exception ee) {
				// The exception is only logged. The caller started this task and returned, so it
				// is never told of the failure.
				Log.e("ZWE_SDK",
						"ChannelEventMarker - tracker - " + tracker.getKey()
								+ " - Exception - " + ee.getMessage());
			}

			return null;

		}

	}

}
