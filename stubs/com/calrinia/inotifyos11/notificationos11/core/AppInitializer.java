// Stand-in for the maker's ad/analytics start-up glue (not rebuilt): there is no ad or analytics
// service, so it only logs.
package com.calrinia.inotifyos11.notificationos11.core;

import android.content.Context;
import android.util.Log;

public class AppInitializer {
    private static final String TAG = "AppInitializer";

    public static void init(Context context) {
        Log.e(TAG, "init: no ad service");
    }
}
