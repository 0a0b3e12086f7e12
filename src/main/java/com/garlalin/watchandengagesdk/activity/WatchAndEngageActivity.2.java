package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.fgl.enhance.Enhance;
import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.WEService;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;
import com.garlalin.watchandengagesdk.listener.VastParser;
import com.garlalin.watchandengagesdk.utils.BitapSearchAlgorithm;
import com.garlalin.watchandengagesdk.utils.CircularProgressBar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

public class WatchAndEngageActivity extends Activity {

	private static Void[] Void = null;

	private CircularProgressBar circularProgressBar;
	private ProgressBar progressBar;
	Button closeButton, getHintButton, replayButton;
	VideoView watchAndEngageVideoView;
	String videoPath;

	RelativeLayout rLayout,optionBlocksLayout,answerBlocksLayout, multipleOptionsLandscapeLayout,multipleOptionsButtonsRelativeLayout;

	TextView marqueeMsgTileTextView,onSuccessMessageShowView,questionTextView,showHintTextView,tapToSelectTextView,hintTextView;

	Button firstOptionButton,secondOptionButton,thirdOptionButton,fourthOptionButton,submitAnswerButton,visitAdvertiserButtonOnClose, continueToGameButton , visitAdvertiserButton;

	EditText answerFieldEditText;

	Button[] optionCubesButton;

	String randomColorString = array[new Random().nextInt(array.length)];

	String correctState = "true";

	int api_version;
	String ansText;
	String questionText;
	String correctAnswerText,continueToGameText,visitAdvertiserText,visitAdvertiserButtonOnCloseText;
	String marqueeMsgTileText;
	String cubeAnswer = "";
	String hintReceived = "";

	boolean isCorrectAnswer = false;
	boolean multipleOptionAnswersEnabled=true;
	boolean inputType=false;
	boolean answerHintStatus=false;
	boolean isRewarded = false;
	boolean videoPlaying = false;
	boolean videoCompletionState = false;
	boolean onCompletionCalled = false;
	boolean portraitConfigStatus = true;
	boolean isOrientationFixed = false;

	//Mulitple options variables
	boolean jumbledOptionsEnabled = true;
	boolean noCorrectanswers = false;
	boolean isRewardedVideo = false;
	boolean configurableQAState = false; // if this is true, then show configurable page

	int Ad_played;
	int closeButtonWidth=0;
	int closeButtonHeight = 0;
	int currentVideoPosition;
	int baseFont = 0;
	int cubesLength=0;
	int localMaxAttemptCounter;
	int localMaxAttempForResume;
	int charactersTobeShownIndex = 2;
	int counter = 0;
	private int lastSavedValue;
	MediaPlayer mediaPlayer = null;
	AdLoader adLoader = null;
	SharedPreferences localStorePubPref;
	SharedPreferences sharedPreferencesForProgress;

	Map<Integer, Boolean> occurredProgTrackers;
	Map<Float, Boolean> occurredQuartTrackers;

	DisplayMetrics displayMetrics = null;

	private boolean isAlreadyStarted = false;

	private boolean wrongAttemptsAttempted = false;

	private JavaScriptInterface wneJavaScriptInterface = null;
	private JavaScriptInterface wneConfigQAJavaScriptInterface = null;

	String advertiserLandingPage ;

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

		super.onCreate(savedInstanceState);
		Enhance.onActivityCreate(this,savedInstanceState);

		/* Initialise JavaScriptInterface */
		wneJavaScriptInterface = new JavaScriptInterface(this);
		wneConfigQAJavaScriptInterface = new JavaScriptInterface(this);

		VastParser vastParser = new VastParser();
		adLoader = AdLoader.getInstance(DefaultManager.tagURL, getApplicationContext(),vastParser);

		localStorePubPref = getApplicationContext().getSharedPreferences("com.garlalin.preference.publisher",Context.MODE_PRIVATE);
		boolean isNative = localStorePubPref.getBoolean("isNative", false);
		sharedPreferencesForProgress = getApplicationContext().getSharedPreferences("com.garlalin.preference.progressBar",Context.MODE_PRIVATE);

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

		//Get Desired Orientation value
		int orient = getEngagementOrientation();

