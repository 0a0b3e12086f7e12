package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;
import com.garlalin.watchandengagesdk.utils.CircularProgressBar;
import java.util.ArrayList;

public class WatchAndEngageActivity extends Activity {

    private ProgressBar progressBar;
    private Runnable progressRunnable;
    private Handler progressHandler = new Handler();
    private int position = 0;
    private int lastSavedValue;
    SharedPreferences sharedPreferencesForProgress;
    private boolean isAlreadyStarted = false;
    private boolean wrongAttemptsAttempted = false;
    boolean isRewarded = false;
    boolean onCompletionCalled = false;

    private CircularProgressBar circularProgressBar;

    String advertiserLandingPage;
    Button[] answerCubesButton;
    Button closeButton;
    int localMaxAttempForResume;
    TextView marqueeMsgTileTextView;
    RelativeLayout optionBlocksLayout;
    Button[] optionCubesButton;
    Button replayButton;
    int totalVideoDuration;
    Button visitAdvertiserButtonOnClose;
    VideoView watchAndEngageVideoView;
    String cubeAnswer = "";
    int baseFont = 0;
    int blockLength = 0;
    int characterPositionCounter = 0;
    int charactersTobeShownIndex = 2;
    MediaPlayer mediaPlayer = null;
    ArrayList<String> mySpacesInWordsList = new ArrayList<>();

