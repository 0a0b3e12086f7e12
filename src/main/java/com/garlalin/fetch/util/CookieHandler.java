package com.garlalin.fetch.util;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.Header;

public class CookieHandler
{
	private static final String INITIAL_COOKIE = "ZCBC=1";
	
	/**
	 * Cookie sent when no earlier cookie exists.
	 */
	public static String initializeCookie() {		
		return INITIAL_COOKIE;
	}
	
	/*
	 * This method recevies server cookies and previous req cookies and updates the cookies for the next request. Returns the updated cookies
	 * in String format.
	 */
	public static String mergeReqRespCookies(Header[] cookieHeaders, String requestCookies) {

		StringBuilder cookie = new StringBuilder();
		boolean isReqCookieValid = true;
		
		// Appending response cookies together in the cookie builder
		if (cookieHeaders != null && cookieHeaders.length > 0)
		{
			for (Header h : cookieHeaders)
			{
				Log.d("Fetcher/CookieHandler", "Cookie from the server is: " + h.getName() + " - " + h.getValue());

				if (h.getValue() != null && h.getValue().trim().length() > 0) {
					// Headers with a blank value are skipped, so no empty entries or stray
					// separators appear.
					String tmpCookie = h.getValue().split(";")[0];
					if (cookie.toString().length() > 0)
					{
						cookie.append(";");
					}
					cookie.append(tmpCookie);
				}
			}
		}
		Log.i("Fetcher/CookieHandler", "Final list of Cookies from the server is: " + cookie.toString());

		// if request cookie is null or blank
		if (requestCookies == null || requestCookies.length() == 0) {
			isReqCookieValid = false;

			Log.i("Fetcher/CookieHandler", "No cookies received for this Request - " + requestCookies);
		}
		
		// Case 1: if both request and response cookies are present, merge them
		// Case 2: if only request cookies are present, put request cookies; if only response cookies are present, keep them
		// Case 3: if no cookie is present, then put blank cookie
		if (cookie.toString().length() > 0 && isReqCookieValid)
		{
			String[] respCookiesArray = cookie.toString().split(";");
			String[] reqCookiesArray = requestCookies.split(";");

			ArrayList<String> reqCookiesNotToAppend = new ArrayList<String>();
			
			// Finding out cookies that are both in request and response and need to remove
			for (String respCookie : respCookiesArray)
			{
				for (String reqCookie : reqCookiesArray)
				{
					// if respCookie and reqCookie both contains cookie name and cookie name is not already added to 
					// reqCookiesNotToAppend, then add the cookie name in reqCookiesNotToAppend
					if (respCookie != null && respCookie.length() > 0 && respCookie.contains("=")
							&& reqCookie != null && reqCookie.length() > 0 && reqCookie.contains("=")
							&& !reqCookiesNotToAppend.contains(reqCookie.substring(0, reqCookie.indexOf("=") + 1))
							&& respCookie.substring(0, respCookie.indexOf("=") + 1).equals(reqCookie.substring(0, reqCookie.indexOf("=") + 1)))
					{
						reqCookiesNotToAppend.add(reqCookie.substring(0, reqCookie.indexOf("=") + 1));
					}
				}
			}
			
			// pumping request cookies in string builder and ignoring those cookies which are already there in response.
			for (String reqCookie : reqCookiesArray)
			{
				// Request entries without "=" are dropped here, but kept whole when the response
				// has no cookies.
				if (reqCookie != null && reqCookie.length() > 0 && reqCookie.contains("=")
						&& !reqCookiesNotToAppend.contains(reqCookie.substring(0, reqCookie.indexOf("=") + 1)))
				{
					cookie.append(";").append(reqCookie);
				}
			}
		}
		else
		{
			Log.i("Fetcher/CookieHandler", "No cookies in Response received");

			if (isReqCookieValid) {
				cookie = new StringBuilder(requestCookies);
			}
		}
		
		Log.i("Fetcher/CookieHandler", "Final list of merged Cookies for the new request is: " + cookie.toString());
		return cookie.toString();
	}
}
