// Stand-in for the maker's ad callback (not rebuilt). Callers override the subset they need, so
// every method is an empty default. Here only onAdFailed is ever called.
package com.calrinia.inotifyos11.notificationos11.core;

public abstract class AdCallback {
    public void onAdReady() {
    }

    public void onAdFailed() {
    }

    public void onAdLoaded() {
    }
}
