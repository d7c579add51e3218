/*
 * Shows the watch ID and firmware version saved in AppSP. Both values are read once in initView,
 * so they reflect what was stored when the screen was created; the screen registers no listeners
 * and does no background work.
 */
package com.prilavik.s23plus.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;

public class DeviceInfoActivity extends BaseActivity{
    private TextView tv_watchid;
    private RelativeLayout rl_firmware_version;
    private TextView tv_firmware_version;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarText(getString(R.string.device_info));
        setToolbarIcon();
        tv_watchid = (TextView) findViewById(R.id.tv_watchid);
        tv_watchid.setText(AppSP.getWatchId());
        tv_firmware_version = (TextView) findViewById(R.id.tv_firmware_version);
        // The text comes only from stored values; nothing here asks the watch for a fresh reading.
        tv_firmware_version.setText(AppSP.getFirmwareVersion());
        rl_firmware_version = (RelativeLayout) findViewById(R.id.rl_firmware_version);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }
}
