package com.garlalin.watchandengagesdk.listener;

import com.garlalin.watchandengagesdk.errors.PubError;

/**
 * Callbacks the SDK raises to the publisher application across the ad lifecycle, from
 * initialization through loading, playback, reward and close.
 */
public interface AdBehavior {

    /**
     * Called when ad is available to be served.
     * This can be used by the application to update its content view and show a reward button attached to zdAdView object.
     */
    void onAdLoaded();

    /**
     * Called when ad is attempted to be fetched.
     */
    void onAdOpportunityExists();

    /**
     * Called when ad cannot be fetched .
     */
    void onError();

    /**
     * Called when ad cannot be fetched with {@link PubError}.
     */
    void onError(PubError errorObj);

    /**
     * Called when ad is fetched successfully.
     */
    void onInitialized();

    /**
     * Called when ad fetch fail.
     */
    void onInitializationFailed();

    /**
     * Called when ad is clicked.
     */
    void onAdClicked();

    /**
     * Called when intentional call is made and user is forwarded to another application ( browser, play store )
     */
    void onAdLeftApplication();

    /**
     * Called when the reward video has been watched successfully.  The HTML rewards begins here.
     */
    void onAdOpened();

    /**
     * Called when the reward video has been watched successfully.  The HTML rewards begins here.
     */
    void onRewarded();

    /**
     * Called when the reward video screen is minimized.
     */
    void onAdClosed();

    /**
     * Called when reward video starts.
     */
    void onVideoStarted();

    /**
     * Called when reward video ends.
     */
    void onVideoComplete();

}
