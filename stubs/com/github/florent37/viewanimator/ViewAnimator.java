// Stand-in for the view-animation builder of a library that is not served. A small replacement
// written from its callers, on ObjectAnimator/AnimatorSet: animate(views) starts an AnimationBuilder,
// each andAnimate(views) on it adds another group of views, and all groups play together.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private static final long DEFAULT_DURATION = 300;

    private final List<AnimationBuilder> builders = new ArrayList<>();
    private AnimatorSet animatorSet;
    private AnimationListener.Stop stopListener;
    private boolean restarting;

    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().addBuilder(views);
    }

    private AnimationBuilder addBuilder(View... views) {
        AnimationBuilder builder = new AnimationBuilder(this, views);
        builders.add(builder);
        return builder;
    }

    /** Sets the callback run when the animation stops. */
    public ViewAnimator onStop(AnimationListener.Stop listener) {
        stopListener = listener;
        return this;
    }

    /** Starts the animation again from its first values. */
    public ViewAnimator start() {
        if (animatorSet == null) {
            animatorSet = build();
        }
        if (animatorSet.isStarted()) {
            restarting = true;
            animatorSet.cancel();
            restarting = false;
        }
        animatorSet.start();
        return this;
    }

    /** Cancels the animation; the stop callback still runs. */
    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    private AnimatorSet build() {
        List<Animator> animators = new ArrayList<>();
        for (AnimationBuilder builder : builders) {
            for (ObjectAnimator animator : builder.animators) {
                animator.setDuration(builder.duration);
                animator.setRepeatCount(builder.repeatCount);
                animator.setRepeatMode(builder.repeatMode);
                if (builder.interpolator != null) {
                    animator.setInterpolator(builder.interpolator);
                }
                animators.add(animator);
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!restarting && stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        return set;
    }

    public static class AnimationBuilder {
        private final ViewAnimator owner;
        private final View[] views;
        private final List<ObjectAnimator> animators = new ArrayList<>();
        private long duration = DEFAULT_DURATION;
        private int repeatCount = 0;
        private int repeatMode = ValueAnimator.RESTART;
        private Interpolator interpolator;

        AnimationBuilder(ViewAnimator owner, View[] views) {
            this.owner = owner;
            this.views = views;
        }

        private AnimationBuilder property(String name, float... values) {
            for (View view : views) {
                animators.add(ObjectAnimator.ofFloat(view, name, values));
            }
            return this;
        }

        /** Duration in milliseconds of this group. */
        public AnimationBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        /** Repeat count of this group; ValueAnimator.INFINITE repeats forever. */
        public AnimationBuilder repeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        /** Repeat mode of this group: ValueAnimator.RESTART or REVERSE. */
        public AnimationBuilder repeatMode(int repeatMode) {
            this.repeatMode = repeatMode;
            return this;
        }

        public AnimationBuilder interpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /** The calls that follow apply to these views. */
        public AnimationBuilder andAnimate(View... views) {
            return owner.addBuilder(views);
        }

        public AnimationBuilder onStop(AnimationListener.Stop listener) {
            owner.onStop(listener);
            return this;
        }

        /** Fade in. */
        public AnimationBuilder fadeIn() {
            return property("alpha", 0f, 1f);
        }

        /** Fade out. */
        public AnimationBuilder fadeOut() {
            return property("alpha", 1f, 0f);
        }

        /** Entrance: grows from half size while fading in. */
        public AnimationBuilder zoomIn() {
            property("alpha", 0f, 1f);
            property("scaleX", 0.5f, 1f);
            return property("scaleY", 0.5f, 1f);
        }

        public AnimationBuilder rotation(float... rotation) {
            return property("rotation", rotation);
        }

        public AnimationBuilder translationY(float... translationY) {
            return property("translationY", translationY);
        }

        public AnimationBuilder alpha(float... alpha) {
            return property("alpha", alpha);
        }

        public AnimationBuilder scaleX(float... scaleX) {
            return property("scaleX", scaleX);
        }

        /** Scale on both axes. */
        public AnimationBuilder scale(float... scale) {
            property("scaleX", scale);
            return property("scaleY", scale);
        }

        /** Builds and starts the animation. */
        public ViewAnimator start() {
            return owner.start();
        }
    }
}
