/*
 * Lays out its children like a LinearLayout but measures its height from the width spec, so an
 * exact width gives a square.
 */
package com.calrinia.inotifyos11.notificationos11.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Passing the width spec twice drops the height spec the parent gave.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // chiều cao = chiều rộng
    }
}
