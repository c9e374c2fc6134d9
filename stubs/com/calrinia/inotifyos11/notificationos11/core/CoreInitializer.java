// Stand-in for the maker's ad/analytics glue started by the Application (not rebuilt): there is
// no ad or analytics service, so it only logs.
package com.calrinia.inotifyos11.notificationos11.core;

import android.content.Context;
import android.util.Log;

public class CoreInitializer {
    private static final String TAG = "CoreInitializer";

    public static void init(Context context) {
        Log.e(TAG, "init: no ad service");
    }
}
