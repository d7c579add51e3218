/*
 * Abstract base for sliding-menu activities that builds every screen in a fixed order and turns
 * Bluetooth and app broadcasts into overridable hooks. onCreate sets the layout, caches the
 * application, BLE service, saved address and BLE factory, then calls the subclass setup methods
 * and registers two receivers, which onDestroy unregisters. One receiver follows the GATT
 * connection: it reconnects a bound band after a drop, and once services are found it enables
 * notifications and syncs the time. The other handles sync-progress, map and data actions, bonding
 * state changes and automatic PIN entry. The remaining methods are navigation helpers with paired
 * transition animations and reusable toast, snackbar and progress-dialog helpers.
 */
package com.prilavik.s23plus.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.service.BleService;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.DisplayUtils;
import com.prilavik.s23plus.utils.statusbar.StatusBarUtil;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.orhanobut.logger.Logger;

/**
 * 简介：一个与<code>SlidingMenu</code>相关的基础类，继承自<code>SlidingFragmentActivity</code>，
 *      可以作为一级界面<code>Activity</code>的父类
 *
 *      平时只要让子类的Activity中继承自BaseSlidingMenuActivity，然后实现相应的虚方法即可
 * *************************************************************************************************
 * *                                 特别说明：
 * *     子类继承了BaseSlidingMenuActivity之后，在Activity生命周期方法中，一定要遵守下面的规则
 * *         1>在onCreate()方法一定要先调用super.onCreate(savedInstanceState);语句
 * *         2>在onResume()方法一定要先调用super.onResume();语句
 * *         3>在onPause()方法一定要先调用super.onPause();语句
 * *         4>在onDestroy()方法一定要先调用super.onDestroy();语句
 * *************************************************************************************************
 */
public abstract class BaseSlidingMenuActivity extends SlidingFragmentActivity implements View.OnClickListener {

    //TAG
    protected String TAG = BaseSlidingMenuActivity.class.getSimpleName();
    /**
     * Key under which forward(Class, Bundle) stores its Bundle; a target activity reads it back
     * with getBundleExtra using this same key.
     */
    public final static String EXTRA = "_extra";
    /**
     * Framework pairing action strings written out as literals; both are added to the pairing
     * receiver's filter.
     */
    public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    public static final String ACTION_PAIRING_CANCEL = "android.bluetooth.device.action.PAIRING_CANCEL";
    /**
     * Custom broadcast actions that the pairing receiver maps to loadDataFinish and clearData.
     */
    public static final String REFRESH_DATA="refresh_data";
    public static final String CLEAR_DATA="clear_data";
    //全局Application对象
    protected S23Application mApp;

    //Toast对象
    private Toast mToast;


    //LoadingDialog对象(Android WaitingDialog)
    private ProgressDialog mLoadingDialog;

    //一种特殊显示风格的ProgressDialog对象(一朵花朵形)
    public ACProgressFlower mACProgressFlower;

    //ProgressDialog对象

    private ProgressDialog mProgressDialog;


    /**
     * Address used for automatic reconnection; it is reread from AppSP in onCreate, onResume and
     * onServiceConnected, so it follows the latest saved value.
     */
    private String mDeviceAddress;

    //bluetooth service
    private BleFactory mBleFactory;
    /**
     * Taken from the application in onCreate and replaced by the binder's service in
     * onServiceConnected.
     */
    protected BleService mBleService;

    /**
     * Written on the main thread by onResume, onPause and onDestroy and read through isActive;
     * volatile makes the latest write visible if it is read from another thread.
     */
    private volatile boolean mIsActive;


