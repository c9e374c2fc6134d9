/*
 * Shows an ad screen that plays a gift animation while an ad keyed "n_trigger" is fetched through
 * TriggerHelper, then zooms in the ad layout and inflates the ad into adContainer. The ad is shown
 * by whichever event comes second: the gift animation ending (only if TriggerHelper reports the
 * trigger as triggered) or the ad-ready callback (only if the animation is no longer running). A
 * failed load shows a toast and closes the screen. Refresh hides the layout, replays both
 * animations and registers a new callback, so the same two-way handshake repeats. Close finishes
 * with a fade.
 */
package com.calrinia.inotifyos11.notificationos11.Activity;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.core.AdCallback;
import com.calrinia.inotifyos11.notificationos11.core.TriggerHelper;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdsActivity extends AppCompatActivity {

    @BindView(R.id.layout_container)
    RelativeLayout layoutContainer;
    @BindView(R.id.ad_container)
    RelativeLayout adContainer;
    @BindView(R.id.lightBoxAnimation)
    LottieAnimationView lightBoxAnimation;
    @BindView(R.id.giftAnimationView)
    LottieAnimationView giftAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        // Must follow setContentView, because binding looks up the annotated views in the inflated
        // layout. The listener added below dereferences giftAnimationView.
        ButterKnife.bind(this);

        // Show the ad once the gift animation ends, if it is already loaded
        giftAnimationView.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (TriggerHelper.isTriggered(AdsActivity.this, "n_trigger")) {
                    showAd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        registerAdListener();
    }

    private void registerAdListener() {
        // Each call registers a new AdCallback for "n_trigger". It runs once from onCreate and
        // again on every refresh tap.
        TriggerHelper.registerListener(this, "n_trigger", new AdCallback() {
            @Override
            public void onAdReady() {
                // showAd runs here only when giftAnimationView.isAnimating() is false. Otherwise the
                // animation-end listener shows the ad.
                if (!giftAnimationView.isAnimating()) {
                    showAd();
                }
            }

            @Override
            public void onAdFailed() {
                Toast.makeText(AdsActivity.this, "Oops… Try again later…", Toast.LENGTH_SHORT).show();
                // This goes through the overridden finish, so the failure exit fades out too.
                AdsActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the transition applies to this exit: no enter animation for
        // the screen beneath, and a fade-out for this one.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @OnClick({R.id.iv_refresh,
            R.id.btn_close})
    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh:
                hideLayout();
                registerAdListener();
                break;
            case R.id.btn_close:
                finish();
                break;
        }
    }

    private void showAd() {
        revealLayout();
        // The layout is revealed first, then the ad view is inflated into adContainer from
        // layout_ad_trigger.
        TriggerHelper.showTrigger(this, "n_trigger", adContainer, R.layout.layout_ad_trigger);
    }

    private void revealLayout() {
        layoutContainer.setVisibility(View.VISIBLE);
        ViewAnimator.animate(layoutContainer)
                .zoomIn().duration(300L)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // Runs after the 300 ms zoom, so the Lottie views disappear only once the
                        // ad layout has grown over them.
                        lightBoxAnimation.setVisibility(View.GONE);
                        giftAnimationView.setVisibility(View.GONE);
                    }
                })
                .start();
        // Both animations are stopped at once, before the zoom ends. Their views are hidden later,
        // in onStop.
        lightBoxAnimation.cancelAnimation();
        giftAnimationView.cancelAnimation();
    }

    private void hideLayout() {
        // Slides the ad layout up 200 px while fading it to transparent over 200 ms. Its
        // visibility stays VISIBLE, with alpha 0.
        ViewAnimator.animate(layoutContainer).translationY(0, -200)
                .alpha(1, 0).duration(200L)
                .start();
        // Makes both animation views visible again before they play, undoing the GONE set at the
        // end of revealLayout.
        lightBoxAnimation.setVisibility(View.VISIBLE);
        giftAnimationView.setVisibility(View.VISIBLE);
        lightBoxAnimation.playAnimation();
        giftAnimationView.playAnimation();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views this activity
        // inflates. It has to happen here, before onCreate inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
