package com.melvaza.torqtrac.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The horizontal scroll position in pixels, opened up from the protected View method.
     */
    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }
}
