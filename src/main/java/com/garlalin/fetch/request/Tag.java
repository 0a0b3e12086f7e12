/*
 * Url fragments that RequesterFactory searches for to choose a requester type.
 */
package com.garlalin.fetch.request;

enum Tag
{
	VAST_XML("fns.vast?"), 
	TRACK_IMP("it.js?"), 
	TRACK_EVENT("p.gif?"), 
	TRACK_CLICK("ads4/c?");

	private final String key;

	Tag(String tagKey)
	{
		key = tagKey;
	}

	public String getKey()
	{
		return key;
	}
}
