package com.garlalin.fetch.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garlalin.fetch.MyLog;
import com.garlalin.fetch.database.SQLHelper;

import org.json.JSONObject;

/**
 * Fires tracker urls at most as often as SQLHelper allows, sharing one cookie jar in shared
 * preferences.
 */
public class TrackerRequester
{
	/*
	 * Fires a tracker url, sending the cookies saved in shared preferences and saving the merged cookies
	 * from the response back there.
	 */
	public static void requester(Context zContext, String trackerURL)
	{
		if (trackerURL == null)
		{
			MyLog.i("Fetcher/TrackerRequester", "requestUrl is: " + trackerURL);
		}
		else
		{
			ZAdRequester zAdRequester = RequesterFactory.getRequester(zContext, trackerURL);
			try
			{
				SharedPreferences localStore = zContext.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
				// The previous request's cookies saved in shared preferences are sent with this request.
				// Each request's cookies (req and resp both) are merged and returned in the response to be saved in shared preferences.
				String storedCookie = "";
				if (localStore.contains("Cookie"))
				{
					storedCookie = localStore.getString("Cookie", "");
				}
				
				// Fire the tracker only when isTrackerOccurred returns true.
				SQLHelper sqlHelper = SQLHelper.getInstance(zContext);
				// Skipped entirely when isTrackerOccurred returns false, so no cookie update
				// happens either.
				if (sqlHelper.isTrackerOccurred(trackerURL)) {
					JSONObject response = zAdRequester.processRequest(applyCacheBuster(trackerURL.trim()), storedCookie.trim());
					if (response != null)
					{
						// NonReportingTrackerRequester yields no "Cookie" key, so the stored
						// cookie is left unchanged.
						if(!response.isNull("Cookie"))
						{
							SharedPreferences.Editor localStoreUpdater = localStore.edit();
							localStoreUpdater.putString("Cookie", response.getString("Cookie"));
							localStoreUpdater.apply();
						}
						
						if(!response.isNull("ResponseCode"))
						{
							int zResponseCode = response.getInt("ResponseCode");
	
							// Handled by the catch below, which only logs; markTracked is then not
							// called.
							if (zResponseCode >= 400)
							{
								throw new Exception("Error from ZEDO Server for TrackerRequester. Response Code is :" + zResponseCode);
							} else
							{
								MyLog.i("Fetcher/TrackerRequester", "Url fired:" + trackerURL);
								// Once the tracker event has occurred, update in the table
								sqlHelper.markTracked(trackerURL);
							}
						}					
					}
				}
			}
			catch (Exception e)
			{
				MyLog.e("Fetcher/TrackerRequester", "Error in requesting tag url - " + e.getMessage());
			}
		}
	}
	
	/*
	 * method to Update/ Change the z= parameter.
	 */
	public static String applyCacheBuster(String trackerURL)
	{
		String modifiedUrl = trackerURL;
		if (trackerURL!= null)
		{
			String[] tagParamsArray = trackerURL.split(";");
			boolean isParamFound = false;
			for (int i = 0; i < tagParamsArray.length; i++)
			{
				if (tagParamsArray[i] != null && tagParamsArray[i].startsWith("z="))
				{
					MyLog.d("Fetcher/TrackerRequester", "Random param in TagURL is " + tagParamsArray[i]);
					tagParamsArray[i] = "z=" + Math.random();
					isParamFound = true;
					break;
				}
			}
			if (isParamFound == true)
			{
				modifiedUrl = TextUtils.join(";", tagParamsArray);
			}
		}
		
		return modifiedUrl;
	}
}
