/*
 * Connects the fetch library's VastDelegate to this SDK: it forwards ad-opportunity events after
 * the parent runs and sends question/answer format checks to ZedoWatchAndEngage.
 */
package com.garlalin.watchandengagesdk.listener;

import com.garlalin.fetch.parse.listener.VastDelegate;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;

public class VastParser extends VastDelegate {

    @Override
    public void onAdOpportunityExists() {
        super.onAdOpportunityExists();
        ZedoWatchAndEngage.onAdOpportunityExists();
    }

    @Override
    public boolean isFormatSupported(String question, String answer, boolean isMultiAnswer) {
        return ZedoWatchAndEngage.isFormatSupported(question, answer, isMultiAnswer);
    }

}
