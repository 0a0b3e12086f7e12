package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fgl.enhance.Enhance;
import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;
import com.garlalin.watchandengagesdk.utils.CircularProgressBar;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchAndEngageActivity extends Activity {

	VideoView watchAndEngageVideoView;
	Button closeButton;
	Button visitAdvertiserButtonOnClose;
	TextView marqueeMsgTileTextView;
	TextView questionTextView;
	WebView configurableEndCardWebView;
	WebView configurableQAPageWebView;
	Button firstOptionButton;
	Button secondOptionButton;
	Button thirdOptionButton;
	Button fourthOptionButton;
	RelativeLayout multipleOptionsButtonsRelativeLayout;
	private ProgressBar progressBar;
	private static Void[] Void = null;
	int currentVideoPosition;
	int totalVideoDuration;
	private CircularProgressBar circularProgressBar;
	String visitAdvertiserText;
	String advertiserLandingPage;
	boolean videoPlaying = false;
	boolean endCardState = false;
	boolean videoCompletionState = false;
	boolean onCompletionCalled = false;
	boolean onCorrectAnswerCalled = false;
	boolean portraitConfigStatus = true;
	boolean playError = false;
	boolean playerError = false;
	boolean jumbledOptionsEnabled = true;
	boolean configurableQAState = false;
	private int lastSavedValue;
	RelativeLayout rLayout;
	int popUpLimitCounter = 0;
	int localMaxAttempForResume;
	MediaPlayer mediaPlayer = null;
	AdLoader adLoader = null;
	private int position = 0;
	private boolean wrongAttemptsAttempted = false;
	private JavaScriptInterface wneConfigQAJavaScriptInterface = null;


	private class AsyncVideoProgress extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			isAsyncVideoProgressRunning = true;
			if ((watchAndEngageVideoView != null) && (!onCompletionCalled) && (!playError)) {
				do {
					markOccurredProgQuartTrackers();
				} while (videoPlaying);
			}
			isAsyncVideoProgressRunning = false;
			return null;
		}
	}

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
			data = getQAPageParamsDataObject(data);
			data = getClicktrackersObject(data);
			data = getZTrackingEventsObject(data);
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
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
			SharedPreferences localStore = getApplicationContext().getSharedPreferences("com.garlalin.fetch", 0);
			// Once the page has loaded, hook the page's Q&A callbacks to the JavaScript interface
			// and hand the collected parameters to the page.
			try{
				configurableQAPageWebView.addJavascriptInterface(wneConfigQAJavaScriptInterface, "javascript_ConfigQA_obj");
				final JSONObject finalData = data;
				configurableQAPageWebView.setWebViewClient(new WebViewClient() {
					@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						Log.i("ZWE_SDK", "Inside  configurableQAPageWebView");
						String zCkValue = "";
						if (localStore.contains("Cookie")) {
							zCkValue = localStore.getString("Cookie", "");
						}
						Log.d("ZWE_SDK", "cookie value length :-" + zCkValue.length());
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.setAcceptCookie(true);
						cookieManager.setAcceptThirdPartyCookies(configurableQAPageWebView, true);
						String respCookies[] = zCkValue.toString().split(";");
						for (String respCookie : respCookies) {
							cookieManager.setCookie(".adserver.example", respCookie);
							Log.d("ZWE_SDK", "cookie is set");
						}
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
										"window.qAndA.onAdClicked = function() {"+
										" javascript_ConfigQA_obj.onAdClickedCallback()"+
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

	private JSONObject getZTrackingEventsObject(JSONObject data)
	{
		int counter=0;
		String zCustomString;
		SharedPreferences localStore = getApplicationContext().getSharedPreferences("com.garlalin.fetch", 0);
		String zCustomTrackersObj = localStore.getString("ZCustomTrackingEvents", "");
		try {
			JSONObject jsonreader = new JSONObject(zCustomTrackersObj);
			Iterator<String> iter = jsonreader.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				Log.d("ZWE_SDK", " Key " + key);
				if (key != null) {
					try {
						Object value = jsonreader.get(key);
						Log.d("ZWE_SDK", " Value " + value);
						Log.d("ZWE_SDK", " counter value " + counter);
						zCustomString = "te" + counter;
						data.put(zCustomString, value);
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
					zCustomString = "te" + counter;
					data.put(zCustomString, URLEncoder.encode(list.get(i).trim()));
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

	private JSONObject getQAPageParamsDataObject(JSONObject inputDataObject) {
		SharedPreferences preferenceFile = getApplicationContext().getSharedPreferences("ZWE", 0);
		SharedPreferences localStore = getApplicationContext().getSharedPreferences("com.garlalin.fetch", 0);
		String pubJSON = preferenceFile.getString("pubJSON", "");
		JSONObject data = new JSONObject();
		if(inputDataObject != null) {
			data = inputDataObject;
		}
		JSONObject wePageParams = null;
		try {
			wePageParams = new JSONObject(pubJSON).getJSONObject("wePageParams");
			Iterator<String> iter = wePageParams.keys();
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
						mediaPlayer.release();
						mediaPlayer.reset();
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
							if (videoCompletionState && !onCorrectAnswerCalled) {
								watchAndEngageVideoView.seekTo(totalVideoDuration - 2000);
							} else {
								watchAndEngageVideoView.seekTo(getSavedPosition());
							}
						watchAndEngageVideoView.start();
						videoPlaying = true;
						//noinspection unchecked
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new AsyncVideoProgress().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Void);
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

						if (!videoCompletionState && circularProgressBar.isMaxAttempCounterReached() && ((popUpLimitCounter >= DefaultManager.maxAttemptCounter && popUpLimitCounter >= 3 && jumbledOptionsEnabled) || (localMaxAttempForResume >= DefaultManager.maxAttemptCounter && !jumbledOptionsEnabled && wrongAttemptsAttempted)) && advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0 && !onCorrectAnswerCalled) {
							visitAdvertiserButtonOnClose.setVisibility(View.VISIBLE);
							visitAdvertiserButtonOnClose.bringToFront();
						}

						if (!onCompletionCalled) {
							adLoader.trackerHasOccurred(DefaultManager.AdId, Tracker.RESUME);
						}

						if (videoCompletionState && !onCorrectAnswerCalled) {
							setReplayButtonVisibility(View.VISIBLE);
							if (localMaxAttempForResume >= DefaultManager.maxAttemptCounter && !jumbledOptionsEnabled && wrongAttemptsAttempted) {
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
		if (endCardState) {
			configurableEndCardWebView.bringToFront();
			closeButton.bringToFront();
		}
	}

}
