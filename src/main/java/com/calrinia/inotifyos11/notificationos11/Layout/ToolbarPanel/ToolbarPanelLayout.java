package com.calrinia.inotifyos11.notificationos11.Layout.ToolbarPanel;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calrinia.inotifyos11.notificationos11.R;

/**
 * A panel pulled down from the top by its toolbar strip. It holds two children: R.id.toolbar,
 * the strip, and R.id.panel, laid out just above the strip (its bottom at the strip's top), so
 * the two move together. Closed, the strip's top is 0; fully open it is the layout's height and
 * the panel covers the layout. Let go past half way it opens fully, else it goes back.
 */
public class ToolbarPanelLayout extends FrameLayout {
    private View toolbar;
    private View panel;
    private ViewDragHelper dragHelper;
    private ToolbarPanelListener listener;
    // The strip's top, kept so that a relayout (the window grows or shrinks) does not move it.
    private int toolbarTop = 0;
    // Settling runs on animation frames, not in computeScroll: a window's root view drawn in
    // software never gets computeScroll, and this layout is the root of the panel's window.
    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(ToolbarPanelLayout.this, this);
            }
        }
    };

    public ToolbarPanelLayout(Context context) {
        this(context, null);
    }

    public ToolbarPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == toolbar;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getHeight();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return child.getLeft();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return Math.max(0, Math.min(top, getHeight()));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                toolbarTop = top;
                panel.offsetTopAndBottom(top - panel.getBottom());
                if (listener != null) {
                    listener.onPanelSlide(toolbar, panel, getHeight() > 0 ? (float) top / getHeight() : 0f);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int target = releasedChild.getTop() > getHeight() / 2 ? getHeight() : 0;
                if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), target)) {
                    startSettling();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toolbar = findViewById(R.id.toolbar);
        panel = findViewById(R.id.panel);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        toolbarTop = Math.max(0, Math.min(toolbarTop, bottom - top));
        int width = right - left;
        toolbar.layout(0, toolbarTop, width, toolbarTop + toolbar.getMeasuredHeight());
        panel.layout(0, toolbarTop - panel.getMeasuredHeight(), width, toolbarTop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    private void startSettling() {
        removeCallbacks(settleRunnable);
        ViewCompat.postOnAnimation(this, settleRunnable);
    }

    public void setToolbarPanelListener(ToolbarPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Slides the panel back up until only the strip shows.
     */
    public void closePanel() {
        if (dragHelper.smoothSlideViewTo(toolbar, toolbar.getLeft(), 0)) {
            startSettling();
        }
    }
}
