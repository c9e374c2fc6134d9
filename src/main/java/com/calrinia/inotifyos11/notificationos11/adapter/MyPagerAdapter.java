/*
 * Drives a two-page ViewPager: position 0 holds a WeatherCalendarPanel and position 1 a
 * ListNotificationView, each built once and then reused from the pages cache. The constructor
 * registers three local broadcast receivers that refresh the weather, the calendar events and the
 * notification list. Each receiver pushes its data into a panel when that panel exists and
 * otherwise leaves it in a field that the panel reads when built. Scroll listeners must be set
 * before the pages are instantiated.
 */
package com.calrinia.inotifyos11.notificationos11.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.CalendarEvent;
import com.calrinia.inotifyos11.notificationos11.NotificationInfo;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.myView.ListNotificationView;
import com.calrinia.inotifyos11.notificationos11.myView.WeatherCalendarPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyPagerAdapter extends PagerAdapter {

    private ArrayList<ViewGroup> pages = new ArrayList<>();
    /**
     * Static and overwritten by each new adapter; instantiateItem inflates through
     * LayoutInflater.from(context) instead.
     */
    private static LayoutInflater inflater=null;
    Context context;
    WeatherCalendarPanel weatherPanel;
    ListNotificationView appsPanel;
    boolean isLandscape;
    zh.wang.android.yweathergetter4a.WeatherInfo weather;
    BroadcastReceiver weatherReceiver,eventReceiver,notifyReceiver;
    ArrayList<CalendarEvent> events = new ArrayList<>();
    String timeText;
    String dateText;
    ArrayList<NotificationInfo> notifications;
    ListNotificationView.ScrollListener notificationScrollListener;
    WeatherCalendarPanel.ScrollListener weatherScrollListener;
    /**
     * The application singleton that the constructor and weatherReceiver read weather info from.
     */
    MainApplication app;

    public MyPagerAdapter(Context context,boolean isLandscape,String timeText,String dateText) {
        this.context        = context;
        this.isLandscape    = isLandscape;
        this.timeText       = timeText;
        this.dateText       = dateText;
        inflater            = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.e("MyPagerAdapter",String.valueOf(inflater));
        app                 = MainApplication.getInstance();
        weather             = app.getWeatherInfo();
        // The receivers go live here, before any page exists, so early broadcasts only update the
        // weather, events and notifications fields.
        registerWeatherReceiver();
        registerEventReceiver();
        registerNotifyReceiver();
    }

    /**
     * Must be set before page 1 is instantiated; the panel reads it only when built. The same
     * applies to setWeatherScrollListener and page 0.
     */
    public void setNotificationScrollListener(ListNotificationView.ScrollListener listener) {
        this.notificationScrollListener = listener;
    }

    public void setWeatherScrollListener(WeatherCalendarPanel.ScrollListener listener) {
        this.weatherScrollListener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager call instantiateItem again on notifyDataSetChanged.
        // The cache then returns the same page objects rather than new panels.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page ViewGroup is itself the key object, so an identity check suffices.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // A fresh container is inflated on each call; once both pages are cached, the cached page
        // takes its place.
        ViewGroup page = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_pager_adapter_notify, null);
        RelativeLayout.LayoutParams params;
        if(isLandscape){
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        }else{
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        }
        // Once both pages exist, the cached page is returned instead of building new panels. pages
        // is indexed by position: page 0 goes in front of a page 1 built before it.
        if(pages.size()==2){
            page = pages.get(position);
        }else {
            if (position == 0) {
                // Built from the current weather, time, date and events fields, so data from
                // broadcasts received earlier is shown.
                weatherPanel = new WeatherCalendarPanel(context,weather,timeText,dateText,events,isLandscape);

                weatherPanel.initView();
                weatherPanel.bindListeners();
                weatherPanel.setScrollCallback(weatherScrollListener);
                weatherPanel.showWeather();

                page.addView(weatherPanel.getRootView(), params);
            } else if (position == 1) {
                appsPanel = new ListNotificationView(context,timeText,dateText,isLandscape);
                appsPanel.setListener(notificationScrollListener);
                appsPanel.createView();
                appsPanel.attachScrollListeners();
                page.addView(appsPanel.getRootView(), params);
            }
            // If page 1 is built first, it goes to index min(1, 0) = 0. Page 0 then goes to min(0,
            // 1) = 0, leaving [page 0, page 1].
            pages.add(Math.min(position, pages.size()), page);
        }
        // A cached page can still be attached because destroyItem never removes it. Removing it
        // first avoids adding a view that already has a parent, which addView rejects with
        // IllegalStateException.
        collection.removeView(page);
        collection.addView(page);
        return page;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page spans the pager's full width.
        return (float) 1;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Pages stay in the container and in the cache; instantiateItem reattaches them.
        Log.e("destroyItem","destroyItem");
    }

    public void registerWeatherReceiver() {
        weatherReceiver= new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Takes the latest weather from the application, not from the intent.
                weather = app.getWeatherInfo();
                boolean use24HourFormat = Hawk.get("State24HourFormat", false);
                // Refreshes the timeText and dateText fields using the stored 24-hour setting,
                // which defaults to false. Panels built after this read them.
                updateTime(use24HourFormat);
                if(weatherPanel!=null) {
                    weatherPanel.setWeather(weather);
                }
                weather.getCurrentTemp();
                weather.getCurrentCode();
                weather.getChanceOfRain();
                weather.getCurrentText();

            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(weatherReceiver, new IntentFilter("WEATHER_INFO"));
    }
    public void registerEventReceiver() {
        eventReceiver= new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("eventCalenderBR","onReceive");
                if(intent != null) {
                    Log.e("eventCalenderBR", "intent");
                    Bundle bundle = intent.getBundleExtra("ListEventBundle");
                    if(bundle != null){
                        Log.e("eventCalenderBR", "bundle");
                        // The list arrives inside the ListEventBundle bundle under ListEvent. It
                        // replaces the events field, which page 0 reads if it is not yet built.
                        events = bundle.getParcelableArrayList("ListEvent");
                        if(weatherPanel!=null){
                            weatherPanel.updateEvents(events);
                        }
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, new IntentFilter("UPDATE_EVENT_CALENDER"));
    }

    public void updateTime(boolean is24Hour) {
        final SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date now = new Date();
        if(is24Hour){
            // Android's kk gives hours 1 to 24; hh gives 01 to 12, with a adding AM or PM.
            timeText = android.text.format.DateFormat.format("kk", now)+":" +
                    android.text.format.DateFormat.format("mm", now);
        }else{
            timeText = android.text.format.DateFormat.format("hh", now)+":" +
                    android.text.format.DateFormat.format("mm", now) + " " + android.text.format.DateFormat.format("a", now);
        }
        // Drops one leading zero: 09:05 PM becomes 9:05 PM, and 07:30 becomes 7:30.
        if (timeText.charAt(0) == '0') {
            timeText = timeText.substring(1);
        }
        // The date layout follows isLandscape from construction, not the argument. "EEE, d MMM"
        // gives an abbreviated weekday and month; the other form spells both out.
        if(this.isLandscape){
            dateText = (String) android.text.format.DateFormat.format("EEE, d MMM", now);
        }else {
            dateText = (String) android.text.format.DateFormat.format("EEEE, dd MMMM", now);
        }
    }

    public void unregisterReceivers() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(weatherReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(notifyReceiver);
        // appsPanel and weatherPanel are used without null checks, so both pages must have been
        // instantiated before this call.
        appsPanel.unregisterReceiver();
        weatherPanel.unregisterReceiver();
    }

    public void registerNotifyReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("NotificationPosted");
        filter.addAction("UPDATE_NOTIFY_ADAPTER");
        notifyReceiver= new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                MainApplication mainApplication = MainApplication.getInstance();
                // Both actions read the full list from the application, not from the intent.
                notifications = mainApplication.getListNotification();
                Log.e("ListNotificationView","size: " +notifications.size());
                if(appsPanel!=null){
                    appsPanel.updateNotifications(notifications);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(notifyReceiver, filter);
    }

    public void onPanelChanged(int position) {
        // Position 1 hides the notification list's first item and the weather panel's time area;
        // any other position shows them.
        if(position == 1){
            if(appsPanel!=null){
                appsPanel.hideFirstItem();
            }
            if(weatherPanel!=null){
                weatherPanel.hideTimeArea();
            }
        }else{
            if(appsPanel!=null){
                appsPanel.showFirstItem();
            }
            if(weatherPanel!=null){
                weatherPanel.showTimeArea();
            }
        }
    }

    /**
     * Forwards only to panels already built; the adapter's own timeText and dateText fields stay
     * unchanged.
     */
    public void setTimeAndDate(String timeText, String dateText) {
        if(weatherPanel!=null){
            weatherPanel.setTimeAndDate(timeText,dateText);
        }
        if(appsPanel!=null){
            appsPanel.updateTimeAndDate(timeText,dateText);
        }
    }

    public void updateAppsPanel(int position) {
        if (appsPanel != null) {
            // Forwards the selected page index to the notification panel when it exists.
            appsPanel.onPageSelected(position);
        }
    }
}
