/*
 * Robolectric tests that drive the settings screen (MainActivity) and the screens it opens:
 * carrier name, status bar colour, music app chooser, ad page, background and test screens, and
 * tips. setUp pauses frame callbacks so only advancing the clock runs them, and registers one
 * local receiver that records every broadcast with the listed actions; lastBroadcast searches that
 * record newest first. Permission grants are written into Settings.Secure and ShadowSettings by
 * grant, then returnTo runs an activity through its return-to-foreground callbacks so it checks
 * them again. Started services, stopped services and started activities are popped from the shadow
 * application's queues, so each helper consumes what it reads. Stored choices are checked through
 * Hawk after each tap.
 */
package com.calrinia.inotifyos11.notificationos11;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrinia.inotifyos11.notificationos11.Activity.AdsActivity;
import com.calrinia.inotifyos11.notificationos11.Activity.BackgroundActivity;
import com.calrinia.inotifyos11.notificationos11.Activity.CarrieNameSetting;
import com.calrinia.inotifyos11.notificationos11.Activity.ChooseMusicActivity;
import com.calrinia.inotifyos11.notificationos11.Activity.Main2Activity;
import com.calrinia.inotifyos11.notificationos11.Activity.MainActivity;
import com.calrinia.inotifyos11.notificationos11.Activity.StatusBarColorSetting;
import com.calrinia.inotifyos11.notificationos11.Activity.TipsActivity;
import com.calrinia.inotifyos11.notificationos11.Service.LockScreenService;
import com.calrinia.inotifyos11.notificationos11.Service.MyAccessibilityService;
import com.calrinia.inotifyos11.notificationos11.Service.MyNotifyService;
import com.calrinia.inotifyos11.notificationos11.Service.ShowNotifyService;
import com.calrinia.inotifyos11.notificationos11.Service.UtilityService;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, its sub-screens, the ad, test and tips screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private static final String P = "com.calrinia.inotifyos11.notificationos11";
    /**
     * Flattened "package/class" form, the same form the helper writes into the enabled
     * accessibility services setting.
     */
    private static final String OUR_ACCESSIBILITY = P + "/" + MyAccessibilityService.class.getName();
    /**
     * Actions that goToSetting compares with the action of the intent a dialog opens.
     */
    private static final String OVERLAY = "android.settings.action.MANAGE_OVERLAY_PERMISSION";
    private static final String NOTIFY = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private static final String ACCESSIBILITY = "android.settings.ACCESSIBILITY_SETTINGS";

    private Application app;
    /**
     * Filled by the receiver in setUp in the order broadcasts arrive; settingsWithINotifyOn and
     * some loops clear it so lastBroadcast sees only what the following steps sent.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestPhone.freshLocalBroadcasts();
        // Frames wait for the clock, so delays (1 s, 4 s) mean what they say.
        ShadowChoreographer.setPaused(true);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // Only these seven actions are recorded; TEST_ACTIVITY, sent in one test, never lands in
        // the list.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"SMART_CONTROL", "BATTERY_PERCENTAGE", "24_HOURS_FORMAT",
                "CHANGE_MEASURE_TEMPERATURE", "UPDATE_CARRIE_NAME", "UPDATE_STATUS_BAR_COLOR", "MUSIC_APP"}) {
            filter.addAction(action);
        }
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager are
        // seen, not system-wide ones.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    /** Sets the three grants MainActivity checks, the way the system settings hold them. */
    private void grant(boolean overlay, boolean notificationAccess, String accessibilityServices) {
        ShadowSettings.setCanDrawOverlays(overlay);
        // Without notification access the listener list is stored as an empty string rather than
        // removed.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                notificationAccess ? P + "/" + MyNotifyService.class.getName() : "");
        // The enabled flag is 1 whenever any service list is passed, even one that leaves ours
        // out; null turns the flag off and also stores null as the list.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, accessibilityServices == null ? 0 : 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, accessibilityServices);
    }

    /** Lets a few frames pass: a laid-out window holds other messages until its next frame. */
    private static void idle() {
        // Advances the main looper clock by 100 ms; with frames paused, any posted delays and
        // frame callbacks due in that window run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Drains the queue until it returns null, so each started service is reported once and a
        // later call sees only services started after this one.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private Intent nextActivity() {
        // Pops one started activity; it returns null when none was started, which the rating check
        // relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps "Go to setting" on the dialog shown last: it shows the counter and opens the page. */
    private Intent goToSetting(String counter, String action) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView count = dialog.findViewById(R.id.tv_popup_1);
        // With no counter the view must be INVISIBLE, not GONE, and its text is not checked.
        assertEquals(counter == null ? View.INVISIBLE : View.VISIBLE, count.getVisibility());
        if (counter != null) {
            assertEquals(counter, count.getText().toString());
        }
        dialog.findViewById(R.id.bt_go_to_setting).performClick();
        // The dialog has to be dismissed by the same click that opens the settings page.
        assertFalse(dialog.isShowing());
        Intent opened = nextActivity();
        assertEquals(action, opened.getAction());
        return opened;
    }

    private static void returnTo(ActivityController<?> controller) {
        // Runs onRestart and onResume, the path taken when the user comes back from a system
        // settings page, which is where MainActivity checks the grants again.
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void masterSwitchAsksForTheThreeGrantsInOrderThenStartsServices() {
        // Starts with all three grants missing, so the dialogs count to three.
        grant(false, false, null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View master = main.findViewById(R.id.sb_turn_on_inotify);
        assertFalse(main.findViewById(R.id.sb_smart_control).isEnabled());
        // While the master switch is off the settings block is half transparent and its switches
        // are disabled.
        assertEquals(0.5f, main.findViewById(R.id.ll_setting).getAlpha(), 0f);

        // Three grants missing: each dialog counts its place among them.
        master.performClick();
        // The master switch stays unchecked as long as a grant is missing.
        assertFalse(((Checkable) master).isChecked());
        // The overlay page is opened for this app only, through a "package:" URI built from P.
        assertEquals(Uri.parse("package:" + P), goToSetting("1/3", OVERLAY).getData());

        // Coming back without the grant shows the same dialog again.
        returnTo(controller);
        goToSetting("1/3", OVERLAY);

        grant(true, false, null);
        returnTo(controller);
        goToSetting("2/3", NOTIFY);

        grant(true, true, null);
        returnTo(controller);
        goToSetting("3/3", ACCESSIBILITY);
        // Nothing is started while the accessibility grant is still missing.
        assertTrue(startedServices().isEmpty());

        grant(true, true, OUR_ACCESSIBILITY);
        returnTo(controller);
        // Only the first five started services are compared, in start order; any started after
        // them are ignored.
        assertEquals(Arrays.asList(ShowNotifyService.class.getName(), MyNotifyService.class.getName(),
                UtilityService.class.getName(), MyAccessibilityService.class.getName(), LockScreenService.class.getName()),
                startedServices().subList(0, 5));
        assertTrue(((Checkable) master).isChecked());
        assertTrue(Hawk.get("stateINotify", false));
        // The first start also turns on smart control and the lock screen.
        assertTrue(Hawk.get("StateSmartControl", false));
        assertTrue(Hawk.get("StateLockScreen", false));
        assertTrue(main.findViewById(R.id.sb_battery_percentage).isEnabled());
        assertEquals(1f, main.findViewById(R.id.ll_setting).getAlpha(), 0f);
    }

    @Test
    public void accessibilityCheckNeedsOurServiceEnabled() {
        // The service is declared as an accessibility service, with its config.
        ResolveInfo declared = app.getPackageManager().resolveService(
                new Intent("android.accessibilityservice.AccessibilityService").setPackage(P), PackageManager.GET_META_DATA);
        assertEquals(MyAccessibilityService.class.getName(), declared.serviceInfo.name);
        assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", declared.serviceInfo.permission);
        // A non-zero value means the declaration points at a config resource.
        assertTrue(declared.serviceInfo.metaData.getInt("android.accessibilityservice") != 0);

        // Notification access only: two grants missing, and each dialog counts the dialogs shown
        // so far, not the grants.
        grant(false, true, "other.app/other.app.Reader");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.sb_turn_on_inotify).performClick();
        goToSetting("1/2", OVERLAY);
        // Another accessibility service enabled, then ours listed while accessibility is off.
        grant(true, true, "other.app/other.app.Reader");
        returnTo(controller);
        goToSetting("2/2", ACCESSIBILITY);
        // Our service listed while the enabled flag is 0 still counts as missing, so the same
        // "2/2" dialog returns.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, OUR_ACCESSIBILITY);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        returnTo(controller);
        goToSetting("2/2", ACCESSIBILITY);
        assertTrue(startedServices().isEmpty());

        // Ours among others (any case) while accessibility is on: the services start.
        grant(true, true, "other.app/other.app.Reader:" + OUR_ACCESSIBILITY.toLowerCase());
        returnTo(controller);
        assertEquals(ShowNotifyService.class.getName(), startedServices().get(0));
    }

    @Test
    public void oneMissingGrantShowsItsDialogWithoutCounter() {
        // Only accessibility missing: a single dialog, so the counter view is hidden.
        grant(true, true, null);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.sb_turn_on_inotify).performClick();
        goToSetting(null, ACCESSIBILITY);
    }

    /** Opens the settings as the app does when iNotify was left on and all grants are there. */
    private MainActivity settingsWithINotifyOn() {
        grant(true, true, OUR_ACCESSIBILITY);
        // A stored true makes MainActivity turn iNotify back on at launch, starting the services.
        Hawk.put("stateINotify", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(startedServices().contains(ShowNotifyService.class.getName()));
        // Drops broadcasts sent during launch so lastBroadcast sees only what later taps send.
        broadcasts.clear();
        return main;
    }

    private void tap(MainActivity main, int id) {
        View view = main.findViewById(id);
        // A disabled row would fail here, so each tap also proves the row was enabled.
        assertTrue(view.isEnabled());
        view.performClick();
        idle();
    }

    private Intent lastBroadcast(String action) {
        // Searches backwards so the most recent broadcast with the action wins; null if none was
        // recorded.
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (action.equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    @Test
    public void switchesStoreAndBroadcastAndMasterOffStopsServices() {
        MainActivity main = settingsWithINotifyOn();
        // Restoring iNotify at start went through the first start: smart control and lock screen on.
        assertTrue(((Checkable) main.findViewById(R.id.sb_smart_control)).isChecked());

        // Smart control starts on and is turned off; the 24-hour and battery switches start off
        // and are turned on.
        tap(main, R.id.sb_smart_control);
        tap(main, R.id.sb_24h_format);
        tap(main, R.id.sb_battery_percentage);
        assertFalse(Hawk.get("StateSmartControl", true));
        assertTrue(Hawk.get("State24HourFormat", false));
        assertTrue(Hawk.get("StateBatteryPercentage", false));
        // The default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing OnOff extra fails the check.
        assertFalse(lastBroadcast("SMART_CONTROL").getBooleanExtra("OnOff", true));
        assertTrue(lastBroadcast("24_HOURS_FORMAT").getBooleanExtra("OnOff", false));
        assertTrue(lastBroadcast("BATTERY_PERCENTAGE").getBooleanExtra("OnOff", false));

        tap(main, R.id.sb_lock_screen);
        assertFalse(Hawk.get("StateLockScreen", true));
        // Turning the lock screen off stops LockScreenService.
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Celsius is the default; a tap switches to Fahrenheit and greys Celsius out.
        TextView celsius = main.findViewById(R.id.tv_celsius);
        TextView fahrenheit = main.findViewById(R.id.tv_fahrenheit);
        assertEquals(Color.BLACK, celsius.getCurrentTextColor());
        tap(main, R.id.rl_temperature_mesure);
        assertFalse(Hawk.get("isCelsius", true));
        assertEquals(0x33000000, celsius.getCurrentTextColor());
        assertEquals(Color.BLACK, fahrenheit.getCurrentTextColor());
        assertTrue(lastBroadcast("CHANGE_MEASURE_TEMPERATURE") != null);

        // Master off while the overlay service runs: all services stop, the rows are disabled.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(P, ShowNotifyService.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        while (shadowOf(app).getNextStoppedService() != null) ;
        tap(main, R.id.sb_turn_on_inotify);
        assertFalse(Hawk.get("stateINotify", true));
        // The first service stopped by master-off is ShowNotifyService.
        assertEquals(ShowNotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(main.findViewById(R.id.sb_24h_format).isEnabled());
        assertFalse(main.findViewById(R.id.rl_carrie_name_setting).isEnabled());
    }

    @Test
    public void masterOffWhileTheOverlayServiceIsGoneStaysOff() {
        // No service of ours listed as running (the overlay service was killed).
        MainActivity main = settingsWithINotifyOn();
        // No running services are set on the shadow ActivityManager here, yet master-off still
        // stores false and stops ShowNotifyService.
        tap(main, R.id.sb_turn_on_inotify);
        assertFalse(Hawk.get("stateINotify", true));
        assertEquals(ShowNotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(main.findViewById(R.id.sb_24h_format).isEnabled());
        // A fresh settings screen reads the stored false and leaves the master switch unchecked.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((Checkable) next.findViewById(R.id.sb_turn_on_inotify)).isChecked());
    }

    @Test
    public void rowsOpenTheirScreensAndDialogs() {
        MainActivity main = settingsWithINotifyOn();
        // Parallel arrays: tapping rows[i] must open screens[i].
        int[] rows = {R.id.rl_carrie_name_setting, R.id.rl_status_bar_setting, R.id.rl_music_player_setting, R.id.iv_trigger};
        Class<?>[] screens = {CarrieNameSetting.class, StatusBarColorSetting.class, ChooseMusicActivity.class, AdsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(main, rows[i]);
            assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
        }

        // Privacy policy, pro version and feedback each start an activity whose URI or extras
        // identify the target.
        tap(main, R.id.ll_privacy_policy);
        assertEquals(Uri.parse("https://www.app.example/policy"), nextActivity().getData());
        tap(main, R.id.ll_pro_version);
        assertEquals(Uri.parse("market://details?id=" + P + ".pro"), nextActivity().getData());
        tap(main, R.id.ll_feedback);
        Intent mail = nextActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject includes Build.MANUFACTURER and Build.MODEL as the test environment reports
        // them.
        assertEquals("Feedback iNotify OS11 on " + Build.MANUFACTURER + " " + Build.MODEL, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(main, R.id.ll_infomation);
        assertEquals("Version 1.0", text(ShadowDialog.getLatestDialog().findViewById(R.id.text_view_1)));

        // Two stars: thanks, and the dialog closes after a second without leaving the app.
        tap(main, R.id.ll_rate);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.findViewById(R.id.rating_bar)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, rating.findViewById(R.id.iv_thankyou_popup).getVisibility());
        // One second of clock time lets the delayed close run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(rating.isShowing());
        // A low rating opens nothing, so the activity queue is empty.
        assertNull(nextActivity());
        // Five stars: the store page opens after a second.
        tap(main, R.id.ll_rate);
        rating = ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.findViewById(R.id.rating_bar)).getChildAt(4).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Uri.parse("market://details?id=" + P), nextActivity().getData());
        assertFalse(rating.isShowing());
    }

    @Test
    public void carrierNameKeepsDefaultAndCustomKeysAndTellsOnBack() {
        // A fresh screen is in default mode and has no CarrieName stored.
        CarrieNameSetting screen = Robolectric.buildActivity(CarrieNameSetting.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_check_default).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.et_carrie_name).getVisibility());
        assertFalse(Hawk.contains("CarrieName"));

        screen.findViewById(R.id.tv_customize).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_check_custom).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_check_default).getVisibility());
        ((EditText) screen.findViewById(R.id.et_carrie_name)).setText("Viettel");
        assertEquals("Viettel", Hawk.get("CarrieName"));
        assertEquals("Viettel", Hawk.get("CustomCarrieName"));

        // The toolbar icon finishes the screen and sends UPDATE_CARRIE_NAME once the looper idles.
        screen.findViewById(R.id.iv_icon_toolbar).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertTrue(lastBroadcast("UPDATE_CARRIE_NAME") != null);
        // The settings screen reads the stored name into its carrier row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Viettel", text(main.findViewById(R.id.tv_carrie_name)));

        // Reopened in custom mode; "Default" drops CarrieName but keeps the custom text for later.
        screen = Robolectric.buildActivity(CarrieNameSetting.class).setup().get();
        EditText name = screen.findViewById(R.id.et_carrie_name);
        assertEquals("Viettel", name.getText().toString());
        // Choosing default removes CarrieName; choosing custom again copies CustomCarrieName back
        // into it.
        screen.findViewById(R.id.tv_default).performClick();
        assertFalse(Hawk.contains("CarrieName"));
        assertEquals("Viettel", Hawk.get("CustomCarrieName"));
        screen.findViewById(R.id.tv_customize).performClick();
        assertEquals("Viettel", name.getText().toString());
        assertEquals("Viettel", Hawk.get("CarrieName"));
    }

    @Test
    public void statusBarColourRowsMoveTheCheckAndStoreTheirSwatchColour() {
        StatusBarColorSetting screen = Robolectric.buildActivity(StatusBarColorSetting.class).setup().get();
        // Parallel arrays by row; the default row has no colour resource, so its entry is 0.
        int[] rows = {R.id.rl_default_content, R.id.rl_white_content, R.id.rl_black_content, R.id.rl_red_content,
                R.id.rl_yellow_content, R.id.rl_green_content, R.id.rl_pink_content, R.id.rl_purple_content};
        int[] checks = {R.id.iv_check_default, R.id.iv_check_white, R.id.iv_check_black, R.id.iv_check_red,
                R.id.iv_check_yellow, R.id.iv_check_green, R.id.iv_check_pink, R.id.iv_check_purple};
        int[] colours = {0, R.color.status_bar_white, R.color.status_bar_black, R.color.status_bar_red,
                R.color.status_bar_yellow, R.color.status_bar_green, R.color.status_bar_pink, R.color.status_bar_purple};
        assertChecked(screen, checks, 0);

        // Walking from the last row down to the first selects every row once, each click moving
        // the check off the row chosen before.
        for (int row = 7; row >= 0; row--) {
            broadcasts.clear();
            screen.findViewById(rows[row]).performClick();
            idle();
            assertChecked(screen, checks, row);
            int stored = Hawk.get("StatusBarColor");
            if (row == 0) {
                // The default row stores 0 instead of a colour.
                assertEquals(0, stored);
            } else {
                assertEquals(ContextCompat.getColor(screen, colours[row]), stored);
                // The row's swatch shows the colour that is stored.
                ImageView swatch = (ImageView) ((ViewGroup) screen.findViewById(rows[row])).getChildAt(0);
                assertEquals(stored, ((ColorDrawable) swatch.getDrawable()).getColor());
            }
            assertTrue(lastBroadcast("UPDATE_STATUS_BAR_COLOR") != null);
        }

        // Choosing the fourth row and leaving stores its colour; a new screen reads it back to
        // place the check.
        screen.findViewById(rows[3]).performClick();
        screen.findViewById(R.id.iv_icon_toolbar).performClick();
        assertTrue(screen.isFinishing());
        // A new screen opens with the check on the row last chosen.
        assertChecked(Robolectric.buildActivity(StatusBarColorSetting.class).setup().get(), checks, 3);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void assertChecked(StatusBarColorSetting screen, int[] checks, int row) {
        for (int i = 0; i < checks.length; i++) {
            // The message names the index of the mark that failed.
            assertEquals("mark " + i, i == row ? View.VISIBLE : View.INVISIBLE, screen.findViewById(checks[i]).getVisibility());
        }
    }

    /**
     * Installs a package with a plain label and one activity "<package>.Main" matching MAIN with
     * LAUNCHER, so a query for launchable apps returns it.
     */
    private void installLauncherApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void musicListShowsLaunchableAppsByNameAndTapStoresTheChoice() {
        installLauncherApp("com.spotify.music", "Spotify");
        installLauncherApp("com.deezer.android", "deezer");
        installLauncherApp("com.apple.android.music", "Apple Music");
        ChooseMusicActivity screen = Robolectric.buildActivity(ChooseMusicActivity.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.recyclerview_app_music);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i).findViewById(R.id.tv_app_name)));
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.iv_check).getVisibility());
        }
        // Sorted ignoring case; this app's own launcher is listed too.
        assertEquals(Arrays.asList("Apple Music", "deezer", app.getString(R.string.app_name), "Spotify"), names);

        // Child 1 in the sorted list is the second name.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("com.deezer.android", Hawk.get("DefaultMusicApp"));
        assertEquals("deezer", Hawk.get("MusicAppName"));
        // This choice stores ServiceName as an empty string.
        assertEquals("", Hawk.get("ServiceName"));
        assertTrue(lastBroadcast("MUSIC_APP") != null);
        // Another choice moves the check mark.
        list.getChildAt(3).performClick();
        idle();
        assertEquals("com.spotify.music", Hawk.get("DefaultMusicApp"));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the chosen row shows its check mark.
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.iv_check).getVisibility());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings screen shows the stored MusicAppName.
        assertEquals("Spotify", text(main.findViewById(R.id.tv_app_music)));
    }

    @Test
    public void adPagePlaysTheGiftThenSaysNoAdAndCloses() {
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // Idling lets the animation load and the ad load finish before the checks.
        idle();
        LottieAnimationView gift = ads.findViewById(R.id.giftAnimationView);
        assertEquals(View.VISIBLE, gift.getVisibility());
        assertTrue(gift.getComposition() != null);
        assertTrue(gift.isAnimating());
        // The ad stand-in answers "no ad" at once.
        assertEquals("Oops… Try again later…", ShadowToast.getTextOfLatestToast());
        // The page finishes right after showing the toast.
        assertTrue(ads.isFinishing());
    }

    @Test
    public void backgroundClosesOnTestActivityAndTestButtonListsAudioPlayers() {
        // One closed by back before the broadcast is not finished again by it.
        ActivityController<BackgroundActivity> closed = Robolectric.buildActivity(BackgroundActivity.class).setup();
        closed.pause().stop().destroy();
        BackgroundActivity background = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        // The background screen runs with its action bar hidden.
        assertFalse(background.getSupportActionBar().isShowing());
        // TEST_ACTIVITY is outside the recording filter, so the broadcasts list is unchanged.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("TEST_ACTIVITY"));
        idle();
        assertTrue(background.isFinishing());
        assertFalse(closed.get().isFinishing());

        ComponentName player = new ComponentName("com.player", "com.player.Play");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter audio = IntentFilter.create(Intent.ACTION_VIEW, "audio/*");
        audio.addCategory(Intent.CATEGORY_DEFAULT);
        audio.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, audio);
        Main2Activity test = Robolectric.buildActivity(Main2Activity.class).setup().get();
        test.findViewById(R.id.bt_test).performClick();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Main2Activity");
        // The first log entry gives the match count; the second holds the flattened short
        // component name.
        assertEquals("size: 1", logged.get(0).msg);
        assertTrue(logged.get(1).msg.contains("com.player/.Play"));
    }

    @Test
    public void tipsOpenFromTheirRowAndBackArrowCloses() {
        MainActivity main = settingsWithINotifyOn();
        tap(main, R.id.ll_tips);
        // Built from the intent MainActivity started, so whatever it carries reaches the tips
        // screen.
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, nextActivity()).setup().get();
        assertTrue(text(tips.findViewById(R.id.tv_tip_1)).startsWith("Pull down from the top"));
        assertTrue(text(tips.findViewById(R.id.tv_tip_5)).contains("twice"));
        tips.findViewById(R.id.iv_icon_toolbar).performClick();
        assertTrue(tips.isFinishing());
    }
}
