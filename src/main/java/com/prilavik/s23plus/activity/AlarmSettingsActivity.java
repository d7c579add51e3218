/*
 * Lists the alarms stored locally through LitePal and keeps them in step with the watch over BLE.
 * Toggling an alarm or swiping to delete it first asks for confirmation. It then sends a command
 * through BleFactory and shows a progress dialog. The local row changes only when the device's
 * reply reaches onDeviceDataReceive, either directly or by way of mHandler. mPosition ties each
 * reply to the row that started the request. Adding and editing happen in AddAlarmActivity, and
 * onResume reloads the list from the database to pick up what it saved.
 */
package com.prilavik.s23plus.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.adapter.AlarmAdapter;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.constant.Constant;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.entity.Alarm;
import com.prilavik.s23plus.utils.L;
import com.prilavik.s23plus.widget.DialogUtils;
import com.prilavik.s23plus.widget.swipemenu.SwipeMenu;
import com.prilavik.s23plus.widget.swipemenu.SwipeMenuCreator;
import com.prilavik.s23plus.widget.swipemenu.SwipeMenuItem;
import com.prilavik.s23plus.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class AlarmSettingsActivity extends BaseActivity {

    /**
     * Passed to startActivityForResult, but onActivityResult ignores the result; the list is
     * refreshed in onResume instead.
     */
    private static final int REQUEST_CODE_ADD_ALARM = 888;

    private SwipeMenuListView alarmListView;
    private AlarmAdapter adapter;
    /**
     * Passed to the adapter and always refilled in place with clear and addAll, never reassigned,
     * so the adapter keeps working on this same instance.
     */
    private List<Alarm> alarmList = new ArrayList<>();
    private BleFactory mBleFactory;
    private String mDeviceAddress;
    /**
     * Row that a pending toggle or delete refers to; the reply handlers read it to find which
     * alarm to update or delete.
     */
    private int mPosition;
    /**
     * Requested state from the last confirmed toggle; it is written to the on_off column once the
     * watch reports success.
     */
    private boolean onOff = false;
    /**
     * Set when a delete reply is handled and cleared again in onResume.
     */
    private boolean mIsDeleteSuccess;
    private boolean mIsDeleteFail;

    /**
     * 编辑闹钟时传给AddAlarmActivity的Bundle键
     */
    public static final String EDIT_ALARM = "_edit_alarm";

    @Override
    public void onDeviceDataReceive(Intent intent, final byte[] data) {
        super.onDeviceDataReceive(intent, data);
        // Byte 1 selects the reply type, and each branch acts only when the frame ends with the
        // end identifier. The two branches that read data[5] need frames of at least six bytes.
        switch (data[1]) {
            case 0x01:
                // A frame with 0x01 in byte 1 and 0x71 in byte 2 goes to message 4113, which the
                // handler treats exactly like a successful delete.
                if (data[2] == 0x71) {
                    if (isReceiveFinish(data)) {
                        mHandler.sendEmptyMessage(4113);
                    }
                }
                break;
            case DeviceCmd.Action.DELETE_ALARM:
                if (data[5] == DeviceCmd.Action.SUCCESS) {
                    if (isReceiveFinish(data)) {
                        mHandler.sendEmptyMessage(9);
                    }
                }
                break;
            case DeviceCmd.Action.ON_OFF_SINGLE_ALARM:
                if (data[5] == DeviceCmd.Action.SUCCESS) {
                    if (isReceiveFinish(data)) {
                        // Maps the requested state to the stored column value: 1 for on, 0 for
                        // off.
                        int onData = 1;
                        if (!onOff) {
                            onData = 0;
                        }
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("on_off", onData);
                        // The row is updated by its database id, taken from the list entry at
                        // mPosition.
                        DataSupport.update(Alarm.class, contentValues, alarmList.get(mPosition).getId());

                        // Dialogs are shown through runOnUiThread so that they run on the main
                        // thread, whichever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissFlowerProgressDialog();
                                final Dialog setAlarmSuccessDialog = DialogUtils.showWhiteMsgDialog(AlarmSettingsActivity.this, R.drawable.icon_ok_black
                                        , R.string.success);
                                // The success dialog closes itself after 2 seconds if it is still
                                // showing.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (setAlarmSuccessDialog != null && setAlarmSuccessDialog.isShowing()) {
                                            setAlarmSuccessDialog.dismiss();

                                        }
                                    }
                                }, 2000);
                            }
                        });
                        // Reloads from the database so the list reflects the on_off value just
                        // written.
                        alarmList.clear();
                        alarmList.addAll(DataSupport.findAll(Alarm.class));
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onRightWidgetClick() {
        super.onRightWidgetClick();
        // Counts the stored alarms first. At five or more, a toast is shown and AddAlarmActivity
        // is not opened, so no more than five can be added from here.
        List<Alarm> alarms = DataSupport.findAll(Alarm.class);
        if (alarms.size() >= 5) {
            showToast(getString(R.string.alarm_add_more));
            return;
        }
        Intent intent = new Intent(this, AddAlarmActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_ALARM);
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread. Messages 9 and 4113 mean the watch confirmed a delete, and 4114
     * comes from the 12-second watchdog in deleteAlarm.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                case 4113:
                    mIsDeleteSuccess = true;
                    dismissFlowerProgressDialog();
                    // The local row is deleted only when isActive() is true and mPosition still
                    // indexes the list; in every case the list is then reloaded from the database.
                    if (isActive()) {
                        if (mPosition < alarmList.size()) {
                            alarmList.get(mPosition).delete();
                        }
                    }
                    invalidateAlarmList();
                    final Dialog successDialog = DialogUtils.showWhiteMsgDialog(AlarmSettingsActivity.this, R.drawable.icon_ok_black
                            , R.string.success);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (successDialog != null && successDialog.isShowing()) {
                                successDialog.dismiss();

                            }
                        }

                    }, 2000);
                    break;
                // Watchdog timeout: it dismisses the progress dialog so the dialog does not stay
                // up when no reply arrives.
                case 4114:
                    dismissFlowerProgressDialog();
                    if (mIsDeleteFail || mIsDeleteSuccess) {
                        return;
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_alarm_settings;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarText(getString(R.string.title_alarm_settings));
        setToolbarIcon();
        setToolbarIcon(R.drawable.icon_plus, Constant.ToolbarGravity.RIGHT);

        alarmListView = (SwipeMenuListView) findViewById(R.id.lv_alarm_list);

    }

    @Override
    protected void setListener() {

//空view
        LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.layout_empty_view, null);
        // The empty view is added to the list's parent so the ListView can show it in place of the
        // list when the adapter has no rows; setPadding takes pixels, not dp.
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setPadding(0,280,0,0);
        emptyView.setVisibility(View.GONE);//设置不可见
        ((ViewGroup) alarmListView.getParent()).addView(emptyView);
        alarmListView.setEmptyView(emptyView);
        alarmListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position,
                                           SwipeMenu menu, int index) {
                // The swipe menu built in processLogic has one item, so index 0 is delete. The
                // alarm is removed only after the user confirms in the sync dialog.
                switch (index) {
                    case 0:
                        DialogUtils.showSyncDialog(AlarmSettingsActivity.this, new DialogUtils.OnSyncDialogClickListener() {
                            @Override
                            public void onSyncClick() {
                                deleteAlarm(position);
                            }

                            @Override
                            public void cancel() {

                            }
                        });

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        //滑动监听
        alarmListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            //滑动监听,开启
            @Override
            public void onSwipeStart(int position) {

            }

            //滑动监听,关闭
            @Override
            public void onSwipeEnd(int position) {

            }
        });
        //点击监听
        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens AddAlarmActivity in edit mode by passing the tapped Alarm as a
                // Serializable under EDIT_ALARM.
                Bundle bundle = new Bundle();
                bundle.putSerializable(EDIT_ALARM, alarmList.get(position));
                forward(AddAlarmActivity.class, bundle);

            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        alarmList.clear();
        alarmList.addAll(DataSupport.findAll(Alarm.class));
        // The toggle changes nothing at once. After confirmation it records the row and the
        // requested state in mPosition and onOff, sends the on/off command keyed by the alarm's
        // hour and minute, and waits for the device reply.
        adapter = new AlarmAdapter(this, R.layout.item_alarm_im, alarmList, new AlarmAdapter.AlarmToggleChangedListener() {
            @Override
            public void onAlarmToggleChange(final int pos, final boolean isOn) {
                DialogUtils.showSyncDialog(AlarmSettingsActivity.this, new DialogUtils.OnSyncDialogClickListener() {
                    @Override
                    public void onSyncClick() {
                        mPosition = pos;
                        onOff = isOn;
                        byte[] data;
                        if (isOn) {
                            data = DeviceCmd.getInstance().getAlarmOnData(true, alarmList.get(mPosition).getHour(), alarmList.get(mPosition).getMinute());
                        } else {
                            data = DeviceCmd.getInstance().getAlarmOnData(false, alarmList.get(mPosition).getHour(), alarmList.get(mPosition).getMinute());

                        }
                        // When disconnected, a reconnect is started and the command is sent 800 ms
                        // later. Either way, the progress dialog appears only if sendData reports
                        // that the send went out.
                        if (!mBleFactory.isConnect()) {
                            mBleFactory.reConnectDevice(mDeviceAddress);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (mBleFactory.sendData(data)) {
                                        showFlowerProgressDialog(AlarmSettingsActivity.this, -1, getString(R.string.saving), Color.BLACK, true);
                                    }
                                }
                            }, 800);
                        } else {
                            if (mBleFactory.sendData(data)) {
                                showFlowerProgressDialog(AlarmSettingsActivity.this, -1, getString(R.string.saving), Color.BLACK, true);
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        // Redraws the rows because the toggle's change was neither sent nor saved.
                        adapter.notifyDataSetChanged();
                    }

                });

            }
        });

        alarmListView.setAdapter(adapter);

        //创建器
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // Each row gets a single delete item, 90 dp wide.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);

            }
        };
        alarmListView.setMenuCreator(creator);
        // Registers mHandler with the BleFactory singleton; onResume registers it again each time
        // the screen is shown.
        mBleFactory = BleFactory.getInstance(mHandler);
        mDeviceAddress = AppSP.getDeviceAddress();
    }

    private void deleteAlarm(final int position) {
        // The row and its hour and minute are captured before the delay, so the command names the
        // alarm that was tapped even if the list is reloaded in the meantime.
        mPosition = position;
        final byte hour = (byte) alarmList.get(position).getHour();
        final byte minute = (byte) alarmList.get(position).getMinute();
        if (!mBleFactory.isConnect()) {
            mBleFactory.reConnectDevice(mDeviceAddress);
        }
        // The send is always delayed 800 ms, giving a reconnect started just above time to
        // proceed; the delay applies even when already connected.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBleFactory.sendData(DeviceCmd.getInstance().getDelAlarmData(hour, minute))){
                    showFlowerProgressDialog(AlarmSettingsActivity.this, -1, getString(R.string.delete_alarm), Color.BLACK, true);
                }
                // This is the 12 s watchdog. mIsDeleteSuccess keeps it from acting after a
                // success.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(4114);
                    }
                }, 12000);
            }
        }, 800);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the delete flags for this visit and reloads the alarms, which picks up anything
        // AddAlarmActivity saved. invalidateAlarmList uses the adapter, so this relies on
        // processLogic having created it already.
        mIsDeleteSuccess = false;
        mIsDeleteFail = false;
        invalidateAlarmList();
        mBleFactory = BleFactory.getInstance(mHandler);
        mDeviceAddress = AppSP.getDeviceAddress();

    }

    private int dp2px(int dp) {
        // Scales dp by the display density and truncates to int; for example, 90 dp at density 2.0
        // gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isReceiveFinish(byte[] data) {
        // True only when the last byte is the end identifier; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        if (data[data.length - 1] == DeviceCmd.Action.END_IDENTIFIER) {
            return true;
        } else {
            return false;
        }
    }

    public void invalidateAlarmList() {
        // Replaces the list contents with every stored alarm, logs each one, and notifies the
        // adapter.
        adapter.notifyDataSetChanged();
        alarmList.clear();
        List<Alarm> alarms = DataSupport.findAll(Alarm.class);
        alarmList.addAll(alarms);
        for (Alarm alarm : alarms) {
            L.d("S23_Alarm", "---------------" + alarm.toString());
        }
        adapter.notifyDataSetChanged();
    }

}
