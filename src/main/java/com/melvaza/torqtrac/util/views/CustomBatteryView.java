/*
 * Compound view that inflates the battery layout into itself and shows one level both as a
 * progress bar and as a percent label. Any negative level becomes an empty bar with a placeholder
 * label. Other values pass through unchanged, so the bar's own maximum governs how larger values
 * are drawn.
 */
package com.melvaza.torqtrac.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaza.torqtrac.R;

public class CustomBatteryView extends RelativeLayout {

    private ProgressBar progressBar;
    private TextView textView;

    public CustomBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_battery, this, true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_battery_level);
        textView = (TextView) findViewById(R.id.textView_battery_status);
        textView.setTextAppearance(context, R.style.RobotoCondensedBold);
    }

    public void setBatteryLevel(int batteryLevel){

        // Example: -1 gives an empty bar and "-%"; 57 gives a bar at 57 and "57%".
        if (batteryLevel < 0){
            progressBar.setProgress(0);
            textView.setText("-%");
        }
        else {
            progressBar.setProgress(batteryLevel);
            textView.setText(batteryLevel + "%");
        }
    }
}