		if(orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  || orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			isOrientationFixed = true;
		}
 		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags
				(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Ad_played = DefaultManager.AdId;
		mediaPlayer = null;
		isRewarded = false;

		// fire Impression and Impression Tracking url
		adLoader.trackerHasOccurred(DefaultManager.AdId,Tracker.IMPRESSION_URL);
		adLoader.trackerHasOccurred(DefaultManager.AdId,Tracker.IMPRESSION_TRACK_URL);

		Intent ie = new Intent(getApplicationContext(), WEService.class);
		ie.setAction("FireImpUrl");
		getApplicationContext().startService(ie);

		try {
			displayMetrics = getResources().getDisplayMetrics();
		} catch (Exception e) {
			e.printStackTrace();
		}

		api_version = Build.VERSION.SDK_INT;

		performMath();
		goImmersive();
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("ZWE", Context.MODE_PRIVATE);
		rLayout = new RelativeLayout(this);

		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

		// assign background color
		prefs.getString("layoutBackgroundColor", DefaultManager.layoutBackgroundColor);

		try {
			rLayout.setBackgroundColor(Color.parseColor("#000000"));
		} catch (Exception e) {
			e.printStackTrace();
			rLayout.setBackgroundColor(Color.parseColor("#F2FFFFFF"));  //alpha off white
		}

		DefaultManager.isActivityOn = true;
		videoCompletionState = false;
		onCompletionCalled = false;
		currentVideoPosition = 0;
		localMaxAttemptCounter = 1;
		localMaxAttempForResume = 1;

		Typeface typeFace;
		String fontFilePath = prefs.getString("fontFilePath", DefaultManager.fontFilePath);
		if (fontFilePath != null && fontFilePath.trim().length() > 0) {
			typeFace = Typeface.createFromFile(fontFilePath);
		} else {
			typeFace = Typeface.DEFAULT;
		}

		ansText = adLoader.getFormatPropValue(FormatAttribute.ANSWER);
		String qText = adLoader.getFormatPropValue(FormatAttribute.QUESTION);
		hintReceived = adLoader.getFormatPropValue(FormatAttribute.HINT);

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

		if(ansText==null || ansText.length()==0)
			jumbledOptionsEnabled=false;

		if (qText == null || qText.length() == 0) {
				isRewardedVideo = true;
				jumbledOptionsEnabled = false;
				multipleOptionAnswersEnabled=false;
		} else {

			if(multipleOptionAnswersEnabled) {

				String temp="";
				if(adLoader.getFormatPropValue(FormatAttribute.FIRST_OPTION) != null){
					counter++;
					temp = adLoader.getFormatPropValue(FormatAttribute.FIRST_OPTION);
				}
				if(adLoader.getFormatPropValue(FormatAttribute.SECOND_OPTION) != null){
					counter++;
					temp = adLoader.getFormatPropValue(FormatAttribute.SECOND_OPTION);
				}
				if(adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION) != null){
					counter++;
					temp = adLoader.getFormatPropValue(FormatAttribute.THIRD_OPTION);
				}

				if(adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION) != null){
					counter++;
					temp = adLoader.getFormatPropValue(FormatAttribute.FOURTH_OPTION);
				}

				if(counter > 1) {
					Log.d("ZWE_SDK counter value: ",String.valueOf(counter));
					multipleOptionAnswersEnabled = true;
					jumbledOptionsEnabled = false;
				} else if(counter == 1){
					multipleOptionAnswersEnabled = false;
					jumbledOptionsEnabled = true;
					ansText = temp;
				} else {
					multipleOptionAnswersEnabled = false;
					Log.d("ZWE_SDK counter value: ",String.valueOf(counter));
				}

				try {
					if (adLoader.getFormatPropValue(FormatAttribute.HINT) != null) {
						answerHintStatus = true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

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

				if(!correctAnswerAvailable)
				noCorrectanswers = true;
			}

			if (jumbledOptionsEnabled) {

				cubeAnswer = ansText.toUpperCase();

				findWhereAreSpacesInString(cubeAnswer);
				cubeAnswer = cubeAnswer.replaceAll("\\s+", "");
				cubesLength = cubeAnswer.length();
				if (cubeAnswer != null && cubesLength != 0) {
					jumbledOptionsEnabled = true;
				} else {
					jumbledOptionsEnabled = false;
				}

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				double screenInInches = getScreenSizeInInches();
				Log.i("ZWE_SDK", "Screen size - " + String.valueOf(screenInInches));


				if (cubesLength > DefaultManager.maxPictoCharSupport) {
					jumbledOptionsEnabled = false;
					inputType = true;
				}

				if (jumbledOptionsEnabled) {

					if (cubesLength > 10 && cubesLength <= DefaultManager.maxPictoCharSupport)
						portraitConfigStatus = false;
					else if (cubesLength > 0 && cubesLength <= 10)
						portraitConfigStatus = true;

					if(screenInInches < 4.5){
						portraitConfigStatus = false;
					}
				}
			}

			if ((jumbledOptionsEnabled ==false) && (multipleOptionAnswersEnabled ==false) &&  (qText != null) && (qText.length() != 0)) {
				inputType = true;
			}
		}// end of else

		Log.d("ZWE_SDK", "Length of the word is - " + String.valueOf(cubesLength));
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

		DefaultManager.closeButtonAfter = prefs.getInt("closeButtonAfter", DefaultManager.closeButtonAfter);
		Log.d("ZWE_SDK", "Close button in" + String.valueOf(DefaultManager.closeButtonAfter));

		RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		DefaultManager.maxAttemptCounter = prefs.getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);

