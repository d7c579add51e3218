/*
 * Lets tests connect the app to a StandInBand through Robolectric's Bluetooth shadows. attach
 * turns on the default adapter and hooks the device at ADDRESS, so the app's GATT connect to it
 * runs onConnect, which offers the band's service and wraps the app's GATT callback. Each write
 * the app makes is handed to the band. Each of the band's answers is posted to the main looper as
 * a notification, so it arrives only as that looper runs (for example under TestHost.idleFor).
 * cutAfter caps how many answers get through.
 */
package com.prilavik.s23plus;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.prilavik.band.StandInBand;
import com.prilavik.s23plus.service.BleService;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

/**
 * Joins the stand-in band to the app through Robolectric's Bluetooth shadows: a connect to its
 * address reaches it, each frame the app writes reaches it, and its answers come back to the app
 * as notifications on the main looper.
 */
public class BandLink {
    public static final String ADDRESS = "C0:FF:EE:00:23:01";
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final StandInBand mBand;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The number of answers still let through. Integer.MAX_VALUE means there is no cap in
     * practice.
     */
    private int mNotificationsLeft = Integer.MAX_VALUE;

    private BandLink(StandInBand band) {
        mBand = band;
    }

    /**
     * Must run before the app connects, because the interceptor is set on the device object for
     * ADDRESS. link is final so that the interceptor can reach it.
     */
    public static BandLink attach(StandInBand band) {
        final BandLink link = new BandLink(band);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        Shadows.shadowOf(adapter.getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(
                new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                    @Override
                    public void onNewGattConnection(BluetoothGatt gatt) {
                        link.onConnect(gatt);
                    }
                });
        return link;
    }

    /**
     * The band goes quiet after this many more notifications, as when it is carried out of range.
     */
    public void cutAfter(int notifications) {
        // Example: after cutAfter(2), a frame that draws three answers posts two of them. For the
        // third, the check sees 0 and stops the loop. Every later answer is dropped too, because
        // the count only falls.
        mNotificationsLeft = notifications;
    }

    private void onConnect(final BluetoothGatt gatt) {
        // Uses the UUIDs that BleService looks for. There is a notify characteristic, whose client
        // configuration descriptor the app writes to turn notifications on, and a write
        // characteristic that carries the app's frames.
        BluetoothGattService service = new BluetoothGattService(BleService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleService.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        final ShadowBluetoothGatt shadowGatt = Shadows.shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        // This is the callback the app passed to connectGatt. The wrapper set next forwards calls
        // to it.
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // The band gets its own copy of the written bytes. Its answers are built now but
                // delivered later.
                List<byte[]> answers = mBand.onFrame(characteristic.getValue().clone());
                for (final byte[] answer : answers) {
                    if (mNotificationsLeft-- <= 0) {
                        break;
                    }
                    // The answer is posted rather than called, so the app sees its write complete
                    // (just below) before any answer arrives.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The value is also set on the characteristic, so code that reads the
                            // characteristic, and not the bytes passed, sees the answer.
                            notify.setValue(answer);
                            app.onCharacteristicChanged(gatt, notify, answer);
                        }
                    });
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        // The connection is reported through the looper, so it comes after connectGatt has
        // returned to the app.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                shadowGatt.notifyConnection(ADDRESS);
            }
        });
    }
}
