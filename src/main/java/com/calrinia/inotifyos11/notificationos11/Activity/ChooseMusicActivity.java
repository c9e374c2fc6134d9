/*
 * Lists apps for the user to pick from in a RecyclerView, through MusicAppAdapter. During
 * onCreate, loadMusicApps queries the package manager for launcher activities on the main thread.
 * It builds one MusicAppInfo per result from the app's label, icon and package name, then sorts
 * the list by label, ignoring case. The toolbar icon acts as back, and a wobbling trigger icon
 * opens AdsActivity with a fade-in.
 */
package com.calrinia.inotifyos11.notificationos11.Activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.calrinia.inotifyos11.notificationos11.MusicAppInfo;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.adapter.MusicAppAdapter;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseMusicActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView iconToolbar, backButton, triggerIcon;
    /**
     * Filled by loadMusicApps and handed to the adapter as the same list object.
     */
    ArrayList<MusicAppInfo> musicApps;
    PackageManager packageManager;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MusicAppAdapter adapter;
    ViewAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_music);
        packageManager = getPackageManager();
        backButton = (ImageView) findViewById(R.id.iv_back);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        iconToolbar = (ImageView) toolbar.findViewById(R.id.iv_icon_toolbar);
        triggerIcon = (ImageView) toolbar.findViewById(R.id.iv_trigger);

        setSupportActionBar(toolbar);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_app_music);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // loadMusicApps runs synchronously here, loading every label and icon before the adapter
        // is set.
        adapter = new MusicAppAdapter(this, loadMusicApps(), packageManager);
        recyclerView.setAdapter(adapter);

        iconToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseMusicActivity.this.finish();
            }
        });

        // Sets the back arrow on the icon whose listener above closes the screen.
        iconToolbar.setImageResource(R.drawable.ic_back);

        triggerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAds();
            }
        });

        // Creates the animator that onResume restarts. onCreate runs before onResume, so animator
        // is set by then.
        startAnimation();
    }


    @Override
    protected void onResume() {
        // Restarts the endless wobble each time the screen returns to the foreground.
        animator.start();
        super.onResume();
    }

    private void openAds() {
        startActivity(new Intent(this, AdsActivity.class));
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    private ArrayList<MusicAppInfo> loadMusicApps() {
        // Each call replaces the field with a new list.
        musicApps = new ArrayList<MusicAppInfo>();

        // MAIN plus LAUNCHER matches each activity shown in the home launcher, so an app with two
        // launcher activities yields two entries.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherActivities = getPackageManager().queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);

        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo info = launcherActivities.get(i);
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            Log.e("ChooseMusicActivity", "getMusicApp: " + launcherActivities.get(i).serviceInfo);
            // An entry gets the result's service name when serviceInfo is set, and an empty string
            // otherwise.
            if (launcherActivities.get(i).serviceInfo != null) {
                String serviceName = launcherActivities.get(i).serviceInfo.name;
                // If building an entry throws, the stack trace is printed and that app is skipped,
                // so one bad package does not abort the whole list.
                try {
                    MusicAppInfo musicApp = new MusicAppInfo(appInfo.loadLabel(packageManager).toString(),
                            appInfo.loadIcon(packageManager),
                            appInfo.packageName,
                            serviceName
                    );
                    musicApps.add(musicApp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    MusicAppInfo musicApp = new MusicAppInfo(appInfo.loadLabel(packageManager).toString(),
                            appInfo.loadIcon(packageManager),
                            appInfo.packageName,
                            ""
                    );
                    musicApps.add(musicApp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Sort the apps alphabetically by name, ignoring case
        Collections.sort(musicApps, new Comparator() {
            @Override
            public boolean equals(Object obj) {
                return false;
            }

            @Override
            public int compare(Object left, Object right) {
                // The casts hold because only MusicAppInfo objects are added to the list above.
                return compareNames((MusicAppInfo) left, (MusicAppInfo) right);
            }

            public int compareNames(MusicAppInfo app1, MusicAppInfo app2) {
                // For example, the labels "spotify", "Apple Music" and "Music" sort as Apple
                // Music, Music, spotify.
                return app1.getName().compareToIgnoreCase(app2.getName());
            }
        });
        return musicApps;
    }

    private void startAnimation() {
        // Rotates the trigger icon between -5 and 5 degrees. Each 1000 ms cycle reverses, and it
        // repeats without end. The returned animator is kept for onResume.
        animator = ViewAnimator.animate(triggerIcon)
                .rotation(-5, 5)
                .duration(1000L)
                .repeatMode(ValueAnimator.REVERSE)
                .repeatCount(ValueAnimator.INFINITE)
                .start();
    }
}
