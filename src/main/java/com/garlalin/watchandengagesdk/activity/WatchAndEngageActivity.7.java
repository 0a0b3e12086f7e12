package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.errors.DemandError;
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;
import com.garlalin.watchandengagesdk.errors.PubError;
import com.garlalin.watchandengagesdk.utils.CircularProgressBar;
import com.garlalin.watchandengagesdk.utils.NetworkUtil;
import java.util.Random;

public class WatchAndEngageActivity extends Activity {
    /*
    Member Variables
    */
    VideoView watchAndEngageVideoView;
    String videoPath;
    MediaPlayer mediaPlayer;
    AdLoader adLoader;
    RelativeLayout rLayout;
    RelativeLayout answerBlocksLayout;
    RelativeLayout multipleOptionsLandscapeLayout;
    TextView marqueeMsgTileTextView;
    TextView onSuccessMessageShowView;
    TextView questionTextView;
    TextView showHintTextView;
    TextView tapToSelectTextView;
    String randomColorString = array[new Random().nextInt(array.length)];
    String hintReceived = "";
    boolean multipleOptionAnswersEnabled = true;
    boolean inputType = false;
    boolean videoPlaying = false;
    boolean videoCompletionState = false;
    boolean onCompletionCalled = false;
    boolean playError = false;
    boolean jumbledOptionsEnabled = true;
    boolean isRewardedVideo = false;
    boolean configurableQAState = false;
    int popUpLimitCounter = 0;
    String advertiserLandingPage;
    int currentVideoPosition;
    int totalVideoDuration;
    private CircularProgressBar circularProgressBar;
    boolean isAsyncVideoProgressRunning = false;
    Button replayButton;
    Button visitAdvertiserButton;
    Button visitAdvertiserButtonOnClose;
    Button closeButton;
    Button getHintButton;

    private ProgressBar progressBar;
    boolean portraitConfigStatus = true;
    boolean isOrientationFixed = false;

    int localMaxAttempForResume;
    private boolean isAlreadyStarted = false;
    private boolean isVideoReplayed = false;
    private boolean wrongAttemptsAttempted = false;

