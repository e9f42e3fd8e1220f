/*
 * Keeps one application instance, opens the database at startup and counts started activities to
 * tell foreground from background. The counter is updated from TorqTracActivity's onStart and
 * onStop. The 0-to-1 change restarts Bluetooth scanning and location tracking, and the 1-to-0
 * change stops them unless a trip is recording. A flag records which case happened, so a resume
 * only restarts services that were stopped.
 */
package com.melvaza.torqtrac;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.melvaza.torqtrac.bluetooth.BluetoothLeService;
import com.melvaza.torqtrac.bluetooth.BluetoothTorqTracManager;
import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.trips.TripRecordingManager;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.Utilities;

public class TorqTracApplication extends Application {
	
	private static TorqTracApplication instance;
	
	private int numberOfStartedActivities;
	/**
	 * Starts true so the very first activity start initializes Bluetooth and location.
	 */
	private boolean shouldRestartServicesOnNextResumeFromBackground = true;
	
	public TorqTracApplication(){
		instance = this;
		// The Application is constructed on the main thread, so this Handler posts to the main
		// looper.
		Utilities.mainThreadHandler = new Handler();
	}
    
	public static TorqTracApplication getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DataManager.get().createDatabaseAndOpenConnection(this);
	}
	
	public boolean isForeground(){
		return numberOfStartedActivities > 0;
	}
	
	public boolean isBackground(){
		return numberOfStartedActivities == 0;
	}

	public void notifyActivityStarted(TorqTracActivity activity){
		// Checked before the increment, so only the change from zero started activities triggers
		// the restart.
		if(numberOfStartedActivities == 0){
			performResumeFromBackgroundTasks();
		}
		++numberOfStartedActivities;
	}
	
	public void notifyActivityStopped(TorqTracActivity activity){
		// Decrement first, so the tasks run when the last started activity stops.
		--numberOfStartedActivities;
		if(numberOfStartedActivities == 0){
			performGoToBackgroundTasks();
		}
	}
	
	private void performResumeFromBackgroundTasks() {
		
		// False means the last background move left services running for a recording, so nothing
		// is restarted.
		if(shouldRestartServicesOnNextResumeFromBackground) {
			BluetoothTorqTracManager bluetoothManager = BluetoothTorqTracManager.get();
			bluetoothManager.initializeManager(this, Utilities.mainThreadHandler);
			
			Utilities.setBluetoothEnabled(bluetoothManager.isBluetoothEnabled());
			// Connection state is reset to false because scanning starts over from here.
			Utilities.setBluetoothConnected(false);
			
			bluetoothManager.startScanning();
			
			TorqTracLocationManager.get().startTrackingLocation();
		}
	}



	// services keep running in background while a trip is being recorded
	private void performGoToBackgroundTasks() {
		TripRecordingManager tripRecordingManager = TripRecordingManager.get();
		
		if(!tripRecordingManager.isRecording()) {
			stopService(new Intent(this, BluetoothLeService.class));
			BluetoothTorqTracManager.get().stopScanning();
			TorqTracLocationManager.get().stopTrackingLocation();
			shouldRestartServicesOnNextResumeFromBackground = true;
		} else {
			shouldRestartServicesOnNextResumeFromBackground = false;
		}
	}
}
