/*
 * Device settings screen with two rows: one leads to binding or unbinding the watch, the other to
 * DeviceInfoActivity. The bind row's label and the title follow the bound flag in AppSP and are
 * refreshed in initView and onResume, so they update after the user returns from UnPairActivity.
 * Binding or unbinding needs Bluetooth on. When it is off, the user is asked to enable it, and
 * mHandler receives the outcome 1.2 seconds later.
 */
package com.prilavik.s23plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.utils.BleUtils;
import com.prilavik.s23plus.utils.ToastUtils;
import com.prilavik.s23plus.widget.DialogUtils;

public class DeviceBindUnbindActivity extends BaseActivity {

    private TextView tv_bind_unbind_device;
    private boolean mIsBleEnable;
    private boolean mIsDeviceBinded;
    private BleFactory mBleFactory;
    private RelativeLayout rl_bind_unbind_device;
    private RelativeLayout rl_device_info;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 (Bluetooth enabled) opens DeviceScanActivity and closes this screen; 4097
            // shows a toast saying Bluetooth could not be enabled.
            switch (msg.what) {
                case 4097:
                    ToastUtils.show(R.string.cant_not_enable_ble);
                    break;
                case 1:
                    forwardAndFinish(DeviceScanActivity.class);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this screen's handler with the BleFactory singleton each time the screen is
        // shown.
        mBleFactory = BleFactory.getInstance(mHandler);
        updateBindStatus();
    }

    @Override
    public void onDeviceConnectSuccess(Intent intent) {
        super.onDeviceConnectSuccess(intent);
    }

    private void updateBindStatus() {
        // Reads the flag from AppSP on each call, so the label follows any change made while this
        // screen was in the background.
        mIsDeviceBinded = AppSP.isDeviceBinded();
        if (mIsDeviceBinded) {
            tv_bind_unbind_device.setText(getString(R.string.unbind_device));
            setTitle(R.string.unbind_device);
        } else {
            tv_bind_unbind_device.setText(getString(R.string.bind_device));
            setTitle(R.string.bind_device);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_device_bind_unbind;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarText(getString(R.string.device_info));
        setToolbarIcon();
        rl_bind_unbind_device = (RelativeLayout) findViewById(R.id.rl_bind_unbind_device);
        rl_device_info = (RelativeLayout) findViewById(R.id.rl_device_info);
        tv_bind_unbind_device = (TextView) findViewById(R.id.tv_bind_unbind_device);
        updateBindStatus();
    }

    @Override
    protected void setListener() {
        registerClickListener(rl_bind_unbind_device, rl_device_info);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bind_unbind_device:
                mIsBleEnable = BleUtils.isBluetoothEnabled();
                if (!mIsBleEnable) {
                    DialogUtils.showEnableBluetoothDialog(this,
                            new DialogUtils.OnBluetoothEnableDialogClickListener() {
                                @Override
                                public void onBluetoothEnableClick() {
                                    // The outcome of the enable request is sent 1200 ms later. On
                                    // success the flow goes straight to scanning, without checking
                                    // the bound flag.
                                    boolean isEnabled = BleUtils.setBluetooth(true);
                                    int what;
                                    if (isEnabled) {
                                        what = 1;
                                    } else {
                                        what = 4097;
                                    }
                                    final int finalWhat = what;
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mHandler.sendEmptyMessage(finalWhat);
                                        }
                                    }, 1200);
                                }
                            });
                    return;
                }else {
                    // With Bluetooth on, a bound watch leads to UnPairActivity and this screen
                    // stays open; an unbound one leads to DeviceScanActivity and this screen
                    // finishes.
                    mIsDeviceBinded = AppSP.isDeviceBinded();
                    if (mIsDeviceBinded) {
                        forward(UnPairActivity.class);
                        break;
                    }else{
                        forwardAndFinish(DeviceScanActivity.class);
                    }
                }
                break;
            case R.id.rl_device_info:
                forward(DeviceInfoActivity.class);
                break;
        }
    }
}
