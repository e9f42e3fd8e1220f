/*
 * One cell of the speedometer strip: an inflated text view showing a number, plus the horizontal
 * scroll offset at which its size was last recomputed. The owning speedometer view reads and
 * writes that offset so it can skip cells already handled at the current scroll position. The
 * starting value of -1 means the cell has never been handled.
 */
package com.melvaza.torqtrac.util.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaza.torqtrac.R;

public class CustomSpeedometerContentView extends LinearLayout {

    private TextView numberText;
    private int lastHandledHorizontalScrollOffset = -1;

    public CustomSpeedometerContentView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_speedometer_content, this, true);

        numberText = (TextView) findViewById(R.id.textView_number_speedometer);

    }


    public void setNumberOnSpeedometer(String number, Context context)
    {
        numberText.setText(number);
    }


    /**
     * Passed to TextView.setTextSize, which treats the value as scaled pixels.
     */
    public void setTextSize(int size){
            numberText.setTextSize(size);
    }

    public int getLastHandledHorizontalScrollOffset() {
        return lastHandledHorizontalScrollOffset;
    }

    public void setLastHandledHorizontalScrollOffset(int lastHandledHorizontalScrollOffset) {
        this.lastHandledHorizontalScrollOffset = lastHandledHorizontalScrollOffset;
    }
}
