package com.calrinia.inotifyos11.notificationos11.Service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.NotificationInfo;

import java.util.ArrayList;

/**
 * Collects the posted notifications into MainApplication's list (newest first) and cancels the
 * ones the panels dismiss. The panels hand those to MainApplication.setPendingNotifications and
 * then send the local "CLEAR_NOTIFICATION", or start this service with "command" =
 * "ClearNotification".
 */
public class MyNotifyService extends NotificationListenerService {
    private static final String TAG = "MyNotifyService";

    BroadcastReceiver clearReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        clearReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clearPendingNotifications();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(clearReceiver, new IntentFilter("CLEAR_NOTIFICATION"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "ClearNotification".equals(intent.getStringExtra("command"))) {
            clearPendingNotifications();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Ongoing ones (this app's own foreground notification, music players) cannot be
        // cancelled, so the panels' clear would not work on them: they are left out.
        if (sbn == null || !sbn.isClearable()) {
            return;
        }
        NotificationInfo info = toNotificationInfo(sbn);
        ArrayList<NotificationInfo> list = MainApplication.getInstance().getListNotification();
        // An update of a notification replaces its old entry.
        removeFromList(info.getKey());
        list.add(0, info);
        MainApplication.getInstance().setCurrentNotification(info);
        Log.e(TAG, "onNotificationPosted: " + info.getAppName() + " " + info.getTitle() + ", size: " + list.size());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NotificationPosted"));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn != null) {
            removeFromList(sbn.getKey());
        }
    }

    private NotificationInfo toNotificationInfo(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        PackageManager packageManager = getPackageManager();
        String packageName = sbn.getPackageName();
        String appName = packageName;
        Drawable icon;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            appName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
            icon = packageManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "app not found: " + packageName);
            icon = packageManager.getDefaultActivityIcon();
        }
        Bundle extras = notification.extras;
        CharSequence title = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT);
        // A notification without text keeps a null content, which the adapters skip.
        return new NotificationInfo(appName, title == null ? null : title.toString(),
                text == null ? null : text.toString(), icon, sbn.getKey(), sbn.getPostTime(),
                notification.contentIntent);
    }

    /**
     * The pending list is read when the request arrives, then emptied in place (the panels keep
     * adding to the same list object until it is taken), so the second of the two requests the
     * lock screen sends for one row does nothing.
     */
    private void clearPendingNotifications() {
        MainApplication application = MainApplication.getInstance();
        if (application.getPendingNotifications() == null) {
            return;
        }
        ArrayList<NotificationInfo> pending = new ArrayList<>(application.getPendingNotifications());
        application.getPendingNotifications().clear();
        for (NotificationInfo info : pending) {
            if (info == null || info.getKey() == null) {
                continue;
            }
            try {
                cancelNotification(info.getKey());
            } catch (Exception e) {
                Log.e(TAG, "cancelNotification: " + e.toString());
            }
            removeFromList(info.getKey());
        }
        Log.e(TAG, "cleared: " + pending.size());
    }

    private void removeFromList(String key) {
        if (key == null) {
            return;
        }
        ArrayList<NotificationInfo> list = MainApplication.getInstance().getListNotification();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) != null && key.equals(list.get(i).getKey())) {
                list.remove(i);
            }
        }
        MainApplication.getInstance().setCurrentNotification(list.isEmpty() ? null : list.get(0));
    }
}
