/*
 * Wraps the app's BleService behind a singleton that other code uses to connect to the bound
 * device and send command frames. Every getInstance call re-reads the service from S23Application,
 * and the saved address and bind flag from AppSP, into static fields. Sends are posted with a 300
 * ms delay on a shared Handler. When a bound device is not connected, a send instead shows a toast
 * and calls reConnectDevice, which tears the link down and calls connectDevice again. Methods that
 * use the service return false or skip the service call while it is null.
 */
package com.prilavik.s23plus.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.service.BleService;
import com.prilavik.s23plus.utils.BleUtils;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.ToastUtils;
import com.orhanobut.logger.Logger;

public class BleFactory {

    private final static String TAG = BleFactory.class.getSimpleName();

    public static final String DEVICE_ADDRESS = "_DEVICE_ADDRESS";

    private static BleFactory instance;

    /**
     * The no-arg constructor binds this Handler to the Looper of the thread that first loads
     * BleFactory. getInstance(Handler) replaces it for all later posts.
     */
    private static Handler mHandler = new Handler();
    private static String mDeviceAddress;

    /**
     * This is refreshed by getInstance and reConnectDevice but not by sendData, so sendData acts
     * on the value from the last of those calls.
     */
    private static boolean sIsBinded;

    private static BleService mBleService;
    private static S23Application mS23App;

    private BleFactory() {

    }

    /**
     * It refreshes the service, address and bind flag on every call, not only the first.
     */
    public synchronized static BleFactory getInstance() {
        mS23App = S23Application.getInstance();
        mBleService = mS23App.getBleService();
        mDeviceAddress = AppSP.getDeviceAddress();
        sIsBinded = AppSP.isDeviceBinded();

        if (instance == null) {
            instance = new BleFactory();
        }
        return instance;
    }

    public synchronized static BleFactory getInstance(Handler handler) {
        getInstance();
        mHandler = handler;
        return instance;
    }

    public static boolean initialize() {
        return mBleService == null ? false : mBleService.initialize();
    }

    /**
     * It returns true once the frame is queued, not when it is delivered. The write runs 300 ms
     * later on mHandler, by which time the link may have dropped. While no device is bound, the
     * connection check is skipped.
     */
    public synchronized boolean sendData(final byte[] data) {
        boolean result = false;
        Logger.t(TAG).d("data: " + DataUtils.byteArray2String(data) + ", length: " + data.length);

        mDeviceAddress = AppSP.getDeviceAddress();

        if (mBleService != null) {
            if (!sIsBinded || mBleService.isConnected()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBleService.sendData2Device(data);
                        Log.d("SportDataManager", "--------------------------------开始同步数据：mBleService.sendData2Device(data)");
                    }
                }, 300);

                result = true;
            } else {
                // For a bound but disconnected device, the frame is dropped rather than retried.
                // The reconnect runs on the calling thread and includes a 300 ms sleep.
                ToastUtils.show(R.string.cant_not_connect_device);
                reConnectDevice(mDeviceAddress);
            }
        }
        return result;
    }

    /**
     * Unlike sendData, this needs a live connection even when no device is bound.
     */
    public synchronized boolean sendLargeData(final byte[] data) {
        boolean result = false;
        mDeviceAddress = AppSP.getDeviceAddress();

        if (mBleService != null) {
            if (mBleService.isConnected()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBleService.sendLargeData2Device(data);
                    }
                }, 300);

                result = true;
            } else {
                ToastUtils.show(R.string.cant_not_connect_device);
                reConnectDevice(mDeviceAddress);
            }
        }
        return result;
    }

    /**
     * A null or empty address is only logged. An existing connection is dropped first, and the
     * calling thread sleeps 300 ms before connect.
     */
    public synchronized boolean connectDevice(final String deviceAddress) {
        boolean result = false;
        if (mBleService == null) {
            Logger.t(TAG).e("BleService is null");
        } else {
            if (deviceAddress == null || deviceAddress.equals("")) {
                Logger.t(TAG).e("deviceAddress: " + deviceAddress);
            } else {
                if (isConnect()) {
                    disconnectDevice();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("qwert", "------mBleService.connect------------connectDevice:" + deviceAddress);
                result = mBleService.connect(deviceAddress);
            }
        }
        return result;
    }

    /**
     * Any exception from BleUtils.createBond is logged and swallowed, so callers see no failure.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            BleUtils.createBond(device.getClass(), device);
        } catch (Exception e) {
            Logger.t("connect_debug").e("Pair exception: " + e.getMessage());
        }
    }

    /**
     * This acts only when AppSP reports a bound device and the service is not connected; otherwise
     * it returns false. Because isConnect is false here, connectDevice skips its own
     * disconnect-and-sleep step.
     */
    public synchronized boolean reConnectDevice(String deviceAddress) {
        boolean result = false;
        sIsBinded = AppSP.isDeviceBinded();
        Logger.t(TAG).d("isConnect(): " + isConnect() + ", sIsBinded: " + sIsBinded);
        if (sIsBinded && !isConnect()) {
            disconnectDevice();
            close();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result = connectDevice(deviceAddress);
        }
        return result;
    }

    public synchronized void disconnectDevice() {
        if (mBleService != null) {
            mBleService.disconnect();
        }
    }

    public synchronized void close() {
        if (mBleService != null) {
            mBleService.close();
        }
    }

    public boolean isConnect() {
        return mBleService == null ? false : mBleService.isConnected();
    }

    public boolean isSyncing() {
        return mBleService == null ? false : mBleService.isSyncing();
    }

    public void getSupportedGattServices() {
        if (mBleService != null) {
            mBleService.getSupportedGattServices();
        }
    }

    public void enableNotification() {
        if (mBleService != null) {
            mBleService.enableNotification();
        }
    }

    /**
     * Connection checks and reconnecting are left to sendData, whose queued-or-not result is
     * returned.
     */
    public boolean syncDeviceTime() {
        boolean isOk = false;
        if (mBleService != null || isConnect()) {
            isOk = sendData(DeviceCmd.getInstance().getSetDeviceTimeData());
        }
        return isOk;
    }
}
