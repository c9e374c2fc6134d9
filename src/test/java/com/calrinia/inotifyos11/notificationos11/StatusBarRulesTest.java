package com.calrinia.inotifyos11.notificationos11;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrinia.inotifyos11.notificationos11.Layout.SlidingUpPanel.ScrollOffsetCalculator;
import com.calrinia.inotifyos11.notificationos11.adapter.AppListAdapter;
import com.calrinia.inotifyos11.notificationos11.adapter.ContactAdapter;
import com.calrinia.inotifyos11.notificationos11.myView.StatusBarView;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the overlays: status bar colours, search filters, scroll distances. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(app);

    @Test
    public void statusBarIconsTurnLightOnlyOnDarkColours() {
        View root = LayoutInflater.from(app).inflate(R.layout.view_status_bar, parent, false);
        StatusBarView bar = new StatusBarView(app, root, false, true);
        bar.findViews();
        TextView time = root.findViewById(R.id.tv_time);
        // Dark is 1 - luma/255 >= 0.15: light greys and pure yellow keep black icons, while the
        // settings' yellow (#FFCC00) already counts as dark.
        int[][] colourAndText = {{0xFFDDDDDD, Color.BLACK}, {0xFFD8D8D8, Color.WHITE}, {0xFFFFFF00, Color.BLACK},
                {0xFFFFCC00, Color.WHITE}, {0xFF000000, Color.WHITE}};
        for (int[] pair : colourAndText) {
            Hawk.put("StatusBarColor", pair[0]);
            bar.updateStatusBarColor();
            assertEquals(Integer.toHexString(pair[0]), pair[1], time.getCurrentTextColor());
        }
        // The stored alpha is dropped: the bar is always opaque.
        Hawk.put("StatusBarColor", 0x80FF8800);
        bar.updateStatusBarColor();
        assertEquals(0xFFFF8800, ((ColorDrawable) root.findViewById(R.id.iv_bg_status_bar2).getBackground()).getColor());
        // A background image counts by its average colour: black and white make dark grey.
        assertTrue(bar.isBitmapDark(Bitmap.createBitmap(new int[]{Color.BLACK, Color.WHITE}, 2, 1, Bitmap.Config.ARGB_8888)));
        assertFalse(bar.isBitmapDark(Bitmap.createBitmap(new int[]{Color.WHITE, 0xFFEEEEEE}, 2, 1, Bitmap.Config.ARGB_8888)));

    }

    @Test
    public void twoSimsShowTheirOwnDataLabelAndTeardownLetsGoOfAll() throws Exception {
        // Data on the first of two SIMs: the raw operator name "ACME MOBILE" is the stored "Acme".
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimOperatorName("ACME MOBILE");
        shadowOf(phone).setDataEnabled(true);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("ACME MOBILE").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setCarrierName("Beta").buildSubscriptionInfo());
        View root = LayoutInflater.from(app).inflate(R.layout.view_status_bar, parent, false);
        StatusBarView bar = new StatusBarView(app, root, false, true);
        bar.findViews();
        bar.refreshAll();
        bar.refreshAll();
        assertEquals("Acme", ((TextView) root.findViewById(R.id.tv_carrie_name)).getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, root.findViewById(R.id.tv_mobile_data).getLayoutParams().width);
        assertEquals(0, root.findViewById(R.id.tv_mobile_data_2).getLayoutParams().width);

        // After two refreshes, teardown leaves no observer, receiver or phone listener behind.
        bar.unregisterReceivers();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)));
        Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        assertFalse(((Iterable<?>) listeners.invoke(shadowOf(phone),
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)).iterator().hasNext());
    }

    @Test
    public void appGridFiltersLabelsAndFallsBackToRecentApps() {
        List<AppInfo> apps = new ArrayList<>();
        for (String label : "Calculator Camera Mail Maps Music News Notes Phone Photos Store".split(" ")) {
            apps.add(new AppInfo(label, null, "com.example." + label.toLowerCase()));
        }
        AppListAdapter grid = new AppListAdapter(app, apps);
        assertEquals(8, grid.getCount());
        grid.filter("ca");
        assertEquals(Arrays.asList("Calculator", "Camera"), labels(grid));
        // Labels are lower-cased, the query is not: the caller lower-cases it.
        grid.filter("Ca");
        assertFalse(grid.hasApps());
        // Once recent apps are set, an empty query shows them, last opened first; an empty set keeps them.
        grid.setRecentApps(Arrays.asList(apps.get(2), apps.get(7)));
        grid.filter("");
        assertEquals(Arrays.asList("Phone", "Mail"), labels(grid));
        grid.setRecentApps(new ArrayList<AppInfo>());
        grid.filter(null);
        assertEquals(Arrays.asList("Phone", "Mail"), labels(grid));
        // So does no set; and no list of apps makes an empty grid.
        grid.setRecentApps(null);
        grid.filter(null);
        assertEquals(Arrays.asList("Phone", "Mail"), labels(grid));
        assertFalse(new AppListAdapter(app, null).hasApps());
    }

    private List<String> labels(AppListAdapter grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            labels.add(((TextView) grid.getView(i, null, parent).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return labels;
    }

    @Test
    public void contactsMatchIgnoringCaseAndShowAtMostThree() throws Exception {
        // The adapter keeps one static list for the whole JVM: start from an empty one.
        Field all = ContactAdapter.class.getDeclaredField("allContacts");
        all.setAccessible(true);
        all.set(null, new ArrayList<Contact>());
        ArrayList<Contact> list = new ArrayList<>();
        for (String name : new String[]{"Jessica", "Carla", null, "Oscar", "Bob", "Francesca"}) {
            list.add(new Contact(String.valueOf(list.size()), name, "555", null));
        }
        ContactAdapter contacts = new ContactAdapter(app, list);
        // The query comes lower-cased; the names are compared lower-cased too.
        contacts.filter("ca");
        assertEquals(Arrays.asList("Jessica", "Carla", "Oscar"), names(contacts));
        contacts.filter("fran");
        assertEquals(Arrays.asList("Francesca"), names(contacts));
        // No query keeps everyone, but only the first three are listed.
        contacts.filter(null);
        assertEquals(Arrays.asList("Jessica", "Carla", ""), names(contacts));
        // A new adapter, as when the service starts again, holds each contact once.
        contacts = new ContactAdapter(app, list);
        contacts.filter("fran");
        assertEquals(Arrays.asList("Francesca"), names(contacts));
    }

    private List<String> names(ContactAdapter contacts) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < contacts.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = contacts.onCreateViewHolder(parent, 0);
            contacts.onBindViewHolder((ContactAdapter.ContactViewHolder) holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_name_contact)).getText().toString());
        }
        return names;
    }

    @Test
    public void scrollDistanceFromTopAndToBottom() {
        ScrollOffsetCalculator calculator = new ScrollOffsetCalculator();
        ScrollView scroll = new ScrollView(app);
        View content = new View(app);
        content.setMinimumHeight(2000);
        scroll.addView(content);
        layout(scroll);
        scroll.scrollTo(0, 1000);
        assertEquals(1000, calculator.getScrollDistance(scroll, true));
        // 2000 - (500 + 1000) left below.
        assertEquals(500, calculator.getScrollDistance(scroll, false));

        // 20 rows of 100px, row 3 at the top with 40px of it hidden: 340px above, 1160px below.
        RecyclerView rows = new RecyclerView(app);
        LinearLayoutManager manager = new LinearLayoutManager(app);
        rows.setLayoutManager(manager);
        rows.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public int getItemCount() { return 20; }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
                View row = new View(app);
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) { };
            }
        });
        manager.scrollToPositionWithOffset(3, -40);
        layout(rows);
        assertEquals(340, calculator.getScrollDistance(rows, true));
        assertEquals(1160, calculator.getScrollDistance(rows, false));
        // The same rows 100px down their parent, in a RecyclerView and in a ListView: the same distances.
        rows.layout(0, 100, 100, 600);
        assertEquals(1160, calculator.getScrollDistance(rows, false));
        ListView list = new ListView(app);
        list.setAdapter(new ArrayAdapter<String>(app, 0, new String[20]) {
            public View getView(int position, View row, ViewGroup group) {
                row = new View(app);
                row.setLayoutParams(new AbsListView.LayoutParams(100, 100));
                return row;
            }
        });
        list.setDividerHeight(0);
        list.setSelectionFromTop(3, -40);
        layout(list);
        list.layout(0, 100, 100, 600);
        assertEquals(340, calculator.getScrollDistance(list, true));
        assertEquals(1160, calculator.getScrollDistance(list, false));

        // Anything else, or a list with no rows, has no distance.
        assertEquals(0, calculator.getScrollDistance(null, true));
        assertEquals(0, calculator.getScrollDistance(new TextView(app), false));
        assertEquals(0, calculator.getScrollDistance(new ListView(app), true));
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 500);
    }
}
