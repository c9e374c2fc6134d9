// Stand-in for the expandable RelativeLayout of a library that is not served. A small replacement
// written from its caller (WeatherCalendarPanel): toggle(), collapse() and isExpanded(). The
// height animates between 0 and the content height, and the expanded state changes only when
// that animation ends. It starts collapsed.
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {
    private static final long DURATION = 300;

    private boolean expanded = false;
    private ValueAnimator animator;
    private int animatedHeight;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded && animator == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Collapsed or moving: lay the content out at its full height, show only part of it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), animator == null ? 0 : animatedHeight);
    }

    /** Toggles between expanded and collapsed. */
    public void toggle() {
        if (animator != null) {
            return;
        }
        if (expanded) {
            animateTo(getHeight(), 0, false);
        } else {
            animateTo(0, contentHeight(), true);
        }
    }

    /** Collapses. */
    public void collapse() {
        if (expanded && animator == null) {
            animateTo(getHeight(), 0, false);
        }
    }

    /** Whether it is expanded; changes when the animation ends. */
    public boolean isExpanded() {
        return expanded;
    }

    private int contentHeight() {
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    private void animateTo(int from, int to, final boolean expandedAtEnd) {
        animatedHeight = from;
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expanded = expandedAtEnd;
                animator = null;
                requestLayout();
            }
        });
        animator.start();
    }
}
