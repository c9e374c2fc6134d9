package com.calrinia.inotifyos11.notificationos11;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.Service.UtilityService;
import com.calrinia.inotifyos11.notificationos11.adapter.MyPagerAdapter;
import com.calrinia.inotifyos11.notificationos11.adapter.NotifyAdapter;
import com.calrinia.inotifyos11.notificationos11.adapter.NotifyLockScreenAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules under the notification lists and the calendar events, at their day and time boundaries. */
@RunWith(RobolectricTestRunner.class)
public class NotifyListRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone realZone;
    private RecyclerView parent;

    @Before
    public void setUp() throws Exception {
        TestPhone.freshLocalBroadcasts();
        realZone = TimeZone.getDefault();
        // The day rules read the real clock: a time zone whose local time is now 12:00 on the 9th
        // gives every run the same calendar (yesterday the 8th, a week ago the 2nd, this month).
        long now = System.currentTimeMillis();
        Calendar ninth = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ninth.setTimeInMillis(now);
        ninth.set(ninth.get(Calendar.YEAR), ninth.get(Calendar.MONTH), 9, 12, 0, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (ninth.getTimeInMillis() - now), "Ninth"));
        parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(realZone);
        TestPhone.freshLocalBroadcasts();
    }

    @Test
    public void panelListGroupsByDayAndDropsWhatIsCleared() {
        NotificationInfo today10 = info("Lunch at 1?", at(9, 10, 0));
        NotificationInfo today8 = info("Build passed", at(9, 8, 30));
        NotificationInfo yesterday = info("Call me", at(8, 20, 0));
        NotificationInfo twoDays = info("Parcel sent", at(7, 9, 15));
        NotificationInfo sevenDays = info("Invoice", at(2, 18, 0));
        List<NotificationInfo> posted = Arrays.asList(yesterday, today10, twoDays, info("Too old", at(1, 12, 0)),
                today8, sevenDays, info(null, at(9, 9, 0)), info("null", at(9, 9, 0)));
        TextView empty = new TextView(app);
        NotifyAdapter adapter = new NotifyAdapter(app, new ArrayList<>(posted), empty, parent, false, new MyLinearLayoutManager(app, 1, false));
        String day7 = new SimpleDateFormat("EEEE").format(twoDays.getPostTime());
        String day2 = new SimpleDateFormat("EEEE").format(sevenDays.getPostTime());
        assertEquals(Arrays.asList("[time]", "Earlier Today", "Lunch at 1? @ 10:00 AM", "Build passed @ 08:30 AM", "[ad]",
                "Yesterday", "Call me @ Yesterday, 08:00 PM", day7, "Parcel sent @ " + day7 + ", 09:15 AM",
                day2, "Invoice @ " + day2 + ", 06:00 PM", "Clear All"), rows(adapter));
        // a tap beside the text of a row with nothing to open keeps the row
        bind(adapter, 2).itemView.performClick();
        assertEquals(12, adapter.getItemCount());

        // clearing the last row of a section drops its header too; only that row is handed on
        adapter.updateList(new ArrayList<>(Arrays.asList(today10, today8, yesterday)));
        bind(adapter, 6).itemView.findViewById(R.id.rl_clear_notify).performClick();
        assertEquals(Arrays.asList("[time]", "Earlier Today", "Lunch at 1? @ 10:00 AM", "Build passed @ 08:30 AM",
                "[ad]", "Clear All"), rows(adapter));
        assertEquals("Call me", pending());

        // a header's button clears its section on a second tap within 3 s, the first tap only arms it
        View sectionButton = bind(adapter, 1).itemView.findViewById(R.id.animation_view);
        sectionButton.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        sectionButton.performClick();
        assertEquals(6, adapter.getItemCount());
        sectionButton.performClick();
        assertEquals(Arrays.asList("[time]"), rows(adapter));
        assertEquals("Lunch at 1?, Build passed", pending());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // what was cleared stays out when the list comes back; "Clear All" takes all the rest
        adapter.updateList(new ArrayList<>(Arrays.asList(today10, yesterday, twoDays)));
        assertEquals(Arrays.asList("[time]", "[ad]", day7, "Parcel sent @ " + day7 + ", 09:15 AM", "Clear All"), rows(adapter));
        bind(adapter, 4).itemView.findViewById(R.id.tv_remove_all).performClick();
        assertEquals(Arrays.asList("[time]"), rows(adapter));
        assertEquals("Parcel sent", pending());

        // the ad reloads every 30 minutes in one chain however often all was cleared, and stops with the panel
        // (the header's animation is stopped first: Robolectric's clock runs ahead while it plays)
        ((LottieAnimationView) sectionButton).cancelAnimation();
        int[] changes = changes(adapter);
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        assertEquals(1, changes[0]);
        adapter.unregisterReceiver();
        ShadowLooper.idleMainLooper(60, TimeUnit.MINUTES);
        assertEquals(1, changes[0]);
    }

    @Test
    public void panelListCountsDaysAcrossTheStartOfAMonth() {
        today(2);
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.setTimeInMillis(at(2, 10, 0));
        monthAgo.add(Calendar.MONTH, -1);
        long lastNight = at(0, 22, 0);
        NotifyAdapter adapter = new NotifyAdapter(app, new ArrayList<>(Arrays.asList(info("Coffee?", at(2, 10, 0)),
                info("Month ago", monthAgo.getTimeInMillis()), info("Late train", lastNight))),
                new TextView(app), parent, false, new MyLinearLayoutManager(app, 1, false));
        String day = new SimpleDateFormat("EEEE").format(lastNight);
        assertEquals(Arrays.asList("[time]", "Earlier Today", "Coffee? @ 10:00 AM", "[ad]", day,
                "Late train @ " + day + ", 10:00 PM", "Clear All"), rows(adapter));
    }

    @Test
    public void pagerKeepsItsPagesInPlaceAndTheWeatherPageItsEvents() {
        MyPagerAdapter pages = new MyPagerAdapter(app, false, "9:41", "Monday");
        // events that come before the weather page is built, and again after it
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ListEvent", new ArrayList<>(Arrays.asList(new CalendarEvent("Gym", 255, "Jan 10", "2"))));
        Intent events = new Intent("UPDATE_EVENT_CALENDER").putExtra("ListEventBundle", bundle);
        LocalBroadcastManager.getInstance(app).sendBroadcast(events);
        ShadowLooper.idleMainLooper();
        // the second page built first
        ViewPager pager = new ViewPager(app);
        Object list = pages.instantiateItem(pager, 1);
        View weather = (View) pages.instantiateItem(pager, 0);
        assertSame(list, pages.instantiateItem(pager, 1));
        assertSame(weather, pages.instantiateItem(pager, 0));
        LocalBroadcastManager.getInstance(app).sendBroadcast(events);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((RecyclerView) weather.findViewById(R.id.list_event_calender)).getAdapter().getItemCount());
    }

    @Test
    public void lockScreenListLabelsAgeAndKeepsTheAdLast() {
        NotifyLockScreenAdapter adapter = new NotifyLockScreenAdapter(app, null, 0);
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0);
        adapter.updateList(0, new ArrayList<>(Arrays.asList(info("warm-up", 0))));
        adapter.bindViewHolder(row, 0);
        long now = System.currentTimeMillis();
        long minute = 60000, hour = 60 * minute, day = 24 * hour;
        long[] ages = {59000, minute, hour - 1000, hour, day - 1000, day, 31 * day - 1000, 31 * day};
        ArrayList<NotificationInfo> posted = new ArrayList<>();
        for (long age : ages) {
            posted.add(info("posted " + age, now - age));
        }
        adapter.updateList(0, posted);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < ages.length; i++) {
            adapter.bindViewHolder(row, i);
            labels.add(((TextView) row.itemView.findViewById(R.id.tv_time_posted)).getText().toString());
        }
        assertEquals(Arrays.asList("59s ago", "1m ago", "59m ago", "1h ago", "23h ago", "1d ago", "30d ago", ""), labels);

        // since the lock: posted at or after the lock time; a removed one stays out; the ad slot stays last
        adapter.updateList(now - minute, posted);
        assertEquals(3, adapter.getItemCount());
        adapter.removeNotification(posted.get(0).getKey());
        adapter.updateList(now - minute, posted);
        // a key no row has changes nothing
        adapter.removeNotification("no such key");
        assertEquals(2, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(1));
        RecyclerView.ViewHolder ad = adapter.createViewHolder(parent, 1);
        adapter.bindViewHolder(ad, 1);
        assertEquals("no ad: the row takes no room", 0, ad.itemView.getLayoutParams().height);

        // the ad reloads every 3 minutes until the lock screen lets the adapter go
        int[] changes = changes(adapter);
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        adapter.unregisterReceivers();
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertEquals(1, changes[0]);
    }

    @Test
    public void calendarKeepsThisMonthFromTodaySortedByDay() {
        TestPhone.Provider calendar = Robolectric.setupContentProvider(TestPhone.Provider.class, "com.android.calendar");
        calendar.table("events", "title", "dtstart", "_id", "calendar_color")
                .row("events", "Party", String.valueOf(at(20, 19, 0)), "1", "65280")
                .row("events", "Gym", String.valueOf(at(10, 18, 0)), "2", "255")
                .row("events", "Dentist", String.valueOf(at(8, 15, 0)), "3", "255")
                .row("events", "Standup", String.valueOf(at(9, 8, 0)), "4", "255")
                .row("events", "Trip", String.valueOf(at(10, 9, 0) + 31 * 86400000L), "5", "255")
                .row("events", "Review", String.valueOf(at(10, 9, 0)), "6", "no colour")
                .row("events", "Last year", String.valueOf(at(20, 19, 0) - 365 * 86400000L), "8", "255");
        final List<CalendarEvent> events = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.addAll(intent.getBundleExtra("ListEventBundle").<CalendarEvent>getParcelableArrayList("ListEvent"));
            }
        }, new IntentFilter("UPDATE_EVENT_CALENDER"));
        Robolectric.buildService(UtilityService.class).create();
        ShadowLooper.idleMainLooper();

        String month = new SimpleDateFormat("MMM").format(at(9, 12, 0));
        List<String> shown = events.stream().map(event -> event.getTitle() + " " + event.getDate() + " "
                + Integer.toHexString(event.getColor())).collect(Collectors.toList());
        // the colour is an RGB number made opaque; one that is not a number stays transparent
        assertEquals(Arrays.asList("Standup " + month + " 09 ff0000ff", "Gym " + month + " 10 ff0000ff",
                "Review " + month + " 10 ffffff", "Party " + month + " 20 ff00ff00"), shown);

        // The provider tells of a change with its URI as data: the events are read again.
        events.clear();
        calendar.row("events", "Lunch", String.valueOf(at(12, 12, 0)), "7", "255");
        app.sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, Uri.parse("content://com.android.calendar")));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Standup", "Gym", "Review", "Lunch", "Party"),
                events.stream().map(CalendarEvent::getTitle).collect(Collectors.toList()));
        assertTrue(calendar.served.stream().allMatch(Cursor::isClosed));
    }

    /** Sets the zone so that local time is now 12:00 on this day of the nearest month. */
    private static void today(int day) {
        long now = System.currentTimeMillis();
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        noon.setTimeInMillis(now + 15 * 86400000L);
        noon.set(noon.get(Calendar.YEAR), noon.get(Calendar.MONTH), day, 12, 0, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (noon.getTimeInMillis() - now), "Day " + day));
    }

    /** Local time on a day of this month. */
    private static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static NotificationInfo info(String content, long postTime) {
        return new NotificationInfo("Messages", "Anna", content, null, "key " + content + postTime, postTime, null);
    }

    private RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** How many times the adapter tells its list that everything changed. */
    private static int[] changes(RecyclerView.Adapter<?> adapter) {
        int[] count = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count[0]++;
            }
        });
        return count;
    }

    /** What each row shows: a header's text, a notification's text and time, or the row's kind. */
    private List<String> rows(NotifyAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = bind(adapter, i).itemView;
            int type = adapter.getItemViewType(i);
            rows.add(type == 0 ? text(row, R.id.tv_time_posted) : type == 1 ? text(row, R.id.tv_content) + " @ "
                    + text(row, R.id.tv_time_posted) : type == 3 ? text(row, R.id.tv_remove_all) : type == 2 ? "[ad]" : "[time]");
        }
        return rows;
    }

    /** What the panel handed on for cancelling, taken as MyNotifyService takes it. */
    private static String pending() {
        ArrayList<NotificationInfo> pending = MainApplication.getInstance().getPendingNotifications();
        String text = pending.stream().map(NotificationInfo::getContent).collect(Collectors.joining(", "));
        pending.clear();
        return text;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
