/*
 * Connects AdsActivity's four view fields, and its refresh and close clicks, to views in a source
 * layout, and undoes this on unbind. The constructor fills the fields and sets click listeners
 * that forward to onClicked. unbind nulls all of them and may run only once.
 */
package com.calrinia.inotifyos11.notificationos11.Activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.calrinia.inotifyos11.notificationos11.R;

public class AdsActivity_ViewBinding implements Unbinder {
    private AdsActivity target;

    private View closeView;
    private View refreshView;

    public AdsActivity_ViewBinding(final AdsActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view has the wrong type, so a layout
        // change fails here at construction rather than later as a null field.
        target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", RelativeLayout.class);
        target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", RelativeLayout.class);
        target.lightBoxAnimation = Utils.findRequiredViewAsType(source, R.id.lightBoxAnimation, "field 'lightBoxAnimation'", LottieAnimationView.class);
        target.giftAnimationView = Utils.findRequiredViewAsType(source, R.id.giftAnimationView, "field 'giftAnimationView'", LottieAnimationView.class);
        view = Utils.findRequiredView(source, R.id.iv_refresh, "method 'onClicked'");
        refreshView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
        // onClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        AdsActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutContainer = null;
        target.adContainer = null;
        target.lightBoxAnimation = null;
        target.giftAnimationView = null;

        // Removing the listeners means the views no longer reference this binding, or the activity
        // through it.
        refreshView.setOnClickListener(null);
        refreshView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
