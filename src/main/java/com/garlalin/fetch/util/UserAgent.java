/*
 * Builds the User-Agent string the requesters send, from static state: the system http.agent
 * property or a value set with setuA, plus the app package name and the advertising id once
 * setContext has supplied a context. It also computes the screen diagonal from that context's
 * display metrics.
 */
package com.garlalin.fetch.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class UserAgent {
	private static String uA = System.getProperty("http.agent");
	private static Context context=null;

	public static void setuA(String uA) {
		UserAgent.uA = uA;
		Log.d("Fetcher/UserAgent", "Zedo Version - "+getVersionName());
	}

	public static String getuA() {
		// With no context, a base agent A gives "A [Z_V/3.8.5]"; with a context it becomes "A
		// [Z_AP/pkg;Z_V/3.8.5;Z_IFA/id]". String.valueOf turns a null agent into "null".
		return String.valueOf(uA).concat(" [").concat((context!=null)?("Z_AP/"+getAppName()+";"):"").concat("Z_V/")
					.concat(getVersionName())
					.concat((context!=null)?(";"+"Z_IFA/"+getGoogleAdvId()):"")
					.concat("]");
	}
	
	public static String getVersionName() {
		return "3.8.5";
	}

	
	public static void setContext(Context cntxt) {
		UserAgent.context = cntxt;
	}

	public static String getAppName() {
		return context.getPackageName();
	}

	/**
	 * Returns an empty string when the info is null or any of the caught failures occurs. The
	 * lookup runs on every getuA call made while a context is set.
	 */
	private static String getGoogleAdvId() {
		String adId = "";
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (adInfo != null)
			{
				adId = adInfo.getId();
			}
			else
			{
				adId = "";
			}
		}
		 catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}
			catch (NoClassDefFoundError e) {
				e.printStackTrace();
			}
		
		return adId;
	}

	public static  String getScreenSizeInInches(){
	     //1. determine the density independent resolution
	     final DisplayMetrics dm = new DisplayMetrics();
	     final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	     wm.getDefaultDisplay().getMetrics(dm);
	     int w = dm.widthPixels;
	     int h = dm.heightPixels;
	     int dw = w;
	     int dh = h;      
	     //2. determine the approx pixel density of the screen (approximate as an average)
	     double rdpi= (dm.xdpi+dm.ydpi)/2;
	     // The density blends the averaged x and y dpi halfway toward densityDpi: x and y dpi of
	     // 400 and 420 average to 410, and with densityDpi 480 the result is 445.
	     double dpi=rdpi + (dm.densityDpi-rdpi)/2;
	     //3. determine size of screen in inches
	     double wi=dw/dpi;  
	     double hi=dh/dpi;
	     double x=Math.pow(wi, 2);
	     double y=Math.pow(hi, 2);
	     //4. calculate the diagonal size in inches
	     double screenInches = Math.sqrt(x+y);
	     return String.valueOf(screenInches);
	}
}
