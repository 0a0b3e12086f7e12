package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.watchandengagesdk.DefaultManager;
import java.util.Random;

public class WatchAndEngageActivity extends Activity  {

    int baseFont = 0;
    int closeButtonWidth = 0;
    int closeButtonHeight = 0;
    int imgWidth, imgHeight;
    int bdWidth, bdHeight;
    int api_version;
    String questionText;
    String advertiserLandingPage;
    VideoView watchAndEngageVideoView;
    Button closeButton;
    Button visitAdvertiserButton;
    TextView questionTextView;
    RelativeLayout rLayout;
    RelativeLayout fifteenLetterLayOut;
    TextView marqueeMsgTileTextView;
    Button submitAnswerButton;
    Button getHintButton;
    TextView showHintTextView;
    TextView tapToSelectTextView;
    TextView hintTextView;
    RelativeLayout optionBlocksLayout;
    Button replayButton;
    Button visitAdvertiserButtonOnClose;
    EditText answerFieldEditText;
    RelativeLayout answerBlocksLayout;
    RelativeLayout multipleOptionsLandscapeLayout;
    TextView onSuccessMessageShowView;
    /**
     * The color is picked once when the activity is created, so the fifteen-letter container and
     * the question background set from it always match, and they keep that color on every later
     * reconfiguration.
     */
    String randomColorString = array[new Random().nextInt(array.length)];
    String hintReceived = "";
    boolean multipleOptionAnswersEnabled = true;
    boolean inputType = false;
    boolean answerHintStatus = false;
    boolean onCorrectAnswerCalled = false;
    boolean portraitConfigStatus = true;
    boolean isOrientationFixed = false;
    boolean isFifteenLetterLayOutConfig = false;
    boolean jumbledOptionsEnabled = true;
    boolean configurableQAState = false;
    AdLoader adLoader = null;

    @RequiresApi(api = 17)
    private void portraitConfig() {

        Log.d("ZWE_SDK", "portraitConfig()");

        // Sizes must be computed before anything below reads baseFont or the button dimensions.
        performMath();

        // The video view's existing params are changed in place, so dropping centering here also
        // affects any later layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watchAndEngageVideoView.getLayoutParams();
        // removeRule needs API 17, which is why both configuration methods carry that annotation.
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);

        goImmersive();
        Log.d("ZWE_SDK", "isOrientationFixed - " + isOrientationFixed);
        Log.d("ZWE_SDK", "questionText - " + questionText);
        Log.d("ZWE_SDK", "multipleOptionAnswersEnabled - " + multipleOptionAnswersEnabled);
        Log.d("ZWE_SDK", "jumbledOptionsEnabled - " + jumbledOptionsEnabled);

        //Entering the configuration.
        if (isOrientationFixed) {
            // The orientation is locked only when the ad asks for it; otherwise rotation stays
            // free and the other configuration can run.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (!configurableQAState) {
            SharedPreferences s = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
            // The attempt counter is reloaded from the "ZWE" preferences on every configuration
            // pass. The current static value is the fallback when nothing is stored, so another
            // screen's write takes effect here.
            DefaultManager.maxAttemptCounter = s.getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);

