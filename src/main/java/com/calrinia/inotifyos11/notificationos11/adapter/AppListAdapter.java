/*
 * Backs an AdapterView that shows up to eight launchable apps. The constructor copies the given
 * list into allApps and shows all of it. filter rebuilds visibleApps from a search query or, with
 * no query, from the recent apps stored by setRecentApps. getView binds each row and launches its
 * package on click, recording the app in the static selectedApp that getSelectedApp returns.
 */
package com.calrinia.inotifyos11.notificationos11.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.inotifyos11.notificationos11.AppInfo;
import com.calrinia.inotifyos11.notificationos11.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter{

    /**
     * Static, so every instance's getView uses the inflater of the most recently constructed
     * adapter.
     */
    private static LayoutInflater inflater=null;
    ArrayList<AppInfo> recentApps = new ArrayList<AppInfo>();
    List<AppInfo> allApps;
    ArrayList<AppInfo> visibleApps;
    PackageManager packageManager;
    Context context;
    /**
     * Shared by all instances; holds the last clicked app and is set even when that package has no
     * launch intent.
     */
    static AppInfo selectedApp = null;

    public AppListAdapter(Context context, List<AppInfo> allApps) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A copy, so later changes to the caller's list do not alter what filter searches. Null or
        // empty input leaves it empty.
        this.allApps = new ArrayList<>();
        if (allApps != null && !allApps.isEmpty()) {
            this.allApps.addAll(allApps);
        }

        this.packageManager = context.getPackageManager();
        visibleApps = new ArrayList<>();

        for (int i = 0; i < this.allApps.size(); i++) {
            visibleApps.add(this.allApps.get(i));
        }
    }

    @Override
    public int getCount() {

        // Capped at eight rows: with 20 visible apps only positions 0 to 7 are shown, in
        // visibleApps order.
        return visibleApps.size() <= 8 ? visibleApps.size() : 8;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class AppViewHolder {
        ImageView iconView;
        TextView labelView;
        View itemView;

        public AppViewHolder(View itemView) {
            this.itemView = itemView;
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_icon_app);
            this.labelView = (TextView) itemView.findViewById(R.id.tv_app_name);
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        AppViewHolder appViewHolder;

        // A new view stores its holder as the tag and a recycled one hands it back, so
        // findViewById runs once per view.
        if (view == null) {
            view = inflater.inflate(R.layout.item_app, parent, false);
            appViewHolder = new AppViewHolder(view);
            view.setTag(appViewHolder);
        } else {
            appViewHolder = (AppViewHolder) view.getTag();
        }
        appViewHolder.iconView.setImageDrawable(visibleApps.get(position).getIcon());
        appViewHolder.labelView.setText(visibleApps.get(position).getLabel());
        // Set on every bind, so a recycled row launches the app at its new position.
        appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed at bind time, and filter may shrink visibleApps before the
                // click, so the index is checked first.
                if(position<visibleApps.size()) {
                    Intent intent = packageManager.getLaunchIntentForPackage(visibleApps.get(position).getPackageName());
                    selectedApp = visibleApps.get(position);
                    if(intent!=null){
                        try {
                            context.startActivity(intent);
                            // Sent only when startActivity returns normally; an
                            // ActivityNotFoundException skips it and is otherwise ignored.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));

                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }
            }
        });
        return view;
    }

    public void filter(String filterQuery) {
        visibleApps.clear();
        // With no query, recents take priority; all apps are shown only while no recents are
        // stored.
        if (filterQuery == null || filterQuery.isEmpty()) {
            if (!recentApps.isEmpty()) {
                visibleApps.addAll(recentApps);
            } else {
                visibleApps.addAll(allApps);
            }
        } else {
            for (int i = 0; i < allApps.size(); i++) {
                AppInfo app = allApps.get(i);
                // The lower-cased label must contain filterQuery as passed: label "Maps" matches
                // "map".
                String appLabel = app.getLabel().toLowerCase();
                if (appLabel.contains(filterQuery)) {
                    visibleApps.add(app);
                }
            }
        }
        Log.e("Update","listApp: " +visibleApps.size());
        Log.e("Update","listAppInstalled: " +allApps.size());
        notifyDataSetChanged();
    }

    public void setRecentApps(List<AppInfo> apps) {
        if (apps != null && !apps.isEmpty()) {
            // A null or empty list keeps the previous recents, and nothing is redrawn until the
            // next filter call.
            recentApps.clear();

            // stored in reverse order
            for (int i = apps.size()- 1; i >= 0; i--) {
                recentApps.add(apps.get(i));
            }
        }
        Log.e("updateRecentApps","size: " +recentApps.size());
    }

    public boolean hasApps() {
        return !visibleApps.isEmpty();
    }
    public AppInfo getSelectedApp() {
        if (selectedApp != null) {
        }
        return selectedApp;
    }
}
