// Stand-in for the view-animation builder of a library that is not served. A small replacement
// written from its callers, on ObjectAnimator/AnimatorSet: c.a(views) starts a Builder, each
// a(views) on the Builder adds another group of views, and all groups play together.
package com.github.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.github.a.a.b_2.b_3;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static final long DEFAULT_DURATION = 300;

    private final List<Builder> builders = new ArrayList<>();
    private AnimatorSet animatorSet;
    private b_3 stopListener;
    private boolean restarting;

    public static Builder a(View... views) {
        return new c().addBuilder(views);
    }

    private Builder addBuilder(View... views) {
        Builder builder = new Builder(this, views);
        builders.add(builder);
        return builder;
    }

    /** Sets the callback run when the animation stops. */
    public c a(b_3 listener) {
        stopListener = listener;
        return this;
    }

    /** Starts the animation again from its first values. */
    public c b() {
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
    public void c() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    private AnimatorSet build() {
        List<Animator> animators = new ArrayList<>();
        for (Builder builder : builders) {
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
                    stopListener.a();
                }
            }
        });
        return set;
    }

    public static class Builder {
        private final c owner;
        private final View[] views;
        private final List<ObjectAnimator> animators = new ArrayList<>();
        private long duration = DEFAULT_DURATION;
        private int repeatCount = 0;
        private int repeatMode = ValueAnimator.RESTART;
        private Interpolator interpolator;

        Builder(c owner, View[] views) {
            this.owner = owner;
            this.views = views;
        }

        private Builder property(String name, float... values) {
            for (View view : views) {
                animators.add(ObjectAnimator.ofFloat(view, name, values));
            }
            return this;
        }

        /** Duration in milliseconds of this group. */
        public Builder a(long duration) {
            this.duration = duration;
            return this;
        }

        /** Repeat count of this group; -1 repeats forever. */
        public Builder a(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        /** Repeat mode of this group: 1 restart, 2 reverse. */
        public Builder b(int repeatMode) {
            this.repeatMode = repeatMode;
            return this;
        }

        public Builder a(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /** The calls that follow apply to these views. */
        public Builder a(View... views) {
            return owner.addBuilder(views);
        }

        public Builder a(b_3 listener) {
            owner.a(listener);
            return this;
        }

        /** Fade in. */
        public Builder f() {
            return property("alpha", 0f, 1f);
        }

        /** Fade out. */
        public Builder g() {
            return property("alpha", 1f, 0f);
        }

        /** Entrance: grows from half size while fading in. */
        public Builder h() {
            property("alpha", 0f, 1f);
            property("scaleX", 0.5f, 1f);
            return property("scaleY", 0.5f, 1f);
        }

        public Builder g(float... rotation) {
            return property("rotation", rotation);
        }

        public Builder b(float... translationY) {
            return property("translationY", translationY);
        }

        public Builder c(float... alpha) {
            return property("alpha", alpha);
        }

        public Builder d(float... scaleX) {
            return property("scaleX", scaleX);
        }

        /** Scale on both axes. */
        public Builder f(float... scale) {
            property("scaleX", scale);
            return property("scaleY", scale);
        }

        /** Builds and starts the animation. */
        public c c() {
            return owner.b();
        }
    }
}
