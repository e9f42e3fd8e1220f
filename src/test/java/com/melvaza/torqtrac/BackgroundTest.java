package com.melvaza.torqtrac;

import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;

import com.melvaza.torqtrac.bluetooth.BluetoothLeService;
import com.melvaza.torqtrac.trips.TripRecordingManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Coming to the front starts scanning and location; leaving stops them unless recording. */
public class BackgroundTest extends AppTestBase {

	private ShadowBluetoothLeScanner scanner;
	private ShadowLocationManager location;
	private ActivityController<MainActivity> main;

	/** Bluetooth on but no display near: the scan keeps running. */
	@Before
	public void comeToTheFront() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		scanner = shadowOf(adapter.getBluetoothLeScanner());
		location = shadowOf(app.getSystemService(LocationManager.class));
		main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, scanner.getScanCallbacks().size());
		assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void leavingStopsScanningAndLocation() {
		main.pause().stop();
		assertEquals(0, scanner.getScanCallbacks().size());
		assertEquals(0, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void leavingWhileRecordingKeepsThem() {
		TripRecordingManager.get().startTripRecording();
		main.pause().stop();
		assertEquals(1, scanner.getScanCallbacks().size());
		assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertNull(shadowOf(app).getNextStoppedService());
	}
}
