/*
 * Sets up the whole process at startup and holds data shared across it. onCreate initialises the
 * core module, crash reporting, Hawk storage, the default font and the ad test devices, then
 * creates empty notification and contact lists. The lists, pending notifications, current
 * notification and weather info live in static fields reached through getInstance, so every
 * component in the process shares one copy. Because onCreate runs before any activity, code such
 * as StatusBarColorSetting can use Hawk right away.
 */
package com.calrinia.inotifyos11.notificationos11.Application;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyos11.notificationos11.Contact;
import com.calrinia.inotifyos11.notificationos11.NotificationInfo;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.core.CoreInitializer;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdSettings;

import java.util.ArrayList;

import io.fabric.sdk.android.Fabric;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import zh.wang.android.yweathergetter4a.WeatherInfo;

/**
 * Xac dinh ung dung ngay khi khoi dong, va khong thay doi trong toan bo qua trinh
 * chuong trinh hoat dong
 */

public class MainApplication extends MultiDexApplication {


    /**
     * Created empty in onCreate and only ever replaced with a non-empty list, so
     * getListNotification finds a list here after startup.
     */
    private static ArrayList<NotificationInfo> notificationList;

    private static ArrayList<Contact> contactList;

    /**
     * Stays null until setPendingNotifications is called.
     */
    private static ArrayList<NotificationInfo> pendingNotifications;

    private static NotificationInfo currentNotification;

    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static MainApplication instance;

    private static WeatherInfo weatherInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        CoreInitializer.init(this);
        Fabric.with(this, new Crashlytics());// ban ghi các su co xay ra //crashlytics
        // Hawk must be built before any Hawk.put or Hawk.get call, and running this early in
        // startup ensures that for later components.
        Hawk.init(this).build();
        instance = this;
        notificationList = new ArrayList<NotificationInfo>();
        contactList = new ArrayList<Contact>();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/helveticaneuelight.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        Log.e("MainApplication", "MainApplication");
        addTestDevices();

    }

    public void setListNotification(ArrayList<NotificationInfo> list) {
        // A null or empty list is ignored and the previous list stays, so this setter does not
        // empty the stored notifications.
        if (list != null && !list.isEmpty()) {
            // Copies into a new list, so later changes to the caller's list do not show here; the
            // NotificationInfo objects themselves are shared.
            notificationList = new ArrayList<>();
            for (NotificationInfo notificationInfo : list) {
                notificationList.add(notificationInfo);
            }
            Log.e("setListNotification", "MainApplication: " + notificationList.size());
        }
    }
    public ArrayList<NotificationInfo> getListNotification() {
        Log.e("getListNotification", "MainApplication: " + notificationList.size());
        return notificationList;
    }

    public void setMyListContact(ArrayList<Contact> list) {
        Log.e("setMyListContact", "setMyListContact");
        if (list != null && !list.isEmpty()) {
            Log.e("setMyListContact", "size: " + list.size());
            // Same rule as for notifications: only a non-empty list replaces the contacts, as a
            // new list holding the same Contact objects.
            contactList = new ArrayList<>();
            contactList.addAll(list);
        }

    }
    public ArrayList<Contact> getMyListContact() {
        Log.e("getMyListContact", "myListContact: " + contactList.size());
        return contactList;
    }

    public void setCurrentNotification(NotificationInfo notification) {
        currentNotification = notification;
    }

    public void setPendingNotifications(ArrayList<NotificationInfo> pending) {
        // Keeps the caller's list itself, not a copy, so changes made through either reference are
        // seen by both.
        pendingNotifications = pending;
    }

    public ArrayList<NotificationInfo> getPendingNotifications() {
        return pendingNotifications;
    }
    public static MainApplication getInstance() {
        return instance;
    }

    public void setWeatherInfo( WeatherInfo info){
        weatherInfo = info;
    }
    public WeatherInfo getWeatherInfo(){
        return weatherInfo;
    }

    /**
     * Each call registers one device id with the ad library's AdSettings as a test device.
     */
    public void addTestDevices(){

        AdSettings.addTestDevice("92c7726bde2eb8ebffe48cd29b6bb4a1");
        AdSettings.addTestDevice("107ce8100b408971477298b6349fbcd9");
        AdSettings.addTestDevice("c37be1d32a67894bfd948f9aef55d9c9");
        AdSettings.addTestDevice("bb900043d5821c64eee11dfdcd629f1a");
        AdSettings.addTestDevice("c8c61c9776d0a379d91348a700e6b1fb");
        AdSettings.addTestDevice("b40a3c43412171c43bef0e5bd52617ca");
        AdSettings.addTestDevice("a12235b1b1cf15a26ccdb60def883ce4");
        AdSettings.addTestDevice("51564c61a20a5744d17efd19cdac9567");
        AdSettings.addTestDevice("ba35e383f685db7290839397e22f51c0");
    }
}
