package com.melvaza.torqtrac;

import android.support.v7.app.AppCompatActivity;

import com.melvaza.torqtrac.bluetooth.BluetoothTorqTracManager;
import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.trips.TripRecordingManager;
import com.melvaza.torqtrac.trips.TripState;
import com.melvaza.torqtrac.util.Utilities;

/**
 * Base class for all screens. Its start and stop calls feed the application's count of started
 * activities, which decides foreground or background.
 */
public class TorqTracActivity extends AppCompatActivity {

	@Override
	protected void onStart()
	{
		super.onStart();
		// This is reported before the overlay update, so the app already counts as foreground at
		// that point.
		TorqTracApplication.getInstance().notifyActivityStarted(this);

		// update visibility of locationservice error banner
		Utilities.updateErrorOverlayVisibility();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The count has to be decremented before isBackground() is checked just below. Otherwise
		// the last activity to stop would never stop the services.
		TorqTracApplication.getInstance().notifyActivityStopped(this);

		// stop all services if application is now in background and trip is stopped or paused
		TripRecordingManager tripRecordingManager = TripRecordingManager.get();
		if(TorqTracApplication.getInstance().isBackground())
		{
			if (tripRecordingManager.getCurrentTripState()==TripState.STOPPED || tripRecordingManager.getCurrentTripState()== TripState.PAUSED) {
				stopLocationTrackingCompletelyWhileAppInBackground();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// resume all services if app is in foreground and trip is stopped or paused
		TripRecordingManager tripRecordingManager = TripRecordingManager.get();
		if(TorqTracApplication.getInstance().isForeground()) {
			// While a trip is recording, the services are already running, so only the stopped and
			// paused states restart them here.
			if (tripRecordingManager.getCurrentTripState()==TripState.STOPPED || tripRecordingManager.getCurrentTripState()== TripState.PAUSED) {
				startLocationTrackingWhileAppInForeground();
			}
		}
	}

	// Special version that really stops all location tracking. Useful if the app is in background, and the trip is stopped, so
	// there is no use in keeping this running
	private void stopLocationTrackingCompletelyWhileAppInBackground(){

		TorqTracLocationManager torqTracLocationManager = TorqTracLocationManager.get();
		BluetoothTorqTracManager bluetoothTorqTracManager = BluetoothTorqTracManager.get();
		torqTracLocationManager.stopTrackingLocation();
		bluetoothTorqTracManager.stopScanning();

	}

	private void startLocationTrackingWhileAppInForeground(){

		TorqTracLocationManager torqTracLocationManager = TorqTracLocationManager.get();
		BluetoothTorqTracManager bluetoothTorqTracManager = BluetoothTorqTracManager.get();
		// Scanning is started before location tracking, which is the reverse of the stop order.
		bluetoothTorqTracManager.startScanning();
		torqTracLocationManager.startTrackingLocation();//start location service

	}

}
