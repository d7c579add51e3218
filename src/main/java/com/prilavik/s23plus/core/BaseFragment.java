/*
 * Connects each screen to the band's Bluetooth service and its sync broadcasts. onAttach caches
 * the application, the BleService, the stored device address and the BleFactory singleton,
 * registers two receivers and binds BleService, and onDetach undoes all three. One receiver turns
 * GATT and sync actions into overridable callbacks, reconnecting a bound band on disconnect and
 * syncing its time once services are found. The other turns refresh, user-info and bonding actions
 * into callbacks and confirms pairing for the band. Subclasses build the view through initView and
 * setContentView, which onCreateView runs once and reuses; toast and dialog helpers each keep one
 * instance.
 */
package com.prilavik.s23plus.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.service.BleService;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.DisplayUtils;
import com.orhanobut.logger.Logger;

/**
 * @description: 系数手表BaseFragment
 */

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the runtime subclass's simple name in onAttach, so log lines from the shared
     * receivers name the concrete screen; it is null before attach.
     */
    protected String TAG;
    /**
     * 界面对象
     */
    protected View mContentView;
    /**
     * Broadcast action key; getIntentFilter registers it, and the pairing receiver answers it by
     * calling initInfo.
     */
    public static final String USER_INFO_CHANGED = "_user_info_changed";
    protected S23Application mApp;

    /**
     * One flower dialog is shared by every showFlowerProgressDialog and
     * showPercentFlowerProgressDialog call, so dismissFlowerProgressDialog closes whichever one
     * was built last.
     */
    public ACProgressFlower mACProgressFlower;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for showLoadingDialog, which builds its ProgressDialog on this activity.
        this.activity = activity;

        TAG = getClass().getSimpleName();

        mApp = S23Application.getInstance();
        // This is the application's service reference; onServiceConnected may later replace it
        // with the instance from the binding.
        mBleService = mApp.getBleService();

        mDeviceAddress = AppSP.getDeviceAddress();
        mBleFactory = BleFactory.getInstance();

        mDeviceAddress = AppSP.getDeviceAddress();
        // Each registration and the binding below are undone in onDetach, so the two methods must
        // change together or a receiver or connection outlives the fragment.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        Intent gattServiceIntent = new Intent(activity, BleService.class);
        // BIND_AUTO_CREATE starts BleService if it is not running; the binder arrives later,
        // asynchronously, in mServiceConnection.
        activity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        activity.registerReceiver(mPairingBroadcastReceiver, getIntentFilter());
    }

    @Override
    public void onDetach() {
        // Reverses the binding and both registrations from onAttach before handing off to
        // super.onDetach.
        getActivity().unbindService(mServiceConnection);
        getActivity().unregisterReceiver(mGattUpdateReceiver);
        getActivity().unregisterReceiver(mPairingBroadcastReceiver);
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only a change to visible reaches subclasses through onUserVisible; becoming hidden is
        // just logged.
        if (isVisibleToUser) {
            onUserVisible();
            Log.d("isVisibleToUser", "可见-------------------------isVisibleToUser=" + isVisibleToUser);
        } else {
            Log.d("isVisibleToUser", "不可见-------------------------isVisibleToUser=" + isVisibleToUser);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per instance: initView, setListener and processLogic run in that
        // order only on the first call, so listeners can rely on views existing. If initView
        // leaves mContentView null, null is returned and the setup runs again next time.
        if (mContentView == null) {
            initView(savedInstanceState);
            setListener();
            processLogic(savedInstanceState);
        } else {
            // A reused view may still sit in its previous container; detaching it first avoids the
            // exception Android throws when a view that already has a parent is added again.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    protected void setContentView(@LayoutRes int layoutResID) {
        // Inflated with the application context and no root, so the layout root's own layout_
        // attributes are not applied; initView is expected to call this.
        mContentView = LayoutInflater.from(mApp).inflate(layoutResID, null);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 设置事件监听
     */
    protected abstract void setListener();

    /**
     * 当前用户可见
     */
    protected abstract void onUserVisible();

    /**
     * 初始化界面
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 处理业务逻辑，状态恢复等操作
     *
     * @param savedInstanceState
     */
    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * The cast is unchecked: asking for the wrong VT type fails with ClassCastException at the
     * caller. Requires mContentView to be set.
     */
    protected <VT extends View> VT getViewById(@IdRes int id) {

        return (VT) mContentView.findViewById(id);
    }

    /**
     * 用户信息
     */
    public void initInfo() {
    }

    /**
     * A single Toast is reused, so rapid messages replace each other instead of queueing.
     */
    private Toast mToast;

    public void showMsgToaster(final String msg) {
        // Posted to the UI thread so that callers on background threads, such as broadcast or
        // Bluetooth callbacks, can use it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                }
                // The first toast is created LONG, but every show forces SHORT and swaps in the
                // new text.
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.setText(msg);
                mToast.show();
            }
        });
    }

    /**
     * Dispatches each action from makeGattUpdateIntentFilter to a callback whose default body is
     * empty, so subclasses override only the events they use.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.t(TAG).d("action: " + action);
            if ("com.prilavik.bletest.ACTION_GATT_CONNECTED".equals(action)) {

            } else if ("com.prilavik.bletest.ACTION_GATT_DISCONNECTED".equals(action)) {
                // The subclass hears of the disconnect first; a reconnect is tried only for a
                // bound band, using the address cached at attach or service connection.
                onDeviceDisconnect();
                if (AppSP.isDeviceBinded()) {
                    mBleFactory.connectDevice(mDeviceAddress);//重新连接
                }
            } else if ("com.prilavik.bletest.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Order matters: services are read and notifications enabled before the bound
                // band's time is synced, and only then is the subclass told the connection
                // succeeded.
                mBleFactory.getSupportedGattServices();

                mBleFactory.enableNotification();

                if (AppSP.isDeviceBinded()) {
                    BleFactory.getInstance().syncDeviceTime();//同步时间
                }
                onDeviceConnectSuccess(intent);
            } else if ("com.prilavik.bletest.ACTION_DATA_AVAILABLE".equals(action)) {
                // A missing extra yields null, which is logged and passed on unchanged.
                byte[] respond = intent.getByteArrayExtra("com.prilavik.bletest.EXTRA_DATA");
                Logger.t(TAG).d("respond: " + DataUtils.byteArray2String(respond));
                onDeviceDataReceive(intent, respond);
            } else if ("_ACTION_SYNC_DATA_FINISH".equals(action)) {
                onSyncDataFinish();
            } else if ("_ACTION_NO_DATA".equals(action)) {
                onSyncNoData();
            } else if ("_ACTION_SYNC_DATA_TIME_OUT".equals(action)) {
                onSyncDataTimeOut();
            } else if ("_ACTION_SYNCING".equals(action)) {
                // Missing count or progress extras arrive as 0.
                int dataCount = intent.getIntExtra("_dataCount", 0);
                int progress = intent.getIntExtra("_dataProgress", 0);
                onSyncData(dataCount, progress);
            } else if ("_ACTION_DATA_COUNT".equals(action)) {
                int dataCount = intent.getIntExtra("_dataCount", 0);
                onSyncDataCount(dataCount);
            } else if ("_ACTION_SYNC_DATA_ERROR".equals(action)) {
                onSyncDataError();
            }
        }
    };

    /**
     * 同步数据结束
     */
    public void onSyncDataFinish() {

    }

    /**
     * 手表无数据
     */
    public void onSyncNoData() {

    }

    /**
     * 同步次数
     *
     * @param dataCount
     */
    public void onSyncDataCount(int dataCount) {

    }

    /**
     * 循环返回运动数据
     *
     * @param dataCount
     * @param progress
     */
    public void onSyncData(int dataCount, int progress) {

    }

    /**
     * 手表同步超时
     */
    public void onSyncDataTimeOut() {

    }

    /**
     * 同步运动出错
     */
    public void onSyncDataError() {

    }

    /**
     * 手环连接
     *
     * @param intent
     */
    public void onDeviceConnectSuccess(Intent intent) {

    }

    /**
     * 手环断开
     */
    public void onDeviceDisconnect() {

    }

    /**
     * 数据收发处理
     *
     * @param intent
     * @param data
     */
    public void onDeviceDataReceive(Intent intent, byte[] data) {

    }


    /**
     * 运行数据同步完成，开始保存数据
     */
    public void saveSportDataFinish() {

    }

    /**
     * 校验运动丢失的数据,获取丢失数据的编号
     *
     * @param lostDataIndexArray
     */
    public void lostDataIndexArray(int[] lostDataIndexArray) {

    }

    /**
     * 保存运动数据,查询今天所有的数据
     */
    public void allDataReceiveFinish() {

    }

    /**
     * 提交数据开始刷新界面数据
     */
    public void loadDataFinish() {

    }

    /**
     * 加载今天数据
     */
    public void loadToday() {

    }
    /**
     * Called for _LOAD_SUCCESS_SPORT_DATA; empty by default like the other hooks.
     */
    public void loadSportData() {

    }
    /**
     * 清空界面数据
     */
    public void clearData() {

    }
    /**
     * Receives the BleService binder; the cast assumes the binding is to BleService's LocalBinder.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {

            Logger.t(TAG).d("onServiceConnected");
            mBleService = ((BleService.LocalBinder) service).getService();

            // The address is re-read so reconnects use the value stored at connection time, then
            // BleFactory is initialised for the new service.
            mDeviceAddress = AppSP.getDeviceAddress();

            BleFactory.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.t(TAG).d("onServiceDisconnected");
            // On an unexpected loss of the service, the transfer channel held by the factory is
            // closed.
            mBleFactory.close();
        }
    };
    /**
     * Singleton cached in onAttach and shared by both receivers and the service connection.
     */
    private BleFactory mBleFactory;//数据传输器
    protected BleService mBleService;//蓝牙连接
    /**
     * Read only at attach and at service connection; a later change in AppSP is not seen by the
     * reconnect path until then.
     */
    private String mDeviceAddress;
    public Activity activity;
    /**
     * 配对广播
     */
    private BroadcastReceiver mPairingBroadcastReceiver = new BroadcastReceiver() {
        // Each action is tested by a separate if rather than else-if; the action strings differ,
        // so one broadcast still triggers at most one handler.
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_data")) {
                loadDataFinish();
            }
            if (intent.getAction().equals("clear_data")) {
                clearData();
            }
            final String action = intent.getAction();
            if (action.equals("_save_sport_data_finish")) {
                saveSportDataFinish();
            }
            if (action.equals("_lost_data_index_action")) {
                lostDataIndexArray(intent.getIntArrayExtra("_lost_data_index_array"));
            }
            // Finishing the lost-data resend and finishing the full transfer both lead to the same
            // allDataReceiveFinish callback.
            if (action.equals("_lost_data_has_receive_finish") || action.equals("_all_data_has_receive_finished")) {
                allDataReceiveFinish();
            }
            if (action.equals("_LOAD_SUCCESS_SPORT_DATA")) {
                Log.d("refresh-action", "-----------------------action:" + "_LOAD_SUCCESS_SPORT_DATA");
                loadSportData();
            }
            if (action.equals("_LOAD_SUCCESS_TODAY")) {
                Log.d("refresh-action", "-----------------------action:" + "_LOAD_SUCCESS_TODAY");
                loadToday();
            }
            if (action.equals(USER_INFO_CHANGED)) {
                initInfo();
            }
            if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {

                try {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The PIN extra defaults to 0 and is sent as its decimal text, e.g. 123456
                    // becomes the six UTF-8 bytes of "123456"; a missing extra gives "0".
                    int pin = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_KEY", 0);
                    Logger.t(TAG).d("pin: " + pin);
                    byte[] pinBytes = ("" + pin).getBytes("UTF-8");
                    // Only the bound band, or the band the service connects to for a bind, is
                    // confirmed here; any other device's request is left to the system's dialog.
                    BleService service = mApp.getBleService();
                    // && binds tighter than ||, so this reads as (bound and matches the stored
                    // address) or (service present and matches the service's address).
                    if (AppSP.isDeviceBinded() && device.getAddress().equals(AppSP.getDeviceAddress())
                            || service != null && device.getAddress().equals(service.getDeviceAddress())) {
                        device.setPin(pinBytes);
                        device.setPairingConfirmation(true);
                    }
                } catch (Exception e) {
                    // Covers the checked UnsupportedEncodingException from getBytes and any
                    // runtime failure; the pairing is then left unconfirmed.
                    Logger.t(TAG).e("Error occurs when trying to auto pair");
                    e.printStackTrace();
                }
            }
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // The -1 default matches no case, so a broadcast without a bond state is ignored.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_NONE:
                        Logger.t(TAG).d("取消配对");
                        onCancelPair(intent);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Logger.t(TAG).d("正在配对......");
                        onPairing(intent);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Logger.t(TAG).d("完成配对");
                        onPaired(intent);
                        break;
                }
            }
        }
    };
    /**
     * Created lazily by showLoadingDialog and reused afterwards.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * 蓝牙连接及数据同步的广播过滤
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        // Lists each action the GATT receiver branches on; an action dropped here never reaches
        // its callback.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prilavik.bletest.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.prilavik.bletest.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.prilavik.bletest.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.prilavik.bletest.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("_ACTION_SYNC_DATA_FINISH");
        intentFilter.addAction("_ACTION_NO_DATA");
        intentFilter.addAction("_ACTION_SYNC_DATA_TIME_OUT");
        intentFilter.addAction("_ACTION_SYNCING");
        intentFilter.addAction("_ACTION_DATA_COUNT");
        intentFilter.addAction("_ACTION_SYNC_DATA_ERROR");
        return intentFilter;
    }

    /**
     * 获取意图
     *
     * @return
     */
    public static IntentFilter getIntentFilter() {
        // Combines system bonding actions with the app's data-refresh and sync-finish actions
        // handled by mPairingBroadcastReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_CANCEL);
        /**
         * 运动数据同步完成，保存数据
         */
        intentFilter.addAction("_save_sport_data_finish");
        /**
         * 校验运动丢失的数据,获取丢失的数据主序号
         */
        intentFilter.addAction("_lost_data_index_action");
        /**
         * 所有的数据都接收完成
         */
        intentFilter.addAction("_all_data_has_receive_finished");
        /**
         * 丢失的数据
         */
        intentFilter.addAction("_lost_data_has_receive_finish");
        /**
         * 刷新数据
         */
        intentFilter.addAction("refresh_data");
        /**
         * 清空界面数据
         */
        intentFilter.addAction("clear_data");
        /**
         * 请求点击配对界面
         */
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

        /**
         * 更新用户信息
         */
        intentFilter.addAction(BaseFragment.USER_INFO_CHANGED);
        /**
         * 更新运动数据
         */
        intentFilter.addAction("_LOAD_SUCCESS_SPORT_DATA");
        /**
         * 刷新今天数据
         */
        intentFilter.addAction("_LOAD_SUCCESS_TODAY");
        // Registered in onAttach together with mPairingBroadcastReceiver.
        return intentFilter;
    }

    /**
     * Hooks for the three bond states reported by ACTION_BOND_STATE_CHANGED; empty by default.
     */
    protected void onPairing(Intent intent) {
    }

    protected void onPaired(Intent intent) {
    }

    protected void onCancelPair(Intent intent) {
    }

    public void showLoadingDialog(CharSequence message, boolean cancelable) {
        // cancelable takes effect only when the dialog is first created; later calls change just
        // the message.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(activity);
            mLoadingDialog.setCancelable(cancelable);
        }
        mLoadingDialog.setMessage(message);
        // Showing only when hidden lets repeated calls update the text without stacking dialogs.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog has been created yet or when it is already hidden.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * 自定义花菜进度选择框
     *
     * @param context          界面
     * @param bgColor          背景颜色
     * @param bgAlpha          背景颜色透明度
     * @param bgCornerRadius   背景圆角
     * @param themeColor       花菜背景颜色
     * @param borderPadding    边框和外花瓣内缘之间的间隙 取值[0-1]
     * @param centerPadding    取值(0-1)，相对于外花瓣，花心的宽度百分比
     * @param fadeColor        两个同心圆之间渐变的颜色
     * @param petalCount       花瓣数量
     * @param petalAlpha       花瓣的透明度
     * @param petalThickness   花瓣的粗细
     * @param direction        动画方向，1是顺时针，-1是逆时针
     * @param speed            动画速度
     * @param text             文字内容
     * @param textSize         文字大小
     * @param textColor        文字颜色
     * @param textAlpha        文字透明度
     * @param textMarginTop 文字底部外边距
     * @param isTextExpandWidth 文字最大宽度是否扩展到整个布局
     * @param cancelable        是否可以点击取消
     */
    public void showFlowerProgressDialog(Context context, int bgColor, float bgAlpha, float bgCornerRadius, int themeColor, float borderPadding, float centerPadding, int fadeColor, int petalCount, float petalAlpha, int petalThickness, int direction, float speed, String text, float textSize, int textColor, float textAlpha, float textMarginTop, boolean isTextExpandWidth, boolean cancelable) {
        // A new dialog is built only when none exists or the last one is hidden; while one is
        // showing, the call changes nothing and the new arguments are ignored.
        if (mACProgressFlower == null || !mACProgressFlower.isShowing()) {
            // Text size is converted from sp and the top margin from dp to pixels by DisplayUtils
            // before reaching the builder.
            mACProgressFlower = new ACProgressFlower.Builder(context)
                    .bgColor(bgColor)
                    .bgAlpha(bgAlpha)
                    .bgCornerRadius(bgCornerRadius)
                    .themeColor(themeColor)
                    .borderPadding(borderPadding)
                    .centerPadding(centerPadding)
                    .fadeColor(fadeColor)
                    .petalCount(petalCount)
                    .petalAlpha(petalAlpha)
                    .petalThickness(petalThickness)
                    .direction(direction)
                    .speed(speed)
                    .text(text)
                    .textSize(DisplayUtils.sp2Px(context, textSize))
                    .textColor(textColor)
                    .textAlpha(textAlpha)
                    .textMarginTop(DisplayUtils.dp2Px(context, textMarginTop))
                    .isTextExpandWidth(isTextExpandWidth)
                    .build();
            // Applied only to a newly built dialog.
            mACProgressFlower.setCancelable(cancelable);
        }
        if (!mACProgressFlower.isShowing()) {
            mACProgressFlower.show();
        }
    }

    /**
     * 自定义花菜进度选择框
     *
     * @param context     界面
     * @param bgColor     背景颜色
     * @param bgAlpha     背景颜色透明度
     * @param themeColor  花菜背景颜色
     * @param fadeColor   两个同心圆之间渐变的颜色
     * @param text        文字内容
     * @param textSize    文字大小
     * @param textColor   文字颜色
     * @param cancelable  是否可以点击取消
     */
    public void showFlowerProgressDialog(Context context, int bgColor, float bgAlpha, int themeColor, int fadeColor, String text, float textSize, int textColor, boolean cancelable) {
        // Fills in fixed styling: corner radius 15, border padding 0.5, center padding 0.3, 30
        // petals at alpha 0.5 and thickness 5, speed 30, text alpha 0.5, margin 2 dp and
        // full-width text.
        showFlowerProgressDialog(context, bgColor, bgAlpha, 15, themeColor, 0.5f, 0.3f, fadeColor, 30, 0.5f, 5, 100, 30, text, textSize, textColor, 0.5f, 2, true, cancelable);
    }

    /**
     * 自定义花菜进度选择框
     *
     * @param context     界面
     * @param bgColor     背景颜色
     * @param bgAlpha     背景颜色透明度
     * @param text        文字内容
     * @param textSize    文字大小
     * @param textColor   文字颜色
     * @param cancelable  是否可以点击取消
     */
    public void showFlowerProgressDialog(Context context, int bgColor, float bgAlpha, String text, float textSize, int textColor, boolean cancelable) {
        // Supplies fixed theme and fade colors.
        showFlowerProgressDialog(context, bgColor, bgAlpha, 0x33FFFFFF, 0x33000000, text, textSize, textColor, cancelable);
    }

    /**
     * 自定义花菜进度选择框
     *
     * @param context     界面
     * @param bgColor     背景颜色
     * @param text        文字内容
     * @param textSize    文字大小
     * @param cancelable  是否可以点击取消
     */
    public void showFlowerProgressDialog(Context context, int bgColor, String text, float textSize, boolean cancelable) {
        // Differs from the next overload only by float textSize versus int textColor: passing 14f
        // lands here, while passing Color.RED picks the next one.
        showFlowerProgressDialog(context, bgColor, 0.5f, text, textSize, Color.WHITE, cancelable);
    }

    public void showFlowerProgressDialog(Context context, int bgColor, String text, int textColor, boolean cancelable) {
        // Fixes full background alpha and a text size of 13 sp.
        showFlowerProgressDialog(context, bgColor, 1f, text, 13, textColor, cancelable);
    }

    public void showFlowerProgressDialog(Context context, String text, boolean cancelable) {
        // Example chain for showFlowerProgressDialog(ctx): text "", cancelable true, background
        // 0xff1f1f1f, white text, alpha 1, size 13, then the fixed styling further down.
        showFlowerProgressDialog(context, 0xff1f1f1f, text, Color.WHITE, cancelable);
    }

    public void showFlowerProgressDialog(Context context, String text) {
        showFlowerProgressDialog(context, text, true);
    }

    public void showFlowerProgressDialog(Context context, int string_id) {
        // getString needs the fragment to be attached, since it reads resources through the host.
        showFlowerProgressDialog(context, getString(string_id));
    }

    public void showFlowerProgressDialog(Context context, boolean cancelable) {
        showFlowerProgressDialog(context, "", cancelable);
    }

    public void showFlowerProgressDialog(Context context) {
        // Shows the flower with empty text and allows cancelling by tap.
        showFlowerProgressDialog(context, "", true);
    }

    /**
     * 自定义花菜进度选择框
     *
     * @param context          界面
     * @param bgColor          背景颜色
     * @param bgAlpha          背景颜色透明度
     * @param bgCornerRadius   背景圆角
     * @param themeColor       花菜背景颜色
     * @param borderPadding    边框和外花瓣内缘之间的间隙 取值[0-1]
     * @param centerPadding    取值(0-1)，相对于外花瓣，花心的宽度百分比
     * @param fadeColor        两个同心圆之间渐变的颜色
     * @param petalCount       花瓣数量
     * @param petalAlpha       花瓣的透明度
     * @param petalThickness   花瓣的粗细
     * @param direction        动画方向，1是顺时针，-1是逆时针
     * @param speed            动画速度
     * @param text             文字内容
     * @param textSize         文字大小
     * @param textColor        文字颜色
     * @param textAlpha        文字透明度
     * @param textMarginTop 文字底部外边距
     * @param isTextExpandWidth 文字最大宽度是否扩展到整个布局
     * @param cancelable        是否可以点击取消
     */
    public void showPercentFlowerProgressDialog(Context context,int bgColor, float bgAlpha , float bgCornerRadius, int themeColor, float borderPadding, float centerPadding, int fadeColor, int petalCount, float petalAlpha, int petalThickness, int direction, float speed, String text, float textSize, int textColor, float textAlpha, float textMarginTop, boolean isTextExpandWidth, boolean cancelable) {
        // Uses the same build-or-reuse logic and the same mACProgressFlower field as
        // showFlowerProgressDialog, so the two cannot be shown at once.
        if (mACProgressFlower == null || !mACProgressFlower.isShowing()) {
            mACProgressFlower = new ACProgressFlower.Builder(context)
                    .bgColor(bgColor)
                    .bgAlpha(bgAlpha)
                    .bgCornerRadius(bgCornerRadius)
                    .themeColor(themeColor)
                    .borderPadding(borderPadding)
                    .centerPadding(centerPadding)
                    .fadeColor(fadeColor)
                    .petalCount(petalCount)
                    .petalAlpha(petalAlpha)
                    .petalThickness(petalThickness)
                    .direction(direction)
                    .speed(speed)
                    .text(text)
                    .textSize(DisplayUtils.sp2Px(context, textSize))
                    .textColor(textColor)
                    .textAlpha(textAlpha)
                    .textMarginTop(DisplayUtils.dp2Px(context, textMarginTop))
                    .isTextExpandWidth(isTextExpandWidth)
                    .build();
            mACProgressFlower.setCancelable(cancelable);
        }
        if (!mACProgressFlower.isShowing()) {
            mACProgressFlower.show();
        }
    }
    /**
     * Safe to call before any flower dialog exists or after it has already closed.
     */
    public void dismissFlowerProgressDialog() {
        if (mACProgressFlower!=null){
            if (mACProgressFlower.isShowing()) {
                mACProgressFlower.dismiss();
            }
        }
    }
}
