/*
 * Shows a spinner while the Bluetooth link is being made, and waits for local broadcasts from the
 * connection side. A "SuccessfulConnection" broadcast opens MainActivity and closes this screen.
 * An "UnsuccessfulConnection" one starts BluetoothLeService again, so the screen keeps waiting.
 * The receiver lives from onCreate to onDestroy, and Back closes the whole task rather than this
 * screen alone.
 */
package com.melvaza.torqtrac;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.melvaza.torqtrac.bluetooth.BluetoothLeService;

import java.util.Observable;
import java.util.Observer;

/**
 * This class represents the Connection Screen.
 * It is shown while the TorqTrac device is being
 * connected via bluetooth.
 *
 */
public class ConnectionScreenActivity extends TorqTracActivity implements Observer {
    /**
     * Set to the newest instance on each onCreate, so code outside the class can reach the current
     * connection screen without being handed a reference.
     */
    public static Activity act;
    private ProgressBar bluetoothSpinner;
    private BroadcastReceiver rec;
    private String url = "www.vendor.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // static reference to the current connection screen
        act = this;

        setContentView(R.layout.activity_connection_screen);
        bluetoothSpinner = (ProgressBar) findViewById(R.id.progressBar1);
        bluetoothSpinner.setVisibility(View.VISIBLE);

        // One receiver serves both actions and branches on the action string.
        rec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //we can proceed to the main screen
                if (intent.getAction().equals("SuccessfulConnection")) {
                    Intent in = new Intent(ConnectionScreenActivity.this, MainActivity.class);
                    // Calling finish after starting MainActivity means Back on the main screen
                    // does not return here.
                    startActivity(in);
                    finish();
                } else if (intent.getAction().equals("UnsuccessfulConnection")) {
                    //if it fails, run the bluetooth background service again
                    startService(new Intent(ConnectionScreenActivity.this, BluetoothLeService.class));
                }
            }
        };

        // The same receiver is registered twice, once per action, and the single
        // unregisterReceiver call in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(rec, new IntentFilter("SuccessfulConnection"));
        LocalBroadcastManager.getInstance(this).registerReceiver(rec, new IntentFilter("UnsuccessfulConnection"));

        Button webButton = (Button) findViewById(R.id.webSiteButton);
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

    /**
     * Unregisters the broadcast receiver.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rec);
        super.onDestroy();
    }

    /**
     * Ensures that the application closes completely.
     */
    @Override
    public void onBackPressed() {
        // Finishes every activity below this one in the same task, so leaving the connection
        // screen quits the app instead of showing an earlier screen.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
