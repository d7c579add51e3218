/*
 * Lets the user unbind the paired watch and resets the app's stored state. A tap when AppSP
 * reports a bound device shows a confirm dialog. Confirming sends the unbind command over BLE,
 * clears the in-memory today and sport-mode data, and shows a progress dialog. It also starts a
 * worker thread that wipes preferences, database tables and cached files. That thread schedules
 * message 4 on mHandler 1500 ms later and broadcasts "clear_data". The handler then closes the BLE
 * link, shows a success dialog and finishes the activity 2000 ms later. When no device is bound,
 * the tap goes to DeviceScanActivity instead.
 */
package com.prilavik.s23plus.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.entity.Alarm;
import com.prilavik.s23plus.entity.GeneralData;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.entity.SportGroup;
import com.prilavik.s23plus.utils.DataCleanUtils;
import com.prilavik.s23plus.utils.L;
import com.prilavik.s23plus.widget.DialogUtils;

import org.litepal.crud.DataSupport;

public class UnPairActivity extends BaseActivity {
    private Button bt_unpair;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mDevice;
    private boolean mIsDeviceBinded;
    private String mDeviceAddress;
    private BleFactory mBleFactory;
    /**
     * Message 4 is posted 1500 ms after the clearing thread has done its reset work, so the
     * disconnect and success dialog follow the clearing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    dismissFlowerProgressDialog();
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    mDeviceAddress = AppSP.getDeviceAddress();
                    // getRemoteDevice throws IllegalArgumentException if the stored address is not
                    // a valid Bluetooth address, and that would stop the handler before the BLE
                    // close and the success dialog.
                    mDevice = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
                    if (mBleFactory != null) {
                        // disconnectDevice is called again whether or not isConnect returned true,
                        // and close follows both calls.
                        if (mBleFactory.isConnect()) {
                            mBleFactory.disconnectDevice();
                        }
                        mBleFactory.disconnectDevice();
                        mBleFactory.close();
                    }

                    // The success dialog, and with it the delayed finish, happens only while
                    // isActive() returns true.
                    if (isActive()) {
                        final Dialog successDialog = DialogUtils.showMsgDialog(UnPairActivity.this, R.drawable.icon_ok, R.string.success);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // finish runs only if the dialog is still showing after 2000 ms,
                                // so a dialog already dismissed by then leaves the activity open.
                                if (successDialog != null && successDialog.isShowing()) {
                                    successDialog.dismiss();
                                    finish();
                                }
                            }
                        }, 2000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_unpair;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarText(getString(R.string.device_name));
        setToolbarIcon();
        bt_unpair = (Button) findViewById(R.id.bt_unpair);
    }

    @Override
    protected void setListener() {
        registerClickListener(bt_unpair);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // These values are cached at setup, but onClick reads the binding flag again, so a change
        // after the screen opened is still honoured.
        mIsDeviceBinded = AppSP.isDeviceBinded();
        mBleFactory = BleFactory.getInstance();
        mDeviceAddress = AppSP.getDeviceAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_unpair:
                mIsDeviceBinded = AppSP.isDeviceBinded();
                if (mIsDeviceBinded) {
                    unbindDevice();
                } else {
                    // With no bound device, no confirm dialog, BLE command or reset work happens
                    // on this path.
                    forwardAndFinish(DeviceScanActivity.class);
                }
                break;
        }
    }

    private void unbindDevice() {
        DialogUtils.showUnBindDeviceDialog(UnPairActivity.this, new DialogUtils.OnDeviceUnbindDialogClickListener() {
            @Override
            public void onDeviceUnbindClick() {
                // The unbind command is sent before any local state is cleared, and nothing below
                // waits for a reply from the device.
                mBleFactory.sendData(DeviceCmd.BLESendCMD.CMD_UNBIND);
                // The preference writes, table deletes and file cleanup run off the UI thread
                // while the progress dialog is shown.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * 解除绑定：清空sp中的数值
                         */
                        AppSP.setFirmwareVersion("");
                        AppSP.setWatchId("");
                        /**
                         * 解除绑定：清空数据库中的数据
                         */
                        DataSupport.deleteAll(Alarm.class);
                        DataSupport.deleteAll(SportData.class);
                        DataSupport.deleteAll(SportGroup.class);
                        // Every Alarm, SportData, SportGroup and GeneralData row is removed, so
                        // TodayDataActivity afterwards finds no rows for any date.
                        DataSupport.deleteAll(GeneralData.class);

                        /**
                         * 解除绑定：设置新的运动模式状态为没有新的运动模式
                         */
                        AppSP.setNewSportGroupState(false);
                        /**
                         * 解除绑定：清空绑定状态
                         */
                        AppSP.setIsDeviceBinded(false);

                        /**
                         * 解除绑定：清空相关设备开关的状态
                         */
                        AppSP.setCallSwitchState(false);
                        AppSP.setSMSSwitchState(false);

                        /**
                         * 解除绑定：把保存的步数目标，距离目标，热量目标，BPM高低重置为原始状态
                         */
                        AppSP.setStepsGoal(8000);
                        AppSP.setDistanceGoal(8000);
                        AppSP.setCalorieGoal(250000);
                        AppSP.setBPMLow(70);
                        AppSP.setBPMHigh(120);

                        /**
                         * 解除绑定：清空app缓存中的文件
                         */
                        DataCleanUtils.cleanApplicationData(UnPairActivity.this);

                        L.d("((((((((((((((((((((((((((((((((())))))))))))))))))))))))))))))))))");

                        /**
                         * 解除绑定：重置单位制
                         */
                        AppSP.setUnitType(1);

                        /**
                         * 解除绑定：清空设置的时区为0
                         */
                        AppSP.setTimeZone(0);

                        // mHandler belongs to the thread that created the activity, so although
                        // the runnable is posted from this worker, both the delay and message 4
                        // are handled on that thread.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(4);
                            }
                        }, 1500L);
                        // The broadcast is sent right after scheduling, so receivers learn of the
                        // cleared data about 1500 ms before the BLE link is closed.
                        sendBroadcast(new Intent("clear_data"));
                    }
                }).start();
                //清除内存中存储的相关Data
                S23Application.getInstance().setTodayData(null);
                S23Application.getInstance().setSportModeDataList(null);

                showFlowerProgressDialog(UnPairActivity.this, R.string.unbinding);
            }
        });
    }
}
