// Stand-in for the swipe-to-reveal row layout of a library that is not served. A small
// replacement written from its callers (NotifyAdapter, NotifyLockScreenAdapter): exactly two
// children, child 0 the back view at the right edge, child 1 the main view on top. Dragging the
// main view left reveals the back view; released past half of it, the row opens, else it closes.
// A tap is never intercepted, so clicks on the main view still work.
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {
    private static final long SETTLE_DURATION = 200;

    public interface SwipeListener {
        /** The row has closed. */
        void onClosed(SwipeRevealLayout view);

        /** The row has opened. */
        void onOpened(SwipeRevealLayout view);

        /** slideOffset runs from 0 (closed) to 1 (open). */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private final int touchSlop;
    private SwipeListener swipeListener;
    private ValueAnimator settleAnimator;
    // How far the main view is moved left, from 0 to the back view's width.
    private int offset;
    private float downX, downY;
    private int downOffset;
    private boolean dragging;

    /**
     * No attributes are read from attrs in this stub, so XML options of the library's layout such
     * as dragEdge and mode have no effect here: the back view always sits at the right edge and
     * the row only drags left.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    /** Closes the row, animated or at once. */
    public void close(boolean animation) {
        if (animation) {
            settleTo(0);
        } else {
            cancelSettle();
            setOffset(0);
        }
    }

    private View backView() {
        return getChildAt(0);
    }

    private View mainView() {
        return getChildAt(1);
    }

    private int range() {
        return getChildCount() < 2 ? 0 : backView().getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getChildCount() > 0) {
            View back = backView();
            back.layout(width - back.getMeasuredWidth(), 0, width, back.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View main = mainView();
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        setOffset(Math.min(offset, range()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int target = downOffset - (int) (event.getX() - downX);
                    setOffset(Math.max(0, Math.min(range(), target)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settleTo(offset > range() / 2 ? range() : 0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent event) {
        cancelSettle();
        downX = event.getX();
        downY = event.getY();
        downOffset = offset;
        dragging = false;
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void settleTo(int target) {
        cancelSettle();
        if (offset == target) {
            return;
        }
        settleAnimator = ValueAnimator.ofInt(offset, target);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        settleAnimator.start();
    }

    private void setOffset(int newOffset) {
        if (getChildCount() < 2 || newOffset == offset) {
            return;
        }
        int oldOffset = offset;
        offset = newOffset;
        mainView().setTranslationX(-offset);
        if (swipeListener == null) {
            return;
        }
        int range = range();
        swipeListener.onSlide(this, range == 0 ? 0 : (float) offset / range);
        if (offset == 0) {
            swipeListener.onClosed(this);
        } else if (offset == range && oldOffset != range) {
            swipeListener.onOpened(this);
        }
    }
}
