package com.garlalin.watchandengagesdk.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.garlalin.fetch.AdLoader;
import com.garlalin.fetch.database.FormatAttribute;
import com.garlalin.watchandengagesdk.utils.CircularProgressBar;
import java.util.Random;
import org.json.JSONObject;

public class WatchAndEngageActivity extends Activity {

    TextView questionTextView;
    Button firstOptionButton;
    Button secondOptionButton;
    Button thirdOptionButton;
    Button fourthOptionButton;
    Button replayButton;
    Button getHintButton;

    TextView onSuccessMessageShowView;
    Button visitAdvertiserButton;
    Button visitAdvertiserButtonOnClose;
    VideoView watchAndEngageVideoView;
    private ProgressBar progressBar;
    TextView showHintTextView;
    private CircularProgressBar circularProgressBar;
    RelativeLayout optionBlocksLayout;
    RelativeLayout answerBlocksLayout;
    RelativeLayout fifteenLetterLayOut;
    Button closeButton;
    RelativeLayout rLayout;
    Button continueToGameButton;
    WebView configurableEndCardWebView;
    TextView tapToSelectTextView;
    RelativeLayout multipleOptionsLandscapeLayout;
    TextView marqueeMsgTileTextView;
    Button submitAnswerButton;
    EditText answerFieldEditText;
    TextView hintTextView;

    String randomColorString = array[new Random().nextInt(array.length)];
    boolean multipleOptionAnswersEnabled = true;
    boolean inputType = false;
    boolean answerHintStatus = false;
    boolean portraitConfigStatus = true;
    boolean isFifteenLetterLayOutConfig = false;
    boolean jumbledOptionsEnabled = true;
    boolean noCorrectanswers = false;
    AdLoader adLoader = null;
    private JavaScriptInterface wneJavaScriptInterface = null;

