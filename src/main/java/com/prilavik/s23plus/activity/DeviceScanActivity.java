/*
 * Runs the scan and bind screen as a small state machine driven by BLE callbacks. The scan
 * callback fills the list until a bind starts. From then on, mBindAddress and mIsBindSuccess tell
 * the connect and data callbacks which step of the handshake is running, and one delayed runnable
 * bounds the whole bind. Each outcome (confirmation, refusal, failed connect or timeout) goes
 * through bindFinish, which clears that state so later replies are ignored.
 */
package com.prilavik.s23plus.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.orhanobut.logger.Logger;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.adapter.BleDeviceAdapter;
import com.prilavik.s23plus.ble.BleDevice;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.ToastUtils;
import com.prilavik.s23plus.widget.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the bands a BLE scan finds. A row's bind button connects to that band and runs the bind
 * handshake: bind-begin, the band's bind-success reply, bind-end; then the address and the bound
 * state are stored, the watch id and firmware version are asked for and stored, and the screen
 * returns.
 */
public class DeviceScanActivity extends BaseActivity {
    /** As long as the other screens wait for the band's answer. */
    private static final long BIND_TIME_OUT = 12000;

    private ListView lv_device;
    /**
     * Holds one row per address. The adapter is given this same list and is told to redraw after
     * each change.
     */
    private List<BleDevice> mDeviceList = new ArrayList<BleDevice>();
    private BleDeviceAdapter mDeviceAdapter;
    private BluetoothLeScanner mScanner;
    private BleFactory mBleFactory;
    /** Address of the band being bound; null when no bind is running. */
    private String mBindAddress;
    /**
     * Set once the band confirms the bind. It gates the watch id and firmware branches, and it is
     * the result the timeout reports.
     */
    private boolean mIsBindSuccess;
    /**
     * Built with the activity, so the timeout runs on the looper of the thread that created it.
     */
    private Handler mHandler = new Handler();

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            BleDevice bleDevice = new BleDevice(device.getName(), device.getAddress(), result.getRssi());
            // A band seen before, matched by address, is replaced rather than added, so the list
            // holds no duplicates and shows the latest signal strength; a new address is appended
            // below.
            for (int i = 0; i < mDeviceList.size(); i++) {
                if (mDeviceList.get(i).getAddress().equals(device.getAddress())) {
                    mDeviceList.set(i, bleDevice);
                    mDeviceAdapter.notifyDataSetChanged();
                    return;
                }
            }
            mDeviceList.add(bleDevice);
            mDeviceAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.t(TAG).e("scan failed: " + errorCode);
        }
    };

    private final Runnable mBindTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // After the bind-success reply the timeout ends as a success, keeping the stored bind
            // even if the firmware version never arrives; before that reply it ends as a failure.
            bindFinish(mIsBindSuccess);
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_device_scan;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarText(getString(R.string.bind_device));
        setToolbarIcon();
        lv_device = getViewById(R.id.lv_device);
        mDeviceAdapter = new BleDeviceAdapter(this, R.layout.item_ble_device, mDeviceList);
        lv_device.setAdapter(mDeviceAdapter);
    }

    @Override
    protected void setListener() {
        mDeviceAdapter.setListener(new BleDeviceAdapter.OnDeviceBoundClickListener() {
            @Override
            public void OnDeviceBoundClick(BleDevice bleDevice, int position) {
                bindDevice(bleDevice);
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mBleFactory = BleFactory.getInstance();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth switched off, mScanner stays null; the list then
        // stays empty and stopScan does nothing.
        mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (mScanner == null) {
            Logger.t(TAG).e("no BLE scanner: Bluetooth is off");
        } else {
            mScanner.startScan(mScanCallback);
        }
    }

    private void stopScan() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            // Nulling the scanner means a bind followed by onDestroy stops the scan only once.
            mScanner = null;
        }
    }

    private void bindDevice(BleDevice bleDevice) {
        // Scanning stops before the connection is made, and nothing in this screen starts it
        // again, even after a failed bind.
        stopScan();
        mBindAddress = bleDevice.getAddress();
        mIsBindSuccess = false;
        showFlowerProgressDialog(this, R.string.binding);
        // The timer is posted before connecting, so a connection that never reports back still
        // ends the bind after 12000 ms.
        mHandler.postDelayed(mBindTimeOutRunnable, BIND_TIME_OUT);
        mBleFactory = BleFactory.getInstance();
        // The service only sets up its adapter by itself when a band is already bound.
        BleFactory.initialize();
        // A false return means the connect could not start, so the bind fails at once rather than
        // waiting for the timeout.
        if (!mBleFactory.connectDevice(mBindAddress)) {
            bindFinish(false);
        }
    }

    @Override
    public void onDeviceConnectSuccess(Intent intent) {
        super.onDeviceConnectSuccess(intent);
        // A connect outside a bind, or one after the band has already confirmed, sends nothing.
        if (mBindAddress != null && !mIsBindSuccess) {
            mBleFactory.sendData(DeviceCmd.getInstance().getBeginBindData());
        }
    }

    @Override
    public void onDeviceDataReceive(Intent intent, byte[] data) {
        super.onDeviceDataReceive(intent, data);
        // Replies are read only during a bind. The length check covers the reads of bytes 1, 2 and
        // 5 below.
        if (mBindAddress == null || data == null || data.length < 6) {
            return;
        }
        // The whole reply must equal the bind-success frame byte for byte.
        if (Arrays.equals(data, DeviceCmd.BLESendCMD.BleReceiveCMD.RECEIVE_CMD_BIND_SUCCESS)) {
            mIsBindSuccess = true;
            mBleFactory.sendData(DeviceCmd.BLESendCMD.CMD_BIND_END);
            AppSP.setDeviceAddress(mBindAddress);
            AppSP.setIsDeviceBinded(true);
            // getInstance reloads the factory's bound flag and address.
            mBleFactory = BleFactory.getInstance();
            mBleFactory.sendData(DeviceCmd.BLESendCMD.CMD_QUERY_WATCH_ID);
            mBleFactory.sendData(DeviceCmd.BLESendCMD.CMD_QUERY_FIRMWARE_VERSION);
        } else if (mIsBindSuccess && data[1] == DeviceCmd.Action.QUERY_WATCH_ID && data[2] == (byte) 0x80) {
            // Once the bind is confirmed, a frame with the watch id action at byte 1 and 0x80 at
            // byte 2 has its text stored.
            AppSP.setWatchId(getText(data));
        } else if (mIsBindSuccess && data[1] == DeviceCmd.Action.QUERY_FIRMWARE_VERSION && data[2] == (byte) 0x80) {
            // The firmware version answer is the last step, so storing it ends the bind as a
            // success.
            AppSP.setFirmwareVersion(getText(data));
            bindFinish(true);
        } else if (!mIsBindSuccess && data[1] == 0x01 && data[2] == 0x71
                && data[5] == DeviceCmd.Action.BIND_BEGIN) {
            // Before confirmation, a frame with these bytes and the bind-begin action at byte 5
            // ends the bind as refused.
            bindFinish(false);
        }
    }

    /**
     * The text a query reply carries: its payload (length at bytes 3-4) as ASCII.
     */
    private static String getText(byte[] data) {
        // The length DataUtils reads from bytes 3 and 4 is capped by the frame's own size, so a
        // short frame cannot be read past its end. For example, a 12-byte frame claiming 10 bytes
        // gives min(10, 6) = 6, which covers bytes 5 to 10.
        int length = Math.min(DataUtils.byteArray2Int(data, 3, 2, true), data.length - 6);
        return new String(data, 5, length).trim();
    }

    /**
     * Returns once bound (the queries' answers stored or timed out); after a refused or
     * unanswered bind the link is dropped and the list stays for another try.
     */
    private void bindFinish(boolean success) {
        // Cancelling the timer first keeps it from calling this method a second time after a reply
        // has already ended the bind.
        mHandler.removeCallbacks(mBindTimeOutRunnable);
        dismissFlowerProgressDialog();
        // Clearing the address makes the callbacks ignore any reply that arrives later.
        mBindAddress = null;
        if (success) {
            ToastUtils.show(R.string.bind_success);
            finish();
        } else {
            mBleFactory.disconnectDevice();
            mBleFactory.close();
            // The failure dialog appears only while isActive() holds; otherwise the only sign of
            // the failure is the dropped link.
            if (isActive()) {
                DialogUtils.showMsgDialog(this, R.drawable.icon_error, R.string.bind_fail);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a scan that is still running and drops any pending timeout, so the timeout cannot
        // run against a destroyed screen.
        stopScan();
        mHandler.removeCallbacks(mBindTimeOutRunnable);
        super.onDestroy();
    }
}
