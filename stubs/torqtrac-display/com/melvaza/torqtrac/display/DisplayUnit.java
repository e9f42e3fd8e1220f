// Stand-in for the motor's display unit (a Bluetooth LE device), played through Robolectric's
// Bluetooth shadows for the tests and the start command.
package com.melvaza.torqtrac.display;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the motor's display unit, the Bluetooth LE device that the app connects to. It
 * plays the device through Robolectric's Bluetooth shadows: advertises its display service,
 * accepts the GATT connection, offers the service with its two characteristics and sends them
 * as notifications in the display's byte layout (little-endian, unsigned):
 * DISPLAY_1 (8 bytes): 0-1 master error code, 2 battery charge %, 3-4 battery power W, 5-6 GPS
 * speed in 1/100 knot, 7 flags (bit0 charge valid, bit1 speed valid, bit2 range miles valid,
 * bit3 range minutes valid); DISPLAY_2 (4 bytes): 0-1 range in 1/10 NM, 2-3 range in minutes.
 */
public class DisplayUnit {

    private static final UUID SERVICE = UUID.fromString("746f7271-7472-6163-5f64-6973706c6179");
    private static final UUID DISPLAY_1 = UUID.fromString("746f7271-7472-6163-5f64-6973706c5f31");
    private static final UUID DISPLAY_2 = UUID.fromString("746f7271-7472-6163-5f64-6973706c5f32");
    /** Client Characteristic Configuration: the app writes it to subscribe. */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final BluetoothGattService service =
            new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic display1 = characteristic(DISPLAY_1);
    private final BluetoothGattCharacteristic display2 = characteristic(DISPLAY_2);
    /** The app's side of the current link, null before the first connection. */
    private BluetoothGatt gatt;

    /** @param address Bluetooth address such as "12:34:56:78:9A:BC" (upper case hex). */
    public DisplayUnit(String address) {
        this.address = address;
        service.addCharacteristic(display1);
        service.addCharacteristic(display2);
    }

    /**
     * Switches the phone's Bluetooth on (with LE) and the display on: from now on it advertises
     * (a scan finds it at once) and accepts each GATT connection the app makes to it.
     */
    public void switchOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        ByteBuffer advertisement = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[] {2, 0x01, 0x06})   // flags: LE general discoverable, no BR/EDR
                .put(new byte[] {17, 0x07})        // complete list of 128-bit service UUIDs
                .putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(advertisement.array()), -60, SystemClock.elapsedRealtimeNanos()));
    }

    /**
     * Sends one reading: DISPLAY_2 (range) first, then DISPLAY_1.
     *
     * @return false if no link is up or the app has not subscribed to both characteristics.
     */
    public boolean send(int errorCode, int chargePercent, int powerWatts, float speedKnots,
            float rangeNauticalMiles, int rangeMinutes, boolean chargeValid, boolean speedValid,
            boolean rangeMilesValid, boolean rangeMinutesValid) {
        int flags = (chargeValid ? 1 : 0) | (speedValid ? 2 : 0) | (rangeMilesValid ? 4 : 0) | (rangeMinutesValid ? 8 : 0);
        boolean sent = notify(display2, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) Math.round(rangeNauticalMiles * 10)).putShort((short) rangeMinutes).array());
        return notify(display1, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) errorCode).put((byte) chargePercent).putShort((short) powerWatts)
                .putShort((short) Math.round(speedKnots * 100)).put((byte) flags).array()) && sent;
    }

    /** The link drops (e.g. out of range): the app is told it is disconnected. */
    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** Offers the service to a new connection and accepts it a moment later, as a device does. */
    private void accept(final BluetoothGatt newGatt) {
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(display1);
        shadowOf(newGatt).allowCharacteristicNotification(display2);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shadowOf(newGatt).isClosed()) {
                gatt = newGatt;
                shadowOf(newGatt).notifyConnection(address);
            }
        });
    }

    private boolean notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (gatt == null || !shadowOf(gatt).isConnected() || !Arrays.equals(
                characteristic.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
        return true;
    }
}
