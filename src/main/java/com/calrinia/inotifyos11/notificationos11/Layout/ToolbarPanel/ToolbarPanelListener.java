package com.calrinia.inotifyos11.notificationos11.Layout.ToolbarPanel;

import android.view.View;

/**
 * Told of every move of a ToolbarPanelLayout. toolbar.getTop() runs from 0 (closed) to the
 * layout's height (fully open); slideOffset is that top divided by the height.
 */
public interface ToolbarPanelListener {
    void onPanelSlide(View toolbar, View panel, float slideOffset);
}
