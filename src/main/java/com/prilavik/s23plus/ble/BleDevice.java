/*
 * Carries what the scan callback reads from one result; the scan screen matches entries by address
 * and replaces an entry when its band is seen again.
 */
package com.prilavik.s23plus.ble;

/**
 * One band found by a scan.
 */
public class BleDevice {
    public String deviceName;
    private String address;
    private int rssi;

    public BleDevice(String deviceName, String address, int rssi) {
        this.deviceName = deviceName;
        this.address = address;
        this.rssi = rssi;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }
}
