package com.calrinia.inotifyos11.notificationos11.Layout.SlidingUpPanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollOffsetCalculator {

    /**
     * Tính toán khoảng cách xác định số phần tử trong AbsListView bị di chuyển tới đỉnh hoặc đáy của listview, tùy thuộc vào thông số fromTop ở đầu đang được set là true hay false
     *
     * Calculate the scroll distance for a particular direction.
     *
     * @param scroller The scrolling view that is being measured.
     * @param fromTop Direction representing the scroll direction, eg if top is
     *                at the header of the list, this flag is true, else false
     * @return The approximate distance the user has scrolled.
     */
    public int getScrollDistance(View scroller, boolean fromTop) {
        // A null scroller, an unsupported view type, an empty list or a list without an adapter
        // all give 0.
        int scrollDistance = 0;
        if (scroller == null) {
            return scrollDistance;
        }
        /*
         * If the scroller is a ListView, we are not rendering all children, so
         * we have to take into account child height
         */
        if (scroller instanceof ScrollView) {
            if (fromTop) {
                scrollDistance = scroller.getScrollY();
            } else {
                ScrollView sv = (ScrollView) scroller;
                // Only the first child is used, since a ScrollView holds one. Example: child
                // bottom 2000, height 800 and scrollY 1000 give 200 left to scroll; 0 means the
                // view is at the bottom.
                View scrollViewChild = sv.getChildAt(0);
                int childSize = scrollViewChild.getBottom();
                int scrollBottom = sv.getHeight() + sv.getScrollY();
                scrollDistance = childSize - scrollBottom;
            }
        } else if (scroller instanceof ListView && ((ListView) scroller).getChildCount() > 0) {
            ListView lw = (ListView) scroller;
            if (lw.getAdapter() == null) {
                return scrollDistance;
            }
            /*
             * Calculate child height. Take into account also invisible views.
             */
            if (fromTop) {
                // số phần tử trong listview bị di chuyển khỏi top của view
                final View child = lw.getChildAt(0);
                final int childIndex = lw.getFirstVisiblePosition();
                final int childHeight = child.getHeight();
                // Every row is assumed to be as tall as the first visible row, so the result is
                // approximate when heights vary. Example: first visible position 3, row height 100
                // and top -40 give 3*100 + 40 = 340.
                scrollDistance = childHeight * childIndex + (-child.getTop());
            } else {
                final View child = lw.getChildAt(lw.getChildCount() - 1);
                // These are the rows after the last visible one. Example: 20 items with position
                // 15 last visible leave 4 hidden rows.
                final int hiddenItems = lw.getAdapter().getCount() - lw.getLastVisiblePosition() - 1;
                final int childHeight = child.getHeight();
                final int correction = child.getBottom() - lw.getHeight();
                scrollDistance = (childHeight * hiddenItems) + correction;
            }
        } else if (scroller instanceof RecyclerView && ((RecyclerView) scroller).getChildCount() > 0) {
            RecyclerView rw = (RecyclerView) scroller;
            RecyclerView.LayoutManager layoutManager = rw.getLayoutManager();
            if (rw.getAdapter() == null) {
                return scrollDistance;
            }
            /*
             * Calculate child height. Take into account also invisible views.
             */
            if (fromTop) {
                // số phần tử trong listview bị di chuyển khỏi top của view
                final View child = rw.getChildAt(0);
                final int childIndex = rw.getChildLayoutPosition(child);
                // Decorated sizes include item decoration insets, so spacing added by decorations
                // counts toward the distance.
                final int childHeight = layoutManager.getDecoratedMeasuredHeight(child);
                scrollDistance = childHeight * childIndex + (-layoutManager.getDecoratedTop(child));
            } else {
                final View child = rw.getChildAt(rw.getChildCount() - 1);
                // Same estimate as the ListView branch, using the last attached child's layout
                // position and decorated bottom.
                final int hiddenItems = rw.getAdapter().getItemCount() - rw.getChildLayoutPosition(child) - 1;
                final int childHeight = layoutManager.getDecoratedMeasuredHeight(child);
                final int correction = layoutManager.getDecoratedBottom(child) - rw.getHeight();
                scrollDistance = (childHeight * hiddenItems) + correction;
            }
        }
        return scrollDistance;
    }

}
