/*
 * Stand-in for the third-party Enhance monetisation SDK (com.fgl.enhance.Enhance), which no
 * registry serves. It only receives the activity's lifecycle calls; it shows nothing and
 * intercepts nothing.
 */
package com.fgl.enhance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Enhance {
    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {}

    public static void onActivityStart(Activity activity) {}

    public static void onActivityStop(Activity activity) {}

    public static void onActivityPause(Activity activity) {}

    public static void onActivityResume(Activity activity) {}

    public static void onActivityDestroy(Activity activity) {}

    public static void onActivityBackPressed(Activity activity) {}

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public static boolean emulateBroadcastReceive(Activity activity, Intent intent) {
        return false;
    }

    /** Nothing is intercepted: the caller goes on to start the activity itself. */
    public static boolean interceptIntent(Activity activity, Intent intent) {
        return false;
    }
}
