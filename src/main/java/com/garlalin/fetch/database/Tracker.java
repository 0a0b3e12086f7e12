package com.garlalin.fetch.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum class for showing tracker information
 * Tracker event types are defined in this enumeration
 * Tracker be linked to milestone events or channel events as needed (see getMilestoneTrackers()
 * and getChannelTrackers() functions
 * 
 * Two values are specified for each tracker event :
 * Tracker key - This is used to identify the tracker for a particular event type inside the parser,
 * for example IMPRESSION and START are event types
 * Tracker.IMPRESSION_URL.getKey() returns "IMP" which is the tracker key.
 * Tracker DB Key - Some of the tracker keys are not unique, so the events and URLs cannot be keyed
 * based only on the tracker key. The tracker DB value is used to identify the event and
 * its associated tracking URLs
 */
public enum Tracker {
	IMPRESSION_URL("IMP",					"IMP"),
	CLICK_TRACKING("ClickTracking",			"ClickTracking"),
	START("start",							"start"),
	CREATIVE_VIEW("creativeView",			"creativeView"),
	FIRST_QUARTILE("firstQuartile",			"firstQuartile"),
	MID_POINT("midpoint",					"midpoint"),
	THIRD_QUARTILE("thirdQuartile",			"thirdQuartile"),
	COMPLETE("complete",					"complete"),
	ACCEPT_INVITATION("acceptInvitation",	"acceptInvitation"),
	EXPAND("expand",						"expand"),
	COLLAPSE("collapse",					"collapse"),
	FULL_SCREEN("fullscreen",				"fullscreen"),
	MUTE("mute",							"mute"),
	UNMUTE("unmute",						"unmute"),
	CLOSE("close",							"close"),
	PAUSE("pause",							"pause"),
	RESUME("resume",						"resume"),
	REWIND("rewind",						"rewind"),
	TEN_SECONDS_PROGRESS("00:00:10.000",	"10SPROG"),
	FIFTEEN_SECONDS_PROGRESS("00:00:15.000","15SPROG"),
	TWENTY_SECONDS_PROGRESS("00:00:20.000",	"20SPROG"),
	THIRTY_SECONDS_PROGRESS("00:00:30.000",	"30SPROG"),

	// time duration
	BASE_VIEW("BaseView",					"BV"),
	BASE_CLOSE("BaseClose",					"BC"),
	ERRORS("Error",							"Errors"),


	// question events
	ANSWERS_ATTEMPT("AnswersAttempt",		"ANSATTEMPT"),
	TOTAL_ATTEMPT("TotalAttempt",			"TOTATTEMPT"),
	CORRECT_ANSWERS("CorrectAnswers",		"CORRANS"),
	IMPRESSION_TRACK_URL("impTrack",		"impTrack"),

	// system level events
	AD_READY("ADREADY",						"ADREADY"),
	TAG_CALL("TagCall",						"TAGCALL"),
	AD_OPPORTUNITY("AdOpportunity",			"ADOPP"),
	PUB_ERROR("PubError",					"PUBERROR");

	/**
	 * Key used by the parser to find the event; several events share a key format, so this alone
	 * cannot index stored URLs.
	 */
	private final String key;
	/**
	 * Key used for storage; progress events have time-based parser keys such as "00:00:10.000" but
	 * short storage keys such as "10SPROG".
	 */
	private final String DBKey;

	private Tracker(String eventKey, String dbKey) {
		key = eventKey;
		DBKey = dbKey;
	}

	public String getKey() {
		return key;
	}

	public String getDBKey(){
		return DBKey;
	}

	// define channels here
	public static Map<Tracker, Integer> getChannelTrackers(){
		Map<Tracker, Integer> chanTrackers = new HashMap<Tracker, Integer>();
		chanTrackers.put(Tracker.TAG_CALL, 28);
		chanTrackers.put(Tracker.AD_OPPORTUNITY, 29);
		chanTrackers.put(Tracker.PUB_ERROR, 118);
		return chanTrackers;
	}

	/**
	 * AD_OPPORTUNITY is the only milestone here; TAG_CALL and AD_READY are reported within it, in
	 * the list order.
	 */
	public static Map<Tracker, List<Tracker>> getMilestoneTrackers(){
		// key is milestone tracker, and list is the list of trackers nested within it
		Map<Tracker, List<Tracker>> milestoneTrackers = new HashMap<Tracker, List<Tracker>>();
		List<Tracker> trackers = new ArrayList<Tracker>();
		trackers.add(Tracker.TAG_CALL);
		trackers.add(Tracker.AD_READY);
		milestoneTrackers.put(Tracker.AD_OPPORTUNITY, trackers);
		return milestoneTrackers;
	}

	/**
	 * Keys are playback offsets in milliseconds, e.g. 15000 maps to the 15-second event; the
	 * thirty-second event is keyed at 29000, not 30000, so it fires one second early.
	 */
	public static Map<Integer, Tracker> getProgressTrackers(){
		Map<Integer, Tracker> progTrackers = new HashMap<Integer, Tracker>();
		progTrackers.put(10000, Tracker.TEN_SECONDS_PROGRESS);
		progTrackers.put(15000, Tracker.FIFTEEN_SECONDS_PROGRESS);
		progTrackers.put(20000, Tracker.TWENTY_SECONDS_PROGRESS);
		progTrackers.put(29000, Tracker.THIRTY_SECONDS_PROGRESS);
		return progTrackers;
	}

	/**
	 * Keys are fractions of total duration, e.g. 0.5f of a 30 s ad is 15 s; float keys need exact
	 * equality on lookup.
	 */
	public static Map<Float, Tracker> getQuartileTrackers(){
		Map<Float, Tracker> quartTrackers = new HashMap<Float, Tracker>();
		quartTrackers.put(0.25f, Tracker.FIRST_QUARTILE);
		quartTrackers.put(0.5f, Tracker.MID_POINT);
		quartTrackers.put(0.75f, Tracker.THIRD_QUARTILE);
		return quartTrackers;
	}
}
