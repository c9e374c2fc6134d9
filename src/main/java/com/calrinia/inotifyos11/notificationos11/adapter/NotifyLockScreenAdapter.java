/*
 * Shows notifications on the lock screen as a RecyclerView list whose last row is a native ad
 * slot, marked by a null entry in items. The constructor and updateList keep only notifications
 * posted at or after the lock time and append the null slot, and getItemViewType maps null to the
 * ad layout and anything else to a notification row. Tapping a row fires its PendingIntent and
 * removes it, and tapping the close area starts MyNotifyService with a clear command and removes
 * it. removeNotification records the post time so later updates filter the item out. A minute-tick
 * receiver and a three-minute ad reload keep rebinding rows, and both stay active until
 * unregisterReceivers is called.
 */
package com.calrinia.inotifyos11.notificationos11.adapter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.NotificationInfo;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.Service.MyNotifyService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotifyLockScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order: non-null entries are notifications and each null is an ad slot. The
     * constructor and updateList both end the list with one null.
     */
    ArrayList<NotificationInfo> items = new ArrayList<>();
    /**
     * Every notification accepted by the constructor or updateList is appended here, and
     * updateList does not clear it first.
     */
    ArrayList<NotificationInfo> allNotifications = new ArrayList<>();
    ArrayList<NotificationInfo> removedItems = new ArrayList<>();
    /**
     * Post times of rows removed through removeNotification. Any item whose post time is listed is
     * rejected by the filter, so a dismissed notification stays hidden even if a later list
     * includes it again.
     */
    ArrayList<Long> removedPostTimes = new ArrayList<>();
    Context context;
    MainApplication application;
    BroadcastReceiver timeTickReceiver;
    BroadcastReceiver receiver;
    NativeAd nativeAd;
    /**
     * Created on the constructing thread, so the delayed reload in loadAd runs on that thread's
     * looper.
     */
    Handler adHandler = new Handler();

    /**
     * An item whose post time is below lockTime gives a negative difference and is dropped; one
     * posted exactly at lockTime gives 0 and is kept.
     */
    public NotifyLockScreenAdapter(Context context, ArrayList<NotificationInfo> notificationList, long lockTime) {
        items = new ArrayList<>();
        this.context = context;

        if (notificationList != null) {
            for (NotificationInfo item : notificationList) {
                // Items with null content are skipped here, and the literal text "null" is
                // rejected by the filter below.
                if (item == null || item.getContent() == null) {
                    continue;
                }
                // Keeps only items posted at or after lockTime, and skips any whose post time is
                // recorded in removedPostTimes.
                if (item.getPostTime() - lockTime >= 0 && !"null".equals(item.getContent()) && !removedPostTimes.contains(item.getPostTime())) {
                    items.add(item);
                    allNotifications.add(item);
                }
            }
        }
        // Ad slot as the final row; populateAd fills it only when it sits at the last position.
        items.add(null);

        application = MainApplication.getInstance();

        // Per-minute rebinding of the time labels starts as soon as the adapter exists.
        registerTimeReceiver();

        loadAd();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 selects the ad row layout and 0 a notification row; onCreateViewHolder switches on the
        // same two values.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (i) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_lock_screen, parent, false);
                SwipeRevealLayout swipeLayout = (SwipeRevealLayout) view.findViewById(R.id.swipe_layout);
                Log.e("onCreateViewHolder", "" + view);
                viewHolder = new NotifyViewHolder(view);
                ((NotifyViewHolder) viewHolder).swipeLayout = swipeLayout;
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_native_lock_screen, parent, false);
                viewHolder = new NativeAdViewHolder(view);
                break;
            // getItemViewType returns only 0 or 1, so this branch is not reached.
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        switch (holder.getItemViewType()) {
            case 0:
                final NotifyViewHolder notifyViewHolder = (NotifyViewHolder) holder;
                // A recycled view may still be swiped open from its previous row, so it is closed
                // before the new data is shown.
                notifyViewHolder.swipeLayout.close(true);
                notifyViewHolder.iconView.setImageDrawable(items.get(i).getIcon());
                notifyViewHolder.titleView.setText(items.get(i).getTitle());
                // Computed at bind time; the minute tick set up in registerTimeReceiver triggers a
                // rebind, so the label advances.
                String timeAgo = timeAgo(items.get(i).getPostTime(), currentTime());
                notifyViewHolder.timeView.setText(timeAgo);
                notifyViewHolder.contentView.setText(items.get(i).getContent());

                notifyViewHolder.closeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentService = new Intent(context, MyNotifyService.class);
                        intentService.putExtra("command", "ClearNotification");
                        context.startService(intentService);
                        // The bounds and null checks guard the captured index i, which may no
                        // longer point at a notification after other rows were removed.
                        if (i < items.size() && items.get(i) != null && !TextUtils.isEmpty(items.get(i).getKey())) {
                            removeNotification(items.get(i).getKey());
                        }
                    }
                });

                // match the close button's height to the laid-out notification
                notifyViewHolder.contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyViewHolder.contentView.getLineCount();
                        // The post runs this after the row's layout pass, so getHeight reports the
                        // measured notification height rather than 0.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notifyViewHolder.closeLayout.getLayoutParams();
                        params.height = notifyViewHolder.notifyLayout.getHeight();
                        notifyViewHolder.closeLayout.setLayoutParams(params);
                    }
                });

                notifyViewHolder.notifyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("NotifyLockScreenAdapter", "NotifyLockScreenAdapter");
                        // If send throws CanceledException, the removal and the OpenLockScreen
                        // broadcast below are skipped and the row stays.
                        try {
                            if (i < items.size() && items.get(i) != null) {
                                if (items.get(i).getPendingIntent() != null) {
                                    items.get(i).getPendingIntent().send();
                                }
                                // The row is removed even when there is no PendingIntent, as long
                                // as it has a non-empty key.
                                removeNotification(items.get(i).getKey());
                                // This is a local broadcast, so only receivers registered with
                                // LocalBroadcastManager in this process get it.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("OpenLockScreen"));
                            }
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 1:
                final NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
                // Each bind replaces the listener. If the ad finishes loading later, onAdLoaded
                // fills this holder at the position i captured here.
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On a load error the ad row collapses to zero height instead of showing
                        // empty fields.
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) adHolder.adView.getLayoutParams();
                        params.height = 0;
                        adHolder.adView.setLayoutParams(params);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        populateAd(adHolder, i);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // An ad tap sends the same OpenLockScreen broadcast as tapping a
                        // notification.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("OpenLockScreen"));
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                // Until the ad has loaded, the row is collapsed to zero height; the onAdLoaded
                // callback above fills it once the load completes.
                if (!nativeAd.isAdLoaded()) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) adHolder.adView.getLayoutParams();
                    params.height = 0;
                    adHolder.adView.setLayoutParams(params);
                } else {
                    populateAd(adHolder, i);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Includes the ad slot, so an empty notification list still gives a count of 1.
        return items.size();
    }

    /**
     * Removes the first row whose key matches. An empty key or an unknown key does nothing. The
     * post time goes into removedPostTimes so later updateList calls filter the item out.
     */
    public void removeNotification(String key) {
        if (!TextUtils.isEmpty(key)) {
            int position = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && key.equals(items.get(i).getKey())) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                // A fresh one-item list each time, so the application receives only the
                // notification just removed. It is set before the CLEAR_NOTIFICATION broadcast
                // goes out.
                removedItems = new ArrayList<>();
                removedItems.add(items.get(position));
                removedPostTimes.add(items.get(position).getPostTime());
                application.setPendingNotifications(removedItems);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CLEAR_NOTIFICATION"));
                items.remove(position);
                // notifyItemRangeChanged rebinds the rows from position onward, refreshing the
                // index each click listener captured. For example, after row 1 of 4 is removed,
                // the item formerly at 2 is rebound with i = 1.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
                Log.e("removeNotification", "position: " + String.valueOf(items.size()));
            }
        }
    }

    /**
     * notifyLayout is the tappable body and closeLayout is the close area revealed by swiping; its
     * height is matched to notifyLayout on bind.
     */
    public static class NotifyViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleView;
        TextView contentView;
        ImageView iconView;
        TextView timeView;
        RelativeLayout closeLayout;
        RelativeLayout clearLayout;
        RelativeLayout notifyLayout;
        SwipeRevealLayout swipeLayout;

        public NotifyViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            iconView = root.findViewById(R.id.iv_icon_notification);
            timeView = root.findViewById(R.id.tv_time_posted);
            contentView = root.findViewById(R.id.tv_content);
            titleView = root.findViewById(R.id.tv_title_notification);

            notifyLayout = root.findViewById(R.id.rl_notify);
            closeLayout = root.findViewById(R.id.rl_close_notification);
            clearLayout = root.findViewById(R.id.layoutClose);
        }
    }

    /**
     * Multiplies by the display density; 250 dp at density 2.0 gives 500 px, which populateAd
     * truncates to int.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Uses the same filter as the constructor, including the removedPostTimes check, so rows
     * dismissed earlier do not come back. The list is rebuilt from scratch with one trailing ad
     * slot even when newList is null or empty.
     */
    public void updateList(long lockTime, ArrayList<NotificationInfo> newList) {
        items.clear();
        if (newList != null && !newList.isEmpty()) {
            for (NotificationInfo item : newList) {
                if (item == null || item.getContent() == null) {
                    continue;
                }
                if (item.getPostTime() - lockTime >= 0 && !"null".equals(item.getContent()) && !removedPostTimes.contains(item.getPostTime())) {
                    items.add(item);
                    allNotifications.add(item);
                }
            }
            Log.e("updateList", "updateList: " + items.size());
        }
        items.add(null);
        notifyDataSetChanged();
    }

    /**
     * Appends another null entry. getItemViewType treats it as an ad row, but populateAd fills
     * only the last position.
     */
    public void addAdSlot() {
        items.add(null);
        notifyDataSetChanged();
    }

    public void registerTimeReceiver() {
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_TIME_TICK arrives once a minute and can only be received by a receiver
                // registered at runtime like this one. The full rebind refreshes every time-ago
                // label.
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    notifyDataSetChanged();
                }
            }
        };
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Must be called when the adapter is discarded, to release the receivers registered against
     * context and stop the ad reload.
     */
    public void unregisterReceivers() {
        context.unregisterReceiver(timeTickReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        adHandler.removeCallbacksAndMessages(null);
    }

    //get current time
    private long currentTime() {
        // Wall-clock milliseconds; timeAgo divides the difference from the post time by 1000 to
        // get seconds.
        return Calendar.getInstance().getTimeInMillis();
    }

    //get time ago from the moment the notification is posted
    private String timeAgo(long itemTime, long currentTime) {
        String timeAgo = "";
        // Whole seconds, truncated. For example, 5400 s falls in the hour band and gives 5400 /
        // 3600 = 1, so "1h ago", while 90 s gives "1m ago". A negative difference also lands in
        // the first band.
        long diff = (currentTime - itemTime) / 1000;
        if (diff < 60) {
            timeAgo = diff + "s ago";
        } else if (diff >= 60 && diff < 60 * 60) {
            timeAgo = (diff / 60) + "m ago";
        } else if (diff >= 60 * 60 && diff < 60 * 60 * 24) {
            timeAgo = (diff / (60 * 60)) + "h ago";
        } else if (diff >= 60 * 60 * 24 && diff < 60 * 60 * 24 * 31) {
            // Ages of 31 days (2678400 s) or more match no band, so the empty string is returned.
            timeAgo = (diff / (60 * 60 * 24)) + "d ago";
        }
        return timeAgo;
    }

    /**
     * Removes the ad slot too, so the list shows no rows until updateList or addAdSlot adds one.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Creates a new NativeAd and reloads every 180000 ms (3 minutes) until unregisterReceivers.
     * The rebind makes the ad row attach its listener to the new instance.
     */
    private void loadAd() {
        nativeAd = new NativeAd(context, "YOUR_NATIVE_AD_PLACEMENT_ID");
        nativeAd.loadAd();

        // Each run calls loadAd, which posts the next run, so the cycle continues until
        // unregisterReceivers clears the handler's callbacks.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Repeat your process
                loadAd();
                notifyDataSetChanged();
            }
        }, 180000L);
    }

    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        View adView;
        TextView titleView;
        TextView callToActionView;
        TextView bodyView;
        ImageView iconView;
        MediaView mediaView;

        public NativeAdViewHolder(View view) {
            super(view);
            adView = view;
            titleView = view.findViewById(R.id.native_ad_title);
            callToActionView = view.findViewById(R.id.native_ad_call_to_action);
            bodyView = view.findViewById(R.id.native_ad_body);
            iconView = view.findViewById(R.id.native_ad_icon);
            mediaView = view.findViewById(R.id.native_ad_media);
        }
    }

    private void populateAd(NativeAdViewHolder holder, int position) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.adView.getLayoutParams();
        Log.e("onAdLoaded", "onAdLoaded, height: " + params.height);
        // Only the ad slot at the last position is filled; a call for any other position changes
        // nothing.
        if (position == getItemCount() - 1) {
            // 250 dp converted to pixels, replacing the zero height set while the ad was
            // unavailable.
            params.height = (int) dpToPx(250, context);
            holder.adView.setLayoutParams(params);
            Log.e("onAdLoaded", "onAdLoaded, height: " + holder.adView.getHeight());
            holder.adView.setVisibility(View.VISIBLE);

            holder.titleView.setText(nativeAd.getAdTitle());
            holder.bodyView.setText(nativeAd.getAdBody());
            holder.callToActionView.setText(nativeAd.getAdCallToAction());

            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.iconView);
            holder.mediaView.setNativeAd(nativeAd);

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(holder.titleView);
            clickableViews.add(holder.callToActionView);
            // Registers the whole row with the ad and makes only the title and call-to-action
            // views clickable.
            nativeAd.registerViewForInteraction(holder.adView, clickableViews);
        }
    }
}
