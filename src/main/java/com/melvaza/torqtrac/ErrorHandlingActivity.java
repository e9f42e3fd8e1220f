/*
 * Explains the current problem to the user with a title holding an error code, a cause text and a
 * what-to-do text. onCreate wires up the layout, the close button, the status bar colour and a
 * website button. onStart runs each time the screen becomes visible and fills the texts from the
 * first condition that matches, in a fixed order: Bluetooth off, Bluetooth not connected, a stored
 * error code from Utilities, then location off. If none matches, the text views keep what the
 * layout gave them.
 */
package com.melvaza.torqtrac;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaza.torqtrac.util.Constants;
import com.melvaza.torqtrac.util.Utilities;

public class ErrorHandlingActivity extends TorqTracActivity{

    //ui elements
    private TextView textViewErrorTitle;
    private TextView textViewErrorCauseDescription;
    private TextView textViewErrorSolutionDescription;
    private RelativeLayout closeImageButton;
    private Context mContext;
    private Toolbar mToolBar;
    private String url = "www.vendor.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_handling);
        mContext = getBaseContext();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The up arrow is hidden, so the close button is the in-screen way out.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //adapt layout
        closeImageButton = (RelativeLayout) findViewById(R.id.closeImageButtonContainer);
        textViewErrorTitle = (TextView) findViewById(R.id.textView_error_title);
        textViewErrorCauseDescription = (TextView) findViewById(R.id.textView_error_information);
        textViewErrorSolutionDescription = (TextView) findViewById(R.id.textView_error_solution);

        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this screen and returns to the previous one in the back stack.
                finish();
            }
        });

        //draw the status bar background in the app color
        Window window = getWindow();
        // Drawing the system bar background and clearing translucent status are both needed for
        // the status bar colour to show. setStatusBarColor exists only from API 21, hence the
        // version check.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.orange));

        Button webButton = (Button) findViewById(R.id.websiteButton);
        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //check for errors which have occurred
        if (Utilities.isBluetoothEnabled() == false) {
            //bluetooth is deactivated
            textViewErrorTitle.setText(getResources().getString(R.string.error_title_code).replace("%d", Constants.ERROR_CODE_BLUETOOTH_DISABLED));
            textViewErrorCauseDescription.setText(R.string.error_cause_text_10999);
            textViewErrorSolutionDescription.setText(R.string.error_what_to_do_text_10999);
        } else if (Utilities.isBluetoothConnected() == false) {
            //bluetooth is disconnected
            textViewErrorTitle.setText(getResources().getString(R.string.error_title_code).replace("%d", Constants.ERROR_CODE_BLUETOOTH_DISCONNECTED));
            textViewErrorCauseDescription.setText(R.string.error_cause_text_10997);
            textViewErrorSolutionDescription.setText(R.string.error_what_to_do_text_10997);
        } else if (Utilities.getErrorCode() != 0) {
            //display error code
            int errorCode = Utilities.getErrorCode();
            try {
                textViewErrorTitle.setText(getResources().getString(R.string.error_title_code).replace("%d", "" + errorCode));
                // The resource name is built from the code: code 42 looks up
                // "error_cause_text_42". If no such string exists, getIdentifier returns 0 and
                // setText throws Resources.NotFoundException. The catch only logs it, so the title
                // already set stays, and the texts not yet set keep their previous content.
                textViewErrorCauseDescription.setText(getResources().getIdentifier("error_cause_text_" + errorCode, "string", getPackageName()));
                textViewErrorSolutionDescription.setText(getResources().getIdentifier("error_what_to_do_text_" + errorCode, "string", getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Utilities.isLocationEnabled() == false) {
            //location is not enabled
            textViewErrorTitle.setText(getResources().getString(R.string.error_title_code).replace("%d", Constants.ERROR_CODE_LOCATION_DISABLED));
            textViewErrorCauseDescription.setText(R.string.error_cause_text_10998);
            textViewErrorSolutionDescription.setText(R.string.error_what_to_do_text_10998);
        }
    }
}
