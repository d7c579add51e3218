/*
 * Static helpers around the default Bluetooth adapter: reading and switching whether it is on, and
 * starting a bond with a device through a createBond method found by reflection.
 */
package com.prilavik.s23plus.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BleUtils {

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as off here.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Switches the adapter on or off; true when it is already in that state or the switch started.
     */
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        // Asking for the state the adapter already has returns true at once, without calling
        // enable or disable.
        if (adapter.isEnabled() == enable) {
            return true;
        }
        return enable ? adapter.enable() : adapter.disable();
    }

    public static boolean createBond(Class btClass, BluetoothDevice device) throws Exception {
        // getMethod finds only public methods, so btClass must expose a public no-argument
        // createBond; lookup and invoke failures reach the caller as exceptions.
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(device);
    }
}
