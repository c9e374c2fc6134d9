/*
 * Keeps one inflated lock view and one adapter for the service's whole life, and adds or removes
 * that view as a system window. onCreate builds the view, wires the unlock tap and swipe, and
 * registers two receivers. A screen receiver shows the window on screen off and refreshes the
 * clock on time ticks while it is shown. A local receiver refills the list on a new notification
 * and unlocks on anything else. The shown flag guards both addView and removeView, so the view is
 * not added twice or removed when absent; onDestroy removes it and drops every receiver, the
 * adapter's included.
 */
package com.calrinia.inotifyos11.notificationos11.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.adapter.NotifyLockScreenAdapter;
import com.orhanobut.hawk.Hawk;

import java.util.Date;

/**
 * The lock screen: when the screen goes off a full-screen window shows the clock and the
 * notifications posted since then. Opening a notification, clicking the ad ("OpenLockScreen")
 * or the unlock gesture removes it and sends the global "UNLOCK", on which ShowNotifyService
 * shows its overlays again.
 */
public class LockScreenService extends Service {
    private static final String TAG = "LockScreenService";

    WindowManager windowManager;
    View lockScreenView;
    TextView timeView, dateView;
    RecyclerView recyclerView;
    NotifyLockScreenAdapter adapter;
    BroadcastReceiver screenReceiver, notifyReceiver;
    boolean shown = false;
    long lockTime;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Set here so the adapter built below has a cut-off before any screen off; showLockScreen
        // resets it on each lock.
        lockTime = System.currentTimeMillis();

        // Inflated with no parent because the view becomes a window's root through
        // WindowManager.addView, not a child of another layout.
        lockScreenView = LayoutInflater.from(this).inflate(R.layout.view_lock_screen, null);
        timeView = (TextView) lockScreenView.findViewById(R.id.tv_time);
        dateView = (TextView) lockScreenView.findViewById(R.id.tv_date);
        recyclerView = (RecyclerView) lockScreenView.findViewById(R.id.rv_lock_screen_notify);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // One adapter for the service's life: it registers a time-tick receiver and reloads its
        // ad on a timer, so it is refilled on each lock (updateList) rather than rebuilt.
        adapter = new NotifyLockScreenAdapter(this, MainApplication.getInstance().getListNotification(), lockTime);
        recyclerView.setAdapter(adapter);

        View unlockView = lockScreenView.findViewById(R.id.tv_unlock);
        unlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
        unlockView.setOnTouchListener(new View.OnTouchListener() {
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The threshold is 48 dp: on a density-2 screen that is 96 px, so lifting 100 px
                // above the press unlocks and a 50 px move does not.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && downY - event.getRawY() > 48 * getResources().getDisplayMetrics().density) {
                    // a swipe up; a plain tap goes on to the click listener
                    unlock();
                    return true;
                }
                return false;
            }
        });

        registerReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is ignored, since all setup happens in onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // removeLockScreen does nothing when no window is shown, so destroying an unlocked service
        // only drops the receivers.
        removeLockScreen();
        unregisterReceiver(screenReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyReceiver);
        adapter.unregisterReceivers();
        super.onDestroy();
    }

    private void registerReceivers() {
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only SCREEN_OFF and TIME_TICK are registered, so any other action here is a
                // tick; ticks touch the clock only while the window is up, and showLockScreen sets
                // the clock itself when the window appears.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    showLockScreen();
                } else if (shown) {
                    updateClock();
                }
            }
        };
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(screenReceiver, screenFilter);

        notifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The list is refilled with the lock time kept from the screen off. The only other
                // registered action is OpenLockScreen, which unlocks.
                if ("NotificationPosted".equals(intent.getAction())) {
                    adapter.updateList(lockTime, MainApplication.getInstance().getListNotification());
                } else {
                    unlock();
                }
            }
        };
        IntentFilter notifyFilter = new IntentFilter("NotificationPosted");
        notifyFilter.addAction("OpenLockScreen");
        // These two actions travel only inside this process, while UNLOCK goes out through
        // sendBroadcast so ShowNotifyService can receive it.
        LocalBroadcastManager.getInstance(this).registerReceiver(notifyReceiver, notifyFilter);
    }

    /**
     * A screen off while the window is already shown keeps the first lock time, so what arrived
     * since then stays listed.
     */
    public void showLockScreen() {
        if (shown) {
            return;
        }
        lockTime = System.currentTimeMillis();
        adapter.updateList(lockTime, MainApplication.getInstance().getListNotification());
        updateClock();
        // TYPE_SYSTEM_ERROR places the window above other windows, FLAG_SHOW_WHEN_LOCKED lets it
        // appear over the keyguard, and TRANSLUCENT keeps the layout's transparency.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        // If addView throws, the error is logged and shown stays false, so the next screen off
        // tries again.
        try {
            windowManager.addView(lockScreenView, params);
            shown = true;
        } catch (Exception e) {
            Log.e(TAG, "addView: " + e.toString());
        }
    }

    public void unlock() {
        removeLockScreen();
        // UNLOCK is sent even when no window was shown, so every unlock path lets
        // ShowNotifyService restore its overlays.
        sendBroadcast(new Intent("UNLOCK"));
    }

    private void removeLockScreen() {
        if (shown) {
            // Cleared before removeView, so even when removal throws the service treats the window
            // as gone.
            shown = false;
            try {
                windowManager.removeView(lockScreenView);
            } catch (Exception e) {
                Log.e(TAG, "removeView: " + e.toString());
            }
        }
    }

    private void updateClock() {
        Date now = new Date();
        // Read on each update, so a change of the 24-hour setting appears on the next tick; at
        // 13:05 the clock reads 13:05 with it and 1:05 without it.
        boolean is24Hour = Hawk.get("State24HourFormat", false);
        timeView.setText(DateFormat.format(is24Hour ? "k:mm" : "h:mm", now));
        // Full weekday and month names with the day number and no year.
        dateView.setText(DateFormat.format("EEEE, MMMM d", now));
    }
}
