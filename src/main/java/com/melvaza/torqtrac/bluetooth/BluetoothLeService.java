package com.melvaza.torqtrac.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaza.torqtrac.prefs.PreferencesManager;
import com.melvaza.torqtrac.smoothing.SmoothingManager;
import com.melvaza.torqtrac.util.Constants;
import com.melvaza.torqtrac.util.Utilities;

import java.util.UUID;

/**
 * Keeps the GATT connection to the display unit at the stored address and turns its
 * notifications into {@link MelvazaBusMessage}s for the {@link SmoothingManager}. Tells the
 * screens "SuccessfulConnection", "UnsuccessfulConnection" and "ConnectionLost" by local
 * broadcast. GATT callbacks come on a binder thread, so their results are handled on the main
 * thread.
 */
public class BluetoothLeService extends Service {

    private static final UUID SERVICE_DISPLAY = UUID.fromString(Constants.SERVICE_DISPLAY_UUID);
    private static final UUID DISPLAY_1 = UUID.fromString(Constants.CHARACTERISTIC_DISPLAY_1_UUID);
    private static final UUID DISPLAY_2 = UUID.fromString(Constants.CHARACTERISTIC_DISPLAY_2_UUID);

    private BluetoothGatt bluetoothGatt;
    /** True from "SuccessfulConnection" until the link drops. */
    private boolean connected;
    /** Latest DISPLAY_2 value; null before the first one. */
    private byte[] display2Value;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Utilities.mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDisconnected(gatt);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            enableNotification(gatt, DISPLAY_1);
        }

        /**
         * One GATT operation at a time: DISPLAY_2 is subscribed once DISPLAY_1's write is done.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getCharacteristic().getUuid().equals(DISPLAY_1)) {
                enableNotification(gatt, DISPLAY_2);
            } else {
                Utilities.mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connected = true;
                        Utilities.setBluetoothConnected(true);
                        Utilities.startTimer();
                        notifyScreens(Constants.SUCCESSFUL_CONNECTION);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue();
            Utilities.mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (uuid.equals(DISPLAY_2)) {
                        display2Value = value;
                    } else if (uuid.equals(DISPLAY_1)) {
                        // data on the link: connected again, also after the watchdog marked it lost
                        Utilities.setBluetoothConnected(true);
                        SmoothingManager.get().addMessage(new MelvazaBusMessage(value, display2Value));
                        // restart the watchdog that marks the link lost after 20 s without data
                        Utilities.stopTimer();
                        Utilities.startTimer();
                    }
                }
            });
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started again while a connection exists or is being made: nothing to do.
        if (bluetoothGatt == null) {
            String address = PreferencesManager.get().getString(Constants.VALUE_DEVICE_ADDRESS, null);
            if (address != null) {
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                bluetoothGatt = bluetoothManager.getAdapter().getRemoteDevice(address)
                        .connectGatt(this, false, gattCallback);
            }
            if (bluetoothGatt == null) {
                notifyScreens(Constants.UNSUCCESSFUL_CONNECTION);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void enableNotification(BluetoothGatt gatt, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE_DISPLAY).getCharacteristic(characteristicUuid);
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(Constants.DESCRIPTOR));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * A drop before the connection was made is a failed connection; the gatt is closed either
     * way, so the next start connects anew.
     */
    private void onDisconnected(BluetoothGatt gatt) {
        gatt.close();
        if (gatt == bluetoothGatt) {
            bluetoothGatt = null;
        }
        if (connected) {
            connected = false;
            Utilities.stopTimer();
            Utilities.setBluetoothConnected(false);
            SmoothingManager.get().clearMessages();
            notifyScreens(Constants.CONNECTION_LOST);
        } else {
            notifyScreens(Constants.UNSUCCESSFUL_CONNECTION);
        }
    }

    private void notifyScreens(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }
}
