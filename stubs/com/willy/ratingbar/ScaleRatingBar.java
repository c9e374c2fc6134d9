// Stand-in for the scaling star rating bar of a library that is not served (see BaseRatingBar):
// the type the rating dialog's layout names.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleRatingBar extends BaseRatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
