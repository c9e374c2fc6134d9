/*
 * Builds and drives a vertically scrolling notification list page. createView inflates the layout,
 * fills a NotifyAdapter with the list held by MainApplication and loads a blurred status-bar
 * background chosen by orientation. attachScrollListeners then wires the scroll and touch
 * handling, so it must run after createView. While the first list item is on screen, each scroll
 * stores the list's vertical offset in a static field shared by every instance. That offset moves
 * the time area, fades the status-bar area, decides the collapsed flag and is passed to the
 * ScrollListener, and in portrait a settled scroll may snap the list to its top or to a fixed
 * offset.
 */
package com.calrinia.inotifyos11.notificationos11.myView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrinia.inotifyos11.notificationos11.Application.MainApplication;
import com.calrinia.inotifyos11.notificationos11.MyLinearLayoutManager;
import com.calrinia.inotifyos11.notificationos11.NotificationInfo;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.adapter.NotifyAdapter;
import com.calrinia.inotifyos11.notificationos11.textView.CustomTextView;

import java.util.ArrayList;

public class ListNotificationView {

    View rootView;

    Context context;
    RecyclerView recyclerView;
    NotifyAdapter adapter;
    ArrayList<NotificationInfo> notifications;
    CustomTextView emptyText;
    MyLinearLayoutManager layoutManager;
    ImageView bgImage;
    ScrollListener listener;
    RelativeLayout timeArea, statusBarArea;
    String time, date;
    /**
     * True while a finger is on the list; set by the touch listener and read when scrolling goes
     * idle, so a snap only starts after release.
     */
    boolean touching = false;
    boolean landscape = false;
    int scrollState = 0;

    TextView timeText;
    TextView dateText;

    /**
     * Portrait: true once adapter position 0 is no longer the first visible item; landscape: true
     * past 30dp of offset. Recomputed on every scroll step and checked before snapping forward.
     */
    boolean collapsed = false;
    /**
     * Static, so one value is shared by every instance; updated only while position 0 is the first
     * visible item, so after that item leaves the screen it keeps the last offset seen.
     */
    private static int savedScrollOffset = 0;

