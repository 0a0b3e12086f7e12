package com.garlalin.fetch.parse.listener;

/**
 * System interface to propagate an ad tag call and receive the respective callback. This
 * is also needed to determine whether a particular format can be supported by a publisher or not
 */
public interface AdTag {
	/**
	 * Propagate the ad tag call to the publisher for all systems
	 */
	public void onAdOpportunityExists();

	/**
	 * Ask a publisher for supported formats
	 * @return	the supported/not-supported state
	 */
	public boolean isFormatSupported(String question, String answer, boolean isMultiAnswer);
}
