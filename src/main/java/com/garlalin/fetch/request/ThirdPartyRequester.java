/*
 * Fires a url once through the requester the factory picks, starting with a blank cookie. Failures
 * are only logged, and the returned response and cookies are discarded.
 */
package com.garlalin.fetch.request;

import android.content.Context;

import com.garlalin.fetch.MyLog;

public class ThirdPartyRequester
{

	public static void requester(Context cntxt, String url)
	{
		if (url == null)
		{
			MyLog.i("Fetcher/ThirdPartyRequester", "requestUrl is: " + url);
		} else
		{
			ZAdRequester zAdRequester = RequesterFactory.getRequester(cntxt, url);

			try
			{
				zAdRequester.processRequest(url.trim(), "");

			} catch (Exception e)
			{

				MyLog.e("Fetcher/ThirdPartyRequester", "Error in requesting tag url - " + e.getMessage());
			}
		}
	}
}
