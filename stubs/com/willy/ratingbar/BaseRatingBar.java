// Stand-in for the star rating bar of a library that is not served. A small replacement written
// from its caller (MainActivity's rating dialog): a row of 5 stars; tapping star N sets the
// rating to N and tells the listener.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseRatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;
    private static final int FILLED_COLOR = Color.parseColor("#FFC107");
    private static final int EMPTY_COLOR = Color.parseColor("#BDBDBD");

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private OnRatingChangeListener onRatingChangeListener;
    private float rating;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Always five stars; the library's own srb_ attributes in attrs, such as srb_numStars, are
        // ignored here.
        for (int i = 0; i < STAR_COUNT; i++) {
            final int starRating = i + 1;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            star.setGravity(Gravity.CENTER);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRating(starRating);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onRatingChange(BaseRatingBar.this, rating);
                    }
                }
            });
            star.setPadding(8, 0, 8, 0);
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setRating(0);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    /**
     * Private in this stub, whereas the library offers a public setRating.
     */
    private void setRating(float rating) {
        this.rating = rating;
        for (int i = 0; i < STAR_COUNT; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? FILLED_COLOR : EMPTY_COLOR);
        }
    }
}
