package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.VideoView;

import com.fgl.enhance.Enhance;
import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;
import com.garlalin.watchandengagesdk.utils.CircularProgressBar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WatchAndEngageActivity extends Activity {
    private static final String TAG = "ZWE_SDK";
    private static Activity webViewHandlerActivity;
    WebView configurableQAPageWebView;
    VideoView watchAndEngageVideoView;
    WebView configurableEndCardWebView;
    private CircularProgressBar circularProgressBar;
    boolean isCorrectAnswer = false;
    boolean videoPlaying = false;
    boolean isAsyncVideoProgressRunning = false;
    boolean endCardState = false;
    boolean onCompletionCalled = false;
    boolean onCorrectAnswerCalled = false;
    boolean playError = false;
    boolean jumbledOptionsEnabled = true;
    boolean configurableQAState = false;
    int totalVideoDuration;
    AdLoader adLoader = null;
    Map<Integer, Boolean> occurredProgTrackers;
    Map<Float, Boolean> occurredQuartTrackers;
    private int lastSavedValue;
    private Handler progressHandler = new Handler();
    private Runnable progressRunnable;
    private boolean shouldFireCloseEvent = true;
    private boolean isVideoReplayed = false;
    private boolean wrongAttemptsAttempted = false;

    @Override
    protected void onDestroy() {
        Enhance.onActivityDestroy(this);
        super.onDestroy();
        videoPlaying = false;
        DefaultManager.isActivityOn = false;

        if (endCardState) {
            configurableEndCardWebView.removeJavascriptInterface("javascript_obj");
        }
        if (configurableQAState) {
            configurableQAPageWebView.removeJavascriptInterface("javascript_ConfigQA_obj");
        }

        endCardState = false;
        configurableQAState = false;
        circularProgressBar.setMaxAttempCounterReached(false);
        progressHandler.removeCallbacks(progressRunnable);
        savePosition(0);
        lastSavedValue = 0;
        isVideoReplayed = false;
        wrongAttemptsAttempted = false;

        if (!playError) {
            if (!isAsyncVideoProgressRunning) {
                markOccurredProgQuartTrackers();
            }

            if (jumbledOptionsEnabled) {
                if (!onCorrectAnswerCalled && shouldFireCloseEvent) {
                    adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CLOSE);
                }
            } else {
                if (!isCorrectAnswer && shouldFireCloseEvent) {
                    adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CLOSE);
                }
            }
        }

        DefaultManager.isAdAvailable = false;
        SharedPreferences localStoreFetch = getApplicationContext().getSharedPreferences("com.garlalin.fetch", 0);
        SharedPreferences.Editor localStoreFetchUpdater = localStoreFetch.edit();
        localStoreFetchUpdater.putBoolean("isAdAvailable", false);
        localStoreFetchUpdater.apply();
        Log.d(TAG, "Setting - DefaultManager.isAdAvailable = " + DefaultManager.isAdAvailable);
        adLoader.setStatus(AdLoader.STATUS.AD_DISPLAYED);
    }

    private int getEngagementOrientation() {
        SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE", 0);
        String engOrient = preferenceFile.getString("endCardOrientation", DefaultManager.endCardOrientation);
        int getOrient = 1; //SCREEN_ORIENTATION_PORTRAIT; By default

        switch (engOrient) {
            case "portrait":
            case "SCREEN_ORIENTATION_PORTRAIT":
                getOrient = 1; //SCREEN_ORIENTATION_PORTRAIT;
                break;

            case "landscape":
            case "SCREEN_ORIENTATION_LANDSCAPE":
                getOrient = 0; //SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case "behind":
            case "SCREEN_ORIENTATION_BEHIND":
                getOrient = 3; //SCREEN_ORIENTATION_BEHIND;
                break;

            case "sensor":
            case "SCREEN_ORIENTATION_SENSOR":
                getOrient = 4; //SCREEN_ORIENTATION_SENSOR;
                break;

            case "nosensor":
            case "SCREEN_ORIENTATION_NOSENSOR":
                getOrient = 5; //SCREEN_ORIENTATION_NOSENSOR;
                break;

            case "user":
            case "SCREEN_ORIENTATION_USER":
                getOrient = 2; //SCREEN_ORIENTATION_USER;
                break;

            case "fullSensor":
            case "SCREEN_ORIENTATION_FULL_SENSOR":
                getOrient = 10; //SCREEN_ORIENTATION_FULL_SENSOR;
                break;

            case "sensorLandscape":
            case "SCREEN_ORIENTATION_SENSOR_LANDSCAPE":
                getOrient = 6; //SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;

            case "sensorPortrait":
            case "SCREEN_ORIENTATION_SENSOR_PORTRAIT":
                getOrient = 7; //SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;

            case "reverseLandscape":
            case "SCREEN_ORIENTATION_REVERSE_LANDSCAPE":
                getOrient = 8; //SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;

            case "reversePortrait":
            case "SCREEN_ORIENTATION_REVERSE_PORTRAIT":
                getOrient = 9; //SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;

            case "userLandscape":
            case "SCREEN_ORIENTATION_USER_LANDSCAPE":
                getOrient = 11; //SCREEN_ORIENTATION_USER_LANDSCAPE;
                break;

            case "userPortrait":
            case "SCREEN_ORIENTATION_USER_PORTRAIT":
                getOrient = 12; //SCREEN_ORIENTATION_USER_PORTRAIT;
                break;

            case "fullUser":
            case "SCREEN_ORIENTATION_FULL_USER":
                getOrient = 13; //SCREEN_ORIENTATION_FULL_USER;
                break;

            case "locked":
            case "SCREEN_ORIENTATION_LOCKED":
                getOrient = 14; //SCREEN_ORIENTATION_LOCKED;
                break;

            case "unspecified":
            case "SCREEN_ORIENTATION_UNSPECIFIED":
                getOrient = -1; //SCREEN_ORIENTATION_UNSPECIFIED
                break;
        }

        return getOrient;
    }

    public void markOccurredProgQuartTrackers() {
        Map<Integer, Tracker> progTrackers = Tracker.getProgressTrackers();
        Map<Float, Tracker> quartTrackers = Tracker.getQuartileTrackers();
        int current = 0;

        try {
            current = watchAndEngageVideoView.getCurrentPosition();

            /**
             * Progress trackers
             */
            if ((occurredProgTrackers != null && occurredProgTrackers.size() > 0) && (progTrackers != null && progTrackers.size() > 0)) {
                Set<Integer> set = occurredProgTrackers.keySet();
                Iterator<Integer> itr = set.iterator();
                while (itr.hasNext()) {
                    int progTime = itr.next();
                    if (current >= progTime) {
                        if (totalVideoDuration > 0) {
                            if (!occurredProgTrackers.get(progTime)) {
                                Log.i(TAG, "WnE Activity setOnCompletionListener: Current Video Position is: " + current);
                                adLoader.trackerHasOccurred(DefaultManager.AdId, progTrackers.get(progTime));
                                occurredProgTrackers.put(progTime, true);
                            }
                        }
                    }
                }
            }

            /**
             * Quartile trackers
             */
            if (totalVideoDuration > 0) {
                if ((occurredQuartTrackers != null && occurredQuartTrackers.size() > 0) && (quartTrackers != null && quartTrackers.size() > 0)) {
                    Set<Float> set = occurredQuartTrackers.keySet();
                    Iterator<Float> itr = set.iterator();
                    while (itr.hasNext()) {
                        float quartRatio = itr.next();
                        if (current >= (totalVideoDuration * quartRatio)) {
                            if (!occurredQuartTrackers.get(quartRatio)) {
                                Log.i(TAG, "WnE Activity setOnCompletionListener: Current Video Position is: " + current);
                                Log.i(TAG, "WnE Activity setOnCompletionListener: totalVideoDuration is: " + totalVideoDuration);
                                adLoader.trackerHasOccurred(DefaultManager.AdId, quartTrackers.get(quartRatio));
                                occurredQuartTrackers.put(quartRatio, true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Void[] Void = null;

    private class AsyncVideoProgress extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            isAsyncVideoProgressRunning = true;
            if (watchAndEngageVideoView != null && !onCompletionCalled && !playError) {
                do {
                    markOccurredProgQuartTrackers();
                } while (videoPlaying);
            }
            isAsyncVideoProgressRunning = false;
            return null;
        }
    }

    /**
     * This class is responsible for all response from webView. Interface between api and view
     */
    private class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
            if (mContext instanceof Activity) {
                webViewHandlerActivity = (Activity) mContext;
            }
        }

        /**
         * Track answer attempt
         */
        @JavascriptInterface
        public void onAnswerAttemptCallback() {
            Log.d(TAG, "onAnswerAttemptCallback called ");
        }

        @JavascriptInterface
        public void onAdClickedCallback(String message) {
            Log.d(TAG, "onAdClickedCallback called with message :- " + message);
            ZedoWatchAndEngage.onAdClicked();
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @JavascriptInterface
        public void onCorrectAnswerCallback(String correctAnswer) {
            try {
                Log.d(TAG, "onCorrectAnswerCallback called ");
                Log.d(TAG, "onCorrectAnswerCallback called with answer " + correctAnswer);

                /**
                 * call triggerReward when correct answer is selected
                 */
                triggerReward(true);

                correctAnswer(correctAnswer);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onCloseCallback() {
            Log.d(TAG, "onAdClosedcallback called ");
            ZedoWatchAndEngage.onAdClosed();
            finish();
        }
    }
}
