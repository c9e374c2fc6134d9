/*
 * Keeps an activity with a hidden action bar on screen until a local broadcast with action
 * "TEST_ACTIVITY" arrives, then closes it with no transition. The receiver is registered in
 * onCreate and removed either when the broadcast arrives or in onDestroy.
 */
package com.calrinia.inotifyos11.notificationos11.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import com.calrinia.inotifyos11.notificationos11.R;

public class BackgroundActivity extends AppCompatActivity {
    BroadcastReceiver finishReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature is only allowed before setContentView adds content to the window.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_test);
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("BackgroundActivity", "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // Closed before the broadcast came (back press): the receiver must not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    // Closes this activity when the local "TEST_ACTIVITY" broadcast arrives
    private void registerReceiver() {
        // The receiver is created once and reused if registerReceiver runs again.
        if (finishReceiver == null)
            finishReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    Log.e("FinsishClassListener", "FinsishClassListener");
                    BackgroundActivity.this.finish();
                    // Passing zero for both resources suppresses the exit transition entirely.
                    BackgroundActivity.this.overridePendingTransition(0, 0);
                    // Unregistering here and again in onDestroy is harmless, because
                    // LocalBroadcastManager ignores a receiver it no longer holds.
                    LocalBroadcastManager.getInstance(BackgroundActivity.this).unregisterReceiver(finishReceiver);
                }
            };
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("TEST_ACTIVITY"));
    }
}
