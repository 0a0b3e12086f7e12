/*
 * Holds the SDK's configuration and runtime state as mutable static fields that every part of the
 * program reads and writes directly: ad-serving flags and limits, text, colours and image
 * addresses for the reward end card, tracking state and network settings. The few methods act on
 * that state. setCurrentLocation copies a location into the statics and persists it to the "ZWE"
 * private preferences. setDownloadPath records where downloaded assets were saved, and
 * getZedoUserAgent reads a stored user agent from a separate preferences file. Nothing here locks,
 * so every thread sees whatever value was assigned last.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class DefaultManager {

    public static Context applicationContext;
    public static String sdkVersion = "1.0.0";
    public static String jsonVersion = "1.0.0";
    public static boolean isWEEnabled = true;
    public static boolean isInitialized = false;
    /**
     * Set back to false by the task LoadAdExpiry schedules once loadAdExpiry has elapsed.
     */
    public static boolean isAdAvailable = false;
    public static boolean isTrackerFiring = false;
    public static String tagURL = "";
    public static int startTime = 0;
    public static int endTime = 24;
    public static int deviceCap = -1;
    public static String onVideoCompleteTracker = "";
    public static boolean trackShowAd = false;
    /**
     * Milliseconds passed as the delay to Timer.schedule in LoadAdExpiry.start, so the default
     * 300000 clears isAdAvailable five minutes after start.
     */
    public static int loadAdExpiry = 300000;
    // variables for html content
    public static String publisherText = "To Win Reward, Watch Video And Answer The Question";
    public static int messageTimer = 10;
    public static String fontFileLink = "http://c13.adcdn.example/font/ProximaNova-Light.otf";
    public static String replayIcon = "http://c14.adcdn.example/jsc/images/zplayer/inarticle-Replay-Btn.png";
    public static String closeIcon = "http://c14.adcdn.example/jsc/images/zplayer/inarticle-Close-Btn.png";
    public static String submitIcon = "http://c14.adcdn.example/jsc/images/zplayer/inarticle-Play-Btn.png";
    public static String layoutBackgroundColor = "#BF000000";
    public static String qTextColor = "#4E4F50";
    public static String aTextColor = "#2E7161";
    public static String hintTextColor = "#7f7f7f";
    public static int maxAttemptCounter = 3;
    public static int charCountToVerify = 3;
    public static int adWatchCounter = 0;
    public static String dateToday = "";
    public static String acceptedCharSet = ".";
    public static String endCardOrientation = "portrait";
    public static boolean disableKeyboard = false;
    public static boolean mandatoryRewardCallback = false;

    // variables for answer button content
    public static String firstOptionIcon = "https://s3.ap-south-1.amazonaws" +
            ".com/mobile-cloudsync/Options/btn1.png";
    public static String firstOptionIconErr = "https://s3.ap-south-1.amazonaws" +
            ".com/mobile-cloudsync/Options/errbtn1.png";
    public static String secondOptionIcon = "https://s3.ap-south-1.amazonaws" +
            ".com/mobile-cloudsync/Options/btn2.png";
    public static String secondOptionIconErr = "https://s3.ap-south-1.amazonaws" +
            ".com/mobile-cloudsync/Options/errbtn2.png";
    public static String thirdOptionIcon = "https://s3.ap-south-1.amazonaws" +
            ".com/mobile-cloudsync/Options/btn3.png";
    public static String thirdOptionIconErr = "https://s3.ap-south-1.amazonaws" +
            ".com/mobile-cloudsync/Options/errbtn3.png";
    public static String fourthOptionIcon = "https://s3.ap-south-1.amazonaws" +
            ".com/mobile-cloudsync/Options/btn4.png";
    public static String fourthOptionIconErr = "https://s3.ap-south-1.amazonaws" +
            ".com/mobile-cloudsync/Options/errbtn4.png";

    /**
     * Local-path counterparts of the option images above; they stay empty until assigned, because
     * setDownloadPath accepts no key for them.
     */
    public static String firstOptionIconPath = "";
    public static String firstOptionIconErrPath = "";
    public static String secondOptionIconPath = "";
    public static String secondOptionIconErrPath = "";
    public static String thirdOptionIconPath = "";
    public static String thirdOptionIconErrPath = "";
    public static String fourthOptionIconPath = "";
    public static String fourthOptionIconErrPath = "";

    /**
     * Tag used for every log line in AdBehaviorDelegate.
     */
    public static final String WELogTag = "ZWE_SDK";
    /**
     * Name of the private preferences file that setCurrentLocation writes to.
     */
    public static final String SHARED_PREF_SCOPE = "ZWE";

    public static Map<String, Set<String>> milestoneTrackers = new HashMap<String, Set<String>>();
    /**
     * String forms of the last location given to setCurrentLocation; empty until the first call.
     */
    public static String latitude = "";
    public static String longitude = "";
    public static String locationTime = "";
    /**
     * Filled through setDownloadPath using the key that matches each field name.
     */
    public static String replayIconPath = "";
    public static String closeIconPath = "";
    public static String submitIconPath = "";
    public static String fontFilePath = "";
    public static boolean isActivityOn = false;
    public static boolean isCycleRequestorRunning = false;
    public static boolean urlFireState = true;
    public static boolean impUrlFireState = true;
    public static boolean trackingNonLinear = false;
    public static boolean trackingNonLinearWrapper = false;
    static long adMediaExpiryDuration = 259200000;

    public static int maxPictoCharSupport = 15;
    public static boolean pauseMonitor = false;
    public static int AdId = 0;
    public static String postDataResponse = "";
    /**
     * A Hashtable rejects null keys and values with a NullPointerException, so anything put here
     * must be non-null.
     */
    public static Dictionary<String, String> TVs = new Hashtable<String, String>();
    public static long epochTime = 0;

    public static String ckvar1 = "ZCBC=1";
    public static String capStr1 = "";
    public static String capStr2 = "";

    public static String cookieValue = "";

    public static int WifiBuffer = 65536;
    public static int DataBuffer = 8192;
    public static int ConnectionType = 1;

    public static int VASTEntryCounter = 0;
    public static boolean excptn = false;
    public static boolean Vast_srv = false;

    public static int closeButtonAfter = 0;

    public static boolean shouldShowCircularProgressBar = false;

    public static String appNextPlacementId = "";

    /**
     * Writes each value to both the editor and the matching static, so memory and preferences end
     * up with the same strings. For example, a latitude of 12.5 is stored as "12.5". The time
     * comes from Location.getTime, in milliseconds since the epoch. A null location throws before
     * anything is written.
     */
    public static void setCurrentLocation(Context context, Location location) {
        SharedPreferences zwePrefs = context.getSharedPreferences(SHARED_PREF_SCOPE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = zwePrefs.edit();

        edit.putString("key_latitude", String.valueOf(location.getLatitude()));
        latitude = String.valueOf(location.getLatitude());

        edit.putString("key_longitude", String.valueOf(location.getLongitude()));
        longitude = String.valueOf(location.getLongitude());

        edit.putString("key_loc_time", String.valueOf(location.getTime()));
        locationTime = String.valueOf(location.getTime());

        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored, so the statics can hold new values even if persisting failed.
        edit.commit();
    }

    /**
     * A switch on a String matches exactly and is case-sensitive. An unknown key changes nothing
     * and raises no error, and a null key throws a NullPointerException.
     */
    public static final void setDownloadPath(String prefKey, String absolutePath) {

        switch (prefKey) {
            case "replayIconPath":
                replayIconPath = absolutePath;
                break;
            case "closeIconPath":
                closeIconPath = absolutePath;
                break;
            case "submitIconPath":
                submitIconPath = absolutePath;
                break;
            case "fontFilePath":
                fontFilePath = absolutePath;
                break;
        }
    }

    /**
     * Reads from a different preferences file than SHARED_PREF_SCOPE. When "userAgentFromContext"
     * is absent it returns the JVM's http.agent property, which can itself be null.
     */
    public static final String getZedoUserAgent(Context context) {

        SharedPreferences localStorePubPref;
        localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);

        return localStorePubPref.getString("userAgentFromContext", System.getProperty("http.agent"));
    }

    public static boolean resetVAST(Context context) {
        return false;

    }

}
