/*
 * Runs UtilityService under Robolectric against TestPhone's fake calendar and contacts providers
 * and a shadowed GPS fix, then checks what reaches MainApplication and the weather page that
 * MyPagerAdapter builds. setUp resets the LocalBroadcastManager singleton and the "weather.url"
 * property, enables GPS and counts "WEATHER_INFO" broadcasts; tearDown undoes that shared state.
 * Weather answers come back asynchronously, so the main test polls with await and reads the page
 * through weather() after each step.
 */
package com.calrinia.inotifyos11.notificationos11;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrinia.inotifyos11.notificationos11.Activity.MainActivity;
import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.Service.UtilityService;
import com.calrinia.inotifyos11.notificationos11.adapter.MyPagerAdapter;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import zh.wang.android.yweathergetter4a.WeatherInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UtilityService gathers calendar events, contacts and the weather at the phone's location. */
@RunWith(RobolectricTestRunner.class)
public class UtilityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager locationManager;
    /**
     * Counts "WEATHER_INFO" broadcasts: the main test waits for 1, then 2, and checks it stays at
     * 2 after the unreadable read.
     */
    private int weatherBroadcasts;

    @Before
    public void setUp() throws Exception {
        // Must come before registerReceiver below, so the counting receiver lands on the fresh
        // instance rather than on one that is then thrown away.
        TestPhone.freshLocalBroadcasts();
        // A test that failed midway could leave the unreadable file set here, which would spoil
        // this test's first reads.
        System.clearProperty("weather.url");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // moveTo stores its fixes under GPS_PROVIDER, so that provider is switched on here.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                weatherBroadcasts++;
            }
        }, new IntentFilter("WEATHER_INFO"));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("weather.url");
        // Clears the answer stored on MainApplication, so a later test starts without this test's
        // weather.
        MainApplication.getInstance().setWeatherInfo(null);
        // Drops this test's counting receiver along with the instance.
        TestPhone.freshLocalBroadcasts();
    }

    @Test
    public void weatherPanelFollowsTheLocationAndTheUnit() throws Exception {
        // Every event starts now, so all four count as today's events in the checks below.
        String now = String.valueOf(System.currentTimeMillis());
        TestPhone.Provider calendar = Robolectric.setupContentProvider(TestPhone.Provider.class, "com.android.calendar")
                .table("events", "title", "dtstart", "_id", "calendar_color");
        for (int i = 1; i <= 4; i++) {
            calendar.row("events", "Event " + i, now, String.valueOf(i), "255");
        }
        // Anna has HAS_PHONE_NUMBER "1" and two phone rows; Ben has "0" and one row. The expected
        // list holds only Anna's two numbers, so Ben's phone row must never be reached.
        Robolectric.setupContentProvider(TestPhone.Provider.class, "com.android.contacts")
                .table("contacts", ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_URI)
                .row("contacts", "1", "Anna", "1", null)
                .row("contacts", "2", "Ben", "0", null)
                .table("phones", ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER)
                .row("phones", "1", "555-0100")
                .row("phones", "1", "555-0101")
                .row("phones", "2", "555-0200");
        // Time 1000; each later fix carries a larger time (2000, 3000), so every step hands over a
        // newer fix.
        moveTo(51.51, -0.13, 1000);

        // the notification center's weather page, built as ShowNotifyService's pager builds it
        MyPagerAdapter pager = new MyPagerAdapter(app, false, "9:41 AM", "Monday, 09 June");
        View page = (View) pager.instantiateItem(new FrameLayout(app), 0);
        // Flags 0, start id 1.
        Robolectric.buildService(UtilityService.class).create().startCommand(0, 1);
        await(() -> weatherBroadcasts == 1);

        MainApplication application = MainApplication.getInstance();
        // By weather()'s order: current 11, high 13, low 7, today's average 10, tomorrow's average
        // 9.
        assertEquals("London, Rain, Chance of rain: 80%, 11 13 7 10 9", weather(page));
        assertEquals("Anna 555-0100, Anna 555-0101", application.getMyListContact().stream()
                .map(contact -> contact.getName() + " " + contact.getPhone()).collect(Collectors.joining(", ")));
        // four events of today reach the panel through the Bundle: three shown, "show more" offered
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.list_event_calender)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_show_more_event).getVisibility());

        // another place: the panel's refresh asks again
        moveTo(35.68, 139.65, 2000);
        // Nothing restarts the service; only this broadcast leads to the second weather answer.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("UPDATE_WEATHER"));
        await(() -> weatherBroadcasts == 2);
        assertEquals("Tokyo, Cloudy, Chance of rain: 40%, 22 24 18 21 19", weather(page));

        // the settings' unit toggle redraws in Fahrenheit (22 -> 71.6 -> 72, 21 -> 69.8 -> 70)
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings.findViewById(R.id.rl_temperature_mesure).performClick();
        // Runs the redraw on the main looper before the page is read.
        ShadowLooper.idleMainLooper();
        // The other Fahrenheit values round the same way: 24 -> 75.2 -> 75, 18 -> 64.4 -> 64, 19
        // -> 66.2 -> 66.
        assertEquals("Tokyo, Cloudy, Chance of rain: 40%, 72 75 64 70 66", weather(page));

        // a weather table that cannot be read: no answer stored, the panel keeps what it shows
        WeatherInfo shown = application.getWeatherInfo();
        // Points the weather read at a file under target that does not exist.
        System.setProperty("weather.url", new File("target/no-such-forecast.csv").toURI().toString());
        // Back to London, so any stored answer would show up as a change of place.
        moveTo(51.51, -0.13, 3000);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("UPDATE_WEATHER"));
        // A failed read sends no broadcast, so the wait is on the logged null result instead.
        await(() -> ShadowLog.getLogsForTag("gotWeatherInfo").stream().anyMatch(log -> log.msg.equals("result: null")));
        assertEquals(2, weatherBroadcasts);
        assertSame(shown, application.getWeatherInfo());
        assertEquals("Tokyo, Cloudy, Chance of rain: 40%, 72 75 64 70 66", weather(page));
    }

    @Test
    public void contactWhosePhonesCannotBeReadIsLeftOut() {
        // Only the contacts table is served. Provider.query gives null for the missing "phones"
        // table, so Anna, though flagged with a phone, is expected to be left out.
        Robolectric.setupContentProvider(TestPhone.Provider.class, "com.android.contacts")
                .table("contacts", ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_URI)
                .row("contacts", "1", "Anna", "1", null);
        // Only create() runs, with no start command, so the contact list is expected to be filled
        // during creation.
        Robolectric.buildService(UtilityService.class).create();
        assertTrue(MainApplication.getInstance().getMyListContact().isEmpty());
    }

    /**
     * Sets the shadowed last known GPS fix that the service reads next.
     */
    private void moveTo(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The weather is read on a background thread and answered on the main looper. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
        // that answers posted there from the background thread are delivered.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a timeout fails with this message instead of
        // passing silently.
        assertTrue("no weather answer", done.call());
    }

    /** Place, condition, rain; then current, today's high and low, and today's and tomorrow's average temperatures. */
    private static String weather(View page) {
        // Joins place, condition and rain with ", ", then the five temperatures with single
        // spaces, as in the expected strings above.
        return text(page, R.id.tv_address) + ", " + text(page, R.id.tv_weather_status) + ", " + text(page, R.id.tv_chance_rain)
                + ", " + text(page, R.id.tv_current_temperature) + " " + text(page, R.id.tv_max_temperature_index) + " "
                + text(page, R.id.tv_min_temperature_index) + " " + text(page, R.id.tv_temperature) + " " + text(page, R.id.tv_temperature_2);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
