/*
 * Tab title view that inflates the action bar tab layout into itself and styles its title in
 * italic. It picks the setTextAppearance overload by API level, because the style-only form exists
 * from API 23 on. setText sets the title and forces its color to white each time, so any color
 * from the style is overridden.
 */
package com.melvaza.torqtrac.util.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaza.torqtrac.R;

public class CustomTabTextView extends RelativeLayout {

    private TextView textView;
    private RelativeLayout relativeLayout;
    private Context mContext;

    public CustomTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CustomTabTextView, 0, 0);

        a.recycle();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.actionbar_navigation_tab, this, true);

        relativeLayout = (RelativeLayout) findViewById(R.id.rl);



        textView = (TextView) findViewById(R.id.action_custom_title);

        if (Build.VERSION.SDK_INT < 23) {
            textView.setTextAppearance(mContext, R.style.RobotoItalic);
        } else {
            textView.setTextAppearance(R.style.RobotoItalic);
        }

    }

    public void setText(CharSequence text){
        textView.setText(text);
        // The color is resolved from resources through ContextCompat, using the context kept at
        // construction.
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));

    }

}