            // With no attempts left, the close button is shown and brought forward. The
            // landing-page button is also offered, but only when both a question and a landing
            // page exist.
            if (DefaultManager.maxAttemptCounter == 0) {
                if (questionText != null && questionText.trim().length() > 0) {
                    if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
                        RelativeLayout.LayoutParams visitAdvertiserButtonOnCloseParam = (RelativeLayout.LayoutParams) visitAdvertiserButtonOnClose
                                .getLayoutParams();
                        visitAdvertiserButtonOnCloseParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, watchAndEngageVideoView.getId());
                        visitAdvertiserButtonOnCloseParam.addRule(RelativeLayout.CENTER_HORIZONTAL, watchAndEngageVideoView.getId());
                        visitAdvertiserButtonOnClose.setLayoutParams(visitAdvertiserButtonOnCloseParam);
                        visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
                        visitAdvertiserButtonOnClose.bringToFront();
                    }
                }

                showCloseButton(DefaultManager.maxAttemptCounter);
                closeButton.bringToFront();
            }
            // A blank or missing question counts as already answered. correctAnswer runs only on
            // API 19 and above, while the reward is triggered on every version.
            if (questionText == null || questionText.trim().length() == 0) {
                if(Build.VERSION.SDK_INT >=19) {
                    correctAnswer(null);
                }
                triggerReward(true);
            }

            // The multiple-option, jumbled and input-type branches are independent checks, not an
            // if/else chain. If more than one flag is set, later branches override the visibility
            // set by earlier ones.
            if(multipleOptionAnswersEnabled)
            {
                marqueeMsgTileTextView.setVisibility(View.GONE);
                setMultipleOptionVisibility();
                setReplayButtonVisibility(View.VISIBLE);
            }

            if(jumbledOptionsEnabled)
            {
                setJumbledOptionsVisibility();
                hintTextView.setVisibility(View.GONE);
                marqueeMsgTileTextView.setVisibility(View.GONE);

                if(answerHintStatus)
                {
                    getHintButton.setVisibility(View.VISIBLE);
                }

            }

            Log.d("test", "inputType   ==========" + inputType);
            if (inputType) {
                setInputTypeVisibilityStates();
            }

        }
        // The root is redrawn once after all visibility and param changes instead of after each
        // one.
        rLayout.invalidate();
    }
    @RequiresApi(api = 17)
    private void landscapeConfig() {
        Log.d("ZWE_SDK", "landscapeConfig()");
        if (isOrientationFixed) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (!configurableQAState) {

            //Enter JUMBLED configuration
            if(jumbledOptionsEnabled)
            {
                //Make sure none of the option fields are blocked by others.
                optionBlocksLayout.bringToFront();
                answerBlocksLayout.bringToFront();
                getHintButton.bringToFront();
                tapToSelectTextView.bringToFront();
                showHintTextView.bringToFront();


                questionTextView.setVisibility(View.VISIBLE);
                hintTextView.setVisibility(View.GONE);
                answerFieldEditText.setVisibility(View.GONE);
                submitAnswerButton.setVisibility(View.GONE);
                marqueeMsgTileTextView.setVisibility(View.GONE);
                questionTextView.setTextColor(Color.WHITE);
                questionTextView.setBackgroundColor(Color.parseColor("#33000000"));
                questionTextView.setGravity(4);
                tapToSelectTextView.setBackgroundColor(Color.parseColor("#33000000"));
                optionBlocksLayout.setBackgroundColor(Color.parseColor("#33000000"));

                //Question text.
                RelativeLayout.LayoutParams questionTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The question is anchored above the answer blocks, which are anchored above the
                // show-hint view, then tap-to-select, then the option blocks at the bottom. Each
                // of these rules depends on the view it names keeping its id.
                questionTextViewParams.addRule(RelativeLayout.ABOVE, answerBlocksLayout.getId());
                questionTextViewParams.setMargins(0, 20, 0, 0);
                questionTextView.setTextColor(Color.BLACK);
                questionTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                questionTextView.setGravity(4);
                questionTextView.setBackgroundColor(Color.WHITE);
                questionTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                questionTextView.setLayoutParams(questionTextViewParams);


                //Get hint text view displayed at the right side of answer field. NOT the hint text.
                RelativeLayout.LayoutParams getHintTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                getHintTextViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, answerBlocksLayout.getId());
                getHintTextViewParams.addRule(RelativeLayout.ALIGN_RIGHT, answerBlocksLayout.getId());
                getHintButton.setBackground(setCustomBackground("#ff6289", 0, 0, "#000000"));
                getHintButton.setLayoutParams(getHintTextViewParams);
                getHintButton.bringToFront();

                try
                {
                    // A null hint hides the hint button. If the lookup throws, the button keeps
                    // whatever visibility it already had.
                    hintReceived = adLoader.getFormatPropValue(FormatAttribute.HINT);

                    if(hintReceived == null)
                    {
                        getHintButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        getHintButton.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                //Choose your option at the Bottom.
                //Option Blocks
                RelativeLayout.LayoutParams optionBlocksLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                optionBlocksLayoutParams.setMargins(0,0,0,0);

                optionBlocksLayout.setGravity(Gravity.CENTER);


                optionBlocksLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                optionBlocksLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                optionBlocksLayout.setLayoutParams(optionBlocksLayoutParams);
                optionBlocksLayout.setBackgroundColor(Color.WHITE);


                //TapToSelect text view

                RelativeLayout.LayoutParams tapToSelectTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                tapToSelectTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tapToSelectTextViewParams.addRule(RelativeLayout.ABOVE, optionBlocksLayout.getId());
                tapToSelectTextViewParams.setMargins(0, 0, 0, 0);


                tapToSelectTextView.setLayoutParams(tapToSelectTextViewParams);
                tapToSelectTextView.setBackgroundColor(Color.WHITE);


                //ShowHint text view

                RelativeLayout.LayoutParams showHintParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                showHintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                showHintParams.addRule(RelativeLayout.ABOVE, tapToSelectTextView.getId());
                showHintParams.setMargins(0, 0, 0, 0);


                showHintTextView.setLayoutParams(showHintParams);
                showHintTextView.setBackgroundColor(Color.WHITE);


                //The answer area that displays the Jumbled word and a hint text

                RelativeLayout.LayoutParams newanswerBlockParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                newanswerBlockParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                newanswerBlockParms.addRule(RelativeLayout.ABOVE, showHintTextView.getId());
                newanswerBlockParms.setMargins(0, 0, 0, 0);

                answerBlocksLayout.setLayoutParams(newanswerBlockParms);


                showHintTextView.setBackgroundColor(Color.WHITE);
                showHintTextView.setVisibility(View.VISIBLE);
                showHintTextView.setTextColor(Color.WHITE);

                RelativeLayout.LayoutParams visitAdvertiserButtonOnCloseParam = (RelativeLayout.LayoutParams) visitAdvertiserButtonOnClose
                        .getLayoutParams();
                visitAdvertiserButtonOnCloseParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, watchAndEngageVideoView.getId());
                visitAdvertiserButtonOnCloseParam.addRule(RelativeLayout.CENTER_HORIZONTAL, watchAndEngageVideoView.getId());
                visitAdvertiserButtonOnClose.setLayoutParams(visitAdvertiserButtonOnCloseParam);

            }

            else {
                // In the non-jumbled branch, an empty question triggers the same
                // answered-and-reward path as in portrait, instead of laying out the input fields.
                if (questionText == null || questionText.trim().length() == 0) {

                    if(Build.VERSION.SDK_INT >= 19)
                    {
                        correctAnswer(null);
                    }

                    triggerReward(true);
                } else {
                    // The input-type layout moves the question, answer field, submit button,
                    // landing-page button and hint into one container pinned to the top of the
                    // parent. The jumbled and option views are hidden so they do not overlap it.
                    if (inputType == true) {

                        RelativeLayout.LayoutParams onSuccessMessageShowViewparams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        onSuccessMessageShowViewparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        onSuccessMessageShowViewparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        onSuccessMessageShowViewparams.setMargins(20, 10, 20, 10);
                        onSuccessMessageShowView.setLayoutParams(onSuccessMessageShowViewparams);

                        RelativeLayout.LayoutParams onVisitBtnSuccessMessageviewparams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        onVisitBtnSuccessMessageviewparams.addRule(RelativeLayout.BELOW, onSuccessMessageShowView.getId());
                        onVisitBtnSuccessMessageviewparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        onVisitBtnSuccessMessageviewparams.setMargins(0, 50, 20, 20);

                        visitAdvertiserButton.setLayoutParams(onVisitBtnSuccessMessageviewparams);

                        Log.d("Input type enabled", "TRUE!!!!!");

                        optionBlocksLayout.setVisibility(View.GONE);
                        answerBlocksLayout.setVisibility(View.GONE);
                        tapToSelectTextView.setVisibility(View.GONE);
                        getHintButton.setVisibility(View.GONE);
                        showHintTextView.setVisibility(View.GONE);

                        questionTextView.setVisibility(View.VISIBLE);
                        questionTextView.bringToFront();
                        RelativeLayout.LayoutParams RLParamsForMainlayout = null;
                        try {
                            // The fifteen-letter container is built only on the first landscape
                            // pass. Later passes skip every addView below and only reposition and
                            // restyle views that already sit inside it.
                            if (!isFifteenLetterLayOutConfig) {
                                fifteenLetterLayOut = new RelativeLayout(this);
                                RLParamsForMainlayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                RLParamsForMainlayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                fifteenLetterLayOut.setBackgroundColor(Color.parseColor(randomColorString));
                            }

                            // Each view is detached from rLayout before it is added to the new
                            // container, because a view with a parent cannot be added elsewhere.
                            // On later passes the view's parent is the container, so this
                            // removeView does nothing and the view stays where it is.
                            rLayout.removeView(questionTextView);

                            RelativeLayout.LayoutParams questionTextViewParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            questionTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, watchAndEngageVideoView.getId());
                            questionTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, watchAndEngageVideoView.getId());
                            questionTextViewParams.setMargins(50, 20, 10, 10);

                            questionTextView.setLayoutParams(questionTextViewParams);
                            questionTextView.setBackgroundColor(Color.parseColor(randomColorString));
                            questionTextView.setTextColor(Color.WHITE);

                            if (!isFifteenLetterLayOutConfig) {
                                fifteenLetterLayOut.addView(questionTextView, questionTextViewParams);
                            }
                            rLayout.removeView(answerFieldEditText);

                            RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Children of the container are chained to each other: the answer
                            // field sits below the question, submit sits below the field, the
                            // landing-page button sits right of submit, and the hint sits right of
                            // that button.
                            editTextParams.addRule(RelativeLayout.BELOW, questionTextView.getId());
                            editTextParams.setMargins(50, 10, 25, 10);

                            answerFieldEditText.setLayoutParams(editTextParams);
                            answerFieldEditText.setBackgroundColor(Color.WHITE);

                            if (!isFifteenLetterLayOutConfig) {
                                fifteenLetterLayOut.addView(answerFieldEditText, editTextParams);
                            }

                            rLayout.removeView(submitAnswerButton);

                            RelativeLayout.LayoutParams submitAnswerButtonParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            submitAnswerButtonParams.addRule(RelativeLayout.BELOW, answerFieldEditText.getId());
                            submitAnswerButtonParams.setMargins(50, 10, 10, 10);

                            submitAnswerButton.setLayoutParams(submitAnswerButtonParams);
                            submitAnswerButton.setBackgroundColor(Color.parseColor("#99000000"));

                            if (!isFifteenLetterLayOutConfig) {
                                fifteenLetterLayOut.addView(submitAnswerButton, submitAnswerButtonParams);
                            }
                            rLayout.removeView(visitAdvertiserButtonOnClose);

                            RelativeLayout.LayoutParams vbccParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            vbccParams.addRule(RelativeLayout.BELOW, answerFieldEditText.getId());
                            vbccParams.addRule(RelativeLayout.RIGHT_OF, submitAnswerButton.getId());
                            vbccParams.setMargins(25, 10, 10, 10);

                            visitAdvertiserButtonOnClose.setLayoutParams(vbccParams);
                            visitAdvertiserButtonOnClose.setPadding(20, 20, 20, 20);
                            // The size comes from baseFont, which only performMath sets. For
                            // example, the mdpi base of 18 gives 12 here.
                            visitAdvertiserButtonOnClose.setTextSize(baseFont - 6);
                            visitAdvertiserButtonOnClose.setBackgroundColor(Color.parseColor("#99000000"));

                            if (!isFifteenLetterLayOutConfig) {
                                fifteenLetterLayOut.addView(visitAdvertiserButtonOnClose, vbccParams);
                            }
                            rLayout.removeView(hintTextView);

                            RelativeLayout.LayoutParams hintTextViewParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            hintTextViewParams.addRule(RelativeLayout.BELOW, answerFieldEditText.getId());
                            hintTextViewParams.addRule(RelativeLayout.RIGHT_OF, visitAdvertiserButtonOnClose.getId());
                            hintTextView.setTextColor(Color.WHITE);

                            if (!isFifteenLetterLayOutConfig) {
                                fifteenLetterLayOut.addView(hintTextView, hintTextViewParams);
                            }

                            if (!isFifteenLetterLayOutConfig) {
                                // RLParamsForMainlayout is non-null only on the first pass, and
                                // this is the only place it is used. That is why the addView is
                                // guarded by the same flag that created it.
                                rLayout.addView(fifteenLetterLayOut, RLParamsForMainlayout);
                            }
                            fifteenLetterLayOut.setVisibility(View.VISIBLE);
                            fifteenLetterLayOut.bringToFront();
                            // The flag is set only after every step above succeeds. If any step
                            // throws, it stays false and the next landscape pass builds a new
                            // container.
                            isFifteenLetterLayOutConfig = true;
                        } catch (Exception ae) {
                            ae.printStackTrace();
                        }

                        // The replay button reuses the close button's density-based size, so it is
                        // 30 by 30 on mdpi and 80 by 80 on xxhdpi and above.
                        RelativeLayout.LayoutParams replayBtnParams = new RelativeLayout.LayoutParams(closeButtonWidth,
                                closeButtonHeight);

                        replayBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        replayBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        replayBtnParams.setMargins(0, 0, 0, 0);

                        replayButton.setLayoutParams(replayBtnParams);

                        if (answerHintStatus == true) {
                            hintTextView.setVisibility(View.VISIBLE);
                            hintTextView.bringToFront();
                        }


                        answerFieldEditText.setVisibility(View.VISIBLE);
                        answerFieldEditText.bringToFront();
                        submitAnswerButton.setVisibility(View.VISIBLE);
                        submitAnswerButton.bringToFront();
                        marqueeMsgTileTextView.setVisibility(View.GONE);
                        setReplayButtonVisibility(View.VISIBLE);

                        // Once the answer has been accepted, the input container and the replay
                        // button stay hidden even though the steps above just made parts of them
                        // visible. This check has to stay after those steps.
                        if (onCorrectAnswerCalled == true && isFifteenLetterLayOutConfig == true) {
                            fifteenLetterLayOut.setVisibility(View.GONE);
                            setReplayButtonVisibility(View.GONE);
                        }
                    }
                }

            if (multipleOptionAnswersEnabled==true)
            {

                try {
                    Log.d("Landscape multiple", "Enabled!!!!!!!!");
                    this.setMultipleOptionVisibility();

                    // When portraitConfigStatus is set, the question is pinned to the bottom with
                    // a white background. Otherwise the separate landscape options layout is
                    // shown, but only if it has been created.
                    if(portraitConfigStatus)
                    {

                        RelativeLayout.LayoutParams questionTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        questionTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, watchAndEngageVideoView.getId());
                        questionTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, watchAndEngageVideoView.getId());
                        questionTextViewParams.setMargins(0, 20, 0, 0);
                        questionTextView.setTextColor(Color.BLACK);
                        questionTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        questionTextView.setGravity(4);
                        questionTextView.setBackgroundColor(Color.WHITE);
                        questionTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        questionTextView.setLayoutParams(questionTextViewParams);
                        questionTextView.bringToFront();
                        questionTextView.setVisibility(View.VISIBLE);
                    }

                    else
                    {
                        Log.d("Landscape multiple", "Enabled!!!!!!!!"+ (multipleOptionsLandscapeLayout != null));
                        if(multipleOptionsLandscapeLayout != null) {
                            multipleOptionsLandscapeLayout.setVisibility(View.VISIBLE);
                            multipleOptionsLandscapeLayout.bringToFront();
                        }
                    }
                } catch (Exception ae) {
                    ae.printStackTrace();
                }

            }
            }

            // This block runs whether or not configurableQAState is set, unlike the portrait path,
            // where the same check sits inside that condition.
            SharedPreferences s = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
            DefaultManager.maxAttemptCounter = s.getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);

            if (DefaultManager.maxAttemptCounter == 0) {
                if (questionText != null && questionText.trim().length() > 0) {
                    if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
                        visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
                        visitAdvertiserButtonOnClose.bringToFront();
                    }
                }
                showCloseButton(DefaultManager.maxAttemptCounter);
                closeButton.bringToFront();
            }
        }
    }
    /**
     * This sets font, block, image and close-button sizes from the screen's exact density bucket.
     */
    private void performMath() {
        // Determine Screen Width and Height

        Display dd = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        int height = 0;
        // API 13 and above reads the size through getSize; older versions use the older width and
        // height getters.
        if (api_version >= 13) {
            dd.getSize(size);
            width = size.x;
            height = size.y;
        } else if (api_version < 13) {
            width = dd.getWidth();
            height = dd.getHeight();
        }

        DisplayMetrics bnmetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(bnmetrics); // built in API to get the metrics
        // Only exact bucket values match a case. Any other density, for example 420, falls to the
        // default sizes.
        switch (bnmetrics.densityDpi) {
            case 120:
                //ldpi
                baseFont = 16;
                // The ldpi bucket uses a fixed block height of 30 rather than a share of the
                // screen height.
                bdHeight = 30;
                imgWidth = 30;
                imgHeight = 30;
                closeButtonWidth = 20;
                closeButtonHeight = 20;
                Log.i("ZWE_SDK", "Screen Density : " + bnmetrics.densityDpi);
                break;

            case 160:
                //mdpi
                baseFont = 18;
                // The block size is an eighth of the screen, so a 1080 by 1920 screen gives
                // bdWidth 135 and bdHeight 240. The sizes follow the current orientation because
                // they are read on each pass.
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 45;
                imgHeight = 45;
                closeButtonWidth = 30;
                closeButtonHeight = 30;

                Log.i("ZWE_SDK", "Screen Density : " + bnmetrics.densityDpi);
                break;

            case 213:
                //tvdpi
                baseFont = 24;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 120;
                imgHeight = 120;
                closeButtonWidth = 90;
                closeButtonHeight = 90;
                Log.i("ZWE_SDK", "Screen Density : " + bnmetrics.densityDpi);
                break;

            case 240:
                baseFont = 22;
                bdHeight = height / 8;
                bdWidth = width / 8;
                //hdpi
                imgWidth = 60;
                imgHeight = 60;
                closeButtonWidth = 40;
                closeButtonHeight = 40;
                Log.i("ZWE_SDK", "Screen Density : " + bnmetrics.densityDpi);
                break;

            case 320:
                //xhdpi
                baseFont = 24;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 75;
                imgHeight = 75;
                closeButtonWidth = 60;
                closeButtonHeight = 60;
                Log.i("ZWE_SDK", "Screen Density : " + bnmetrics.densityDpi);
                break;

            case 480:
                //xxhdpi
                baseFont = 24;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 100;
                imgHeight = 100;
                closeButtonWidth = 80;
                closeButtonHeight = 80;
                Log.i("ZWE_SDK", "Screen Density : " + bnmetrics.densityDpi);
                break;

            case 640:
                //xxxhdpi
                baseFont = 24;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 120;
                imgHeight = 120;
                closeButtonWidth = 80;
                closeButtonHeight = 80;
                Log.i("ZWE_SDK", "Screen Density : " + bnmetrics.densityDpi);
                break;

            default:
                // When No case matches
                Log.i("ZWE_SDK", "Screen Density : " + bnmetrics.densityDpi);
                Log.i("ZWE_SDK", "Default Density : " + bnmetrics.densityDpi);
                baseFont = 20;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 120;
                imgHeight = 120;
                closeButtonWidth = 80;
                closeButtonHeight = 80;
                break;
        }
        Log.i("ZWE_SDK", "Width :" + width + " Height:" + height);
    }


}
