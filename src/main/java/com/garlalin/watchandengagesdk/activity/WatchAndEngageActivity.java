package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.utils.CircularProgressBar;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class WatchAndEngageActivity extends Activity {

	private static final String PREFERENCE_FILENAME = "com.garlalin.preference.progressBar";
	private static final String SAVED_POSITION = "pausePosition";
	private static final String JAVASCRIPT_OBJ = "javascript_obj";
	private static final String JAVASCRIPT_CONFIGQA_OBJ = "javascript_ConfigQA_obj";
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
	int totalVideoDuration;
	int currentVideoPosition;
	String[] array = {"#e67e22","#1abc9c","#2980b9","#3498db", "#2c3e50" };
	/**
	 * The colour is chosen once, when the activity instance is created.
	 */
	String randomColorString = array[new Random().nextInt(array.length)];
	Button replayButton;
	Button visitAdvertiserButton;
	Button visitAdvertiserButtonOnClose;
	Button[] answerCubesButton;
	Button[] optionCubesButton;
	String correctState = "true";
	String cubeAnswer = "";
	String advertiserLandingPage;
	String wrongAttemptString = "";
	String hintReceived = "";
	boolean isCorrectAnswer = false;
	boolean multipleOptionAnswersEnabled = true;
	Button closeButton;
	private CircularProgressBar circularProgressBar;
	VideoView watchAndEngageVideoView;
	boolean inputType = false;
	boolean noValidation = false;
	boolean answerHintStatus = false;
	Button continueToGameButton;
	boolean isRewarded = false;
	TextView questionTextView;
	RelativeLayout answerBlocksLayout;
	int api_version;
	boolean videoPlaying = false;

	MediaPlayer mediaPlayer = null;
	AdLoader adLoader = null;
	boolean isAsyncVideoProgressRunning = false;
	private Handler progressHandler = new Handler();
	private Runnable progressRunnable;
	boolean endCardState = false;
	Button fourthOptionButton;
	Button thirdOptionButton;
	Button secondOptionButton;
	Button firstOptionButton;
	TextView marqueeMsgTileTextView;
	TextView onSuccessMessageShowView;
	boolean videoCompletionState = false;
	boolean onCompletionCalled = false;
	boolean onCorrectAnswerCalled = false;
	boolean portraitConfigStatus = true;
	RelativeLayout rLayout;
	int localMaxAttemptCounter;
	private int position = 0;

	boolean isOrientationFixed = false;
	RelativeLayout multipleOptionsButtonsRelativeLayout;
	TextView tapToSelectTextView;
	Button getHintButton;
	TextView hintTextView;
	TextView showHintTextView;
	RelativeLayout multipleOptionsLandscapeLayout;
	WebView configurableEndCardWebView;
    WebView configurableQAPageWebView;
	private static Activity webViewHandlerActivity = null;
	Button submitAnswerButton;
	boolean isFifteenLetterLayOutConfig = false;
	RelativeLayout fifteenLetterLayOut;
	boolean playError = false;
	boolean playerError = false;
	int localMaxAttempForResume;
	int Ad_played;
	boolean jumbledOptionsEnabled = true;
	int showCloseButtonTime = 0;
	boolean noCorrectanswers = false;
	boolean isRewardedVideo = false;
	SharedPreferences localStorePubPref;
	private boolean webviewShown = false;

	boolean configurableQAState = false;

	private boolean isAlreadyStarted = false;

	private int lastSavedValue;

    SharedPreferences sharedPreferencesForProgress;
    Map<Integer, Boolean> occurredProgTrackers;
    Map<Float, Boolean> occurredQuartTrackers;

	int closeButtonWidth = 0, closeButtonHeight = 0;
	int bdHeight;
	int bdWidth;
	int imgHeight;
	int imgWidth;
	/**
	 * Measured in milliseconds (30 seconds).
	 */
	int closeMessageAfterSeconds = 30000;
	int baseFont = 0;
	int cubesLength = 0;
	int blockLength = 0;
	int characterPositionCounter = 0;
	int consecutiveWrongTapsCounter = 0;
	int popUpLimitCounter = 0;
	int charactersTobeShownIndex = 2;
	int counter = 0;
	ArrayList<String> mySpacesInWordsList = new ArrayList<>();
	/**
	 * This static field shadows the java.lang.Void type name inside this class.
	 */
	private static Void[] Void = null;
	DisplayMetrics displayMetrics = null;

	private boolean shouldFireCloseEvent = true;

	private boolean isVideoReplayed = false;

	private boolean wrongAttemptsAttempted = false;

	private JavaScriptInterface wneJavaScriptInterface = null;
	private JavaScriptInterface wneConfigQAJavaScriptInterface = null;

    @Override
    @Inject(insertion = InsertionLocation.AFTER_SUPER, method = InjectionMethod.INSERT_OR_APPEND)
    protected void onStart() {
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
        // Enhance sees the result before the superclass does.
        InjectionUtils.START_INJECTION();
        Enhance.onActivityResult(this, requestCode, resultCode, data);
        InjectionUtils.END_INJECTION();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Inject(insertion = InsertionLocation.START_OF_METHOD, method = InjectionMethod.INSERT_OR_APPEND)
    public void sendBroadcast(Intent intent) {
        InjectionUtils.START_INJECTION();
        // Intents with action "com.fgl.INVOKE" are passed to Enhance and never broadcast.
        // getAction() returning null makes this throw NullPointerException.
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
        // When Enhance intercepts the intent, the activity is never started.
        if(!Enhance.interceptIntent(this, intent)) {
            InjectionUtils.END_INJECTION();
            super.startActivity(intent);
        }
    }

    /**
     * super is never called, so the back key never finishes this activity by itself; only
     * Enhance.onActivityBackPressed handles it.
     */
    @Override
    public void onBackPressed() {
        Enhance.onActivityBackPressed(this);
    }

	// Handles taps on the letter option cubes
	View.OnClickListener l=new View.OnClickListener() {

		@Override
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		public void onClick(View v) {
			// Each option cube's tag holds its index in optionCubesButton as a decimal string; a
			// tag that is not a number throws NumberFormatException here.
			String tag=v.getTag().toString();
			int position=Integer.valueOf(tag);
			// The tapped option must match the answer cube at characterPositionCounter, ignoring
			// case, so letters have to be picked strictly left to right.
			if(optionCubesButton[position].getText().toString().equalsIgnoreCase(answerCubesButton[characterPositionCounter].getText().toString())){
				consecutiveWrongTapsCounter = 0;

				try{
					// ANSWERS_ATTEMPT fires only for the first correct letter, and again for the
					// third one when the answer is longer than 8 cubes.
					if(characterPositionCounter==0){
						adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, optionCubesButton[position].getText().toString());
					}else if(((cubesLength>8)&&(characterPositionCounter==2))){
						adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT,optionCubesButton[position].getText().toString());
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				answerCubesButton[characterPositionCounter].setTextColor(Color.parseColor("#FFFFFF"));  //White
				answerCubesButton[characterPositionCounter].setBackground(setCustomBackground("#2980b9", 10, 3, "#FFFFFF")); //White border
				answerCubesButton[characterPositionCounter].setShadowLayer(5,3,3, Color.parseColor("#2980b9"));
				// A correctly used option cube is emptied, hidden and disabled; the loop below
				// re-enables all blockLength cubes afterwards, including hidden ones.
				optionCubesButton[position].setText("");
				optionCubesButton[position].setTextColor(Color.parseColor("#f39c12")); //Orange
				optionCubesButton[position].setVisibility(View.INVISIBLE);
				optionCubesButton[position].setEnabled(false);
				characterPositionCounter++;
				// Once every answer cube is filled, the answer counts as correct and
				// triggerReward(true) runs, and it runs before the option cubes are reset below.
				if(characterPositionCounter==cubesLength){
					correctAnswer(cubeAnswer);
					adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, cubeAnswer);
					triggerReward(true);
				}
				// Resetting every option cube clears the red, disabled state that earlier wrong
				// taps left behind.
				for(int i=0;i<blockLength;i++){
					optionCubesButton[i].setTextColor(Color.parseColor("#FFFFFF")); //White
					optionCubesButton[i].setBackground(setCustomBackground("#2980b9", 10, 4, "#000000")); //Blue with black border
					optionCubesButton[i].setEnabled(true);
				}
			}
			else{
				Toast.makeText(getApplicationContext(), "Oops! Wrong Letter", Toast.LENGTH_SHORT).show();
				// Only the last wrong letter is kept, appended to wrongAnswerText;
				// wrongAttemptString is overwritten on each wrong tap.
				wrongAttemptString = wrongAnswerText + optionCubesButton[position].getText().toString();
				// consecutiveWrongTapsCounter goes back to 0 on a correct tap and when the dialog
				// is dismissed, but popUpLimitCounter only ever grows, so it measures wrong taps
				// over the whole session.
				consecutiveWrongTapsCounter++;
				popUpLimitCounter ++;

				optionCubesButton[position].setBackground(setCustomBackground("#c0392b", 10, 4, "#FFFFFF")); //Red with white border
				optionCubesButton[position].setTextColor(Color.WHITE); //White
				optionCubesButton[position].setEnabled(false);
				// After every third consecutive wrong tap, TOTAL_ATTEMPT is tracked and the hint
				// dialog is shown.
				if(consecutiveWrongTapsCounter>=3){
					try{
						adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.TOTAL_ATTEMPT,wrongAttemptString);
						wrongAttemptString = "";
					}
					catch(Exception e){
						e.printStackTrace();
					}
					AlertDialog.Builder alertDialogBuilder;
					// The stored "maxAttemptCounter" value in the "ZWE" preferences replaces the
					// current limit. If it is stored as another type, getInt throws and the limit
					// falls back to 3.
					SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE", 0);
					try {
						DefaultManager.maxAttemptCounter =	preferenceFile.getInt("maxAttemptCounter",DefaultManager.maxAttemptCounter);
					} catch (Exception e) {
						DefaultManager.maxAttemptCounter = 3;
						e.printStackTrace();
					}

					// Once the total number of wrong taps reaches the limit, the user gets a way
					// out: a visit-advertiser button (only when a landing page is set) and a close
					// control.
					if(popUpLimitCounter>=DefaultManager.maxAttemptCounter){
						try{
							RelativeLayout.LayoutParams visitAdvertiserButtonOnCloseParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP , watchAndEngageVideoView.getId());
							visitAdvertiserButtonOnCloseParams.addRule(RelativeLayout.CENTER_HORIZONTAL, watchAndEngageVideoView.getId());
							visitAdvertiserButtonOnClose.setBackgroundColor(Color.parseColor("#CC2980b9"));
							if(advertiserLandingPage!=null && advertiserLandingPage.trim().length() > 0){
								visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
							}
							if(watchAndEngageVideoView.isPlaying()){
								// While the video is playing, the circular progress bar stands in
								// for the close button, unless the close button is already
								// visible. Otherwise the close button is shown at once.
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
						String alerMessage = "";
						try {
							// The dialog text prefers the HINT format property, then ANSWER. If
							// neither is set, the message stays empty.
							if (adLoader.getFormatPropValue(FormatAttribute.HINT) != null) {
								alerMessage = adLoader.getFormatPropValue(FormatAttribute.HINT);
								alerMessage = "Hint is " + alerMessage.toUpperCase();
							} else if (adLoader.getFormatPropValue(FormatAttribute.ANSWER) != null) {
								alerMessage = adLoader.getFormatPropValue(FormatAttribute.ANSWER);
								alerMessage = "The answer is " + alerMessage.toUpperCase();
							}
							// When counter is 1 and ansText is non-empty, it overrides the hint
							// and the dialog reveals the answer itself.
							if (counter == 1 && (ansText != null && ansText.length()>0)) {
								alerMessage = ansText;
								alerMessage = "The answer is " + alerMessage.toUpperCase();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						alertDialogBuilder = new AlertDialog.Builder(WatchAndEngageActivity.this);
						alertDialogBuilder.setTitle("Oops!");
						// The dialog is not cancelable, so the Ok button is the only way to
						// dismiss it. Ok restores immersive mode and resets the consecutive
						// wrong-tap count.
						alertDialogBuilder.setMessage(alerMessage).setCancelable(false).setNeutralButton("Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int id) {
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


}
