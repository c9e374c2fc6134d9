/*
 * Runs each check in Robolectric against the real MainApplication, Hawk store and activities,
 * moving time forward with ShadowLooper instead of waiting. The first test checks the application
 * singleton, the store, the empty lists and the default font. The splash tests set or leave the
 * FirstUse flag and check which activity is started and when. The intro test steps the pager
 * through its pages and checks tabs, titles and the done button.
 */
package com.calrinia.inotifyos11.notificationos11;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calrinia.inotifyos11.notificationos11.Activity.MainActivity;
import com.calrinia.inotifyos11.notificationos11.Activity.SlideIntroActivity;
import com.calrinia.inotifyos11.notificationos11.Activity.SplashScreenActivity;
import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application starts, the splash (first use and returning user), the intro. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsItsStoreFontsAndLists() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertSame(app, MainApplication.getInstance());
        assertTrue(Hawk.isBuilt());
        // Writing a value and reading it back with the opposite default shows the store keeps it
        // rather than returning the default.
        Hawk.put("FirstUse", false);
        assertEquals(false, Hawk.get("FirstUse", true));
        assertTrue(MainApplication.getInstance().getListNotification().isEmpty());
        assertTrue(MainApplication.getInstance().getMyListContact().isEmpty());
        // The default font is set and the asset it names loads.
        assertEquals("fonts/helveticaneuelight.ttf", CalligraphyConfig.get().getFontPath());
        assertNotNull(Typeface.createFromAsset(app.getAssets(), "fonts/helveticaneuelight.ttf"));
    }

    @Test
    public void firstUseWaitsForStartTapThenOpensIntro() {
        // This test writes no FirstUse value, so the splash takes the first-use path.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TextView start = splash.findViewById(R.id.tv_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("Start", start.getText().toString());

        // Nothing moves on by itself on first use.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        start.performClick();
        assertEquals(SlideIntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Tapping start stores FirstUse as false, which sends later launches down the
        // returning-user path.
        assertEquals(false, Hawk.get("FirstUse", true));
    }

    @Test
    public void returningUserGoesToSettingsAfterFourSeconds() {
        Hawk.put("FirstUse", false);
        // Frames wait for the clock: otherwise the looping splash animation runs the clock on.
        ShadowChoreographer.setPaused(true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.tv_start).getVisibility());

        // Nothing has started after 3.9 s and 0.1 s more reaches 4 s, so the hand-off falls within
        // that last tenth of a second.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void introHasFourPagesTabsFollowAndDoneOpensSettings() {
        SlideIntroActivity intro = Robolectric.buildActivity(SlideIntroActivity.class).setup().get();
        // Idling runs the posted work so the pager has laid out its pages before they are read.
        ShadowLooper.idleMainLooper();
        ViewPager pager = intro.findViewById(R.id.slide_intro_view_pager);
        View done = intro.findViewById(R.id.bt_done);
        int[] tabs = {R.id.rl_tab_1, R.id.rl_tab_2, R.id.rl_tab_3, R.id.rl_tab_4};
        String[] titles = {"Control Center", "Notification Center", "Notification Widgets", "Lock Screen"};
        assertEquals(4, pager.getAdapter().getCount());

        for (int page = 0; page < 4; page++) {
            // Passing false jumps straight to the page without a scroll animation, so the idle
            // that follows is enough for the tabs and button to update.
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            for (int tab = 0; tab < 4; tab++) {
                // Exactly one tab is enabled, the one matching the page: on page 2 only rl_tab_3
                // is enabled.
                assertEquals("page " + page + " tab " + tab, tab == page, intro.findViewById(tabs[tab]).isEnabled());
            }
            assertEquals(titles[page], titleOfPage(pager, page));
            // The done button appears only on the last page.
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, done.getVisibility());
        }

        done.performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    private static String titleOfPage(ViewPager pager, int page) {
        // The current page is the child whose left edge is at the pager's scroll position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // With a pager 1080 px wide, page 2's child has its left edge at 2160.
            if (child.getLeft() == page * pager.getWidth()) {
                return ((TextView) child.findViewById(R.id.tv_title)).getText().toString();
            }
        }
        // When no child sits at that offset, the null makes the title assertion fail instead of
        // throwing.
        return null;
    }
}
