package com.calrinia.inotifyos11.notificationos11.Service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Has no behaviour of its own: MainActivity only checks that it is enabled in the system's
 * accessibility settings before it turns iNotify on.
 */
public class MyAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