    String advertiserLandingPage;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showSuccessView(String correctAnswer) {
        try {
            if (multipleOptionAnswersEnabled) {
                // Clearing any background drawable first makes sure the solid random color is what
                // shows.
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
        Log.d("ZWE_SDK", "inputType = " + inputType);
        if (jumbledOptionsEnabled) {
            goImmersive();
            setJumbledOptionsInvisibility();
            onSuccessMessageShowView.setTextColor(Color.WHITE);
            // Html.fromHtml with flags exists only from API 24, so older devices use the one
            // argument form. The two branches must keep the same text.
            if (Build.VERSION.SDK_INT >= 24) {
                if (correctAnswer != null) {
                    // Landscape drops the trailing line breaks so the text fits the shorter screen
                    // height.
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
                    RelativeLayout.LayoutParams viewAesLandscapeLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    viewAesLandscapeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    viewAesLandscapeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // Margins here are raw pixels, not dp, so the spacing looks different at
                    // different screen densities.
                    viewAesLandscapeLayoutParams.setMargins(20, 50, 20, 0);
                    onSuccessMessageShowView.setLayoutParams(viewAesLandscapeLayoutParams);
                    if (Build.VERSION.SDK_INT >= 24) {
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
                    // RelativeLayout.BELOW needs onSuccessMessageShowView to have a real id.
                    // Without one the rule does not place the button under the message.
                    viewAvertiserButtonParams.addRule(RelativeLayout.BELOW, onSuccessMessageShowView.getId());
                    viewAvertiserButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    viewAvertiserButtonParams.setMargins(0, 0, 20, 20);
                    visitAdvertiserButton.setLayoutParams(viewAvertiserButtonParams);

                } else {
                    if (Build.VERSION.SDK_INT >= 24) {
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
            // The visit button is shown only for a landing page that is not blank once trimmed.
            if (advertiserLandingPage != null && advertiserLandingPage.trim().length() > 0) {
                visitAdvertiserButton.setVisibility(View.VISIBLE);
            } else {
                visitAdvertiserButton.setVisibility(View.GONE);
            }
            visitAdvertiserButtonOnClose.setVisibility(View.GONE);
            continueToGameButton.setVisibility(View.VISIBLE);
            continueToGameButton.setBackgroundColor(Color.TRANSPARENT);

            // The close button stays visible and on top whatever the mode, so the user can always
            // leave this screen.
            closeButton.setVisibility(View.VISIBLE);
            closeButton.bringToFront();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                setCircularProgressBarVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jumbledOptionsEnabled) {
            Log.d("Endcard_Check", "Inside jumbledOptionsEnabled ");
            RelativeLayout.LayoutParams viewAesLandscapeLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (!portraitConfigStatus) {

                RelativeLayout.LayoutParams viewAesLandscapeLayoutParamsOnSuccessMessageShowView = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                viewAesLandscapeLayoutParamsOnSuccessMessageShowView.addRule(RelativeLayout.CENTER_HORIZONTAL);
                viewAesLandscapeLayoutParamsOnSuccessMessageShowView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                viewAesLandscapeLayoutParamsOnSuccessMessageShowView.setMargins(20, 5, 20, 10);
                onSuccessMessageShowView.setLayoutParams(viewAesLandscapeLayoutParamsOnSuccessMessageShowView);

                viewAesLandscapeLayoutParams.addRule(RelativeLayout.BELOW, onSuccessMessageShowView.getId());
                viewAesLandscapeLayoutParams.setMargins(0, 30, 0, 5);
                viewAesLandscapeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                RelativeLayout.LayoutParams viewAesLandscapeLayoutParams2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                viewAesLandscapeLayoutParams2.addRule(RelativeLayout.BELOW, answerBlocksLayout.getId());
                viewAesLandscapeLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Gravity value 4 is kept exactly as it stands.
                visitAdvertiserButton.setGravity(4);
                RelativeLayout.LayoutParams viewAesLandscapeLayoutParams3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Screen size picks the vertical spacing. At 4.5 inches or more the gaps are 75
                // and 50 px; below that they are 25 and 25 px.
                if (getScreenSizeInInches() >= 4.5) {
                    viewAesLandscapeLayoutParams2.setMargins(100, 75, 100, 5);
                    viewAesLandscapeLayoutParams3.setMargins(20, 50, 20, 5);
                } else if (getScreenSizeInInches() < 4.5) {
                    viewAesLandscapeLayoutParams2.setMargins(100, 25, 100, 0);
                    viewAesLandscapeLayoutParams3.setMargins(20, 25, 20, 5);
                }
                visitAdvertiserButton.setLayoutParams(viewAesLandscapeLayoutParams2);
                viewAesLandscapeLayoutParams3.addRule(RelativeLayout.BELOW, visitAdvertiserButton.getId());
                continueToGameButton.setPadding(0, 0, 0, 0);
                continueToGameButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                continueToGameButton.setLayoutParams(viewAesLandscapeLayoutParams3);
                rLayout.setBackgroundColor(Color.parseColor("#2980b9"));
                answerBlocksLayout.setBackgroundColor(Color.parseColor("#FFEB3B"));
                answerBlocksLayout.setLayoutParams(viewAesLandscapeLayoutParams);
            } else {
                // In portrait the answer blocks sit above the message, while in landscape they go
                // below it.
                viewAesLandscapeLayoutParams.addRule(RelativeLayout.ABOVE, onSuccessMessageShowView.getId());
                answerBlocksLayout.setLayoutParams(viewAesLandscapeLayoutParams);
                answerBlocksLayout.setVisibility(View.VISIBLE);
                // This check is always true here, because the enclosing block runs only when
                // jumbledOptionsEnabled is set.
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
        if (inputType) {
            Log.d("ZWE_SDK", "Inside input type else  ");
            rLayout.setBackgroundColor(Color.parseColor(randomColorString));
            setInputTypeInVisibilityStates();
            goImmersive();
            onSuccessMessageShowView.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= 24) {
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
        // Runs only when no answer mode is enabled. Unlike the other blocks, here both the visit
        // and continue buttons depend on the landing page, and this check does not trim.
        if (!multipleOptionAnswersEnabled && !inputType && !jumbledOptionsEnabled) {
            Log.d("ZWE_SDK", "Inside Final else  ");
            rLayout.setBackgroundColor(Color.parseColor(randomColorString));
            try {
                // A landing page of only spaces still counts as present here, unlike the trimmed
                // checks above.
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
            if (Build.VERSION.SDK_INT >= 24) {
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
        // With RelativeLayout.addRule, -1 is the value of RelativeLayout.TRUE, which turns the
        // rule on.
        configurableEndCardWebViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        // A new WebView is created on each call and added to rLayout without removing any earlier
        // one, so calling this twice stacks two end cards.
        configurableEndCardWebView = new WebView(getApplicationContext());
        // The generated id lets other views be positioned relative to this WebView.
        configurableEndCardWebView.setId(View.generateViewId());
        configurableEndCardWebView.getSettings().setJavaScriptEnabled(true);
        configurableEndCardWebView.getSettings().setDomStorageEnabled(true);
        configurableEndCardWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        configurableEndCardWebView.getSettings().setDatabaseEnabled(true);
        configurableEndCardWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        Log.d("ZWE_SDK", "Loading endCardURL  - " + finalEndCardURL);

        final SharedPreferences localStore = getApplicationContext().getSharedPreferences("com.garlalin.fetch", MODE_PRIVATE);
        try {
            // The interface is attached before the first load so the initial end card page can
            // reach "javascript_obj". Navigation away from that origin is handled by the client
            // below.
            configurableEndCardWebView.addJavascriptInterface(wneJavaScriptInterface, "javascript_obj");
            // This client replaces the one set just above, so only these callbacks are in effect
            // for the loads that follow.
            configurableEndCardWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The bridge object is attached only while navigating within the end card's
                    // own origin and detached for any other origin, so pages from other hosts
                    // loaded in this WebView cannot call into wneJavaScriptInterface.
                    if (isSameOrigin(finalEndCardURL, url)) {
                        view.addJavascriptInterface(wneJavaScriptInterface, "javascript_obj");
                    } else {
                        view.removeJavascriptInterface("javascript_obj");
                    }
                    // Returning false lets the WebView load the URL itself instead of handing it
                    // to another app.
                    return false;
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.d("ZWE_SDK", "Inside  configurableEndCardWebView");
                    String zCkValue = "";
                    // The stored value is a single string of cookies separated by ";". An absent
                    // key leaves an empty string, which splits into one empty entry, so setCookie
                    // is still called once.
                    if(localStore.contains("Cookie")) {
                        zCkValue = localStore.getString("Cookie", "");
                    }
                    Log.d("ZWE_SDK", "cookie value loaded");
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setAcceptThirdPartyCookies(configurableEndCardWebView, true);
                    String[] respCookies = zCkValue.toString().split(";");
                    for(String respCookie : respCookies) {
                        // Every stored cookie is set on the fixed cookie domain on every finished
                        // page, including pages from other origins, because the origin check comes
                        // after this loop.
                        cookieManager.setCookie(".adhost.example", respCookie);
                        Log.d("ZWE_SDK", "cookie set");
                    }
                    // The qAndA hooks and the data constants are injected only into pages from the
                    // end card's origin. For any other origin the method stops here.
                    if (!isSameOrigin(finalEndCardURL, url)) {
                        return;
                    }
                    // This wires the page's onAdClicked to the native callback. It needs
                    // window.qAndA to exist already when the page finishes, or the assignment
                    // throws inside the page.
                    configurableEndCardWebView.loadUrl("javascript: window.qAndA.onAdClicked = function(message) { javascript_obj.onAdClickedCallback(message) }");

                    Log.d("ZWE_SDK", "data Object is" + data + "");
                    // The JSON object is written into the script by its toString, so the page
                    // receives it as an object literal argument.
                    configurableEndCardWebView.evaluateJavascript("javascript: window.qAndA.setConstants(" + data + ")", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loading starts before the view is attached. Both clients are already set by this point,
        // so the first page gets the final callbacks.
        configurableEndCardWebView.loadUrl(finalEndCardURL);
        rLayout.addView(configurableEndCardWebView, configurableEndCardWebViewLayoutParams);
        closeButton.setVisibility(View.VISIBLE);
        // The close button is raised above the full screen WebView, otherwise the end card would
        // cover it.
        closeButton.bringToFront();
    }

    /**
     * Two URLs match only when scheme and host agree ignoring case and the ports are equal. A null
     * input, or a base URL with no scheme or host, never matches. Paths and queries are ignored,
     * so any page on the same scheme, host and port counts as the same origin.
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
     * Shows the text-entry question UI. The hint text appears only when answerHintStatus is set.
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
     * Shows the jumbled-letters question. The hint button is shown only if the ad format has a
     * HINT value. A failure while reading it hides nothing and is only logged.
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
     * Shows the multiple choice question. The first two options always show. The third and fourth
     * show only when the format defines them. They are never hidden here, so earlier visibility
     * carries over.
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
     * Swaps the option buttons for the result views and puts the result controls on top, with the
     * close button raised last so it sits above the rest.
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
     * Hides the soft keyboard for the activity. Any failure from the input method manager is
     * caught and logged.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            // A new View has no window token, so this call passes a null token and the keyboard
            // may stay open.
            view = new View(activity);
        }
        try {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