    /**
     * 在Activity中调用registerReceiver()方法然后将Broadcast与Activity进行绑定
     * 然后在broadcast接收信息的方法参数中，传入对应的intent信息，这样，广播方法就可以
     * get到对应的信息，对数据进行处理了
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Dispatches GATT broadcasts by action string. An action with no matching branch does
        // nothing, and neither does the connected action, whose branch is empty.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.t(TAG).d("action: " + action);
            if ("com.prilavik.bletest.ACTION_GATT_CONNECTED".equals(action)) {

            } else if ("com.prilavik.bletest.ACTION_GATT_DISCONNECTED".equals(action)) {
                //蓝牙设备断开时回调此方法
                onDeviceDisconnect();
                // After a drop, subclasses are notified first. A bound band is then reconnected
                // using the cached mDeviceAddress, while an unbound one stays disconnected.
                if (AppSP.isDeviceBinded()) {
                    mBleFactory.connectDevice(mDeviceAddress);
                }
            } else if ("com.prilavik.bletest.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                /*******************************************************************************
                 * 蓝牙连接成功后，打开服务通知（为系列ble特性启用通知，notify）
                 ******************************************************************************/
                mBleFactory.getSupportedGattServices();
                // Services are read and notifications enabled before the time sync and before
                // subclasses are told the connection succeeded, so those calls have been issued by
                // the time onDeviceConnectSuccess runs.
                mBleFactory.enableNotification();

                //蓝牙连接成功后，查看设备是否已经绑定，如果绑定成功，就马上同步时间
                if (AppSP.isDeviceBinded()){
                    BleFactory.getInstance().syncDeviceTime();
                }

