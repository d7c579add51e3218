/*
 * Sliding side-menu page showing the user's name, avatar and a bind/unbind label, with rows that
 * open the other settings screens. The BaseFragment hooks run initView to find the views,
 * setListener to wire the rows, then processLogic to fill them in. onUserVisible and initInfo
 * refresh the name and avatar each time the page is shown again. A click first schedules the
 * sliding menu to toggle, then starts the matching activity. The avatar file is decoded in two
 * passes and downsampled to about 128×128 pixels, and the default icon is used when no image is
 * available.
 */
package com.prilavik.s23plus.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.activity.AlarmSettingsActivity;
import com.prilavik.s23plus.activity.DeviceBindUnbindActivity;
import com.prilavik.s23plus.activity.MainActivity;
import com.prilavik.s23plus.activity.SettingsActivity;
import com.prilavik.s23plus.activity.UserInfoActivity;
import com.prilavik.s23plus.constant.Constant;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseFragment;
import com.prilavik.s23plus.widget.CircleImageView;
import com.orhanobut.logger.Logger;

import java.io.File;

/**
 * 功能描述： 菜单页
 */
public class MenuFragment extends BaseFragment {
    private LinearLayout ll_user_info;
    private LinearLayout ll_update_device;
    private LinearLayout ll_settings;
    private LinearLayout ll_bind_device;
    private LinearLayout ll_alarm_settings;
    private CircleImageView circleImageView;
    /**
     * Last decoded avatar. It is overwritten only when the file exists, so if the file later
     * disappears the previous bitmap is still shown.
     */
    private Bitmap bitmap;
    private TextView userName;
    private TextView mBindUnbindTv;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_menu);
        ll_user_info = (LinearLayout) mContentView.findViewById(R.id.item_user_info);
        ll_update_device = (LinearLayout) mContentView.findViewById(R.id.item_device_update);
        ll_bind_device = (LinearLayout) mContentView.findViewById(R.id.item_watch);
        ll_alarm_settings = (LinearLayout) mContentView.findViewById(R.id.item_alarm_settings);
        ll_settings = (LinearLayout) mContentView.findViewById(R.id.item_settings);
        circleImageView = (CircleImageView) mContentView.findViewById(R.id.userHeader);
        userName = (TextView) mContentView.findViewById(R.id.userName);
        mBindUnbindTv = (TextView) mContentView.findViewById(R.id.bind_unbind_tv);
    }

    @Override
    protected void setListener() {
        ll_user_info.setOnClickListener(this);
        ll_update_device.setOnClickListener(this);
        ll_bind_device.setOnClickListener(this);
        ll_alarm_settings.setOnClickListener(this);
        ll_settings.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        userName.setText(AppSP.getUserName());

        // The avatar is always read from the fixed file temp.jpg under Constant.PIC_PATH.
        String picFilePath = Constant.PIC_PATH + "temp.jpg";
        File picFile = new File(picFilePath);

        // Even with the header flag set, a missing file or a failed decode leaves bitmap null and
        // falls back to the default icon.
        if (AppSP.isSetHeader()) {
            if (picFile.exists()) {
                bitmap = getBitmapFromFile(picFilePath);
            }
            if (bitmap != null) {
                circleImageView.setImageBitmap(bitmap);
            } else {
                circleImageView.setImageResource(R.drawable.icon_avatar);
            }

        } else {
            circleImageView.setImageResource(R.drawable.icon_avatar);
        }

        updateBindMenu();
    }

    /**
     * Public so other code can refresh the label after a bind state change. It shows "unbind" when
     * a device is bound and "bind" otherwise.
     */
    public void updateBindMenu() {
        if (AppSP.isDeviceBinded()) {
            mBindUnbindTv.setText(R.string.unbind);
        } else {
            mBindUnbindTv.setText(R.string.bind);
        }
    }


    /**
     * Refreshes the name and avatar on each reappearance but, unlike processLogic, does not update
     * the bind label.
     */
    @Override
    protected void onUserVisible() {
        Log.d("1213123", "-------------------------------------------");
        userName.setText(AppSP.getUserName());
        String picFilePath = Constant.PIC_PATH + "temp.jpg";
        File picFile = new File(picFilePath);

        if (AppSP.isSetHeader()) {
            if (picFile.exists()) {
                bitmap = getBitmapFromFile(picFilePath);
            }
            if (bitmap != null) {
                circleImageView.setImageBitmap(bitmap);
            } else {
                circleImageView.setImageResource(R.drawable.icon_avatar);
            }

        } else {
            circleImageView.setImageResource(R.drawable.icon_avatar);
        }


    }

    @Override
    public void initInfo() {
        // Runs the base class's initInfo before refreshing the name and avatar.
        super.initInfo();

        userName.setText(AppSP.getUserName());
        String picFilePath = Constant.PIC_PATH + "temp.jpg";
        File picFile = new File(picFilePath);

        if (AppSP.isSetHeader()) {
            if (picFile.exists()) {
                bitmap = getBitmapFromFile(picFilePath);
            }
            if (bitmap != null) {
                circleImageView.setImageBitmap(bitmap);
            } else {
                circleImageView.setImageResource(R.drawable.icon_avatar);
            }

        } else {
            circleImageView.setImageResource(R.drawable.icon_avatar);
        }


    }

    @Override
    public void onClick(View v) {
        // Only posts a delayed toggle, so the new activity is started before the menu actually
        // closes.
        closeMenu();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.userHeader:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.item_user_info:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            // The watch and device-update rows both open the same bind/unbind screen.
            case R.id.item_watch:
                startActivity(new Intent(getActivity(), DeviceBindUnbindActivity.class));
                break;
            case R.id.item_device_update:
                startActivity(new Intent(getActivity(), DeviceBindUnbindActivity.class));
                break;
            case R.id.item_alarm_settings:
                startActivity(new Intent(getActivity(), AlarmSettingsActivity.class));
                break;
            case R.id.item_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));

                break;
        }
    }

    private void closeMenu() {
        // The Handler is created on the calling thread; clicks arrive on the UI thread, so the
        // toggle runs there 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getActivity()).getSlidingMenu().toggle();
            }
        }, 100);
    }


    private Bitmap getBitmapFromFile(String picFilePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picFilePath, opts);

        int maxLength = 128;

        // A minSideLength of -1 means no side constraint. Only the pixel budget of 128×128 = 16384
        // decides the sample size.
        opts.inSampleSize = computeSampleSize(opts, -1,
                maxLength * maxLength);

        opts.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            // The second pass decodes real pixels at the chosen sample size. An OutOfMemoryError
            // is logged and turned into null, so the caller shows the default icon.
            bitmap = BitmapFactory.decodeFile(picFilePath,
                    opts);
        } catch (OutOfMemoryError e) {
            Logger.e(e.getMessage());
            bitmap = null;
        }

        return bitmap;
    }


    /**
     * Rounds the raw factor up to a power of two when it is at most 8, otherwise up to a multiple
     * of 8. For example, 3 becomes 4 and 10 becomes 16.
     */
    private int computeSampleSize(BitmapFactory.Options options,
                                  int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private int computeInitialSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // Smallest factor that fits the pixel budget. For example, a 1024×768 image gives 786432 /
        // 16384 = 48, √48 ≈ 6.93, so 7; that rounds to 8 and yields about 128×96.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        // With no side constraint the upper bound is a fixed 128.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the pixel budget needs a larger factor than the side limit allows, the pixel budget
        // wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With neither constraint given, the image is decoded at full size.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
