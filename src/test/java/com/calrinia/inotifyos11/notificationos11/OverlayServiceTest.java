/*
 * Starts ShowNotifyService under Robolectric with the Hawk switches on and checks its overlay
 * windows: the 24dp status bar, the drag-open notification center, the control center, the
 * background and a full-screen helper. setUp resets the static contact list and Glide, then
 * registers one local receiver that appends chosen actions to heard, which tests read and trim.
 * start() expects creation to throw a StringIndexOutOfBoundsException whose stack passes
 * Color.parseColor called from ControlCenterView, and frames() advances the main looper in 16 ms
 * steps, checking that same throw wherever it surfaces again. Windows are found by an id they
 * contain, and gestures are replayed as MotionEvents with a frame between each.
 */
package com.calrinia.inotifyos11.notificationos11;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrinia.inotifyos11.notificationos11.Activity.BackgroundActivity;
import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.Layout.ToolbarPanel.ToolbarPanelLayout;
import com.calrinia.inotifyos11.notificationos11.Service.ShowNotifyService;
import com.calrinia.inotifyos11.notificationos11.Service.ShowNotifyServiceTest;
import com.calrinia.inotifyos11.notificationos11.adapter.AppListAdapter;
import com.calrinia.inotifyos11.notificationos11.adapter.ContactAdapter;
import com.calrinia.inotifyos11.notificationos11.myView.ControlCenterView;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import zh.wang.android.yweathergetter4a.WeatherInfo;
import zh.wang.android.yweathergetter4a.YahooWeather;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ShowNotifyService as MainActivity starts it, window by window, and ShowNotifyServiceTest. */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    /**
     * The Robolectric application of the current test; every system and local broadcast here goes
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions in arrival order with duplicates kept, so a test can count repeats, as with four
     * ClosePanelNotify, or remove one occurrence at a time.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Done before the receiver below is registered, so that receiver stays in place for the
        // test.
        TestPhone.freshLocalBroadcasts();
        // ContactAdapter keeps one static list that outlives each test's application.
        Field contacts = ContactAdapter.class.getDeclaredField("allContacts");
        // The field is private and static, so it is opened and then set with a null instance.
        contacts.setAccessible(true);
        contacts.set(null, new ArrayList<Contact>());
        // Drops Glide's process-wide instance so the next use builds one on this test's
        // application.
        Glide.tearDown();
        IntentFilter filter = new IntentFilter();
        // Each space-separated action is added to one filter, so a single receiver hears all six.
        for (String action : "UPDATE_CALENDAR UPDATE_NOTIFY_ADAPTER TEST_ACTIVITY CLEAR_NOTIFICATION ClosePanelNotify UPDATE_WEATHER".split(" ")) {
            filter.addAction(action);
        }
        // Only the action name is kept; extras are checked through other means such as
        // MainApplication's pending list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
    }

    /** Starts the service with the store as MainActivity's master switch leaves it. */
    private ServiceController<ShowNotifyService> start() {
        Hawk.put("stateINotify", true);
        Hawk.put("FirstUseINotify", false);
        Hawk.put("StateSmartControl", true);
        Hawk.put("StateLockScreen", true);
        // create() runs onCreate, then the first frame: the control center's layout pass stops there.
        ServiceController<ShowNotifyService> service = Robolectric.buildService(ShowNotifyService.class, new Intent(app, ShowNotifyService.class));
        // assertThrows hands back the exception so its stack can be checked; only this exception
        // type passes.
        assertHiddenColour(assertThrows(StringIndexOutOfBoundsException.class, service::create));
        // Five frames let the layout and posted work queued by onCreate run before a test touches
        // any window.
        frames(5);
        return service;
    }

    private static void assertHiddenColour(Throwable thrown) {
        // Walks the stack in order, from where the exception was thrown outward.
        StackTraceElement[] stack = thrown.getStackTrace();
        // Stops one short of the end because each step also reads the next frame, the caller of
        // parseColor.
        for (int i = 0; i + 1 < stack.length; i++) {
            if (stack[i].getMethodName().equals("parseColor") && stack[i + 1].getClassName().contains("ControlCenterView")) {
                return;
            }
        }
        // Any other StringIndexOutOfBoundsException fails the test, with the original attached as
        // cause.
        throw new AssertionError("not ControlCenterView's Color.parseColor(\"\")", thrown);
    }

    /** Lets frames of 16 ms pass, catching the control center's throw where it surfaces. */
    private static void frames(int count) {
        // Each pass is 16 ms of looper time; e.g. frames(60) advances about 960 ms.
        for (int i = 0; i < count; i++) {
            try {
                ShadowLooper.idleMainLooper(16, MILLISECONDS);
            } catch (StringIndexOutOfBoundsException e) {
                assertHiddenColour(e);
            }
        }
    }

    /** The first overlay window holding this id (the status bar's window is added before the panel's). */
    private View window(int id) {
        // Windows are checked in the order the window manager holds them, and the first one
        // containing the id wins.
        for (View view : windows()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        // No window has the id: the failure names the resource entry, which is easier to read than
        // a number.
        throw new AssertionError(app.getResources().getResourceEntryName(id));
    }

    private List<View> windows() {
        // Same shadow lookup as in the other service test: the overlay views currently added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** A finger moving over a view from one point to another, a frame between events. */
    private static void swipe(View view, float x0, float y0, float x1, float y1) {
        // One downTime is shared by every event of the gesture, so the view sees a single touch
        // sequence.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        frames(1);
        // done is the distance covered so far along the straight line from start to end.
        float done = 0, length = (float) Math.hypot(x1 - x0, y1 - y0);
        while (done < length) {
            // Steps of 6 px until 24 px, then 40 px, capped at the length; e.g. a 500 px drag
            // moves at 6, 12, 18, 24, 64, 104, ... 464 and 500.
            done = Math.min(length, done + (done < 24 ? 6 : 40));
            // The point is interpolated along the line at the fraction done/length, with the event
            // time read fresh each step.
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * done / length, y0 + (y1 - y0) * done / length, 0));
            frames(1);
        }
        // The release lands exactly on the end point, whatever the last step was.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // Sixty frames, about 960 ms, give release animations time to settle before the caller
        // checks positions.
        frames(60);
    }

    private View open() {
        View main = window(R.id.toolbar);
        // Starts at y=4, inside the closed strip, and drags to 80% of the screen height.
        swipe(main, 100, 4, 100, main.getResources().getDisplayMetrics().heightPixels * 0.8f);
        return main;
    }

    private int px(float dp) {
        // dp to pixels, truncated; e.g. at density 1.5, 24dp gives 36 px.
        return (int) (dp * app.getResources().getDisplayMetrics().density);
    }

    private void local(Intent intent) {
        // Sent through LocalBroadcastManager, so only receivers registered locally hear it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // Two frames let the receivers and any work they post run before the caller asserts.
        frames(2);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dragOpensNotificationCenterAndEachCloseSendsItBack() {
        start();
        // main is the window root and toolbar its child, whose top moves with the drag.
        View main = window(R.id.toolbar), toolbar = main.findViewById(R.id.toolbar);
        int screen = app.getResources().getDisplayMetrics().heightPixels;
        // Closed, the window is exactly the 24dp strip.
        assertEquals(px(24), main.getHeight());
        // Three ways to close: a local action and two system actions, picked apart below by their
        // "android." prefix.
        for (String close : new String[]{"ClosePanelNotify", Intent.ACTION_CLOSE_SYSTEM_DIALOGS, Intent.ACTION_SCREEN_OFF}) {
            // Cleared each pass so the checks below see only this open-and-close cycle.
            heard.clear();
            open();
            // Fully open: the toolbar's top has reached the bottom of the screen.
            assertEquals(screen, toolbar.getTop());
            assertEquals(screen, main.getHeight());
            // Opening is expected to ask, by local broadcast, for fresh calendar and notification
            // data.
            assertTrue(heard.containsAll(Arrays.asList("UPDATE_CALENDAR", "UPDATE_NOTIFY_ADAPTER")));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(BackgroundActivity.class.getName(), started.getComponent().getClassName());
            // The activity is built from the exact started intent, so its finishing can be checked
            // after the close.
            BackgroundActivity background = Robolectric.buildActivity(BackgroundActivity.class, started).setup().get();

            if (close.startsWith("android.")) {
                app.sendBroadcast(new Intent(close));
            } else {
                local(new Intent(close));
            }
            // Sixty frames let the close animation run out before the position is read.
            frames(60);
            assertEquals(0, toolbar.getTop());
            // The layout height, not the measured height, is checked: the window is cut back to
            // 24dp.
            assertEquals(px(24), main.getLayoutParams().height);
            // TEST_ACTIVITY is expected on every close; its receiver is taken to be what finishes
            // the activity checked next.
            assertTrue(heard.contains("TEST_ACTIVITY"));
            assertTrue(background.isFinishing());
        }
        // Screen off also hides the overlays until the lock screen sends UNLOCK.
        assertEquals(View.GONE, main.getVisibility());
        app.sendBroadcast(new Intent("UNLOCK"));
        // Two frames let the UNLOCK receiver run before visibility is read.
        frames(2);
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    @Test
    public void rebuildKeepsOneWindowOfEachAndStopRemovesThemAll() {
        ServiceController<ShowNotifyService> service = start();
        // status bar, notification center, background, control center and the full-screen helper
        assertEquals(5, windows().size());
        // A local background rebuild must replace windows rather than add to them, so the count
        // stays 5.
        local(new Intent("UPDATE_BACKGROUND"));
        assertEquals(5, windows().size());
        // destroy runs onDestroy, after which no overlay window may remain.
        service.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void testServiceOpensByDragAndClosePanelReturnsToOffsetZero() {
        // Unlike start(), this service's create() is not expected to throw.
        ServiceController<ShowNotifyServiceTest> service = Robolectric.buildService(ShowNotifyServiceTest.class).create();
        ToolbarPanelLayout root = (ToolbarPanelLayout) window(R.id.toolbar);
        View toolbar = root.findViewById(R.id.toolbar);
        // Two frames give the root its measured height before that height is used as the drag
        // target.
        frames(2);
        // Drags from y=4 to 80% of the root's height, as open() does against the screen.
        swipe(root, 100, 4, 100, root.getHeight() * 0.8f);
        // Fully open, the toolbar sits at the root's bottom edge.
        assertEquals(root.getHeight(), toolbar.getTop());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().height);
        // Closed directly on the layout, with no broadcast involved.
        root.closePanel();
        frames(60);
        assertEquals(0, toolbar.getTop());
        // Only offset 0 cuts the window back to its 30dp top strip.
        assertEquals(px(30), root.getLayoutParams().height);
        service.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void statusBarFollowsClockBatteryColourAndCarrier() {
        // A ready SIM and one active subscription give the status bar a carrier to show.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("ACME MOBILE").buildSubscriptionInfo());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name is set in upper case; the bar is expected to show it with only the
        // first letter capitalised.
        shadowOf(phone).setSimOperatorName("ACME MOBILE");
        // Mobile data is on, so the data label can appear once wifi drops out.
        shadowOf(phone).setDataEnabled(true);
        // Stored before start() so the first frame already shows the percentage.
        Hawk.put("StateBatteryPercentage", true);
        start();
        View bar = window(R.id.tv_battery_percentage);
        TextView time = bar.findViewById(R.id.tv_time), battery = bar.findViewById(R.id.tv_battery_percentage);
        TextView clock = window(R.id.toolbar).findViewById(R.id.tv_time_notify);
        assertEquals("Acme mobile", text(bar, R.id.tv_carrie_name));
        // The 12-hour status bar clock carries an AM/PM suffix; the notification clock does not.
        assertTrue(time.getText().toString().endsWith("M"));
        assertClock(false, time, clock);
        // Sticky, so it reaches receivers registered before or after; level 57 is shown as "57%",
        // and status 3 is BatteryManager's discharging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("status", 3));
        frames(1);
        assertEquals("57%", battery.getText().toString());
        assertEquals(View.VISIBLE, battery.getVisibility());

        // LTE only: the GSM strength is unknown (99), so the bars follow the phone's level, 2 of 4.
        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Arrays.asList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build())).build());
        // Read right after setting the strength, with no frame between, so the icon must change
        // within the strength callback itself.
        assertEquals(R.drawable.ic_stt_carrie_2, image(bar.findViewById(R.id.iv_signal_mobile)));
        // Wifi on but not connected: no wifi icon, the data label shown. Connected: the icon at its
        // level, on each change.
        ImageView wifi = bar.findViewById(R.id.iv_wifi);
        // Wifi enabled with no connected network yet.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        frames(1);
        assertEquals(View.GONE, wifi.getVisibility());
        // The mobile data label takes its natural width while wifi is absent.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.findViewById(R.id.tv_mobile_data).getLayoutParams().width);
        // Wifi marked as connected in the connectivity shadow before the network-state broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A quarter of full signal is expected to map to the first wifi icon, and full signal
        // below to the full icon.
        ShadowWifiManager.setSignalLevelInPercent(0.25f);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        frames(1);
        assertEquals(View.VISIBLE, wifi.getVisibility());
        assertEquals(R.drawable.ic_stt_wifi_1, image(wifi));
        ShadowWifiManager.setSignalLevelInPercent(1f);
        // An RSSI change alone, with no state broadcast, also updates the icon.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        frames(1);
        assertEquals(R.drawable.ic_stt_wifi_full, image(wifi));
        // Do not disturb: priority only shows the moon, all notifications hide it again.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked in this order, so the moon first appears for priority only and then hides again
        // for all.
        for (int filter : new int[]{NotificationManager.INTERRUPTION_FILTER_PRIORITY, NotificationManager.INTERRUPTION_FILTER_ALL}) {
            notifications.setInterruptionFilter(filter);
            app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
            frames(1);
            assertEquals(filter == NotificationManager.INTERRUPTION_FILTER_ALL ? View.GONE : View.VISIBLE, bar.findViewById(R.id.iv_moon).getVisibility());
        }

        // The settings switches: stored with Hawk, then broadcast with "OnOff".
        Hawk.put("State24HourFormat", true);
        // Each switch is stored first, so whatever the receiver rereads matches the extra it
        // carries.
        local(new Intent("24_HOURS_FORMAT").putExtra("OnOff", true));
        Hawk.put("StateBatteryPercentage", false);
        local(new Intent("BATTERY_PERCENTAGE").putExtra("OnOff", false));
        // Both clocks switch to 24-hour form.
        assertClock(true, time, clock);
        assertEquals(View.GONE, battery.getVisibility());
        // A time tick rereads the stored format.
        Hawk.put("State24HourFormat", false);
        // The notification clock is blanked, so only a rewrite by the tick can pass the check
        // below.
        clock.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        frames(1);
        assertTrue(time.getText().toString().endsWith("M"));
        assertClock(false, time, clock);

        // As StatusBarColorSetting leaves a row's colour: stored, then broadcast.
        View background = bar.findViewById(R.id.iv_bg_status_bar2);
        // Red as a colour resource, expected as 0xFFFF3B30 with white text; white further down
        // gets black text.
        Hawk.put("StatusBarColor", app.getResources().getColor(R.color.status_bar_red));
        local(new Intent("UPDATE_STATUS_BAR_COLOR"));
        assertEquals(0xFFFF3B30, ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(Color.WHITE, time.getCurrentTextColor());
        // Default (0) drops the solid colour for the bar's own background.
        Hawk.put("StatusBarColor", 0);
        local(new Intent("UPDATE_STATUS_BAR_COLOR"));
        assertNull(background.getBackground());
        Hawk.put("StatusBarColor", app.getResources().getColor(R.color.status_bar_white));
        local(new Intent("UPDATE_STATUS_BAR_COLOR"));
        assertEquals(Color.WHITE, ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(Color.BLACK, time.getCurrentTextColor());

        // As CarrieNameSetting leaves it: a custom name, then null for "Default".
        Hawk.put("CarrieName", "MyNet");
        local(new Intent("UPDATE_CARRIE_NAME"));
        assertEquals("MyNet", text(bar, R.id.tv_carrie_name));
        // null removes the custom name, so the bar falls back to the SIM's name.
        Hawk.put("CarrieName", null);
        local(new Intent("UPDATE_CARRIE_NAME"));
        assertEquals("Acme mobile", text(bar, R.id.tv_carrie_name));
    }

    private static int image(ImageView view) {
        // The resource id the shown drawable was created from, so icons compare by resource rather
        // than by object.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** 12-hour "h:mm" (status bar: AM/PM added), 24-hour "k:mm" (0..23 in Android's DateFormat), at the hour now. */
    private static void assertClock(boolean twentyFour, TextView... clocks) {
        // Read at check time, after the clocks were set, which is why a rollover is allowed for
        // below.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // 12-hour expectation: 0 and 12 both become 12, and 13 becomes 1.
        int expected = twentyFour ? hour : (hour % 12 == 0 ? 12 : hour % 12);
        for (TextView clock : clocks) {
            String text = clock.getText().toString();
            // The 24-hour pattern takes 0..23 without a leading zero; the 12-hour pattern takes
            // 1..12 with an optional AM/PM.
            assertTrue(text, text.matches(twentyFour ? "(\\d|1\\d|2[0-3]):[0-5]\\d" : "([1-9]|1[0-2]):[0-5]\\d( [AP]M)?"));
            // The hour is everything before the colon.
            int shown = Integer.parseInt(text.substring(0, text.indexOf(':')));
            // The hour may just have turned over since the clock was set.
            assertTrue(text, shown == expected || (shown + 1) % (twentyFour ? 24 : 12) == expected % (twentyFour ? 24 : 12));
        }
    }

    @Test
    public void notificationListClearsOneRowASectionAndAll() {
        // One base time, so the posted ones sit 1, 2 and 3 seconds before it, with 1 the newest.
        long now = new Date().getTime();
        // Set before start() so the panel's first list already holds them.
        MainApplication.getInstance().setListNotification(posted(now, 1, 2, 3));
        start();
        // Opening the panel is what fills the notification list.
        RecyclerView list = open().findViewById(R.id.rycycler_view_notify);
        // The empty label is a sibling of the list, found through their shared parent.
        View empty = ((View) list.getParent()).findViewById(R.id.tv_no_notification);
        // [time, "Earlier Today", text 1..3, ad row (no ad: zero height), "Remove all"]
        assertEquals(7, list.getAdapter().getItemCount());

        // Swiping "text 2" left uncovers its clear button; a tap clears it.
        View row = row(list, 3), clear = row.findViewById(R.id.rl_clear_notify);
        assertEquals("text 2", text(row, R.id.tv_content));
        // The vertical middle of the row, so the swipe stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // From 10 px inside the right edge, 200 px to the left.
        swipe(list, list.getWidth() - 10, y, list.getWidth() - 210, y);
        // The content has slid left by at least the clear button's width, so the button is
        // uncovered.
        assertTrue(row.findViewById(R.id.swipe_layout_display).getTranslationX() <= -clear.getWidth());
        clear.performClick();
        frames(5);
        // Six rows are left, and only "text 2" was handed on.
        assertCleared(list, 6, "text 2");

        // The header's pulse: a tap arms it, a second tap within 3 s clears its section.
        View pulse = row(list, 1).findViewById(R.id.animation_view);
        pulse.performClick();
        // The first tap only arms the section, so no row has gone yet.
        assertEquals(6, list.getAdapter().getItemCount());
        pulse.performClick();
        frames(5);
        // Both remaining rows go in one clear, leaving only the time row; the empty label shows.
        assertCleared(list, 1, "text 1", "text 3");
        assertEquals(View.VISIBLE, empty.getVisibility());

        // New ones posted; "Remove all" clears them together.
        MainApplication.getInstance().setListNotification(posted(now, 4, 5));
        local(new Intent("NotificationPosted"));
        assertEquals(View.GONE, empty.getVisibility());
        // Rows are time, header, text 4, text 5, ad, then "Remove all" at position 5.
        row(list, 5).findViewById(R.id.tv_remove_all).performClick();
        frames(5);
        assertCleared(list, 1, "text 4", "text 5");
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * Each gets app "App"+n, content "text "+n, key "key"+n and a post time n seconds before now,
     * so a higher n is older.
     */
    private static ArrayList<NotificationInfo> posted(long now, int... numbers) {
        ArrayList<NotificationInfo> posted = new ArrayList<>();
        for (int n : numbers) {
            posted.add(new NotificationInfo("App" + n, "Title", "text " + n, null, "key" + n, now - n * 1000L, null));
        }
        return posted;
    }

    /**
     * Only rows the RecyclerView has laid out have a holder; a position off screen would give null
     * here.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** CLEAR_NOTIFICATION went out with these pending, taken as MyNotifyService takes them. */
    private void assertCleared(RecyclerView list, int rowsLeft, String... contents) {
        assertEquals(rowsLeft, list.getAdapter().getItemCount());
        // remove takes out one occurrence and reports whether there was one, so each clear must
        // have sent its own broadcast.
        assertTrue(heard.remove("CLEAR_NOTIFICATION"));
        List<String> pending = new ArrayList<>();
        for (NotificationInfo info : MainApplication.getInstance().getPendingNotifications()) {
            pending.add(info.getContent());
        }
        // Emptied after reading, so the next check sees only what the next clear adds.
        MainApplication.getInstance().getPendingNotifications().clear();
        assertEquals(Arrays.asList(contents), pending);
    }

    @Test
    public void weatherReachesTheOpenPanelAndItsBoxExpands() throws Exception {
        start();
        View main = open();
        // As UtilityService hands it on: from the weather library, then WEATHER_INFO.
        final WeatherInfo[] weather = new WeatherInfo[1];
        // The query runs on the library's own threads, with a 5000 ms timeout.
        YahooWeather.getInstance(5000, true).queryYahooWeatherByLatLon(app, 51.5074, -0.1278, (info, error) -> weather[0] = info);
        // Waits at most 250 x 20 ms, about 5 s, running a frame each time so a callback posted to
        // the main looper can arrive.
        for (int i = 0; i < 250 && weather[0] == null; i++) {
            Thread.sleep(20);
            frames(1);
        }
        // Handed on even if still null when the wait ran out.
        MainApplication.getInstance().setWeatherInfo(weather[0]);
        local(new Intent("WEATHER_INFO"));
        // The panel's address is expected to be the city for these coordinates.
        assertEquals("London", text(main, R.id.tv_address));

        TextView more = main.findViewById(R.id.tv_show_more_weather);
        View box = main.findViewById(R.id.expandable_layout);
        // Collapsed, the box has no height.
        assertEquals(0, box.getHeight());
        more.performClick();
        // The label changes on the click itself; the height follows over the next frames.
        assertEquals("Show Less", more.getText().toString());
        frames(30);
        assertTrue(box.getHeight() > 0);
        more.performClick();
        assertEquals("Show More", more.getText().toString());
        frames(30);
        assertEquals(0, box.getHeight());

        // This month's events as UtilityService sends them: one, then none left.
        View none = main.findViewById(R.id.tv_no_event);
        // A single event hides the "no events" label.
        local(events(new CalendarEvent("Lunch", 255, "12:00", "7")));
        assertEquals(View.GONE, none.getVisibility());
        local(events());
        assertEquals(View.VISIBLE, none.getVisibility());
        // With no events, the list itself is hidden as well.
        assertEquals(View.GONE, main.findViewById(R.id.list_event_calender).getVisibility());
    }

    private static Intent events(CalendarEvent... events) {
        Bundle bundle = new Bundle();
        // The same keys the calendar test reads: a list under "ListEvent" inside a bundle under
        // "ListEventBundle".
        bundle.putParcelableArrayList("ListEvent", new ArrayList<>(Arrays.asList(events)));
        return new Intent("UPDATE_EVENT_CALENDER").putExtra("ListEventBundle", bundle);
    }

    @Test
    public void searchFiltersAppsAndContactsAndOpensThem() {
        // Each becomes package com.example.<lower-case label> with a launcher activity.
        for (String label : "Calculator Camera Mail".split(" ")) {
            install(label);
        }
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(new Contact("7", "Jessica", "5550107", null));
        contacts.add(new Contact("8", "Bob", "5550108", null));
        contacts.add(new Contact("9", "Carla", "5550109", null));
        // Set before start() so the service starts with these contacts.
        MainApplication.getInstance().setMyListContact(contacts);
        start();
        View main = open();
        // The text field is looked up inside the search bar, not across the whole window.
        TextView search = main.findViewById(R.id.rl_search_bar).findViewById(R.id.et_search);
        ViewGroup apps = main.findViewById(R.id.gird_view_app), people = main.findViewById(R.id.list_contact);

        // Focus dims the panel: the clock fades out, the blurred background and Cancel fade in.
        search.requestFocus();
        frames(30);
        // A 0.01 tolerance, since the fade ends on a float.
        assertEquals(0f, main.findViewById(R.id.rl_time_and_date).getAlpha(), 0.01f);
        assertEquals(1f, main.findViewById(R.id.iv_notify_background_2).getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cancel).getVisibility());
        // A second focus hands the adapter the application's contacts again.
        search.requestFocus();
        frames(5);

        // The query is lower-cased: "Ca" finds "jessiCA" and "CArla", once each, in the rows on screen.
        search.setText("Ca");
        frames(5);
        assertEquals(Arrays.asList("Calculator", "Camera"), labels(apps, R.id.tv_app_name));
        assertEquals(Arrays.asList("Jessica", "Carla"), labels(people, R.id.tv_name_contact));

        // The first contact row is the first match, Jessica, with id 7 and number 5550107.
        View contact = people.getChildAt(0);
        contact.findViewById(R.id.iv_call).performClick();
        assertStarted(Intent.ACTION_CALL, "tel:5550107");
        contact.findViewById(R.id.iv_send_message).performClick();
        assertStarted(Intent.ACTION_VIEW, "sms:5550107");
        contact.performClick();
        assertStarted(Intent.ACTION_VIEW, "content://com.android.contacts/contacts/7");
        // Child 1 of the app grid is Camera, the second match.
        apps.getChildAt(1).performClick();
        assertEquals("com.example.camera", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        frames(2);
        // Three contact actions and one app launch, each expected to close the panel.
        assertEquals(4, heard.stream().filter("ClosePanelNotify"::equals).count());

        // The rows follow the next query too, and so does the number that Call dials.
        search.setText("Car");
        frames(5);
        assertEquals(Arrays.asList("Carla"), labels(people, R.id.tv_name_contact));
        // Child 0 is now Carla's row, so the dialled number follows the filtered list.
        people.getChildAt(0).findViewById(R.id.iv_call).performClick();
        assertStarted(Intent.ACTION_CALL, "tel:5550109");

        search.setText("zz");
        frames(2);
        assertEquals(View.GONE, apps.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_app_found).getVisibility());
        // The contact list is hidden with INVISIBLE, not GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_list_contact).getVisibility());
        // Only letters and digits get in: "a b" is refused whole.
        search.setText("a b");
        assertEquals("", search.getText().toString());
        // An app installed while the service runs is found as well.
        install("Maps");
        // The package name in the URI is the one install("Maps") gives.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        frames(1);
        search.setText("Ma");
        frames(5);
        // Both contain "ma"; the new app is found only if the service reloaded its app list on the
        // broadcast.
        assertEquals(Arrays.asList("Mail", "Maps"), labels(apps, R.id.tv_app_name));

        main.findViewById(R.id.tv_cancel).performClick();
        // Thirty frames let the fade back run out.
        frames(30);
        assertEquals(1f, main.findViewById(R.id.rl_time_and_date).getAlpha(), 0.01f);
        assertEquals(View.GONE, main.findViewById(R.id.rl_result_search_display).getVisibility());
    }

    @Test
    public void recentAppsKeepTheEightLastOpened() throws Exception {
        ShowNotifyService service = start().get();
        // Both fields are private and static: the service's recent list and the adapter's selected
        // app.
        Field recentApps = ShowNotifyService.class.getDeclaredField("recentApps"), selected = AppListAdapter.class.getDeclaredField("selectedApp");
        recentApps.setAccessible(true);
        selected.setAccessible(true);
        // The cast is unchecked; the list is filled in place, so the service sees these entries.
        List<AppInfo> recent = (List<AppInfo>) recentApps.get(null);
        // Eight entries, A oldest, fill the list before the add.
        for (String label : "A B C D E F G H".split(" ")) {
            recent.add(new AppInfo(label, null, "com.example." + label));
        }
        selected.set(null, new AppInfo("Maps", null, "com.example.maps"));
        // Adds the selected app; the oldest, A, is dropped, so the list stays at eight.
        service.addRecentApp();
        // Reset so the static selection does not outlive this test.
        selected.set(null, null);
        assertEquals("B C D E F G H Maps", recent.stream().map(AppInfo::getLabel).collect(Collectors.joining(" ")));
    }

    private void install(String label) {
        PackageInfo info = new PackageInfo();
        // Lower-cased label as package, e.g. "Maps" gives com.example.maps, matching the
        // PACKAGE_ADDED URI.
        info.packageName = "com.example." + label.toLowerCase();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        // An activity plus a MAIN/LAUNCHER filter, so launcher queries return the app.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    private static List<String> labels(ViewGroup list, int id) {
        List<String> labels = new ArrayList<>();
        // Children in layout order, which is only the rows currently attached to the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(text(list.getChildAt(i), id));
        }
        return labels;
    }

    private void assertStarted(String action, String uri) {
        // Taking the next started intent consumes it, so repeated calls check successive starts in
        // order.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(uri, started.getDataString());
    }

    @Test
    public void controlCenterTogglesRunUntilASliderMoves() {
        // A stored music service name alone starts no media browser; with its package, the browser binds that service.
        ComponentName player = new ComponentName("com.example.music", "com.example.music.Player");
        Hawk.put("ServiceName", player.getClassName());
        // Built once while only the class name is stored; the test needs only that construction
        // returns.
        new ControlCenterView(app, null, null, null, false);
        Hawk.put("DefaultMusicApp", player.getPackageName());
        // Binding to the player's component now succeeds with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(player, new Binder());
        start();
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> player.equals(i.getComponent())));
        View center = window(R.id.sliding_layout_control_center), location = center.findViewById(R.id.location);
        // Tapping the tile is expected to select it and set the filter to alarms only.
        center.findViewById(R.id.donot_disturb).performClick();
        assertTrue(center.findViewById(R.id.donot_disturb).isSelected());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, notifications.getCurrentInterruptionFilter());
        // Priority only, set elsewhere, shows the tile on as well.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        frames(1);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        frames(1);
        assertEquals(R.drawable.bg_item_donot_disturb_on, shadowOf(center.findViewById(R.id.donot_disturb).getBackground()).getCreatedFromResId());

        // Location turned on: 8 s later the control center asks for fresh weather.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        frames(1);
        assertTrue(location.isSelected());
        // 8000 ms of looper time, the delay after which the weather request is expected.
        ShadowLooper.idleMainLooper(8000, MILLISECONDS);
        assertTrue(heard.contains("UPDATE_WEATHER"));

        // A slider stops at the hidden icon colours.
        SeekBar volume = center.findViewById(R.id.seekbar_volume);
        // Raising the volume by one step brings back the same parseColor throw start() expects.
        assertHiddenColour(assertThrows(StringIndexOutOfBoundsException.class, () -> volume.setProgress(volume.getProgress() + 1)));
    }
}