    /**
     * Only stores its arguments; no views exist until createView runs.
     */
    public ListNotificationView(Context context, String time, String date, boolean landscape) {
        this.context = context;
        this.time = time;
        this.date = date;
        this.landscape = landscape;
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before attachScrollListeners and before any method that uses recyclerView, adapter
     * or layoutManager, since those fields are set only here.
     */
    public void createView() {
        // Loads the list first so the adapter built below receives it.
        loadNotifications();

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_list_notification, null);

        recyclerView = rootView.findViewById(R.id.rycycler_view_notify);
        emptyText = rootView.findViewById(R.id.tv_no_notification);
        timeArea = rootView.findViewById(R.id.rl_time_area);

        statusBarArea = rootView.findViewById(R.id.background_status_bar_area);

        bgImage = rootView.findViewById(R.id.iv_bg_status_bar);



        layoutManager = new MyLinearLayoutManager(this.context, RecyclerView.VERTICAL, false);
        layoutManager.setScrollEnabled(true);
        recyclerView.setLayoutManager(layoutManager);


        adapter = new NotifyAdapter(this.context, this.notifications, emptyText, recyclerView, landscape, layoutManager);
        recyclerView.setAdapter(adapter);
        // Keeps no off-screen item views in the cache, so views leaving the screen go straight to
        // the recycled pool.
        recyclerView.setItemViewCacheSize(0);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRootClick();
            }
        });

        loadBlurBackground();
    }

    /**
     * Call after createView and after setListener, because onScrolled calls listener without a
     * null check.
     */
    public void attachScrollListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView notifyList = ListNotificationView.this.recyclerView;
                // Once scrolling settles, snap the header area open or closed
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !landscape && !touching) {
                    // Example at density 2: scrollLimit is 232px and the upper bound (116+45dp) is
                    // 322px. An offset of 250px snaps forward by 332-250 = 82px to rest at 166dp,
                    // and an offset of 100px scrolls back 100px to the top. Offsets above 322px,
                    // or in range while collapsed, stay put.
                    float scrollLimit = dpToPx(116, context);
                    // Created on the calling thread's looper; each snap runs 50ms later on it.
                    Handler handler = new Handler();

                    // Captured as final for the delayed runnables, so they use the offset at idle
                    // time even if savedScrollOffset changes before they run.
                    final int scrollY = savedScrollOffset;
                    Log.e("ListNotificationView", "onScrollStateChanged: " + scrollLimit + ", " + scrollY + ", " + collapsed);
                    if (scrollY >= scrollLimit && scrollY <= dpToPx(45, context) + scrollLimit && !collapsed) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ListNotificationView.this.recyclerView.smoothScrollBy(0, (int) dpToPx(166, context) - scrollY);
                            }
                        }, 50L);
                    } else if (scrollY < scrollLimit) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ListNotificationView.this.recyclerView.smoothScrollBy(0, -scrollY, new DecelerateInterpolator(1.5f));
                            }
                        }, 50L);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pushes the stored time and date into whichever child is currently first, on
                // every scroll step.
                updateTimeAndDate(time, date);

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // The offset is only meaningful while the header item is on screen, so it is not
                // refreshed once position 0 scrolls away.
                if(firstVisibleItemPosition == 0) {
                    savedScrollOffset = recyclerView.computeVerticalScrollOffset();
                Log.e("ListNotificationView", "onScrolled: firstVisibleItemPosition = " + firstVisibleItemPosition);
                }
                Log.e("ListNotificationView", "onScrolled: firstVisibleItemPosition = " + firstVisibleItemPosition);
                Log.e("ListNotificationView", "onScrolled: onScrolled = " + recyclerView.computeVerticalScrollOffset());

                float scrollLimit = dpToPx(116, context);
                int scrollY = savedScrollOffset;
                if(scrollY >= 0) {
                    // Moves the time area up in step with the list, e.g. an offset of 120px places
                    // it 120px above its layout position.
                    timeArea.setTranslationY(-scrollY);
                    timeArea.setAlpha(1.0f);
                }

                updateStatusBarAlpha(scrollY);
                collapsed = isCollapsed(savedScrollOffset, firstVisibleItemPosition);

                // Reports the saved offset, not the live one, so the listener sees a value that
                // stops changing once the first item is off screen.
                listener.onScrolled(savedScrollOffset, collapsed);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            // Returns false so the RecyclerView still receives and handles each event.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.e("ListNotificationView", "onTouch: " + event.getAction());

        // Re-enables scrolling on every touch, which undoes the disable in onPageSelected.
        layoutManager.setScrollEnabled(true);
                // Any action other than UP or CANCEL, including MOVE, counts as still touching.
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touching = false;
                } else {
                    touching = true;
                }
                return false;
            }
        });

    }

    public View getRootView() {
        return rootView;
    }

    public void onRootClick() {

    }

    /**
     * Only the adapter gets the new list; the notifications field keeps the list loaded earlier.
     */
    public void updateNotifications(ArrayList<NotificationInfo> notifications) {
        adapter.updateList(notifications);

    }

    /**
     * Reads from the application-wide instance; has effect on the adapter only when run before
     * createView builds it.
     */
    public void loadNotifications() {
        this.notifications = MainApplication.getInstance().getListNotification();

    }

    public void unregisterReceiver()
    {
        adapter.unregisterReceiver();
    }

    /**
     * Stores the new strings only when a first child exists; otherwise the call is dropped and the
     * older time and date stay in the fields.
     */
    public void updateTimeAndDate(String time, String date) {
        if(recyclerView.getChildAt(0) != null) {
            this.time = time;
            this.date = date;
            timeText = recyclerView.getChildAt(0).findViewById(R.id.tv_time);
            dateText = recyclerView.getChildAt(0).findViewById(R.id.tv_date);

            // The first attached child may lack these views, so each is checked before use.
            if (timeText != null) {
                timeText.setText(time);
            }
            if (dateText != null) {
                dateText.setText(date);
            }
        }

    }


    /**
     * Multiplies by the display density, e.g. 116dp at density 2.75 gives 319px.
     */
    public static float dpToPx(float dp, Context context){
        return dp * ((float) context.getResources().getDisplayMetrics().density);
    }


    /**
     * Acts on the first attached child view, which is not necessarily adapter position 0 once the
     * list has scrolled. Does nothing in landscape or when no child is attached.
     */
    public void hideFirstItem() {
        if(recyclerView.getChildAt(0) != null) {
            if (!landscape) {
                recyclerView.getChildAt(0).setAlpha(0.0f);
            }
        }
    }

    /**
     * Reverses hideFirstItem under the same conditions.
     */
    public void showFirstItem() {
        if(recyclerView.getChildAt(0) != null) {
            if (!landscape) {
                recyclerView.getChildAt(0).setAlpha(1.0f);
            }
        }
    }

    /**
     * Receives the saved offset and the collapsed flag after every scroll step.
     */
    public interface ScrollListener {
        void onScrolled(int scrollY, boolean collapsed);
    }


    /**
     * Shows the status-bar background only past a threshold of 30dp in landscape or 90dp in
     * portrait; at density 3 the portrait switch happens above 270px.
     */
    private void updateStatusBarAlpha(int scrollY) {
        if (landscape) {
            int value = 30;
            if (scrollY > dpToPx(value, context)) {
                statusBarArea.setAlpha(1.0f);
            } else {
                statusBarArea.setAlpha(0.0f);
            }
        } else {
            int value = 90;
            if (scrollY > dpToPx(value, context)) {
                statusBarArea.setAlpha(1.0f);
            } else {
                statusBarArea.setAlpha(0.0f);
            }
        }
    }

    /**
     * In portrait the offset argument is unused; collapse depends only on whether position 0 is
     * still the first visible item.
     */
    private boolean isCollapsed(int scrollY, int firstVisibleItemPosition) {
        Log.e("ListNotificationView", "scrollY: " + scrollY + ", " + dpToPx(30, context) + ", " +  dpToPx(165, context));
        if (landscape) {
            int value = 30;
            return scrollY > dpToPx(value, context);
        } else {

            return firstVisibleItemPosition != 0;
        }
    }

    /**
     * The image source is read from Hawk storage under an orientation-specific key, with null as
     * the default.
     */
    private void loadBlurBackground() {
        if (landscape) {
            Glide.with(context)
                    .load((Object) Hawk.get("blurLandBgStatusbar", null))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves Glide to run its default handling and put the
                            // error result on bgImage.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable on bgImage
                            // itself.
                            return false;
                        }
                    })
                    .into(bgImage);
        } else {
            Glide.with(context)
                    .load((Object) Hawk.get("blurPortBgStatusbar", null))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(bgImage);
        }
    }

    /**
     * Selecting this page (position 1) turns off layout-manager scrolling until the next touch on
     * the list turns it back on.
     */
    public void onPageSelected(int position) {
        if(position == 1)
            layoutManager.setScrollEnabled(false);
    }

}
