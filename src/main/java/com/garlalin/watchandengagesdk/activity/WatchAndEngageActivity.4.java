package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.watchandengagesdk.DefaultManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchAndEngageActivity extends Activity {
	RelativeLayout answerBlocksLayout;
	Button[] 	answerCubesButton;
	private static Activity webViewHandlerActivity;
	WebView configurableQAPageWebView;
	String 	 	cubeAnswer					="";
	
	boolean 	isCorrectAnswer				= false;
	boolean 	endCardState 				= false;
	boolean 	onCorrectAnswerCalled 		= false;
	boolean 	configurableQAState 		= false;
	int			baseFont					= 0;

	String  	advertiserLandingPage, 
				visitAdvertiserText, 
				questionText, 
				correctAnswerText;

	AdLoader	adLoader					= null;
	ArrayList<String> mySpacesInWordsList=new ArrayList<String>();

	private void goImmersive() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().getDecorView().setSystemUiVisibility(5894);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void addAnswerCubes(int cubesLength)
	{
		int counter = 0;
		// index of the next word break in mySpacesInWordsList
		int spaceIndex = 0;
		answerCubesButton 	= new Button[cubesLength];
		int w = 0,h = 0;int attr = 0;

		Log.i("ZWE_SDK", "Cubes Length is - "+String.valueOf(cubesLength));

		double width = getScreenSizeInInches();
		double density = getDensityScale();
		
		// Text size is an offset from baseFont and the cube side is a dp value scaled by density.
		// For example, with density 2.0 and 9 cubes on a 5-inch screen, each cube is 60 px square
		// and the text is baseFont - 4.
		if(width >= 4.5)
		{
			if(cubesLength > 10)
			{
				attr = baseFont - 6;
				w	 = (int) (25*density);
				h	 = (int) (25*density);
			}
			else if(cubesLength > 8 && cubesLength <= 10)
			{
				attr = baseFont - 4;
				w	 = (int) (30*density);
				h	 = (int) (30*density);
			}
			else if(cubesLength <= 8)
			{
				attr = baseFont - 2;
				w	 = (int) (35*density);
				h	 = (int) (35*density);
			}
		}
		else if(width < 4.5)
		{
			if(cubesLength > 10)
			{
				attr = baseFont - 10;
				w	 = (int) (25*density);
				h	 = (int) (25*density);
			}
			else if(cubesLength >= 8 && cubesLength <= 10)
			{
				attr = baseFont - 8;
				w	 = (int) (30*density);
				h	 = (int) (30*density);
			}
			else if(cubesLength <= 6)
			{
				attr = baseFont - 6;
				w	 = (int) (40*density);
				h	 = (int) (40*density);
			}
		}
		
		for(;counter < cubesLength;counter++)
		{
			answerCubesButton[counter] = new Button(this);
			answerCubesButton[counter].setId(View.generateViewId());
			answerCubesButton[counter].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			
			answerCubesButton[counter].setTextSize(attr);
			RelativeLayout.LayoutParams solutionCubesButtonParams = new RelativeLayout.LayoutParams(w,h);
			
			// Each cube after the first is placed to the right of the one before it, which is why
			// every button needs a generated view id before the layout rules are built.
			if (counter != 0)
				solutionCubesButtonParams.addRule(
						RelativeLayout.RIGHT_OF, answerCubesButton[counter - 1].getId());
			
			if(getScreenSizeInInches() >= 4.5)
			{
				try
				{
					// mySpacesInWordsList holds cube indexes as strings, in ascending order; when
					// the current cube index matches the next entry, the wider 50 px left margin
					// marks a word break, and spaceIndex moves on so each entry is used once.
					if(spaceIndex < mySpacesInWordsList.size() && String.valueOf(mySpacesInWordsList.get(spaceIndex)).equalsIgnoreCase( String.valueOf(counter) ))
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
				if(spaceIndex < mySpacesInWordsList.size() && String.valueOf(mySpacesInWordsList.get(spaceIndex)).equalsIgnoreCase( String.valueOf(counter) ))
				{
					solutionCubesButtonParams.setMargins(50, 25, 2, 25);
					spaceIndex++;
				}
				else
				{
					solutionCubesButtonParams.setMargins(2, 25, 2, 25);
				}
			}
			
			answerCubesButton[counter].setPadding(5, 5, 5, 5);
			answerCubesButton[counter].setTextColor(Color.WHITE);
			answerCubesButton[counter].setBackground(setCustomBackground("#FFFFFF", 10, 3, "#000000"));
			// cubeAnswer must be at least cubesLength characters long; cube i shows character i.
			answerCubesButton[counter].setText(Character.toString(cubeAnswer.charAt(counter)));
			answerCubesButton[counter].setVisibility(View.VISIBLE);
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("ZWE", 0);
			String fontFile = prefs.getString("fontFilePath", DefaultManager.fontFilePath);
			Typeface tf = null;
			
			if(fontFile != null && fontFile.trim().length() > 0)
				tf = Typeface.createFromFile(fontFile);
			else tf = Typeface.DEFAULT;
			
			tf = Typeface.DEFAULT_BOLD;
			answerCubesButton[counter].setTypeface(tf);
			answerBlocksLayout.addView(answerCubesButton[counter], solutionCubesButtonParams);
		}
	}

	/**
	 * Swaps each position with a random index across the whole array. The result has the same
	 * characters in a new order, and an empty string is returned unchanged.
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
	 * Colors must be strings that Color.parseColor accepts, such as "#FFFFFF"; other values make
	 * it throw.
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
	 * Builds the end card URL by appending bt, qt, ca and lp query parameters in that order, each
	 * URL-encoded. The first appended parameter starts with "?" unless the URL already has one,
	 * and later ones start with "&".
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void correctAnswer(final String correctAnswer) 
	{
		// Both flags are set before anything else, so they stay true even if building the end card
		// fails later.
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
				// This flag tracks whether the URL already has a query string, so the next
				// parameter is joined with "&" rather than "?".
				boolean isParamAvailable 	= false;
				String tempEndCardURL 		= endCardURL;

				if(tempEndCardURL.contains("?"))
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

					endCardURL 			+=	"qt=" + URLEncoder.encode(questionText);
					Log.d("ZWE_SDK", "correctAnswer - "+correctAnswer);
					// ca is added only together with qt, and always after it, so it can always
					// start with "&".
					if(correctAnswer != null && correctAnswer.trim().length() > 0)
					{
						endCardURL += "&ca=" + URLEncoder.encode(correctAnswer);
					}
					isParamAvailable	=	true;
				}

				Log.d("ZWE_SDK", "advertiserLandingPage - "+advertiserLandingPage);
				// This object carries the same values as the query string for showEndcard. Unlike
				// the URL, it includes a field whenever the value is non-null, even if it is
				// blank.
				final JSONObject data = new JSONObject();
				
				try {
					if(visitAdvertiserText != null ) {
						data.put("bt", URLEncoder.encode(visitAdvertiserText));
					}

					if(questionText != null ) {
						data.put("qt", URLEncoder.encode(questionText));
					}

					try {
						// For the ca field, correctAnswerText takes priority over the answer
						// passed in.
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

					// Click trackers are added only when a landing page is present. A blank entry
					// is skipped, but its index is not reused, so the tu keys can have gaps, for
					// example tu0 and tu2.
					List<String> clickTrackerList = adLoader.getTrackers(Tracker.CLICK_TRACKING);

					for(int i=0;i<clickTrackerList.size();i++)
					{
						if(clickTrackerList.get(i) != null && clickTrackerList.get(i).trim().length() > 0)
						{
							data.put("tu"+i, URLEncoder.encode(clickTrackerList.get(i).trim()));
							Log.d("ZWE_SDK", "CLICK_TRACKING["+i+"] - "+clickTrackerList.get(i).trim());
						}
					}

					// A random number is appended so each end card URL is different.
					endCardURL 			+=	"&z="+Math.random();
				}

				// The lambda-free Runnable below needs an effectively final copy of the URL.
				final String finalEndCardURL = endCardURL;

				try
				{
					// When a configurable QA page is shown, the WebView is hidden and the end card
					// is shown on the UI thread of webViewHandlerActivity. If that activity is
					// null, nothing is shown.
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
			// When there is no end card URL, the success view takes the place of the end card,
			// following the same UI-thread rule as the QA case.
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
}
