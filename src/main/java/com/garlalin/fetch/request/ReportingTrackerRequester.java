/*
 * Handles impression, event and click tracker responses for the base class: a status below 400
 * yields a ResponseCode entry, and the request cookie is merged with the response Set-Cookie
 * headers so the caller can store the result for the next request.
 */
package com.garlalin.fetch.request;

import android.content.Context;

import com.garlalin.fetch.MyLog;
import com.garlalin.fetch.util.CookieHandler;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ReportingTrackerRequester extends BaseTypeRequester {

	public ReportingTrackerRequester(Context cntxt) {
		this.context = cntxt; 
	}
	
	@Override
	protected JSONObject handleResponse(HttpResponse zResponse) throws Exception {
		JSONObject jsonObject = new JSONObject();
		int zResponseCode = zResponse.getStatusLine().getStatusCode();

		MyLog.d("Fetcher/ReportingTrackerRequester",  "Response Received: " + String.valueOf(zResponseCode));
		if (zResponseCode >= 400) {
			throw new Exception("Error from ZEDO Server for ReportingTrackerRequester. Response Code is : " + zResponseCode);
		}
		
		jsonObject.put("ResponseCode", zResponseCode);
		return jsonObject;
	}

	@Override
	protected String handleCookies(String reqCookie, Header[] respCookieHeaders) throws Exception {
		// processRequest already replaces a blank cookie with the initial cookie before calling
		// this, so this fallback only matters when handleCookies is called directly.
		if (reqCookie == null || reqCookie.trim().length() <= 0) {
			reqCookie = CookieHandler.initializeCookie();
		}

		return CookieHandler.mergeReqRespCookies(respCookieHeaders, reqCookie);
	}	
	
}
