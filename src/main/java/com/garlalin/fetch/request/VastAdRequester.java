/*
 * Fetches the ad response body for urls the factory routes here. handleResponse returns the entity
 * text under Response, and handleCookies merges the request cookie with the Set-Cookie headers,
 * which processRequest then adds under Cookie.
 */
package com.garlalin.fetch.request;

import android.content.Context;

import com.garlalin.fetch.MyLog;
import com.garlalin.fetch.util.CookieHandler;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VastAdRequester extends BaseTypeRequester {

	public VastAdRequester(Context cntxt) {
		this.context = cntxt; 
	}

	@Override
	protected JSONObject handleResponse(HttpResponse zResponse) throws Exception {
		JSONObject jsonObject = new JSONObject();
		int zResponseCode = zResponse.getStatusLine().getStatusCode();

		MyLog.d("Fetcher/VastAdRequester",  "Response Received: " + String.valueOf(zResponseCode));
		// Unlike the tracker requesters, redirects fail here too: any status of 300 or more, such
		// as 302, throws before the body is read.
		if (zResponseCode >= 300) {
			throw new Exception("Error from ZEDO Server for VastAdRequester. Response Code is : " + zResponseCode);
		}

		String response = EntityUtils.toString(zResponse.getEntity());

		jsonObject.put("Response", response);
		MyLog.d("Fetcher/VastAdRequester", "Response is: " + response);
		return jsonObject;
	}

	@Override
	protected String handleCookies(String reqCookie, Header[] respCookieHeaders) throws Exception {
		return CookieHandler.mergeReqRespCookies(respCookieHeaders, reqCookie);
	}

}
