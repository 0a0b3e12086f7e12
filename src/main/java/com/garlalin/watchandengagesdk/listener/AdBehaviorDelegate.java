/*
 * Gives every AdBehavior callback a default body that only writes an info log line naming the
 * event, so a subclass overrides just the events it cares about. The class is abstract although it
 * leaves no method unimplemented, so it can only be used through a subclass. An override that
 * should keep the log line must call super.
 */
package com.garlalin.watchandengagesdk.listener;

import android.util.Log;

import com.garlalin.watchandengagesdk.DefaultManager;
import com.garlalin.watchandengagesdk.errors.PubError;

public abstract class AdBehaviorDelegate implements AdBehavior {

    @Override
    public void onAdLoaded() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onAdLoaded callback");
    }

    @Override
    public void onAdOpened() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onAdOpened callback");
    }

    @Override
    public void onVideoStarted() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onVideoStarted callback");
    }

    @Override
    public void onAdClicked() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onAdClicked callback");
    }

    @Override
    public void onAdLeftApplication() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onAdLeftApplication callback");
    }

    @Override
    public void onRewarded() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onRewarded callback");

    }

    @Override
    public void onAdClosed() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onAdClosed callback");

    }

    /**
     * The two onError overloads are separate methods; overriding one does not change what the
     * other does.
     */
    @Override
    public void onError() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onError callback");

    }

    /**
     * Logs fixed text only; the code, description and resolution carried by errorObj are not
     * logged, so a subclass has to read them itself.
     */
    @Override
    public void onError(PubError errorObj) {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onError(PubError) callback");

    }

    @Override
    public void onInitialized() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onInitialized callback");
    }

    @Override
    public void onInitializationFailed() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onInitializationFailed callback");
    }

    @Override
    public void onAdOpportunityExists() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onAdOpportunityExists callback");
    }

    @Override
    public void onVideoComplete() {
        Log.i(DefaultManager.WELogTag, "AdBehaviorDelegate - onVideoComplete callback");

    }

}
