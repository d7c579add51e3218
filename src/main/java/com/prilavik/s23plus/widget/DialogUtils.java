package com.prilavik.s23plus.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavik.s23black.R;

/**
 * The app's dialogs. Each show method builds the dialog, shows it and reports the user's choice
 * through its listener.
 */
public class DialogUtils {

    public interface OnSyncDialogClickListener {
        void onSyncClick();

        void cancel();
    }

    public interface OnBluetoothEnableDialogClickListener {
        void onBluetoothEnableClick();
    }

    private static Dialog createDialog(Activity activity, int layoutId) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        return dialog;
    }

    /**
     * An icon over a message on white; the caller dismisses it.
     */
    public static Dialog showWhiteMsgDialog(Activity activity, @DrawableRes int iconResId, @StringRes int msgResId) {
        return showMsgDialog(activity, iconResId, msgResId, Color.WHITE, Color.BLACK);
    }

    /**
     * An icon over a message on dark grey; the caller dismisses it.
     */
    public static Dialog showMsgDialog(Activity activity, @DrawableRes int iconResId, @StringRes int msgResId) {
        return showMsgDialog(activity, iconResId, msgResId, 0xff1f1f1f, Color.WHITE);
    }

    private static Dialog showMsgDialog(Activity activity, int iconResId, int msgResId, int bgColor, int textColor) {
        Dialog dialog = createDialog(activity, R.layout.dialog_msg);
        dialog.findViewById(R.id.dialog_root).setBackgroundColor(bgColor);
        ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageResource(iconResId);
        TextView msg = (TextView) dialog.findViewById(R.id.dialog_msg);
        msg.setText(msgResId);
        msg.setTextColor(textColor);
        dialog.show();
        return dialog;
    }

    /**
     * A question with Cancel and a confirm button; cancelling (or Back) runs onCancel.
     */
    private static Dialog showConfirmDialog(Activity activity, @StringRes int msgResId, @StringRes int sureResId,
                                            final Runnable onSure, final Runnable onCancel) {
        final Dialog dialog = createDialog(activity, R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(msgResId);
        Button sure = (Button) dialog.findViewById(R.id.dialog_sure_btn);
        sure.setText(sureResId);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSure.run();
            }
        });
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Asks whether to send a changed setting to the watch.
     */
    public static void showSyncDialog(Activity activity, final OnSyncDialogClickListener listener) {
        showConfirmDialog(activity, R.string.sync_to_watch, R.string.sync, new Runnable() {
            @Override
            public void run() {
                listener.onSyncClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.cancel();
            }
        });
    }

    /**
     * Asks to turn Bluetooth on.
     */
    public static void showEnableBluetoothDialog(Activity activity, final OnBluetoothEnableDialogClickListener listener) {
        showConfirmDialog(activity, R.string.enable_bluetooth_hint, R.string.turn_on, new Runnable() {
            @Override
            public void run() {
                listener.onBluetoothEnableClick();
            }
        }, null);
    }

    public interface OnDeviceUnbindDialogClickListener {
        void onDeviceUnbindClick();
    }

    /**
     * Asks to unbind the watch and clear its data on the phone.
     */
    public static void showUnBindDeviceDialog(Activity activity, final OnDeviceUnbindDialogClickListener listener) {
        showConfirmDialog(activity, R.string.unbind_device_hint, R.string.unbind_device, new Runnable() {
            @Override
            public void run() {
                listener.onDeviceUnbindClick();
            }
        }, null);
    }

    public interface OnShareDialogSelectedListener {
        void onShareSelected(int shareType);
    }

    /**
     * Builds the sync progress dialog (an ArcProgress, id arc_progress, over the text) without
     * showing it; the caller shows it when a sync starts.
     */
    public static Dialog showProgressDialog(Activity activity, String text) {
        Dialog dialog = createDialog(activity, R.layout.dialog_progress);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(text);
        return dialog;
    }

    /**
     * Asks where to share: 1 = WeChat chat, 2 = WeChat Moments; Cancel closes it.
     */
    public static void showSharedDialog(Activity activity, final OnShareDialogSelectedListener listener) {
        final Dialog dialog = createDialog(activity, R.layout.dialog_share);
        int[] ids = {R.id.share_wechat, R.id.share_moments};
        for (int i = 0; i < ids.length; i++) {
            final int shareType = i + 1;
            dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onShareSelected(shareType);
                }
            });
        }
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
