/*
 * Collects calendar events, phone contacts and weather for the rest of the app while it runs as a
 * started service. onCreate loads events and contacts, stores the contacts in MainApplication,
 * creates the location tracker and registers three receivers. onStartCommand and each local
 * "UPDATE_WEATHER" broadcast refresh the location and request weather, and results arrive in
 * gotWeatherInfo. Calendar events are reloaded on a local "UPDATE_CALENDAR" broadcast or a system
 * calendar provider change. Each reload refills the shared calendarEvents list, filters and sorts
 * it and sends it as "UPDATE_EVENT_CALENDER". All three receivers are unregistered in onDestroy.
 */
package com.calrinia.inotifyos11.notificationos11.Service;


import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.CalendarEvent;
import com.calrinia.inotifyos11.notificationos11.Contact;

import im.delight.android.location.SimpleLocation;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import zh.wang.android.yweathergetter4a.WeatherInfo;
import zh.wang.android.yweathergetter4a.YahooWeather;
import zh.wang.android.yweathergetter4a.YahooWeatherInfoListener;

public class UtilityService extends Service implements YahooWeatherInfoListener {
    SimpleLocation locationTracker;
    /**
     * One client for the service's lifetime; the search mode set in requestWeather is read back
     * from it in gotWeatherInfo.
     */
    private YahooWeather weather = YahooWeather.getInstance(5000, true);
    MainApplication app;
    /**
     * Last known coordinates, written only by updateLocation; before any fix or stored value they
     * are 0.0.
     */
    double latitude,longitude;
    BroadcastReceiver weatherReceiver;
    BroadcastReceiver calendarReceiver;
    BroadcastReceiver calendarProviderReceiver;
    ArrayList<Contact> contacts=new ArrayList<>();
    /**
     * Reused across reloads: cleared and refilled each time, and its emptiness decides whether an
     * empty query result is broadcast.
     */
    ArrayList<CalendarEvent> calendarEvents=new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app=MainApplication.getInstance();
        loadCalendarEvents();
        contacts=loadContacts();
        app.setMyListContact(contacts);
        // Created in onCreate, which the framework runs before onStartCommand, so updateLocation
        // there can read it.
        locationTracker=new SimpleLocation(this, false,false,1000, false);
        registerWeatherReceiver();
        registerCalendarProviderReceiver();
        registerCalendarReceiver();
    }

    @Override
    public void onDestroy() {
        // The steps run in order inside one try, so if an unregister throws, the later steps are
        // skipped; the exception is only printed and super.onDestroy still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(weatherReceiver);
            unregisterReceiver(calendarProviderReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(calendarReceiver);
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The location is refreshed first so the request uses a live fix or the stored
        // coordinates; with neither it asks for 0.0, 0.0.
        updateLocation();
        requestWeather(latitude,longitude);
        return START_STICKY;
    }

    @Override
    public void gotWeatherInfo(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType) {
        // A null result is only logged; non-GPS results or results without an address are dropped
        // without a log.
        if (weatherInfo != null){
            // Only GPS-mode results with an address are stored in the application and
            // announced with "WEATHER_INFO". The intent carries no data, so receivers read the
            // weather from the application.
            if (weather.getSearchMode()== YahooWeather.SEARCH_MODE.GPS&&weatherInfo.getAddress()!=null){
                Log.e("gotWeatherInfo", "result: "+YahooWeather.addressToPlaceName(weatherInfo.getAddress()));
                Log.e("gotWeatherInfo", "result: "+weatherInfo.getForecastInfo1().getForecastCode()+", "+weatherInfo.getForecastInfo2().getForecastCode()+", "+weatherInfo.getForecastInfo3().getForecastCode()+", "+weatherInfo.getForecastInfo4().getForecastCode()+", "+weatherInfo.getForecastInfo5().getForecastCode()+", "+weatherInfo.getForecastInfo6().getForecastCode());
                app.setWeatherInfo(weatherInfo);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("WEATHER_INFO"));
            }
        }else {
            Log.e("gotWeatherInfo", "result: "+weatherInfo);
        }
    }
    public void requestWeather(double latitude,double longitude){
        // The search mode is set to GPS on every request, which is the mode gotWeatherInfo
        // requires before storing a result; this service is passed as the listener that receives
        // gotWeatherInfo.
        weather.setDebuggable(true);
        weather.setUnit(YahooWeather.UNIT.CELSIUS);
        weather.setSearchMode(YahooWeather.SEARCH_MODE.GPS);
        weather.queryYahooWeatherByLatLon(getApplicationContext(), latitude, longitude, this);
    }
    public void registerWeatherReceiver(){
        weatherReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("updateWeatherInfo", "UPDATE_WEATHER");
                // Updates are started before reading, but if no fix exists yet updateLocation
                // falls back to the stored coordinates.
                locationTracker.beginUpdates();
                updateLocation();
                requestWeather(latitude,longitude);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(weatherReceiver,new IntentFilter("UPDATE_WEATHER"));
    }
    public void registerCalendarReceiver(){
        calendarReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadCalendarEvents();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(calendarReceiver,new IntentFilter("UPDATE_CALENDAR"));
    }
    /**
     * A live fix wins and is saved through Hawk under "latitude" and "longtitude"; without one,
     * those same keys are read back with 0.0 as the default.
     */
    public void updateLocation(){
        Log.e("UtilityService", "onCreate: "+latitude+" , "+longitude);
        if (locationTracker.hasLocation()){
            latitude=locationTracker.getLatitude();
            longitude=locationTracker.getLongitude();
            Hawk.put("latitude",latitude);
            Hawk.put("longtitude",longitude);
            Log.e("UtilityService", "onCreate: "+latitude+" , "+longitude);
        }else{
            latitude=Hawk.get("latitude", 0.0);
            longitude=Hawk.get("longtitude", 0.0);
        }
        Log.e("UtilityService", "onCreate: "+latitude+" , "+longitude);

    }
    public void loadCalendarEvents(){
        Cursor calendarCursor;
        // The first query asks for four columns; if it throws, the retry drops "calendar_color",
        // and the column count check below then skips the color.
        try { calendarCursor = getContentResolver().
                query(Uri.parse("content://com.android.calendar/events"),
                        new String[]{ "title", "dtstart", "_id","calendar_color" },
                        null,
                        null,
                        null);
        }catch (Exception e){
            e.printStackTrace();
            calendarCursor = getContentResolver().
                    query(Uri.parse("content://com.android.calendar/events"),
                            new String[]{ "title", "dtstart", "_id" },
                            null,
                            null,
                            null);
        }
        if (calendarCursor != null) {
            // The cursor starts at the first row and is advanced once per counted row with
            // moveToNext at the end of each loop.
            calendarCursor.moveToFirst();
            int eventCount = calendarCursor.getCount();
            Date now=new Date();
            // Today's month abbreviation, day number and four-digit year, in the default locale,
            // which the filter below compares against.
            String month= (String) DateFormat.format("MMM",now);
            int day=Integer.parseInt((String) DateFormat.format("dd",now));
            String year= (String) DateFormat.format("yyyy",now);
            // With no rows the list is cleared and sent again only if it held events, so deleted
            // events leave the receivers.
            if (eventCount>0||!calendarEvents.isEmpty()) {
                calendarEvents.clear();
                for (int number = 0; number < eventCount; number++) {
                    String title = calendarCursor.getString(0);
                    // Default color kept when there is no fourth column or the value does not
                    // parse as an integer; a null value also throws NumberFormatException and
                    // keeps it.
                    int color = Color.parseColor("#00FFFFFF");
                    try {
                        if (calendarCursor.getColumnCount() > 3){
                            color = Integer.parseInt(calendarCursor.getString(3))-16777216;
                        }
                    } catch (NumberFormatException e) {
                    }

                    // dtstart is read as milliseconds since the epoch and turned into the "MMM dd"
                    // string that the filter and sortEvents both split.
                    String eventDate = formatEventDate(Long.parseLong(calendarCursor.getString(1)));
                    String eventId=calendarCursor.getString(2);
                    try {
                        // eventDate has the form "MMM dd", such as "Mar 05", so the second part
                        // parses to 5. An event is kept only when its month and year match the
                        // current ones and its day is today or later.
                        int eventDay=Integer.parseInt(eventDate.split(" ")[1]);
                        // The year is taken from the event's own timestamp, so an event on a
                        // matching month and day in another year is skipped.
                        if (eventDate.contains(month)&&eventDay>=day&&year.contentEquals(DateFormat.format("yyyy",Long.parseLong(calendarCursor.getString(1))))){
                            calendarEvents.add(new CalendarEvent(title, color, eventDate,eventId));
                        }
                    }catch (NumberFormatException e){
                    }
                    calendarCursor.moveToNext();
                }
                // Sorted before sending; receivers get the whole list under "ListEvent" inside the
                // "ListEventBundle" bundle.
                sortEvents(month,calendarEvents);
                Intent intent=new Intent("UPDATE_EVENT_CALENDER");
                Bundle bundle=new Bundle();
                bundle.putParcelableArrayList("ListEvent",calendarEvents);
                intent.putExtra("ListEventBundle",bundle);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            calendarCursor.close();
        }
    }

    /**
     * For example, a timestamp on March 5 gives "Mar 05" in an English locale: month abbreviation,
     * one space, two-digit day.
     */
    public static String formatEventDate(long timeStamp){
        String date;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        String monthString= (String) DateFormat.format("MMM", cal);
        String dayString= (String) DateFormat.format("dd", cal);
        date=monthString+" "+dayString;
        return date;
    }
    /**
     * Builds one Contact per phone number, so a contact with two numbers yields two entries
     * sharing id, name and photo; contacts whose HAS_PHONE_NUMBER is 0 are left out.
     */
    public ArrayList<Contact> loadContacts(){
        ArrayList<Contact> list=new ArrayList<Contact>();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Cursor cursor=getContentResolver().query(uri,null,null,null,null);
        if (cursor!=null) {
            cursor.moveToFirst();
            for (int i=0;i<cursor.getCount();i++){
                String contactId=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String displayName=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                int hasPhoneNumber=cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String image = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                Log.e("getAllContact", "getAllContact: "+contactId+", , "+displayName+", "+image);
                if (hasPhoneNumber>0){
                    Uri uriPhone= ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    // Fetches only the phone rows whose CONTACT_ID equals this contact's _ID,
                    // passed as a selection argument.
                    Cursor phoneCursor=getContentResolver().query(uriPhone, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                    if (phoneCursor!=null){
                        if (phoneCursor.getCount()>0){
                            phoneCursor.moveToFirst();
                            for (int j=0;j<phoneCursor.getCount();j++){
                                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                Contact contact=new Contact(contactId,displayName,phoneNumber,image);
                                list.add(contact);
                                Log.e("getAllContact", "getAllContact: "+list.get(j).getPhone());
                                phoneCursor.moveToNext();
                            }
                        }
                        phoneCursor.close();
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        for (Contact c:list){
            Log.e("getAllContact", "getAllContact: "+c.getName());
        }
        return list;
    }
    public void registerCalendarProviderReceiver(){
        calendarProviderReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("calenderReceiver", "calenderReceiver");
                loadCalendarEvents();
            }
        };
        // The calendar provider sends its change with its content URI as the data.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
        filter.addDataScheme("content");
        filter.addDataAuthority("com.android.calendar", null);
        // Registered on the service context, not through LocalBroadcastManager, because the
        // provider broadcast is system-wide; onDestroy therefore uses unregisterReceiver for it.
        registerReceiver(calendarProviderReceiver, filter);
    }
    /**
     * Bubble sort in place, ascending by the day number after the space; for example "Mar 12",
     * "Mar 05" swap to "Mar 05", "Mar 12". Equal days are never swapped, so they keep their order,
     * and lists of 0 or 1 items skip the loops.
     */
    public void sortEvents(String month,ArrayList<CalendarEvent> list){
        for(int i = 0; i < list.size() - 1; i++){
            for(int j = 0; j < list.size() - 1; j++){
                int dayA=Integer.parseInt(list.get(j).getDate().split(" ")[1]);
                int dayB=Integer.parseInt(list.get(j+1).getDate().split(" ")[1]);
                Log.e("sortListEvent", "sortListEvent: "+dayA+", "+dayB);
                if(dayA > dayB){
                    Collections.swap(list,j,j+1);
                }
            }
        }
    }
}
