/*
 * Shows speed as a horizontal strip of numbered cells inside a scroll view. The number for the
 * current speed is scrolled into place, and each cell's text grows the closer the cell sits to the
 * horizontal center. The constructor fills the strip with 105 cells: 0 to 99, plus three blank
 * cells before and two after. setSpeed turns a speed into a scroll offset measured in cell widths.
 * Each scroll change re-sizes every cell through scrollViewDidScroll, which uses the offset stored
 * in each cell to skip repeat work.
 */
package com.melvaza.torqtrac.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melvaza.torqtrac.R;

public class CustomSpeedometerView extends ScrollView {

    private final static String TAG = CustomSpeedometerView.class.getSimpleName();

    private CustomHorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;

    /**
     * Text size range for cells: a cell at the center gets 90, and cells about half the strip
     * width away or farther get 40.
     */
    private float MAX_FONT_SIZE = 90;
    private float MIN_FONT_SIZE = 40;


    public CustomSpeedometerView(Context context) {
        this(context, null);
    }

    public CustomSpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_speedometer, this, true);

        mHorizontalScrollView = (CustomHorizontalScrollView) findViewById(R.id.horizontalScrollView_speedometer);
        mHorizontalScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            
            @Override
            public void onScrollChanged() {
                // Runs over every cell on each scroll change; a cell whose stored offset already
                // matches returns at once in scrollViewDidScroll.
                for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                     CustomSpeedometerContentView view = (CustomSpeedometerContentView)mLinearLayout.getChildAt(i);
                    scrollViewDidScroll(view);
                }

            }
        });
        mHorizontalScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                    // Consuming every touch keeps the strip from being dragged by hand, so only
                    // setSpeed moves it.
                    return true;

            }
        });
        mLinearLayout = (LinearLayout) findViewById(R.id.linLay_number_container);

        // rendering the numbers 0 to 99, padded with empty views on both sides
        for (int x = -3; x < 102; x++) {
            CustomSpeedometerContentView mContentView = new CustomSpeedometerContentView(context);
            if (x >= 0 && x < 100)
                mContentView.setNumberOnSpeedometer("" + x, context);
            mLinearLayout.addView(mContentView);
        }
    }


    public void setSpeed (float speed ){

        float offset = 0;

        // The first cell's width stands for every cell's width; before layout it is 0, so the
        // offset comes out as 0.
        View firstChild = mLinearLayout.getChildAt(0);

        float firstChildWidth = firstChild.getWidth();

        // Example: with 100-pixel cells, speed 30 gives (30+2)*100 + 21 = 3221 pixels, and any
        // speed under 0.05 counts as 0, giving 200 + 21 = 221.
        if (speed < 0.05F)
            offset += 2*firstChildWidth;
        else
            offset += (speed +2) * firstChildWidth;

        float added = (float) (firstChildWidth*0.21);

        offset +=  added;


        // The smooth scroll fires the scroll listener as it moves, and that listener resizes the
        // cells.
        mHorizontalScrollView.smoothScrollTo(Math.round(offset), 0);
    }


    private void scrollViewDidScroll(CustomSpeedometerContentView view) {

        // The stored offset stops a cell from being recomputed twice for the same scroll position.
        if (mHorizontalScrollView.getHorizontalScrollOffset() != view.getLastHandledHorizontalScrollOffset()) {

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            float x = location[0];


            float distanceToCenter = Math.abs(mHorizontalScrollView.getWidth() / 2 - x);
            // Cells more than a full strip width from the center are left alone, and their stored
            // offset is not updated, so they are checked again on the next scroll.
            if (distanceToCenter > mHorizontalScrollView.getWidth()) {
                return;
            }

            view.setLastHandledHorizontalScrollOffset(mHorizontalScrollView.getHorizontalScrollOffset());

            // Example: with a 1000-pixel strip, a cell at x=300 is 200 from the center, which is
            // 0.4 of the half width, so its size is 40 + 0.6*50 = 70.
            float distanceInPercent = distanceToCenter / (mHorizontalScrollView.getWidth() / 2);

            float fontSizeRange = MAX_FONT_SIZE - MIN_FONT_SIZE;
            float newTextSize = MIN_FONT_SIZE + (1 - distanceInPercent) * fontSizeRange;
            int newTextSizeInt = Math.round(newTextSize);


                // Cells beyond half the width would compute below 40, as low as -10 a full width
                // away, so their size is held at the minimum.
                if (newTextSizeInt < 40)
                    view.setTextSize(40);
                else {
                    view.setTextSize(newTextSizeInt);
                }

        }
    }
}