    /**
     * Returns true only when all eight option icon paths (a normal and an error image for each of
     * four options) are stored as non-empty strings. The first missing or empty one stops the loop
     * and gives false. If a read throws, result keeps whatever value it had at that moment.
     */
    private boolean checkIsMultipleOptionsButtonsAvailable() {
        boolean result = false;

        try {
            SharedPreferences zwe;
            zwe = getApplicationContext().getSharedPreferences("ZWE", 0);

            String[] arrayImages = {
                    "firstOptionIconPath",
                    "firstOptionIconErrPath",
                    "secondOptionIconPath",
                    "secondOptionIconErrPath",
                    "thirdOptionIconPath",
                    "thirdOptionIconErrPath",
                    "fourthOptionIconPath",
                    "fourthOptionIconErrPath"
            };

            for (int i = 0; i < arrayImages.length; ++i) {
                String button = zwe.getString(arrayImages[i], "");

                if (button != null && button.length() > 0) {
                    result = true;
                    Log.d("ZWE_SDK", "image button name " + arrayImages[i] + " path " + button);
                } else {
                    result = false;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ZWE_SDK", "all button images downloaded = " + result);

        return result;
    }
    /**
     * Acts only once the attempt count reaches DefaultManager.maxAttemptCounter. The count is kept
     * in localMaxAttempForResume for restoring state on resume.
     */
    private void showVisitAdvertiserButton(int localMaxAttemptCounter) {
        if (localMaxAttemptCounter >= DefaultManager.maxAttemptCounter) {
            wrongAttemptsAttempted = true;
            localMaxAttempForResume = localMaxAttemptCounter;
            RelativeLayout.LayoutParams marqueeMsgLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            marqueeMsgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, watchAndEngageVideoView.getId());
            marqueeMsgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, watchAndEngageVideoView.getId());
            visitAdvertiserButtonOnClose.setBackgroundColor(Color.parseColor("#CC2980b9"));

            // The visit button shows only when a non-blank landing page is set.
            if (advertiserLandingPage != null &&
                    advertiserLandingPage.trim().length() > 0) {
                visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
                visitAdvertiserButtonOnClose.bringToFront();
            } else {
                visitAdvertiserButtonOnClose.setVisibility(View.GONE);
            }
            Log.d("ZWE_SDK", " DefaultManager.maxAttemptCounter = " + DefaultManager.maxAttemptCounter);

            // While the video is still playing and the circular timer is enabled, a hidden close
            // button stays hidden and the timer is marked as finished with attempts. Otherwise the
            // close button replaces the timer.
            if (watchAndEngageVideoView.isPlaying() && DefaultManager.shouldShowCircularProgressBar) {
                if (closeButton.getVisibility() != View.VISIBLE)
                {
                    circularProgressBar.setMaxAttempCounterReached(true);
                    circularProgressBar.setVisibility(View.VISIBLE);
                    circularProgressBar.bringToFront();
                }
                else {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.bringToFront();
                    circularProgressBar.setVisibility(View.GONE);
                }
            } else {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.bringToFront();
                circularProgressBar.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            // The close button is raised after the visit button, so it ends up on top where the
            // two overlap.
            visitAdvertiserButtonOnClose.bringToFront();
            closeButton.bringToFront();
            visitAdvertiserButtonOnClose.setLayoutParams(marqueeMsgLayoutParams);
        }
    }

    private void changeProgressBarColor(int color) {
        // mutate() keeps the color filter from spreading to other views that share the same
        // drawable state.
        Drawable progressBarDrawable = progressBar.getProgressDrawable().mutate();
        progressBarDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressBarDrawable);
    }

    /**
     * Integer percent, truncated; a zero or negative duration gives 0. Example: 15000 ms of 30000
     * ms gives 50, and 29999 ms gives 99. currentValue * 100 overflows int above about 21.4
     * million ms.
     */
    private int calculatePercentage(int totalDuration, int currentValue) {
        return totalDuration > 0 ? (currentValue * 100 / totalDuration) : 0;
    }



    private void setCircularProgressBarVisibility(int visibility)
    {
        if(circularProgressBar!=null) {
            circularProgressBar.setVisibility(visibility);
        }
    }

    private void setReplayButtonVisibility(int visibility)
    {
        if(replayButton!=null) {
            if(visibility==View.VISIBLE) {
                replayButton.setVisibility(visibility);
                replayButton.bringToFront();
            }
            else
            {
                replayButton.setVisibility(visibility);
            }
        }
    }

    private RelativeLayout.LayoutParams getCircularProgressBarParams(RelativeLayout.LayoutParams layoutParams){
        int cpWidth  = 0;
        int cpHeight =0;

        double sizeInInches = getScreenSizeInInches();
        double densityScale = getDensityScale();

        Log.d("ZWE_SDK","ProgressBar - Device size => " + sizeInInches +
                ", DensityScale => " + densityScale);

        // The 4.5 inch diagonal is the split between large and small screens, used here and in
        // addOptionCubes.
        if(sizeInInches>=4.5) {
            cpWidth = (int) (41.7 * densityScale);
            cpHeight = (int) (41.7 * densityScale);
        }else if (sizeInInches < 4.5) {
            cpWidth  = (int)(40* densityScale);
            cpHeight = (int)(40* densityScale);
        }

        Log.d("ZWE_SDK","ProgressBar - setup initial width => " + cpWidth +
                ", height => " + cpHeight);
        // A width of exactly 41 only comes from 41.7 * density truncated on a large screen with
        // density 1.0; that case is set to 60. Any other size under 83 is raised to 83. Example: a
        // small screen at density 2.0 gives 80, which becomes 83. A large screen at density 2.0
        // gives 83.4, truncated to 83, which is kept.
        if(cpHeight<83 && cpWidth <83  &&  cpWidth==41){
            cpHeight = 60;
            cpWidth = 60;
        }else if(cpHeight<83 && cpWidth <83){
            cpHeight = 83;
            cpWidth = 83;
            Log.d("ZWE_SDK","ProgressBar - Default size set  => " + cpWidth +
                    ", height => " + cpHeight);
        }
        Log.d("ZWE_SDK","ProgressBar - setup final width  => " + cpWidth +
                ", height => " + cpHeight);
        RelativeLayout.LayoutParams circularProgressBarLayout = new RelativeLayout.LayoutParams(
                cpWidth,
                cpHeight);

        circularProgressBarLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, watchAndEngageVideoView.getId());

        if (getScreenSizeInInches() >= 4.5) {
            circularProgressBar.setPadding(20,15,15,15);
            // Only widths above 83 get the thicker ring. Example: density 3.0 on a large screen
            // gives 125.
            if(cpWidth>83) {
                circularProgressBar.setProgressWidth(10);
                circularProgressBar.setTextStrokeSize(3);
            }else{
                circularProgressBar.setProgressWidth(5);
                circularProgressBar.setTextStrokeSize(2);
            }
            circularProgressBarLayout.setMargins(0, 17, 20, 0);
        } else if (getScreenSizeInInches() < 4.5) {

            circularProgressBar.setProgressWidth(5);
            circularProgressBar.setTextStrokeSize(2);
            circularProgressBarLayout.setMargins(0, 20, 10, 0);
        }
        return circularProgressBarLayout;
    }

