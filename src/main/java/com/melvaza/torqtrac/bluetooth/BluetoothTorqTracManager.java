package com.melvaza.torqtrac.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.ParcelUuid;

import com.melvaza.torqtrac.prefs.PreferencesManager;
import com.melvaza.torqtrac.util.Constants;

import java.util.Collections;

/**
 * Scans for the display unit (a device advertising the display service; once an address is
 * stored, only that device). On a hit it stops scanning, stores the address and starts
 * {@link BluetoothLeService}, which connects to it.
 */
public class BluetoothTorqTracManager {

    private static BluetoothTorqTracManager instance;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner scanner;
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            stopScanning();
            PreferencesManager.get().putString(Constants.VALUE_DEVICE_ADDRESS, result.getDevice().getAddress());
            context.startService(new Intent(context, BluetoothLeService.class));
        }
    };

    public static BluetoothTorqTracManager get() {
        if (instance == null) {
            instance = new BluetoothTorqTracManager();
        }
        return instance;
    }

    /**
     * Takes the context and adapter anew on each call (the adapter may have changed meanwhile).
     * The handler is not needed: scan results already arrive on the main thread.
     */
    public void initializeManager(Context context, Handler handler) {
        this.context = context;
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        scanning = false;
    }

    /**
     * @return false also when the device has no Bluetooth at all.
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void startScanning() {
        if (!isBluetoothEnabled()) {
            return;
        }
        // A running scan is restarted, so it follows a changed stored address (the settings' reset).
        stopScanning();
        ScanFilter.Builder filter = new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString(Constants.SERVICE_DISPLAY_UUID));
        String address = PreferencesManager.get().getString(Constants.VALUE_DEVICE_ADDRESS, null);
        if (address != null) {
            filter.setDeviceAddress(address);
        }
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        // Set before starting: a result may be delivered from within startScan.
        scanning = true;
        scanner.startScan(Collections.singletonList(filter.build()), new ScanSettings.Builder().build(), scanCallback);
    }

    public void stopScanning() {
        // stopScan throws once Bluetooth is off; the scan has ended with it then.
        if (scanning && isBluetoothEnabled()) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }
}
