package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import com.fgl.enhance.Enhance;
import com.fgl.enhance.injection.tools.Inject;
import com.fgl.enhance.injection.tools.InjectionMethod;
import com.fgl.enhance.injection.tools.InjectionUtils;
import com.fgl.enhance.injection.tools.InsertionLocation;
import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.errors.DemandError;
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.WEService;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;
import com.garlalin.watchandengagesdk.errors.PubError;
import com.garlalin.watchandengagesdk.listener.VastParser;
import com.garlalin.watchandengagesdk.utils.BitapSearchAlgorithm;
import com.garlalin.watchandengagesdk.utils.CircularProgressBar;
import com.garlalin.fetch.util.NetworkUtil;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchAndEngageActivity extends Activity {

	/**
	 * Preference file for playback progress. savePosition writes the position in milliseconds
	 * under SAVED_POSITION and getSavedPosition reads it back. The progress timer, onPause, the
	 * replay button and onCompletion write it, and onCreate and onDestroy reset it to 0, so a
	 * value left behind by an earlier ad cannot become the resume point of the next one.
	 */
	private static final String PREFERENCE_FILENAME = "com.garlalin.preference.progressBar";
	private static final String SAVED_POSITION = "pausePosition";
	/**
	 * Name under which the end card page sees wneJavaScriptInterface. The script injected in
	 * showEndcard calls javascript_obj by this literal name, and onDestroy and the end card's URL
	 * handler remove the interface by it, so the constant and the script text must change
	 * together.
	 */
	private static final String JAVASCRIPT_OBJ = "javascript_obj";
	/**
	 * Name of the Q&A page's interface object. The script built in showQAPage refers to
	 * javascript_ConfigQA_obj in four hooks, so renaming only this constant would leave those page
	 * callbacks pointing at an object the page no longer has.
	 */
	private static final String JAVASCRIPT_CONFIGQA_OBJ = "javascript_ConfigQA_obj";
	/**
	 * Smallest side, in pixels, that getCircularProgressBarParams allows for the circular progress
	 * bar. A computed side below it is raised to this value, or to 60 when the computed width is
	 * exactly 41; a side above it also gets the thicker ring and text stroke.
	 */
	private static final int DEFAULT_SIZE = 83;
	private ProgressBar progressBar;
	String videoPath;
	String questionText;
	String correctAnswerText;
	String wrongAnswerText;
	String ansText;
	String continueToGameText;
	String visitAdvertiserText;
	String visitAdvertiserButtonOnCloseText;
	String marqueeMsgTileText;
	EditText answerFieldEditText;
	/**
	 * Video length in milliseconds, set in onPrepared. It stays 0 until the player is prepared,
	 * and calculatePercentage and markOccurredProgQuartTrackers both treat 0 as unknown and do
	 * nothing with it. onCompletion also saves it as the final position.
	 */
	int totalVideoDuration;
	int currentVideoPosition;
	String[] backgroundColorChoices = {"#e67e22","#1abc9c","#2980b9","#3498db", "#2c3e50" };
	/**
	 * Accent colour for this ad, picked once per Activity instance from the five values above. The
	 * same string colours the submit button, the answer field text, the option backgrounds and
	 * several success-view backgrounds, so they match within one showing but may differ between
	 * showings.
	 */
	String randomColorString = backgroundColorChoices[new Random().nextInt(backgroundColorChoices.length)];
	Button replayButton;
	Button visitAdvertiserButton;
	Button visitAdvertiserButtonOnClose;
	/**
	 * Jumbled-letter mode uses two arrays. answerCubesButton has one cube per letter of cubeAnswer
	 * in order, while the option cubes hold the shuffled letters still to be placed. Both are
	 * built by addAnswerCubes and addOptionCubes, and optionCubeClickListener compares option
	 * cubes against the answer cube at characterPositionCounter.
	 */
	Button[] answerCubesButton;
	Button[] optionCubesButton;
	/**
	 * Value an option's state attribute must equal, ignoring case, for that option to count as
	 * correct. Because the comparison is written correctState.equalsIgnoreCase(value), a missing
	 * state (null) simply compares false instead of throwing.
	 */
	String correctState = "true";
	/**
	 * Upper-cased answer with all whitespace removed, set in onCreate for jumbled mode. Each of
	 * its characters becomes one answer cube, and its length is cubesLength.
	 */
	String cubeAnswer = "";
	String advertiserLandingPage;
	String wrongAttemptString = "";
	String hintReceived = "";
	/**
	 * Set by the text-input validation and by correctAnswer. Outside jumbled mode, onDestroy reads
	 * it to decide whether the CLOSE tracker fires.
	 */
	boolean isCorrectAnswer = false;
	/**
	 * Starts true so that onCreate runs its option count when a question exists; onCreate then
	 * replaces it according to how many options the ad carries.
	 */
	boolean multipleOptionAnswersEnabled = true;
	Button closeButton;
	private CircularProgressBar circularProgressBar;
	VideoView watchAndEngageVideoView;
	/**
	 * Free-text answer mode. onCreate turns it on when the answer is longer than
	 * DefaultManager.maxPictoCharSupport, or when a question exists but neither jumbled nor
	 * multiple-choice mode applies.
	 */
	boolean textInputEnabled = false;
	boolean noValidation = false;
	/**
	 * Set in onCreate when the ad has a question and a HINT attribute. It decides whether
	 * hintTextView appears in text-input mode and whether portraitConfig shows the hint button in
	 * jumbled mode.
	 */
	boolean answerHintStatus = false;
	Button continueToGameButton;
	/**
	 * Guard that lets triggerReward fire onRewarded at most once per showing; it is cleared only
	 * in onCreate.
	 */
	boolean isRewarded = false;
	TextView questionTextView;
	RelativeLayout answerBlocksLayout;
	int api_version;
	/**
	 * Loop condition of AsyncVideoProgress. It is set true just before a task starts in onCreate
	 * and onResume, and false in onCompletion, onPause and onDestroy, which is what ends the
	 * task's loop.
	 */
	boolean videoPlaying = false;

	/**
	 * Player handed to onPrepared. It is null until the first prepare; the progress timer and
	 * onPause read positions from it, and onPause resets and releases it after a failure.
	 */
	MediaPlayer mediaPlayer = null;
	AdLoader adLoader = null;
	/**
	 * True while an AsyncVideoProgress task is inside doInBackground. onCompletion and onDestroy
	 * check it and call markOccurredProgQuartTrackers themselves only when no task is running, so
	 * the tracker maps are not walked from two threads at once by those paths.
	 */
	boolean isAsyncVideoProgressRunning = false;
	/**
	 * Created on the thread that builds the Activity, which is the main thread, so the progress
	 * runnable it posts can update views directly.
	 */
	private Handler progressHandler = new Handler();
	private Runnable progressRunnable;
	/**
	 * True once correctAnswer finds a non-empty END_CARD_URL. onResume then raises the end card
	 * WebView and onDestroy removes its JavaScript interface; both expect showEndcard to have
	 * created that WebView.
	 */
	boolean endCardState = false;
	Button fourthOptionButton;
	Button thirdOptionButton;
	Button secondOptionButton;
	Button firstOptionButton;
	TextView marqueeMsgTileTextView;
	TextView onSuccessMessageShowView;
	/**
	 * videoCompletionState is true once the video has ended and goes false again on replay;
	 * onCompletionCalled is set only the first time completion trackers fire and is cleared only
	 * in onCreate; onCorrectAnswerCalled records that correctAnswer ran, which onResume and
	 * landscapeConfig use to keep the answer UI hidden afterwards.
	 */
	boolean videoCompletionState = false;
	boolean onCompletionCalled = false;
	boolean onCorrectAnswerCalled = false;
	/**
	 * Chooses between portraitConfig and landscapeConfig once the video ends. It starts true and
	 * becomes false for jumbled answers of 11 or more letters, for jumbled answers on screens
	 * under 4.5 inches, and when the end orientation allows landscape while the device is already
	 * in landscape.
	 */
	boolean portraitConfigStatus = true;
	RelativeLayout rLayout;
	/**
	 * Attempt counter for text and multiple-choice answers. onCreate starts it at 1, each option
	 * tap and each wrong text submission raise it, and when it reaches
	 * DefaultManager.maxAttemptCounter the close and visit-advertiser controls appear; the text
	 * path also resets it to 1 at that moment.
	 */
	int localMaxAttemptCounter;
	private int position = 0;

	/**
	 * True when the configured engagement orientation is exactly portrait or landscape. Only then
	 * do portraitConfig and landscapeConfig request an orientation; any other setting leaves the
	 * Activity in the landscape it was given for playback.
	 */
	boolean isOrientationFixed = false;
	RelativeLayout multipleOptionsButtonsRelativeLayout;
	TextView tapToSelectTextView;
	Button getHintButton;
	TextView hintTextView;
	TextView showHintTextView;
	RelativeLayout multipleOptionsLandscapeLayout;
	WebView configurableEndCardWebView;
    WebView configurableQAPageWebView;
	private Activity webViewHandlerActivity = null;
	Button submitAnswerButton;
	/**
	 * True once landscapeConfig has built fifteenLetterLayOut and moved the text-input views into
	 * it. Later calls see it and only update layout params, because adding those views to a parent
	 * a second time would throw.
	 */
	boolean isFifteenLetterLayOutConfig = false;
	RelativeLayout fifteenLetterLayOut;
	/**
	 * playError is set by the player's error listener and makes onPause, onResume, onDestroy and
	 * the completion path skip their playback and tracker work. playerError below is set when
	 * onPause had to reset the player, and forces the next onResume to seek and restart even when
	 * the saved position is 0.
	 */
	boolean playError = false;
	boolean playerError = false;
	/**
	 * Copy of the attempt count that onResume and onCompletion compare with
	 * DefaultManager.maxAttemptCounter. Unlike localMaxAttemptCounter it is not reset to 1 when
	 * the limit is hit, so the reached state survives for restoring the close controls after a
	 * pause.
	 */
	int localMaxAttempForResume;
	int playedAdId;
	/**
	 * Jumbled-letter mode. It starts true and onCreate turns it off when there is no answer, no
	 * question, more than one option, or an answer longer than maxPictoCharSupport; a single
	 * option turns it back on with that option as the answer.
	 */
	boolean jumbledOptionsEnabled = true;
	int showCloseButtonTime = 0;
	/**
	 * Set in multiple-choice mode when no option's state equals correctState. Each option handler
	 * then treats any tap as correct and shows the success view with no answer text.
	 */
	boolean noCorrectanswers = false;
	/**
	 * Set when the ad has no question. All three answer modes are then off, the end layouts call
	 * correctAnswer(null) directly, and onCompletion only positions the success view and visit
	 * button.
	 */
	boolean isRewardedVideo = false;
	/**
	 * Publisher preference file; onCreate reads isNative from it and stores the WebView user agent
	 * in it.
	 */
	SharedPreferences localStorePubPref;
	private boolean webviewShown = false;

	/**
	 * Q&A web page mode, on when the ad carries a non-empty WNE_QA_URL. The native question views
	 * are then not added, portraitConfig and landscapeConfig skip their answer layouts, and
	 * onCompletion loads the page through showQAPage.
	 */
	boolean configurableQAState = false;

	/**
	 * Set by setProgressBarTimer and cleared by the replay button just before it starts a new
	 * timer.
	 */
	private boolean isAlreadyStarted = false;

	/**
	 * Highest playback position saved so far. The timer and onPause save this value instead of any
	 * smaller sample, so the saved position only grows during one play; for example, after 12000
	 * is saved a later sample of 11900 still saves 12000. The replay button, onCreate and
	 * onDestroy set it back to 0.
	 */
	private int lastSavedValue;

    SharedPreferences sharedPreferencesForProgress;
    /**
     * One entry per progress-tracker key and per quartile ratio, each starting false.
     * markOccurredProgQuartTrackers flips an entry to true when it fires that tracker, which
     * limits each tracker to one firing per Activity. Both maps stay null when Tracker has no
     * trackers of that kind.
     */
    Map<Integer, Boolean> occurredProgTrackers;
    Map<Float, Boolean> occurredQuartTrackers;

	/**
	 * Pixel size of the close and replay buttons, set by computeDensitySizes; for example 60 by 60
	 * at 320 dpi and 80 by 80 for an unlisted density.
	 */
	int closeButtonWidth = 0, closeButtonHeight = 0;
	int bdHeight;
	int bdWidth;
	int imgHeight;
	int imgWidth;
	int closeMessageAfterMillis = 30000;
	/**
	 * Base text size set by computeDensitySizes from the screen density: 24 at 320 dpi and 20 for
	 * an unlisted density. Every text size in this class is an offset from it, so
	 * computeDensitySizes must run before any view is built.
	 */
	int baseFont = 0;
	/**
	 * Number of letters in cubeAnswer; 0 when jumbled mode has no answer, in which case both cube
	 * arrays are created empty.
	 */
	int cubesLength = 0;
	/**
	 * Number of option cubes: cubesLength, or cubesLength minus charactersTobeShownIndex when the
	 * answer has more than 8 letters.
	 */
	int blockLength = 0;
	/**
	 * Index of the next answer cube to fill. addOptionCubes sets it to 2 for answers of more than
	 * 8 letters, because the first two cubes are already shown filled.
	 */
	int characterPositionCounter = 0;
	/**
	 * consecutiveWrongTapsCounter drives the hint dialog and is cleared by a correct tap or by
	 * dismissing the dialog; popUpLimitCounter below counts every wrong letter tap for the whole
	 * showing and decides when the close controls appear.
	 */
	int consecutiveWrongTapsCounter = 0;
	int popUpLimitCounter = 0;
	/**
	 * Number of leading letters prefilled for answers longer than 8 letters; addOptionCubes
	 * shuffles only the letters after them.
	 */
	int charactersTobeShownIndex = 2;
	/**
	 * Number of options the ad carries, counted in onCreate; 1 switches to jumbled mode with that
	 * option as the answer.
	 */
	int optionCount = 0;
	/**
	 * Positions, as strings, of the spaces in the upper-cased answer before whitespace is removed.
	 * addAnswerCubes gives the cube at each such position a wider left margin to show the word
	 * break.
	 */
	ArrayList<String> mySpacesInWordsList = new ArrayList<>();
	/**
	 * Always null; passed as the params array when AsyncVideoProgress is run on an executor.
	 */
	private static Void[] noTaskParams = null;
	DisplayMetrics displayMetrics = null;

	/**
	 * Read only by onDestroy, where it must be true for the CLOSE tracker to fire.
	 */
	private boolean shouldFireCloseEvent = true;

	/**
	 * Used when the attempt limit is 0: the first completion shows the close button after the
	 * configured delay, later completions show it at once.
	 */
	private boolean isVideoReplayed = false;

	/**
	 * Set when the text or multiple-choice attempt limit is reached; onCompletion and onResume
	 * require it before they restore the close and visit-advertiser controls, and onDestroy clears
	 * it.
	 */
	private boolean maxAttemptsReached = false;

	/**
	 * Two separate interface objects, one for the end card page and one for the Q&A page, so each
	 * WebView's interface can be removed on its own in onDestroy. Constructing either one also
	 * sets webViewHandlerActivity.
	 */
	private JavaScriptInterface wneJavaScriptInterface = null;
	private JavaScriptInterface wneConfigQAJavaScriptInterface = null;

    @Override
    @Inject(insertion = InsertionLocation.AFTER_SUPER, method = InjectionMethod.INSERT_OR_APPEND)
    protected void onStart() {
        // Enhance is told about the start after the platform's own onStart; START_INJECTION and
        // END_INJECTION bracket the inserted call, and onStop below follows the same pattern.
        super.onStart();
        InjectionUtils.START_INJECTION();
        Enhance.onActivityStart(this);
        InjectionUtils.END_INJECTION();
    }

    @Override
    @Inject(insertion = InsertionLocation.AFTER_SUPER, method = InjectionMethod.INSERT_OR_APPEND)
    protected void onStop() {
        super.onStop();
        InjectionUtils.START_INJECTION();
        Enhance.onActivityStop(this);
        InjectionUtils.END_INJECTION();
    }

    @Override
    @Inject(insertion = InsertionLocation.BEFORE_SUPER, method = InjectionMethod.INSERT_OR_APPEND)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here the Enhance call runs before super, matching the BEFORE_SUPER insertion, so Enhance
        // sees each activity result first.
        InjectionUtils.START_INJECTION();
        Enhance.onActivityResult(this, requestCode, resultCode, data);
        InjectionUtils.END_INJECTION();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Inject(insertion = InsertionLocation.START_OF_METHOD, method = InjectionMethod.INSERT_OR_APPEND)
    public void sendBroadcast(Intent intent) {
        InjectionUtils.START_INJECTION();
        // An intent with the action com.fgl.INVOKE is handed to Enhance and not broadcast; any
        // other intent goes to the platform, and END_INJECTION is reached only on that second
        // path.
        if(intent.getAction().equals("com.fgl.INVOKE")) {
            Enhance.emulateBroadcastReceive(this, intent);
        } else {
            InjectionUtils.END_INJECTION();
            super.sendBroadcast(intent);
        }
    }

    @Override
    @Inject(insertion = InsertionLocation.START_OF_METHOD, method = InjectionMethod.INSERT_OR_APPEND)
    public void startActivity(Intent intent) {
        InjectionUtils.START_INJECTION();
        // When Enhance intercepts the intent nothing is started. Both visit-advertiser buttons
        // open the landing page through this override, so Enhance sees those intents too.
        if(!Enhance.interceptIntent(this, intent)) {
            InjectionUtils.END_INJECTION();
            super.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the platform's default back handling, which would
        // finish the Activity, does not run here; what back does is left to Enhance.
        Enhance.onActivityBackPressed(this);
    }

	// Handles taps on the letter option cubes
	View.OnClickListener optionCubeClickListener=new View.OnClickListener() {

		@Override
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		public void onClick(View v) {
			// The tag is the cube's index set in addOptionCubes. The tapped letter is compared,
			// ignoring case, with the answer cube at characterPositionCounter; for answer CAT at
			// counter 0, tapping the cube showing C matches, that cube is hidden, the first answer
			// cube turns blue and the counter moves to 1. When a letter repeats in the answer, any
			// cube with that letter matches.
			int optionIndex=Integer.valueOf(v.getTag().toString());
			if(optionCubesButton[optionIndex].getText().toString().equalsIgnoreCase(answerCubesButton[characterPositionCounter].getText().toString())){
				consecutiveWrongTapsCounter = 0;

				try{
					// ANSWERS_ATTEMPT is reported only for the first letter placed: index 0
					// normally, or index 2 for answers of more than 8 letters, where indexes 0 and
					// 1 start prefilled. A tracker failure is printed and does not stop the tap
					// from counting.
					if(characterPositionCounter==0){
						adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, optionCubesButton[optionIndex].getText().toString());
					}else if(((cubesLength>8)&&(characterPositionCounter==2))){
						adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT,optionCubesButton[optionIndex].getText().toString());
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// Filling turns the answer cube blue with white text, which is what makes its
				// letter visible, because addAnswerCubes draws every letter white on a white cube.
				answerCubesButton[characterPositionCounter].setTextColor(Color.parseColor("#FFFFFF"));  //White
				answerCubesButton[characterPositionCounter].setBackground(setCustomBackground("#2980b9", 10, 3, "#FFFFFF")); //White border
				answerCubesButton[characterPositionCounter].setShadowLayer(5,3,3, Color.parseColor("#2980b9"));
				// The used option cube is emptied, hidden and disabled so it cannot be placed a
				// second time.
				optionCubesButton[optionIndex].setText("");
				optionCubesButton[optionIndex].setTextColor(Color.parseColor("#f39c12")); //Orange
				optionCubesButton[optionIndex].setVisibility(View.INVISIBLE);
				optionCubesButton[optionIndex].setEnabled(false);
				characterPositionCounter++;
				// When the counter reaches cubesLength every letter is placed. correctAnswer shows
				// the end card or success view, CORRECT_ANSWERS reports the whole answer, and
				// triggerReward pays out if the video has already completed.
				if(characterPositionCounter==cubesLength){
					correctAnswer(cubeAnswer);
					adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, cubeAnswer);
					triggerReward(true);
				}
				// After a correct tap every option cube is re-enabled and restyled blue, which
				// clears the red marks left by earlier wrong taps. Cubes already used stay
				// INVISIBLE even though they are enabled again.
				for(int i=0;i<blockLength;i++){
					optionCubesButton[i].setTextColor(Color.parseColor("#FFFFFF")); //White
					optionCubesButton[i].setBackground(setCustomBackground("#2980b9", 10, 4, "#000000")); //Blue with black border
					optionCubesButton[i].setEnabled(true);
				}
			}
			else{
				Toast.makeText(getApplicationContext(), "Oops! Wrong Letter", Toast.LENGTH_SHORT).show();
				// The wrong letters add up in wrongAttemptString until TOTAL_ATTEMPT reports them.
				wrongAttemptString = wrongAttemptString + optionCubesButton[optionIndex].getText().toString();
				consecutiveWrongTapsCounter++;
				popUpLimitCounter ++;

				// The wrong cube turns red and is disabled until the next correct tap re-enables
				// all cubes, so the same cube cannot be tapped again before then.
				optionCubesButton[optionIndex].setBackground(setCustomBackground("#c0392b", 10, 4, "#FFFFFF")); //Red with white border
				optionCubesButton[optionIndex].setTextColor(Color.WHITE); //White
				optionCubesButton[optionIndex].setEnabled(false);
				// On the third miss in a row the collected wrong letters go out in one
				// TOTAL_ATTEMPT event and the buffer is cleared, then a dialog with the hint or
				// answer appears. The dialog is not cancelable, so the consecutive counter is
				// cleared only through its Ok button.
				if(consecutiveWrongTapsCounter>=3){
					try{
						adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.TOTAL_ATTEMPT,wrongAttemptString);
						wrongAttemptString = "";
					}
					catch(Exception e){
						e.printStackTrace();
					}
					AlertDialog.Builder alertDialogBuilder;
					// The limit is re-read from the ZWE preferences on each dialog; if reading
					// throws, for example because the stored value has another type, the limit
					// falls back to 3.
					SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
					try {
						DefaultManager.maxAttemptCounter =	preferenceFile.getInt("maxAttemptCounter",DefaultManager.maxAttemptCounter);
					} catch (Exception e) {
						DefaultManager.maxAttemptCounter = 3;
						e.printStackTrace();
					}

					// popUpLimitCounter is the total of all wrong taps, so with a limit of 3 the
					// close controls appear on the third wrong tap together with the first dialog.
					// The visit button is moved to the top centre; ALIGN_PARENT_TOP and
					// CENTER_HORIZONTAL only need a non-zero second argument, which the video
					// view's id provides.
					if(popUpLimitCounter>=DefaultManager.maxAttemptCounter){
						try{
							RelativeLayout.LayoutParams visitAdvertiserButtonOnCloseParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP , watchAndEngageVideoView.getId());
							visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.CENTER_HORIZONTAL, watchAndEngageVideoView.getId());
							visitAdvertiserButtonOnClose.setBackgroundColor(Color.parseColor("#CC2980b9"));
							if(advertiserLandingPage!=null && advertiserLandingPage.trim().length() > 0){
								visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
							}
							// While the video still plays and the circular bar is in use, the bar
							// is marked as having reached the limit instead of showing the close
							// button. Once playback has stopped, or the close button is already
							// up, the close button is shown and the circular bar hidden.
							if(watchAndEngageVideoView.isPlaying()){
								if(DefaultManager.shouldShowCircularProgressBar && (closeButton.getVisibility()!=View.VISIBLE)){
                                    circularProgressBar.setMaxAttempCounterReached(true);
                                    circularProgressBar.setVisibility(View.VISIBLE);
									circularProgressBar.bringToFront();
								}else{
									closeButton.setVisibility(View.VISIBLE);
									closeButton.bringToFront();
									circularProgressBar.setVisibility(View.GONE);
								}

							}else{
								closeButton.setVisibility(View.VISIBLE);
								closeButton.bringToFront();
								circularProgressBar.setVisibility(View.GONE);
							}

							visitAdvertiserButtonOnClose.bringToFront();
							progressBar.setVisibility(View.GONE);
							visitAdvertiserButtonOnClose.setLayoutParams(visitAdvertiserButtonOnCloseParams);
						}catch (Exception e) {
							e.printStackTrace();
						}

					}
					try{
						// The message prefers the hint, then the answer, both upper-cased; with
						// neither attribute it stays empty. Any failure reading them leaves the
						// message as far as it got and the dialog still shows.
						String alerMessage = "";
						try {
							if (adLoader.getFormatPropValue(FormatAttribute.HINT) != null) {
								alerMessage = adLoader.getFormatPropValue(FormatAttribute.HINT);
								alerMessage = "Hint is " + alerMessage.toUpperCase();
							} else if (adLoader.getFormatPropValue(FormatAttribute.ANSWER) != null) {
								alerMessage = adLoader.getFormatPropValue(FormatAttribute.ANSWER);
								alerMessage = "The answer is " + alerMessage.toUpperCase();
							}
							// When optionCount is 1 and ansText is non-empty, it overrides the hint
							// and the dialog reveals the answer itself.
							if (optionCount == 1 && (ansText != null && ansText.length()>0)) {
								alerMessage = ansText;
								alerMessage = "The answer is " + alerMessage.toUpperCase();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						alertDialogBuilder = new AlertDialog.Builder(WatchAndEngageActivity.this);
						alertDialogBuilder.setTitle("Oops!");
						alertDialogBuilder.setMessage(alerMessage).setCancelable(false).setNeutralButton("Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int id) {
								// Dismissing the dialog restores the immersive system UI, which a
								// dialog can disturb, and starts a new run of three misses.
								goImmersive();
								consecutiveWrongTapsCounter = 0;
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();

					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Parent of the option cubes; created and placed in onCreate and repositioned by
	 * landscapeConfig.
	 */
	RelativeLayout optionBlocksLayout;

	/**
	 * Background task that repeatedly calls markOccurredProgQuartTrackers so progress and quartile
	 * trackers fire during playback. It does nothing after completion or a player error, runs the
	 * check at least once otherwise, and loops without pausing until videoPlaying turns false in
	 * onCompletion, onPause or onDestroy.
	 */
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

	@Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		// Enhance is told about the creation right after super, before any view or tracker work.
		super.onCreate(savedInstanceState);
		Enhance.onActivityCreate(this,savedInstanceState);

		/* Initialise JavaScriptInterface */
		wneJavaScriptInterface = new JavaScriptInterface(this);
		// Both interface objects are built with this Activity, and their constructor stores it in
		// webViewHandlerActivity; correctAnswer needs that field to hop onto the UI thread when it
		// is called from a page.
		wneConfigQAJavaScriptInterface = new JavaScriptInterface(this);

		VastParser vastParser = new VastParser();
		// Every ad attribute, URL and tracker used below comes from this loader, obtained for
		// DefaultManager.tagURL with a fresh VastParser.
		adLoader = AdLoader.getInstance(DefaultManager.tagURL, getApplicationContext(),vastParser);

		localStorePubPref = getApplicationContext().getSharedPreferences("com.garlalin.preference.publisher",Context.MODE_PRIVATE);
		// Unless the publisher runs natively, the WebView user agent is stored for other
		// components. Building a WebView can throw, in which case the system http.agent property
		// is stored instead.
		boolean isNative = localStorePubPref.getBoolean("isNative", false);
		sharedPreferencesForProgress = getApplicationContext().getSharedPreferences(PREFERENCE_FILENAME,Context.MODE_PRIVATE);

		// store the WebView user agent unless running as native
		if (!isNative) {
			runOnUiThread(new Runnable() {
				public void run() {
					SharedPreferences.Editor editor = localStorePubPref.edit();
					String userAgentFromContext = null;
					try {
						userAgentFromContext = new WebView(getApplicationContext()).getSettings().getUserAgentString();
					} catch (Exception e) {
						Log.i("ZWE_SDK", "Not able to get User Agent from WebView in WatchAndEngageActivity");
						userAgentFromContext = System.getProperty("http.agent");
					}
					Log.d("ZWE_SDK", "WatchAndEngageActivity : userAgentFromContext > " + userAgentFromContext);
					Log.d("ZWE_SDK", "WatchAndEngageActivity : userAgentFromSystem > " + System.getProperty("http.agent"));
					editor.putString("userAgentFromContext", userAgentFromContext);
					editor.apply();
				}
			});
		}

		//Get Desired Orientation value. The video always plays in landscape; a fixed
		//engagement orientation is applied when playback completes.
		int orient = getEngagementOrientation();

		// Only exact portrait or landscape count as fixed; the completion layouts request an
		// orientation only in that case.
		if(orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  || orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			isOrientationFixed = true;
		}
 		// Playback always starts in landscape regardless of the engagement orientation.
 		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


		// The window feature must be requested before content is set, which happens at the end of
		// onCreate. The no-title and full-screen flags together with goImmersive give the ad the
		// whole screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags
				(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// ADJUST_PAN keeps the layout in place and pans it when the keyboard opens for the answer
		// field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Remembers which ad this Activity showed; DefaultManager.AdId is what the trackers in
		// this class actually use.
		playedAdId = DefaultManager.AdId;
		mediaPlayer = null;
		isRewarded = false;

		// fire Impression and Impression Tracking url
		adLoader.trackerHasOccurred(DefaultManager.AdId,Tracker.IMPRESSION_URL);
		// Impression trackers fire when the Activity is created, before the video is prepared.
		// WEService is also started with the FireImpUrl action to handle the impression URL on its
		// side.
		adLoader.trackerHasOccurred(DefaultManager.AdId,Tracker.IMPRESSION_TRACK_URL);

		Intent fireImpressionIntent = new Intent(getApplicationContext(), WEService.class);
		fireImpressionIntent.setAction("FireImpUrl");
		getApplicationContext().startService(fireImpressionIntent);

		try {
			displayMetrics = getResources().getDisplayMetrics();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// api_version must be set before computeDensitySizes, which branches on it to choose how
		// the display size is read.
		api_version = Build.VERSION.SDK_INT;

		// Sets baseFont and the button sizes that every view below depends on.
		computeDensitySizes();
		goImmersive();
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
		rLayout = new RelativeLayout(this);

		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

		// assign background color
		prefs.getString("layoutBackgroundColor", DefaultManager.layoutBackgroundColor);

		// The layout starts black behind the video; the off-white fallback applies only if parsing
		// the colour throws.
		try {
			rLayout.setBackgroundColor(Color.parseColor("#000000"));
		} catch (Exception e) {
			e.printStackTrace();
			rLayout.setBackgroundColor(Color.parseColor("#F2FFFFFF"));  //alpha off white
		}

		// Tells the rest of the SDK an ad Activity is on screen; onDestroy clears it.
		DefaultManager.isActivityOn = true;
		videoCompletionState = false;
		onCompletionCalled = false;
		currentVideoPosition = 0;
		// Both attempt counters start at 1, so the first submission is attempt 1 and the limit
		// check compares against DefaultManager.maxAttemptCounter directly.
		localMaxAttemptCounter = 1;
		localMaxAttempForResume = 1;

		Typeface typeFace;
		// An empty or missing font path falls back to the default typeface; a non-empty path is
		// loaded from the file system as is.
		String fontFilePath = prefs.getString("fontFilePath", DefaultManager.fontFilePath);
		if (fontFilePath != null && fontFilePath.trim().length() > 0) {
			typeFace = Typeface.createFromFile(fontFilePath);
		} else {
			typeFace = Typeface.DEFAULT;
		}

		// The answer decides jumbled mode, the question decides whether there is any engagement at
		// all, and the hint feeds the dialogs and hint views.
		ansText = adLoader.getFormatPropValue(FormatAttribute.ANSWER);
		String qText = adLoader.getFormatPropValue(FormatAttribute.QUESTION);
		hintReceived = adLoader.getFormatPropValue(FormatAttribute.HINT);

		// A non-empty WNE_QA_URL switches to the web Q&A page; an exception while reading it keeps
		// the native modes.
		try {
			final String qaPageURL =adLoader.getFormatPropValue(FormatAttribute.WNE_QA_URL);

			if (qaPageURL != null && qaPageURL.length() > 0) {
				configurableQAState = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			configurableQAState = false;
		}

		// Without an answer there are no letters to shuffle.
		if(ansText==null || ansText.length()==0)
			jumbledOptionsEnabled=false;

		// No question means a plain rewarded video: all three answer modes stay off, and the end
		// layouts go straight to correctAnswer(null).
		if (qText == null || qText.length() == 0) {
				isRewardedVideo = true;
				jumbledOptionsEnabled = false;
				multipleOptionAnswersEnabled=false;
		} else {

			if(multipleOptionAnswersEnabled) {

				// Counts the options present and keeps the text of the last one found. If only
				// SECOND_OPTION is set, optionCount is 1 and singleOptionText is that option's
				// text.
				String singleOptionText="";
				if(adLoader.getFormatPropValue(FormatAttribute.FIRST_OPTION) != null){
					optionCount++;
					singleOptionText = adLoader.getFormatPropValue(FormatAttribute.FIRST_OPTION);
				}
				if(adLoader.getFormatPropValue(FormatAttribute.SECOND_OPTION) != null){
					optionCount++;
					singleOptionText = adLoader.getFormatPropValue(FormatAttribute.SECOND_OPTION);
				}
				if(adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION) != null){
					optionCount++;
					singleOptionText = adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION);
				}

				if(adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION) != null){
					optionCount++;
					singleOptionText = adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION);
				}

				// Two or more options give multiple choice, which takes priority over jumbled
				// letters even when an answer exists.
				if(optionCount > 1) {
					Log.d("ZWE_SDK counter value: ",String.valueOf(optionCount));
					multipleOptionAnswersEnabled = true;
					jumbledOptionsEnabled = false;
				} else if(optionCount == 1){
					// A single option becomes the answer of a jumbled-letter puzzle.
					multipleOptionAnswersEnabled = false;
					jumbledOptionsEnabled = true;
					ansText = singleOptionText;
				} else {
					// With no options multiple choice is off, and jumbled mode keeps whatever the
					// answer check above decided.
					multipleOptionAnswersEnabled = false;
					Log.d("ZWE_SDK counter value: ",String.valueOf(optionCount));
				}

				// answerHintStatus only records that a HINT attribute is present; the hint text
				// itself is read again where it is shown.
				try {
					if (adLoader.getFormatPropValue(FormatAttribute.HINT) != null) {
						answerHintStatus = true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			// Looks for any option whose state equals correctState; the chain stops at the first
			// match, since one correct option is enough.
			if(multipleOptionAnswersEnabled) {
				boolean correctAnswerAvailable = false; // true if any option is marked correct
				try {
					if(adLoader.getFormatPropValue(FormatAttribute.OPTION_ONE_STATE) != null
							&& adLoader.getFormatPropValue(FormatAttribute.OPTION_ONE_STATE).equalsIgnoreCase(correctState)){
						correctAnswerAvailable = true;
					} else if(adLoader.getFormatPropValue(FormatAttribute.OPTION_TWO_STATE) != null
							&& adLoader.getFormatPropValue(FormatAttribute.OPTION_TWO_STATE).equalsIgnoreCase(correctState)){
						correctAnswerAvailable = true;
					} else if(adLoader.getFormatPropValue(FormatAttribute.OPTION_THREE_STATE) != null
							&& adLoader.getFormatPropValue(FormatAttribute.OPTION_THREE_STATE).equalsIgnoreCase(correctState)){
						correctAnswerAvailable = true;
					} else if(adLoader.getFormatPropValue(FormatAttribute.OPTION_FOUR_STATE) != null
							&& adLoader.getFormatPropValue(FormatAttribute.OPTION_FOUR_STATE).equalsIgnoreCase(correctState)){
						correctAnswerAvailable = true;
					}

				} catch(Exception e) {
					e.printStackTrace();
				}

				// When no option is marked correct, every option tap is treated as a correct
				// answer.
				if(!correctAnswerAvailable)
				noCorrectanswers = true;
			}

			// For answer "ice cream" this yields ICECREAM with 8 cubes, and
			// findWhereAreSpacesInString records position 3 before the space is removed, so the C
			// of CREAM gets the word-break margin.
			if (jumbledOptionsEnabled) {

				cubeAnswer = ansText.toUpperCase();

				findWhereAreSpacesInString(cubeAnswer);
				cubeAnswer = cubeAnswer.replaceAll("\\s+", "");
				cubesLength = cubeAnswer.length();
				// Whitespace-only answers collapse to zero length and turn jumbled mode off.
				if (cubeAnswer != null && cubesLength != 0) {
					jumbledOptionsEnabled = true;
				} else {
					jumbledOptionsEnabled = false;
				}

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				double screenInInches = getScreenSizeInInches();
				Log.i("ZWE_SDK", "Screen size - " + String.valueOf(screenInInches));


				// Answers longer than DefaultManager.maxPictoCharSupport fall back to typing the
				// answer.
				if (cubesLength > DefaultManager.maxPictoCharSupport) {
					jumbledOptionsEnabled = false;
					textInputEnabled = true;
				}

				if (jumbledOptionsEnabled) {

					// Up to 10 letters use the portrait end layout, 11 up to the limit use
					// landscape, and any jumbled puzzle on a screen under 4.5 inches uses
					// landscape.
					if (cubesLength > 10 && cubesLength <= DefaultManager.maxPictoCharSupport)
						portraitConfigStatus = false;
					else if (cubesLength > 0 && cubesLength <= 10)
						portraitConfigStatus = true;

					if(screenInInches < 4.5){
						portraitConfigStatus = false;
					}
				}
			}

			// When a question exists but neither cubes nor options apply, the user types the
			// answer.
			if ((jumbledOptionsEnabled ==false) && (multipleOptionAnswersEnabled ==false) &&  (qText != null) && (qText.length() != 0)) {
				textInputEnabled = true;
			}
		}// end of else

		Log.d("ZWE_SDK", "Length of the word is - " + String.valueOf(cubesLength));
		// Seeds one false entry per progress and quartile tracker key;
		// markOccurredProgQuartTrackers flips each to true when it fires. Without trackers of a
		// kind the map stays null and that kind is skipped.
		Map<Integer, Tracker> progTrackers = Tracker.getProgressTrackers();
		Map<Float, Tracker> quartTrackers = Tracker.getQuartileTrackers();
		if (progTrackers != null && progTrackers.size() > 0) {
			Set<Integer> keys = progTrackers.keySet();
			Iterator<Integer> itr = keys.iterator();
			occurredProgTrackers = new HashMap<Integer, Boolean>();
			while (itr.hasNext()) {
				occurredProgTrackers.put(itr.next(), false);
			}
		}

		if (quartTrackers != null && quartTrackers.size() > 0) {
			Set<Float> keys = quartTrackers.keySet();
			Iterator<Float> itr = keys.iterator();
			occurredQuartTrackers = new HashMap<Float, Boolean>();
			while (itr.hasNext()) {
				occurredQuartTrackers.put(itr.next(), false);
			}
		}

		// Close-button delay in seconds, used by showCloseButton when the attempt limit is 0.
		DefaultManager.closeButtonAfter = prefs.getInt("closeDelaySecs", DefaultManager.closeButtonAfter);
		Log.d("ZWE_SDK", "Close button in" + String.valueOf(DefaultManager.closeButtonAfter));

		RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// A limit of 0 means no attempts are required; the completion layouts then show the close
		// and visit buttons straight away.
		DefaultManager.maxAttemptCounter = prefs.getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);

		try {
			// Each view gets a generated id because the RelativeLayout rules below position views
			// relative to each other by id.
			watchAndEngageVideoView = new VideoView(this);
			watchAndEngageVideoView.setId(View.generateViewId());

			videoPath = adLoader.getMediaPath();

			watchAndEngageVideoView.setLayoutParams(videoViewParams);
			// prepareVideoView sets the path and listeners; playback itself starts in onPrepared.
			prepareVideoView();
			watchAndEngageVideoView.requestFocus();
			// videoPlaying must be true before the task starts, otherwise its loop would run only
			// once.
			videoPlaying = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The thread pool executor lets this long-running task run alongside other
				// AsyncTasks instead of queuing behind them on the serial executor.
				new AsyncVideoProgress().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noTaskParams);
			} else {
				new AsyncVideoProgress().execute();
			}
			goImmersive();
			rLayout.setBackgroundColor(Color.BLACK);

			//Mark that played()
			adLoader.played();
			// The publisher learns playback started; played() above lets AdLoader record that this
			// ad was shown.
			ZedoWatchAndEngage.onVideoStarted();

			// Clears a position left in the preference file by an earlier ad, so the progress
			// timer and onResume start from 0.
			savePosition(0);
			lastSavedValue = 0;
			// START and FULL_SCREEN are fired here, before onPrepared, because the video runs full
			// screen from the start.
			adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.START);
			adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.FULL_SCREEN);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// The video view is added first so every later view is drawn above it.
		rLayout.addView(watchAndEngageVideoView, videoViewParams);
		Log.d("ZWE_SDK", "Video View Added");

		//code for progress bar
		try {

			Context mContext = getApplicationContext();

			// add progressbar
			progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setId(View.generateViewId());

			RelativeLayout.LayoutParams ProgressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The horizontal bar spans the width and sits at the bottom edge of the video.
			ProgressParams.addRule(RelativeLayout.ALIGN_BOTTOM, watchAndEngageVideoView.getId());

			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			// Tints the horizontal bar's progress drawable sky blue.
			changeProgressBarColor(Color.parseColor("#87CEEB"));// Sky blue

			circularProgressBar = new CircularProgressBar(this);
			circularProgressBar.setId(View.generateViewId());


			// These starting params are replaced by the ones getCircularProgressBarParams builds
			// from the screen size and density.
			RelativeLayout.LayoutParams circularProgressBarParams = new RelativeLayout.LayoutParams(125, 125);
			circularProgressBarParams.setMargins(0, 17, 20, 0);

			circularProgressBarParams = getCircularProgressBarParams(circularProgressBarParams);
			circularProgressBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, watchAndEngageVideoView.getId());

			circularProgressBar.setVisibility(View.VISIBLE);
			circularProgressBar.setProgressColor(Color.GREEN);
			circularProgressBar.setProgress(0);
			circularProgressBar.setTextColor(Color.GREEN);

			// Only one of the two progress views is attached, depending on
			// DefaultManager.shouldShowCircularProgressBar; the other is still created and updated
			// but not attached to the layout.
			if (DefaultManager.shouldShowCircularProgressBar) {
				rLayout.addView(circularProgressBar, circularProgressBarParams);
			} else {
				rLayout.addView(progressBar, ProgressParams);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		//Code for replay view
		try {

			// Replay button drawn from the icon file at replayIconPath and sized like the close
			// button.
			replayButton = new Button(this);
			replayButton.setId(View.generateViewId());

			String replayIconPath = prefs.getString("replayIconPath", DefaultManager.replayIconPath);
			Drawable replayButtonDrawable = Drawable.createFromPath(replayIconPath);
			replayButton.setBackground(replayButtonDrawable);


			RelativeLayout.LayoutParams replayLayoutParams = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
			replayLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
			replayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			replayLayoutParams.setMargins(0, 0, 0, 0);
			setReplayButtonVisibility(View.GONE);

			// Replay restarts the video from 0 and resets the saved position, lastSavedValue and
			// isAlreadyStarted so setProgressBarTimer starts a fresh timer. It fires REWIND and
			// hides the close button again. The tracker maps are not cleared, so trackers fired in
			// the first play do not fire again.
			replayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The button disables itself against double taps; onCompletion enables it
					// again.
					replayButton.setEnabled(false);
					if (circularProgressBar != null) {
						circularProgressBar.setOnTouchListener(null);
					}
					if (multipleOptionsLandscapeLayout != null)
						multipleOptionsLandscapeLayout.setVisibility(View.GONE);

					videoCompletionState = false;
					watchAndEngageVideoView.seekTo(0);
					watchAndEngageVideoView.start();
					currentVideoPosition = 0;
					lastSavedValue = 0;
					savePosition(0);
					isAlreadyStarted = false;
					circularProgressBar.setMaxAttempCounterReached(false);
					watchAndEngageVideoView.bringToFront();
					adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.REWIND);
					watchAndEngageVideoView.requestFocus();
					setReplayButtonVisibility(View.GONE);
					setProgressBarTimer();
					closeButton.setVisibility(View.GONE);
					progressBar.setProgress(0);
					circularProgressBar.setProgress(0);
					circularProgressBar.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					circularProgressBar.bringToFront();
					progressBar.bringToFront();
				}
			});
			rLayout.addView(replayButton, replayLayoutParams);


			// Publisher message strip at the top; the progress timer hides it once playback passes
			// DefaultManager.messageTimer seconds.
			marqueeMsgTileTextView = new TextView(this);
			marqueeMsgTileTextView.setId(View.generateViewId());

			marqueeMsgTileTextView.setTextSize(baseFont - 4);
			RelativeLayout.LayoutParams marqueeMsgTileTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			marqueeMsgTileTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			marqueeMsgTileTextViewParams.setMargins(0, 50, 0, 30);
			marqueeMsgTileTextView.setTypeface(typeFace);
			marqueeMsgTileText = prefs.getString("publisherText", DefaultManager.publisherText);
			marqueeMsgTileTextView.setText(marqueeMsgTileText);

			marqueeMsgTileTextView.setPadding(25,15,25,15);
			marqueeMsgTileTextView.setTextColor(Color.parseColor("#D7D7D7"));
			marqueeMsgTileTextView.setGravity(Gravity.RIGHT);
			marqueeMsgTileTextView.setBackgroundColor(Color.parseColor("#CC2B2B2B"));

			questionText = adLoader.getFormatPropValue(FormatAttribute.QUESTION);

			//Show Title if question text is not null or publisher define wne_qa_url to be present in VAST
			if ((questionText != null && questionText.trim().length() > 0) || configurableQAState ) {
				marqueeMsgTileTextView.setVisibility(View.VISIBLE);
			} else {
				marqueeMsgTileTextView.setVisibility(View.GONE);
			}

			// The strip is attached only when the publisher text is non-empty.
			if (marqueeMsgTileText != null && !marqueeMsgTileText.isEmpty() && marqueeMsgTileText.length() > 0) {
				rLayout.addView(marqueeMsgTileTextView, marqueeMsgTileTextViewParams);
			}

			// Question text, placed below the video; the end layouts later move it and change its
			// colours.
			questionTextView = new TextView(this);
			questionTextView.setId(View.generateViewId());

			questionTextView.setTextSize(baseFont);
			questionTextView.setGravity(Gravity.LEFT);

			RelativeLayout.LayoutParams questionTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			questionTextViewParams.addRule(RelativeLayout.BELOW, watchAndEngageVideoView.getId());
			questionTextViewParams.setMargins(50, 20, 10, 10);
			questionTextView.setTypeface(typeFace);

			prefs.getString("qTextColor", DefaultManager.qTextColor);

			if(jumbledOptionsEnabled) {
				questionTextView.setTextColor(Color.BLACK);
			} else {

				questionTextView.setTextColor(Color.BLACK);

			}

			// FROM_HTML_MODE_LEGACY is required from API 24; older releases only have the
			// one-argument fromHtml.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				questionTextView.setText(Html.fromHtml("<b> "+ questionText + " </b>", Html.FROM_HTML_MODE_LEGACY));
			} else {
				questionTextView.setText(Html.fromHtml("<b> "+ questionText + " </b>"));
			}
			questionTextView.setVisibility(View.GONE);
			// In Q&A mode the native question, hint, tap-to-select and option-block views are
			// created but not attached, so later visibility calls on them have no visible effect.
			if(!configurableQAState) {
				rLayout.addView(questionTextView, questionTextViewParams);
				Log.d("ZWE_SDK", "questionTextView View Added");
				Log.d("ZWE_SDK", "Jumbled Letters View being created");
			}

			// Yellow strip holding the answer cubes; hidden until the engagement step.
			answerBlocksLayout= new RelativeLayout(this);
			answerBlocksLayout.setId(View.generateViewId());

			RelativeLayout.LayoutParams answerBlocksLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			answerBlocksLayoutParams.addRule(RelativeLayout.BELOW, questionTextView.getId());
			answerBlocksLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			answerBlocksLayoutParams.setMargins(0, 50, 0, 50);
			answerBlocksLayout.setBackgroundColor(Color.parseColor("#FFEB3B"));
			answerBlocksLayout.setGravity(Gravity.CENTER);
			answerBlocksLayout.setVisibility(View.GONE);
			rLayout.addView(answerBlocksLayout, answerBlocksLayoutParams);
			Log.i("ZWE_SDK", "answerBlocksLayout View Added");
			Log.i("ZWE_SDK", "answerBlocksLayout View Added");


			// Hint shown under the answer cubes once the hint button is tapped.
			showHintTextView = new TextView(this);
			showHintTextView.setId(View.generateViewId());
			showHintTextView.setTextSize(baseFont );

			RelativeLayout.LayoutParams showHintTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			showHintTextViewParams.addRule(RelativeLayout.BELOW, answerBlocksLayout.getId());
			showHintTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			showHintTextViewParams.setMargins(10, 10, 10, 10);
			showHintTextView.setTextColor(Color.parseColor("#000000"));
			showHintTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

			// The hint is upper-cased and bolded; without a hint the view keeps no text.
			hintReceived = adLoader.getFormatPropValue(FormatAttribute.HINT);
			if(hintReceived!=null && hintReceived.length()>0){

				try{

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						showHintTextView.setText( Html.fromHtml(" Hint:  <b>"+hintReceived.toUpperCase()+"</b>"+"     ", Html.FROM_HTML_MODE_LEGACY));
					} else {
						showHintTextView.setText( Html.fromHtml(" Hint:  <b>"+hintReceived.toUpperCase()+"</b>"+"     "));
					}

					if(adLoader.getFormatPropValue(FormatAttribute.HINT)==null)
					{
						showHintTextView.setText("");
						showHintTextView.setBackgroundColor(Color.TRANSPARENT);
					}

				}catch(Exception e){
					e.printStackTrace();
				}
			}

			// INVISIBLE rather than GONE keeps its space, so the views laid out below it do not
			// move when it appears.
			showHintTextView.setVisibility(View.INVISIBLE);

			if(!configurableQAState) {
				rLayout.addView(showHintTextView, showHintTextViewParams);
				Log.d("ZWE_SDK", "showHintTextView View Added");
			}

			tapToSelectTextView = new TextView(this);
			tapToSelectTextView.setId(View.generateViewId());

			// Text is 6 below baseFont on screens of 4.5 inches or more and 10 below on smaller
			// ones, the same 4.5-inch split used throughout this class.
			if(getScreenSizeInInches()>= 4.5) {
				tapToSelectTextView.setTextSize(baseFont - 6);
			}else {
				tapToSelectTextView.setTextSize(baseFont - 10);
			}

			RelativeLayout.LayoutParams tapToSelectTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tapToSelectTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tapToSelectTextViewParams.addRule(RelativeLayout.BELOW, showHintTextView.getId());
			tapToSelectTextViewParams.setMargins(10, 10, 10, 10);

			String tapToSelectText = " Tap To Select ";

			tapToSelectTextView.setTextColor(Color.parseColor("#000000"));
			tapToSelectTextView.setText(tapToSelectText);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				tapToSelectTextView.setText(Html.fromHtml("<b> Tap To Select </b>", Html.FROM_HTML_MODE_LEGACY));
			} else {
				tapToSelectTextView.setText(Html.fromHtml("<b> Tap To Select </b>"));
			}
			tapToSelectTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			tapToSelectTextView.setVisibility(View.INVISIBLE);
			if(!configurableQAState) {
				rLayout.addView(tapToSelectTextView, tapToSelectTextViewParams);
				Log.d("ZWE_SDK", "tapToSelectTextView View Added");
			}

			// Parent of the shuffled option cubes, placed below tap-to-select.
			optionBlocksLayout= new RelativeLayout(this);
			optionBlocksLayout.setId(View.generateViewId());

			RelativeLayout.LayoutParams optionBlocksLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			optionBlocksLayoutParams.setMargins(20, 40, 20, 40);

			optionBlocksLayout.setGravity(Gravity.CENTER);
			optionBlocksLayoutParams.addRule(RelativeLayout.BELOW, tapToSelectTextView.getId());

			if(!configurableQAState) {
				rLayout.addView(optionBlocksLayout, optionBlocksLayoutParams);
				Log.d("ZWE_SDK", "optionBlocksLayout View Added");
			}

			// Pink "Hint?" button under the option cubes.
			getHintButton = new Button(this);
			getHintButton.setId(View.generateViewId());

			getHintButton.setTextSize(baseFont - 6);
			RelativeLayout.LayoutParams getHintButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			getHintButtonParams.addRule(RelativeLayout.BELOW, optionBlocksLayout.getId());
			getHintButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			getHintButtonParams.setMargins(10, 10, 10, 10);

			String getHintButtonText = "Hint?";
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				getHintButton.setText(Html.fromHtml( " <b>"+getHintButtonText+"</b>", Html.FROM_HTML_MODE_LEGACY));
			} else {
				getHintButton.setText(Html.fromHtml( " <b>"+getHintButtonText+"</b>"));
			}

			getHintButton.setTextColor(Color.parseColor("#FFFFFF"));
			getHintButton.setPadding(10,10,10,10);
			getHintButton.setBackground(setCustomBackground( "#ff6289",15,2,"#000000"));
			getHintButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			getHintButton.setVisibility(View.INVISIBLE);

			// Tapping reveals the hint; in jumbled mode the text is switched to black, since
			// landscapeConfig paints it white on a white background until then.
			getHintButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showHintTextView.setVisibility(View.VISIBLE);
					if(jumbledOptionsEnabled) {
						showHintTextView.setTextColor(Color.BLACK);
					}
				}
			});
			rLayout.addView(getHintButton, getHintButtonParams);
			Log.d("ZWE_SDK", "getHintButton View Added");

			// Both cube rows are built in every mode, even when cubesLength is 0, so
			// optionCubesButton is never null for the loop below.
			addAnswerCubes(cubesLength);
			addOptionCubes(cubesLength);

			// For answers longer than 8 letters the first charactersTobeShownIndex answer cubes
			// are styled as filled; this must follow addAnswerCubes, which creates them.
			if(((cubesLength) > 8)) {
				 showLettersTobePrefilled(charactersTobeShownIndex);
			}

			// Every option cube shares one listener, which tells cubes apart by their tag.
			for(int i=0;i<optionCubesButton.length;i++) {
				optionCubesButton[i].setOnClickListener(optionCubeClickListener);
			}

			// Success message; correctAnswerText set here is also what correctAnswer sends to the
			// end card as ca.
			onSuccessMessageShowView = new TextView(this);
			onSuccessMessageShowView.setId(View.generateViewId());
			onSuccessMessageShowView.setTextSize(baseFont + 2);
			RelativeLayout.LayoutParams onSuccessMessageShowViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			onSuccessMessageShowViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			onSuccessMessageShowViewParams.setMargins(20, 20, 20, 10);
			correctAnswerText = "Congratulations!";
			onSuccessMessageShowView.setText(correctAnswerText);
			onSuccessMessageShowView.setTextColor(Color.parseColor("#357180")); // teal
			onSuccessMessageShowView.setTypeface(typeFace);
			onSuccessMessageShowView.setVisibility(View.GONE);
			rLayout.addView(onSuccessMessageShowView, onSuccessMessageShowViewParams);
			Log.d("ZWE_SDK", "View Created: onsuccessMsgView");

			// Visit button for the success screen; a blank VISIT_ADVERTISER_TEXT falls back to
			// "Visit Advertiser".
			visitAdvertiserButton = new Button(this);
			visitAdvertiserButton.setId(View.generateViewId());

			// Fetch the visit advertiser text
			try {
				visitAdvertiserText = adLoader.getFormatPropValue(FormatAttribute.VISIT_ADVERTISER_TEXT);
				if (visitAdvertiserText == null || visitAdvertiserText.trim().length() == 0) {
					visitAdvertiserText = "Visit Advertiser"; // Default Text
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				visitAdvertiserButton.setText( Html.fromHtml( "<b>"+visitAdvertiserText+"<b>", Html.FROM_HTML_MODE_LEGACY));
			} else {
				visitAdvertiserButton.setText( Html.fromHtml( "<b>"+visitAdvertiserText+"<b>"));
			}

			visitAdvertiserButton.setTextColor(Color.BLACK); //Black
			visitAdvertiserButton.setTypeface(typeFace);
			RelativeLayout.LayoutParams visitAdvertiserButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			visitAdvertiserButtonParams.addRule(RelativeLayout.BELOW, onSuccessMessageShowView.getId());
			visitAdvertiserButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			visitAdvertiserButton.setPadding(150, 20, 150, 20);
			visitAdvertiserButton.setBackground(setCustomBackground( "#FFEB3B",2,2,"#FFFFFF"));
			visitAdvertiserButtonParams.setMargins(0, 100, 20, 20);
			visitAdvertiserButton.setVisibility(View.GONE);
			// The landing page comes from the ad's click URL; when it is empty the visit buttons
			// stay hidden.
			advertiserLandingPage = adLoader.getClickUrl();

			// Opens the landing page through this class's startActivity override, fires
			// CLICK_TRACKING, reports a click and a close to the publisher and finishes; the
			// button disables itself first so a double tap cannot repeat this.
			visitAdvertiserButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					visitAdvertiserButton.setEnabled(false);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertiserLandingPage));
					startActivity(browserIntent);
					adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CLICK_TRACKING);
					ZedoWatchAndEngage.onAdClicked();
					ZedoWatchAndEngage.onAdClosed();
					finish();
				}
			});

			rLayout.addView(visitAdvertiserButton, visitAdvertiserButtonParams);

			// Transparent, underlined text button shown on the success screen.
			continueToGameButton = new Button(this);
			continueToGameButton.setId(View.generateViewId());

			continueToGameText = "Continue Playing";
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				continueToGameButton.setText(Html.fromHtml("<u>" + continueToGameText + "</u>", Html.FROM_HTML_MODE_LEGACY));

			} else {

				continueToGameButton.setText(Html.fromHtml("<u>" + continueToGameText + "</u>"));
				// If the HTML conversion yields empty text on an older release, the plain label is
				// used.
				if(continueToGameButton.getText().toString().equalsIgnoreCase(""))
					continueToGameButton.setText("Continue Playing");
			}

			continueToGameButton.setTextColor(Color.WHITE);

			continueToGameButton.setTypeface(typeFace);
			RelativeLayout.LayoutParams continueToGameButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			continueToGameButtonParams.addRule(RelativeLayout.BELOW, visitAdvertiserButton.getId());
			continueToGameButtonParams.addRule(RelativeLayout.ALIGN_BASELINE);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// On screens of 4.5 inches or more the button gets more top margin; smaller screens
			// get a tighter layout.
			if(getScreenSizeInInches() >= 4.5) {
				continueToGameButtonParams.addRule(RelativeLayout.BELOW, visitAdvertiserButton.getId());
				continueToGameButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				continueToGameButtonParams.setMargins(20, 100, 0, 20);
				continueToGameButton.setPadding(20, 0, 20, 20);
			}
			else
			{
				continueToGameButtonParams.addRule(RelativeLayout.BELOW, visitAdvertiserButton.getId());
				continueToGameButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				continueToGameButtonParams.setMargins(20, 0, 0, 20);
				continueToGameButton.setPadding(20, 10, 20, 10);

			}
			continueToGameButton.setBackgroundColor(Color.TRANSPARENT);
			continueToGameButton.setVisibility(View.GONE);

			// Closing from the success screen reports onAdClosed and finishes; onDestroy then
			// fires CLOSE only if no correct answer was recorded.
			continueToGameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					continueToGameButton.setEnabled(false);
					ZedoWatchAndEngage.onAdClosed();
					finish();
				}
			});

			rLayout.addView(continueToGameButton, continueToGameButtonParams);

			// Close button drawn from the icon at closeIconPath; hidden until the attempt limit, a
			// completion with limit 0, an end card or a success view shows it.
			closeButton = new Button(this);
			closeButton.setId(View.generateViewId());

			String closeIconPath = prefs.getString("closeIconPath", DefaultManager.closeIconPath);
			Drawable closeButtonDrawable = Drawable.createFromPath(closeIconPath);

			closeButton.setBackground(closeButtonDrawable);

			RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
			closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
			closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeLayoutParams.setMargins(0, 0, 0, 0);
			closeButton.setVisibility(View.GONE);

			// Disabling first stops a second tap from reporting the close twice.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeButton.setEnabled(false);
					ZedoWatchAndEngage.onAdClosed();
					finish();
				}
			});
			rLayout.addView(closeButton, closeLayoutParams);

			// Free-text answer field, coloured with the accent colour and limited to one line.
			answerFieldEditText = new EditText(this);
			answerFieldEditText.setId(View.generateViewId());

			answerFieldEditText.setTextSize(baseFont-4);
			prefs.getString("aTextColor", DefaultManager.aTextColor);
			answerFieldEditText.setTextColor(Color.parseColor(randomColorString));
			answerFieldEditText.setTypeface(null, Typeface.BOLD);
			answerFieldEditText.setSingleLine();
			answerFieldEditText.setBackgroundColor(Color.parseColor("#33c1c2c4"));

			// Every character in the inserted range must fully match the
			// DefaultManager.acceptedCharSet pattern; if any fails the whole insertion is rejected
			// by returning "", and returning null keeps the input as typed. With a letters-only
			// pattern, pasting "ab1" inserts nothing.
			InputFilter filter = new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

					String regEx = DefaultManager.acceptedCharSet;
					for (int i = start; i < end; i++) {
						if (!Pattern.compile(regEx).matcher(String.valueOf(source.charAt(i))).matches())
							return "";
					}
					return null;
				}
			};

			// The length filter caps the answer at 25 characters after the character filter has
			// run.
			answerFieldEditText.setFilters(new InputFilter[]{ filter ,  new InputFilter.LengthFilter(25)});
			answerFieldEditText.requestFocus();
			answerFieldEditText.setTypeface(typeFace);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(answerFieldEditText,InputMethodManager.SHOW_IMPLICIT);
			RelativeLayout.LayoutParams answerFieldEditTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			answerFieldEditTextParams.addRule(RelativeLayout.BELOW, questionTextView.getId());
			answerFieldEditTextParams.setMargins(50, 10, 200, 10);
			answerFieldEditText.setVisibility(View.GONE);
			rLayout.addView(answerFieldEditText, answerFieldEditTextParams);

			submitAnswerButton = new Button(this);
			submitAnswerButton.setId(View.generateViewId());

			submitAnswerButton.setTextSize(baseFont-6);
			submitAnswerButton.setTypeface(typeFace);
			submitAnswerButton.setText("Submit");
			submitAnswerButton.setBackgroundColor(Color.parseColor("#BF357180"));
			submitAnswerButton.setBackground(setCustomBackground( randomColorString,20,2,"#FFFFFF"));
			RelativeLayout.LayoutParams submitAnswerButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			submitAnswerButtonParams.addRule(RelativeLayout.BELOW, answerFieldEditText.getId());
			submitAnswerButtonParams.setMargins(50, 10, 10, 10);
			submitAnswerButton.setPadding(20, 20, 20, 20);
			submitAnswerButton.setTextColor(Color.WHITE);
			submitAnswerButton.setVisibility(View.GONE);
			rLayout.addView(submitAnswerButton, submitAnswerButtonParams);

			// Validates a typed answer against the ad's ANSWER. The whole handler sits in one try
			// block, so any exception is printed and the rest of the submission is skipped.
			submitAnswerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@RequiresApi(api = Build.VERSION_CODES.KITKAT)
				public void onClick(View view) {

					try {
					goImmersive();
					if (answerFieldEditText.getText() != null) {

							String submittedAnswerFromEditTextField = answerFieldEditText.getText().toString();

							// An empty or whitespace-only submission is not counted as an attempt;
							// it goes to the Invalid Input branch below.
							if (submittedAnswerFromEditTextField != null && submittedAnswerFromEditTextField.trim().length() > 0) {

								//Track the answer attempt by publisher
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, submittedAnswerFromEditTextField);
								//fetch max attempt counter value from pub prefs
								DefaultManager.maxAttemptCounter = prefs.getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);
								// The limit is checked before the answer is validated. With a
								// limit of 3 the first two wrong answers raise the counter to 3,
								// so the third submission shows the close controls whether or not
								// it turns out correct, and the counter restarts at 1.
								if (localMaxAttemptCounter >= DefaultManager.maxAttemptCounter) {
									localMaxAttemptCounter = 1;
									maxAttemptsReached = true;

									if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
										visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
										visitAdvertiserButtonOnClose.bringToFront();
									}

									// While playback continues with the circular bar, the bar is
									// marked as having reached the limit; otherwise the close
									// button appears at once.
									if (watchAndEngageVideoView.isPlaying() && DefaultManager.shouldShowCircularProgressBar && closeButton.getVisibility() != View.VISIBLE) {
										circularProgressBar.setMaxAttempCounterReached(true);
										circularProgressBar.setVisibility(View.VISIBLE);
										circularProgressBar.bringToFront();

									} else {
										closeButton.setVisibility(View.VISIBLE); // Close Button will appear now
										closeButton.bringToFront();
										circularProgressBar.setVisibility(View.GONE);
									}

									progressBar.setVisibility(View.INVISIBLE);
								}
								hideKeyboard(WatchAndEngageActivity.this);

								String answerReceivedFromVASTTag = adLoader.getFormatPropValue(FormatAttribute.ANSWER);
								int charCountToVerify;
								Log.d("ZWE_SDK", "adLoader.getCharCountToVerify() = " + adLoader.getCharCountToVerify());

								// Tag values 0 to 5 and 99 are used as sent, any other tag value
								// becomes 3, and -1 means no value came from the tag, so
								// DefaultManager.charCountToVerify applies. For example, a tag
								// value of 7 is treated as 3.
								if (adLoader.getCharCountToVerify() != -1) // means a char count was received from tag
								{
									// only accept known values of charCountToVerify
									int charCountFromTag = adLoader.getCharCountToVerify();
									if ((charCountFromTag >= 0 && charCountFromTag <= 5) || (charCountFromTag == 99)) {
										charCountToVerify = charCountFromTag;
									} else {
										charCountToVerify = 3; // fallback if server sends an unexpected value
									}

								} else {
									charCountToVerify = DefaultManager.charCountToVerify;
								}

								Log.d("ZWE_SDK", "charCountToVerify = " + charCountToVerify);
								Log.d("ZWE_SDK", "answerReceivedFromVASTTag  = " + answerReceivedFromVASTTag);

								if (answerReceivedFromVASTTag != null && answerReceivedFromVASTTag.trim().length() > 0) {

									// A count of 0 accepts any non-empty answer; the
									// CORRECT_ANSWERS tracker below is skipped for it because the
									// count is not above 0.
									if (charCountToVerify == 0) {
										Log.d("ZWE_SDK", "No Validation - charCountToVerify is 0");
										isCorrectAnswer = true;

									} else if (charCountToVerify == 99) {

										Log.d("ZWE_SDK", "Checking exact match");

										// With 99 the lengths must match before findPattern runs,
										// so for answer "Lion" the submission "lion " with a
										// trailing space fails at once.
										if (submittedAnswerFromEditTextField.length() == answerReceivedFromVASTTag.length()) {
											Log.d("ZWE_SDK", "Strings are:" + submittedAnswerFromEditTextField + "  " + answerReceivedFromVASTTag);

											boolean searchFlag = false;
											BitapSearchAlgorithm searchAlgorithm = new BitapSearchAlgorithm();
											searchFlag = searchAlgorithm.findPattern(answerReceivedFromVASTTag.toLowerCase(), submittedAnswerFromEditTextField.toLowerCase(), answerReceivedFromVASTTag.length());

											if (searchFlag == true) {
												Log.d("ZWE_SDK", "Exact match success");
												isCorrectAnswer = true;

											} else {
												Log.d("ZWE_SDK", "Exact match failed");
												isCorrectAnswer = false;

											}
										} else {
											Log.d("ZWE_SDK", "Exact match failed");

											isCorrectAnswer = false;
										}

									} else if (submittedAnswerFromEditTextField.length() >= charCountToVerify) {

										// Reached when the submission has at least
										// charCountToVerify characters. The trimmed, lower-cased
										// answer, the lower-cased submission and the count go to
										// findPattern, and its result alone decides; with count 3,
										// answer "Elephant" and submission "ele" reach this call.
										Log.d("ZWE_SDK", "Strings are:" + submittedAnswerFromEditTextField + "  " + answerReceivedFromVASTTag);

										boolean searchFlag = false;
										BitapSearchAlgorithm searchAlgorithm = new BitapSearchAlgorithm();
										searchFlag = searchAlgorithm.findPattern(answerReceivedFromVASTTag.trim().toLowerCase(), submittedAnswerFromEditTextField.toLowerCase(), charCountToVerify);

										if (searchFlag == true) {
											Log.d("ZWE_SDK", "Contains check matched");

											isCorrectAnswer = true;

										} else {
											Log.d("ZWE_SDK", "Contains check failed");
											isCorrectAnswer = false;
										}

									} else {
										// A submission shorter than the count must equal the
										// answer ignoring case; with count 3 and answer "Ox", "OX"
										// passes and "O" fails.
										Log.d("ZWE_SDK", "Less than " + charCountToVerify + " chars");
										if (submittedAnswerFromEditTextField.equalsIgnoreCase(answerReceivedFromVASTTag)) {
											Log.d("ZWE_SDK", "Strings - Same");
											isCorrectAnswer = true;
										} else {

											isCorrectAnswer = false;
											Log.d("ZWE_SDK", "Strings - No Match");
										}
									}
								} else { // No answer comes from tag
									// An ad without an answer accepts any non-empty submission.
									Log.d("ZWE_SDK", "No Validation - as no answer in tag");
									isCorrectAnswer = true;
								}
								///// Validation Logic Ends here /////

								if (isCorrectAnswer) {

									// On success the keyboard is hidden and immersive mode
									// restored before correctAnswer swaps in the end card or
									// success view.
									hideKeyboard(WatchAndEngageActivity.this);
									goImmersive();

									correctAnswer(answerReceivedFromVASTTag);
									triggerReward(true);
									if (answerReceivedFromVASTTag != null && answerReceivedFromVASTTag.trim().length() > 0 && charCountToVerify > 0) {
										adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, answerReceivedFromVASTTag);
									}

								} else {
									// A wrong answer raises both attempt counters and keeps the
									// form on screen, showing the hint as well when one exists and
									// jumbled mode is off.
									localMaxAttemptCounter++;
									localMaxAttempForResume++;
									Toast.makeText(getApplicationContext(), "Oops! Wrong Answer.", Toast.LENGTH_SHORT).show();
									questionTextView.setVisibility(View.VISIBLE);
									if(answerHintStatus && (!jumbledOptionsEnabled)) {
										hintTextView.setVisibility(View.VISIBLE);
									}
									answerFieldEditText.setVisibility(View.VISIBLE);
									submitAnswerButton.setVisibility(View.VISIBLE);
									onSuccessMessageShowView.setVisibility(View.GONE);
									visitAdvertiserButton.setVisibility(View.GONE);

								}
							} else {
								// For empty input the replay button is offered only when the video
								// is no longer playing.
								Log.d("ZWE_SDK", "Strings - Empty");
								hideKeyboard(WatchAndEngageActivity.this);
								if (!watchAndEngageVideoView.isPlaying())
									setReplayButtonVisibility(View.VISIBLE);
								else
									setReplayButtonVisibility(View.GONE);

								Toast.makeText(getApplicationContext(), "Invalid Input!!", Toast.LENGTH_SHORT).show();
							}
					}
					}catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});

			// Hint shown to the right of the submit button in text-input mode.
			hintTextView = new TextView(this);
			hintTextView.setId(View.generateViewId());

			hintTextView.setTextSize(baseFont - 4);

			RelativeLayout.LayoutParams hintTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			hintTextViewParams.addRule(RelativeLayout.BELOW, answerFieldEditText.getId());
			hintTextViewParams.addRule(RelativeLayout.RIGHT_OF, submitAnswerButton.getId());
			hintTextViewParams.setMargins(20, 20, 10, 10);

			prefs.getString("hintTextColor", DefaultManager.hintTextColor);
			hintTextView.setTextColor(Color.parseColor(randomColorString));
			hintReceived = adLoader.getFormatPropValue(FormatAttribute.HINT);

			// With a hint it reads " Hint: " plus the hint; otherwise the placeholder text is set,
			// and the view is shown only when answerHintStatus is true.
			if (answerHintStatus)

			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					hintTextView.setText(Html.fromHtml(" Hint:  " + hintReceived + "     ", Html.FROM_HTML_MODE_LEGACY));
				} else {
					hintTextView.setText(Html.fromHtml(" Hint:  " + hintReceived + "     "));
				}
			} else {
				hintTextView.setText("Custom Hint");
			}

			hintTextView.setVisibility(View.GONE);

			rLayout.addView(hintTextView, hintTextViewParams);

			// Second visit button, shown once the attempt limit is reached and moved around by the
			// end layouts; it behaves like visitAdvertiserButton.
			visitAdvertiserButtonOnClose = new Button(this);
			visitAdvertiserButtonOnClose.setId(View.generateViewId());

			// Fetch the visit advertiser text
			try {
				visitAdvertiserButtonOnCloseText = adLoader.getFormatPropValue(FormatAttribute.VISIT_ADVERTISER_TEXT);
				if (visitAdvertiserButtonOnCloseText == null || visitAdvertiserButtonOnCloseText.trim().length() == 0) {
					visitAdvertiserButtonOnCloseText = "Visit Advertiser"; // Default Text
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}

			visitAdvertiserButtonOnClose.setText(visitAdvertiserButtonOnCloseText);
			visitAdvertiserButtonOnClose.setTextColor(Color.WHITE);
			visitAdvertiserButtonOnClose.setTypeface(typeFace);
			RelativeLayout.LayoutParams visitAdvertiserButtonOnCloseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.BELOW, submitAnswerButton.getId());
			visitAdvertiserButtonOnClose.setBackgroundColor(Color.parseColor(randomColorString));
			visitAdvertiserButtonOnClose.setBackground(setCustomBackground( randomColorString,20,2,"#FFFFFF"));
			visitAdvertiserButtonOnCloseParams.setMargins(50, 10, 10, 10);
			visitAdvertiserButtonOnClose.setPadding(20, 20, 20, 20);
			visitAdvertiserButtonOnClose.setVisibility(View.GONE);
			advertiserLandingPage = adLoader.getClickUrl();

			// Same behaviour as the first visit button: open the landing page, fire
			// CLICK_TRACKING, report click and close, then finish.
			visitAdvertiserButtonOnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					visitAdvertiserButtonOnClose.setEnabled(false);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertiserLandingPage));
					startActivity(browserIntent);
					adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CLICK_TRACKING);
					ZedoWatchAndEngage.onAdClicked();
					ZedoWatchAndEngage.onAdClosed();
					finish();
				}
			});

			rLayout.addView(visitAdvertiserButtonOnClose, visitAdvertiserButtonOnCloseParams);
			Log.d("ZWE_SDK", "visitAdvertiserButtonOnClose View Added " + visitAdvertiserButtonOnClose);

			// Multiple options handling start
			// check whether images for the option buttons are available

			boolean allButtonImagesAvailable = checkIsMultipleOptionsButtonsAvailable();

			// Option buttons. When all eight option icon paths are set, each button uses its icon
			// and, after a wrong tap, its error icon; otherwise it uses a rounded accent-colour
			// background and turns red on a wrong tap.
			firstOptionButton = new Button(this);
			firstOptionButton.setId(View.generateViewId());

			firstOptionButton.setTextSize(baseFont-6);

			firstOptionButton.setTypeface(typeFace);
			final String firstOption = adLoader.getFormatPropValue(FormatAttribute.FIRST_OPTION);
			firstOptionButton.setText(firstOption);

			firstOptionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			firstOptionButton.setGravity(Gravity.LEFT);


			if (allButtonImagesAvailable)
			{
				String optionOneButtonPath = prefs.getString("firstOptionIconPath", DefaultManager.firstOptionIconPath);
				Drawable optionOneButtonDrawable = Drawable.createFromPath(optionOneButtonPath);
				firstOptionButton.setBackground(optionOneButtonDrawable);
			}
			else
			{
				firstOptionButton.setBackground(setCustomBackground( randomColorString,20,2,"#FFFFFF"));
			}

			RelativeLayout.LayoutParams firstOptionButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			firstOptionButtonParams.addRule(RelativeLayout.BELOW, questionTextView.getId());

			firstOptionButtonParams.setMargins(50, 10, 50, 10);
			firstOptionButton.setPadding(100, 20, 100, 20);
			firstOptionButton.setTextColor(Color.parseColor("#4486d2"));

			if(multipleOptionAnswersEnabled) {
				questionTextView.setTextColor(Color.parseColor("#4F85D1"));
			} else {
				questionTextView.setTextColor(Color.BLACK);
			}
			firstOptionButton.setVisibility(View.GONE);

			// A button is attached only when its option text exists, so absent options never
			// appear.
			if(firstOption != null)
			rLayout.addView(firstOptionButton, firstOptionButtonParams);

			firstOptionButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				@RequiresApi(api = Build.VERSION_CODES.KITKAT)
				public void onClick(View view)
				{
					// With no option marked correct, any tap counts as correct: the success view
					// shows without answer text and the reward is attempted.
					if(noCorrectanswers) {
						correctAnswer(null);
						triggerReward(true);
					}
					else {
						try {
							// The limit check gets the count before the increment, so with a limit
							// of 3 the third tap shows the close controls, whichever option it
							// hits.
							showVisitAdvertiserButton(localMaxAttemptCounter);
							localMaxAttemptCounter++;
							// A missing state makes equalsIgnoreCase return false, so that option
							// is treated as wrong.
							if (correctState.equalsIgnoreCase(adLoader.getFormatPropValue(FormatAttribute.OPTION_ONE_STATE))) {
								firstOptionButton.setBackgroundColor(Color.parseColor("#BF52dc52"));
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, firstOption);
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, firstOption);
								correctAnswer(firstOptionButton.getText().toString());
								triggerReward(true);
							} else {
								// A wrong option is disabled so it cannot be counted twice, and
								// its attempt is still reported with the option text.
								Toast.makeText(getApplicationContext(), "Oops! Wrong Answer.", Toast.LENGTH_SHORT).show();
								firstOptionButton.setEnabled(false);
								if (allButtonImagesAvailable) {
									String optionOneButtonErrPath = prefs.getString("firstOptionIconErrPath", DefaultManager.firstOptionIconErrPath);
									Drawable optionOneButtonErrDrawable = Drawable.createFromPath(optionOneButtonErrPath);
									firstOptionButton.setBackground(optionOneButtonErrDrawable);
								} else {
									firstOptionButton.setBackgroundColor(Color.parseColor("#e74c3c"));
								}
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, firstOption);
							}
						} catch (Exception e) {
							// If anything in the handler throws, the tap is treated as correct so
							// the user is not left without a way forward.
							correctAnswer(null);
							triggerReward(true);
							e.printStackTrace();
						}
					}
				}
			});

			secondOptionButton = new Button(this);
			secondOptionButton.setId(View.generateViewId());

			secondOptionButton.setTextSize(baseFont-6);

			secondOptionButton.setTypeface(typeFace);
			final String secondOption = adLoader.getFormatPropValue(FormatAttribute.SECOND_OPTION);
			secondOptionButton.setText(secondOption);

			secondOptionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			secondOptionButton.setGravity(Gravity.LEFT);

			RelativeLayout.LayoutParams secondOptionButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Each button stacks below the nearest earlier option that exists, or below the
			// question when there is none.
			if(firstOption == null)
				secondOptionButtonParams.addRule(RelativeLayout.BELOW, questionTextView.getId());
			else
				secondOptionButtonParams.addRule(RelativeLayout.BELOW, firstOptionButton.getId());

			secondOptionButtonParams.setMargins(50, 10, 50, 10);
			secondOptionButton.setPadding(100, 20, 100, 20);
			if (allButtonImagesAvailable)
			{
				String optionTwoButtonPath = prefs.getString("secondOptionIconPath", DefaultManager.secondOptionIconPath);
				Drawable optionTwoButtonDrawable = Drawable.createFromPath(optionTwoButtonPath);
				secondOptionButton.setBackground(optionTwoButtonDrawable);
			}
			else
			{
				secondOptionButton.setTextColor(Color.WHITE);
			}
			secondOptionButton.setTextColor(Color.parseColor("#4486d2"));
			secondOptionButton.setVisibility(View.GONE);

			if(secondOption != null)
				rLayout.addView(secondOptionButton, secondOptionButtonParams);

			secondOptionButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				@RequiresApi(api = Build.VERSION_CODES.KITKAT)
				public void onClick(View view)
				{
					if(noCorrectanswers) {
						correctAnswer(null);
						triggerReward(true);
					}
					else {
						try {
							showVisitAdvertiserButton(localMaxAttemptCounter);
							localMaxAttemptCounter++;
							if (correctState.equalsIgnoreCase(adLoader.getFormatPropValue(FormatAttribute.OPTION_TWO_STATE))) {
								secondOptionButton.setBackgroundColor(Color.parseColor("#BF52dc52"));
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, secondOption);
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, secondOption);
								correctAnswer(secondOptionButton.getText().toString());
								triggerReward(true);
							} else {
								Toast.makeText(getApplicationContext(), "Oops! Wrong Answer.", Toast.LENGTH_SHORT).show();
								secondOptionButton.setEnabled(false);
								if (allButtonImagesAvailable) {
									String optionTwoButtonErrPath = prefs.getString("secondOptionIconErrPath", DefaultManager.secondOptionIconErrPath);
									Drawable optionTwoButtonErrDrawable = Drawable.createFromPath(optionTwoButtonErrPath);
									secondOptionButton.setBackground(optionTwoButtonErrDrawable);
								} else {
									secondOptionButton.setBackgroundColor(Color.parseColor("#e74c3c"));
								}
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, secondOption);
							}
						} catch (Exception e) {
							correctAnswer(null);
							triggerReward(true);
							e.printStackTrace();
						}
					}
				}
			});


			thirdOptionButton = new Button(this);
			thirdOptionButton.setId(View.generateViewId());

			thirdOptionButton.setTextSize(baseFont-6);

			thirdOptionButton.setTypeface(typeFace);
			final String thirdOption = adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION);
			thirdOptionButton.setText(thirdOption);

			thirdOptionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			thirdOptionButton.setGravity(Gravity.LEFT);

			thirdOptionButton.setBackgroundColor(Color.parseColor("#BF357180"));

			RelativeLayout.LayoutParams thirdOptionButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// The third button sits below the second, or below the first when the second is
			// absent, or below the question when both are absent.
			if(secondOption == null) {

				if(firstOption == null)
					thirdOptionButtonParams.addRule(RelativeLayout.BELOW, questionTextView.getId());
				else
					thirdOptionButtonParams.addRule(RelativeLayout.BELOW, firstOptionButton.getId());
			}
			else
				thirdOptionButtonParams.addRule(RelativeLayout.BELOW, secondOptionButton.getId());

			thirdOptionButtonParams.setMargins(50, 10, 50, 10);
			thirdOptionButton.setPadding(100, 20, 100, 20);
			if (allButtonImagesAvailable)
			{
				String optionThreeButtonPath = prefs.getString("thirdOptionIconPath", DefaultManager.thirdOptionIconPath);
				Drawable optionThreeButtonDrawable = Drawable.createFromPath(optionThreeButtonPath);
				thirdOptionButton.setBackground(optionThreeButtonDrawable);
			}
			else
			{
				thirdOptionButton.setTextColor(Color.WHITE);
			}
			thirdOptionButton.setTextColor(Color.parseColor("#4486d2"));

			thirdOptionButton.setVisibility(View.GONE);

			if(thirdOption != null)
				rLayout.addView(thirdOptionButton, thirdOptionButtonParams);

			thirdOptionButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				@RequiresApi(api = Build.VERSION_CODES.KITKAT)
				public void onClick(View view)
				{
					if(noCorrectanswers) {
						correctAnswer(null);
						triggerReward(true);
					}
					else {
						try {
							showVisitAdvertiserButton(localMaxAttemptCounter);
							localMaxAttemptCounter++;
							if (correctState.equalsIgnoreCase(adLoader.getFormatPropValue(FormatAttribute.OPTION_THREE_STATE))) {
								thirdOptionButton.setBackgroundColor(Color.parseColor("#BF52dc52"));
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, thirdOption);
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, thirdOption);
								correctAnswer(thirdOptionButton.getText().toString());
								triggerReward(true);
							} else {
								Toast.makeText(getApplicationContext(), "Oops! Wrong Answer.", Toast.LENGTH_SHORT).show();
								if (allButtonImagesAvailable) {
									String optionThreeButtonErrPath = prefs.getString("thirdOptionIconErrPath", DefaultManager.thirdOptionIconErrPath);
									Drawable optionThreeButtonErrDrawable = Drawable.createFromPath(optionThreeButtonErrPath);
									thirdOptionButton.setBackground(optionThreeButtonErrDrawable);
								} else {
									thirdOptionButton.setBackgroundColor(Color.parseColor("#e74c3c"));
								}
								thirdOptionButton.setEnabled(false);
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, thirdOption);
							}
						} catch (Exception e) {
							correctAnswer(null);
							triggerReward(true);
							e.printStackTrace();
						}
					}
				}
			});

			fourthOptionButton = new Button(this);
			fourthOptionButton.setId(View.generateViewId());

			fourthOptionButton.setTextSize(baseFont-6);

			fourthOptionButton.setTypeface(typeFace);
			final String fourthOption = adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION);
			fourthOptionButton.setText(fourthOption);

			fourthOptionButton.setGravity(Gravity.LEFT);

			fourthOptionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

			RelativeLayout.LayoutParams fourthOptionButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			fourthOptionButtonParams.addRule(RelativeLayout.BELOW, thirdOptionButton.getId());

			// The BELOW rule just set is replaced by this branch, since addRule with the same verb
			// overwrites it; the fourth button sits below the nearest earlier option.
			if(thirdOption == null) {

				if(secondOption == null)
					fourthOptionButtonParams.addRule(RelativeLayout.BELOW, firstOptionButton.getId());
				else
					fourthOptionButtonParams.addRule(RelativeLayout.BELOW, secondOptionButton.getId());
			}
			else
				fourthOptionButtonParams.addRule(RelativeLayout.BELOW, thirdOptionButton.getId());
			fourthOptionButtonParams.setMargins(50, 10, 50, 10);
			fourthOptionButton.setPadding(100, 20, 100, 20);
			if (allButtonImagesAvailable)
			{
				String optionFourButtonPath = prefs.getString("fourthOptionIconPath", DefaultManager.fourthOptionIconPath);
				Drawable optionFourButtonDrawable = Drawable.createFromPath(optionFourButtonPath);
				fourthOptionButton.setBackground(optionFourButtonDrawable);
			}
			else
			{
				fourthOptionButton.setTextColor(Color.WHITE);
			}
			fourthOptionButton.setTextColor(Color.parseColor("#4486d2"));
			fourthOptionButton.setVisibility(View.GONE);

			if(fourthOption != null)
				rLayout.addView(fourthOptionButton, fourthOptionButtonParams);

			fourthOptionButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				@RequiresApi(api = Build.VERSION_CODES.KITKAT)
				public void onClick(View view)
				{
					if(noCorrectanswers) {
						correctAnswer(null);
						triggerReward(true);
					}
					else {
						try {
							showVisitAdvertiserButton(localMaxAttemptCounter);
							localMaxAttemptCounter++;
							if (correctState.equalsIgnoreCase(adLoader.getFormatPropValue(FormatAttribute.OPTION_FOUR_STATE))) {
								fourthOptionButton.setBackgroundColor(Color.parseColor("#BF52dc52"));
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, fourthOption);
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, fourthOption);
								correctAnswer(fourthOptionButton.getText().toString());
								triggerReward(true);
							} else {
								Toast.makeText(getApplicationContext(), "Oops! Wrong Answer.", Toast.LENGTH_SHORT).show();
								if (allButtonImagesAvailable) {
									String optionFourButtonErrPath = prefs.getString("fourthOptionIconErrPath", DefaultManager.fourthOptionIconErrPath);
									Drawable optionFourButtonErrDrawable = Drawable.createFromPath(optionFourButtonErrPath);
									fourthOptionButton.setBackground(optionFourButtonErrDrawable);
								} else {
									fourthOptionButton.setBackgroundColor(Color.parseColor("#e74c3c"));
								}
								fourthOptionButton.setEnabled(false);
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, fourthOption);
							}
						} catch (Exception e) {
							correctAnswer(null);
							triggerReward(true);
							e.printStackTrace();
						}
					}
				}
			});

			// Containers for the landscape multiple-choice card; they stay empty until
			// onCompletion fills and attaches them.
			multipleOptionsLandscapeLayout = new RelativeLayout(getApplicationContext());
			multipleOptionsLandscapeLayout.setId(View.generateViewId());

			multipleOptionsButtonsRelativeLayout = new RelativeLayout(getApplicationContext());
			multipleOptionsButtonsRelativeLayout.setId(View.generateViewId());

			// onAdOpened is reported only after every view was built without an exception reaching
			// the catch below.
			ZedoWatchAndEngage.onAdOpened();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Add Views in Layout
		setContentView(rLayout, rLayoutParams);
	}

    /**
     * Returns true only when all eight option icon and error-icon paths in the ZWE preferences are
     * non-empty; the loop stops at the first missing path and returns false. An exception while
     * reading also leaves the result false.
     */
    private boolean checkIsMultipleOptionsButtonsAvailable() {
        boolean result = false;

        try {
            SharedPreferences zwe;
            zwe = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);

            String[] iconPathKeys = {
                    "firstOptionIconPath",
                    "firstOptionIconErrPath",
                    "secondOptionIconPath",
                    "secondOptionIconErrPath",
                    "thirdOptionIconPath",
                    "thirdOptionIconErrPath",
                    "fourthOptionIconPath",
                    "fourthOptionIconErrPath"
            };

            for (int i = 0; i < iconPathKeys.length; ++i) {
                String iconPath = zwe.getString(iconPathKeys[i], "");

                if (iconPath != null && iconPath.length() > 0) {
                    result = true;
                    Log.d("ZWE_SDK", "image button name " + iconPathKeys[i] + " path " + iconPath);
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
     * Runs on every option tap with the count before it is increased. Once the count reaches
     * DefaultManager.maxAttemptCounter it records that the limit was reached and copies the count
     * for onResume, then shows the visit-advertiser button when a landing page exists and exposes
     * the close button or circular bar. Below the limit it does nothing.
     */
    private void showVisitAdvertiserButton(int localMaxAttemptCounter) {
        if (localMaxAttemptCounter >= DefaultManager.maxAttemptCounter) {
            maxAttemptsReached = true;
            localMaxAttempForResume = localMaxAttemptCounter;
            RelativeLayout.LayoutParams visitAdvertiserButtonOnCloseParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, watchAndEngageVideoView.getId());
            visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.CENTER_HORIZONTAL, watchAndEngageVideoView.getId());
            visitAdvertiserButtonOnClose.setBackgroundColor(Color.parseColor("#CC2980b9"));

            if (advertiserLandingPage != null &&
                    advertiserLandingPage.trim().length() > 0) {
                visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
                visitAdvertiserButtonOnClose.bringToFront();
            } else {
                visitAdvertiserButtonOnClose.setVisibility(View.GONE);
            }
            Log.d("ZWE_SDK", " DefaultManager.maxAttemptCounter = " + DefaultManager.maxAttemptCounter);

            // During playback with the circular bar, the bar is marked as limit-reached unless the
            // close button is already up; in every other case the close button is shown and the
            // bar hidden.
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
            visitAdvertiserButtonOnClose.bringToFront();
            closeButton.bringToFront();
            visitAdvertiserButtonOnClose.setLayoutParams(visitAdvertiserButtonOnCloseParams);
        }
    }

    /**
     * mutate gives this bar its own copy of the drawable state, so the SRC_IN colour filter tints
     * only this bar's progress and not other bars sharing the same drawable.
     */
    private void changeProgressBarColor(int color) {
        Drawable progressBarDrawable = progressBar.getProgressDrawable().mutate();
        progressBarDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressBarDrawable);
    }

    /**
     * Integer percentage of the video played, used by the circular bar; 15000 of 60000 gives 25,
     * and 0 is returned while the duration is still unknown.
     */
    private int calculatePercentage(int totalDuration, int currentValue) {
        return totalDuration > 0 ? (currentValue * 100 / totalDuration) : 0;
    }



    /**
     * Null guard for paths that may run before the circular bar exists.
     */
    private void setCircularProgressBarVisibility(int visibility)
    {
        if(circularProgressBar!=null) {
            circularProgressBar.setVisibility(visibility);
        }
    }

    /**
     * Showing the replay button also raises it above the other views; hiding it leaves the drawing
     * order alone.
     */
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

    /**
     * Sizes the circular bar from the screen size and density and ignores the params passed in.
     * The side is 41.7 dp on screens of 4.5 inches or more and 40 dp on smaller ones, truncated to
     * pixels. At density 1.0 on a large screen this gives 41, raised to 60; at 1.5 on a small
     * screen 60, raised to 83; at 3.0 on a large screen 125, which is kept and also gets the
     * thicker ring.
     */
    private RelativeLayout.LayoutParams getCircularProgressBarParams(RelativeLayout.LayoutParams layoutParams){
        int cpWidth  = 0;
        int cpHeight =0;

        double sizeInInches = getScreenSizeInInches();
        double densityScale = getDensityScale();

        Log.d("ZWE_SDK","ProgressBar - Device size => " + sizeInInches +
                ", DensityScale => " + densityScale);

        if(sizeInInches>=4.5) {
            cpWidth = (int) (41.7 * densityScale);
            cpHeight = (int) (41.7 * densityScale);
        }else if (sizeInInches < 4.5) {
            cpWidth  = (int)(40* densityScale);
            cpHeight = (int)(40* densityScale);
        }

        Log.d("ZWE_SDK","ProgressBar - setup initial width => " + cpWidth +
                ", height => " + cpHeight);
        if(cpHeight<DEFAULT_SIZE && cpWidth <DEFAULT_SIZE  &&  cpWidth==41){
            cpHeight = 60;
            cpWidth = 60;
        }else if(cpHeight<DEFAULT_SIZE && cpWidth <DEFAULT_SIZE){
            cpHeight = DEFAULT_SIZE;
            cpWidth = DEFAULT_SIZE;
            Log.d("ZWE_SDK","ProgressBar - Default size set  => " + cpWidth +
                    ", height => " + cpHeight);
        }
        Log.d("ZWE_SDK","ProgressBar - setup final width  => " + cpWidth +
                ", height => " + cpHeight);
        RelativeLayout.LayoutParams circularProgressBarParams = new RelativeLayout.LayoutParams(
                cpWidth,
                cpHeight);

        circularProgressBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, watchAndEngageVideoView.getId());

        // Larger screens get padding and the ring width chosen by size; smaller screens always get
        // the thin ring and slightly different margins.
        if (getScreenSizeInInches() >= 4.5) {
            circularProgressBar.setPadding(20,15,15,15);
            if(cpWidth>DEFAULT_SIZE) {
                circularProgressBar.setProgressWidth(10);
                circularProgressBar.setTextStrokeSize(3);
            }else{
                circularProgressBar.setProgressWidth(5);
                circularProgressBar.setTextStrokeSize(2);
            }
            circularProgressBarParams.setMargins(0, 17, 20, 0);
        } else if (getScreenSizeInInches() < 4.5) {

            circularProgressBar.setProgressWidth(5);
            circularProgressBar.setTextStrokeSize(2);
            circularProgressBarParams.setMargins(0, 20, 10, 0);
        }
        return circularProgressBarParams;
    }

    /**
     * Posts a runnable every 100 ms on the main thread. While playing it saves the player
     * position, or lastSavedValue if that is higher. It stops rescheduling, and hides both bars
     * and the message strip, when the video is neither playing nor focused, or when the replay
     * button is visible. Otherwise it updates both bars from the saved position.
     */
    private void setProgressBarTimer(){
        try {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if(watchAndEngageVideoView.isPlaying()) {
                        position = mediaPlayer.getCurrentPosition();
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

                                // Remaining whole seconds and percentage: with a 30000 ms video
                                // and 12000 saved, the circular bar shows 18 and 40 percent. The
                                // message strip is hidden once the saved position reaches
                                // messageTimer seconds.
                                int timeRemained = (totalVideoDuration - getSavedPosition()) / 1000;
                                circularProgressBar.setDrawTextValue(timeRemained);
                                circularProgressBar.setProgress(calculatePercentage(totalVideoDuration, getSavedPosition()));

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
        // isAlreadyStarted tells onPrepared that a timer is already running.
        progressHandler.postDelayed(progressRunnable, 100);
        isAlreadyStarted = true;
    }

    /**
     * Writes the position synchronously with commit; apply afterwards queues the same value again.
     */
    private void savePosition(int pausedPosition) {
        SharedPreferences.Editor editor = sharedPreferencesForProgress.edit();
        editor.putInt(SAVED_POSITION, pausedPosition);
        editor.commit();
        editor.apply();
    }

    /**
     * When nothing has been saved yet, the last position sampled by the timer is returned instead.
     */
    private int getSavedPosition() {
        return sharedPreferencesForProgress.contains(SAVED_POSITION) ? sharedPreferencesForProgress.getInt(SAVED_POSITION, 0) : position;

    }

    /**
     * Pays the reward at most once and only after the first completion, because onCompletionCalled
     * is checked first; an answer accepted before the video ends is not rewarded by that call.
     * With mandatoryRewardCallback set the reward is paid whatever is passed; otherwise only for a
     * correct answer, and every call in this class passes true.
     */
    private void triggerReward(boolean isAnswerCorrect){
        SharedPreferences zwe = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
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
     * Only an attempt limit of 0 shows the close button, after closeButtonAfter seconds; with 5 it
     * appears 5000 ms later. The runnable is posted on the video view, so it runs on the UI
     * thread.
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
     * Records the position of each space character, as a string, in the answer before whitespace
     * is removed. For "ICE CREAM" the list becomes ["3"], and position 3 of ICECREAM is the C that
     * starts the second word.
     */
    private void findWhereAreSpacesInString(String cubeAnswer) {

        for (int i = 0; i < cubeAnswer.length(); i += 1) {

            if (Character.toString(cubeAnswer.charAt(i)).equalsIgnoreCase(" ")) {
                mySpacesInWordsList.add(String.valueOf(i));
            }
        }
    }

    /**
     * Styles the first length answer cubes as filled; their letters are already set by
     * addAnswerCubes and become visible through the blue background.
     */
    private void showLettersTobePrefilled(int length) {

        for (int i = 0; i < length; ++i) {
            answerCubesButton[i].setTextColor(Color.parseColor("#FFFFFF"));
            answerCubesButton[i].setBackground(setCustomBackground("#2980b9", 10, 3, "#FFFFFF"));
            answerCubesButton[i].setShadowLayer(5, 3,
                    3, Color.parseColor("#2980b9"));
        }

    }
    /**
     * Logical density of the display, for example 2.0 on a 320 dpi screen, used to turn dp sizes
     * into pixels.
     */
    private double getDensityScale(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * Estimates the diagonal in inches from the pixel size and a blend of the measured dpi and the
     * density bucket. For 1080 by 1920 with xdpi and ydpi of 440 and densityDpi 480, the blended
     * dpi is 460, the sides are 2.35 and 4.17 inches, and the diagonal is about 4.79, which is
     * above the 4.5-inch split used across this class.
     */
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
        double meanDensityDPI = realDensityDPI + (dm.densityDpi - realDensityDPI)/2;

        double widthInches = width / meanDensityDPI;
        double heightInches = height / meanDensityDPI;
        double widthSquared = Math.pow(widthInches, 2);
        double heightSquared = Math.pow(heightInches, 2);

        Log.d("ZWE_SDK", "widthSquared=" + widthSquared);
        Log.d("ZWE_SDK", "heightSquared=" + heightSquared);
        double screenInches = Math.sqrt(widthSquared + heightSquared);
        Log.i("ZWE_SDK", "Screen Size in Inches: " + String.valueOf(screenInches));
        return screenInches;
    }

    /**
     * Builds the shuffled letter cubes. For answers over 8 letters only the letters after the
     * prefilled ones are shuffled and the fill position starts at 2, so a 10-letter answer gives 8
     * option cubes. Cube size and font shrink as the count grows and differ by screen size.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void addOptionCubes(final int length) {
        String mixedString;
        if (length > 8) {
            mixedString = shuffle(cubeAnswer.substring(charactersTobeShownIndex));
            characterPositionCounter = 2;
            blockLength = length - charactersTobeShownIndex;
        } else {
            mixedString = shuffle(cubeAnswer);
            blockLength = length;


        }

        Log.d("ZWE_SDK", "String to be shuffled - " + mixedString);

        optionCubesButton = new Button[blockLength];

        int optionButtonSize = 0;
        int answerButtonSize = 0;
        int fontsize = 0;

        double sizeInInches = getScreenSizeInInches();
        double densityScale  = getDensityScale();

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
        // Cubes 0 to 7 form the first row, each right of the previous; cubes 8 to 15 form a second
        // row, each below the cube eight places earlier and right of its neighbour. Each cube's
        // tag holds its index for optionCubeClickListener.
        for (int i = 0; i < blockLength; ++i) {
            optionCubesButton[i] = new Button(this);
            optionCubesButton[i].setId(View.generateViewId());
            optionCubesButton[i].setTag(i);
            optionCubesButton[i].setTextSize(fontsize);
            optionCubesButton[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            RelativeLayout.LayoutParams optionCubesButtonParams = new RelativeLayout.LayoutParams(optionButtonSize, answerButtonSize);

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

            // The bold typeface is rebuilt for every cube from the same font file, or the default
            // typeface when no path is set.
            Typeface typeFace = Typeface.DEFAULT;
            SharedPreferences zwe = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
            String fontFilePath = zwe.getString("fontFilePath", DefaultManager.fontFilePath);

            if(fontFilePath!=null && fontFilePath.trim().length()>0) {
                typeFace = Typeface.createFromFile(fontFilePath);
            }else{
                typeFace = Typeface.DEFAULT;
            }
            typeFace = Typeface.create(typeFace, Typeface.BOLD);
            optionCubesButton[i].setTypeface(typeFace);

            optionCubesButton[i].setTextColor(Color.parseColor("#FFFFFF"));
            optionCubesButton[i].setBackground(setCustomBackground("#2980b9", 10, 4, "#000000"));

            optionCubesButton[i].setText(Character.toString(mixedString.charAt(i)));
            optionCubesButton[i].setVisibility(View.VISIBLE);

            optionBlocksLayout.addView(optionCubesButton[i], optionCubesButtonParams);

        }


    }

	/**
	 * Applies a fixed system UI visibility value on KitKat and above; it is called again after
	 * dialogs, keyboard use, success views and resume, since those can bring the system bars back.
	 */
	private void goImmersive() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().getDecorView().setSystemUiVisibility(5894);
		}
	}

	/**
	 * Builds one answer cube per letter of cubeAnswer in a single row. Each cube carries its
	 * letter in white on a white background, so the letters stay hidden until a correct tap or the
	 * prefill turns the cube blue. Cube size and font depend on letter count and screen size.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void addAnswerCubes(int cubesLength)
	{
		int cubeIndex = 0;
		// index of the next word break in mySpacesInWordsList
		int spaceIndex = 0;
		answerCubesButton 	= new Button[cubesLength];
		int w = 0,h = 0;int fontSize = 0;

		Log.i("ZWE_SDK", "Cubes Length is - "+String.valueOf(cubesLength));

		double sizeInInches = getScreenSizeInInches();
		double density = getDensityScale();
		
		if(sizeInInches >= 4.5)
		{
			if(cubesLength > 10)
			{
				fontSize = baseFont - 6;
				w	 = (int) (25*density);
				h	 = (int) (25*density);
			}
			else if(cubesLength > 8 && cubesLength <= 10)
			{
				fontSize = baseFont - 4;
				w	 = (int) (30*density);
				h	 = (int) (30*density);
			}
			else if(cubesLength <= 8)
			{
				fontSize = baseFont - 2;
				w	 = (int) (35*density);
				h	 = (int) (35*density);
			}
		}
		else if(sizeInInches < 4.5)
		{
			if(cubesLength > 10)
			{
				fontSize = baseFont - 10;
				w	 = (int) (25*density);
				h	 = (int) (25*density);
			}
			else if(cubesLength >= 8 && cubesLength <= 10)
			{
				fontSize = baseFont - 8;
				w	 = (int) (30*density);
				h	 = (int) (30*density);
			}
			else if(cubesLength <= 7)
			{
				fontSize = baseFont - 6;
				w	 = (int) (40*density);
				h	 = (int) (40*density);
			}
		}
		
		for(;cubeIndex < cubesLength;cubeIndex++)
		{
			answerCubesButton[cubeIndex] = new Button(this);
			answerCubesButton[cubeIndex].setId(View.generateViewId());
			answerCubesButton[cubeIndex].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			
			answerCubesButton[cubeIndex].setTextSize(fontSize);
			RelativeLayout.LayoutParams solutionCubesButtonParams = new RelativeLayout.LayoutParams(w,h);
			
			if (cubeIndex != 0)
				solutionCubesButtonParams.addRule(
						RelativeLayout.RIGHT_OF, answerCubesButton[cubeIndex - 1].getId());
			
			if(getScreenSizeInInches() >= 4.5)
			{
				try
				{
					// When the cube's position is the next recorded space, it gets a wide left
					// margin and the space index advances, so word breaks are marked in the order
					// they occur.
					if(spaceIndex < mySpacesInWordsList.size() && mySpacesInWordsList.get(spaceIndex).equalsIgnoreCase( String.valueOf(cubeIndex) ))
					{
						solutionCubesButtonParams.setMargins(50, 50, 2, 50);
						spaceIndex++;
					}
					else
					{
						solutionCubesButtonParams.setMargins(2, 50, 2, 50);
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			else if(getScreenSizeInInches() < 4.5)
			{
				if(spaceIndex < mySpacesInWordsList.size() && mySpacesInWordsList.get(spaceIndex).equalsIgnoreCase( String.valueOf(cubeIndex) ))
				{
					solutionCubesButtonParams.setMargins(50, 25, 2, 25);
					spaceIndex++;
				}
				else
				{
					solutionCubesButtonParams.setMargins(2, 25, 2, 25);
				}
			}
			
			answerCubesButton[cubeIndex].setPadding(5, 5, 5, 5);
			answerCubesButton[cubeIndex].setTextColor(Color.WHITE);
			answerCubesButton[cubeIndex].setBackground(setCustomBackground("#FFFFFF", 10, 3, "#000000"));
			answerCubesButton[cubeIndex].setText(Character.toString(cubeAnswer.charAt(cubeIndex)));
			answerCubesButton[cubeIndex].setVisibility(View.VISIBLE);
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
			String fontFile = prefs.getString("fontFilePath", DefaultManager.fontFilePath);
			Typeface tf = null;
			
			if(fontFile != null && fontFile.trim().length() > 0)
				tf = Typeface.createFromFile(fontFile);
			else tf = Typeface.DEFAULT;
			
			tf = Typeface.create(tf, Typeface.BOLD);
			answerCubesButton[cubeIndex].setTypeface(tf);
			answerBlocksLayout.addView(answerCubesButton[cubeIndex], solutionCubesButtonParams);
		}
	}

	/**
	 * Swaps each position with a random position anywhere in the array, so the result can equal
	 * the input; for a single letter it always does.
	 */
	private String shuffle(String string)
	{
		char[] characters = string.toCharArray();
		for (int i = 0; i < characters.length; i++)
		{
			int randomIndex = (int) (Math.random() * characters.length);
			char temp = characters[i];
			characters[i] = characters[randomIndex];
			characters[randomIndex] = temp;
		}
		return new String(characters);
	}

	/**
	 * Builds a rounded, filled rectangle with a border. corners and borderSize are in pixels, and
	 * both colour strings go to Color.parseColor, which throws on a string it cannot parse.
	 */
	private Drawable setCustomBackground(final String color,final int corners,final int borderSize,final String strokeColor)
	{
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(color)); 
		gd.setCornerRadius(corners); 
		gd.setStroke(borderSize, Color.parseColor(strokeColor)); 
		return gd;
	}

	/**
	 * Common end of every correct-answer path. With a non-empty END_CARD_URL it builds the end
	 * card URL and a JSON object and shows the end card; otherwise it shows the native success
	 * view. In Q&A mode it may be called from the page's JavaScript thread, so those branches move
	 * their view work onto the UI thread through webViewHandlerActivity.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void correctAnswer(final String correctAnswer) 
	{
		isCorrectAnswer = true;
		onCorrectAnswerCalled = true;
		String endCardURL 	= 	adLoader.getFormatPropValue(FormatAttribute.END_CARD_URL);
		Log.d("Load URL", "endCardURL :- "+endCardURL);
		endCardState 				= 	false;

		if(endCardURL != null && endCardURL.trim().length() != 0)
		{
			endCardState = true;
		}
		else
		{
			endCardState = false;
		}

		if(endCardState)
		{	
			try
			{
				boolean isParamAvailable 	= false;

				// Each parameter is joined with "?" when the URL has no query yet and with "&"
				// after that, so a URL without a query gets "?bt=..." and one that already has one
				// gets "&bt=...".
				if(endCardURL.contains("?"))
				{
					isParamAvailable = true;
				}

				Log.d("ZWE_SDK", "endCardURL - "+endCardURL);
				Log.d("ZWE_SDK", "visitAdvertiserText - "+visitAdvertiserText);

				if(visitAdvertiserText != null  && visitAdvertiserText.trim().length() > 0)
				{
					if(!isParamAvailable)
					{
						endCardURL 			+= "?";
					}
					else
					{
						endCardURL 			+= "&";
					}

					// The one-argument URLEncoder.encode form-encodes the text, so "Visit
					// Advertiser" becomes "Visit+Advertiser".
					endCardURL 			+= 	"bt="+URLEncoder.encode(visitAdvertiserText);
					Log.d("ZWE_SDK", "visitAdvertiserText endCardURL - "+endCardURL);
					isParamAvailable	=	true;
				}

				Log.d("ZWE_SDK", "questionText - "+questionText);
				if(questionText != null  && questionText.trim().length() > 0)
				{
					if(!isParamAvailable)
					{
						endCardURL 			+= "?";
					}
					else
					{
						endCardURL 			+= "&";
					}

					// The answer is added as ca only together with the question, and only when it
					// is non-empty.
					endCardURL 			+=	"qt=" + URLEncoder.encode(questionText);
					Log.d("ZWE_SDK", "correctAnswer - "+correctAnswer);
					if(correctAnswer != null && correctAnswer.trim().length() > 0)
					{
						endCardURL += "&ca=" + URLEncoder.encode(correctAnswer);
					}
					isParamAvailable	=	true;
				}

				Log.d("ZWE_SDK", "advertiserLandingPage - "+advertiserLandingPage);
				// The same values are also sent to the page as a JSON object through setConstants.
				// For ca, correctAnswerText, which onCreate sets to the success message, is used
				// whenever it is non-null, and the passed answer only otherwise.
				final JSONObject data = new JSONObject();
				
				try {
					if(visitAdvertiserText != null ) {
						data.put("bt", URLEncoder.encode(visitAdvertiserText));
					}

					if(questionText != null ) {
						data.put("qt", URLEncoder.encode(questionText));
					}

					try {
						if(correctAnswerText != null ) {
							data.put("ca", URLEncoder.encode(correctAnswerText));
						}
						else if(correctAnswer != null ) {
							data.put("ca", URLEncoder.encode(correctAnswer));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if(advertiserLandingPage != null ) {
						data.put("lp", URLEncoder.encode(advertiserLandingPage));
					}
				} catch (JSONException e1)
				{
					e1.printStackTrace();
				}

				// The landing page parameter, the click tracker URLs as tu0, tu1 and so on, and a
				// random z value are added only when a landing page exists; z gives each load a
				// different URL.
				if( advertiserLandingPage != null  && advertiserLandingPage.trim().length() > 0 )
				{
					if(!isParamAvailable)
					{
						endCardURL 			+= 	"?";
					}
					else
					{
						endCardURL 			+= 	"&";
					}

					endCardURL 			+= 	"lp="+URLEncoder.encode(advertiserLandingPage);

					List<String> clickTrackerList = adLoader.getTrackers(Tracker.CLICK_TRACKING);

					for(int i=0;i<clickTrackerList.size();i++)
					{
						if(clickTrackerList.get(i) != null && clickTrackerList.get(i).trim().length() > 0)
						{
							data.put("tu"+i, URLEncoder.encode(clickTrackerList.get(i).trim()));
							Log.d("ZWE_SDK", "CLICK_TRACKING["+i+"] - "+clickTrackerList.get(i).trim());
						}
					}

					endCardURL 			+=	"&z="+Math.random();
				}

				final String finalEndCardURL = endCardURL;

				try
				{
					// When both an end card and a Q&A page exist, this call normally comes from
					// the Q&A page's JavaScript interface, so the page is hidden and the end card
					// shown on the UI thread. Otherwise the end card is shown directly on the
					// current thread.
					if(endCardState && configurableQAState)
					{
						Log.i("ZWE_SDK", "EndCard and Config QA both urls present in vast");

						if(webViewHandlerActivity != null)
						{
							webViewHandlerActivity.runOnUiThread(new Runnable() 
							{
								@Override
								public void run()
								{
									if( configurableQAPageWebView != null)
									{
										configurableQAPageWebView.setVisibility(View.GONE);
									}

									showEndcard(data, finalEndCardURL);
								}
							});
						}
					}
					else
					{
						if(configurableQAPageWebView != null )
						{
							configurableQAPageWebView.setVisibility(View.GONE);
						}

						showEndcard(data, endCardURL);
					}
				}catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Without an end card the native success view follows, also moved onto the UI thread
			// in Q&A mode, where the page is hidden first.
			if(configurableQAState)
			{
				if(webViewHandlerActivity != null)
				{
					webViewHandlerActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if( configurableQAPageWebView != null)
							{
								configurableQAPageWebView.setVisibility(View.GONE);
							}

							showSuccessView(correctAnswer);
						}
					});
				}
			}
			else
			{
				showSuccessView(correctAnswer);
			}
		}
	}

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showSuccessView(String correctAnswer) {
        try {
            if (multipleOptionAnswersEnabled) {
                rLayout.setBackground(null);
                rLayout.setBackgroundColor(Color.parseColor(randomColorString));
            }
            if (multipleOptionsLandscapeLayout != null) {
                multipleOptionsLandscapeLayout.setVisibility(View.GONE);
            }

            watchAndEngageVideoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            circularProgressBar.setVisibility(View.GONE);
            setReplayButtonVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ZWE_SDK", "jumbledOptionsEnabled = " + jumbledOptionsEnabled);
        Log.d("ZWE_SDK", "multipleOptionAnswersEnabled = " + multipleOptionAnswersEnabled);
        Log.d("ZWE_SDK", "textInputEnabled = " + textInputEnabled);
        // Jumbled mode names no answer in its message; the portrait layout only adds trailing line
        // breaks below the text.
        if (jumbledOptionsEnabled) {
            goImmersive();
            setJumbledOptionsInvisibility();
            onSuccessMessageShowView.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (correctAnswer != null) {
                    if (!portraitConfigStatus) {
                        onSuccessMessageShowView.setText(Html.fromHtml("<br><br><b>Congratulations!</b><br><br><b>" + "you got" + "</b> <b>the right answer</b>", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        onSuccessMessageShowView.setText(Html.fromHtml("<br><br><b>Congratulations!</b><br><br><b>" + "you got" + "</b> <b>the right answer</b><br><br>", Html.FROM_HTML_MODE_LEGACY));
                    }

                } else {
                    onSuccessMessageShowView.setText("\n\n\nThank you\nfor watching the video\n\n\n");
                }
            } else {

                if (correctAnswer != null) {
                    if (!portraitConfigStatus) {
                        onSuccessMessageShowView.setText(Html.fromHtml("<br><br><b>Congratulations!</b><br><br><b>" + "you got" + "</b> <b>the right answer</b>"));
                    } else {
                        onSuccessMessageShowView.setText(Html.fromHtml("<br><br><b>Congratulations!</b><br><br><b>" + "you got" + "</b> <b>the right answer</b><br><br>"));
                    }
                } else {
                    onSuccessMessageShowView.setText("\n\n\nThank you for watching the video\n\n\n");
                }
            }
        }
        // Multiple choice names the chosen option in bold. In the landscape layout the message
        // moves to the top with the visit button right below it.
        if (multipleOptionAnswersEnabled) {
            try {
                rLayout.setBackgroundColor(Color.parseColor(randomColorString));
                onSuccessMessageShowView.setTextColor(Color.WHITE);
                goImmersive();
                setMultipleOptionInvisibility();
                questionTextView.setVisibility(View.GONE);
                if (!portraitConfigStatus) {
                    Log.d("ZWE_SDK", "isCorrectAnswerUnvailable  = " + noCorrectanswers);
                    Log.d("ZWE_SDK", "correct answer is = " + correctAnswer);
                    RelativeLayout.LayoutParams successMessageParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    successMessageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    successMessageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    successMessageParams.setMargins(20, 50, 20, 0);
                    onSuccessMessageShowView.setLayoutParams(successMessageParams);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (correctAnswer != null) {
                            onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>", Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            onSuccessMessageShowView.setText("\n\n\nThank you\nfor watching the video\n\n\n");
                        }
                    } else {
                        if (correctAnswer != null) {
                            onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>"));
                        } else {
                            onSuccessMessageShowView.setText("\n\n\nThank you for watching the video\n\n\n");
                        }
                    }

                    RelativeLayout.LayoutParams viewAvertiserButtonParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    viewAvertiserButtonParams.addRule(RelativeLayout.BELOW, onSuccessMessageShowView.getId());
                    viewAvertiserButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    viewAvertiserButtonParams.setMargins(0, 0, 20, 20);
                    visitAdvertiserButton.setLayoutParams(viewAvertiserButtonParams);

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (correctAnswer != null) {
                            onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>", Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            onSuccessMessageShowView.setText("\n\n\nThank you\nfor watching the video\n\n\n");
                        }
                    } else {
                        if (correctAnswer != null) {
                            onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>"));
                        } else {
                            onSuccessMessageShowView.setText("\n\n\nThank you for watching the video\n\n\n");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            onSuccessMessageShowView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            onSuccessMessageShowView.bringToFront();
            onSuccessMessageShowView.setVisibility(View.VISIBLE);
            // The visit button depends only on whether a landing page exists; the limit-reached
            // visit button is hidden so two visit buttons never show together.
            if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
                visitAdvertiserButton.setVisibility(View.VISIBLE);
            } else {
                visitAdvertiserButton.setVisibility(View.GONE);
            }
            visitAdvertiserButtonOnClose.setVisibility(View.GONE);
            continueToGameButton.setVisibility(View.VISIBLE);
            continueToGameButton.setBackgroundColor(Color.TRANSPARENT);

            closeButton.setVisibility(View.VISIBLE);
            closeButton.bringToFront();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                setCircularProgressBarVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In jumbled mode the filled answer cubes stay on screen: in the landscape layout they sit
        // below the message with the visit and continue buttons under them, while the portrait
        // layout puts them just above the message.
        if (jumbledOptionsEnabled) {
            Log.d("Endcard_Check", "Inside jumbledOptionsEnabled ");
            RelativeLayout.LayoutParams answerBlocksParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (!portraitConfigStatus) {

                RelativeLayout.LayoutParams successMessageParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                successMessageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                successMessageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                successMessageParams.setMargins(20, 5, 20, 10);
                onSuccessMessageShowView.setLayoutParams(successMessageParams);

                answerBlocksParams.addRule(RelativeLayout.BELOW, onSuccessMessageShowView.getId());
                answerBlocksParams.setMargins(0, 30, 0, 5);
                answerBlocksParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                RelativeLayout.LayoutParams visitAdvertiserButtonParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                visitAdvertiserButtonParams.addRule(RelativeLayout.BELOW, answerBlocksLayout.getId());
                visitAdvertiserButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                visitAdvertiserButton.setGravity(4);
                RelativeLayout.LayoutParams continueToGameButtonParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (getScreenSizeInInches() >= 4.5) {
                    visitAdvertiserButtonParams.setMargins(100, 75, 100, 5);
                    continueToGameButtonParams.setMargins(20, 50, 20, 5);
                } else if (getScreenSizeInInches() < 4.5) {
                    visitAdvertiserButtonParams.setMargins(100, 25, 100, 0);
                    continueToGameButtonParams.setMargins(20, 25, 20, 5);
                }
                visitAdvertiserButton.setLayoutParams(visitAdvertiserButtonParams);
                continueToGameButtonParams.addRule(RelativeLayout.BELOW, visitAdvertiserButton.getId());
                continueToGameButton.setPadding(0, 0, 0, 0);
                continueToGameButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                continueToGameButton.setLayoutParams(continueToGameButtonParams);
                rLayout.setBackgroundColor(Color.parseColor("#2980b9"));
                answerBlocksLayout.setBackgroundColor(Color.parseColor("#FFEB3B"));
                answerBlocksLayout.setLayoutParams(answerBlocksParams);
            } else {
                answerBlocksParams.addRule(RelativeLayout.ABOVE, onSuccessMessageShowView.getId());
                answerBlocksLayout.setLayoutParams(answerBlocksParams);
                answerBlocksLayout.setVisibility(View.VISIBLE);
                if (jumbledOptionsEnabled) {
                    rLayout.setBackgroundColor(Color.parseColor("#2980b9"));
                    answerBlocksLayout.setBackgroundColor(Color.parseColor("#FFEB3B"));
                } else {
                    rLayout.setBackgroundColor(Color.parseColor(randomColorString));
                    answerBlocksLayout.setVisibility(View.GONE);
                }

                if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
                    visitAdvertiserButton.setVisibility(View.VISIBLE);
                } else {
                    visitAdvertiserButton.setVisibility(View.GONE);
                }
                if (isFifteenLetterLayOutConfig) {
                    fifteenLetterLayOut.setVisibility(View.GONE);
                }

            }
        }
        // Text-input mode hides the form through setInputTypeInVisibilityStates and names the
        // typed answer in the message.
        if (textInputEnabled) {
            Log.d("ZWE_SDK", "Inside input type else  ");
            rLayout.setBackgroundColor(Color.parseColor(randomColorString));
            setInputTypeInVisibilityStates();
            goImmersive();
            onSuccessMessageShowView.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (correctAnswer != null) {
                    if (!portraitConfigStatus) {
                        onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>", Html.FROM_HTML_MODE_LEGACY));
                    }
                } else {
                    onSuccessMessageShowView.setText("\n\n\nThank you\nfor watching the video\n\n\n");
                }
            } else {
                if (correctAnswer != null) {
                    if (!portraitConfigStatus) {
                        onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>"));
                    } else {
                        onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>"));
                    }
                } else {
                    onSuccessMessageShowView.setText("\n\n\nThank you for watching the video\n\n\n");
                }
            }
        }
        // With no answer mode, as for a plain rewarded video, the visit and continue buttons
        // appear only when there is a landing page.
        if (!multipleOptionAnswersEnabled && !textInputEnabled && !jumbledOptionsEnabled) {
            Log.d("ZWE_SDK", "Inside Final else  ");
            rLayout.setBackgroundColor(Color.parseColor(randomColorString));
            try {
                if (advertiserLandingPage != null && advertiserLandingPage.length() > 0) {
                    visitAdvertiserButton.setVisibility(View.VISIBLE);
                    continueToGameButton.setVisibility(View.VISIBLE);
                } else {
                    visitAdvertiserButton.setVisibility(View.GONE);
                    continueToGameButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            goImmersive();
            onSuccessMessageShowView.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (correctAnswer != null) {
                    onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    onSuccessMessageShowView.setText("\n\n\nThank you\nfor watching the video\n\n\n");
                }
            } else {
                if (correctAnswer != null) {
                    onSuccessMessageShowView.setText(Html.fromHtml("<br><br>Congratulations!<br><br><b>" + correctAnswer + "</b> is the right answer.<br><br>"));
                } else {
                    onSuccessMessageShowView.setText("\n\n\nThank you for watching the video\n\n\n");
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showEndcard(final JSONObject data, final String finalEndCardURL) {
        try {
            if (multipleOptionAnswersEnabled) {
                rLayout.setBackground(null);
                rLayout.setBackgroundColor(Color.parseColor(randomColorString));
            }
            if (multipleOptionsLandscapeLayout != null) {
                multipleOptionsLandscapeLayout.setVisibility(View.GONE);
            }
            watchAndEngageVideoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            circularProgressBar.setVisibility(View.GONE);
            setReplayButtonVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RelativeLayout.LayoutParams configurableEndCardWebViewLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        configurableEndCardWebViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        configurableEndCardWebView = new WebView(getApplicationContext());
        configurableEndCardWebView.setId(View.generateViewId());
        configurableEndCardWebView.getSettings().setJavaScriptEnabled(true);
        configurableEndCardWebView.getSettings().setDomStorageEnabled(true);
        configurableEndCardWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        configurableEndCardWebView.getSettings().setDatabaseEnabled(true);
        // This first client is replaced by the one set in the try block below.
        configurableEndCardWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        Log.d("ZWE_SDK", "Loading endCardURL  - " + finalEndCardURL);

        final SharedPreferences localStore = getApplicationContext().getSharedPreferences("com.garlalin.fetch", MODE_PRIVATE);
        try {
            configurableEndCardWebView.addJavascriptInterface(wneJavaScriptInterface, JAVASCRIPT_OBJ);
            configurableEndCardWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load every link itself; the interface is
                    // attached or removed first according to the link's origin.
                    if (isSameOrigin(finalEndCardURL, url)) {
                        view.addJavascriptInterface(wneJavaScriptInterface, JAVASCRIPT_OBJ);
                    } else {
                        view.removeJavascriptInterface(JAVASCRIPT_OBJ);
                    }
                    return false;
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.d("ZWE_SDK", "Inside  configurableEndCardWebView");
                    String storedCookies = "";
                    // Cookies stored by the loader are split on ";" and set one by one for a fixed
                    // cookie domain, so pages there see them.
                    if(localStore.contains("Cookie")) {
                        storedCookies = localStore.getString("Cookie", "");
                    }
                    Log.d("ZWE_SDK", "cookie value loaded");
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setAcceptThirdPartyCookies(configurableEndCardWebView, true);
                    String[] respCookies = storedCookies.split(";");
                    for(String respCookie : respCookies) {
                        cookieManager.setCookie(".adhost.example", respCookie);
                        Log.d("ZWE_SDK", "cookie set");
                    }
                    if (!isSameOrigin(finalEndCardURL, url)) {
                        return;
                    }
                    // The hook forwards the page's onAdClicked to the interface's
                    // onAdClickedCallback; the JSON object's text becomes the literal argument of
                    // setConstants.
                    configurableEndCardWebView.loadUrl("javascript: window.qAndA.onAdClicked = function(message) { javascript_obj.onAdClickedCallback(message) }");

                    Log.d("ZWE_SDK", "data Object is" + data + "");
                    configurableEndCardWebView.evaluateJavascript("javascript: window.qAndA.setConstants(" + data + ")", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        configurableEndCardWebView.loadUrl(finalEndCardURL);
        rLayout.addView(configurableEndCardWebView, configurableEndCardWebViewLayoutParams);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.bringToFront();
    }

    /**
     * Same origin means equal scheme and host ignoring case, and equal port. getPort returns -1
     * when a URL names no port, so an https URL with no port and the same URL with port 443 do not
     * count as the same origin. Either URL being null gives false.
     */
    private static boolean isSameOrigin(String baseUrl, String url) {
        if (baseUrl == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * After a typed answer is accepted, hides the form and shows the message and both end buttons.
     */
    private void setInputTypeInVisibilityStates() {
        try {
            replayButton.setVisibility(View.GONE);
            submitAnswerButton.setVisibility(View.GONE);
            questionTextView.setVisibility(View.GONE);
            answerFieldEditText.setVisibility(View.GONE);
            hintTextView.setVisibility(View.GONE);
            onSuccessMessageShowView.setVisibility(View.VISIBLE);
            visitAdvertiserButton.setVisibility(View.VISIBLE);
            continueToGameButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the text-input form with its hint when one exists, offers replay, and hides the
     * message strip and both cube rows.
     */
    private void setInputTypeVisibilityStates() {
        try {
            questionTextView.setVisibility(View.VISIBLE);
            questionTextView.bringToFront();
            if (fifteenLetterLayOut != null) {
                fifteenLetterLayOut.setVisibility(View.VISIBLE);
                fifteenLetterLayOut.bringToFront();
            }
            if (answerHintStatus) {
                hintTextView.setVisibility(View.VISIBLE);
            }
            answerFieldEditText.setVisibility(View.VISIBLE);
            answerFieldEditText.bringToFront();
            submitAnswerButton.setVisibility(View.VISIBLE);
            submitAnswerButton.bringToFront();
            marqueeMsgTileTextView.setVisibility(View.GONE);
            setReplayButtonVisibility(View.VISIBLE);
            optionBlocksLayout.setVisibility(View.GONE);
            answerBlocksLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the question, both cube rows and tap-to-select; the hint button appears only when the
     * ad has a HINT.
     */
    private void setJumbledOptionsVisibility() {
        try {
            questionTextView.setVisibility(View.VISIBLE);
            questionTextView.bringToFront();
            optionBlocksLayout.setVisibility(View.VISIBLE);
            optionBlocksLayout.bringToFront();
            answerBlocksLayout.setVisibility(View.VISIBLE);
            answerBlocksLayout.bringToFront();
            tapToSelectTextView.setVisibility(View.VISIBLE);
            tapToSelectTextView.bringToFront();
            try {
                if (adLoader.getFormatPropValue(FormatAttribute.HINT) == null) {
                    getHintButton.setVisibility(View.GONE);
                } else {
                    getHintButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setJumbledOptionsInvisibility() {
        questionTextView.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        watchAndEngageVideoView.setVisibility(View.GONE);
        onSuccessMessageShowView.setVisibility(View.VISIBLE);
        optionBlocksLayout.setVisibility(View.GONE);
        tapToSelectTextView.setVisibility(View.GONE);
        getHintButton.setVisibility(View.GONE);
        showHintTextView.setVisibility(View.GONE);
    }

    /**
     * The first and second buttons are made visible unconditionally, which has no effect when
     * those options were never attached; the third and fourth only when their option exists.
     */
    private void setMultipleOptionVisibility() {
        questionTextView.setVisibility(View.VISIBLE);
        questionTextView.bringToFront();
        firstOptionButton.setVisibility(View.VISIBLE);
        firstOptionButton.bringToFront();
        secondOptionButton.setVisibility(View.VISIBLE);
        secondOptionButton.bringToFront();
        if (adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION) != null)
            thirdOptionButton.setVisibility(View.VISIBLE);
        if (adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION) != null) {
            fourthOptionButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides every option button and brings the message, visit, continue and close buttons to the
     * front.
     */
    private void setMultipleOptionInvisibility() {
        try {
            Log.d("ZWE_SDK", "Inside setMultipleOptionInvisibility");
            firstOptionButton.setVisibility(View.GONE);
            secondOptionButton.setVisibility(View.GONE);
            thirdOptionButton.setVisibility(View.GONE);
            fourthOptionButton.setVisibility(View.GONE);
            replayButton.setVisibility(View.GONE);
            onSuccessMessageShowView.setVisibility(View.VISIBLE);
            onSuccessMessageShowView.setVisibility(View.VISIBLE);
            visitAdvertiserButton.setVisibility(View.VISIBLE);
            continueToGameButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            onSuccessMessageShowView.bringToFront();
            visitAdvertiserButton.bringToFront();
            continueToGameButton.bringToFront();
            closeButton.bringToFront();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it can be called with any Activity; a hide request that throws is printed and
     * ignored.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        try {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void portraitConfig() {

        Log.d("ZWE_SDK", "portraitConfig()");

        computeDensitySizes();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watchAndEngageVideoView.getLayoutParams();
        // The video stops being centred in the parent.
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);

        goImmersive();
        Log.d("ZWE_SDK", "isOrientationFixed - " + isOrientationFixed);
        Log.d("ZWE_SDK", "questionText - " + questionText);
        Log.d("ZWE_SDK", "multipleOptionAnswersEnabled - " + multipleOptionAnswersEnabled);
        Log.d("ZWE_SDK", "jumbledOptionsEnabled - " + jumbledOptionsEnabled);

        //Entering the configuration.
        if (isOrientationFixed) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (!configurableQAState) {
            DefaultManager.maxAttemptCounter = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE).getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);

            // A limit of 0 means no attempt is needed: the visit button appears at the top when
            // there is a question and a landing page, and the close button follows after the
            // delay.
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
            // No question means nothing to answer, so the success view follows at once; the reward
            // is paid because completion has already been recorded.
            if (questionText == null || questionText.trim().length() == 0) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    correctAnswer(null);
                }
                triggerReward(true);
            }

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

            Log.d("test", "textInputEnabled   ==========" + textInputEnabled);
            if (textInputEnabled) {
                setInputTypeVisibilityStates();
            }

        }
        rLayout.invalidate();
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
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
                // The stack is built from the bottom: option blocks at the bottom edge,
                // tap-to-select above them, the hint above that, the answer cubes above the hint
                // and the question on top.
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
                questionTextViewParams.addRule(RelativeLayout.ABOVE, answerBlocksLayout.getId());
                questionTextViewParams.setMargins(0, 20, 0, 0);
                questionTextView.setTextColor(Color.BLACK);
                questionTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                questionTextView.setGravity(4);
                questionTextView.setBackgroundColor(Color.WHITE);
                questionTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                questionTextView.setLayoutParams(questionTextViewParams);


                //Get hint text view displayed at the right side of answer field. NOT the hint text.
                RelativeLayout.LayoutParams getHintButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                getHintButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, answerBlocksLayout.getId());
                getHintButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, answerBlocksLayout.getId());
                getHintButton.setBackground(setCustomBackground("#ff6289", 0, 0, "#000000"));
                getHintButton.setLayoutParams(getHintButtonParams);
                getHintButton.bringToFront();

                try
                {
                    hintReceived = adLoader.getFormatPropValue(FormatAttribute.HINT);

                    // The hint button appears only when the ad carries a hint.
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


                // The hint view is visible but painted white on white, so it looks empty until the
                // hint button switches its text to black.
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
                // Without a question the success view follows directly, as in portraitConfig.
                if (questionText == null || questionText.trim().length() == 0) {

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        correctAnswer(null);
                    }

                    triggerReward(true);
                } else {
                    if (textInputEnabled == true) {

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
                        // On the first pass the question, answer field, submit, visit and hint
                        // views are taken out of the root layout and re-added to a new
                        // accent-coloured panel at the top. A view with a parent cannot be added
                        // again, which is why each is removed first and why later passes only
                        // change layout params.
                        RelativeLayout.LayoutParams fifteenLetterLayOutParams = null;
                        try {
                            if (!isFifteenLetterLayOutConfig) {
                                fifteenLetterLayOut = new RelativeLayout(this);
                                fifteenLetterLayOutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                fifteenLetterLayOutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                fifteenLetterLayOut.setBackgroundColor(Color.parseColor(randomColorString));
                            }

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

                            RelativeLayout.LayoutParams visitAdvertiserButtonOnCloseParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.BELOW, answerFieldEditText.getId());
                            visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.RIGHT_OF, submitAnswerButton.getId());
                            visitAdvertiserButtonOnCloseParams.setMargins(25, 10, 10, 10);

                            visitAdvertiserButtonOnClose.setLayoutParams(visitAdvertiserButtonOnCloseParams);
                            visitAdvertiserButtonOnClose.setPadding(20, 20, 20, 20);
                            // The size comes from baseFont, which only computeDensitySizes sets. For
                            // example, the mdpi base of 18 gives 12 here.
                            visitAdvertiserButtonOnClose.setTextSize(baseFont - 6);
                            visitAdvertiserButtonOnClose.setBackgroundColor(Color.parseColor("#99000000"));

                            if (!isFifteenLetterLayOutConfig) {
                                fifteenLetterLayOut.addView(visitAdvertiserButtonOnClose, visitAdvertiserButtonOnCloseParams);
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
                                // fifteenLetterLayOutParams is non-null only on the first pass, and
                                // this is the only place it is used. That is why the addView is
                                // guarded by the same flag that created it.
                                rLayout.addView(fifteenLetterLayOut, fifteenLetterLayOutParams);
                            }
                            fifteenLetterLayOut.setVisibility(View.VISIBLE);
                            fifteenLetterLayOut.bringToFront();
                            isFifteenLetterLayOutConfig = true;
                        } catch (Exception ae) {
                            ae.printStackTrace();
                        }

                        // The replay button moves to the bottom-left corner in this layout.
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

                        // Once a correct answer has been shown, the form panel and replay stay
                        // hidden when this layout is applied again, for example from onResume.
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

                    // A portrait-style puzzle keeps the question at the bottom in white; otherwise
                    // the landscape options card built in onCompletion is shown.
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

            // The limit-0 shortcut also runs in Q&A mode; unlike portraitConfig it does not move
            // the visit button here.
            DefaultManager.maxAttemptCounter = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE).getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);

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
     * Sets baseFont, image sizes, bdHeight, bdWidth and the close button size from the density
     * bucket, and reads the display size to derive bdHeight and bdWidth. For 320 dpi baseFont is
     * 24 and the close button 60 px; an unlisted density such as 420 gets 20 and 80 px; 120 dpi
     * sets fixed sizes and leaves bdWidth unchanged.
     */
    private void computeDensitySizes() {
        // Determine Screen Width and Height

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        int height = 0;
        // Display.getSize exists from API 13; older releases use the deprecated width and height
        // getters.
        if (api_version >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else if (api_version < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = display.getWidth();
            height = display.getHeight();
        }

        DisplayMetrics defaultDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(defaultDisplayMetrics); // built in API to get the metrics
        switch (defaultDisplayMetrics.densityDpi) {
            case 120:
                //ldpi
                baseFont = 16;
                bdHeight = 30;
                imgWidth = 30;
                imgHeight = 30;
                closeButtonWidth = 20;
                closeButtonHeight = 20;
                Log.i("ZWE_SDK", "Screen Density : " + defaultDisplayMetrics.densityDpi);
                break;

            case 160:
                //mdpi
                baseFont = 18;
                bdHeight = height / 8;
                bdWidth = width / 8;
                imgWidth = 45;
                imgHeight = 45;
                closeButtonWidth = 30;
                closeButtonHeight = 30;

                Log.i("ZWE_SDK", "Screen Density : " + defaultDisplayMetrics.densityDpi);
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
                Log.i("ZWE_SDK", "Screen Density : " + defaultDisplayMetrics.densityDpi);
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
                Log.i("ZWE_SDK", "Screen Density : " + defaultDisplayMetrics.densityDpi);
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
                Log.i("ZWE_SDK", "Screen Density : " + defaultDisplayMetrics.densityDpi);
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
                Log.i("ZWE_SDK", "Screen Density : " + defaultDisplayMetrics.densityDpi);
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
                Log.i("ZWE_SDK", "Screen Density : " + defaultDisplayMetrics.densityDpi);
                break;

            default:
                // When No case matches
                Log.i("ZWE_SDK", "Screen Density : " + defaultDisplayMetrics.densityDpi);
                Log.i("ZWE_SDK", "Default Density : " + defaultDisplayMetrics.densityDpi);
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

    /**
     * Sets the video path and the three player listeners: prepare starts playback, an error ends
     * the Activity, and completion drives the whole engagement step.
     */
    private void prepareVideoView(){
        final SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE",Context.MODE_PRIVATE);
        watchAndEngageVideoView.setVideoPath(videoPath);

        watchAndEngageVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player is kept for position reads and duration is stored in milliseconds. A
                // re-prepare after the video has ended, such as the one onPause triggers, does not
                // start playback again.
                mediaPlayer=mp;
                totalVideoDuration = mp.getDuration();
                if(!videoCompletionState) {
                    watchAndEngageVideoView.start();
                }
                //Starting a timer to fill progress bar with video progress
                if(progressBar!=null) {

                    // setProgressBarTimer sets isAlreadyStarted, so a second prepare does not
                    // stack a second timer on the same bars. onResume and the replay button
                    // start the timer themselves.
                    if (!isAlreadyStarted) {
                        setProgressBarTimer();
                    }

                    // The bar's maximum is the duration in milliseconds, so the timer can set
                    // progress directly from the saved position.
                    progressBar.setMax(totalVideoDuration);
                    circularProgressBar.setProgress(0);
                }
                Log.d( "ZWE_SDK","mpDuration is " + String.valueOf(totalVideoDuration));
            }
        });

        watchAndEngageVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A playback error ends the ad. playError stops the tracker task and the lifecycle
                // paths, the end orientation is applied, both publisher error callbacks and an
                // ERRORS tracker fire, and the Activity finishes.
                Log.d("ZWE_SDK","WnE Activity setOnErrorListener: " + "Error Type - " +what + " : Error Code - " + extra);
                playError = true;

                //setting the screen orientation
                int endCardOrient = getEngagementOrientation();

                // Sensor landscape and landscape both allow landscape; if the device is already
                // landscape the end layout stays landscape rather than being forced to portrait.
                if(endCardOrient == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE  || endCardOrient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        portraitConfigStatus = false;
                    }
                }

                if(portraitConfigStatus){
                    portraitConfig();
                }else if (isOrientationFixed){
                    // Landscape is requested only when the orientation is fixed.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // Both publisher callbacks are fired, the generic one and the one carrying
                // PubError.PLAYER_ERROR, before the tracker and close callback.
                ZedoWatchAndEngage.onError();
                ZedoWatchAndEngage.onError(PubError.PLAYER_ERROR);

                String networkType="";
                String demandErrorAI="";

                if (NetworkUtil.isConnectedMobile(getApplicationContext()))
                    networkType = NetworkUtil.getNetworkClass(getApplicationContext());
                else if (NetworkUtil.isConnectedWifi(getApplicationContext()))
                    networkType = "wifi";

                // Additional error info; on wifi with what 1 and extra -5 it reads
                // [{con:wifi},{type:1},{code:-5}], and the connection part is empty with neither
                // mobile nor wifi.
                demandErrorAI = "[{con:"+networkType+"},{type:"+what+"},{code:"+extra+"}]";
                adLoader.trackerHasOccurred(DefaultManager.AdId,Tracker.ERRORS,DemandError.PLAYER_ERROR.setAdditionalInfo(demandErrorAI));
                ZedoWatchAndEngage.onAdClosed();
                finish();
                // Returning true marks the error as handled, so the player does not go on to call
                // the completion listener.
                return true;
            }
        });

        watchAndEngageVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the tracker task, then sets up the engagement step for the active mode.
                // The video is left paused two seconds before its end as a backdrop, trackers and
                // callbacks fire once, and portraitConfig or landscapeConfig finishes the layout.
                videoPlaying = false;
                videoCompletionState = true;

                try {
                    // With an attempt limit of 0 the visit button goes to the top at once; the
                    // close button appears after the delay on the first completion and immediately
                    // after a replay.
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

                // Same orientation rule as in the error path: a landscape device with sensor landscape or landscape
                // keeps the landscape end layout.
                if( endCardOrient == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE  || endCardOrient== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        portraitConfigStatus = false;
                    }
                }

                // The final position is saved and the player is parked two seconds before the end,
                // so a 30000 ms video rests at 28000.
                currentVideoPosition = totalVideoDuration;

                savePosition(totalVideoDuration);
                circularProgressBar.setMaxAttempCounterReached(false);
                watchAndEngageVideoView.seekTo(totalVideoDuration-2000);
                watchAndEngageVideoView.pause();

                replayButton.setEnabled(true);
                setReplayButtonVisibility(View.VISIBLE);
                replayButton.bringToFront();
                Log.d("ZWE_SDK","portraitConfigStatus = "+portraitConfigStatus);
                Log.d("ZWE_SDK","jumbledOptionsEnabled = "+jumbledOptionsEnabled);
                Log.d("ZWE_SDK","popUpLimitCounter = "+popUpLimitCounter);

                // A plain rewarded video only needs the message and visit button placed for the
                // landscape layout.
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

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            multipleOptionsLandscapeLayout.setBackgroundDrawable(setCustomBackground("#FFFFFF", 5, 5, "#87CEEB"));
                        } else {
                            multipleOptionsLandscapeLayout.setBackground(setCustomBackground("#FFFFFF", 5, 5, "#87CEEB"));
                        }


                        multipleOptionsLandscapeLayout.setVisibility(View.VISIBLE);
                        multipleOptionsLandscapeLayout.bringToFront();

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
                        if (hintReceived.equalsIgnoreCase("null")) {
                            getHintButton.setVisibility(Button.GONE);
                        } else {
                            getHintButton.setVisibility(Button.VISIBLE);
                        }
                    }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE",Context.MODE_PRIVATE);
                    try{
                        // Only views already shown are raised above the answer blocks.
                        if(questionTextView.getVisibility() == View.VISIBLE) {
                            questionTextView.bringToFront();
                        }
                        if(showHintTextView.getVisibility() == View.VISIBLE) {
                            showHintTextView.bringToFront();
                        }
                        if(visitAdvertiserButton.getVisibility() == View.VISIBLE){
                            visitAdvertiserButton.bringToFront();
                        }
                        DefaultManager.maxAttemptCounter = preferenceFile.getInt("maxAttemptCounter",DefaultManager.maxAttemptCounter);
                    }catch (Exception e){
                        DefaultManager.maxAttemptCounter = 3;
                        e.printStackTrace();
                    }

                    try {
                        // After enough wrong letter taps, at least the limit and at least 3, the
                        // close button replaces both progress views and the visit button is shown
                        // or raised.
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
                        // Only portrait and landscape are applied here; other codes leave the
                        // current request unchanged.
                        if (orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                            setRequestedOrientation(orient);
                        }

                        if (progressBar != null) {
                            progressBar.setVisibility(ProgressBar.GONE);
                            setCircularProgressBarVisibility(ProgressBar.GONE);
                            circularProgressBar.setProgress(0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(multipleOptionAnswersEnabled){

                    Log.d("ZWE_SDK","multipleOptionAnswersEnabled");
                    rLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    setMultipleOptionVisibility();

                }else if(textInputEnabled){

                    Log.d("ZWE_SDK","textInputEnabled");
                    rLayout.setBackgroundColor(Color.WHITE);
                    setInputTypeVisibilityStates();

                }


                // Outside jumbled mode, a reached text or option limit restores the visit and
                // close buttons after a replay has hidden them.
                if(localMaxAttempForResume >= DefaultManager.maxAttemptCounter && !jumbledOptionsEnabled) {
                    if(maxAttemptsReached) {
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
                        if(!isAsyncVideoProgressRunning) {
                            markOccurredProgQuartTrackers();
                        }
                        ZedoWatchAndEngage.onVideoComplete();
                        onCompletionCalled = true;
                        if(configurableQAState) {
                            showQAPage(getApplicationContext());
                        }else if (preferenceFile.getBoolean("mandatoryRewardCallback", DefaultManager.mandatoryRewardCallback)) {
                            triggerReward(true);
                        }
                        adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.COMPLETE);
                    }
                }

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

                // The portrait multiple-choice screen uses the image at submitIconPath as its
                // background, or the accent colour when no path is set.
                if (multipleOptionAnswersEnabled && portraitConfigStatus){
                    String submitIconPath = preferenceFile.getString("submitIconPath",DefaultManager.submitIconPath);
                    if(submitIconPath != null && submitIconPath.length() > 0){
                        rLayout.setBackground(Drawable.createFromPath(submitIconPath));
                    }else {
                        rLayout.setBackgroundColor(Color.parseColor(randomColorString));
                    }
                }

                // In Q&A mode the page takes over, so the native success message stays hidden.
                if(configurableQAState) {
                    onSuccessMessageShowView.setVisibility(TextView.GONE);
                }

            }
        });
    }

	/**
	 * Moves the option buttons out of the root layout into a two-column grid and returns the grid
	 * container. Each button is half the root layout's current width, which is 0 before the layout
	 * is measured. The first sits top-left, the second right of it, the third below the first and
	 * the fourth below the second, with rules shifted up when earlier options are missing.
	 */
	private RelativeLayout multipleOptionsLandscapeButtonsLayout() {
		Log.d("ZWE_SDK", "In multipleOptionsLandscapeButtonsLayout ");
		try {
			rLayout.removeView(firstOptionButton);
			rLayout.removeView(secondOptionButton);
			rLayout.removeView(thirdOptionButton);
			rLayout.removeView(fourthOptionButton);

			String firstOption = adLoader.getFormatPropValue(FormatAttribute.FIRST_OPTION);
			String secondOption = adLoader.getFormatPropValue(FormatAttribute.SECOND_OPTION);
			String thirdOption = adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION);
			String fourthOption = adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION);

			RelativeLayout.LayoutParams multipleOptionsLandscapeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			multipleOptionsLandscapeLayoutParams.addRule(android.widget.RelativeLayout.BELOW, questionTextView.getId());

			RelativeLayout.LayoutParams firstOptionParams = new RelativeLayout.LayoutParams( rLayout.getWidth() / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			firstOptionParams.addRule(android.widget.RelativeLayout.BELOW, questionTextView.getId());
			// Options longer than 25 characters get extra left padding.
			if (firstOption != null && firstOption.length() > 25) {
				firstOptionButton.setPadding(115, 20, 0, 20);
			}
			if (firstOptionButton.getParent() == multipleOptionsButtonsRelativeLayout) {
				multipleOptionsButtonsRelativeLayout.removeView(firstOptionButton);
			}
			if (firstOption != null) {
				multipleOptionsButtonsRelativeLayout.addView(firstOptionButton, firstOptionParams);
			}

			RelativeLayout.LayoutParams secondOptionParams = new RelativeLayout.LayoutParams(rLayout.getWidth() / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);

			if (secondOption != null && secondOption.length() > 25) {
				secondOptionButton.setPadding(115, 20, 0, 20);
			}
			secondOptionParams.addRule(android.widget.RelativeLayout.RIGHT_OF, firstOptionButton.getId());
			if (secondOptionButton.getParent() == multipleOptionsButtonsRelativeLayout) {
				multipleOptionsButtonsRelativeLayout.removeView(secondOptionButton);
			}
			if (secondOption != null) {
				multipleOptionsButtonsRelativeLayout.addView(secondOptionButton, secondOptionParams);
			}


			RelativeLayout.LayoutParams thirdOptionParams = new RelativeLayout.LayoutParams( rLayout.getWidth() / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			thirdOptionParams.addRule(android.widget.RelativeLayout.BELOW, firstOptionButton.getId());
			if (thirdOption != null && thirdOption.length() > 25) {
				thirdOptionButton.setPadding(115, 20, 0, 20);
			}
			if (thirdOptionButton.getParent() == multipleOptionsButtonsRelativeLayout) {
				multipleOptionsButtonsRelativeLayout.removeView(thirdOptionButton);
			}
			if(secondOption == null) {
				if(firstOption == null) {
					thirdOptionParams.addRule(android.widget.RelativeLayout.BELOW, questionTextView.getId());
				} else {
					thirdOptionParams.addRule(android.widget.RelativeLayout.BELOW, questionTextView.getId());
					thirdOptionParams.addRule(android.widget.RelativeLayout.RIGHT_OF, firstOptionButton.getId());
				}
			}
			if (thirdOption != null) {
				multipleOptionsButtonsRelativeLayout.addView(thirdOptionButton, thirdOptionParams);
			}

			RelativeLayout.LayoutParams fourthOptionParams = new RelativeLayout.LayoutParams( rLayout.getWidth() / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			fourthOptionParams.addRule(android.widget.RelativeLayout.BELOW, secondOptionButton.getId());
			fourthOptionParams.addRule(android.widget.RelativeLayout.RIGHT_OF, thirdOptionButton.getId());
			//this is in landscape case
			if (fourthOption != null && fourthOption.length() > 25) {
				fourthOptionButton.setPadding(115, 20, 0, 20);
			}
			if (fourthOptionButton.getParent() == multipleOptionsButtonsRelativeLayout) {
				multipleOptionsButtonsRelativeLayout.removeView(fourthOptionButton);
			}
			if(thirdOption == null) {
				if(secondOption  == null) {
					fourthOptionParams.addRule(android.widget.RelativeLayout.BELOW, questionTextView.getId());
					fourthOptionParams.addRule(android.widget.RelativeLayout.RIGHT_OF, firstOptionButton.getId());
				} else {
					fourthOptionParams.addRule(android.widget.RelativeLayout.BELOW, firstOptionButton.getId());
				}
			}
			if (fourthOption != null) {
				multipleOptionsButtonsRelativeLayout.addView(fourthOptionButton, fourthOptionParams);
			}

			multipleOptionsButtonsRelativeLayout.setLayoutParams(multipleOptionsLandscapeLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return multipleOptionsButtonsRelativeLayout;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void showQAPage(Context context) {
		String qaPageURL = adLoader.getFormatPropValue(FormatAttribute.WNE_QA_URL);
		Log.d("ZWE_SDK", "qaPageURL :- " + qaPageURL);
		JSONObject data = new JSONObject();
		if (qaPageURL != null) {
			// Each helper adds to and returns the same object, so their keys accumulate: page
			// parameters, bt, lp and mediaFileURL, then tu keys, then te keys.
			data = getQAPageParamsDataObject(data);
			data = getClicktrackersObject(data);
			data = getZTrackingEventsObject(data);
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			Context contextForWebView = null;
			if(context != null) {
				contextForWebView = context;
			} else {
				contextForWebView = getApplicationContext();
			}
			configurableQAPageWebView = new WebView(contextForWebView);
			configurableQAPageWebView.setId(View.generateViewId());
			configurableQAPageWebView.getSettings().setJavaScriptEnabled(true);
			configurableQAPageWebView.getSettings().setDomStorageEnabled(true);
			configurableQAPageWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			configurableQAPageWebView.getSettings().setDatabaseEnabled(true);
			configurableQAPageWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}
			});
			Log.d("ZWE_SDK", "Loading qaPageURL  - " + qaPageURL);
			SharedPreferences localStore = getApplicationContext().getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
			// Once the page has loaded, hook the page's Q&A callbacks to the JavaScript interface
			// and hand the collected parameters to the page.
			try{
				configurableQAPageWebView.addJavascriptInterface(wneConfigQAJavaScriptInterface, JAVASCRIPT_CONFIGQA_OBJ);
				final JSONObject finalData = data;
				configurableQAPageWebView.setWebViewClient(new WebViewClient() {
					@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						Log.i("ZWE_SDK", "Inside  configurableQAPageWebView");
						String storedCookies = "";
						// The stored cookies are restored the same way as for the end card, split
						// on ";" and set one by one for a fixed cookie domain.
						if (localStore.contains("Cookie")) {
							storedCookies = localStore.getString("Cookie", "");
						}
						Log.d("ZWE_SDK", "cookie value length :-" + storedCookies.length());
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.setAcceptCookie(true);
						cookieManager.setAcceptThirdPartyCookies(configurableQAPageWebView, true);
						String respCookies[] = storedCookies.split(";");
						for (String respCookie : respCookies) {
							cookieManager.setCookie(".adserver.example", respCookie);
							Log.d("ZWE_SDK", "cookie is set");
						}
						// The page's onAchieved reaches onCorrectAnswerCallback, which pays the
						// reward and runs correctAnswer; onClose reaches onCloseCallback, which
						// reports the close and finishes.
						String script =
								"javascript: "+
										"window.qAndA.onAttempt = function() {"+
										" javascript_ConfigQA_obj.onAnswerAttemptCallback()"+
										" };"+
										"window.qAndA.onAchieved = function(correctAnswer) {"+
										" javascript_ConfigQA_obj.onCorrectAnswerCallback(correctAnswer)"+
										" };" +
										"window.qAndA.onClose = function( ) {"+
										" javascript_ConfigQA_obj.onCloseCallback()"+
										" };"+
										"window.qAndA.onAdClicked = function(message) {"+
										" javascript_ConfigQA_obj.onAdClickedCallback(message)"+
										" };";
						configurableQAPageWebView.loadUrl(script);
						Log.d("ZWE_SDK", "data Object for configurable Q&A page " + String.valueOf(finalData));
						configurableQAPageWebView.evaluateJavascript("javascript: " +
								"window.qAndA." +
								"setConstants("+String.valueOf(finalData)+")",null);
					}
				});
			} catch(Exception e){
				e.printStackTrace();
			}
			if (qaPageURL != null) {
				configurableQAState = true;
				configurableQAPageWebView.loadUrl(qaPageURL);
			}
			rLayout.addView(configurableQAPageWebView, webViewParams);
			configurableQAPageWebView.bringToFront();
		}
	}

	/**
	 * Adds each non-blank click tracker URL, trimmed and form-encoded, under tu plus its list
	 * index. Blank entries are skipped without renumbering, so trackers "a", " " and "b" give tu0
	 * and tu2.
	 */
	private JSONObject getClicktrackersObject(JSONObject receivedDataObject) {
		JSONObject data = new JSONObject();
		if(receivedDataObject != null) {
			data = receivedDataObject;
		}
		List<String> list = null;
		int i =0;
		if(data != null) {
			try {
				list = adLoader.getTrackers(Tracker.CLICK_TRACKING);
				for(i=0;i<list.size();i++) {
					if (list.get(i) != null && list.get(i).trim().length() > 0) {
						data.put("t"+"u" + i, URLEncoder.encode(list.get(i).trim()));
						Log.d("ZWE_SDK", "CLICK_TRACKING[" + i + "] - " + list.get(i).trim());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Adds te0, te1 and so on: first every value of the stored ZCustomTrackingEvents object, in
	 * its key order, then each non-blank REWIND tracker URL, encoded. Two custom events and one
	 * rewind tracker give te0 to te2. Stored text that is not valid JSON throws before anything is
	 * added, and the object is returned unchanged.
	 */
	private JSONObject getZTrackingEventsObject(JSONObject data)
	{
		int counter=0;
		SharedPreferences localStore = getApplicationContext().getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		String zCustomTrackersObj = localStore.getString("ZCustomTrackingEvents", "{}");
		try {
			JSONObject customTrackingEvents = new JSONObject(zCustomTrackersObj);
			Iterator<String> iter = customTrackingEvents.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				Log.d("ZWE_SDK", " Key " + key);
				if (key != null) {
					try {
						Object value = customTrackingEvents.get(key);
						Log.d("ZWE_SDK", " Value " + value);
						Log.d("ZWE_SDK", " counter value " + counter);
						data.put("te" + counter, value);
						counter++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			int i=0;
			List <String> list = null;
			list = adLoader.getTrackers(Tracker.REWIND);
			for(i=0;i<list.size();i++) {
				if (list.get(i) != null && list.get(i).trim().length() > 0) {
					data.put("te" + counter, URLEncoder.encode(list.get(i).trim()));
					Log.d("ZWE_SDK", " counter value " + counter);
					Log.d("ZWE_SDK", "REWIND[" + i + "] - " + list.get(i).trim());
					counter++;
				}
			}

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		Log.d("ZWE_SDK","data Object to be sent to qa Page is  "+data);
		return data;
	}

	/**
	 * Copies every key of the wePageParams object inside the stored pubJSON into the data, then
	 * sets bt, lp and mediaFileURL when present. Because those come last, they replace same-named
	 * publisher parameters. A pubJSON without wePageParams adds no publisher keys.
	 */
	private JSONObject getQAPageParamsDataObject(JSONObject inputDataObject) {
		SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
		SharedPreferences localStore = getApplicationContext().getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		String pubJSON = preferenceFile.getString("pubJSON", "{}");
		JSONObject data = new JSONObject();
		if(inputDataObject != null) {
			data = inputDataObject;
		}
		JSONObject wePageParams = null;
		try {
			wePageParams = new JSONObject(pubJSON).optJSONObject("wePageParams");
			Iterator<String> iter = wePageParams != null ? wePageParams.keys() : new JSONObject().keys();
			while (iter.hasNext()) {
				String key = iter.next();
				if (key != null) {
					try {
						Object value = wePageParams.get(key);
						data.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if(visitAdvertiserText != null) {
				data.put("bt", URLEncoder.encode(visitAdvertiserText));
			}
			if(advertiserLandingPage != null) {
				data.put("lp", URLEncoder.encode(advertiserLandingPage));
			}
			String mediaFileURL = localStore.getString("mediaFileUrlForWebView","");
			if(mediaFileURL != null && mediaFileURL.length()>0) {
				data.put("mediaFileURL", URLEncoder.encode(mediaFileURL));
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.d("ZWE_SDK","wePageParams Object to be sent to qa Page is  "+data);
		return data;
	}

	@Override
	protected void onPause() {
		Enhance.onActivityPause(this);
		super.onPause();
		videoPlaying = false;
		try {
			if (!playError) {
				watchAndEngageVideoView.pause();
				if (!videoCompletionState) {
					if (!onCompletionCalled) {
						adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.PAUSE);
						ZedoWatchAndEngage.onAdLeftApplication();
					}
					currentVideoPosition = (mediaPlayer == null) ? 0 : mediaPlayer.getCurrentPosition();
						if(position >= lastSavedValue) {
							lastSavedValue = position;
							savePosition(position);
						} else {
							savePosition(lastSavedValue);
						}
				}
				Log.d("ZWE_SDK", "WnE Activity onPause: Current Video Position is: " + String.valueOf(currentVideoPosition));
			}
		} catch (Exception e) {
			if (mediaPlayer != null) {
				if (!videoCompletionState) {
					playerError = true;
					try {
						mediaPlayer.reset();
						mediaPlayer.release();
					} catch (Exception ee) {
						Log.d("ZWE_SDK", "WnE Activity onPause: Exception in Releasing or Reseting Media Player - " + ee);
					} finally {
						prepareVideoView();
					}
				}
			}
			currentVideoPosition = 0;
			Log.d("ZWE_SDK", "WnE Activity onPause: exp - " + e);
		}
	}


	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onResume() {
		super.onResume();
		// Restores immersive mode and playback after a pause. With a Q&A page over a finished
		// video it only raises the page. Otherwise, when the saved position is above 2 ms or the
		// player was reset, it seeks, restarts the tracker task and timer and restores bars and
		// buttons. On the first resume after onCreate the saved position is 0, so onPrepared
		// starts playback instead.
		Enhance.onActivityResume(this);
		goImmersive();
		// Starts the video playback as soon as the app is resumed.
		if (!playError) {
			try {
				if ((configurableQAState) && (configurableQAPageWebView != null) && (videoCompletionState)) {
					configurableQAPageWebView.bringToFront();
					if (closeButton.getVisibility() == View.VISIBLE) {
						closeButton.bringToFront();
					}
				} else {
					if (getSavedPosition() > 2 || playerError) {
							// A finished video that was not answered correctly resumes two seconds
							// before its end; otherwise playback resumes at the saved position.
							if (videoCompletionState && !onCorrectAnswerCalled) {
								watchAndEngageVideoView.seekTo(totalVideoDuration - 2000);
							} else {
								watchAndEngageVideoView.seekTo(getSavedPosition());
							}
						watchAndEngageVideoView.start();
						videoPlaying = true;
						//noinspection unchecked
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new AsyncVideoProgress().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noTaskParams);
						} else {
							new AsyncVideoProgress().execute();
						}
						goImmersive();
						watchAndEngageVideoView.bringToFront();
						marqueeMsgTileTextView.bringToFront();
						progressBar.bringToFront();
						setProgressBarTimer();
						circularProgressBar.bringToFront();

						if (onCorrectAnswerCalled) {
						} else {
							circularProgressBar.setVisibility(View.VISIBLE);
						}

						progressBar.setVisibility(View.VISIBLE);
						if (watchAndEngageVideoView.isPlaying() && closeButton.getVisibility() == View.VISIBLE) {
							circularProgressBar.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
						}

						// The limit-reached visit button returns only while the video is
						// unfinished and no correct answer exists: in jumbled mode after enough
						// wrong taps, otherwise after the text or option limit was reached.
						if (!videoCompletionState && circularProgressBar.isMaxAttempCounterReached() && ((popUpLimitCounter >= DefaultManager.maxAttemptCounter && popUpLimitCounter >= 3 && jumbledOptionsEnabled) || (localMaxAttempForResume >= DefaultManager.maxAttemptCounter && !jumbledOptionsEnabled && maxAttemptsReached)) && advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0 && !onCorrectAnswerCalled) {
							visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
							visitAdvertiserButtonOnClose.bringToFront();
						}

						if (!onCompletionCalled) {
							adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.RESUME);
						}

						// For a finished but unanswered video, replay is offered again, the close
						// controls come back when a limit was reached, and the end layout is
						// reapplied because playback has brought the video view to the front.
						if (videoCompletionState && !onCorrectAnswerCalled) {
							setReplayButtonVisibility(View.VISIBLE);
							if (localMaxAttempForResume >= DefaultManager.maxAttemptCounter && !jumbledOptionsEnabled && maxAttemptsReached) {
								if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
									visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
									visitAdvertiserButtonOnClose.bringToFront();
								}
								closeButton.setVisibility(View.VISIBLE);
								closeButton.bringToFront();
								setCircularProgressBarVisibility(View.INVISIBLE);
								progressBar.setVisibility(View.INVISIBLE);
							}
							if (popUpLimitCounter >= DefaultManager.maxAttemptCounter && popUpLimitCounter >= 3) //wrong popup limit reached
							{
								if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0 && !onCorrectAnswerCalled) {
									visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
									visitAdvertiserButtonOnClose.bringToFront();
								}
								closeButton.setVisibility(View.VISIBLE);
								closeButton.bringToFront();
								closeButton.bringToFront();
								circularProgressBar.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
							} else {
								Log.d("ZWE_SDK", "popupcounter is - " + String.valueOf(popUpLimitCounter));
							}
							if (portraitConfigStatus) {
								portraitConfig();
							} else {
								landscapeConfig();
							}
							circularProgressBar.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							circularProgressBar.setProgress(0);
						}
					}
					if (playerError) {
						playerError = false;
					}
					Log.d("ZWE_SDK", "WnE Activity onResume: Current Video Position is: " + String.valueOf(currentVideoPosition));
				}
			} catch (Exception e) {
				Log.d("ZWE_SDK", "WnE Activity onResume: exp - " + e);
			}
		}
		// An end card stays above everything after resume, with the close button above it.
		if (endCardState) {
			configurableEndCardWebView.bringToFront();
			closeButton.bringToFront();
		}
	}

    /**
     * Log tag used by the later lifecycle code, markOccurredProgQuartTrackers and the JavaScript
     * interface; earlier code passes the same text literally.
     */
    private static final String TAG = "ZWE_SDK";

    @Override
    protected void onDestroy() {
        Enhance.onActivityDestroy(this);
        super.onDestroy();
        videoPlaying = false;
        DefaultManager.isActivityOn = false;

        if (endCardState) {
            configurableEndCardWebView.removeJavascriptInterface(JAVASCRIPT_OBJ);
        }
        if (configurableQAState && configurableQAPageWebView != null) {
            configurableQAPageWebView.removeJavascriptInterface(JAVASCRIPT_CONFIGQA_OBJ);
        }

        endCardState = false;
        configurableQAState = false;
        circularProgressBar.setMaxAttempCounterReached(false);
        progressHandler.removeCallbacks(progressRunnable);
        savePosition(0);
        lastSavedValue = 0;
        isVideoReplayed = false;
        maxAttemptsReached = false;

        if (!playError) {
            if (!isAsyncVideoProgressRunning) {
                markOccurredProgQuartTrackers();
            }

            // Jumbled mode judges by onCorrectAnswerCalled, the other modes by isCorrectAnswer;
            // either way CLOSE fires only for a showing that ended without a correct answer and
            // never after a player error.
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
        SharedPreferences.Editor localStoreFetchUpdater = getApplicationContext().getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE).edit();
        localStoreFetchUpdater.putBoolean("isAdAvailable", false);
        localStoreFetchUpdater.apply();
        Log.d(TAG, "Setting - DefaultManager.isAdAvailable = " + DefaultManager.isAdAvailable);
        adLoader.setStatus(AdLoader.STATUS.AD_DISPLAYED);
    }

    /**
     * Maps the endCardOrientation preference, either the short name or the full constant name, to
     * an ActivityInfo orientation. An unrecognised value keeps the portrait default.
     */
    private int getEngagementOrientation() {
        SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
        String engOrient = preferenceFile.getString("endCardOrientation", DefaultManager.endCardOrientation);
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // By default

        switch (engOrient) {
            case "portrait":
            case "SCREEN_ORIENTATION_PORTRAIT":
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;

            case "landscape":
            case "SCREEN_ORIENTATION_LANDSCAPE":
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case "behind":
            case "SCREEN_ORIENTATION_BEHIND":
                orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
                break;

            case "sensor":
            case "SCREEN_ORIENTATION_SENSOR":
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;

            case "nosensor":
            case "SCREEN_ORIENTATION_NOSENSOR":
                orientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
                break;

            case "user":
            case "SCREEN_ORIENTATION_USER":
                orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;

            case "fullSensor":
            case "SCREEN_ORIENTATION_FULL_SENSOR":
                orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;

            case "sensorLandscape":
            case "SCREEN_ORIENTATION_SENSOR_LANDSCAPE":
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;

            case "sensorPortrait":
            case "SCREEN_ORIENTATION_SENSOR_PORTRAIT":
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;

            case "reverseLandscape":
            case "SCREEN_ORIENTATION_REVERSE_LANDSCAPE":
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;

            case "reversePortrait":
            case "SCREEN_ORIENTATION_REVERSE_PORTRAIT":
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;

            case "userLandscape":
            case "SCREEN_ORIENTATION_USER_LANDSCAPE":
                orientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                break;

            case "userPortrait":
            case "SCREEN_ORIENTATION_USER_PORTRAIT":
                orientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                break;

            case "fullUser":
            case "SCREEN_ORIENTATION_FULL_USER":
                orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
                break;

            case "locked":
            case "SCREEN_ORIENTATION_LOCKED":
                orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                break;

            case "unspecified":
            case "SCREEN_ORIENTATION_UNSPECIFIED":
                orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
        }

        return orientation;
    }

    /**
     * Fires every progress and quartile tracker whose point playback has passed and that has not
     * fired yet. Progress keys are compared with the position in milliseconds, so key 5000 fires
     * once playback reaches 5 s. A quartile ratio of 0.25 on a 40000 ms video fires at 10000.
     * Nothing fires while the duration is 0, and any exception is printed.
     */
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
                Iterator<Integer> itr = occurredProgTrackers.keySet().iterator();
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
                    Iterator<Float> itr = occurredQuartTrackers.keySet().iterator();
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

    /**
     * This class is responsible for all response from webView. Interface between api and view
     */
    private class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
            // Storing the Activity here gives correctAnswer the handle it uses for runOnUiThread.
            if (mContext instanceof Activity) {
                webViewHandlerActivity = (Activity) mContext;
            }
        }

        /**
         * Track answer attempt
         */
        @JavascriptInterface
        public void onAnswerAttemptCallback() {
            // Only logs; answer attempts made on the page are not tracked here.
            Log.d(TAG, "onAnswerAttemptCallback called ");
        }

        @JavascriptInterface
        public void onAdClickedCallback(String message) {
            Log.d(TAG, "onAdClickedCallback called with message :- " + message);
            // Reports a click to the publisher without closing the ad.
            ZedoWatchAndEngage.onAdClicked();
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @JavascriptInterface
        public void onCorrectAnswerCallback(String correctAnswer) {
            // The reward is attempted before the success view or end card replaces the page;
            // triggerReward pays only because completion was recorded before the page was loaded.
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
            // Reports the close to the publisher and finishes, which leads to onDestroy and its
            // CLOSE tracker rules.
            Log.d(TAG, "onAdClosedcallback called ");
            ZedoWatchAndEngage.onAdClosed();
            finish();
        }
    }
}
