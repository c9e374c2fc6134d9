/*
 * An empty public class in the view package with no members.
 */
package com.calrinia.inotifyos11.notificationos11.myView;

public class PanelPlaceholder {
}
