/*
 * Holds the three values an app entry needs (label, icon and package name). They are fixed at
 * construction and exposed by getters with no setters, so an entry cannot change after it is
 * built.
 */
package com.calrinia.inotifyos11.notificationos11;

import android.graphics.drawable.Drawable;

/**
 * A launchable app in the search grid.
 */
public class AppInfo {
    private String label;
    private Drawable icon;
    private String packageName;

    public AppInfo(String label, Drawable icon, String packageName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
