/*
 * Detects when scrolling ends by polling. startScrollCheck records the current offset and
 * schedules a check 100ms later. That check reports to the listener if the offset has not moved;
 * otherwise it records the new offset and schedules another check.
 */
package com.calrinia.inotifyos11.notificationos11.myView;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;

public class ResponsiveScrollView extends NestedScrollView {
    private int lastScrollY;
    /**
     * Polling interval in milliseconds between offset comparisons.
     */
    private int checkDelay = 100;
    private Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("ResponsiveScrollView", "run: ");

            int currentScrollY = getScrollY();
            // Example: a check started at offset 400 reads 520 after 100ms, stores 520 and polls
            // again; if the offset is still 520 next time, diff is 0 and the listener fires once.
            int diff = lastScrollY - currentScrollY;

            if (diff == 0) {
                // Scrolling has stopped
                if (scrollStoppedListener != null) {
                    scrollStoppedListener.onScrollStopped();
                }
            } else {
                // Scrolling is still happening
                lastScrollY = getScrollY();
                postDelayed(scrollCheckRunnable, checkDelay);
            }
        }
    };

    /**
     * May be null; a stop is then detected but not reported.
     */
    private OnScrollStoppedListener scrollStoppedListener;

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        this.scrollStoppedListener = listener;
    }

    public void startScrollCheck() {
        lastScrollY = getScrollY();
        // A new call replaces a pending check, so only one chain of checks runs at a time.
        removeCallbacks(scrollCheckRunnable);
        postDelayed(scrollCheckRunnable, checkDelay);
    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }
}
