package com.garlalin.fetch.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlalin.fetch.MyLog;
import com.garlalin.fetch.util.CookieHandler;
import com.garlalin.fetch.util.UserAgent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Base for requesters that fire a GET with a cookie header and turn the reply into a JSONObject;
 * subclasses decide how the reply is read and which cookies are kept.
 */
public abstract class BaseTypeRequester implements ZAdRequester
{
	/**
	 * Read once per instance, so a user agent or context set later in UserAgent only affects
	 * requesters built after that.
	 */
	String userAgent = UserAgent.getuA();
	/**
	 * Status codes treated as timeouts: 408 and 504. The list is public and mutable, so any caller
	 * can change what counts as a timeout.
	 */
	public static List<Integer> timeoutResponseCodes;
	static {
		timeoutResponseCodes = new ArrayList();
		timeoutResponseCodes.add(408);
		timeoutResponseCodes.add(504);
	}
	protected Context context;

	/*
	 * This method should process all the request and update the response in JSONObject and return it.
	 * 
	 * @param requestUrl - Request url to be fired.
	 * 
	 * @param cookie - Cookie from the last request. It would be a blank string for the 1st request.
	 * 
	 * @return - Never null. An empty JSONObject when no response was received, otherwise the response parameters
	 * from handleResponse along with the merged cookies under "Cookie".
	 */
	public JSONObject processRequest(String requestUrl, String cookie) throws Exception
	{
		JSONObject jsonObject = null;

		// A null or blank cookie is replaced by the initial cookie, so handleRequest never trims a
		// null cookie from this path.
		if (cookie == null || cookie.trim().length() == 0) {
			cookie = CookieHandler.initializeCookie();
		}

		HttpResponse zResponse = handleRequest(requestUrl, cookie);

		// Starts empty so a null response still returns a non-null object.
		jsonObject = new JSONObject();
		if (zResponse != null) {

			// Record timeout response codes for the wrapper or the ad request
			int zResponseCode = zResponse.getStatusLine().getStatusCode();
			// The outcome is filed under the wrapper or the ad request key by the stored
			// isWrapperAd flag; without a context nothing is recorded.
			if ((context != null) && (timeoutResponseCodes.contains(zResponseCode))) {
				SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
				SharedPreferences.Editor localStoreUpdater = localStore.edit();
				boolean isWrapperAd = localStore.getBoolean("isWrapperAd", false);
				if (isWrapperAd == true) {
					localStoreUpdater.putString("WrapperTimeout", "HttpResponse code is " + zResponseCode);
				}
				else {
					localStoreUpdater.putString("AdRequestTimeout", "HttpResponse code is " + zResponseCode);
				}
				localStoreUpdater.apply();
			}

			String mergedCookie = null;
			// Cookies are merged before handleResponse runs, but if handleResponse throws, the
			// merged cookie is lost with the exception.
			mergedCookie = handleCookies(cookie, zResponse.getHeaders("Set-Cookie"));

			jsonObject = handleResponse(zResponse);
			if (jsonObject == null)
			{
				jsonObject = new JSONObject();
			}

			if (mergedCookie != null) {
				jsonObject.put("Cookie", mergedCookie);
			}
		}

		return jsonObject;
	}

	/**
	 * Returns null without any request when requestUrl is null. The cookie must be non-null when
	 * the url is set, since it is trimmed.
	 */
	protected HttpResponse handleRequest(String requestUrl, String cookie)
			throws Exception
	{
		HttpResponse zResponse = null;
		HttpGet zget;
		if (requestUrl == null)
		{
			MyLog.i("Fetcher/BaseTypeRequester", "requestUrl is: " + requestUrl);
		}
		else
		{
			MyLog.d("Fetcher/BaseTypeRequester", "User agent is: " + userAgent);
			zget = new HttpGet();
			zget.setHeader("User-Agent", userAgent);
			MyLog.d("Fetcher/BaseTypeRequester", "Cookie is: " + cookie);

			MyLog.d("Fetcher/BaseTypeRequester", "Requestor URL is - " + requestUrl);
			// A malformed url makes the URI constructor throw URISyntaxException to the caller.
			zget.setURI(new URI(requestUrl.trim()));

			// Set the ZEDO cookie in header
			zget.setHeader("Cookie", cookie.trim());

			MyLog.d("Fetcher/BaseTypeRequester", "Cookie String = " + cookie);

			// A new client per call, so no connection or cookie state is shared between requests.
			HttpClient client = new DefaultHttpClient();
			zResponse = client.execute(zget);

			if (zResponse != null)
			{
				MyLog.d("Fetcher/BaseTypeRequester", "Response received");
			}
		}
		return zResponse;
	}


	/*
	 * Each of the sub-class should implement this method for processing the response and return JSONObject.
	 */
	abstract protected JSONObject handleResponse(HttpResponse zResponse)
			throws Exception;


	/*
	 * Each of the sub-class should implement this method to merge the request cookies with the response
	 * Set-Cookie headers and return the cookies for the next request, or null when no cookies are kept.
	 */
	abstract protected String handleCookies(String reqCookie, Header[] respCookieHeaders) throws Exception;
}
