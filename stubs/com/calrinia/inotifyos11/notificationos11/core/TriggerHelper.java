// Stand-in for the maker's ad trigger glue (not rebuilt). It answers "no ad": nothing is ever
// triggered or loaded, listeners hear that the ad failed (on the main thread), and nothing is
// shown.
package com.calrinia.inotifyos11.notificationos11.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

public class TriggerHelper {
    private static final String TAG = "TriggerHelper";

    public static void recordEvent(Context context, String event) {
        Log.e(TAG, "recordEvent: " + event);
    }

    public static void setFlag(Context context, String flag) {
        Log.e(TAG, "setFlag: " + flag);
    }

    public static boolean isTriggered(Context context, String trigger) {
        return false;
    }

    public static void registerListener(Context context, String trigger, AdCallback callback) {
        failLater(callback);
    }

    public static void loadAd(Activity activity, String placement, AdCallback callback) {
        failLater(callback);
    }

    public static void showTrigger(Activity activity, String trigger, ViewGroup container, int layoutRes) {
        Log.e(TAG, "showTrigger: no ad for " + trigger);
    }

    public static void showAd(Activity activity, String placement, ViewGroup container, int layoutRes) {
        Log.e(TAG, "showAd: no ad for " + placement);
    }

    private static void failLater(final AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailed();
            }
        });
    }
}