                onDeviceConnectSuccess(intent);
            } else if ("com.prilavik.bletest.ACTION_DATA_AVAILABLE".equals(action)) {
                //收到设备数据时，界面处于活动状态则打印数据
                if (isActive()) {
                    // Incoming data is only logged, and only while this activity is resumed. Every
                    // registered receiver gets the broadcast, so with several screens alive only
                    // the one in front logs it.
                    Logger.t(TAG).d("respond: " + DataUtils.byteArray2String(intent.getByteArrayExtra("com.prilavik.bletest.EXTRA_DATA")));
                }
            }
        }
    };

    /**
     * Each action is tested by a separate if rather than else-if; because the action strings
     * differ, at most one branch runs per intent.
     */
    private BroadcastReceiver mPairingBroadcastReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("_save_sport_data_finish")) {
                saveSportDataFinish();
            }
            if (intent.getAction().equals("_lost_data_index_action")) {
                int indexArray[] = intent.getIntArrayExtra("_lost_data_index_array");
                // The array is passed on as received; getIntArrayExtra returns null when the extra
                // is missing, so the hook has to handle null.
                lostDataIndexArray(indexArray);
            }
            if (intent.getAction().equals("_lost_data_has_receive_finish")
                    || intent.getAction().equals("_all_data_has_receive_finished")) {
                // Both finish actions share one path: the bytes of
                // DeviceCmd.BLESendCMD.CMD_DELETE_DATA are logged through
                // DataUtils.byteArray2String, then allDataReceiveFinish is called.
                Log.d("oiuy","发送删除指令-----BroadcastReceiver:"+DataUtils.byteArray2String(DeviceCmd.BLESendCMD.CMD_DELETE_DATA));
                allDataReceiveFinish();
            }
            // REFRESH_DATA and CLEAR_DATA reach loadDataFinish and clearData, which do nothing
            // here unless a subclass overrides them.
            if (intent.getAction().equals(REFRESH_DATA)){
                loadDataFinish();
            }
            if (intent.getAction().equals(CLEAR_DATA)){
                clearData();
            }
            String action = intent.getAction();

            /********************************************************************************
             * 绑定过程自动输入配对码
             ********************************************************************************/
            if (action.equals(ACTION_PAIRING_REQUEST)) {
                // Any exception in this block, such as a missing device extra or a refused setPin
                // or confirmation call, is caught and logged, and the request is then not
                // confirmed by this code.
                try {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The key defaults to 0 when the extra is absent. The int is turned into its
                    // decimal text and UTF-8 encoded, so a key of 123456 becomes the six bytes of
                    // "123456".
                    int pin = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0);
                    Logger.t(TAG).d("pairing pin received");
                    byte[] pinByte = (pin + "").getBytes("UTF-8");

                    // Only the bound band, or the band the service connects to for a bind, is
                    // confirmed here; any other device's request is left to the system's dialog.
                    BleService service = mApp.getBleService();
                    // && binds tighter than ||, so the test reads (bound and the address equals
                    // the saved one) or (the application's service exists and the address equals
                    // the service's address).
                    if (AppSP.isDeviceBinded() && device.getAddress().equals(AppSP.getDeviceAddress())
                            || service != null && device.getAddress().equals(service.getDeviceAddress())) {
                        device.setPin(pinByte);
                        device.setPairingConfirmation(true);
                    }

                } catch (Exception e) {
                    Logger.t(TAG).e("Error occurs when trying to auto pair");
                    e.printStackTrace();
                }
            }

            /********************************************************************************
             * 切换地图模式
             ********************************************************************************/
            if (action.equals("_CHANGE_MAP_TYEP")){
                // The action string must match the sender's spelling exactly. changeMapType is
                // abstract, so every subclass must implement it even if it has no map.
                changeMapType();
            }

            /********************************************************************************
             *   绑定状态改变的广播接收
             *   BluetoothDevice.BOND_NONE       绑定断开或者未绑定
             *   BluetoothDevice.BOND_BONDED     已经绑定，或绑定成功
             *   BluetoothDevice.BOND_BONDING    正在进行绑定
             ********************************************************************************/
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // -1 is the fallback when the extra is missing; it matches no case and falls
                // through to default, so no hook runs.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                // BONDING goes to onPairing, BONDED to onPaired and NONE to onCancelPair. The
                // intent is passed on so subclasses can read the device extra.
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING: {
                        Logger.t(TAG).d("正在配对......");
                        onPairing(intent);
                        break;
                    }
                    case BluetoothDevice.BOND_BONDED: {
                        Logger.t(TAG).d("完成配对");
                        onPaired(intent);
                        break;
                    }
                    case BluetoothDevice.BOND_NONE: {
                        Logger.t(TAG).d("取消配对");
                        onCancelPair(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };


    // 监听蓝牙service连接或者断开
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Runs only after something binds the service with this connection object; it swaps in the
        // binder's service and rereads the saved address.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logger.t(TAG).d("onServiceConnected");
            // The cast assumes the binder is BleService's local binder; any other binder type
            // throws ClassCastException.
            mBleService = ((BleService.LocalBinder) service).getService();
            mDeviceAddress = AppSP.getDeviceAddress();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.t(TAG).d("onServiceDisconnected");
            // When the service connection is lost, the shared BleFactory is closed, while
            // mBleService keeps its old reference.
            mBleFactory.close();
        }
    };

    //子类继承BaseActivity的时候需要实现changeMapType()抽象方法，切换地图模式
    protected abstract void changeMapType();

    //子类继承BaseActivity的时候需要实现getLayoutResource()抽象方法
    protected abstract int getLayoutResource();

    //子类继承BaseActivity的时候需要实现该方法，初始化界面
    protected abstract void initView(final Bundle savedInstanceState);

    //子类继承BaseActivity的时候需要实现setListener()抽象方法，该方法是用来给组件绑定事件监听
    protected abstract void setListener();

    //子类继承BaseActivity的时候需要实现processLogic()抽象方法
    protected abstract void processLogic(final Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super runs first, as the class note requires, so the sliding-menu base is set up before
        // setContentView and the subclass setup below.
        super.onCreate(savedInstanceState);
        // 初始化TAG
        TAG = getClass().getSimpleName();
        //不管哪一级的Activity，都得会调用onCreate()方法，这里将Application赋值的语句放在了onCreate()方法中
        mApp = S23Application.getInstance();
        // Paired with removeActivity in onDestroy, so the application's list drops this screen
        // when it ends.
        mApp.addActivity(this);
        //这一行其实实现的是获取在子类重写的getLayoutResource()方法，然后设置对应的布局文件
        setContentView(getLayoutResource());
        // The status bar colour comes from R.color.black. Resources.getColor(int) is the older
        // lookup that ignores the theme.
        StatusBarUtil.setColor(this,getResources().getColor(R.color.black));
        //设置导航栏为透明
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            Window window=getWindow();
            // FLAG_TRANSLUCENT_NAVIGATION exists from API 19, hence the version check. Layouts may
            // need to leave room for the navigation bar drawn over them.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        //将Activity添加到ActivityManager管理类中，便于统一管理所有的Activity
        ApplicationManager.getInstance().pushActivity(this);
        // These fields are filled before the subclass hooks run, so initView, setListener and
        // processLogic can use the service, address and factory.
        mBleService = mApp.getBleService();
        mDeviceAddress = AppSP.getDeviceAddress();
        mBleFactory = BleFactory.getInstance();
        // Fixed hook order: find views first, then attach listeners to them, then run logic that
        // may read savedInstanceState. Swapping the first two would let setListener see views that
        // are not yet found.
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);

        /*******************************************************************************
         * 设置一个广播接收类mGattUpdateReceiver，接收蓝牙连接成功之后的回调
         ******************************************************************************/
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // Registered last, after processLogic, so broadcasts sent during subclass setup are not
        // seen. onDestroy unregisters both receivers unconditionally, and unregistering one that
        // was never registered throws IllegalArgumentException, so both must be registered here.
        registerReceiver(mPairingBroadcastReceiver, getIntentFilter());
    }


    /**
     * 注册控件的监听事件
     *
     * @param views view对象
     */
    public void registerClickListener(View... views) {
        // Each passed view routes its clicks to onClick below. A null entry throws
        // NullPointerException, and a call with no views does nothing.
        for (View viewer : views) {
            viewer.setOnClickListener(this);
        }
    }

    /**
     * Does nothing here; subclasses override it and tell views apart, for example by v.getId().
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as in front, which gates data logging in the GATT receiver, and rereads
        // the address in case another screen saved a new band while this one was paused.
        mIsActive = true;
        mDeviceAddress = AppSP.getDeviceAddress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, isActive returns false, so data broadcasts that arrive while the screen is
        // paused are not logged.
        mIsActive = false;
    }

    @Override
    protected void onDestroy() {
        // The active flag and the application's list are cleared before super. The toast and all
        // three dialogs are closed so no window outlives the activity, and the receivers are
        // unregistered last.
        mIsActive = false;
        mApp.removeActivity(this);
        super.onDestroy();
        if (mToast != null) {
            mToast.cancel();
        }
        dismissProgressDialog();
        dismissLoadingDialog();
        dismissFlowerProgressDialog();
        // Counterpart to the pushActivity call in onCreate.
        ApplicationManager.getInstance().finishActivity(this);
        /*******************************************************************************
         * 注销广播接收器
         ******************************************************************************/
        unregisterReceiver(mGattUpdateReceiver);

        unregisterReceiver(mPairingBroadcastReceiver);
    }

    protected final boolean isActive() {
        // The method is final, so subclasses cannot change the foreground check that the GATT
        // receiver relies on.
        return mIsActive;
    }

    /**
     * ble 传递的信息BroadCast
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Only these four actions reach mGattUpdateReceiver, and each string must match the
        // sender's action exactly.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prilavik.bletest.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.prilavik.bletest.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.prilavik.bletest.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.prilavik.bletest.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Filter for mPairingBroadcastReceiver. A new branch in its onReceive can only run once its
     * action is also added here.
     */
    private static IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(ACTION_PAIRING_REQUEST);
        intentFilter.addAction(ACTION_PAIRING_CANCEL);
        intentFilter.addAction("_save_sport_data_finish");
        intentFilter.addAction("_lost_data_index_action");
        intentFilter.addAction("_all_data_has_receive_finished");
        intentFilter.addAction("_lost_data_has_receive_finish");
        intentFilter.addAction(REFRESH_DATA);
        intentFilter.addAction(CLEAR_DATA);
        intentFilter.addAction(ACTION_PAIRING_REQUEST);
        intentFilter.addAction("_CHANGE_MAP_TYEP");
        return intentFilter;
    }

    /**
     * 根据资源id获取资源控件对象
     *
     * @param id 资源id
     */
    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(@IdRes int id) {
        // Unchecked cast: the caller's target type decides VT, so a mismatch throws
        // ClassCastException at the assignment, and an id that is not found gives null.
        return (VT) (findViewById(id));
    }


    /**
     * Activity之间的跳转并关闭当前Activity
     *
     * @param cls 需要跳转到的Activity(目标activity)
     */
    public void forwardAndFinish(Class<?> cls) {
        // The forward animation is set inside forward, before finish. This activity then closes,
        // so Back does not return to it.
        forward(cls);
        finish();
    }

    /**
     * Activity之间的跳转
     *
     * @param extra 提取信息
     * @param cls   需要跳转到的Activity(目标activity)
     */
    public void forward(final Class<?> cls, final Bundle extra) {
        final Intent intent = new Intent(this, cls);
        // With CLEAR_TOP, if cls is already in the task, the activities above it are finished and
        // that instance gets the intent instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extra != null) {
            // A null extra is simply not attached, so the target's getBundleExtra(EXTRA) returns
            // null.
            intent.putExtra(EXTRA, extra);
        }
        startActivity(intent);
        // overridePendingTransition comes right after startActivity so that it applies to this
        // transition.
        executeForwardAnim();
    }


    /**
     * Activity的跳转
     *
     * @param cls 需要跳转到的Activity(目标activity)
     */
    public void forward(final Class<?> cls) {
        final Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        executeForwardAnim();
    }

    /**
     * 跳转到下一个Activity执行的动画
     */
    public void executeForwardAnim() {
        // The enter animation plays on the incoming activity and the exit animation on this one.
        overridePendingTransition(R.anim.activity_forward_enter, R.anim.activity_forward_exit);
    }

    /**
     * 返回上一个Activity(backward)
     */
    public void backward() {
        finish();
        // Called right after finish so the backward pair replaces the default closing animation.
        executeBackwardAnim();
    }

    /**
     * 跳转到上一个Activity执行的动画
     */
    public void executeBackwardAnim() {
        overridePendingTransition(R.anim.activity_backward_enter, R.anim.activity_backward_exit);
    }

    /**
     * 显示Toast消息
     *
     * @param resId 资源id
     */
    public void showToast(@StringRes final int resId) {
        // Resolves the string through the application context and defers to the CharSequence
        // overload, so its length rule applies.
        showToast(S23Application.getInstance().getString(resId));
    }

    /**
     * 显示Toast消息
     *
     * @param text Toast消息
     */
    @SuppressLint("ShowToast")
    public void showToast(final CharSequence text) {
        // Under 10 characters shows briefly, 10 or more shows long: "Saved" (5) is short, "Sync
        // finished" (13) is long. A null text throws NullPointerException, and because the
        // application context is used, a toast stays up after this activity finishes.
        if (text.length() < 10) {
            Toast.makeText(S23Application.getInstance(), text, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(S23Application.getInstance(), text, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 显示一个SnackBar
     * 如果内容少于10个字符，就短时间显示，
     * 否则就长时间显示
     * 知识点：Snackbar类似于Toast，一般用于显示对一次请求操作结果的返回
     *
     * @param view 必须是根布局
     * @param text 文本字符串内容
     */
    public void showSnackbar(final View view, final CharSequence text) {
        // Same threshold as showToast: 9 characters give LENGTH_SHORT and 10 give LENGTH_LONG.
        // Snackbar.make walks up from the given view to find a parent to attach to.
        if (text.length() < 10) {
            Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * 显示一个SnackBar
     *
     * @param view  必须是根布局
     * @param resId 文本内容资源id
     */
    public void showSnackbar(final View view, @StringRes final int resId) {
        // Resolves the id with the application context, then the CharSequence overload applies the
        // length rule.
        showSnackbar(view, S23Application.getInstance().getString(resId));
    }

    /**
     * 显示ProgressDialog(windows中的等待框)
     *
     * @param text            提示文本
     * @param isCanceledTouch 是否可取消
     */
    public void showProgressDialog(final CharSequence text, final boolean isCanceledTouch) {
        // One dialog is created per activity, and its cancelability is fixed by the first call.
        // Later calls with a different flag do not change it, but the message is updated on every
        // call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(isCanceledTouch);
        }

        mProgressDialog.setMessage(text);

        // show is skipped if the dialog is already visible, so repeated calls only replace the
        // text of the same dialog.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 显示ProgressDialog(windows中的等待框)
     *
     * @param resId           资源id
     * @param isCanceledTouch 是否可取消
     */
    public void showProgressDialog(@StringRes final int resId, final boolean isCanceledTouch) {
        // The id is resolved with the activity's own resources.
        showProgressDialog(getString(resId), isCanceledTouch);
    }

    /**
     * 如果等待框处在显示状态，就关闭等待框
     */
    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is hidden, which lets onDestroy call it
        // unconditionally.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 可被子类继承，进行设备连接success成功后的响应操作
     *
     * @param intent 传递的intent
     */
    public void onDeviceConnectSuccess(final Intent intent) {


    }

    /**
     * 可被子类继承，当设备连接中断时调用此方法进行响应操作
     */
    public void onDeviceDisconnect() {


    }

    /**
     * 可被子类继承，当收到从设备发回的数据时，调用此方法进行响应操作
     *
     * @param intent intent
     */
    public void onDeviceDataReceive(final Intent intent, final byte[] data) {


    }

    //运动数据保存完成
    public void saveSportDataFinish() {
    }

    //丢失的数据的index
    public void lostDataIndexArray(int index[]) {
    }

    //所有数据接收完成
    public void allDataReceiveFinish() {
    }

    //页面刷新
    public void loadDataFinish(){
    }
    //清除当前所有数据
    public void clearData(){}

    /**
     * 发现设备时的操作，该方法可被子类继承
     *
     * @param intent intent
     */

    public void onDeviceFound(final Intent intent) {


    }

    /**
     * 正在配对......
     *
     * @param intent intent
     */
    protected void onPairing(final Intent intent) {

    }

    /**
     * 完成配对
     *
     * @param intent intent
     */
    protected void onPaired(final Intent intent) {


    }

    /**
     * 取消配对
     *
     * @param intent intent
     */
    protected void onCancelPair(final Intent intent) {

    }

    /**
     * 显示一个LoadingDialog(Android中的WaitingDialog)
     *
     * @param message       提示信息
     * @param isCancelTouch 是否可取消
     */
    public void showLoadingDialog(final CharSequence message, final boolean isCancelTouch) {
        // Same pattern as showProgressDialog but a separate ProgressDialog, so both can be open at
        // once and each is dismissed on its own.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(isCancelTouch);
        }

        mLoadingDialog.setMessage(message);

        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 将上一个方法中生成的LoadingDialog对象取消(dismiss)
     */
    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never shown, which onDestroy relies on.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 展示一个FlowerProgressDialog
     *
     * @param context           活动界面
     * @param bgColor           背景颜色
     * @param bgAlpha           背景透明度
     * @param bgCornerRadius    背景圆角半径
     * @param themeColor        主题颜色
     * @param borderPadding     边缘的间隙
     * @param centerPadding     中心间隙
     * @param fadeColor         渐变阴影颜色
     * @param petalCount        花瓣数量
     * @param petalAlpha        花瓣透明度
     * @param petalThickness    花瓣厚度
     * @param direction         旋转方向
     * @param speed             旋转速度
     * @param text              进度条文本
     * @param textSize          进度条文本大小
     * @param textColor         进度条文本颜色
     * @param textAlpha         文本的透明度
     * @param textMarginTop  文本的上边距
     * @param isTextExpandWidth 文本是否扩展宽度
     * @param isCancelable      是否可取消
     */
    public void showFlowerProgressDialog(final @NonNull Context context, final @ColorInt int bgColor, final float bgAlpha,
                                         final float bgCornerRadius, final @ColorInt int themeColor, final float borderPadding,
                                         final float centerPadding, final @ColorInt int fadeColor, final int petalCount,
                                         final float petalAlpha, final int petalThickness, final int direction,
                                         final float speed, final String text, final float textSize,
                                         final @ColorInt int textColor, final float textAlpha, final float textMarginTop,
                                         final boolean isTextExpandWidth, final boolean isCancelable) {
        // A new flower dialog is built only when none exists or the current one is hidden. While
        // one is showing, a further call keeps it as it is and ignores every new argument,
        // including the text.
        if (mACProgressFlower == null || !mACProgressFlower.isShowing()) {
            // textSize is given in sp and textMarginTop in dp, and DisplayUtils converts both to
            // pixels before they reach the builder; the other values pass straight through.
            mACProgressFlower = new ACProgressFlower.Builder(context).bgColor(bgColor).bgAlpha(bgAlpha)
                    .bgCornerRadius(bgCornerRadius).themeColor(themeColor).borderPadding(borderPadding)
                    .centerPadding(centerPadding).fadeColor(fadeColor).petalCount(petalCount)
                    .petalAlpha(petalAlpha).petalThickness(petalThickness).direction(direction)
                    .speed(speed).text(text).textSize(DisplayUtils.sp2Px(context, textSize)).textColor(textColor)
                    .textAlpha(textAlpha).textMarginTop(DisplayUtils.dp2Px(context, textMarginTop))
                    .isTextExpandWidth(isTextExpandWidth).build();

            // Cancelability is set after build, and only on a newly built dialog.
            mACProgressFlower.setCancelable(isCancelable);
        }

        // A freshly built dialog is not yet visible, so show runs; a dialog that is already
        // visible is left alone.
        if (!mACProgressFlower.isShowing()) {
            mACProgressFlower.show();
        }
    }

    // 5. 展示一个FlowerProgressDialog
    public void showFlowerProgressDialog(final @NonNull Context context, final @ColorInt int bgColor, final float bgAlpha,
                                         final @ColorInt int themeColor, final @ColorInt int fadeColor, final String text,
                                         final float textSize, @ColorInt final int textColor, final boolean isCancelable) {
        // Fills in the layout values (corner radius 15, paddings 0.5 and 0.3, 30 petals at alpha
        // 0.5, thickness 5, direction 100, speed 30, text alpha 0.5, text margin 2 dp, width
        // expansion on) and forwards to the full form.
        showFlowerProgressDialog(context, bgColor, bgAlpha, 15.0f, themeColor, 0.5f,
                0.3f, fadeColor, 30, 0.5f, 5/*petalThickness*/, 100/*direction*/,
                30.0f/*speed*/, text, textSize, textColor,0.5f, 2.0f, true, isCancelable);
    }

    // 4. 展示一个FlowerProgressDialog
    public void showFlowerProgressDialog(final @NonNull Context context, final @ColorInt int bgColor, final float bgAlpha,
                                         final String text, final float textSize, @ColorInt final int textColor,
                                         final boolean isCancelable) {
        // Supplies fixed theme and fade colours and forwards everything else unchanged.
        showFlowerProgressDialog(context, bgColor, bgAlpha, 0x33FFFFFF, 0x33000000, text,
                textSize,textColor, isCancelable);
    }

    // 3. 展示一个FlowerProgressDialog
    public void showFlowerProgressDialog(final @NonNull Context context, final @ColorInt int bgColor, final String text,
                                         final float textSize, final boolean isCancelable) {
        // Fixes the background alpha at 0.5 and the text colour at white.
        showFlowerProgressDialog(context, bgColor, 0.5f, text, textSize, Color.WHITE, isCancelable);
    }

    // 2. 展示一个FlowerProgressDialog
    public void showFlowerProgressDialog(final @NonNull Context context, final @ColorInt int bgColor, final String text,
                                         @ColorInt final int textColor, final boolean isCancelable) {
        // Fixes the background alpha at 1.0 and the text size at 13 sp, which sp2Px later
        // converts.
        showFlowerProgressDialog(context, bgColor, 1.0f, text, 13.0f,textColor, isCancelable);
    }

    // 1. 展示一个FlowerProgressDialog
    public void showFlowerProgressDialog(final @NonNull Context context, final String text, final boolean isCancelable) {
        // Base of the short overloads, with a fixed background colour and white text. For example,
        // showFlowerProgressDialog(ctx) goes through overloads 9, 1, 2, 4 and 5 to the full form,
        // ending with background alpha 1.0, 13 sp text, empty text and cancelable true.
        showFlowerProgressDialog(context, 0xFF1F1F1F, text, Color.WHITE, isCancelable);
    }

    // 6. 展示一个FlowerProgressDialog
    public void showFlowerProgressDialog(final @NonNull Context context, final String text) {
        // Cancelable by default.
        showFlowerProgressDialog(context, text, true);
    }

    // 7. 展示一个FlowerProgressDialog
    public void showFlowerProgressDialog(final @NonNull Context context, final @StringRes int textId) {
        // Resolves the resource with the activity's getString and shows the result as cancelable.
        showFlowerProgressDialog(context, getString(textId));
    }

    // 8. 展示一个FlowerProgressDialog
    public void showFlowerProgressDialog(final @NonNull Context context, final boolean isCancelable) {
        // Passes an empty text with the given cancelability.
        showFlowerProgressDialog(context, "", isCancelable);
    }

    // 9. 展示一个FlowerProgressDialog
    public void showFlowerProgressDialog(final @NonNull Context context) {
        // Same as the previous overload with cancelable set to true.
        showFlowerProgressDialog(context, "", true);
    }

    // 展示一个FlowerProgressDialog
    public void showPercentFlowerProgressDialog(final @NonNull Context context, final @ColorInt int bgColor, final float bgAlpha,
                                                final float bgCornerRadius, final @ColorInt int themeColor, final float borderPadding,
                                                final float centerPadding, final @ColorInt int fadeColor, final int petalCount,
                                                final float petalAlpha, final int petalThickness, final int direction,
                                                final float speed, final String text, final float textSize,
                                                final @ColorInt int textColor, final float textAlpha, final float textMarginTop,
                                                final boolean isTextExpandWidth, final boolean isCancelable) {
        // Follows the same build rules as showFlowerProgressDialog and stores the result in the
        // same mACProgressFlower field. Either method's dialog is therefore closed by
        // dismissFlowerProgressDialog, and either one stops a rebuild while the other's dialog is
        // showing.
        if (mACProgressFlower == null || !mACProgressFlower.isShowing()) {
            mACProgressFlower = new ACProgressFlower.Builder(context).bgColor(bgColor).bgAlpha(bgAlpha)
                    .bgCornerRadius(bgCornerRadius).themeColor(themeColor).borderPadding(borderPadding)
                    .centerPadding(centerPadding).fadeColor(fadeColor).petalCount(petalCount)
                    .petalAlpha(petalAlpha).petalThickness(petalThickness).direction(direction)
                    .speed(speed).text(text).textSize(DisplayUtils.sp2Px(context, textSize)).textColor(textColor)
                    .textAlpha(textAlpha).textMarginTop(DisplayUtils.dp2Px(context, textMarginTop))
                    .isTextExpandWidth(isTextExpandWidth).build();

            mACProgressFlower.setCancelable(isCancelable);
        }

        if (!mACProgressFlower.isShowing()) {
            mACProgressFlower.show();
        }
    }


    /**
     * 将上一个方法中生成的FlowerProgressDialog对象取消(dismiss)
     */
    public void dismissFlowerProgressDialog() {
        // Checks for null and for visibility, so it can be called before any flower dialog exists.
        // Because mACProgressFlower is public, a dialog a subclass assigns there is closed by this
        // method as well.
        if (mACProgressFlower != null && mACProgressFlower.isShowing()) {
            mACProgressFlower.dismiss();
        }
    }

}
