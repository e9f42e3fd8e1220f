/*
 * Splash screen that checks for Bluetooth LE and Google Play services and shows a warning dialog
 * when either is missing. Without a warning, onResume starts a short background wait. After that
 * wait it opens the main screen or the connection screen, depending on a saved flag. Dialog text
 * is handed over through static fields of Utilities, and the running instance is exposed through
 * startAct until it is destroyed.
 */
package com.melvaza.torqtrac;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.melvaza.torqtrac.prefs.PreferencesManager;
import com.melvaza.torqtrac.util.Utilities;
import com.melvaza.torqtrac.util.dialogs.ErrorDialogFragment;
import com.melvaza.torqtrac.util.dialogs.NotificationDialogFragment;

public class StartActivity extends TorqTracActivity {

	private static final String TAG = StartActivity.class.getSimpleName();
	private AsyncTask<Void, Void, Boolean> startMainActivity;
	private FragmentManager mFragmentManager;
	private NotificationDialogFragment bleDialog;
	public static Activity startAct;
	
	/**
	 * The dialog is created once per instance, so the isAdded check in onResume tests the same
	 * object that onCreate may have shown.
	 */
	public StartActivity(){
		mFragmentManager = getFragmentManager();
		bleDialog = new NotificationDialogFragment();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);
		// Static reference to the start screen instance that is currently running, until it is destroyed.
		startAct = this;

		TextView warningText = (TextView) findViewById(R.id.textView_warning);
		TextView warningHeader = (TextView) findViewById(R.id.textView_warning_header);
		TextViewCompat.setTextAppearance(warningText, R.style.RobotoRegular);
		TextViewCompat.setTextAppearance(warningHeader, R.style.RobotoRegular);
		warningText.setText(R.string.splashscreen_hint_text);

		// Play services are only checked when BLE is present, so the Utilities dialog fields are
		// filled by at most one branch.
		final boolean hasBleSupport = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		if (!hasBleSupport) {
			Utilities.dialogMessage = this.getString(R.string.ble_not_supported);
			Utilities.dialogPositiveButton = this.getString(R.string.generic_close);
			Utilities.dialogNegativeButton = this.getString(R.string.generic_finish);
			Utilities.dialogContext = this.getBaseContext();
			bleDialog.show(mFragmentManager, TAG);
		} else {

			// When services are missing, servicesConnected may already have shown Google's own
			// error dialog, and the warning dialog is shown on top of it.
			final boolean googleServicesPresent = servicesConnected();
			if (!googleServicesPresent) {
				Utilities.dialogMessage = this.getString(R.string.google_services_not_supported);
				Utilities.dialogPositiveButton = this.getString(R.string.generic_close);
				Utilities.dialogNegativeButton = this.getString(R.string.generic_finish);
				Utilities.dialogContext = this.getBaseContext();
				bleDialog.show(mFragmentManager, TAG);
			}
		}
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		// While a warning dialog shows, the user's answer decides where to go next.
		if (bleDialog.isAdded()) {
			return;
		}

		// A new task is built on each resume because an AsyncTask can only be executed once. It
		// also re-reads the saved flag.
		initializeMainActivityAsyncTask();
		startMainActivity.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropped once this screen is gone, so the finished splash can be freed.
		if (startAct == this) {
			startAct = null;
		}
	}


	private boolean servicesConnected() {
		boolean googleServicesPresent = false;

		// getErrorDialog may return null, for example when the problem cannot be resolved by the
		// user. In that case only the false result reports it.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS) {
			googleServicesPresent = true;
		} else {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
			if (dialog != null) {

				ErrorDialogFragment errorFragment = new ErrorDialogFragment();
				errorFragment.setDialog(dialog);
				errorFragment.show(getFragmentManager(), TAG);
			}
		}
		return googleServicesPresent;
	}

	// shows the splash screen briefly, then opens the main or connection screen
	private void initializeMainActivityAsyncTask() {
		// Read when the task is built, so the destination reflects the preference at this resume.
		// Missing means the connection screen is opened.
		final boolean hasSeenMainActivity = PreferencesManager.get().getBoolean("MainActivitySeen", false);
		startMainActivity = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				try {
					// The 700 ms wait runs off the main thread. An interruption only cuts it
					// short, and the returned value is ignored by onPostExecute.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (hasSeenMainActivity) {
					Intent in = new Intent(StartActivity.this, MainActivity.class);
					startActivity(in);
				} else {
					Intent in = new Intent(StartActivity.this, ConnectionScreenActivity.class);
					startActivity(in);
				}
				
				// Closes this splash and the activities below it in the task that share its
				// affinity, so Back does not return here.
				finishAffinity();
			}
		};
	}

}
