package com.calrinia.inotifyos11.notificationos11;

import android.graphics.drawable.Drawable;

/**
 * An app offered as the default music app. The service name is empty when the app was found
 * through its launcher activity.
 */
public class MusicAppInfo {
    private String name;
    private Drawable icon;
    private String packageName;
    private String serviceName;

    public MusicAppInfo(String name, Drawable icon, String packageName, String serviceName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
        this.serviceName = serviceName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