    /**
     * Polls every 100 ms. The runnable reposts itself only in the else branch, so once playback
     * stops without focus, or the replay button shows, polling ends and the timer overlays are
     * hidden.
     */
    private void setProgressBarTimer(){
        try {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if(watchAndEngageVideoView.isPlaying()) {
                        position = mediaPlayer.getCurrentPosition();
                        // The saved position only moves forward. A player position lower than the
                        // last saved one, for example after a seek back, keeps the higher value
                        // stored.
                        if (position >= lastSavedValue) {
                            lastSavedValue = position;
                            savePosition(position);
                        } else {
                            savePosition(lastSavedValue);
                        }
                    }

                    if(!watchAndEngageVideoView.isPlaying() && !watchAndEngageVideoView.isFocused() || replayButton.getVisibility() == View.VISIBLE){
                        circularProgressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        marqueeMsgTileTextView.setVisibility(View.GONE);
                    }
                    else {
                        progressHandler.postDelayed(this, 100);
                        if (getSavedPosition() != 0) {
                            progressBar.setProgress(getSavedPosition());

                                // Whole seconds left, truncated. Example: 30000 ms total at 12500
                                // ms played gives 17.
                                int timeRemained = (totalVideoDuration - getSavedPosition()) / 1000;
                                circularProgressBar.setDrawTextValue(timeRemained);
                                circularProgressBar.setProgress(calculatePercentage(totalVideoDuration, getSavedPosition()));

                            // messageTimer is in seconds. The marquee hides once playback passes
                            // it.
                            if(getSavedPosition() >= (DefaultManager.messageTimer * 1000)) {
                                marqueeMsgTileTextView.setVisibility(View.GONE);

                            }
                        }
                    }
                }
            };
        }catch(IllegalStateException ex){
            ex.printStackTrace();
        }
        progressHandler.postDelayed(progressRunnable, 100);
        // Set after the first post, so callers can tell the polling loop has been started.
        isAlreadyStarted = true;
    }

    private void savePosition(int pausedPosition) {
        SharedPreferences.Editor editor = sharedPreferencesForProgress.edit();
        editor.putInt("pausePosition", pausedPosition);
        editor.commit();
        editor.apply();
    }

    private int getSavedPosition() {
        // Before anything has been stored, this falls back to the in-memory position.
        return sharedPreferencesForProgress.contains("pausePosition") ? sharedPreferencesForProgress.getInt("pausePosition", 0) : position;

    }

    /**
     * A reward fires at most once, because isRewarded latches. It fires only after
     * onCompletionCalled is set. The stored preference overrides the DefaultManager default for
     * whether a wrong answer still earns it.
     */
    private void triggerReward(boolean isAnswerCorrect){
        SharedPreferences zwe = getApplicationContext().getSharedPreferences("ZWE", 0);
        boolean mandatoryReward = zwe.getBoolean("mandatoryRewardCallback", DefaultManager.mandatoryRewardCallback);

        if(onCompletionCalled == true && isRewarded == false ){

            //If  mandatory reward is true  then always trigger reward
            if(mandatoryReward){
                ZedoWatchAndEngage.onRewarded();
                isRewarded = true;
            }else
                //Otherwise trigger reward only for a correct answer
                if(isAnswerCorrect){
                    ZedoWatchAndEngage.onRewarded();
                    isRewarded = true;
                }

        }
    }
    /**
     * The delayed close button is scheduled only when no attempts have been used. closeButtonAfter
     * is in seconds.
     */
    private void showCloseButton(final int localMaxAttemptCounter) {
        if(localMaxAttemptCounter ==0){
            watchAndEngageVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(View.VISIBLE);
                    Log.i("ZWE_SDK", "Inside show close button");
                }
            }, DefaultManager.closeButtonAfter * 1000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            Log.d("ZWE_SDK", "Orientation now is Landscape!");

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            Log.d("ZWE_SDK", "Orientation now is Portrait!");

        }
    }

    /**
     * Stores each space's index as a string. Entries accumulate across calls, because the list is
     * never cleared here.
     */
    private void findWhereAreSpacesInString(String cubeAnswer) {

        for (int i = 0; i < cubeAnswer.length(); i += 1) {

            if (Character.toString(cubeAnswer.charAt(i)).equalsIgnoreCase(" ")) {
                mySpacesInWordsList.add(String.valueOf(i));
            }
        }
    }

    /**
     * length must not exceed answerCubesButton.length.
     */
    private void showLettersTobePrefilled(int length) {

        for (int i = 0; i < length; ++i) {
            answerCubesButton[i].setTextColor(Color.parseColor("#FFFFFF"));
            answerCubesButton[i].setBackground(setCustomBackground("#2980b9", 10, 3, "#FFFFFF"));
            answerCubesButton[i].setShadowLayer(5, 3,
                    3, Color.parseColor("#2980b9"));
        }

    }
    private double getDensityScale(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    private double getScreenSizeInInches(){

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Log.d("ZWE_SDK", "width=" + width);
        Log.d("ZWE_SDK", "height=" + height);
        Log.d("ZWE_SDK", "dm.xdpi=" + dm.xdpi);
        Log.d("ZWE_SDK", "dm.ydpi=" + dm.ydpi);
        Log.d("ZWE_SDK", "dm.density=" + dm.density);
        Log.d("ZWE_SDK", "dm.densityDpi=" + dm.densityDpi);

        double x_dpi = dm.xdpi;
        double y_dpi = dm.ydpi;
        double realDensityDPI =(x_dpi + y_dpi) / 2.0f;
        // Takes the midpoint between the measured dpi and the bucketed densityDpi. Example: xdpi
        // 400 and ydpi 404 give 402; with densityDpi 420 the mean is 411. A 1080x1920 screen then
        // measures about 2.63 by 4.67 inches, so the diagonal is about 5.36 inches.
        double meanDensityDPI = realDensityDPI + (dm.densityDpi - realDensityDPI)/2;

        double wi = (double) width / (double) meanDensityDPI;
        double hi = (double) height / (double) meanDensityDPI;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);

        Log.d("ZWE_SDK", "x=" + x);
        Log.d("ZWE_SDK", "y=" + y);
        double screenInches = Math.sqrt(x + y);
        Log.i("ZWE_SDK", "Screen Size in Inches: " + String.valueOf(screenInches));
        return screenInches;
    }

    /**
     * View.generateViewId needs API 17.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void addOptionCubes(final int length) {
        String mixedString;
        // Answers longer than 8 characters leave the first charactersTobeShownIndex characters out
        // of the shuffle, since those are shown prefilled. Example: length 10 gives 8 option
        // cubes. Shorter answers shuffle every character.
        if (length > 8) {
            mixedString = shuffle(cubeAnswer.substring(charactersTobeShownIndex));
            characterPositionCounter = 2;
            blockLength = length - charactersTobeShownIndex;
        } else {
            mixedString = shuffle(cubeAnswer);
            blockLength = length;


        }

        Log.d("ZWE_SDK", "String to be shuffled - " + mixedString);

        // mixedString must hold at least blockLength characters for the charAt calls below.
        optionCubesButton = new Button[blockLength];

        int optionButtonSize = 0;
        int answerButtonSize = 0;
        int fontsize = 0;

        double sizeInInches = getScreenSizeInInches();
        double densityScale  = getDensityScale();

        // More cubes mean smaller buttons and font. Small screens use a lower font offset from
        // baseFont at each tier.
        if (sizeInInches >= 4.5) {

            if (blockLength > 10) {

                fontsize = baseFont-4;
                optionButtonSize = (int)(30*densityScale);
                answerButtonSize = (int)(30*densityScale);
            } else if (blockLength > 8 && blockLength <= 10) {

                fontsize = baseFont-2;
                optionButtonSize = (int)(35* densityScale);
                answerButtonSize = (int)(35* densityScale);
            } else if (blockLength <= 8) {
                fontsize = baseFont;
                optionButtonSize = (int)(40*densityScale);
                answerButtonSize = (int)(40*densityScale);

            }
        } else if (sizeInInches < 4.5) {

            if (blockLength > 10) {

                fontsize = baseFont-10;
                optionButtonSize = (int)(30*densityScale);
                answerButtonSize = (int)(30*densityScale);
            } else if (blockLength > 8 && blockLength <= 10) {

                fontsize = baseFont-8;
                optionButtonSize = (int)(40*densityScale);
                answerButtonSize = (int)(40*densityScale);

            } else if (blockLength <= 8) {
                fontsize = baseFont-6;
                optionButtonSize = (int)(45*densityScale);
                answerButtonSize = (int)(45*densityScale);
            }
        }
        for (int i = 0; i < blockLength; ++i) {
            optionCubesButton[i] = new Button(this);
            // Unique ids are needed because the BELOW and RIGHT_OF rules refer to earlier cubes by
            // id.
            optionCubesButton[i].setId(View.generateViewId());
            // The tag holds the cube's index in optionCubesButton.
            optionCubesButton[i].setTag(i);
            optionCubesButton[i].setTextSize(fontsize);
            optionCubesButton[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            RelativeLayout.LayoutParams optionCubesButtonParams = new RelativeLayout.LayoutParams(optionButtonSize, answerButtonSize);

            // Cubes 0 to 7 form the first row, each right of the one before. Cube 8 sits below
            // cube 0. Cubes 9 to 15 sit below cube i-8 and right of cube i-1, forming a second row
            // of up to 8. Indices above 15 get no position rule.
            if (i == 0 || i > 7) {

                if (i == 8) {

                    optionCubesButtonParams.addRule(RelativeLayout.BELOW, optionCubesButton[0].getId());
                }
                if (i == 9) {
                    optionCubesButtonParams.addRule(RelativeLayout.BELOW, optionCubesButton[1].getId()
                    );
                    optionCubesButtonParams.addRule(RelativeLayout.RIGHT_OF,optionCubesButton[8].getId());
                }
                if (i == 10) {
                    optionCubesButtonParams.addRule(RelativeLayout.BELOW, optionCubesButton[2].getId()
                    );
                    optionCubesButtonParams.addRule(RelativeLayout.RIGHT_OF,optionCubesButton[9].getId());
                }
                if (i == 11) {
                    optionCubesButtonParams.addRule(RelativeLayout.BELOW, optionCubesButton[3].getId()
                    );
                    optionCubesButtonParams.addRule(RelativeLayout.RIGHT_OF,optionCubesButton[10].getId());
                }
                if (i == 12) {
                    optionCubesButtonParams.addRule(RelativeLayout.BELOW, optionCubesButton[4].getId()
                    );
                    optionCubesButtonParams.addRule(RelativeLayout.RIGHT_OF,optionCubesButton[11].getId());
                }
                if (i == 13) {
                    optionCubesButtonParams.addRule(RelativeLayout.BELOW, optionCubesButton[5].getId()
                    );
                    optionCubesButtonParams.addRule(RelativeLayout.RIGHT_OF,optionCubesButton[12].getId());
                }
                if (i == 14) {
                    optionCubesButtonParams.addRule(RelativeLayout.BELOW, optionCubesButton[6].getId()
                    );
                    optionCubesButtonParams.addRule(RelativeLayout.RIGHT_OF,optionCubesButton[13].getId());
                }
                if (i == 15) {
                    optionCubesButtonParams.addRule(RelativeLayout.BELOW, optionCubesButton[7].getId()
                    );
                    optionCubesButtonParams.addRule(RelativeLayout.RIGHT_OF,optionCubesButton[14].getId());
                }

            } else {
                optionCubesButtonParams.addRule(RelativeLayout.RIGHT_OF, optionCubesButton[i - 1].getId());
            }

            optionCubesButtonParams.setMargins(5, 5, 5, 5);

            optionCubesButton[i].setPadding(5, 5, 5, 5);

            Typeface typeFace = Typeface.DEFAULT;
            SharedPreferences zwe = getApplicationContext().getSharedPreferences("ZWE", 0);
            String fontFilePath = zwe.getString("fontFilePath", DefaultManager.fontFilePath);

            if(fontFilePath!=null && fontFilePath.trim().length()>0) {
                typeFace = Typeface.createFromFile(fontFilePath);
            }else{
                typeFace = Typeface.DEFAULT;
            }
            typeFace = Typeface.DEFAULT_BOLD;
            optionCubesButton[i].setTypeface(typeFace);

            optionCubesButton[i].setTextColor(Color.parseColor("#FFFFFF"));
            optionCubesButton[i].setBackground(setCustomBackground("#2980b9", 10, 4, "#000000"));

            optionCubesButton[i].setText(Character.toString(mixedString.charAt(i)));
            optionCubesButton[i].setVisibility(View.VISIBLE);

            optionBlocksLayout.addView(optionCubesButton[i], optionCubesButtonParams);

        }


    }
}
