/*
 * Lets the user pick one of eight status bar colour rows, marks the chosen row with a check, and
 * saves the choice so other parts of the app can repaint. onCreate binds the views, restores
 * selectedIndex from Hawk and shows its check. Each row's click handler then sets the index,
 * refreshes the checks and calls storeColor, in that order, so the stored index always matches the
 * visible check. The toolbar icon closes the screen, and a second icon that keeps rocking back and
 * forth opens AdsActivity.
 */
package com.calrinia.inotifyos11.notificationos11.Activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrinia.inotifyos11.notificationos11.R;
import com.github.florent37.viewanimator.ViewAnimator;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

public class StatusBarColorSetting extends AppCompatActivity {
    Toolbar toolbar;
    ImageView backButton;
    /**
     * Check marks, one per row; only the one at selectedIndex is visible.
     */
    ImageView checkDefault, checkWhite, checkBlack, checkRed, checkYellow, checkGreen, checkPink, checkPurple;
    RelativeLayout defaultContent, whiteContent, blackContent, yellowContent, redContent, greenContent, pinkContent, purpleContent;
    ImageView toolbarIcon;
    ImageView triggerIcon;

    ViewAnimator shakeAnimator;

    /**
     * Position of the chosen row in checkMarks, from 0 to 7. storeColor also saves it as
     * StatusBarColorIndex, so it must be set before storeColor runs.
     */
    int selectedIndex = 0;
    /**
     * Filled in the fixed order default, white, black, red, yellow, green, pink, purple; the click
     * handlers' indices and updateCheckMarks depend on this order.
     */
    ArrayList<ImageView> checkMarks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_bar_color);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarIcon = (ImageView) toolbar.findViewById(R.id.iv_icon_toolbar);
        triggerIcon = (ImageView) toolbar.findViewById(R.id.iv_trigger);

        backButton = (ImageView) findViewById(R.id.iv_back);
        checkDefault = (ImageView) findViewById(R.id.iv_check_default);
        checkWhite = (ImageView) findViewById(R.id.iv_check_white);
        checkBlack = (ImageView) findViewById(R.id.iv_check_black);
        checkRed = (ImageView) findViewById(R.id.iv_check_red);
        checkYellow = (ImageView) findViewById(R.id.iv_check_yellow);
        checkGreen = (ImageView) findViewById(R.id.iv_check_green);
        checkPink = (ImageView) findViewById(R.id.iv_check_pink);
        checkPurple = (ImageView) findViewById(R.id.iv_check_purple);
        checkMarks.add(checkDefault);
        checkMarks.add(checkWhite);
        checkMarks.add(checkBlack);
        checkMarks.add(checkRed);
        checkMarks.add(checkYellow);
        checkMarks.add(checkGreen);
        checkMarks.add(checkPink);
        checkMarks.add(checkPurple);

        defaultContent = (RelativeLayout) findViewById(R.id.rl_default_content);
        whiteContent = (RelativeLayout) findViewById(R.id.rl_white_content);
        blackContent = (RelativeLayout) findViewById(R.id.rl_black_content);
        yellowContent = (RelativeLayout) findViewById(R.id.rl_yellow_content);
        redContent = (RelativeLayout) findViewById(R.id.rl_red_content);
        greenContent = (RelativeLayout) findViewById(R.id.rl_green_content);
        pinkContent = (RelativeLayout) findViewById(R.id.rl_pink_content);
        purpleContent = (RelativeLayout) findViewById(R.id.rl_purple_content);

        setSupportActionBar(toolbar);
        toolbarIcon.setImageResource(R.drawable.ic_back);

        // The check opens on the row last chosen (stored with its colour), default when none was.
        selectedIndex = getSelectedIndex();
        updateCheckMarks();

        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        defaultContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default row passes 0 instead of a colour resource, and storeColor saves that
                // 0 as it is, without looking it up.
                selectedIndex = 0;
                updateCheckMarks();
                storeColor(0);
            }
        });
        whiteContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 1;
                updateCheckMarks();
                storeColor(R.color.status_bar_white);
            }
        });
        blackContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 2;
                updateCheckMarks();
                storeColor(R.color.status_bar_black);
            }
        });
        redContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Red is index 3 even though its row view is looked up after yellow; the index
                // follows the order of checkMarks, not the order of the lookups.
                selectedIndex = 3;
                updateCheckMarks();
                storeColor(R.color.status_bar_red);
            }
        });
        yellowContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 4;
                updateCheckMarks();
                storeColor(R.color.status_bar_yellow);
            }
        });
        greenContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 5;
                updateCheckMarks();
                storeColor(R.color.status_bar_green);
            }
        });
        pinkContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 6;
                updateCheckMarks();
                storeColor(R.color.status_bar_pink);
            }
        });
        purpleContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 7;
                updateCheckMarks();
                storeColor(R.color.status_bar_purple);
            }
        });
        triggerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAds();
            }
        });
        // Must run in onCreate because onResume calls start on the animator built here.
        setupTriggerAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the rocking each time the screen returns to the front; shakeAnimator is not
        // null here because onCreate builds it before onResume runs.
        shakeAnimator.start();
    }
    private void openAds(){
        startActivity(new Intent(StatusBarColorSetting.this, AdsActivity.class));
        // Fades the ad screen in; passing 0 as the exit animation gives this screen no exit
        // animation.
        overridePendingTransition(android.R.anim.fade_in, 0);
    }
    /**
     * Stores the row's colour under StatusBarColor (0 for default: the status bar then shows its
     * background image) and its index, and tells the running status bar to repaint.
     */
    private void storeColor(int colorRes) {
        Hawk.put("StatusBarColorIndex", selectedIndex);
        // Example: picking red turns R.color.status_bar_red into its packed colour int and saves
        // that int; picking default saves 0.
        Hawk.put("StatusBarColor", colorRes == 0 ? 0 : ContextCompat.getColor(this, colorRes));
        // The intent carries no extras, so the new values exist only in Hawk; only receivers
        // registered with LocalBroadcastManager in this process get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("UPDATE_STATUS_BAR_COLOR"));
    }
    private int getSelectedIndex() {
        // Falls back to 0, the default row, when no index has been stored yet.
        return Hawk.get("StatusBarColorIndex", 0);
    }
    private void updateCheckMarks() {
        // The bound 8 matches the number of entries added to checkMarks in onCreate. Using
        // INVISIBLE instead of GONE keeps each row's layout unchanged when its check toggles.
        for (int i = 0; i < 8; i++) {
            if (selectedIndex == i) {
                checkMarks.get(i).setVisibility(View.VISIBLE);
            } else {
                checkMarks.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }
    private void setupTriggerAnimation() {
        // Rotates between -5 and 5 degrees over one second, reverses on each cycle and repeats
        // without end.
        shakeAnimator = ViewAnimator.animate(triggerIcon)
                .rotation(-5, 5)
                .duration(1000L)
                .repeatMode(ValueAnimator.REVERSE)
                .repeatCount(ValueAnimator.INFINITE).start();
    }
}
