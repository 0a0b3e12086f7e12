/*
 * Keeps one shared Timer that sets DefaultManager.isAdAvailable to false once loadAdExpiry ms have
 * passed since start. Calling reset first cancels a pending expiry, so the next start schedules a
 * new one that reads loadAdExpiry again.
 */
package com.garlalin.watchandengagesdk.utils;

import com.garlalin.watchandengagesdk.DefaultManager;

import java.util.Timer;
import java.util.TimerTask;

public class LoadAdExpiry extends Timer {

    /**
     * volatile makes a timer assigned inside the lock visible to the unlocked null check in start.
     */
    private static volatile LoadAdExpiry timer;

    private LoadAdExpiry() {
    }

    public static void start() {
        // Double-checked creation: a second start() while a timer exists does nothing, so the
        // expiry countdown is not restarted.
        if (timer == null) {
            synchronized (LoadAdExpiry.class) {
                if (timer == null) {
                    timer = new LoadAdExpiry();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            DefaultManager.isAdAvailable = false;
                        }
                    }, DefaultManager.loadAdExpiry);
                }
            }
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is cleared to let start build a new
     * one.
     */
    public static void reset() {
        if (timer != null) {
            timer.cancel();
        }

        timer = null;
    }
}
