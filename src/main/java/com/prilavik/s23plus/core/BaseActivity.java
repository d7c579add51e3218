/*
 * Base screen for the app's activities. It ties each screen to the Bluetooth LE band flow and
 * gives shared toolbar, navigation, toast and dialog helpers. onCreate sets the layout and
 * toolbar, calls the four abstract setup hooks in a fixed order, then registers two receivers,
 * which onDestroy unregisters. One receiver handles GATT broadcasts: it asks for a reconnect on
 * disconnect, prepares the band once services are discovered, and passes each event to an
 * overridable hook. The other auto-confirms pairing for the bound band, reports bond-state
 * changes, and relays in-app sync and screen actions to more empty hooks.
 */
package com.prilavik.s23plus.core;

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
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.constant.Constant;
import com.prilavik.s23plus.service.BleService;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.DisplayUtils;
import com.prilavik.s23plus.utils.statusbar.StatusBarUtil;
import com.orhanobut.logger.Logger;

/**
 * Subclasses supply the layout and setup hooks. The activity is also the click listener for any
 * views passed to registerClickListener, and its default onClick does nothing.
 */
public abstract class BaseActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * System pairing actions given as literal strings. Both are registered in getIntentFilter, and
     * the pairing receiver acts on the request action.
     */
    public final static String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    public final static String ACTION_PAIRING_CANCEL = "android.bluetooth.device.action.PAIRING_CANCEL";
    /**
     * In-app broadcast actions. They make the pairing receiver call loadDataFinish and clearData
     * on every live screen that registered it.
     */
    public final static String REFRESH_DATA = "refresh_data";//刷新数据
    public final static String CLEAR_DATA = "clear_data";//清除数据
    /**
     * Key under which forward(Class, Bundle) stores the bundle, so the started screen reads it
     * back under the same key.
     */
    public static final String EXTRA = "_extra";
    /**
     * Replaced in onCreate with the concrete subclass's simple name, so receiver logs show which
     * screen handled a broadcast.
     */
    protected String TAG = BaseActivity.class.getSimpleName();
    /**
     * True only between onResume and onPause. It is also cleared first in onDestroy, and it is
     * read through isActive from any thread, hence volatile.
     */
    private volatile boolean mIsActive;
    /**
     * Two independent lazily created dialogs, so a loading dialog and a progress dialog can be
     * shown or dismissed separately.
     */
    private ProgressDialog mLoadingDialog;
    private ProgressDialog mProgressDialog;
    protected Toolbar toolbar;
    protected AppCompatTextView save;
    protected AppCompatTextView titleTextView;
    private TextView mToolbarLeftTv, mToolbarCenterTv, mToolbarRightTv;
    private ImageView mToolbarLeftIv, mToolbarRightIv;
    /**
     * Null when the layout has no toolbar id. The background and hideToolbar helpers use it
     * unchecked.
     */
    private Toolbar mToolbar;//Toolbar 根布局

    private Toast mToast;

    protected S23Application mApp;
    /**
     * Taken from the application in onCreate, replaced when the service connects, and set to null
     * when it disconnects.
     */
    protected BleService mBleService;
    /**
     * Re-read from AppSP in onCreate, in onResume and on service connection, so it follows a band
     * saved by another screen.
     */
    private String mDeviceAddress;//蓝牙设备地址
    private BleFactory mBleFactory;
    /**
     * 广播接收者，用来接收BleService中搜索服务、读取数据的广播
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch calls equals on the constant, so a null action matches nothing and is
            // ignored.
            final String action = intent.getAction();
            Logger.t(TAG).d("action: " + action);
            if ("com.prilavik.bletest.ACTION_GATT_CONNECTED".equals(action)) {
                // 连接成功时不做处理
            } else if ("com.prilavik.bletest.ACTION_GATT_DISCONNECTED".equals(action)) {
                // The reconnect is requested before the subclass hook runs, so a screen reacting
                // to the disconnect already has a reconnect under way.
                mBleFactory.reConnectDevice(mDeviceAddress);
                onDeviceDisconnect();
            } else if ("com.prilavik.bletest.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Order matters: the service list is fetched, then notifications are enabled, then
                // time is synced. The subclass hook runs last, so it sees a band that is already
                // set up.
                mBleFactory.getSupportedGattServices();
                mBleFactory.enableNotification();

                // Time sync only runs for a band recorded as bound. A connection made during a
                // first bind skips it.
                if (AppSP.isDeviceBinded()) {
                    BleFactory.getInstance().syncDeviceTime();
                }
                onDeviceConnectSuccess(intent);
            } else if ("com.prilavik.bletest.ACTION_DATA_AVAILABLE".equals(action)) {
                // The raw reply bytes from the service. They are logged and handed on unchanged,
                // and they are null if the extra is missing.
                byte[] respond = intent.getByteArrayExtra("com.prilavik.bletest.EXTRA_DATA");
                Logger.t(TAG).d("respond: " + DataUtils.byteArray2String(respond));
                onDeviceDataReceive(intent, respond);
            }
        }
    };


    /**
     * Once bound, this keeps the service, refreshes the saved address and closes the screen if the
     * factory cannot initialise.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logger.t(TAG).d("onServiceConnected");
            mBleService = ((BleService.LocalBinder) service).getService();
            mDeviceAddress = AppSP.getDeviceAddress();
            // A false result from initialize means Bluetooth cannot be used, so the activity
            // finishes rather than run without it.
            if (!mBleFactory.initialize()) {
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.t(TAG).d("onServiceDisconnected");
            mBleService = null;
        }
    };

    /**
     * Handles app sync actions and system pairing actions in one receiver. Each check is a
     * separate if, and since actions are distinct, one intent triggers only one branch.
     */
    private BroadcastReceiver mPairingBroadcastReceiver = new BroadcastReceiver() {
        // BluetoothDevice.setPin and setPairingConfirmation exist from API 19, which is why this
        // method carries the KITKAT annotations.
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {
            //保存运动数据完成
            if (intent.getAction().equals("_save_sport_data_finish")) {
                //保存运动数据完成
                saveSportDataFinish();
            }

            //遗失数据索引列表
            if (intent.getAction().equals("_lost_data_index_action")) {
                // Passed on as received, so the hook must handle a null array when the extra is
                // absent.
                int[] lostDataIndexArray = intent.getIntArrayExtra("_lost_data_index_array");
                lostDataIndexArray(lostDataIndexArray);
            }
            //遗失数据补发结束 或所有数据接收完毕
            if (intent.getAction().equals("_lost_data_has_receive_finish") || intent.getAction().equals("_all_data_has_receive_finished")) {
                // Only logs the delete command bytes; the hook that follows decides what to send.
                Log.d("oiuy", "发送删除指令-----BroadcastReceiver:" + DataUtils.byteArray2String(DeviceCmd.BLESendCMD.CMD_DELETE_DATA));
                allDataReceiveFinish();
            }

            if (intent.getAction().equals(REFRESH_DATA)) {
                loadDataFinish();
            }
            if (intent.getAction().equals(CLEAR_DATA)) {
                clearData();
            }

            String action = intent.getAction();
            if (action.equals(ACTION_PAIRING_REQUEST)) {
                try {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The key defaults to 0 when the extra is absent. It is then sent as decimal
                    // text, so 1234 becomes the UTF-8 bytes of "1234".
                    int pin = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_KEY", 0);
                    Logger.t(TAG).d("pin: " + pin);
                    byte[] pinBytes = ("" + pin).getBytes("UTF-8");
                    // Only the bound band, or the band the service connects to for a bind, is
                    // confirmed here; any other device's request is left to the system's dialog.
                    BleService service = mApp.getBleService();
                    // && binds tighter than ||, so this reads as (bound and equal to the saved
                    // address) or (service present and equal to the service's address).
                    if (AppSP.isDeviceBinded() && device.getAddress().equals(AppSP.getDeviceAddress())
                            || service != null && device.getAddress().equals(service.getDeviceAddress())) {
                        device.setPin(pinBytes);
                        device.setPairingConfirmation(true);
                    }
                } catch (Exception e) {
                    Logger.t(TAG).e("Error occurs when trying to auto pair");
                    e.printStackTrace();
                }
            }
            if (action.equals("_FINISH_ACTIVITY")) {
                closeActivity();
            }
            if (action.equals("_CHANGE_MAP_TYEP")) {
                changeMapType();
            }
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // A missing state yields -1, which matches no case and does nothing.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        // 正在配对
                        Logger.t(TAG).d("正在配对......");
                        onPairing(intent);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // 配对结束
                        Logger.t(TAG).d("完成配对");
                        onPaired(intent);
                        break;
                    // This case has no break, but it falls only into default, which breaks, so
                    // nothing else runs.
                    case BluetoothDevice.BOND_NONE:
                        // 取消配对/未配对
                        Logger.t(TAG).d("取消配对");
                        onCancelPair(intent);
                    default:
                        break;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything logs, so the receivers and service callbacks use the subclass name.
        TAG = this.getClass().getSimpleName();
        mApp = S23Application.getInstance();
        // Registered with both the application list and ApplicationManager; onDestroy reverses
        // both.
        mApp.addActivity(this);
        // Must precede initToolbar and initView, since both look up views in this layout.
        setContentView(getLayoutResource());
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
        ApplicationManager.getInstance().pushActivity(this);
        mBleService = mApp.getBleService();
        mDeviceAddress = AppSP.getDeviceAddress();
        mBleFactory = BleFactory.getInstance();
        // Toolbar first, then the subclass hooks in order: views, listeners, logic. Receivers are
        // registered last, so no broadcast reaches a hook before the subclass has set itself up.
        initToolbar();
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);
        //注册广播接收者
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        registerReceiver(mPairingBroadcastReceiver, getIntentFilter());

    }

    /**
     * The left icon and text both call onNavigationOnClick, and the right pair calls
     * onRightWidgetClick. Listeners are set on these four views without a null check, so every
     * layout using this base must contain them.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // Hides the default title so only the custom left, center and right text views show
            // text.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mToolbarLeftIv = (ImageView) findViewById(R.id.toolbar_left_iv);
        mToolbarRightIv = (ImageView) findViewById(R.id.toolbar_right_iv);
        mToolbarLeftTv = (TextView) findViewById(R.id.toolbar_left_tv);
        mToolbarCenterTv = (TextView) findViewById(R.id.toolbar_center_tv);
        mToolbarRightTv = (TextView) findViewById(R.id.toolbar_right_tv);

        mToolbarLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationOnClick();
            }
        });
        mToolbarRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightWidgetClick();
            }
        });
        mToolbarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationOnClick();
            }
        });
        mToolbarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightWidgetClick();
            }
        });
    }

    /**
     * Layout id passed to setContentView before any view lookup.
     */
    protected abstract int getLayoutResource();

    /**
     * Runs after the toolbar is set up, with the same state bundle as processLogic.
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Runs between initView and processLogic, so views exist when listeners are attached.
     */
    protected abstract void setListener();

    /**
     * Last setup step, run before the receivers are registered.
     */
    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * Routes every given view to this activity's onClick, which subclasses override to switch on
     * the view.
     */
    public void registerClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
        // Refreshed on each resume, so a band bound on another screen is used here too.
        mDeviceAddress = AppSP.getDeviceAddress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
    }

    @Override
    protected void onDestroy() {
        // Cleared before teardown so isActive is already false during the rest of onDestroy.
        mIsActive = false;

        mApp.removeActivity(this);
        super.onDestroy();
        //防止重复弹出Toast
        if (mToast != null) {
            mToast.cancel();
        }
        // Open dialogs are dismissed so none stays attached to a window that is going away.
        dismissProgressDialog();
        dismissLoadingDialog();
        dismissFlowerProgressDialog();
        ApplicationManager.getInstance().finishActivity(this);
        //注销广播
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(mPairingBroadcastReceiver);
    }


    protected final boolean isActive() {
        return mIsActive;
    }

    /**
     * 用来接收BleService中连接状态、发现服务、读取数据的广播
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // These four actions match the branches of mGattUpdateReceiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prilavik.bletest.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.prilavik.bletest.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.prilavik.bletest.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.prilavik.bletest.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Filter for mPairingBroadcastReceiver, covering the system bond and pairing actions and the
     * app's own sync and screen actions.
     */
    private static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(ACTION_PAIRING_REQUEST);
        intentFilter.addAction(ACTION_PAIRING_CANCEL);
        intentFilter.addAction("_save_sport_data_finish");
        intentFilter.addAction("_lost_data_index_action");
        intentFilter.addAction("_all_data_has_receive_finished");
        intentFilter.addAction("_lost_data_has_receive_finish");
        intentFilter.addAction(REFRESH_DATA);
        intentFilter.addAction(CLEAR_DATA);
        intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        intentFilter.addAction("_FINISH_ACTIVITY");
        intentFilter.addAction("_CHANGE_MAP_TYEP");
        return intentFilter;
    }

    /*===============有关toolbar设置相关的方法===============*/
    public void setToolbarBackgroundResource(int resId) {
        // Depends on the layout having a toolbar; mToolbar is null otherwise.
        mToolbar.setBackgroundResource(resId);
    }

    public void setToolbarBackgroundColor(int color) {
        mToolbar.setBackgroundColor(color);
    }

    /**
     * A positive id replaces the image, while -1 only makes the image already in the layout
     * visible. A gravity other than LEFT or RIGHT, such as CENTER, shows the left icon.
     */
    public void setToolbarIcon(int iconResId, Constant.ToolbarGravity gravity) {
        if (mToolbarLeftIv == null || mToolbarRightIv == null) {
            return;
        }
        if (gravity == Constant.ToolbarGravity.LEFT) {
            mToolbarLeftIv.setVisibility(View.VISIBLE);
            if (iconResId > 0) {
                mToolbarLeftIv.setImageResource(iconResId);
            }
        } else if (gravity == Constant.ToolbarGravity.RIGHT) {
            mToolbarRightIv.setVisibility(View.VISIBLE);
            if (iconResId > 0) {
                mToolbarRightIv.setImageResource(iconResId);
            }
        }
        //默认左边显示icon
        else {
            mToolbarLeftIv.setVisibility(View.VISIBLE);
        }
    }

    public void setToolbarIcon(Constant.ToolbarGravity gravity) {
        // Passes -1, so only visibility changes and the layout's image stays.
        setToolbarIcon(-1, gravity);
    }

    public void setToolbarIcon() {
        // With no arguments the left icon is shown, matching the default branch above.
        setToolbarIcon(Constant.ToolbarGravity.LEFT);
    }

    /**
     * There is no center icon, so CENTER does nothing here.
     */
    public void hideToolbarIcon(Constant.ToolbarGravity position) {
        if (position == Constant.ToolbarGravity.LEFT) {
            mToolbarLeftIv.setVisibility(View.GONE);
        } else if (position == Constant.ToolbarGravity.RIGHT) {
            mToolbarRightIv.setVisibility(View.GONE);
        }
    }

    /**
     * setTextSize(float) takes sp units. The int color is ARGB, so -1 gives opaque white. The
     * method returns at once if any of the three text views is missing.
     */
    public void setToolbarText(CharSequence text, float textSize, int textColor,
                               Constant.ToolbarGravity position) {
        if (mToolbarLeftTv == null || mToolbarCenterTv == null || mToolbarRightTv == null) {
            return;
        }
        if (position == Constant.ToolbarGravity.LEFT) {
            mToolbarLeftTv.setVisibility(View.VISIBLE);
            mToolbarLeftTv.setTextSize(textSize);
            mToolbarLeftTv.setTextColor(textColor);
            mToolbarLeftTv.setText(text);
        } else if (position == Constant.ToolbarGravity.CENTER) {
            mToolbarCenterTv.setVisibility(View.VISIBLE);
            mToolbarCenterTv.setTextSize(textSize);
            mToolbarCenterTv.setTextColor(textColor);
            mToolbarCenterTv.setText(text);
        } else if (position == Constant.ToolbarGravity.RIGHT) {
            mToolbarRightTv.setVisibility(View.VISIBLE);
            mToolbarRightTv.setTextSize(textSize);
            mToolbarRightTv.setTextColor(textColor);
            mToolbarRightTv.setText(text);
        }
    }

    public void setToolbarText(CharSequence text, float textSize, Constant.ToolbarGravity position) {
        // -1 as an ARGB int is opaque white, so this overload shows white text.
        setToolbarText(text, textSize, -1, position);
    }

    public void setToolbarText(CharSequence text, int textColor, Constant.ToolbarGravity position) {
        // Uses the default toolbar text size of 18 sp.
        setToolbarText(text, 18, textColor, position);
    }

    public void setToolbarText(CharSequence text, Constant.ToolbarGravity position) {
        setToolbarText(text, 18f, position);
    }

    public void setToolbarText(int textResId, Constant.ToolbarGravity position) {
        setToolbarText(getString(textResId), position);
    }

    public void setToolbarText(CharSequence text) {
        // Plain text goes to the center slot at 18 sp in white.
        setToolbarText(text, 18f, Constant.ToolbarGravity.CENTER);
    }

    public void setToolbarText(int textResId) {
        setToolbarText(getString(textResId));
    }

    public void hideToolbarText(Constant.ToolbarGravity position) {
        if (position == Constant.ToolbarGravity.LEFT) {
            mToolbarLeftTv.setVisibility(View.GONE);
        } else if (position == Constant.ToolbarGravity.CENTER) {
            mToolbarCenterTv.setVisibility(View.GONE);
        } else if (position == Constant.ToolbarGravity.RIGHT) {
            mToolbarRightTv.setVisibility(View.GONE);
        }
    }

    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * Default for the left toolbar views is to close the screen with the back animation; override
     * to change it.
     */
    public void onNavigationOnClick() {
        backward();
    }

    /**
     * No-op by default; subclasses with a right icon or text override it.
     */
    public void onRightWidgetClick() {

    }
    /*======================有关toolbar设置相关的方法======================*/


    /**
     * 简化 findViewById
     *
     * @param resId control Id
     * @param <VT>  The type of the generic type inheritance of View
     * @return The types of View controls
     */
    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(@IdRes int resId) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned.
        return (VT) findViewById(resId);
    }

    /**
     * The next screen is started before this one finishes, so the forward animation still applies.
     */
    public void forwardAndFinish(Class<?> class_) {
        forward(class_);
        finish();
    }

    public void forward(Class<?> class_, Bundle extra) {
        Intent intent = new Intent(this, class_);
        // SINGLE_TOP reuses the target if it is already on top, delivering the intent to it
        // instead of stacking a copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extra != null) {
            intent.putExtra(EXTRA, extra);
        }
        startActivity(intent);
        // overridePendingTransition must run right after startActivity to affect this transition.
        executeForwardAnim();
    }

    public void forward(Class<?> class_) {
        Intent intent = new Intent(this, class_);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        executeForwardAnim();
    }

    public void executeForwardAnim() {
        overridePendingTransition(R.anim.activity_forward_enter, R.anim.activity_forward_exit);
    }

    public void backward() {
        finish();
        // Called right after finish so the back animation replaces the default exit.
        executeBackwardAnim();
    }

    public void executeBackwardAnim() {
        overridePendingTransition(R.anim.activity_backward_enter, R.anim.activity_backward_exit);
    }

    /**
     * 封装Toast，方便调用
     */
    public void showToast(@StringRes int stringResId) {
        showToast(S23Application.getInstance().getString(stringResId));
    }

    /**
     * 封装Toast，方便调用
     */
    public void showToast(CharSequence info) {
        // Fewer than 10 characters gives a short toast, for example a 9-character text, while 10
        // or more gives a long one. The application context lets the toast outlive this screen.
        if (info.length() < 10) {
            Toast.makeText(S23Application.getInstance(), info, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(S23Application.getInstance(), info, Toast.LENGTH_LONG).show();
        }
    }

    public void showSnackbar(View view, CharSequence string) {
        // Same length rule as showToast: fewer than 10 characters is short, otherwise long.
        if (string.length() < 10) {
            Snackbar.make(view, string, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(view, string, Snackbar.LENGTH_LONG).show();
        }
    }

    public void showSnackbar(View view, @StringRes int stringResId) {
        showSnackbar(view, S23Application.getInstance().getString(stringResId));
    }

    public void showProgressDialog(CharSequence msg, boolean isCanceledOutside) {
        // The cancelable flag is applied only when the dialog is first created; later calls with a
        // different flag keep the first value.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(isCanceledOutside);
        }
        // The message updates on every call, so repeated calls change the text of a dialog already
        // showing.
        mProgressDialog.setMessage(msg);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void showProgressDialog(@StringRes int msgResId, boolean isCanceledOutside) {
        showProgressDialog(getString(msgResId), isCanceledOutside);
    }

    public void dismissProgressDialog() {
        // Safe to call when no dialog was ever created.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void onDeviceFound(Intent intent) {

    }

    /**
     * Called after services are discovered and the band is prepared, not on the raw connected
     * broadcast.
     */
    public void onDeviceConnectSuccess(Intent intent) {

    }

    ;

    /**
     * Called after a reconnect to the saved address has been requested.
     */
    public void onDeviceDisconnect() {

    }

    ;

    /**
     * Receives the bytes from the data broadcast, which are null if the extra was missing.
     */
    public void onDeviceDataReceive(Intent intent, byte[] data) {

    }

    ;

    /**
     * The three bond hooks get the bond-state intent, so a subclass can read the device extra from
     * it.
     */
    protected void onPairing(Intent intent) {

    }

    protected void onPaired(Intent intent) {

    }

    protected void onCancelPair(Intent intent) {

    }

    ;

    /**
     * Triggered by the "_FINISH_ACTIVITY" broadcast; it does nothing unless a subclass overrides
     * it.
     */
    protected void closeActivity() {

    }

    ;

    /**
     * Triggered by the "_CHANGE_MAP_TYEP" broadcast.
     */
    public void changeMapType() {
    }

    /**
     * Triggered by the "_save_sport_data_finish" broadcast.
     */
    public void saveSportDataFinish() {

    }

    ;

    /**
     * Gets the index array from the lost-data broadcast as sent.
     */
    public void lostDataIndexArray(int[] indexArray) {

    }


    /**
     * Triggered by either the lost-data-finished or the all-data-finished broadcast.
     */
    public void allDataReceiveFinish() {
    }

    ;

    /**
     * Triggered by REFRESH_DATA.
     */
    public void loadDataFinish() {

    }

    /**
     * Triggered by CLEAR_DATA.
     */
    public void clearData() {
    }

    ;

    /**
     * Same lazy create, reuse and first-call cancelable rule as showProgressDialog, but with its
     * own instance.
     */
    public void showLoadingDialog(CharSequence msg, boolean isCanceledOutside) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(isCanceledOutside);
        }
        mLoadingDialog.setMessage(msg);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


    /**
     * One instance shared by the flower and percent variants, so dismissFlowerProgressDialog
     * closes whichever was shown last.
     */
    public ACProgressFlower mACProgressFlower;

    /**
     * Show ACProgressFlower
     *
     * @param context                this.
     * @param bgColor                background color,int
     * @param bgAlpha                background alpha,float
     * @param bgCornerRadius         background corner radius,in sp
     * @param themeColor             petal color,int
     * @param borderPadding          space between petal and border,in percent
     * @param centerPadding          space between petal and center,in percent
     * @param fadeColor              petal move to fadeColor from themeColor.
     * @param petalCount             petal number,in integer
     * @param petalAlpha             petal alpha,float,(0,1).
     * @param petalThickness         petal thickness,int.
     * @param direction              (DIRECT_CLOCKWISE,DIRECT_ANTI_CLOCKWISE)
     * @param speed                  degrees per second,in float.
     * @param text                   text in the panel
     * @param textSize               text size be used in panel
     * @param textColor              color to draw the text
     * @param textAlpha              text alpha.
     * @param textMarginTop          in dp,the distance between text and bottom of circle
     * @param isTextExpandWidth      when circle enlarge,will the text width change follow it.
     * @param canceledOnTouchOutside cancelable
     */
    public void showFlowerProgressDialog(Context context, int bgColor, float bgAlpha, float bgCornerRadius,
                                         int themeColor, float borderPadding, float centerPadding, int fadeColor, int petalCount, float petalAlpha,
                                         int petalThickness, int direction, float speed, String text, float textSize, int textColor,
                                         float textAlpha, float textMarginTop, boolean isTextExpandWidth, boolean canceledOnTouchOutside) {


        // A new dialog is built only when none exists or the current one is hidden. While one is
        // showing, it is kept and the new arguments are ignored.
        if (mACProgressFlower == null || !mACProgressFlower.isShowing()) {
            // Text size is converted from sp and the text margin from dp to pixels through
            // DisplayUtils before reaching the builder.
            mACProgressFlower = new ACProgressFlower.Builder(context)
                    //背景
                    .bgColor(bgColor)//背景色
                    .bgAlpha(bgAlpha)//背景透明度 Float.
                    .bgCornerRadius(bgCornerRadius)//in sp
                    //花瓣
                    .themeColor(themeColor)//花瓣颜色 int.
                    .borderPadding(borderPadding)//花瓣与边框的距离
                    .centerPadding(centerPadding)//花瓣与圆心的距离
                    .fadeColor(fadeColor)//int.adjust how long the petal be color to change when animating.
                    .petalCount(petalCount)//花瓣数量 integer.
                    .petalAlpha(petalAlpha)//花瓣透明度 Float.
                    .petalThickness(petalThickness)//花瓣粗细
                    .direction(direction)//花瓣rotate方向
                    .speed(speed)//花瓣rotate rate 花瓣速度

                    //文字
                    .text(text)
                    .textSize(DisplayUtils.sp2Px(context, textSize))
                    .textColor(textColor)
                    .textAlpha(textAlpha)
                    .textMarginTop(DisplayUtils.dp2Px(context, textMarginTop))
                    .isTextExpandWidth(isTextExpandWidth)
                    .build();
            mACProgressFlower.setCancelable(canceledOnTouchOutside);
        }
        if (!mACProgressFlower.isShowing()) {
            mACProgressFlower.show();
        }

    }


    public void showFlowerProgressDialog(Context context, int bgColor, float bgAlpha, int themeColor, int fadeColor,
                                         String text, float textSize, int textColor, boolean canceledOnTouchOutside) {
        // Fills in fixed corner, petal, direction, speed and text settings, leaving callers only
        // colors, text and cancel behaviour.
        showFlowerProgressDialog(context, bgColor, bgAlpha, //背景
                15, themeColor, 0.5f, 0.3f, //花瓣
                fadeColor, 30, 0.5f, 5, 100,
                30, text, textSize, textColor, 0.5f, 2.0f, true, canceledOnTouchOutside);//文字
    }

    public void showFlowerProgressDialog(Context context, int bgColor, float bgAlpha, String text,
                                         float textSize, int textColor, boolean canceledOnTouchOutside) {
        // Supplies fixed translucent petal theme and fade colors.
        showFlowerProgressDialog(context, bgColor, bgAlpha, 0x33ffffff, 0x33000000,
                text, textSize, textColor, canceledOnTouchOutside);
    }

    public void showFlowerProgressDialog(Context context, int bgColor, String text,
                                         float textSize, boolean canceledOnTouchOutside) {
        // Background alpha is set to 0.5 and the text is white.
        showFlowerProgressDialog(context, bgColor, 0.5f, text, textSize, Color.WHITE, canceledOnTouchOutside);
    }

    public void showFlowerProgressDialog(Context context, int bgColor, String text, int textColor, boolean canceledOnTouchOutside) {
        // Fully opaque background and 13 sp text.
        showFlowerProgressDialog(context, bgColor, 1, text, 13, textColor, canceledOnTouchOutside);
    }

    public void showFlowerProgressDialog(Context context, String text, boolean canceledOnTouchOutside) {
        // Dark fixed background color and white text; this is the base for the text-only overloads
        // below.
        showFlowerProgressDialog(context, 0xff1f1f1f, text, Color.WHITE, canceledOnTouchOutside);
    }

    public void showFlowerProgressDialog(Context context, String text) {
        // Text-only form, cancelable on outside touch.
        showFlowerProgressDialog(context, text, true);
    }

    public void showFlowerProgressDialog(Context context, @StringRes int resId) {
        showFlowerProgressDialog(context, getString(resId));
    }

    public void showFlowerProgressDialog(Context context, boolean canceledOnTouchOutside) {
        // Empty text shows the spinner alone.
        showFlowerProgressDialog(context, "", canceledOnTouchOutside);
    }

    public void showFlowerProgressDialog(Context context) {
        showFlowerProgressDialog(context, "", true);
    }

    /**
     * Builds and shows exactly like the full showFlowerProgressDialog and shares its field, so the
     * same reuse-while-showing rule applies.
     */
    public void showPercentFlowerProgressDialog(Context context, int bgColor, float bgAlpha, float bgCornerRadius,
                                                int themeColor, float borderPadding, float centerPadding, int fadeColor,
                                                int petalCount, float petalAlpha, int petalThickness, int direction,
                                                float speed, String text, float textSize, int textColor, float textAlpha,
                                                float textMarginTop, boolean isTextExpandWidth, boolean canceledOnTouchOutside) {


        if (mACProgressFlower == null || !mACProgressFlower.isShowing()) {
            mACProgressFlower = new ACProgressFlower.Builder(context)
                    //背景
                    .bgColor(bgColor)//背景色
                    .bgAlpha(bgAlpha)//背景透明度 Float.
                    .bgCornerRadius(bgCornerRadius)//in sp
                    //花瓣
                    .themeColor(themeColor)//花瓣颜色 int.
                    .borderPadding(borderPadding)//花瓣与边框的距离
                    .centerPadding(centerPadding)//花瓣与圆心的距离
                    .fadeColor(fadeColor)//int.adjust how long the petal be color to change when animating.
                    .petalCount(petalCount)//花瓣数量 integer.
                    .petalAlpha(petalAlpha)//花瓣透明度 Float.
                    .petalThickness(petalThickness)//花瓣粗细
                    .direction(direction)//花瓣rotate方向
                    .speed(speed)//花瓣rotate rate 花瓣速度

                    //文字
                    .text(text)
                    .textSize(DisplayUtils.sp2Px(context, textSize))
                    .textColor(textColor)
                    .textAlpha(textAlpha)
                    .textMarginTop(DisplayUtils.dp2Px(context, textMarginTop))
                    .isTextExpandWidth(isTextExpandWidth)
                    .build();
            mACProgressFlower.setCancelable(canceledOnTouchOutside);
        }
        if (!mACProgressFlower.isShowing()) {
            mACProgressFlower.show();
        }

    }

    /**
     * Safe to call when no flower dialog exists; it is also called from onDestroy.
     */
    public void dismissFlowerProgressDialog() {
        if (mACProgressFlower != null && mACProgressFlower.isShowing()) {
            mACProgressFlower.dismiss();
        }
    }
}
