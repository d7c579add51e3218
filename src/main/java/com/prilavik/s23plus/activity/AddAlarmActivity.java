/*
 * Lets the user choose a time and repeat days for an alarm, sends it to the connected device over
 * BLE, and stores it locally with LitePal once the device confirms it. The screen runs in add mode
 * when the launching intent carries no alarm, and in edit mode otherwise. Saving in edit mode
 * first asks the device to delete the alarm at its original time; the device's delete reply then
 * starts the add, and the add reply is passed through mHandler, which writes the database and
 * closes the screen. A delayed message reports a timeout if no add reply arrives within 12
 * seconds.
 */
package com.prilavik.s23plus.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.constant.Constant;
import com.prilavik.s23plus.core.AppDataParse;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.entity.Alarm;
import com.prilavik.s23plus.utils.L;
import com.prilavik.s23plus.utils.ToastUtils;
import com.prilavik.s23plus.widget.DialogUtils;
import com.prilavik.s23plus.widget.ItemIconView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 类描述 : 添加修改闹钟的 Activity
 */

public class AddAlarmActivity extends BaseActivity {

    private ItemIconView iiv_time;
    private ItemIconView iiv_repeat;

    /**
     * Alarm being created or edited. It is set in initView and is not null after that, because add
     * mode creates a default 7:30 alarm.
     */
    private Alarm alarm = null;
    /**
     * True when the intent carried no alarm. It decides whether saving sends an add directly or
     * deletes the old entry first, and whether the database row is inserted or updated.
     */
    private boolean isAddAlarm = true;
    private BleFactory mBleFactory;
    private String mDeviceAddress;

    /**
     * Result flags for the current send. All four are cleared in onResume, and the success and
     * "more" flags are cleared again before each add, so the timeout handler can tell whether a
     * reply already arrived.
     */
    private boolean mIsAddAlarmSuccess;
    private boolean mIsDeleteAlarmSuccess;
    private boolean mIsAddAlarmTimeout;
    private boolean mIsAddAlarmMore;

    /**
     * Original time of an edited alarm. It is used to delete that alarm on the device and to let
     * the duplicate check accept an unchanged time.
     */
    private int deleteHour;
    private int deleteMinute;

    /**
     * Receives codes 8 and 4112 from onDeviceDataReceive and the delayed 4105 timeout from
     * addAlarm. It is also passed to BleFactory.getInstance in processLogic.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only records the delete result. The add that follows a delete is started from
                // onDeviceDataReceive, not here.
                case 9:
                    mIsDeleteAlarmSuccess = true;
                    if (!isAddAlarm) {
                    }
                    break;
                // The device confirmed the add. In add mode a new row is inserted and switched on;
                // in edit mode the existing row is overwritten with the new time and days.
                case 8:
                    mIsAddAlarmSuccess = true;
                    dismissFlowerProgressDialog();
                    //代表是 第一次添加闹钟时需要保存到数据库中
                    if (isAddAlarm) {
                        // save assigns the id that the following update uses, so the on_off write
                        // must come after it.
                        alarm.save();
                        ContentValues values = new ContentValues();
                        values.put("on_off", 1);
                        DataSupport.update(Alarm.class, values, alarm.getId());

                    } else {
                        updateEditAlarm();
                    }

                    // The success dialog is shown only while the activity is active. After 2000 ms
                    // it closes itself and the screen, but only if the dialog is still showing.
                    if (isActive()) {
                        final Dialog successDialog = DialogUtils.showWhiteMsgDialog(AddAlarmActivity.this, R.drawable.icon_ok_black, R.string.success);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (successDialog != null && successDialog.isShowing()) {
                                    successDialog.dismiss();
                                    finish();
                                }
                            }
                        }, 2000);
                    }
                    break;
                // Fires 12 s after the last add send and is not cancelled by a success. The toast
                // appears only when neither an add confirmation nor a 4112 reply came first. For
                // example, a reply at 3 s sets mIsAddAlarmSuccess, so the later timeout only
                // closes the progress dialog.
                case 4105:
                    mIsAddAlarmTimeout = true;
                    dismissFlowerProgressDialog();

                    //成功了不走，新添加了，4112也走了不走
                    if (!mIsAddAlarmSuccess && !mIsAddAlarmMore) {
                        ToastUtils.show(R.string.add_alarm_time_out);
                    }
                    break;
                // Posted for a type-1 reply whose third byte is 0x71. In add mode it is reported
                // as a failure; in edit mode the add is resent with the alarm's current values.
                case 4112:
                    mIsAddAlarmMore = true;
                    dismissFlowerProgressDialog();

                    if (isAddAlarm) {
                        ToastUtils.show(R.string.add_alarm_fail);
                    } else {
                        addAlarm(alarm.getHour(), alarm.getMinute(), alarm.getWeekDays());
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Copies the edited time and days into the stored row, matched by the id the alarm was loaded
     * with, and marks the row as on.
     */
    private void updateEditAlarm() {
        ContentValues values = new ContentValues();
        values.put("hour", alarm.getHour());
        values.put("minute", alarm.getMinute());
        values.put("weekdays", alarm.getWeekDays());
        values.put("on_off", 1);
        DataSupport.update(Alarm.class, values, alarm.getId());
    }

