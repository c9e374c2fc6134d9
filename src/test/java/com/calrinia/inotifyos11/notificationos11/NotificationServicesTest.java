/*
 * Drives MyNotifyService and LockScreenService under Robolectric and checks what MainApplication's
 * notification list and the lock-screen window show. Notifications go in through post(), which
 * registers each one as active on the listener's shadow before calling onNotificationPosted. A
 * local receiver registered in setUp counts "NotificationPosted" broadcasts into posted. The
 * listener field is shared between each test and the helpers post and isActive, so a test must
 * create the service before its first post. Clearing is exercised three ways:
 * onNotificationRemoved, a local CLEAR_NOTIFICATION after filling the pending list, and a start
 * command carrying "command" = "ClearNotification".
 */
package com.calrinia.inotifyos11.notificationos11;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.Service.LockScreenService;
import com.calrinia.inotifyos11.notificationos11.Service.MyNotifyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification listener feeding the app, and the lock screen showing it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {
    /**
     * Package of every posted notification, installed in setUp with the label "Messages", which is
     * the app name shown() expects at the start of each entry.
     */
    private static final String MESSAGES = "com.example.messages";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Count of local "NotificationPosted" broadcasts heard since setUp; three posts, one of them
     * ongoing, are expected to give 2.
     */
    private int posted;
    private MyNotifyService listener;

    @Before
    public void setUp() throws Exception {
        // Paired with the same call in tearDown, so each test starts and ends from the same
        // local-broadcast state before its own receiver is added below.
        TestPhone.freshLocalBroadcasts();
        PackageInfo messages = new PackageInfo();
        messages.packageName = MESSAGES;
        messages.applicationInfo = new ApplicationInfo();
        messages.applicationInfo.packageName = MESSAGES;
        messages.applicationInfo.nonLocalizedLabel = "Messages";
        shadowOf(app.getPackageManager()).installPackage(messages);
        // Registered after the reset on the line above, so this counter stays registered for the
        // whole test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                posted++;
            }
        }, new IntentFilter("NotificationPosted"));
    }

    @After
    public void tearDown() throws Exception {
        TestPhone.freshLocalBroadcasts();
    }

    @Test
    public void listenerCollectsPostedNotificationsAndCancelsClearedOnes() {
        // Only create() is run so the listener exists for posting; the controller is kept so
        // startCommand and destroy later reach this same instance.
        ServiceController<MyNotifyService> controller = Robolectric.buildService(MyNotifyService.class).create();
        listener = controller.get();
        MainApplication application = MainApplication.getInstance();
        // Posted a minute in the past, so it is the older of the two clearable ones; the expected
        // order below lists newest first.
        StatusBarNotification anna = post(1, "Anna", "Lunch at 1?", System.currentTimeMillis() - 60000, false);
        StatusBarNotification ben = post(2, "Ben", "Running late", System.currentTimeMillis(), false);
        // ongoing=true makes the notification not clearable; the next assertions expect it both
        // out of the list and out of the posted count.
        post(3, "Song", "Artist", System.currentTimeMillis(), true);
        // Runs main-thread work queued by the posts before the list is read.
        ShadowLooper.idleMainLooper();
        // newest first; the ongoing one cannot be cleared, so it stays out
        assertEquals("Messages/Ben/Running late, Messages/Anna/Lunch at 1?", shown());
        // Two, not three: the ongoing post adds no broadcast.
        assertEquals("NotificationPosted sent", 2, posted);

        // The StatusBarNotification returned by post is passed back, so the removal matches the
        // same key.
        listener.onNotificationRemoved(anna);
        assertEquals("Messages/Ben/Running late", shown());

        // a panel dismisses Ben: pending list, then the local CLEAR_NOTIFICATION
        application.setPendingNotifications(new ArrayList<>(application.getListNotification()));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("CLEAR_NOTIFICATION"));
        ShadowLooper.idleMainLooper();
        assertEquals("", shown());
        // False means the key is gone from the shadow's active set, i.e. the service cancelled it
        // through the listener.
        assertFalse("cancelled", isActive(ben));

        // the lock screen's clear starts the service with the ClearNotification command
        StatusBarNotification carl = post(4, "Carl", "See you", System.currentTimeMillis(), false);
        application.setPendingNotifications(new ArrayList<>(application.getListNotification()));
        // Flags 0, start id 2; no looper idle follows, so the clear is expected to finish within
        // the start command itself.
        controller.withIntent(new Intent(app, MyNotifyService.class).putExtra("command", "ClearNotification")).startCommand(0, 2);
        assertEquals("", shown());
        assertFalse("cancelled", isActive(carl));
        controller.destroy();
    }

    @Test
    public void lockScreenShowsNotificationsSinceScreenOffAndOpensOne() {
        // The listener must exist before post() is called, since post feeds it directly.
        listener = Robolectric.buildService(MyNotifyService.class).create().get();
        // Posted before the screen goes off, so it should not appear on the lock list.
        post(1, "Anna", "Lunch at 1?", System.currentTimeMillis() - 60000, false);
        ServiceController<LockScreenService> lock = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        // Starting the lock service adds no window yet; only the screen-off broadcast below does.
        assertEquals(0, windows().size());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(1, windows().size());
        View window = windows().get(0);
        assertTrue(((TextView) window.findViewById(R.id.tv_time)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        RecyclerView list = window.findViewById(R.id.rv_lock_screen_notify);
        // The list always carries one ad row, so with nothing posted since the lock its count is
        // 1.
        assertEquals("only the ad slot: Anna came before the lock", 1, list.getAdapter().getItemCount());

        StatusBarNotification ben = post(2, "Ben", "Running late", System.currentTimeMillis(), false);
        // 100 ms passes so delayed updates run; the age is still under 10 s, so the label checked
        // below is one digit of seconds.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, list.getAdapter().getItemCount());
        // View type 1 marks the ad row, expected at position 1 behind the new notification at 0.
        assertEquals("the ad row stays last", 1, list.getAdapter().getItemViewType(1));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ben", text(row, R.id.tv_title_notification));
        assertEquals("Running late", text(row, R.id.tv_content));
        assertTrue(text(row, R.id.tv_time_posted).matches("\\ds ago"));

        // The tap is expected to fire the content intent built in post (data "sms:" plus the
        // title), remove the lock window, broadcast UNLOCK and cancel the notification through the
        // listener.
        row.findViewById(R.id.rl_notify).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("sms:Ben"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(0, windows().size());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "UNLOCK".equals(intent.getAction())));
        // Only the earlier notification is left; it was never on the lock list, so opening a row
        // did not touch it.
        assertEquals("opened, so cleared through the listener", "Messages/Anna/Lunch at 1?", shown());
        assertFalse(isActive(ben));

        // A second screen-off adds the window again, and destroying the service removes it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(1, windows().size());
        lock.destroy();
        assertEquals(0, windows().size());
    }

    /** Posts as the system does: the notification becomes active, then the listener hears of it. */
    private StatusBarNotification post(int id, String title, String text, long postTime, boolean ongoing) {
        // The id doubles as request code so each notification gets its own PendingIntent; the
        // "sms:" URI is what the opening test checks.
        PendingIntent open = PendingIntent.getActivity(app, id,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + title)), 0);
        Notification notification = new Notification.Builder(app).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(text).setContentIntent(open).setOngoing(ongoing).build();
        // uid 10001, initial pid 0 and no tag; the key is built from user, package, id, tag and
        // uid, so distinct ids are what keep keys distinct.
        StatusBarNotification sbn = new StatusBarNotification(MESSAGES, MESSAGES, id, null, 10001, 0,
                notification, Process.myUserHandle(), null, postTime);
        ((ShadowNotificationListenerService) Shadow.extract(listener)).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        return sbn;
    }

    private boolean isActive(StatusBarNotification sbn) {
        // Matches by key rather than by object, since the listener may hand back other instances.
        return Arrays.stream(listener.getActiveNotifications()).anyMatch(active -> active.getKey().equals(sbn.getKey()));
    }

    private List<View> windows() {
        // The views the shadow window manager still holds: windows added and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Each entry as app/title/content, joined by ", "; an empty list gives "".
     */
    private static String shown() {
        return MainApplication.getInstance().getListNotification().stream()
                .map(info -> info.getAppName() + "/" + info.getTitle() + "/" + info.getContent()).collect(Collectors.joining(", "));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
