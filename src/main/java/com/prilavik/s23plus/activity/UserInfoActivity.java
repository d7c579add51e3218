/*
 * Shows the user's profile (name, avatar, sex, height, weight, birthday) from AppSP, lets the user
 * edit it, and can push it to a bound BLE device. Dialogs opened in onClick write each pick into
 * an ItemView label and into pending fields. setHeightWeight copies only the picked values into
 * AppSP. With a bound device, btn_next reparses the labels, sends the user-info command and arms a
 * 12 s timeout. onDeviceDataReceive turns device replies into handler messages 7 (success) or 4104
 * (failure), 4115 is the timeout, and three flags make sure only one outcome shows a dialog. The
 * avatar path goes camera or gallery, then a square crop, then handleCrop.
 */
package com.prilavik.s23plus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.constant.Constant;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.utils.BitmapHelper;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.L;
import com.prilavik.s23plus.utils.SelectPicUtil;
import com.prilavik.s23plus.utils.ToastUtils;
import com.prilavik.s23plus.widget.CircleImageView;
import com.prilavik.s23plus.widget.DialogUtils;
import com.prilavik.s23plus.widget.ItemView;
import com.orhanobut.logger.Logger;
import com.soundcloud.android.crop.Crop;

import de.ecotastic.android.camerautil.lib.CameraIntentHelper;
import de.ecotastic.android.camerautil.lib.CameraIntentHelperCallback;
import de.ecotastic.android.camerautil.lib.MarshMallowPermission;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fills the BaseActivity hooks: layout, view setup, listener registration, startup logic and
 * device data. Clicks on the registered views are told apart by id in onClick.
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Each row shows its value as display text. btn_next later parses the height and weight rows
     * back into numbers, so their text must keep the form value, optional space, then unit.
     */
    private ItemView iv_weight, iv_avatar, iv_name, iv_sex, iv_height, iv_birthday;
    private CircleImageView circleImageView;
    private Button bt_next;
    //---选择图片用到
    private Bitmap bitmap;
    /**
     * Built in initView. The save, restore and activity-result callbacks all call it directly, so
     * it must exist before any of them runs.
     */
    private CameraIntentHelper mCameraIntentHelper;
    /**
     * Read again from AppSP in initView, processLogic and on every btn_next click, so a bind or
     * unbind made elsewhere is picked up at save time.
     */
    private boolean mIsDeviceBinded;
    private BleFactory mBleFactory;
    /**
     * Outcome flags for the current save attempt. onResume and each send clear them. The handler
     * checks them so a late timeout after a success or failure, or a failure after a success or
     * timeout, shows no second dialog.
     */
    private boolean mIsSetUserInfoFail, mIsSetUserInfoSuccess, mIsSetUserInfoTimeOut;
    /**
     * Loaded in processLogic. If it is still null when a sync needs a reconnect, it is read from
     * AppSP again.
     */
    private String mDeviceAddress;
    /**
     * Pending height as feet-and-inches text such as 5'6". Either height dialog sets it, the
     * metric one by converting from centimetres. Null or empty means nothing was picked, and
     * setHeightWeight then skips it.
     */
    String britishHeight;
    /**
     * Value 2 selects feet/inches and pounds. Any other value selects centimetres and kilograms.
     * It is read again from AppSP before each height or weight dialog.
     */
    private int mUnitType;
    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity. It is
     * also passed to BleFactory.getInstance in processLogic. Besides its own delayed runnables, it
     * handles three codes: 7 for success, 4104 for a failure reply and 4115 for the timeout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    setHeightWeight();
                    mIsSetUserInfoSuccess = true;
                    dismissFlowerProgressDialog();
                    if (isActive()) {
                        // Message 7 is the save-success signal built in onDeviceDataReceive. The
                        // chosen values are written to AppSP first, so a save sent to the device
                        // only changes the stored profile once the device has confirmed.
                        final Dialog successDialog = DialogUtils.showWhiteMsgDialog(UserInfoActivity.this, R.drawable.icon_ok_black, R.string.success);
                        // After 2 s the dialog is closed and the screen left only if it is still
                        // showing. If the user already dismissed it, backward is not called.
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
                    break;
                // Sent by onDeviceDataReceive for a complete 0x01 reply about SET_USER_INFO. No
                // dialog appears if success or the timeout was already handled for this attempt.
                case 4104:
                    mIsSetUserInfoFail = true;
                    dismissFlowerProgressDialog();
                    if (!mIsSetUserInfoSuccess && !mIsSetUserInfoTimeOut && isActive()) {
                        final Dialog failDialog = DialogUtils.showMsgDialog(UserInfoActivity.this, R.drawable.icon_error_black, R.string.save_fail);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (failDialog != null && failDialog.isShowing()) {
                                    failDialog.dismiss();
                                }
                            }
                        }, 2000);
                    }
                    break;

                // Posted 12 s after each send and not removed when a reply arrives. After a reply,
                // the success or fail flag keeps it silent, so only the progress dialog is closed.
                case 4115:
                    mIsSetUserInfoTimeOut = true;
                    if (isActive()) {
                        dismissFlowerProgressDialog();
                    }

                    // The dialog is suppressed when a success or failure reply was already
                    // handled. This only works while the flags still belong to the current
                    // attempt, since onResume and each send reset them.
                    if (!mIsSetUserInfoSuccess && !mIsSetUserInfoFail && isActive()) {
                        final Dialog failDialog = DialogUtils.showMsgDialog(UserInfoActivity.this, R.drawable.icon_error, R.string.save_fail);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (failDialog != null && failDialog.isShowing() && isActive()) {
                                    failDialog.dismiss();
                                }
                            }
                        }, 2000);
                    }
                    break;
            }
        }
    };
    /**
     * Pending picks from the dialogs. Null, empty or zero means "not picked", and setHeightWeight
     * then leaves the stored value unchanged. mHeight is in centimetres and mWeight in kilograms
     * whatever the unit type.
     */
    String mSex, mBirthday;
    int mHeight, mWeight;
    /**
     * Pending weight in pounds. The metric weight dialog also sets it, from the kilogram pick.
     */
    int britishWeight;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarText(R.string.title_user_info);
        setToolbarIcon();
        iv_weight = (ItemView) findViewById(R.id.iv_weight);
        iv_avatar = (ItemView) findViewById(R.id.iv_portrait);
        iv_name = (ItemView) findViewById(R.id.iv_name);
        iv_sex = (ItemView) findViewById(R.id.iv_sex);
        iv_height = (ItemView) findViewById(R.id.iv_height);
        iv_birthday = (ItemView) findViewById(R.id.iv_birthday);
        circleImageView = (CircleImageView) findViewById(R.id.iv_head);
        bt_next = (Button) findViewById(R.id.btn_next);
        // When a device is bound, the button saves straight to the device; otherwise it reads as a
        // next step and btn_next saves the choices on the phone only.
        mIsDeviceBinded = AppSP.isDeviceBinded();
        if (mIsDeviceBinded) {
            bt_next.setText(R.string.save);
        } else {
            bt_next.setText(R.string.next_step);
        }
        setupCameraIntentHelper();
    }

    @Override
    protected void setListener() {
        registerClickListener(iv_avatar, iv_name, iv_sex, iv_height, iv_weight, iv_birthday, bt_next);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Sets the initial name and avatar. The other rows are filled in onResume, which runs
        // after this on every return to the screen.
        iv_name.setValue(AppSP.getUserName());
        //------照片
        bitmap = BitmapFactory.decodeFile(SelectPicUtil.picPath);
        //判断是否存在图片
        if (AppSP.isSetHeader()) {
            if (bitmap != null) {
                circleImageView.setImageBitmap(bitmap);
            } else {
                circleImageView.setImageResource(R.drawable.icon_avatar);
            }
        } else {
            circleImageView.setImageResource(R.drawable.icon_avatar);
        }
        mDeviceAddress = AppSP.getDeviceAddress();
        mIsDeviceBinded = AppSP.isDeviceBinded();
        // Used by btn_next to check the connection, reconnect and send. The same handler also
        // receives this screen's own timeout messages.
        mBleFactory = BleFactory.getInstance(mHandler);
        mUnitType = AppSP.getUnitType();

    }

    @Override
    public void onNavigationOnClick() {
        super.onNavigationOnClick();
    }

    /**
     * 通过相机意图助手  来实现调用相机拍照
     */
    private void setupCameraIntentHelper() {
        // The URI of a finished photo goes straight to beginCrop, so a camera photo is always
        // cropped square. Every failure path only shows a toast.
        mCameraIntentHelper = new CameraIntentHelper(this, new CameraIntentHelperCallback() {
            @Override
            public void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees) {

                Logger.d(getString(R.string.activity_camera_intent_photo_uri_found) + photoUri.toString());

                //----一旦打开相机，直接进入剪切框而不是全图
                beginCrop(photoUri);
            }

            @Override
            public void deletePhotoWithUri(Uri photoUri) {
                BitmapHelper.deleteImageWithUriIfExists(photoUri, UserInfoActivity.this);
            }

            @Override
            public void onSdCardNotMounted() {
                ToastUtils.show(R.string.error_sd_card_not_mounted);
            }

            @Override
            public void onCanceled() {
                ToastUtils.show(R.string.warning_camera_intent_canceled);
            }

            @Override
            public void onCouldNotTakePhoto() {
                ToastUtils.show(R.string.error_could_not_take_photo);
            }

            @Override
            public void onPhotoUriNotFound() {
                ToastUtils.show(R.string.activity_camera_intent_photo_uri_not_found);
            }

            @Override
            public void logException(Exception e) {
                ToastUtils.show(R.string.error_sth_went_wrong);
            }
        });
    }


    /**
     * Created as a field initializer bound to this activity. It is used only by the take-photo
     * choice.
     */
    MarshMallowPermission marshMallowPermission = new MarshMallowPermission(this);

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_portrait:
            case R.id.iv_head:
                // Without camera permission, the camera choice only requests it. The camera opens
                // only on a later tap, once permission is granted.
                DialogUtils.showTakePhotoDialog(this, new DialogUtils.OnTakePhotoDialogClickListener() {
                    @Override
                    public void onTakePhotoClick() {//调用相机的权限，当调用相机时，判断相机权限是否开启
                        if (!marshMallowPermission.checkPermissionForCamera()) {//判断相机权限是否授权成功
                            marshMallowPermission.requestPermissionForCamera(); //授权
                        } else {
                            if (mCameraIntentHelper != null) {
                                mCameraIntentHelper.startCameraIntent();
                            }
                        }
                    }
                }, new DialogUtils.OnSelectPhotoDialogClickListener() {
                    @Override
                    public void onSelectPhotoClick() {
                        // The gallery result comes back to onActivityResult with
                        // Crop.REQUEST_PICK, which passes the picked image on to beginCrop.
                        Crop.pickImage(UserInfoActivity.this);
                    }
                });
                break;
            case R.id.iv_name:
                forward(SettingsUserNameActivity.class);
                break;
            case R.id.iv_sex:
                // Mode 3 is the sex wheel. getIndex(3) preselects 0 when the stored sex equals the
                // first R.array.sex entry, and 1 otherwise. The pick updates only the label and
                // mSex.
                DialogUtils.showWheelViewDialog(this, 3, getIndex(3), new DialogUtils.OnWheelViewSelectListener() {
                    @Override
                    public void OnWheelViewSelect(Object obj) {
                        String strSex = ((String) obj);
                        iv_sex.setValue(strSex);
                        mSex = strSex;
                    }


                });
                break;
            case R.id.iv_height:

                mUnitType = AppSP.getUnitType();
                // Unit type 2 opens a two-column feet/inches wheel. The columns are preset from
                // the stored feet-and-inches text by getIndexLeft and getIndexRight. Any other
                // unit uses a single centimetre wheel.
                if (mUnitType == 2) {
                        DialogUtils.showBritishWheelViewDialog(this, 1, getIndexLeft(1), getIndexRight(1), new DialogUtils.OnBritishWheelViewSelectListener() {
                            @Override
                            public void OnBritishWheelViewSelect(Object obj) {
                                    String height = ((String) obj);
                                    iv_height.setValue(height);
                                    // The unit suffix is cut off by its length. For 5'6" followed
                                    // by the unit, heightStr is 5'6", the text before ' gives 5
                                    // feet and the text between ' and " gives 6 inches. Those
                                    // parts are only logged; mHeight comes from ftIn2Cm on the
                                    // whole text.
                                    int unitLength = getString(R.string.unit_ft_in).length();
                                    String heightStr = height.substring(0, (height.length() - unitLength));
                                    britishHeight = heightStr;
                                    int heightFt = Integer.parseInt(heightStr.substring(0, heightStr.indexOf("'")));
                                    int heightIn = Integer.parseInt(heightStr.substring(heightStr.indexOf("'") + 1, heightStr.indexOf("\"")));
                                    int heightCmFromFt = DataUtils.ft2Cm(heightFt);
                                    int heightCmFromIn = DataUtils.in2Cm(heightIn);
                                    mHeight = DataUtils.ftIn2Cm(heightStr);
                                    Logger.d("height: " + height + ", heightStr: " + heightStr + ", heightFt" + heightFt + ", heightIn=" + heightIn + ", heightCmFromFt: " + heightCmFromFt + ", heightCmFromIn: " + heightCmFromIn);
                            }
                        });
                    } else {
                        DialogUtils.showWheelViewDialog(this, 1, getIndex(1), new DialogUtils.OnWheelViewSelectListener() {
                            @Override
                            public void OnWheelViewSelect(Object obj) {

                                String height = ((String) obj);
                                iv_height.setValue(height);
                                // Cutting off the centimetre suffix leaves the number. If 170 is
                                // picked, mHeight is 170 and britishHeight becomes cm2FtIn(170),
                                // so both units stay pending together.
                                int unitLength = getString(R.string.unit_cm).length();
                                mHeight = Integer.parseInt(height.substring(0, (height.length() - unitLength)));
                                britishHeight = DataUtils.cm2FtIn(mHeight);
                            }
                        });

                    }
                break;
            case R.id.iv_weight:

                mUnitType = AppSP.getUnitType();
                if (mUnitType == 2) {
                    // In unit type 2 the wheel lists pounds, preset via getIndex(2) from
                    // WEIGHT_LOW_LBS. The pick is kept as pounds in britishWeight and as kilograms
                    // (lbs2Kg) in mWeight.
                    DialogUtils.showWheelViewDialog(this, 2, getIndex(2), new DialogUtils.OnWheelViewSelectListener() {
                        @Override
                        public void OnWheelViewSelect(Object obj) {

                            String weight = ((String) obj);
                            iv_weight.setValue(weight);
                            int unitLength = getString(R.string.unit_lbs).length();
                            String weightStr = weight.substring(0, (weight.length() - unitLength));
                            int weightLbs = Integer.parseInt(weightStr);
                            int weightKg = DataUtils.lbs2Kg(weightLbs);
                            mWeight = weightKg;
                            britishWeight = weightLbs;
                            Log.d("userinfo", "weight:" + weight + ", weightStr: " + weightStr + ", weightLbs: " + weightLbs + ", weightKg: " + weightKg);
                        }
                    });
                } else {
                    // In metric mode the wheel lists kilograms, with getIndex(2) counting from 10
                    // kg. mWeight takes the pick and britishWeight its kg2Lbs conversion.
                    DialogUtils.showWheelViewDialog(this, 2, getIndex(2), new DialogUtils.OnWheelViewSelectListener() {
                        @Override
                        public void OnWheelViewSelect(Object obj) {
                    String weight = ((String) obj);
                    iv_weight.setValue(weight);
                    int unitLength = getString(R.string.unit_kg).length();
                    String weightStr = weight.substring(0, (weight.length() - unitLength));
                    int weightMetric = Integer.parseInt(weight.substring(0, (weight.length() - unitLength)));
                    Log.d("userinfo", "weight=" + weight + ", weightStr: " + weightStr + ", weightMetric: " + weightMetric);
                    mWeight = weightMetric;
                    britishWeight = DataUtils.kg2Lbs(mWeight);
                        }
                    });
                }

                break;
            case R.id.iv_birthday:
                // The stored birthday must have three numeric parts separated by "/". Fewer parts
                // throw ArrayIndexOutOfBoundsException, and a non-numeric part throws
                // NumberFormatException before the picker opens.
                String[] birthday = AppSP.getBirthday().split("/");
                L.d("---BIRTHDAY:" + AppSP.getBirthday());
                int[] defaultIndex = {Integer.valueOf(birthday[0]), Integer.valueOf(birthday[1]), Integer.valueOf(birthday[2])};
                DialogUtils.showTimePickerDialog(this, 1, defaultIndex, new DialogUtils.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick(List<String> datas) {
                        //上面这个代表: 确认执行操作
                        String birthday = datas.get(0) + "/" + datas.get(1) + "/" + datas.get(2);
                        // The picked parts are joined and parsed as yyyy/MM/dd. If parsing fails,
                        // convertedDate keeps the current time.
                        Calendar today = Calendar.getInstance();
                        Calendar birthDate = Calendar.getInstance();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                        Date convertedDate = new Date();
                        try {
                            convertedDate = dateFormat.parse(birthday);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        birthDate.setTime(convertedDate);
                        // A date after the present moment is refused with a toast, and the label
                        // and mBirthday stay unchanged.
                        if (birthDate.after(today)) {
                            showToast(getString(R.string.illegal_birthday));

                        } else {
                            iv_birthday.setValue(birthday);
                            mBirthday = birthday;
                        }
                    }
                });
                break;
            // Both branches end up calling setHeightWeight. Without a device it runs at once. With
            // a device it runs only when message 7 arrives.
            case R.id.btn_next:
                mIsDeviceBinded = AppSP.isDeviceBinded();
                if (mIsDeviceBinded) {
                    DialogUtils.showSyncDialog(this, new DialogUtils.OnSyncDialogClickListener() {
                        @Override
                        public void onSyncClick() {
                            // A reconnect is started only when the factory reports no connection.
                            // The send below runs 800 ms later whether or not the reconnect has
                            // completed by then.
                            if (!mBleFactory.isConnect()) {
                                if (mDeviceAddress == null) {
                                    mDeviceAddress = AppSP.getDeviceAddress();
                                }
                                mBleFactory.reConnectDevice(mDeviceAddress);
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Values are read from the labels, not the pending fields. A
                                    // row the user never changed is sent as onResume showed it.
                                    String userSex = iv_sex.getValue().trim();
                                    String birthday = iv_birthday.getValue().trim();
                                    String strHeight = iv_height.getValue().trim();
                                    String strWeight = iv_weight.getValue().trim();
                                    int sWeight, sHeight;
                                    if (AppSP.getUnitType() == 2) {
                                        int unitWLength = getString(R.string.unit_lbs).length();
                                        // In unit type 2, pounds are turned into kilograms and
                                        // the feet and inches of the height into centimetres.
                                        sWeight = DataUtils.lbs2Kg(Integer.parseInt(strWeight.substring(0, (strWeight.length() - unitWLength)).trim()));

                                        int unitHLength = getString(R.string.unit_ft_in).length();
                                        String heightStr = strHeight.substring(0, (strHeight.length() - unitHLength));
                                        // Height text such as 5'6", with the unit removed, is
                                        // converted to centimetres by ftIn2Cm.
                                        sHeight = DataUtils.ftIn2Cm(heightStr);
                                    } else {
                                        int unitWLength = getString(R.string.unit_kg).length();
                                        strWeight.substring(0, (strWeight.length() - unitWLength));
                                        // For a label of 65, a space and the kg unit, removing the
                                        // unit leaves "65 ", which trim turns into 65. Without
                                        // trim, parseInt would throw on the trailing space.
                                        sWeight = Integer.parseInt(strWeight.substring(0, (strWeight.length() - unitWLength)).trim());

                                        int unitHLength = getString(R.string.unit_cm).length();
                                        // Height is parsed the same way: the centimetre unit is
                                        // cut off and the rest trimmed.
                                        sHeight = Integer.parseInt(strHeight.substring(0, (strHeight.length() - unitHLength)).trim());
                                    }
                                    L.d("----------------------userSex:" + userSex
                                            + "--birthday:" + birthday + "----sHeight:" + sHeight
                                            + "---sWeight:" + sWeight);
                                    // The 12 s timeout is armed after the send. If no reply ends
                                    // in 0x8f before then, message 4115 shows the failure dialog.
                                    // Each send starts with no result or timeout left from an
                                    // earlier one.
                                    mIsSetUserInfoSuccess = false;
                                    mIsSetUserInfoFail = false;
                                    mIsSetUserInfoTimeOut = false;
                                    // A timeout still pending from an earlier send is dropped
                                    // here, so it cannot fire while this attempt is waiting.
                                    mHandler.removeMessages(4115);
                                    mBleFactory.sendData(DeviceCmd.getInstance().getUserInfoData(userSex, birthday, sHeight, sWeight));
                                    showFlowerProgressDialog(UserInfoActivity.this, -1,
                                            getString(R.string.saving), Color.BLACK, true);
                                    mHandler.sendEmptyMessageDelayed(4115, 12 * 1000);
                                }
                            }, 800);

                        }

                        @Override
                        public void cancel() {
                        }
                    });
                } else {
                    // With no bound device the choices are saved only on the phone.
                    setHeightWeight();
                    // This confirms a local save only. Nothing is sent over Bluetooth on this
                    // path.
                    ToastUtils.show(R.string.save_success);
                }
                break;

            default:
                break;
        }

    }

    /**
     * 通过模式获取对应的 设置的数值
     */
    private int getIndex(int mode) {
        // Turns stored values into wheel positions. For mode 1, 50 cm is index 0, so 170 cm gives
        // 120. For mode 2, 10 kg is index 0, or WEIGHT_LOW_LBS in unit type 2 after kg2Lbs. For
        // mode 3, sex gives 0 or 1. Any other mode gives 0.
        int unitType = AppSP.getUnitType();
        int index = 0;
        switch (mode) {
            case 1:
                int height = AppSP.getHeight();
                index = height - 50;
                break;
            case 2:
                int weightKg = AppSP.getWeight();
                int weight;
                if (unitType == 2) {
                    weight = DataUtils.kg2Lbs(weightKg);
                    index = weight - Constant.DefaultData.WEIGHT_LOW_LBS;
                } else {
                    weight = weightKg;
                    index = weight - 10;
                }
                break;
            case 3:
                if (AppSP.getUserSex().equals(getResources().getStringArray(R.array.sex)[0])) {
                    index = 0;
                } else {
                    index = 1;
                }
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * 背后就是 左边的数据源  可以通用
     */
    private int getIndexLeft(int mode) {
        // Gives the left-column index. For mode 1 in unit type 2, it is the feet before ' minus
        // one, so 5'6" gives 4 and the column starts at 1 ft. In metric mode it matches getIndex.
        // Mode 2 always counts kilograms from 10.
        int index = 0;
        int unitType = AppSP.getUnitType();
        switch (mode) {
            case 1:
                int heightCm = AppSP.getHeight();
                String britishHeight = AppSP.getBritishHeight();
                int height;
                if (unitType == 2) {
                    height = Integer.parseInt(britishHeight.substring(0, britishHeight.indexOf("'")));
                    index = height - 1;
                } else {
                    height = heightCm;
                    index = height - 50;
                }
                break;
            case 2:
                int weight = AppSP.getWeight();
                index = weight - 10;
                break;
            case 3:
                if (AppSP.getUserSex().equals(getResources().getStringArray(R.array.sex)[0])) {
                    index = 0;
                } else {
                    index = 1;
                }
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * 背后就是  右边的数据源  可以通用
     */
    private int getIndexRight(int mode) {
        // Gives the right-column index: the inches between ' and " minus one, clamped at 0. So
        // 5'6" gives 5, and 5'0" gives -1, which becomes 0. Stored text without ' or " makes
        // substring throw.
        int index = 0;
        int unitType = AppSP.getUnitType();
        switch (mode) {
            case 1:
                int heightCm = AppSP.getHeight();
                String britishHeight = AppSP.getBritishHeight();
                Logger.t(TAG).d("britishHeight: " + britishHeight);
                int height;
                if (unitType == 2) {
                    height = Integer.parseInt(britishHeight.substring(britishHeight.indexOf("'") + 1, britishHeight.indexOf("\"")));
                    index = height - 1;
                    if (index < 0) {
                        index = 0;
                    }
                } else {
                    height = heightCm;
                    index = height - 50;
                }
                break;
            case 2:
                int weight = AppSP.getWeight();
                index = weight - 10;
                break;
            case 3:
                if (AppSP.getUserSex().equals(getResources().getStringArray(R.array.sex)[0])) {
                    index = 0;
                } else {
                    index = 1;
                }
                break;
            default:
                break;
        }
        return index;
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Forwarded so the camera helper keeps its state if the activity is recreated while the
        // camera app is open.
        mCameraIntentHelper.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCameraIntentHelper.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 处理相机意图、选图和剪切返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result goes to the camera helper first, which handles its own requests. A
        // successful gallery pick is then cropped, and every crop result, including a cancel, goes
        // to handleCrop.
        mCameraIntentHelper.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {//Crop.REQUEST_PICK 这个会获得data也就是选中的照片是什么
            beginCrop(intent.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, intent);
        }
    }

    /**
     * 开始剪切
     */
    private void beginCrop(Uri source) {

        // The crop output is always this one file. Its parent directory and the file are created
        // first if missing. A creation failure is only printed, and the crop still starts.
        File destFile = new File(SelectPicUtil.picPath);
        File destPath = new File(destFile.getParent());
        if (!destPath.exists()) {
            destPath.mkdirs();
        }

        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri destination = Uri.fromFile(destFile);
        Crop.of(source, destination).asSquare().start(this); //--如果你想做到只看到头像

    }

    /**
     * 返回的结果数据
     */
    private void handleCrop(int resultCode, Intent result) {
        // On success the cropped image is shown, the header is marked as set and a
        // "_user_info_changed" broadcast goes out. A crop error shows its message. A cancel
        // changes nothing.
        if (resultCode == RESULT_OK) {
            circleImageView.setImageURI(Crop.getOutput(result));
            //通知广播
            AppSP.setHeaderState(true);//保存历史纪录，是否修改头像
            sendBroadcast(new Intent("_user_info_changed"));
        } else if (resultCode == Crop.RESULT_ERROR) {
            showToast(Crop.getError(result).getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every label is reloaded from AppSP on each resume, so picks not yet saved vanish from
        // the labels. The pending fields still hold them for a later setHeightWeight.
        iv_name.setValue(AppSP.getUserName());
        String heightStr, weightStr, heightUnit, weightUnit;
        iv_sex.setValue(AppSP.getUserSex());
        int unitType = AppSP.getUnitType();
        int heightCm = AppSP.getHeight();
        int weightKg = AppSP.getWeight();
        if (unitType == 2) {
            // With no stored feet-and-inches height, 5'6" is used and written to AppSP.
            if (AppSP.getBritishHeight().equals("")) {
                int heightFt = 5;
                int heightIn = 6;
                heightStr = heightFt + "'" + heightIn + "\"";
                AppSP.setBritishHeight(heightStr);
            } else {
                heightStr = AppSP.getBritishHeight();
            }
            Logger.t(TAG).d("sub: " + heightStr.substring(2, 3).equals("0"));
            // With one-digit feet, index 2 is the first inch digit. 5'0" has '0' there, and
            // replace changes every '0', giving 5'1". 5'10" has '1' there and is kept. Only the
            // displayed text changes; AppSP is not updated.
            if (heightStr.substring(2, 3).equals("0")) {
                heightStr = heightStr.replace("0", "1");
            }
            Logger.t(TAG).d("heightStr: " + heightStr);
            // A stored pound weight of 0 means none is stored. It is derived from the kilogram
            // weight and written back.
            if (AppSP.getBritishWeight() == 0) {
                int weightLbs = DataUtils.kg2Lbs(weightKg);
                weightStr = weightLbs + "";
                AppSP.setBritishWeight(weightLbs);
            } else {
                weightStr = AppSP.getBritishWeight() + "";
            }

            heightUnit = getString(R.string.unit_ft_in);
            weightUnit = getString(R.string.unit_lbs);
        } else {
            heightStr = heightCm + "";
            weightStr = weightKg + "";
            heightUnit = getString(R.string.unit_cm);
            weightUnit = getString(R.string.unit_kg);
        }
        // Labels are written as value, a space and the unit. btn_next relies on this when it
        // strips the unit and trims.
        iv_height.setValue(heightStr + " " + heightUnit);
        iv_weight.setValue(weightStr + " " + weightUnit);
        iv_birthday.setValue(AppSP.getBirthday());
        //--头像剪切
        if (AppSP.isSetHeader()) {
            // Reads from Constant.PIC_PATH + "/temp.jpg", while processLogic reads
            // SelectPicUtil.picPath. If the file cannot be decoded, the default icon is shown.
            bitmap = BitmapFactory.decodeFile(Constant.PIC_PATH + "/temp.jpg");
            if (bitmap != null) {
                circleImageView.setImageBitmap(bitmap);
            } else {
                circleImageView.setImageResource(R.drawable.icon_avatar);
            }
        } else {
            circleImageView.setImageResource(R.drawable.icon_avatar);
        }
        // Cleared so flags from an attempt before the screen was paused cannot suppress dialogs
        // for the next one.
        mIsSetUserInfoSuccess = false;
        mIsSetUserInfoFail = false;
        mIsSetUserInfoTimeOut = false;
    }

    @Override
    public void onDeviceDataReceive(Intent intent, byte[] data) {
        super.onDeviceDataReceive(intent, data);
        // Byte 1 chooses the reply kind. 0x01, with byte 2 equal to 0x71 and byte 5 equal to
        // SET_USER_INFO, becomes failure message 4104. Byte 1 equal to SET_USER_INFO becomes
        // success message 7. Both also need the end byte. Other kinds are ignored here.
        switch (data[1]) {
            case 0x01:
                if (data[2] == 0x71 && data[5] == DeviceCmd.Action.SET_USER_INFO) {
                    if (isReceiveFinish(data)) {
                        mHandler.sendEmptyMessage(4104);
                    }
                }
                break;
            case DeviceCmd.Action.SET_USER_INFO:
                if (isReceiveFinish(data)){
                    mHandler.sendEmptyMessage(7);
                }
                break;
        }

    }

    /**
     * Only the last byte is checked. An empty array throws ArrayIndexOutOfBoundsException.
     */
    public boolean isReceiveFinish(byte[] data) {
        //收到结束的标志：0x8f
        return data[(data.length - 1)] == DeviceCmd.Action.END_IDENTIFIER;
    }

    /**
     * Writes each pending value only if it was picked: non-empty text, or non-zero numbers. Rows
     * never picked keep their stored value. It is called on success message 7, and straight away
     * when no device is bound.
     */
    public void setHeightWeight() {
        if (!TextUtils.isEmpty(britishHeight))
            AppSP.setBritishHeight(britishHeight);

        if (britishWeight != 0)
            AppSP.setBritishWeight(britishWeight);

        if (mHeight != 0)
            AppSP.setHeight(mHeight);

        if (mWeight != 0)
            AppSP.setWeight(mWeight);

        if (!TextUtils.isEmpty(mBirthday))
            AppSP.setBirthday(mBirthday);

        if (!TextUtils.isEmpty(mSex))

            AppSP.setUserSex(mSex);

    }
}
