/*
 * Handles tracker responses that need no cookie state: the base class processRequest sends the
 * GET, handleResponse turns a status below 400 into a ResponseCode entry, and handleCookies
 * returns null so no Cookie key is added to the result.
 */
package com.garlalin.fetch.request;

import android.content.Context;

import com.garlalin.fetch.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class NonReportingTrackerRequester extends BaseTypeRequester {

	public NonReportingTrackerRequester(Context cntxt) {
		this.context = cntxt; 
	}
	
	@Override
	protected JSONObject handleResponse(HttpResponse zResponse) throws Exception {
		JSONObject jsonObject = new JSONObject();
		int zResponseCode = zResponse.getStatusLine().getStatusCode();

		MyLog.d("Fetcher/NonReportingTrackerRequester",  "Response Received: " + String.valueOf(zResponseCode));
		// Any status of 400 or more, such as 404, throws, so processRequest passes the exception
		// up instead of returning a result.
		if (zResponseCode >= 400) {
			throw new Exception("Error from ZEDO Server for NonReportingTrackerRequester. Response Code is : " + zResponseCode);
		}
		
		jsonObject.put("ResponseCode", zResponseCode);
		return jsonObject;
	}

	@Override
	protected String handleCookies(String reqCookie, Header[] respCookieHeaders) throws Exception {
		return null;
	}	
	
}