    private String[] week_en = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private String[] week_zn = new String[]{"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Converts a space-separated day list into the short names in R.array.weeks_s. "All day",
     * "每天", or any non-empty string without a space becomes the all-day label, and an empty or
     * null string gives "". If the first token already matches a localized name, the string is
     * returned unchanged. Otherwise each token is matched against the English or Chinese table,
     * chosen by the first token, and tokens that match neither are dropped. For example, "Mon Wed"
     * becomes days[1] + " " + days[3] + " ", which ends with a trailing space.
     */
    public String getStrWeeks(String weeks) {
        String[] weekArray = null;
        if (!TextUtils.isEmpty(weeks)) {
            weekArray = weeks.split(" ");

            boolean isOK = false;
            if (weeks.equals("All day") || (weeks.equals("每天"))) {
                //对所有日都提醒
                weeks = getResources().getString(R.string.all_day);
            } else if (weeks.contains(" ")) {
                String[] days = getResources().getStringArray(R.array.weeks_s);

                for (int i = 0; i < 7; i++) {
                    if (days[i].equals(weekArray[0])) {
                        isOK = true;
                    }
                }
                if (!isOK) {
                    boolean isEN = false;
                    for (int i = 0; i < 7; i++) {
                        if (week_en[i].equals(weekArray[0])) {
                            isEN = true;
                        }
                    }
                    String[] weekNames;
                    if (isEN) {
                        weekNames = week_en;
                    } else {
                        weekNames = week_zn;
                    }

                    String translatedWeeks = "";
                    for (int i = 0; i < weekArray.length; i++) {
                        for (int j = 0; j < 7; j++) {
                            if (weekNames[j].equals(weekArray[i])) {
                                translatedWeeks += days[j] + " ";
                            }
                        }
                    }
                    weeks = translatedWeeks;
                }
            } else {
                weeks = getResources().getString(R.string.all_day);
            }
        } else {
            weeks = "";
        }
        return weeks;
    }

    /**
     * Clears every result flag each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsAddAlarmSuccess = false;
        mIsAddAlarmMore = false;
        mIsAddAlarmTimeout = false;
        mIsDeleteAlarmSuccess = false;

    }

    /**
     * Dispatches on the command byte at index 1. A reply counts only when the result byte at index
     * 5 is SUCCESS and the last byte is the end marker. A successful delete sends the add with the
     * new values, which is how an edit becomes a delete followed by an add.
     */
    @Override
    public void onDeviceDataReceive(Intent intent, byte[] data) {
        super.onDeviceDataReceive(intent, data);
        switch (data[1]) {
            case DeviceCmd.Action.DELETE_ALARM:
                if (data[5] == DeviceCmd.Action.SUCCESS && isReceiveFinish(data)) {
                    addAlarm(alarm.getHour(), alarm.getMinute(), alarm.getWeekDays());
                }
                break;
            case DeviceCmd.Action.ADD_ALARM:
                if (data[5] == DeviceCmd.Action.SUCCESS && isReceiveFinish(data)) {
                    mHandler.sendEmptyMessage(8);
                }
                break;
            // Type-1 replies are checked only for 0x71 in byte 2 and the end marker; byte 5 is not
            // read.
            case 1:
                if (data[2] == 0x71 && isReceiveFinish(data)) {
                    mHandler.sendEmptyMessage(4112);
                }
                break;
            default:
                break;
           }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_alarm;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarIcon();
        setToolbarText(getString(R.string.save), Constant.ToolbarGravity.RIGHT);

        // An alarm passed under "_edit_alarm" inside the "_extra" bundle switches the screen to
        // edit mode.
        if (getIntent().getBundleExtra("_extra") != null) {
            alarm = (Alarm) getIntent().getBundleExtra("_extra").getSerializable("_edit_alarm");
            Logger.d("alarm: EDIT_ALARM--" + alarm.toString());

        }

        if (alarm == null) {
            setToolbarText(getString(R.string.title_add_alarm));
            isAddAlarm = true;
            // A new alarm starts at 7:30, but its repeat days stay whatever Alarm's default is
            // until the weekday dialog is confirmed.
            alarm = new Alarm();
            alarm.setHour(7);
            alarm.setMinute(30);
        } else {
            setToolbarText(getString(R.string.title_edit_alarm));
            isAddAlarm = false;
            // Records the time the alarm had on entry before the user changes it.
            deleteHour = alarm.getHour();
            deleteMinute = alarm.getMinute();
        }

        iiv_time = (ItemIconView) findViewById(R.id.iiv_time);
        iiv_repeat = (ItemIconView) findViewById(R.id.iiv_repeat);
    }

    @Override
    protected void setListener() {
        registerClickListener(iiv_repeat, iiv_time);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (!isAddAlarm) {
            // The repeat row is set twice; the text left showing comes from
            // AppDataParse.getWeekDaysFormat.
            iiv_time.setValue(getString(R.string.time_hm_format, alarm.getHour(), alarm.getMinute()));
            iiv_repeat.setValue(getStrWeeks(alarm.getWeekDays()));
            iiv_repeat.setValue(AppDataParse.getWeekDaysFormat(this, alarm.getWeekDays()));
        }
        // The BLE factory and device address are ready only after processLogic, and deleteAlarm
        // and addAlarm depend on both.
        mBleFactory = BleFactory.getInstance(mHandler);
        mDeviceAddress = AppSP.getDeviceAddress();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iiv_time:
                // Add mode opens the picker at the current time; edit mode opens it at the alarm's
                // stored time.
                int[] defaultIndex = new int[2];
                if (isAddAlarm) {
                    Calendar calendar = Calendar.getInstance();
                    defaultIndex[0] = calendar.get(Calendar.HOUR_OF_DAY);
                    defaultIndex[1] = calendar.get(Calendar.MINUTE);
                } else {
                    defaultIndex[0] = alarm.getHour();
                    defaultIndex[1] = alarm.getMinute();
                }
                DialogUtils.showTimePickerDialog(this, 2, defaultIndex, new DialogUtils.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick(List<String> datas) {
                        iiv_time.setValue(datas.get(0) + ":" + datas.get(1));
                        // The picker returns hour and minute as strings, which are parsed into the
                        // alarm.
                        alarm.setHour(Integer.parseInt(datas.get(0)));
                        alarm.setMinute(Integer.parseInt(datas.get(1)));
                    }
                });
                break;
            case R.id.iiv_repeat:
                // The dialog is preselected from the stored comma-separated day indexes.
                DialogUtils.showWeekdayDialog(this, getBooleanArray(alarm.getWeekDays()), new DialogUtils.OnWeekdaySelectedListener() {
                    @Override
                    public void onWeekdaySelected(List<Boolean> weekdayCheckMarks) {
                        //判断是否全都没勾选 一个也不选不可以
                        boolean isAllDay = true;
                        boolean hasChecked = false;
                        StringBuffer strWeeks = new StringBuffer();
                        String[] weeks = getResources().getStringArray(R.array.weeks_s);

                        // isAllDay stays true only if every mark is checked, and hasChecked
                        // becomes true if at least one is.
                        for (Boolean b : weekdayCheckMarks) {
                            if (!b) {
                                isAllDay = false;
                            } else {
                                hasChecked = true;
                            }
                        }

                        // Confirming with no day checked leaves the alarm's days unchanged.
                        if (!hasChecked) {
                            ToastUtils.show(R.string.repeat_cycle_unchecked);
                        } else {
                            if (isAllDay) {
                                iiv_repeat.setValue(getString(R.string.all_day));

                                // All seven days are stored as "0,1,2,3,4,5,6," and keep the
                                // trailing comma.
                                for (int i = 0; i < 7; i++) {
                                    strWeeks.append(i + ",");
                                }
                                alarm.setWeekDays(strWeeks.toString());
                            } else {
                                // For example, Monday and Wednesday (indexes 1 and 3) build
                                // "1,3,". The label is formatted from that string, and "1,3" is
                                // stored without the last comma.
                                for (int i = 0; i < 7; i++) {
                                    if (weekdayCheckMarks.get(i)) {
                                        strWeeks.append(i + ",");
                                    }
                                }
                                String checkedWeekDays = strWeeks.substring(0, strWeeks.lastIndexOf(","));
                                iiv_repeat.setValue(AppDataParse.getWeekDaysFormat(AddAlarmActivity.this, strWeeks.toString()));
                                alarm.setWeekDays(checkedWeekDays);
                                L.d("Alarm_1234567", "-----------------------weekDays:" + AppDataParse.getWeekDaysFormat(AddAlarmActivity.this, strWeeks.toString()) + "---alarm weeks:" + checkedWeekDays);
                            }

                            // The full list of localized short names is stored whatever was
                            // selected.
                            List<String> weekDays = new ArrayList<>();
                            for (String str : weeks) {
                                weekDays.add(str);
                            }
                            alarm.setWeekDaysList(weekDays);
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Handles the save button. A null weekDays blocks saving. Any stored alarm at the same hour
     * and minute also blocks it, except in edit mode when the time is unchanged, so an edit may
     * keep its own slot. For example, editing 7:30 to 8:00 while an 8:00 alarm exists shows the
     * "exists" toast.
     */
    @Override
    public void onRightWidgetClick() {
        super.onRightWidgetClick();
        String weekDays = alarm.getWeekDays();
        if (weekDays == null) {
            ToastUtils.show(R.string.repeat_cycle_unchecked);
        } else {
            //判断 闹钟是否已经存在
            List<Alarm> alarmList = DataSupport.where("hour=? and minute=?", alarm.getHour() + "", alarm.getMinute() + "").find(Alarm.class);
            if (alarmList.size() > 0 && (isAddAlarm || alarm.getHour() != deleteHour || alarm.getMinute() != deleteMinute)) {
                showToast(getString(R.string.alarm_has_exsit));
            } else {
                DialogUtils.showSyncDialog(this, new DialogUtils.OnSyncDialogClickListener() {
                    @Override
                    public void onSyncClick() {
                        saveAlarm();
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        }

    }

    /**
     * In add mode the time is parsed from the time row's "H:M" text. In edit mode only the delete
     * of the original time is sent here, and the add follows from the device's reply.
     */
    private void saveAlarm() {
        if (isAddAlarm) {
            String strTime = iiv_time.getValue();
            int alarmHour = Integer.valueOf(strTime.split(":")[0]);
            int alarmMinute = Integer.valueOf(strTime.split(":")[1]);
            alarm.setHour(alarmHour);
            alarm.setMinute(alarmMinute);
            addAlarm(alarm.getHour(), alarm.getMinute(), alarm.getWeekDays());
        } else {
            deleteAlarm(deleteHour, deleteMinute);
        }
    }

    /**
     * When the device is disconnected, this only starts a reconnect and shows a toast. Nothing is
     * sent, so saving must be repeated.
     */
    private void deleteAlarm(int hour, int minute) {
        if (!mBleFactory.isConnect()) {
            mBleFactory.reConnectDevice(mDeviceAddress);
            showToast(getString(R.string.device_disconnect));
        } else {
            mBleFactory.sendData(DeviceCmd.getInstance().getDelAlarmData(hour, minute));
        }
    }


    /**
     * Starts a connect if needed, then sends 800 ms later on the handler. The progress dialog is
     * shown only when sendData returns true, but the timeout is armed either way. Removing any
     * pending 4105 first keeps a single timeout running, so a retry from 4112 restarts the 12 s
     * count.
     */
    private void addAlarm(final int hour, final int minute, final String weekday) {
        if (!mBleFactory.isConnect()) {
            mBleFactory.connectDevice(mDeviceAddress);
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBleFactory.sendData(DeviceCmd.getInstance().getAddAlarmData(hour, minute, weekday))) {
                    showFlowerProgressDialog(AddAlarmActivity.this, -1, getString(R.string.saving), Color.BLACK, true);
                }

                // Each send starts with no result or timeout left from an earlier one.
                mIsAddAlarmSuccess = false;
                mIsAddAlarmMore = false;
                mHandler.removeMessages(4105);
                mHandler.sendEmptyMessageDelayed(4105, 12 * 1000);
            }
        }, 800);
    }


    /**
     * Parses comma-separated day indexes 0 to 6 into seven flags; for example, "1,3" sets
     * positions 1 and 3. Null or "" gives all false, and a non-number or an index outside 0 to 6
     * throws.
     */
    public Boolean[] getBooleanArray(String weekdays) {
        Boolean[] weekdayCheck = new Boolean[]{false, false, false, false, false, false, false};
        int index;
        if (weekdays != null && !weekdays.equals("")) {
            String[] weekDays = weekdays.split(",");
            for (int i = 0; i < weekDays.length; i++) {
                index = Integer.valueOf(weekDays[i]);
                weekdayCheck[index] = true;
            }
        }
        return weekdayCheck;
    }

    // 判断是否已经接收完毕所有数据
    public boolean isReceiveFinish(byte[] data) {
        // Only the last byte is checked against the end marker.
        return data[data.length - 1] == DeviceCmd.Action.END_IDENTIFIER;
    }

    @Override
    protected void onPaired(Intent intent) {
        // Reconnects to the saved device address after pairing.
        mBleFactory.reConnectDevice(mDeviceAddress);
    }
}
