/*
 * Picks the requester subclass by searching the url for each Tag key in order. The first key found
 * anywhere in the url wins, and a url matching none gets the non-reporting requester.
 */
package com.garlalin.fetch.request;

import android.content.Context;

public final class RequesterFactory
{

	public static ZAdRequester getRequester(Context cntxt, String tag) {
		ZAdRequester requester = null;
		if (tag.indexOf(Tag.VAST_XML.getKey()) != -1) {
			requester = new VastAdRequester(cntxt);
		}
		else if (tag.indexOf(Tag.TRACK_IMP.getKey()) != -1) {
			requester = new ReportingTrackerRequester(cntxt);
		}
		else if (tag.indexOf(Tag.TRACK_EVENT.getKey()) != -1) {
			requester = new ReportingTrackerRequester(cntxt);
		}
		else if (tag.indexOf(Tag.TRACK_CLICK.getKey()) != -1) {
			requester = new ReportingTrackerRequester(cntxt);
		}
		else { // all other urls
			requester = new NonReportingTrackerRequester(cntxt);
		}

		return requester;
	}
}
