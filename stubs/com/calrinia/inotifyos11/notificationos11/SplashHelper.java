// Stand-in for the maker's splash ad helper (not rebuilt). There is no ad, so it shows nothing
// and only logs.
package com.calrinia.inotifyos11.notificationos11;

import android.content.Context;
import android.util.Log;

public class SplashHelper {
    private static final String TAG = "SplashHelper";

    public void load(Context context) {
        Log.e(TAG, "load: no ad service");
    }

    public void prepare() {
        Log.e(TAG, "prepare");
    }

    public void start() {
        Log.e(TAG, "start");
    }

    public void show(Context context) {
        Log.e(TAG, "show: no ad");
    }
}
