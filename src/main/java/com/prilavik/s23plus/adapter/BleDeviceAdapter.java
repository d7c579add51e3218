/*
 * Shows each scanned BleDevice as a row with its name, a five-level signal icon chosen from the
 * RSSI, and a bind button. The button passes the device and its row position to whatever listener
 * was set through setListener; if none was set, taps are ignored.
 */
package com.prilavik.s23plus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.ble.BleDevice;

import java.util.List;

public class BleDeviceAdapter extends CommonAdapter<BleDevice> {


    private OnDeviceBoundClickListener onDeviceBoundClickListener;

    public BleDeviceAdapter(Context context, int layoutId, List<BleDevice> datas) {
        super(context, layoutId, datas);

    }

    @Override
    public void convert(final ViewHolder holder, final BleDevice bleDevice) {
        TextView tv_deviceName = holder.getView(R.id.tv_device_name);
        ImageView iv_rssi_signal = holder.getView(R.id.iv_rssi_signal);
        Button btn_bound = holder.getView(R.id.btn_bound);

        tv_deviceName.setText(bleDevice.deviceName);

        // The bounds are strict less-than tests checked from the weakest signal up. For example,
        // -85 is not below -90 but is below -80, so it gets icon_signal1. Exactly -60 fails every
        // test and gets icon_signal4.
        int rssi = bleDevice.getRssi();
        if (rssi < -90) {
            iv_rssi_signal.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_signal0));
        } else if (rssi < -80) {
            iv_rssi_signal.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_signal1));
        } else if (rssi < -70) {
            iv_rssi_signal.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_signal2));
        } else if (rssi < -60) {
            iv_rssi_signal.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_signal3));
        } else {
            iv_rssi_signal.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_signal4));
        }

        btn_bound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set separately from construction and may never be set, so a null
                // listener simply drops the tap.
                if (onDeviceBoundClickListener != null) {
                    onDeviceBoundClickListener.OnDeviceBoundClick(bleDevice, holder.position);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; rows already bound read this field when tapped, so they pick
     * up the new one.
     */
    public void setListener(OnDeviceBoundClickListener onDeviceBoundClickListener) {
        this.onDeviceBoundClickListener = onDeviceBoundClickListener;
    }

    public interface OnDeviceBoundClickListener {
        public void OnDeviceBoundClick(BleDevice bleDevice, int position);

    }
}
