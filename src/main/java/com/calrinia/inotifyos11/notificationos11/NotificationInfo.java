package com.calrinia.inotifyos11.notificationos11;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/**
 * One posted notification as the panels show it. The post time also serves as the row's id in
 * the dismissed lists of the adapters.
 */
public class NotificationInfo {
    private String appName;
    private String title;
    private String content;
    private Drawable icon;
    private String key;
    private long postTime;
    private PendingIntent pendingIntent;

    public NotificationInfo(String appName, String title, String content, Drawable icon, String key, long postTime, PendingIntent pendingIntent) {
        this.appName = appName;
        this.title = title;
        this.content = content;
        this.icon = icon;
        this.key = key;
        this.postTime = postTime;
        this.pendingIntent = pendingIntent;
    }

    public String getAppName() {
        return appName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public long getPostTime() {
        return postTime;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
