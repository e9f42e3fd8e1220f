/*
 * Compound row view for a place. It reads title, time, distance and color strings from XML
 * attributes, inflates the place layout into itself, and shows them in three styled text views and
 * a background color. The string fields mirror what is displayed: each setter stores its value and
 * pushes it to the child view, and each getter returns the stored value. The snippet is only
 * stored for callers and is never shown by this view.
 */
package com.melvaza.torqtrac.util.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.util.PlaceColorUtil;

public class CustomPlaceView extends LinearLayout {

    private TextView title;
    private TextView distance;
    private TextView time;
    private RelativeLayout relativeLayout;
    private Context mContext;

    private String titleText;
    private String timeText;
    private String distanceText;
    private String colorValue;
    private String snippet;

    public CustomPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attributes are read and the TypedArray recycled before inflation; any attribute missing
        // from the XML comes back as null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomPlaceView, 0, 0);
        titleText = a.getString(R.styleable.CustomPlaceView_title);
        timeText = a.getString(R.styleable.CustomPlaceView_time);
        distanceText = a.getString(R.styleable.CustomPlaceView_distance);
        colorValue = a.getString(R.styleable.CustomPlaceView_color);

        a.recycle();


        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_place, this, true);

        relativeLayout = (RelativeLayout) findViewById(R.id.relLay);

        title = (TextView) findViewById(R.id.textView_placeTitle);
        TextViewCompat.setTextAppearance(title, R.style.RobotoRegular);
        time = (TextView) findViewById(R.id.textView_placeTime);
        TextViewCompat.setTextAppearance(time, R.style.RobotoItalic);
        distance = (TextView) findViewById(R.id.textView_placeDistance);
        TextViewCompat.setTextAppearance(distance, R.style.RobotoItalic);

        // The XML attributes are shown like the values given later through the setters.
        setTitleText(titleText);
        setTimeText(timeText);
        setDistanceText(distanceText);
        // A null color is skipped so the layout's own background stays, while null text values
        // simply clear their text views.
        if (colorValue != null)
            setColorValue(colorValue);


    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        // The null check covers a call made before the child views are looked up; then only the
        // field is updated.
        if (title != null)
            title.setText(titleText);
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
        if (time != null)
            time.setText(timeText);
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
        if (distance != null)
            distance.setText(distanceText);
    }

    public String getColorValue() {
        return colorValue;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
        // The color string is converted to a background color by PlaceColorUtil, using the context
        // saved at construction.
        if (relativeLayout != null)
            relativeLayout.setBackgroundColor(PlaceColorUtil.getPlacesBackgroundColorBasedOnPlaceColor(mContext, colorValue));
    }

    public void setSnippet(String snippet){
        this.snippet = snippet;
    }

    public String getSnippet (){
        return snippet;
    }
}
