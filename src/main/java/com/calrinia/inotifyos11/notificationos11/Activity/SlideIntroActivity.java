/*
 * Runs a full-screen, four-page intro built on IntroPagerAdapter, with four tab views that mark
 * the current page. Page changes from the ViewPager drive updateTabs, which enables only the
 * matching tab and shows the done button on the last page. Tapping done opens MainActivity, sets
 * the "p_start" flag through TriggerHelper and closes the intro.
 */
package com.calrinia.inotifyos11.notificationos11.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.adapter.IntroPagerAdapter;
import com.calrinia.inotifyos11.notificationos11.core.TriggerHelper;
import com.calrinia.inotifyos11.notificationos11.textView.CustomTextView;

public class SlideIntroActivity extends AppCompatActivity {

    ViewPager viewPager;
    IntroPagerAdapter adapter;
    CustomTextView doneButton;
    RelativeLayout tab1, tab2, tab3, tab4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_intro);
        // Hides the status bar for the intro.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        tab1 = (RelativeLayout) findViewById(R.id.rl_tab_1);
        tab2 = (RelativeLayout) findViewById(R.id.rl_tab_2);
        tab3 = (RelativeLayout) findViewById(R.id.rl_tab_3);
        tab4 = (RelativeLayout) findViewById(R.id.rl_tab_4);

        doneButton = (CustomTextView) findViewById(R.id.bt_done);
        viewPager = (ViewPager) findViewById(R.id.slide_intro_view_pager);
        adapter = new IntroPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // Sets the initial state for page 0, since onPageSelected fires only on later page
        // changes.
        updateTabs(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabs(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SlideIntroActivity.this, MainActivity.class));
                TriggerHelper.setFlag(SlideIntroActivity.this, "p_start");
                finish();
            }
        });
    }

    // Highlights the tab of the current page; the done button appears on the last page
    private void updateTabs(int position) {
        // Positions other than 0 to 3 leave the tabs as they are. The done button is only ever
        // made visible, never hidden. For example, selecting page 3 and then page 1 enables tab2
        // while the button stays shown.
        switch (position) {
            case 0:
                tab1.setEnabled(true);
                tab2.setEnabled(false);
                tab3.setEnabled(false);
                tab4.setEnabled(false);
                break;
            case 1:
                tab1.setEnabled(false);
                tab2.setEnabled(true);
                tab3.setEnabled(false);
                tab4.setEnabled(false);
                break;
            case 2:
                tab1.setEnabled(false);
                tab2.setEnabled(false);
                tab3.setEnabled(true);
                tab4.setEnabled(false);
                break;
            case 3:
                tab1.setEnabled(false);
                tab2.setEnabled(false);
                tab3.setEnabled(false);
                tab4.setEnabled(true);
                doneButton.setVisibility(View.VISIBLE);
                break;
        }
    }
}
