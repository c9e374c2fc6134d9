/*
 * Shows captured notifications in a RecyclerView as one flat list: a time row at the top, day
 * headers with their notifications, a native ad row, and a "Remove all" row at the end. The
 * constructor and updateList filter the incoming NotificationInfo list into notifications, and
 * groupByDate flattens it into items, where marker strings and NotificationInfo objects sit side
 * by side and getItemViewType maps each one to a row type. The three removal paths edit items in
 * place and record each post time in dismissedPostTimes, so later updates skip those
 * notifications. Each then passes its batch to MainApplication and broadcasts
 * "CLEAR_NOTIFICATION". A local broadcast switches between 12- and 24-hour times, a handler
 * reloads the ad every 30 minutes, and unregisterReceiver must be called to stop both.
 */
package com.calrinia.inotifyos11.notificationos11.adapter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.orhanobut.hawk.Hawk;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.MyLinearLayoutManager;
import com.calrinia.inotifyos11.notificationos11.NotificationInfo;
import com.calrinia.inotifyos11.notificationos11.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Row positions come from items, so every listener acts on an index into that list. The removal
 * methods call notifyItemRangeChanged from the removal point onward so that shifted rows are
 * rebound with their new index.
 */
public class NotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_HEADER is used for day-label strings such as "Earlier Today" or a weekday name, and is
     * bound to the animated header layout.
     */
    private final static int TYPE_NOTIFICATION = 1;
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_REMOVE_ALL = 3;
    private final static int TYPE_TIME = 4;
    private final static int TYPE_AD = 2;

    private Context context;
    /**
     * Holds mixed entries: "TimeAndDate" at index 0, header strings, "NativeAd", a final "Remove
     * all", and NotificationInfo rows between them.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Holds the batch handed to MainApplication just before a "CLEAR_NOTIFICATION" broadcast.
     * removeItem and dismissItem empty it first, so each of their broadcasts carries only that
     * call's notifications.
     */
    private ArrayList<NotificationInfo> pendingClear = new ArrayList<>();
    /**
     * These buckets are refilled on every groupByDate call and are keyed by how many local days
     * before the last refresh a notification was posted, from 0 to 7.
     */
    private ArrayList<NotificationInfo> todayItems = new ArrayList<>();
    private ArrayList<NotificationInfo> yesterdayItems = new ArrayList<>();
    private ArrayList<NotificationInfo> twoDaysAgoItems = new ArrayList<>();
    private ArrayList<NotificationInfo> threeDaysAgoItems = new ArrayList<>();
    private ArrayList<NotificationInfo> fourDaysAgoItems = new ArrayList<>();
    private ArrayList<NotificationInfo> fiveDaysAgoItems = new ArrayList<>();
    private ArrayList<NotificationInfo> sixDaysAgoItems = new ArrayList<>();
    private ArrayList<NotificationInfo> sevenDaysAgoItems = new ArrayList<>();
    private ArrayList<NotificationInfo> olderItems = new ArrayList<>();
    /**
     * Holds the filtered source list that groupByDate groups. The constructor and updateList are
     * the only places that fill it.
     */
    private ArrayList<NotificationInfo> notifications = new ArrayList<>();
    /**
     * Set by groupByDate and passed to formatTime, so "today" in a row's time text means the day
     * of the last grouping, not the moment of binding.
     */
    private long lastRefreshTime;
    /**
     * Starts from the Hawk key "State24HourFormat" (false when absent) and is then overwritten by
     * each "24_HOURS_FORMAT" broadcast.
     */
    private boolean is24HourFormat = false;
    private BroadcastReceiver timeFormatReceiver;
    /**
     * Post times serve as the key for removed notifications. updateList drops any incoming
     * notification whose post time is listed here, so two notifications posted at the same
     * millisecond are hidden together.
     */
    ArrayList<Long> dismissedPostTimes = new ArrayList<>();
    /**
     * Visible whenever items holds at most the time row. updateEmptyView and the ad callbacks
     * toggle it.
     */
    TextView emptyView;
    NativeAd nativeAd;
    /**
     * Created on the thread that builds the adapter and carries only the pending 30-minute ad
     * reload.
     */
    Handler adHandler = new Handler();
    /**
     * When true, the time row at position 0 is bound with a height of 0.
     */
    boolean collapseTimeHeader = false;
    /**
     * Used only by onUserTouch, which turns vertical scrolling back on.
     */
    MyLinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    private MainApplication mainApplication;

    public NotifyAdapter(Context context, ArrayList<NotificationInfo> list,
                         TextView emptyView, RecyclerView recyclerView, boolean collapseTimeHeader, MyLinearLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.collapseTimeHeader = collapseTimeHeader;
        this.layoutManager = layoutManager;
        // Must run before the list is built, because buildPlaceholderList reads
        // nativeAd.isAdLoaded().
        loadNativeAd();
        if (list != null) {
            for (NotificationInfo info : list) {
                if (info != null && info.getContent() != null && !"null".equals(info.getContent())) {
                    notifications.add(info);
                }
            }
        }
        // The choice tests the raw list, not the filtered one. A non-empty list whose entries all
        // fail the filter still goes through groupByDate and yields "TimeAndDate", "NativeAd",
        // "Remove all", three rows with no notifications.
        if (list == null || list.isEmpty()) {
            buildPlaceholderList();
        } else {
            groupByDate();
        }
        // emptyView is assigned here, before updateEmptyView reads it.
        this.emptyView = emptyView;
        mainApplication = MainApplication.getInstance();
        is24HourFormat = Hawk.get("State24HourFormat", false);
        // Registers a receiver that lives until unregisterReceiver is called.
        registerReceiver();
        updateEmptyView();

    }


    /**
     * Position 0 is always TYPE_TIME. Interior strings map to TYPE_AD for "NativeAd" and to
     * TYPE_HEADER for any other header. Interior non-strings map to TYPE_NOTIFICATION. The last
     * position maps to TYPE_REMOVE_ALL only when it holds "Remove all". A null interior entry, or
     * any other last entry, gives -1. The lookup runs before the checks, so position must be below
     * items.size().
     */
    @Override
    public int getItemViewType(final int position) {
        if (items != null && !items.isEmpty()) {
            Log.e("getItemViewType", "listNotify: " + items.size());
            Object object = items.get(position);
            if (position == 0) {
                return TYPE_TIME;
            }
            if (position > 0 && (position < items.size() - 1) && items.get(position) != null) {
                Log.e("getItemViewType", "listNotify: " + items.size());
                return object instanceof String
                        ? ((String) object).equals("NativeAd") ? TYPE_AD : TYPE_HEADER
                        : TYPE_NOTIFICATION;
            }
            if (position == items.size() - 1 && object instanceof String) {
                if (((String) object).equals("Remove all"))
                    return TYPE_REMOVE_ALL;
            }
        }

        return -1;
    }

    /**
     * Returns 0 when items is empty, so the list shows no rows at all, not even the time row.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (items != null && !items.isEmpty()) {
            Log.e("getItemCount", "size: " + items.size());
            size = items.size();
        }
        return size;
    }

    /**
     * Each type inflates its own layout. A type outside the five constants, such as the -1 from
     * getItemViewType, matches no case and leaves viewHolder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.item_notifi_0, parent, false);
                AnimatedTimeViewHolder animatedTimeViewHolder = new AnimatedTimeViewHolder(view);
                animatedTimeViewHolder.timeText = view.findViewById(R.id.tv_time_posted);
                animatedTimeViewHolder.animationView = view.findViewById(R.id.animation_view);
                // Parks the animation near its first frame. The 3-second reset in onBindViewHolder
                // returns it to this same value, so a header at rest always looks the same.
                animatedTimeViewHolder.animationView.setProgress(0.01f);
                viewHolder = animatedTimeViewHolder;
                break;
            case TYPE_NOTIFICATION:
                view = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.item_notify_1, parent, false);
                NotifyViewHolder notifyViewHolder1 = new NotifyViewHolder(view);
                notifyViewHolder1.appNameText = view.findViewById(R.id.tv_app_name);
                notifyViewHolder1.contentText = view.findViewById(R.id.tv_content);
                notifyViewHolder1.timeText = view.findViewById(R.id.tv_time_posted);
                notifyViewHolder1.swipeLayout = view.findViewById(R.id.swipe_layout_notify);
                notifyViewHolder1.displayLayout = view.findViewById(R.id.swipe_layout_display);
                notifyViewHolder1.iconImage = view.findViewById(R.id.iv_icon_app);
                notifyViewHolder1.clearLayout = view.findViewById(R.id.rl_clear_notify);
                viewHolder = notifyViewHolder1;
                break;
            case TYPE_REMOVE_ALL:
                view = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.item_notify_2, parent, false);
                RemoveAllViewHolder removeAllViewHolder = new RemoveAllViewHolder(view);
                removeAllViewHolder.removeAllText = view
                        .findViewById(R.id.tv_remove_all);
                viewHolder = removeAllViewHolder;
                break;
            case TYPE_TIME:
                view = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.item_time, parent, false);
                // The time row needs no child views here; binding only adjusts its height and
                // touch handling.
                viewHolder = new TimeViewHolder(view);
                break;
            case TYPE_AD:
                view = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.item_ad_native_lock_screen, parent, false);
                // Unlike the other holders, NativeAdViewHolder looks up its child views in its own
                // constructor.
                NativeAdViewHolder nativeAdViewHolder = new NativeAdViewHolder(view);
                viewHolder = nativeAdViewHolder;
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Log.e("NotifyAdapter", "ViewType: " + viewHolder.getItemViewType());
        // Switches on the holder's type, which RecyclerView took from getItemViewType for this
        // position. Each case then casts items.get(position) to the type that mapping implies.
        switch (viewHolder.getItemViewType()) {
            case TYPE_HEADER:
                final AnimatedTimeViewHolder animatedTimeViewHolder = (AnimatedTimeViewHolder) viewHolder;
                // Every touch listener returns false, so the event still reaches click and swipe
                // handling. Its only effect is to re-enable scrolling through onUserTouch.
                animatedTimeViewHolder.rootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.e("NotifyAdapter", "onTouch: viewHolder0");
                        onUserTouch();
                        return false;
                    }
                });
                // A header row's item is its label string, either "Earlier Today", "Yesterday" or
                // a weekday name from groupByDate.
                String time = (String) items.get(position);
                animatedTimeViewHolder.timeText.setText(time);
                animatedTimeViewHolder.animationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A first tap plays the animation and opens a 3-second window. A second
                        // tap within that window calls dismissItem on this header, which clears
                        // the header and every notification under it.
                        if (!animatedTimeViewHolder.animating) {
                            animatedTimeViewHolder.animationView.playAnimation();
                            animatedTimeViewHolder.animating = true;
                            // After 3 seconds without a second tap, the runnable resets the frame
                            // and the flag, so the next tap starts over.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (animatedTimeViewHolder.animating) {
                                        animatedTimeViewHolder.animationView.setProgress(0.01f);
                                        animatedTimeViewHolder.animating = false;
                                    }
                                }
                            }, 3000);
                        } else {
                            dismissItem(position);
                        }
                    }
                });
                break;

            case TYPE_NOTIFICATION:
                final NotifyViewHolder holder = (NotifyViewHolder) viewHolder;
                final NotificationInfo info = (NotificationInfo) items.get(position);
                holder.appNameText.setText(info.getAppName());
                // The filters in the constructor and updateList already drop null content, so this
                // branch only guards against lists built some other way.
                if (info.getContent() == null) {
                    holder.contentText.setText("");
                } else holder.contentText.setText(info.getContent());
                // Formats relative to lastRefreshTime, e.g. a post from the previous local day
                // reads "Yesterday, 09:15 PM" in 12-hour mode.
                String timePosted = formatTime(info.getPostTime(),
                        lastRefreshTime, is24HourFormat);
                holder.timeText.setText(timePosted);
                holder.iconImage.setImageDrawable(info.getIcon());
                holder.displayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("swipeRevealLayout", "swipeRevealLayout");
                        onRevealChanged();

                    }
                });
                holder.displayLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.e("NotifyAdapter", "onTouch: viewHolder1");
                        onUserTouch();
                        return false;
                    }
                });
                // Holders are recycled, so the row is closed here to keep a reused holder from
                // showing the open state of the row it displayed before.
                holder.swipeLayout.close(true);
                holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                    @Override
                    public void onClosed(SwipeRevealLayout view) {

                    }

                    @Override
                    public void onOpened(final SwipeRevealLayout view) {
                    }

                    @Override
                    public void onSlide(SwipeRevealLayout view, float slideOffset) {
                        // onRevealChanged is empty and public in this class, so any reaction to
                        // sliding has to come from a subclass.
                        onRevealChanged();
                    }
                });

                // Posting defers the measurement until after layout. Before that, getHeight
                // returns 0 and the clear button would collapse. The clear area is then sized to
                // the height of the visible row.
                holder.contentText.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) holder.clearLayout.getLayoutParams();
                        int height = params.height = holder.displayLayout.getHeight();
                        holder.clearLayout.setLayoutParams(params);
                        Log.e("onBindViewHolder", " heigth: " + height);
                    }
                });
                // Tapping the revealed clear area removes this row through removeItem, which also
                // broadcasts the clear request.
                holder.clearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeItem(position);

                    }
                });
                // A tap outside displayLayout sends the pending intent, if any, but keeps the row.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (info.getPendingIntent() != null) {
                                info.getPendingIntent().send();
                            }
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // A tap on the visible row sends the notification's pending intent, removes the
                // row and asks for the panel to close. With no pending intent, the tap does
                // nothing.
                holder.displayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("NotifyLockScreenAdapter", "NotifyLockScreenAdapter");
                        try {
                            PendingIntent pi = info.getPendingIntent();
                            if (pi != null) {
                                pi.send();
                                removeItem(position);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
                            }
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case TYPE_REMOVE_ALL:
                RemoveAllViewHolder removeAllViewHolder = (RemoveAllViewHolder) viewHolder;
                removeAllViewHolder.rootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        onUserTouch();
                        return false;
                    }
                });
                // With four items or fewer, the "Remove all" row shows only once the ad is loaded.
                // INVISIBLE keeps its space. Above four items it always shows.
                if (items.size() <= 4) {
                    // Reads the current nativeAd, which loadNativeAd replaces on each reload.
                    if (nativeAd.isAdLoaded()) {
                        removeAllViewHolder.rootView.setVisibility(View.VISIBLE);
                    } else {
                        removeAllViewHolder.rootView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    removeAllViewHolder.rootView.setVisibility(View.VISIBLE);
                }
                // The "Remove all" text clears every row except the time row.
                removeAllViewHolder.removeAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("Remove All", "Remove all: ");
                        removeAllNotifications();
                    }
                });
                break;
            case TYPE_TIME:
                TimeViewHolder timeViewHolder = (TimeViewHolder) viewHolder;
                timeViewHolder.rootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        onUserTouch();
                        return false;
                    }
                });
                if (collapseTimeHeader) {
                    RecyclerView.LayoutParams params =
                            (RecyclerView.LayoutParams) timeViewHolder.rootView.getLayoutParams();
                    // dpToPx(0, ...) is always 0, so the row keeps its position but takes no
                    // space.
                    params.height = (int) dpToPx(0, context);
                    timeViewHolder.rootView.setLayoutParams(params);
                }
                break;
            case TYPE_AD:
                final NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) viewHolder;
                // The listener is set on the current nativeAd at each bind, so the most recently
                // bound ad holder receives the load, error and click callbacks.
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("setAdListener", "onError");
                        RecyclerView.LayoutParams params =
                                (RecyclerView.LayoutParams) nativeAdViewHolder.rootView.getLayoutParams();
                        // A height of 0 hides the ad row but keeps its position, so the indices of
                        // the other rows do not change.
                        params.height = 0;
                        nativeAdViewHolder.rootView.setLayoutParams(params);
                        // At most one row means only the time row is left, so the empty message is
                        // shown.
                        if (items.size() <= 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                        bindNativeAd(nativeAdViewHolder);

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // An ad click sends the same close-panel broadcast as a tap on a
                        // notification.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                // When the ad has not loaded yet, the row stays at height 0 until onAdLoaded calls
                // bindNativeAd with this holder.
                if (!nativeAd.isAdLoaded()) {
                    RecyclerView.LayoutParams params =
                            (RecyclerView.LayoutParams) nativeAdViewHolder.rootView.getLayoutParams();
                    params.height = 0;
                    nativeAdViewHolder.rootView.setLayoutParams(params);
                    if (items.size() <= 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } else {
                    bindNativeAd(nativeAdViewHolder);
                }
                break;

        }


    }

    /**
     * Rebuilds items from notifications. Buckets use the difference of local day numbers (days
     * since the epoch). Differences outside 0..7 are not placed in any bucket. The order of
     * notifications is kept within each bucket.
     */
    public void groupByDate() {
        // The olderItems bucket is not cleared or filled here.
        items.clear();
        todayItems.clear();
        yesterdayItems.clear();
        twoDaysAgoItems.clear();
        threeDaysAgoItems.clear();
        fourDaysAgoItems.clear();
        fiveDaysAgoItems.clear();
        sixDaysAgoItems.clear();
        sevenDaysAgoItems.clear();

        Calendar now = Calendar.getInstance();
        // The reference time is stored so that formatTime later measures every row from the same
        // day used for the buckets.
        lastRefreshTime = now.getTimeInMillis();
        // The local day number is (epoch millis + zone offset) / 86,400,000. Example: a post at
        // 23:30 one local day and a refresh at 00:10 the next differ by 1 and land in
        // yesterdayItems, although they are only 40 minutes apart.
        int toDay = (int) ((lastRefreshTime + TimeZone.getDefault().getOffset(lastRefreshTime)) / DateUtils.DAY_IN_MILLIS);
        int postedDay;
        for (int i = 0; i < notifications.size(); i++) {
            postedDay = (int) ((notifications.get(i).getPostTime()
                    + TimeZone.getDefault().getOffset(notifications.get(i).getPostTime())) / DateUtils.DAY_IN_MILLIS);
            if (toDay - postedDay == 0) {
                todayItems.add(notifications.get(i));
            } else if (toDay - postedDay == 1) {
                yesterdayItems.add(notifications.get(i));
            } else if (toDay - postedDay == 2) {
                twoDaysAgoItems.add(notifications.get(i));
            } else if (toDay - postedDay == 3) {
                threeDaysAgoItems.add(notifications.get(i));
            } else if (toDay - postedDay == 4) {
                fourDaysAgoItems.add(notifications.get(i));
            } else if (toDay - postedDay == 5) {
                fiveDaysAgoItems.add(notifications.get(i));
            } else if (toDay - postedDay == 6) {
                sixDaysAgoItems.add(notifications.get(i));
            } else if (toDay - postedDay == 7) {
                sevenDaysAgoItems.add(notifications.get(i));
            }
        }
        // The time row is always first, so getItemViewType can treat position 0 as TYPE_TIME.
        items.add("TimeAndDate");
        if (todayItems.size() > 0) {
            items.add("Earlier Today");
            for (int i = 0; i < todayItems.size(); i++) {
                items.add(todayItems.get(i));
            }
        }
        // The ad marker is always added, right after the today group or at index 1 when there is
        // none. Example: one notification from yesterday gives "TimeAndDate", "NativeAd",
        // "Yesterday", the notification, "Remove all".
        items.add("NativeAd");
        if (yesterdayItems.size() > 0) {
            items.add("Yesterday");
            for (int i = 0; i < yesterdayItems.size(); i++) {
                items.add(yesterdayItems.get(i));
            }
        }
        if (twoDaysAgoItems.size() > 0) {
            // All items in a bucket share one local day, so the weekday of the first item labels
            // the whole group, e.g. "Monday".
            String nameDay = (String) DateFormat.format("EEEE",
                    twoDaysAgoItems.get(0).getPostTime());
            items.add(nameDay);
            for (int i = 0; i < twoDaysAgoItems.size(); i++) {
                items.add(twoDaysAgoItems.get(i));
            }
        }
        if (threeDaysAgoItems.size() > 0) {
            String nameDay = (String) DateFormat.format("EEEE",
                    threeDaysAgoItems.get(0).getPostTime());
            items.add(nameDay);
            for (int i = 0; i < threeDaysAgoItems.size(); i++) {
                items.add(threeDaysAgoItems.get(i));
            }
        }
        if (fourDaysAgoItems.size() > 0) {
            String nameDay = (String) DateFormat.format("EEEE",
                    fourDaysAgoItems.get(0).getPostTime());
            items.add(nameDay);
            for (int i = 0; i < fourDaysAgoItems.size(); i++) {
                items.add(fourDaysAgoItems.get(i));
            }
        }
        if (fiveDaysAgoItems.size() > 0) {
            String nameDay = (String) DateFormat.format("EEEE",
                    fiveDaysAgoItems.get(0).getPostTime());
            items.add(nameDay);
            for (int i = 0; i < fiveDaysAgoItems.size(); i++) {
                items.add(fiveDaysAgoItems.get(i));
            }
        }
        if (sixDaysAgoItems.size() > 0) {
            String nameDay = (String) DateFormat.format("EEEE",
                    sixDaysAgoItems.get(0).getPostTime());
            items.add(nameDay);
            for (int i = 0; i < sixDaysAgoItems.size(); i++) {
                items.add(sixDaysAgoItems.get(i));
            }
        }
        if (sevenDaysAgoItems.size() > 0) {
            String nameDay = (String) DateFormat.format("EEEE",
                    sevenDaysAgoItems.get(0).getPostTime());
            items.add(nameDay);
            for (int i = 0; i < sevenDaysAgoItems.size(); i++) {
                items.add(sevenDaysAgoItems.get(i));
            }
        }

        // The list always ends with this marker, so groupByDate produces at least three rows even
        // with no notifications.
        items.add("Remove all");

        Log.e("setList1", "size: " + items.size());
    }

    /**
     * Builds the rows used when there are no notifications to group.
     */
    private void buildPlaceholderList() {
        items.clear();
        // With an ad loaded, it yields four rows: an "Earlier Today" header with no notifications,
        // the ad and "Remove all". Without one, only the time row remains and updateEmptyView
        // shows the empty message.
        if (nativeAd.isAdLoaded()) {
            items.add("TimeAndDate");
            items.add("Earlier Today");
            items.add("NativeAd");
            items.add("Remove all");
        } else {
            items.add("TimeAndDate");
        }
        Log.e("setList2", "size: " + items.size());
    }

    /**
     * Both days are local day numbers, as in groupByDate. A difference of 0 gives the time alone. A
     * difference of 1 gives "Yesterday, " plus the time. A difference of 2 or more gives the
     * weekday plus the time. A negative difference returns "". "hh:mm a" gives e.g. "03:07 PM".
     */
    private String formatTime(long timePosted, long lastRefreshTime, boolean is24Format) {
        String timeString = "";
        SimpleDateFormat simpleDateFormat;
        int nowDay = (int) ((lastRefreshTime + TimeZone.getDefault().getOffset(lastRefreshTime)) / DateUtils.DAY_IN_MILLIS);
        int postedDay = (int) ((timePosted + TimeZone.getDefault().getOffset(timePosted)) / DateUtils.DAY_IN_MILLIS);

        if (!is24Format) {
            // SimpleDateFormat uses the default locale and time zone, matching the offset used for
            // the day numbers above.
            simpleDateFormat = new SimpleDateFormat("hh:mm a");
        } else {
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        }
        if (nowDay - postedDay == 0) {
            timeString = timeString + simpleDateFormat.format(timePosted);
        } else if ((nowDay - postedDay == 1)) {
            timeString = "Yesterday, " + simpleDateFormat.format(timePosted);
        } else if (nowDay - postedDay >= 2) {
            timeString = (String) DateFormat.format("EEEE", timePosted)
                    + ", " + simpleDateFormat.format(timePosted);
        }
        return timeString;
    }

    /**
     * Drops null entries, null content, content equal to the literal "null", and post times in
     * dismissedPostTimes. Any exception while grouping falls back to the placeholder list. Every path
     * ends with a full rebind and an empty-view update.
     */
    public void updateList(ArrayList<NotificationInfo> newList) {

        // The old list is cleared before the null check, so an empty update also forgets every
        // earlier notification.
        notifications.clear();
        if (newList == null || newList.isEmpty()) {
            buildPlaceholderList();
        } else {
            try {
                for (NotificationInfo info : newList) {
                    if (info != null && info.getContent() != null && !"null".equals(info.getContent())) {
                        // The long post time is boxed to Long, and contains compares with equals,
                        // so matching is by value.
                        if (!dismissedPostTimes.contains(info.getPostTime())) {
                            notifications.add(info);
                        }
                    }

                }
                groupByDate();
            } catch (Exception e) {
                e.printStackTrace();
                buildPlaceholderList();
            }
        }
        Log.e("updateListNotify", "listSBN: " + notifications.size());
        // A full rebind follows because items may have been rebuilt completely.
        notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * A missing "OnOff" extra means 12-hour. Rebinding all rows re-formats every shown time.
     * unregisterReceiver must be called when the adapter is discarded, because the broadcast
     * manager holds this receiver and the ad reload holds the adapter.
     */
    private void registerReceiver() {
        // The receiver only changes the flag and rebinds. lastRefreshTime stays the same, so day
        // labels do not move.
        timeFormatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    is24HourFormat = intent.getBooleanExtra("OnOff", false);
                    // update time
                    notifyDataSetChanged();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(timeFormatReceiver,
                new IntentFilter("24_HOURS_FORMAT"));
    }

    /**
     * Also drops the pending ad reload, whose runnable would otherwise keep calling loadNativeAd
     * and notifyDataSetChanged every 30 minutes.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(timeFormatReceiver);
        adHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes one notification row and then tidies its neighbours. Strings at the position are
     * ignored. A position at or past the end only refreshes the empty view.
     */
    private void removeItem(int position) {
        if (!items.isEmpty() && position < items.size()) {
            // Cleared first so the broadcast carries only this notification.
            pendingClear.clear();
            if (!(items.get(position) instanceof String)) {
                //   Remove the corresponding notification from the data list.
                NotificationInfo info = (NotificationInfo) items.get(position);
                dismissedPostTimes.add(info.getPostTime());
                pendingClear.add(info);
                mainApplication.setPendingNotifications(pendingClear);
                //   Send the gathered results and let the client remove notification.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CLEAR_NOTIFICATION"));
                // Remove corresponding item from the list of notifications.
                items.remove(position);
                // Then tell the adapter to bring this to immediate effect.
                notifyItemRemoved(position);
                // Rows from the removal point onward are rebound so that listeners capture their
                // new indices.
                notifyItemRangeChanged(position, items.size());

                // After the removal, position holds the row that followed and position - 1 holds
                // the one before. Since a notification is never at index 0, position - 1 is at
                // least 0.
                if (position < items.size()) {
                    Object nextItem = items.get(position);
                    Object currentItem = items.get(position - 1);
                    if (nextItem instanceof String) {
                        // Example: "TimeAndDate", "Earlier Today", A, "NativeAd", "Remove all"
                        // with A removed leaves 4 rows and "NativeAd" next. Without a loaded ad,
                        // everything but the time row is cleared. With a loaded ad, no branch
                        // matches and the empty "Earlier Today" header stays.
                        if (items.size() <= 4 && !nativeAd.isAdLoaded()) {
                            removeAllNotifications();
                        } else if (nextItem.equals("Remove all") && items.size() < 4) {
                            removeAllNotifications();
                        } else if (!nextItem.equals("NativeAd") && currentItem instanceof String) {
                            items.remove(position - 1);
                            notifyItemRemoved(position - 1);
                            notifyItemRangeChanged(position - 1, items.size());
                        }

                    }
                }

            }
        }
        updateEmptyView();
    }

    /**
     * Called with a header's position. It removes the header, then keeps removing the rows that
     * follow until it reaches another header or "Remove all".
     */
    private void dismissItem(int position) {
        pendingClear.clear();
        if (items.isEmpty() || position >= items.size())
            return;
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
        Log.e("clearListNotification", "size: " + items.size());
        // dem only counts loop passes for the log output.
        int dem = 0;
        while (position < items.size()) {
            Object currentItem = items.get(position);
            Log.e("clearListNotification", "dem: " + dem);
            // Each notification is collected into pendingClear, so one broadcast covers the whole
            // group.
            if (!(currentItem instanceof String)) {
                //   Remove the corresponding notification from the data list.
                NotificationInfo info = (NotificationInfo) currentItem;
                dismissedPostTimes.add(info.getPostTime());
                pendingClear.add(info);
                // Remove corresponding item from the list of notifications.
                items.remove(position);
                // Then tell the adapter to bring this to immediate effect.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
            } else {
                if (currentItem.equals("Remove all")) {
                    // "Remove all" is dropped only when fewer than three rows are left. Example:
                    // dismissing "Earlier Today" in "TimeAndDate", "Earlier Today", A, B,
                    // "NativeAd", "Remove all" leaves "TimeAndDate", "Remove all", and that last
                    // row is then removed too.
                    if (items.size() < 3) {
                        items.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, items.size());
                    }
                    break;
                } else if (currentItem.equals("NativeAd")) {
                    items.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, items.size());
                } else {
                    break;
                }
            }
            dem++;
        }
        // The batch is handed over and broadcast once, even when the walk collected no
        // notifications.
        mainApplication.setPendingNotifications(pendingClear);
        //   Send the gathered results and let the client remove notification.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CLEAR_NOTIFICATION"));
        updateEmptyView();

    }

    /**
     * Always keeps index 0, the time row. Every row after it is removed from the front. Each
     * notification's post time goes into dismissedPostTimes and one batch is broadcast. loadNativeAd
     * also restarts the repeating reload.
     */
    private void removeAllNotifications() {
        // Always removes index 1 and notifies each removal one by one, so RecyclerView can animate
        // every row out.
        while (items.size() > 1) {
            Object item = items.get(1);
            if (item instanceof String || item == null) {
                items.remove(1);
                notifyItemRemoved(1);
                notifyItemRangeChanged(1, items.size());
            } else {
                NotificationInfo info = (NotificationInfo) item;
                dismissedPostTimes.add(info.getPostTime());
                pendingClear.add(info);
                items.remove(1);
                notifyItemRemoved(1);
                notifyItemRangeChanged(1, items.size());
            }
        }

        mainApplication.setPendingNotifications(pendingClear);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CLEAR_NOTIFICATION"));
        updateEmptyView();
        loadNativeAd();

    }

    /**
     * A size of one or less means nothing but the time row, or nothing at all.
     */
    private void updateEmptyView() {
        Log.e("checkNoNotification", "listNotify: " + items.toString());
        if (items.size() <= 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the final "Remove all" row visible once its holder exists. It keeps retrying every 200
     * ms while items has at least four entries and no holder is attached at the last position yet.
     */
    private void showRemoveAllWhenReady() {
        if (items.size() >= 4) {
            // The cast relies on the last position being the "Remove all" row, which groupByDate
            // and buildPlaceholderList always put there.
            RemoveAllViewHolder viewHolder = (RemoveAllViewHolder)
                    recyclerView.findViewHolderForAdapterPosition(items.size() - 1);
            if (viewHolder != null) {
                viewHolder.rootView.setVisibility(View.VISIBLE);
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRemoveAllWhenReady();
                    }
                }, 200);
            }
        }

    }


    /**
     * Called on row taps and slides. Its body is empty here.
     */
    public void onRevealChanged() {
    }

    /**
     * Multiplies by the display density. Example: 250 dp at density 2.0 gives 500 px, which is the
     * height bindNativeAd sets for the ad row.
     */
    public static float dpToPx(float dp, Context context) {
        Resources r = context.getResources();
        return dp * r.getDisplayMetrics().density;
    }

    // ============ Support class
    class NotifyViewHolder extends RecyclerView.ViewHolder {
        /**
         * onCreateViewHolder fills every child field after construction. Only rootView is set
         * here.
         */
        View rootView;
        TextView appNameText, contentText, timeText;
        ImageView iconImage;
        RelativeLayout displayLayout, clearLayout;
        SwipeRevealLayout swipeLayout;

        public NotifyViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }
    }

    class RemoveAllViewHolder extends RecyclerView.ViewHolder {
        /**
         * removeAllText is filled by onCreateViewHolder.
         */
        View rootView;
        TextView removeAllText;

        public RemoveAllViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds only the root view, whose height and touch listener onBindViewHolder sets.
         */
        View rootView;

        public TimeViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }
    }

    class AnimatedTimeViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        LottieAnimationView animationView;
        TextView timeText;
        /**
         * True during the 3-second window after the first tap on the animation. A second tap while
         * it is true dismisses the group.
         */
        boolean animating = false;

        public AnimatedTimeViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }
    }

    /**
     * Each call replaces nativeAd with a new instance. It reloads and rebinds every row after
     * 1,800,000 ms (30 minutes). Each call replaces the pending reload, so one chain runs until
     * unregisterReceiver cancels it.
     */
    private void loadNativeAd() {
        // A new instance carries no listener. The notifyDataSetChanged after a timed reload
        // rebinds the ad row, which sets a listener on the new instance.
        nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
        nativeAd.loadAd();
        // Drops any earlier pending reload before posting a new one, so repeated calls, e.g. from
        // removeAllNotifications, do not stack timers.
        adHandler.removeCallbacksAndMessages(null);
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNativeAd();
                notifyDataSetChanged();
            }
        }, 1800000);

    }

    private void bindNativeAd(final NativeAdViewHolder nativeAdViewHolder) {
        // Once the ad shows, the list has visible content, so the empty message is hidden.
        emptyView.setVisibility(View.GONE);
        RecyclerView.LayoutParams params =
                (RecyclerView.LayoutParams) nativeAdViewHolder.rootView.getLayoutParams();
        // Restores the height that onError or an unloaded bind had set to 0.
        params.height = (int) dpToPx(250.0f, context);
        nativeAdViewHolder.rootView.setLayoutParams(params);
        nativeAdViewHolder.titleView.setText(nativeAd.getAdTitle());
        nativeAdViewHolder.bodyView.setText(nativeAd.getAdBody());
        nativeAdViewHolder.callToActionView.setText(nativeAd.getAdCallToAction());
        nativeAdViewHolder.adLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onUserTouch();
                return false;
            }
        });
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdViewHolder.iconView);
        nativeAdViewHolder.mediaView.setNativeAd(nativeAd);

        // Only the title and the call-to-action text are registered as clickable, within rootView.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdViewHolder.titleView);
        clickableViews.add(nativeAdViewHolder.callToActionView);
        nativeAd.registerViewForInteraction(nativeAdViewHolder.rootView, clickableViews);
        // Short lists bind "Remove all" as INVISIBLE while no ad is loaded, so it is revealed here
        // once the ad appears.
        if (items.size() <= 4) {
            showRemoveAllWhenReady();
        }
    }

    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        TextView titleView, bodyView, callToActionView;
        MediaView mediaView;
        /**
         * Both layouts are looked up here, and bindNativeAd uses adLayout for its touch listener.
         */
        RelativeLayout headerLayout, adLayout;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = itemView.findViewById(R.id.native_ad_title);
            callToActionView = itemView.findViewById(R.id.native_ad_call_to_action);
            bodyView = itemView.findViewById(R.id.native_ad_body);
            iconView = itemView.findViewById(R.id.native_ad_icon);
            mediaView = itemView.findViewById(R.id.native_ad_media);
            headerLayout = itemView.findViewById(R.id.rl_header);
            adLayout = itemView.findViewById(R.id.rl_native_ad);
        }
    }


    /**
     * Every row's touch listener calls this, so the first touch on any row turns scrolling back on
     * if the layout manager had it disabled.
     */
    public void onUserTouch() {
        if (!layoutManager.canScrollVertically()) {
            layoutManager.setScrollEnabled(true);
        }
    }
}
