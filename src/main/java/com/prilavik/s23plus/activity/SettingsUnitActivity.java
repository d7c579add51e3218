/*
 * Lets the user choose metric or British units and saves the choice locally and, when a device is
 * bound, on the device too. The Save button either stores locally with a toast, or, after the sync
 * dialog, reconnects if needed, waits 800 ms, sends the unit command and arms timeout message
 * 4115. A device acknowledgement becomes message 6, which saves locally and shows a success dialog
 * before leaving the screen. Message 4115 shows a failure dialog. The success and timeout flags
 * let whichever message comes first suppress the other's dialog.
 */
package com.prilavik.s23plus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.constant.Constant;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.utils.ToastUtils;
import com.prilavik.s23plus.widget.DialogUtils;

public class SettingsUnitActivity extends BaseActivity {
	private RadioGroup radioGroup;
	private RadioButton rbBritish;
	private RadioButton rbMetric;
	private String mDeviceAddress;
	private S23Application mS23Application;
	private BleFactory mBleFactory;
	private boolean mIsDeviceBinded;
	private boolean mIsSetDistanceUnitSuccess;
	private boolean mIsSetDistanceUnitTimeOut;
	/**
	 * Message 6 is the acknowledgement and 4115 the timeout. Message 6 does not remove 4115, so
	 * the timeout still fires later; it only dismisses the progress dialog, because the success
	 * flag is already set.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6: // 设置单位成功
				mIsSetDistanceUnitSuccess = true;
				saveUnitToLocal();
				dismissFlowerProgressDialog();
				// A late acknowledgement after the timeout still saves the unit locally but shows
				// no dialog.
				if (!mIsSetDistanceUnitTimeOut) {
					if (isActive()) {
						final Dialog successDialog = DialogUtils.showWhiteMsgDialog(SettingsUnitActivity.this, R.drawable.icon_ok_black, R.string.success);
						// Leaves the screen only if the success dialog is still showing after 2000
						// ms; if it was dismissed some other way, backward() is not called.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (successDialog != null && successDialog.isShowing()) {
									successDialog.dismiss();
									backward();
								}
							}
						}, 2000);
					}
				}
				break;
			case 4115: // 设置单位超时
				mIsSetDistanceUnitTimeOut = true;
				dismissFlowerProgressDialog();
				if (!mIsSetDistanceUnitSuccess) {
					if (isActive()) {
						final Dialog timeOutdialog = DialogUtils.showWhiteMsgDialog(SettingsUnitActivity.this, R.drawable.icon_error_black, R.string.save_fail);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (timeOutdialog != null && timeOutdialog.isShowing()) {
									timeOutdialog.dismiss();
								}
							}
						}, 2000);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_settings_unit;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setToolbarText(getString(R.string.title_unit));
		setToolbarIcon();
		setToolbarText(getString(R.string.save), Constant.ToolbarGravity.RIGHT);

		radioGroup = (RadioGroup) findViewById(R.id.rg_settings_unit);
		rbBritish = (RadioButton) findViewById(R.id.rb_unit_british);
		rbMetric = (RadioButton) findViewById(R.id.rb_unit_metric);

		// Metric is only the starting choice; processLogic replaces it with the stored unit.
		rbBritish.setChecked(false);
		rbMetric.setChecked(true);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		// 读取SharedPreferences中保存的单位
		rbBritish.setChecked(AppSP.getUnitType() == 2);
		rbMetric.setChecked(AppSP.getUnitType() == 1);
		mS23Application = S23Application.getInstance();
	}

	@Override
	public void onRightWidgetClick() {
		super.onRightWidgetClick();
		// The bound flag is re-read in onResume and onDeviceDisconnect, so it reflects the last of
		// those calls.
		if (mIsDeviceBinded) {
			DialogUtils.showSyncDialog(this, new DialogUtils.OnSyncDialogClickListener() {
				@Override
				public void onSyncClick() {
					if (!mBleFactory.isConnect()) {
						mBleFactory.reConnectDevice(mDeviceAddress);
					}
					// The 800 ms delay applies whether or not a reconnect was started.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Each attempt starts with no result or timeout left from an earlier one.
							mIsSetDistanceUnitSuccess = false;
							mIsSetDistanceUnitTimeOut = false;
							// Removes a timeout left from an earlier attempt, so it cannot fire
							// during this one and mark it timed out.
							mHandler.removeMessages(4115);
							// Any checked id other than the British button sends the metric
							// command.
							mBleFactory.sendData(radioGroup.getCheckedRadioButtonId() == R.id.rb_unit_british ? DeviceCmd.BLESendCMD.CMD_SETTINGS_UNIT_BRITISH : DeviceCmd.BLESendCMD.CMD_SETTINGS_UNIT_METRIC);
							showFlowerProgressDialog(SettingsUnitActivity.this, -1, getString(R.string.saving), Color.BLACK, true);
							mHandler.sendEmptyMessageDelayed(4115, 12000);
						}
					}, 800);
				}

				@Override
				public void cancel() {

				}
			});
		}else {
			saveUnitToLocal();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(R.string.save_success);
				}
			}, 50);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsDeviceBinded = AppSP.isDeviceBinded();
		mBleFactory = BleFactory.getInstance(mHandler);
		mDeviceAddress = AppSP.getDeviceAddress();
		mIsSetDistanceUnitSuccess = false;
		mIsSetDistanceUnitTimeOut = false;
	}

	private void saveUnitToLocal() {
		// Same mapping as processLogic reads: British gives 2, anything else 1.
		AppSP.setUnitType(radioGroup.getCheckedRadioButtonId() == R.id.rb_unit_british ? 2 : 1);
		AppSP.setIsUnitSaved(true);
	}
	@Override
	public void onDeviceDisconnect() {
		super.onDeviceDisconnect();
		mIsDeviceBinded = AppSP.isDeviceBinded();
		// Reconnects only while a device is still bound, to the address read in onResume.
		if (mIsDeviceBinded) {
			mBleFactory.reConnectDevice(mDeviceAddress);
		}
	}

	@Override
	public void onDeviceDataReceive(Intent intent, byte[] data) {
		super.onDeviceDataReceive(intent, data);
		switch (data[1]) {
		case DeviceCmd.Action.UNIT_SETTINGS:
			if (isReceiveFinish(data)) {
				// Hands the result to mHandler as message 6, so the flags and dialogs are only
				// touched from the handler's thread.
				mHandler.sendEmptyMessage(6);
			}
			break;
		default:
			break;
		}
	}

	public boolean isReceiveFinish(byte[] data) {
		return data[data.length - 1] == DeviceCmd.Action.END_IDENTIFIER;
	}
}