    private void prepareVideoView(){
        final SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE",Context.MODE_PRIVATE);
        watchAndEngageVideoView.setVideoPath(videoPath);

        watchAndEngageVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer=mp;
                totalVideoDuration = mp.getDuration();
                // After completion the prepared callback can fire again, for example when the view
                // is re-prepared on return to the activity; the completion flag keeps it from
                // restarting playback by itself.
                if(!videoCompletionState) {
                    watchAndEngageVideoView.start();
                }
                //Starting a timer to fill progress bar with video progress
                if(progressBar!=null) {

                    // The progress timer is started only once per activity, so a second prepare
                    // does not stack a second timer on the same bars.
                    if (!isAlreadyStarted) {
                        setProgressBarTimer();
                    }

                    // The bar's maximum is the duration in milliseconds, so progress updates must
                    // also be in milliseconds.
                    progressBar.setMax(totalVideoDuration);
                    (circularProgressBar).setProgress(0);
                }
                Log.d( "ZWE_SDK","mpDuration is " + String.valueOf(totalVideoDuration));
            }
        });

        watchAndEngageVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("ZWE_SDK","WnE Activity setOnErrorListener: " + "Error Type - " +what + " : Error Code - " + extra);
                // Set before anything else so the completion handler, if it still runs, skips the
                // complete tracker and the reward.
                playError = true;

                //setting the screen orientation
                int endCardOrient = getEngagementOrientation();

                // Orientation codes 6 and 0 both allow landscape; if the device is already
                // landscape the end layout stays landscape rather than being forced to portrait.
                if(endCardOrient == 6  || endCardOrient == 0){
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        portraitConfigStatus = false;
                    }
                }

                if(portraitConfigStatus){
                    portraitConfig();
                }else if (isOrientationFixed){
                    // 0 is the landscape value of setRequestedOrientation, used only when the
                    // orientation is fixed.
                    setRequestedOrientation(0);
                }
                // Both publisher callbacks are fired, the generic one and the one carrying
                // PUBLISHER PLAYER_ERROR, before the tracker and close callback.
                ZedoWatchAndEngage.onError();
                ZedoWatchAndEngage.onError(PubError.PLAYER_ERROR);

                String networkType="";
                String demandErrorAI="";

                // Network type stays empty when neither mobile nor wifi is connected, giving an
                // entry like {con:} in the additional info.
                if (NetworkUtil.isConnectedMobile(getApplicationContext()))
                    networkType = NetworkUtil.getNetworkClass(getApplicationContext());
                else if (NetworkUtil.isConnectedWifi(getApplicationContext()))
                    networkType = "wifi";

                // With mobile class "4G", what 1 and extra -1004 this yields
                // [{con:4G},{type:1},{code:-1004}].
                demandErrorAI = "[{con:"+networkType+"},{type:"+what+"},{code:"+extra+"}]";
                adLoader.trackerHasOccurred(DefaultManager.AdId,Tracker.ERRORS,DemandError.PLAYER_ERROR.setAdditionalInfo(demandErrorAI));
                ZedoWatchAndEngage.onAdClosed();
                finish();
                // Returning true marks the error handled, so VideoView does not show its own error
                // dialog and does not call the completion listener.
                return true;
            }
        });

        watchAndEngageVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoPlaying = false;
                videoCompletionState = true;

                try {
                    // A stored value of 0 selects the close-screen layout below; the key falls
                    // back to DefaultManager.maxAttemptCounter when it has never been written.
                    if (preferenceFile.getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter) == 0) {
                        RelativeLayout.LayoutParams visitAdvertiserButtonOnCloseParams
                                = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, watchAndEngageVideoView.getId());
                        visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.CENTER_HORIZONTAL, watchAndEngageVideoView.getId());
                        visitAdvertiserButtonOnClose.setBackgroundColor(Color.parseColor("#CC2980b9"));
                        if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
                            visitAdvertiserButtonOnClose.setVisibility(Button.VISIBLE);
                            visitAdvertiserButtonOnClose.bringToFront();
                        }else{
                            visitAdvertiserButtonOnClose.setVisibility(Button.GONE);
                        }
                        // The first completion routes through showCloseButton with the default
                        // attempt limit; a later completion, after a replay, only makes the
                        // existing close button visible again.
                        if (!isVideoReplayed) {
                            isVideoReplayed = true;
                            showCloseButton(DefaultManager.maxAttemptCounter);
                        } else {
                            closeButton.setVisibility(Button.VISIBLE);
                        }
                        visitAdvertiserButtonOnClose.bringToFront();
                        closeButton.bringToFront();
                        visitAdvertiserButtonOnClose.setLayoutParams(visitAdvertiserButtonOnCloseParams);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                int endCardOrient = getEngagementOrientation();

                // Same orientation rule as in the error path: a landscape device with code 6 or 0
                // keeps the landscape end layout.
                if( endCardOrient == 6  || endCardOrient== 0){
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        portraitConfigStatus = false;
                    }
                }

                // The position is pinned to the full duration so that a resume or saved state
                // treats the video as finished rather than replaying from where it was last
                // polled.
                currentVideoPosition = totalVideoDuration;

                savePosition(totalVideoDuration);
                circularProgressBar.setMaxAttempCounterReached(false);
                // Seeking two seconds before the end and pausing leaves a visible last frame
                // behind the end card instead of a blank surface. With a 30000 ms clip the view
                // rests at 28000 ms.
                watchAndEngageVideoView.seekTo(totalVideoDuration-2000);
                watchAndEngageVideoView.pause();

                replayButton.setEnabled(true);
                setReplayButtonVisibility(View.VISIBLE);
                replayButton.bringToFront();
                Log.d("ZWE_SDK","portraitConfigStatus = "+portraitConfigStatus);
                Log.d("ZWE_SDK","jumbledOptionsEnabled = "+jumbledOptionsEnabled);
                Log.d("ZWE_SDK","popUpLimitCounter = "+popUpLimitCounter);

                // Only one end-card style is built per completion; rewarded video wins over
                // multiple options, then jumbled options, multiple options in portrait, and input
                // type.
                if(isRewardedVideo){

                    if(!portraitConfigStatus){
                        RelativeLayout.LayoutParams onSuccessMessageShowViewParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        onSuccessMessageShowViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        onSuccessMessageShowViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        onSuccessMessageShowViewParams.setMargins(20,50,20,20);

                        onSuccessMessageShowView.setLayoutParams(onSuccessMessageShowViewParams);

                        RelativeLayout.LayoutParams visitAdvertiserButtonParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        visitAdvertiserButtonParams.addRule(RelativeLayout.BELOW,onSuccessMessageShowView.getId());
                        visitAdvertiserButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        visitAdvertiserButtonParams.setMargins(0,50,20,20);

                        visitAdvertiserButton.setLayoutParams(visitAdvertiserButtonParams);
                    }
                }else if(multipleOptionAnswersEnabled && !portraitConfigStatus) {
                    try {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, watchAndEngageVideoView.getId());
                        multipleOptionsLandscapeLayout.setPadding(10, 10, 10, 30);

                        if (Build.VERSION.SDK_INT < 16) {
                            multipleOptionsLandscapeLayout.setBackgroundDrawable(setCustomBackground("#FFFFFF", 5, 5, "#87CEEB"));
                        } else {
                            multipleOptionsLandscapeLayout.setBackground(setCustomBackground("#FFFFFF", 5, 5, "#87CEEB"));
                        }


                        multipleOptionsLandscapeLayout.setVisibility(View.VISIBLE);
                        multipleOptionsLandscapeLayout.bringToFront();

                        // The question view is detached from the root layout first because a view
                        // can have only one parent; adding it to the landscape panel while still
                        // attached would throw.
                        rLayout.removeView(questionTextView);
                        RelativeLayout.LayoutParams questionTextViewParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        questionTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, multipleOptionsLandscapeLayout.getId());
                        questionTextView.setPadding(20, 20, 100, 20);

                        questionTextView.setBackgroundColor(Color.WHITE);

                        questionTextView.setLayoutParams(questionTextViewParams);

                        if (multipleOptionsLandscapeLayout != null) {
                            if (questionTextView.getParent() == multipleOptionsLandscapeLayout) {
                                multipleOptionsLandscapeLayout.removeView(questionTextView);
                            }
                            multipleOptionsLandscapeLayout.addView(questionTextView);
                        }

                        RelativeLayout multipleOptionsLandscapeButtonsLayout = multipleOptionsLandscapeButtonsLayout();
                        // Each container is removed from its old parent before being re-added, so
                        // a second completion after a replay does not fail on an already-parented
                        // view.
                        if (multipleOptionsLandscapeButtonsLayout.getParent() == multipleOptionsLandscapeLayout) {
                            multipleOptionsLandscapeLayout.removeView(multipleOptionsLandscapeButtonsLayout);
                        }
                        multipleOptionsLandscapeLayout.addView(multipleOptionsLandscapeButtonsLayout);
                        Log.d("ZWE_SDK", "multipleOptionAnswersEnabled = " + multipleOptionAnswersEnabled + " portraitConfigStatus = " + portraitConfigStatus);
                        if (multipleOptionsLandscapeLayout.getParent() == rLayout) {
                            rLayout.removeView(multipleOptionsLandscapeLayout);
                        }

                        rLayout.addView(multipleOptionsLandscapeLayout, params);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(jumbledOptionsEnabled) {

                    marqueeMsgTileTextView.setVisibility(View.GONE);
                    Log.d("ZWE_SDK", "jumbledOptionsEnabled");
                    rLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    try {
                        questionTextView.setVisibility(TextView.VISIBLE);
                        answerBlocksLayout.setVisibility(RelativeLayout.VISIBLE);
                        answerBlocksLayout.bringToFront();
                        tapToSelectTextView.setVisibility(TextView.VISIBLE);
                        tapToSelectTextView.bringToFront();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    setJumbledOptionsVisibility();

                    try {
                    hintReceived = adLoader.getFormatPropValue(FormatAttribute.HINT);
                    if (hintReceived != null) {
                        Log.d("ZWE_SDK", "Hint String is " + hintReceived);
                        if (hintReceived.equalsIgnoreCase(null)) {
                            getHintButton.setVisibility(Button.GONE);
                        } else {
                            getHintButton.setVisibility(Button.VISIBLE);
                        }
                    }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // This local copy of the preferences shadows the outer one for the rest of the
                    // branch only.
                    SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE",Context.MODE_PRIVATE);
                    try{
                        // 0 is View.VISIBLE, so only views already shown are raised above the
                        // answer blocks.
                        if(questionTextView.getVisibility()==0) {
                            questionTextView.bringToFront();
                        }
                        if(showHintTextView.getVisibility()==0) {
                            showHintTextView.bringToFront();
                        }
                        if(visitAdvertiserButton.getVisibility()==0){
                            visitAdvertiserButton.bringToFront();
                        }
                        // The attempt limit is refreshed from preferences; if reading fails it
                        // falls back to 3 so the comparison below still has a limit.
                        DefaultManager.maxAttemptCounter = preferenceFile.getInt("maxAttemptCounter",DefaultManager.maxAttemptCounter);
                    }catch (Exception e){
                        DefaultManager.maxAttemptCounter = 3;
                        e.printStackTrace();
                    }

                    try {
                        // The close controls appear only after at least three pop-ups and at least
                        // the configured limit, whichever is higher. With a limit of 5, the fourth
                        // pop-up still shows nothing.
                        if (popUpLimitCounter >= DefaultManager.maxAttemptCounter && popUpLimitCounter >= 3) {
                            if (visitAdvertiserButtonOnClose.getVisibility() == View.VISIBLE) {
                                visitAdvertiserButtonOnClose.bringToFront();
                            }else if (visitAdvertiserButtonOnClose.getVisibility() == View.INVISIBLE){
                                if(advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0){
                                        visitAdvertiserButtonOnClose.setVisibility(Button.VISIBLE);
                                        visitAdvertiserButtonOnClose.bringToFront();
                                }

                            }
                            closeButton.setVisibility(View.VISIBLE);
                            closeButton.bringToFront();
                            setCircularProgressBarVisibility(ProgressBar.INVISIBLE);
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }else{
                            Log.d("ZWE_SDK","popupcounter is - "+String.valueOf(popUpLimitCounter));
                        }

                        Log.d("ZWE_SDK","WnE Activity setOnCompletionListener: " + "Current Video Position is: " + currentVideoPosition);
                        Log.d("ZWE_SDK","WnE Activity setOnCompletionListener: " + "totalVideoDuration is: " + totalVideoDuration);
                        int orient = getEngagementOrientation();
                        // Only orientation codes 1 and 0 are applied here; other codes leave the
                        // current request unchanged.
                        if (orient == 1 || orient == 0){
                            setRequestedOrientation(orient);
                        }

                        if (progressBar != null) {
                            progressBar.setVisibility(ProgressBar.GONE);
                            setCircularProgressBarVisibility(ProgressBar.GONE);
                            (circularProgressBar).setProgress(0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(multipleOptionAnswersEnabled){

                    Log.d("ZWE_SDK","multipleOptionAnswersEnabled");
                    rLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    setMultipleOptionVisibility();

                }else if(inputType){

                    Log.d("ZWE_SDK","inputType");
                    rLayout.setBackgroundColor(Color.WHITE);
                    setInputTypeVisibilityStates();

                }


                // For non-jumbled formats the close controls appear once the resumed attempt count
                // reaches the limit, but only if a wrong answer was actually given.
                if(localMaxAttempForResume >= DefaultManager.maxAttemptCounter && !jumbledOptionsEnabled) {
                    if(wrongAttemptsAttempted) {
                        if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
                            visitAdvertiserButtonOnClose.setVisibility(Button.VISIBLE);
                            visitAdvertiserButtonOnClose.bringToFront();
                        }
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.bringToFront();
                        setCircularProgressBarVisibility(ProgressBar.INVISIBLE);
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                }

                // adding occurred complete tracker callback
                if(!onCompletionCalled) {
                    Log.d("ZWE_SDK","playError - "+playError);
                    if(!playError){
                        // When the async progress task is not running, quartile trackers it would
                        // have fired are marked here so they are not lost before COMPLETE.
                        if(!isAsyncVideoProgressRunning) {
                            markOccurredProgQuartTrackers();
                        }
                        ZedoWatchAndEngage.onVideoComplete();
                        onCompletionCalled = true;
                        // A configurable Q&A page takes priority over the mandatory reward; the
                        // reward is triggered here only when no Q&A page is shown.
                        if(configurableQAState) {
                            Context context = getApplicationContext();
                            showQAPage(context);
                        }else if (preferenceFile.getBoolean("mandatoryRewardCallback", DefaultManager.mandatoryRewardCallback)) {
                            triggerReward(true);
                        }
                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.COMPLETE);
                    }
                }

                // Layout for the chosen orientation is applied after all end-card views are set
                // up, and the close button is raised last so it stays on top.
                try{
                    if(portraitConfigStatus){
                        portraitConfig();
                        closeButton.bringToFront();
                    }else{
                        landscapeConfig();
                        closeButton.bringToFront();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                Drawable.createFromPath(preferenceFile.getString("submitIconPath",DefaultManager.submitIconPath));

                if (multipleOptionAnswersEnabled && portraitConfigStatus){
                    String submitIconPath = preferenceFile.getString("submitIconPath",DefaultManager.submitIconPath);
                    // An empty or missing icon path falls back to the random colour chosen when
                    // the activity was created.
                    if(submitIconPath != null && submitIconPath.length() > 0){
                        Drawable d = Drawable.createFromPath(submitIconPath);
                        rLayout.setBackground(d);
                    }else {
                        rLayout.setBackgroundColor(Color.parseColor(randomColorString));
                    }
                }

                // With a Q&A page the success message is hidden, since the page handles the result
                // itself.
                if(configurableQAState) {
                    onSuccessMessageShowView.setVisibility(TextView.GONE);
                }

            }
        });
    }

}
