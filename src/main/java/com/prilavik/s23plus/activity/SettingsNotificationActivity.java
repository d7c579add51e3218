/*
 * Lets the user turn call and SMS notifications on the connected device on or off, keeping each
 * switch in step with a value stored in AppSP. Toggling a switch opens a sync dialog. Confirming
 * sends the matching on/off BLE command, shows a saving dialog and schedules a 12-second timeout
 * tagged with that switch. An acknowledgement in onDeviceDataReceive sets the success flag, drops
 * the timeout and stores the switch's position. Without one, the timeout flips the switch and the
 * stored value back. Cancelling resets the switch from the stored value.
 */
package com.prilavik.s23plus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.widget.DialogUtils;

import togglebutton.ToggleButton;

public class SettingsNotificationActivity extends BaseActivity {
	private ToggleButton calls_switch;
	private ToggleButton sms_switch;
	private BleFactory mBleFactory;
	/**
	 * Written true in onDeviceDataReceive and read by the call timeout runnable; cleared before
	 * each send and in onResume so an old acknowledgement cannot count for a new attempt.
	 */
	private boolean mIsSetCallSwitchSuccess;
	private boolean mIsSetSmsSwitchSuccess;

	/**
	 * The default constructor binds to the looper of the thread creating the activity. It only
	 * carries timeout runnables, each posted with a switch view as its token, so
	 * removeCallbacksAndMessages(view) cancels one switch's timeout without touching the other.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private boolean isCallNotificationState = false;
	private boolean isSMSNotificationState = false;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_notification;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setToolbarText(R.string.title_notifications);
		setToolbarIcon();

		calls_switch = (ToggleButton) findViewById(R.id.calls_switch) ;
		boolean callSwitchState = AppSP.getCallSwitchState();
		boolean smsSwitchState = AppSP.getSMSSwitchState();

		// Restores the switch from the stored value each time the screen is built; the device is
		// not queried.
		if (callSwitchState) {
			calls_switch.setToggleOn(true);
		}else {
			calls_switch.setToggleOff(false);
		}

		sms_switch = (ToggleButton) findViewById(R.id.sms_switch) ;
		
		if (smsSwitchState) {
			sms_switch.setToggleOn(true);
		}else {
			sms_switch.setToggleOff(false);
		}
	}

	@Override
	protected void setListener() {

		calls_switch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(final boolean on) {
				// The switch has already moved when this runs, so the dialog decides between
				// sending the new value and undoing the move.
				DialogUtils.showSyncDialog(SettingsNotificationActivity.this, new DialogUtils.OnSyncDialogClickListener() {
					@Override
					public void onSyncClick() {
						byte[] data;
						if (on) {
							data = DeviceCmd.BLESendCMD.CMD_SET_CALL_SWITCH_STATE_ON;
						}else {
							data = DeviceCmd.BLESendCMD.CMD_SET_CALL_SWITCH_STATE_OFF;
						}
						// Cleared before sending, so an early acknowledgement is not lost.
						mIsSetCallSwitchSuccess = false;
						mBleFactory.sendData(data);

						showFlowerProgressDialog(SettingsNotificationActivity.this, -1, getString(R.string.saving), Color.BLACK, true);
						// If no acknowledgement arrives within 12 seconds, the switch and the
						// stored state are flipped back to the opposite of the requested value.
						// A timeout still pending from an earlier toggle is dropped first.
						mHandler.removeCallbacksAndMessages(calls_switch);
						// Uptime plus 12000 ms is a 12-second delay; calls_switch is the token
						// matched by removeCallbacksAndMessages.
						mHandler.postAtTime(new Runnable() {
							@Override
							public void run() {
								if(!mIsSetCallSwitchSuccess){
									// on is the value that was requested: e.g. on=true with no
									// reply turns the switch off and stores false.
									if (on) {//开状态
										calls_switch.setToggleOff(true);
										AppSP.setCallSwitchState(false);
									}else {//关状态
										calls_switch.setToggleOn(true);
										AppSP.setCallSwitchState(true);
									}
									dismissFlowerProgressDialog();
									showToast(getString(R.string.save_fail));
								}
							}
						}, calls_switch, SystemClock.uptimeMillis() + 12000);
					}

					@Override
					public void cancel() {
						// Nothing was sent, so the switch is reset from the stored value: stored
						// false and the user turned it on, then cancelled, gives setToggleOff.
						if (AppSP.getCallSwitchState()) {
							calls_switch.setToggleOn();
						}else {
							calls_switch.setToggleOff();
						}
					}
				});
			}
		});

		sms_switch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(final boolean on) {
				DialogUtils.showSyncDialog(SettingsNotificationActivity.this, new DialogUtils.OnSyncDialogClickListener() {
					@Override
					public void onSyncClick() {
						byte[] data;
						if (on) {
							data = DeviceCmd.BLESendCMD.CMD_SET_SMS_SWITCH_STATE_ON;
						}else {
							data = DeviceCmd.BLESendCMD.CMD_SET_SMS_SWITCH_STATE_OFF;
						}
						// Same order as the call path: clear the flag, then send, so an early
						// acknowledgement is kept.
						mIsSetSmsSwitchSuccess = false;
						mBleFactory.sendData(data);

						showFlowerProgressDialog(SettingsNotificationActivity.this, -1, getString(R.string.saving), Color.BLACK, true);

						// Drops any SMS timeout still pending, leaving the call timeout in place.
						mHandler.removeCallbacksAndMessages(sms_switch);
						mHandler.postAtTime(new Runnable() {
							@Override
							public void run() {
								if(!mIsSetSmsSwitchSuccess){
									if (on) {
										sms_switch.setToggleOff(true);
										AppSP.setSMSSwitchState(false);
									}else {
										sms_switch.setToggleOn(true);
										AppSP.setSMSSwitchState(true);
									}
									dismissFlowerProgressDialog();
									showToast(getString(R.string.save_fail));
								}
							}
						}, sms_switch, SystemClock.uptimeMillis() + 12000);
					}

					@Override
					public void cancel() {
						if (AppSP.getSMSSwitchState()) {
							sms_switch.setToggleOn();
						}else {
							sms_switch.setToggleOff();
						}
					}
				});
			}
		});

	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		mBleFactory = BleFactory.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each visit starts with neither switch marked as acknowledged.
		mIsSetCallSwitchSuccess = false;
		mIsSetSmsSwitchSuccess = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timeouts still pending would use this screen's views after it is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceive(Intent intent, byte[] data) {
		super.onDeviceDataReceive(intent, data);
		
		
		// The byte at index 1 selects the action; a packet shorter than two bytes throws
		// ArrayIndexOutOfBoundsException.
		switch (data[1]) {
		case DeviceCmd.Action.SET_CALL_SWITCH:
			if (isReceiveFinish(data)) {
				// Set before the UI post so the 12-second timeout check sees success even if the
				// runnable has not run yet; the pending timeout is dropped as well.
				mIsSetCallSwitchSuccess = true;
				mHandler.removeCallbacksAndMessages(calls_switch);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissFlowerProgressDialog();
						// Stores the switch's current position, not a separately kept request: a
						// switch turned on and acknowledged stores true.
						AppSP.setCallSwitchState(calls_switch.isToggleOn());
						showToast(getString(R.string.success));
					}
				});
			}
			break;
		case DeviceCmd.Action.SET_SMS_SWITCH:
			if (isReceiveFinish(data)) {
				// SMS acknowledgement, handled like the call case with its own flag and token.
				mIsSetSmsSwitchSuccess = true;
				mHandler.removeCallbacksAndMessages(sms_switch);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissFlowerProgressDialog();
						AppSP.setSMSSwitchState(sms_switch.isToggleOn());
						showToast(getString(R.string.success));
					}
				});
			}
			break;


		default:
			break;
		}
	}

	/**
	 * True only when the last byte equals END_IDENTIFIER; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean isReceiveFinish(byte[] data) {
		return data[data.length - 1] == DeviceCmd.Action.END_IDENTIFIER;
	}
}