		try {
			watchAndEngageVideoView = new VideoView(this);
			watchAndEngageVideoView.setId(View.generateViewId());

			videoPath = adLoader.getMediaPath();

			watchAndEngageVideoView.setLayoutParams(videoViewParams);
			prepareVideoView();
			watchAndEngageVideoView.requestFocus();
			videoPlaying = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new AsyncVideoProgress().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Void);
			} else {
				new AsyncVideoProgress().execute();
			}
			goImmersive();
			rLayout.setBackgroundColor(Color.BLACK);

			//Mark that played()
			adLoader.played();
			ZedoWatchAndEngage.onVideoStarted();

			savePosition(0);
			lastSavedValue = 0;
			adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.START);
			adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.FULL_SCREEN);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		rLayout.addView(watchAndEngageVideoView, videoViewParams);
		Log.d("ZWE_SDK", "Video View Added");

		//code for progress bar
		try {

			Context mContext = getApplicationContext();

			// add progressbar
			progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setId(View.generateViewId());

			RelativeLayout.LayoutParams ProgressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ProgressParams.addRule(RelativeLayout.ALIGN_BOTTOM, watchAndEngageVideoView.getId());

			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			changeProgressBarColor(Color.parseColor("#87CEEB"));// Sky blue

			circularProgressBar = new CircularProgressBar(this);
			circularProgressBar.setId(View.generateViewId());


			RelativeLayout.LayoutParams circularProgressBarParams = new RelativeLayout.LayoutParams(125, 125);
			circularProgressBarParams.setMargins(0, 17, 20, 0);

			circularProgressBarParams = getCircularProgressBarParams(circularProgressBarParams);
			circularProgressBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, watchAndEngageVideoView.getId());

			circularProgressBar.setVisibility(View.VISIBLE);
			circularProgressBar.setProgressColor(Color.GREEN);
			circularProgressBar.setProgress(0);
			circularProgressBar.setTextColor(Color.GREEN);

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

			replayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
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

			if (marqueeMsgTileText != null && !marqueeMsgTileText.isEmpty() && marqueeMsgTileText.length() > 0) {
				rLayout.addView(marqueeMsgTileTextView, marqueeMsgTileTextViewParams);
			}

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

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				questionTextView.setText(Html.fromHtml("<b> "+ questionText + " </b>", Html.FROM_HTML_MODE_LEGACY));
			} else {
				questionTextView.setText(Html.fromHtml("<b> "+ questionText + " </b>"));
			}
			questionTextView.setVisibility(View.GONE);
			if(!configurableQAState) {
				rLayout.addView(questionTextView, questionTextViewParams);
				Log.d("ZWE_SDK", "questionTextView View Added");
				Log.d("ZWE_SDK", "Jumbled Letters View being created");
			}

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


			showHintTextView = new TextView(this);
			showHintTextView.setId(View.generateViewId());
			showHintTextView.setTextSize(baseFont );

			RelativeLayout.LayoutParams showHintTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			showHintTextViewParams.addRule(RelativeLayout.BELOW, answerBlocksLayout.getId());
			showHintTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			showHintTextViewParams.setMargins(10, 10, 10, 10);
			showHintTextView.setTextColor(Color.parseColor("#000000"));
			showHintTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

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

			showHintTextView.setVisibility(View.INVISIBLE);

			if(!configurableQAState) {
				rLayout.addView(showHintTextView, showHintTextViewParams);
				Log.d("ZWE_SDK", "showHintTextView View Added");
			}

			tapToSelectTextView = new TextView(this);
			tapToSelectTextView.setId(View.generateViewId());

			if(getScreenSizeInInches()>= 4.5) {
				tapToSelectTextView.setTextSize(baseFont - 6);
			}else {
				tapToSelectTextView.setTextSize(baseFont - 10);
			}

			RelativeLayout.LayoutParams tapToSelectTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tapToSelectTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tapToSelectTextViewParams.addRule(RelativeLayout.BELOW, showHintTextView.getId());
			tapToSelectTextViewParams.setMargins(10, 10, 10, 10);

			String adsByZincMsgText = " Tap To Select ";

			tapToSelectTextView.setTextColor(Color.parseColor("#000000"));
			tapToSelectTextView.setText(adsByZincMsgText);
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

			getHintButton = new Button(this);
			getHintButton.setId(View.generateViewId());

			getHintButton.setTextSize(baseFont - 6);
			RelativeLayout.LayoutParams getHintTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			getHintTextViewParams.addRule(RelativeLayout.BELOW, optionBlocksLayout.getId());
			getHintTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			getHintTextViewParams.setMargins(10, 10, 10, 10);

			String getHintTextViewText = "Hint?";
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				getHintButton.setText(Html.fromHtml( " <b>"+getHintTextViewText+"</b>", Html.FROM_HTML_MODE_LEGACY));
			} else {
				getHintButton.setText(Html.fromHtml( " <b>"+getHintTextViewText+"</b>"));
			}

			getHintButton.setTextColor(Color.parseColor("#FFFFFF"));
			getHintButton.setPadding(10,10,10,10);
			getHintButton.setBackground(setCustomBackground( "#ff6289",15,2,"#000000"));
			getHintButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			getHintButton.setVisibility(View.INVISIBLE);

			getHintButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showHintTextView.setVisibility(View.VISIBLE);
					if(jumbledOptionsEnabled) {
						showHintTextView.setTextColor(Color.BLACK);
					}
				}
			});
			rLayout.addView(getHintButton, getHintTextViewParams);
			Log.d("ZWE_SDK", "getHintButton View Added");

			addAnswerCubes(cubesLength);
			addOptionCubes(cubesLength);

			if(((cubesLength) > 8)) {
				 showLettersTobePrefilled(charactersTobeShownIndex);
			}

			for(int i=0;i<optionCubesButton.length;i++) {
				optionCubesButton[i].setOnClickListener(l);
			}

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
			advertiserLandingPage = adLoader.getClickUrl();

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

			continueToGameButton = new Button(this);
			continueToGameButton.setId(View.generateViewId());

			continueToGameText = "Continue Playing";
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				continueToGameButton.setText(Html.fromHtml("<u>" + continueToGameText + "</u>", Html.FROM_HTML_MODE_LEGACY));

			} else {

				continueToGameButton.setText(Html.fromHtml("<u>" + continueToGameText + "</u>"));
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

			continueToGameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					continueToGameButton.setEnabled(false);
					ZedoWatchAndEngage.onAdClosed();
					finish();
				}
			});

			rLayout.addView(continueToGameButton, continueToGameButtonParams);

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

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeButton.setEnabled(false);
					ZedoWatchAndEngage.onAdClosed();
					finish();
				}
			});
			rLayout.addView(closeButton, closeLayoutParams);

			answerFieldEditText = new EditText(this);
			answerFieldEditText.setId(View.generateViewId());

			answerFieldEditText.setTextSize(baseFont-4);
			prefs.getString("aTextColor", DefaultManager.aTextColor);
			answerFieldEditText.setTextColor(Color.parseColor(randomColorString));
			answerFieldEditText.setTypeface(null, Typeface.BOLD);
			answerFieldEditText.setSingleLine();
			answerFieldEditText.setBackgroundColor(Color.parseColor("#33c1c2c4"));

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

			submitAnswerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@RequiresApi(api = Build.VERSION_CODES.KITKAT)
				public void onClick(View view) {

					try {
					goImmersive();
					if (answerFieldEditText.getText() != null) {

							String submittedAnswerFromEditTextField = answerFieldEditText.getText().toString();

							if (submittedAnswerFromEditTextField != null && submittedAnswerFromEditTextField.trim().length() > 0) {

								//Track the answer attempt by publisher
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, submittedAnswerFromEditTextField);
								//fetch max attempt counter value from pub prefs
								DefaultManager.maxAttemptCounter = prefs.getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);
								if (localMaxAttemptCounter >= DefaultManager.maxAttemptCounter) {
									localMaxAttemptCounter = 1;
									wrongAttemptsAttempted = true;

									if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
										visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
										visitAdvertiserButtonOnClose.bringToFront();
									}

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

								if (adLoader.getCharCountToVerify() != -1) // means a char count was received from tag
								{
									// only accept known values of charCountToVerify
									int temp = adLoader.getCharCountToVerify();
									if ((temp >= 0 && temp <= 5) || (temp == 99)) {
										charCountToVerify = temp;
									} else {
										charCountToVerify = 3; // fallback if server sends an unexpected value
									}

								} else {
									charCountToVerify = DefaultManager.charCountToVerify;
								}

								Log.d("ZWE_SDK", "charCountToVerify = " + charCountToVerify);
								Log.d("ZWE_SDK", "answerReceivedFromVASTTag  = " + answerReceivedFromVASTTag);

								if (answerReceivedFromVASTTag != null && answerReceivedFromVASTTag.trim().length() > 0) {

									if (charCountToVerify == 0) {
										Log.d("ZWE_SDK", "No Validation - charCountToVerify is 0");
										isCorrectAnswer = true;

									} else if (charCountToVerify == 99) {

										Log.d("ZWE_SDK", "Checking exact match");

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
									Log.d("ZWE_SDK", "No Validation - as no answer in tag");
									isCorrectAnswer = true;
								}
								///// Validation Logic Ends here /////

								if (isCorrectAnswer) {

									hideKeyboard(WatchAndEngageActivity.this);
									goImmersive();

									correctAnswer(answerReceivedFromVASTTag);
									triggerReward(true);
									if (answerReceivedFromVASTTag != null && answerReceivedFromVASTTag.trim().length() > 0 && charCountToVerify > 0) {
										adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, answerReceivedFromVASTTag);
									}

								} else {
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

			if(firstOption != null)
			rLayout.addView(firstOptionButton, firstOptionButtonParams);

			firstOptionButton.setOnClickListener(new View.OnClickListener()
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
							if (correctState.equalsIgnoreCase(adLoader.getFormatPropValue(FormatAttribute.OPTION_ONE_STATE))) {
								firstOptionButton.setBackgroundColor(Color.parseColor("#BF52dc52"));
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.CORRECT_ANSWERS, firstOption);
								adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.ANSWERS_ATTEMPT, firstOption);
								correctAnswer(firstOptionButton.getText().toString());
								triggerReward(true);
							} else {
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

			multipleOptionsLandscapeLayout = new RelativeLayout(getApplicationContext());
			multipleOptionsLandscapeLayout.setId(View.generateViewId());

			multipleOptionsButtonsRelativeLayout = new RelativeLayout(getApplicationContext());
			multipleOptionsButtonsRelativeLayout.setId(View.generateViewId());

			ZedoWatchAndEngage.onAdOpened();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Add Views in Layout
		setContentView(rLayout, rLayoutParams);
	}

}
