/*
 * Builds and shows the app's modal dialogs on an Activity: message boxes, yes/no questions, wheel
 * pickers for height, weight, sex, date and time, a photo source chooser, a weekday checklist, a
 * share chooser and the sync progress box. Most follow one path. createDialog sets a title-less
 * layout, showConfirmDialog wires its OK and Cancel buttons, and showPickerDialog reuses that
 * confirm layout, putting the title in its message view and a picker view in dialog_content.
 * Choices reach callers through the listener interfaces declared here.
 */
package com.prilavik.s23plus.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.adapter.WeekCheckAdapter;
import com.prilavik.s23plus.constant.Constant;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.widget.wheelview.TimePicker;
import com.prilavik.s23plus.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's dialogs. Each show method builds the dialog, shows it and reports the user's choice
 * through its listener.
 */
public class DialogUtils {

    /**
     * Callbacks for the sync question: onSyncClick after the confirm button, cancel after the
     * Cancel button or Back.
     */
    public interface OnSyncDialogClickListener {
        void onSyncClick();

        void cancel();
    }

    public interface OnBluetoothEnableDialogClickListener {
        void onBluetoothEnableClick();
    }

    /**
     * Every dialog starts here with no title bar; views are then found by id on the dialog, so
     * each layout must contain the ids its method looks up.
     */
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
        // An opaque dark grey background, with white text for contrast.
        return showMsgDialog(activity, iconResId, msgResId, 0xff1f1f1f, Color.WHITE);
    }

    /**
     * Shared body of both message dialogs; it has no buttons or listeners, so it stays open until
     * the caller dismisses it or the user cancels it with Back.
     */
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
                // dismiss, not cancel, so the OnCancelListener and onCancel are skipped when the
                // user confirms; the dialog is closed before onSure runs, so onSure can open
                // another dialog.
                dialog.dismiss();
                onSure.run();
            }
        });
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling cancel instead of dismiss fires the OnCancelListener below, so the
                // Cancel button and Back share one path to onCancel.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // onCancel is null for questions where declining needs no reaction.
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
        // Confirm maps to onSyncClick, and Cancel or Back maps to listener.cancel.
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
        // With null for onCancel, declining tells the listener nothing.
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
        // Only a confirmed unbind reaches the listener; Cancel and Back report nothing.
        showConfirmDialog(activity, R.string.unbind_device_hint, R.string.unbind_device, new Runnable() {
            @Override
            public void run() {
                listener.onDeviceUnbindClick();
            }
        }, null);
    }

    /**
     * Receives the picked value as a String typed as Object, for example 170cm.
     */
    public interface OnWheelViewSelectListener {
        void OnWheelViewSelect(Object obj);
    }

    /**
     * Receives a height such as 5'6" followed directly by the ft-in unit text.
     */
    public interface OnBritishWheelViewSelectListener {
        void OnBritishWheelViewSelect(Object obj);
    }

    /**
     * Receives the picker's wheel texts in wheel order: year, month, day, or hour, minute.
     */
    public interface OnDialogClickListener {
        void onDialogSureClick(List<String> datas);
    }

    public interface OnTakePhotoDialogClickListener {
        void onTakePhotoClick();
    }

    public interface OnSelectPhotoDialogClickListener {
        void onSelectPhotoClick();
    }

    /**
     * A titled picker: the content view between the title and Cancel / OK; OK runs onSure.
     */
    private static Dialog showPickerDialog(Activity activity, @StringRes int titleResId, View content, Runnable onSure) {
        // Built on the confirm dialog with OK as its button; the title goes into the dialog_msg
        // view, and the content view is added after the dialog is already shown.
        Dialog dialog = showConfirmDialog(activity, titleResId, R.string.ok, onSure, null);
        ((ViewGroup) dialog.findViewById(R.id.dialog_content)).addView(content);
        return dialog;
    }

    private static WheelView addWheel(LinearLayout wheels, ArrayList<String> data, int defaultIndex) {
        WheelView wheel = new WheelView(wheels.getContext());
        wheel.setData(data);
        wheel.setDefault(defaultIndex);
        // A width of 0 with weight 1 splits the row evenly among the wheels, so the feet and
        // inches wheels each take half.
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static ArrayList<String> numbers(int from, int to) {
        ArrayList<String> list = new ArrayList<String>();
        // Both ends are included: numbers(50, 250) has 201 entries.
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * One wheel: mode 1 height in cm (from 50), mode 2 weight in kg (from 10) or, with imperial
     * units, in lbs (from Constant.DefaultData.WEIGHT_LOW_LBS), mode 3 sex. The choice is reported
     * as the number followed by its unit with no space ("170cm"), or the sex as listed.
     */
    public static void showWheelViewDialog(Activity activity, int mode, int defaultIndex, final OnWheelViewSelectListener listener) {
        ArrayList<String> data;
        final String unit;
        int titleResId;
        // defaultIndex is a position in the list, not a value: in mode 1, index 120 opens on 170.
        if (mode == 1) {
            data = numbers(50, 250);
            unit = activity.getString(R.string.unit_cm);
            titleResId = R.string.item_height;
        } else if (mode == 2) {
            // Unit type 2 picks pounds; any other value keeps kilograms.
            boolean british = AppSP.getUnitType() == 2;
            data = british ? numbers(Constant.DefaultData.WEIGHT_LOW_LBS, 440) : numbers(10, 200);
            unit = activity.getString(british ? R.string.unit_lbs : R.string.unit_kg);
            titleResId = R.string.item_weight;
        } else {
            // Copied into an ArrayList because addWheel takes one; the entries are those of
            // R.array.sex.
            data = new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.sex)));
            // An empty unit reports the sex text unchanged.
            unit = "";
            titleResId = R.string.item_sex;
        }
        LinearLayout wheels = new LinearLayout(activity);
        final WheelView wheel = addWheel(wheels, data, defaultIndex);
        showPickerDialog(activity, titleResId, wheels, new Runnable() {
            @Override
            public void run() {
                // Read when OK is pressed, so the value is where the wheel stopped, with the unit
                // added and no space between.
                listener.OnWheelViewSelect(wheel.getSelectedText() + unit);
            }
        });
    }

    /**
     * Feet (from 1) and inches (from 1) wheels for the height; reported as 5'6" and the unit.
     */
    public static void showBritishWheelViewDialog(final Activity activity, int mode, int leftIndex, int rightIndex,
                                                  final OnBritishWheelViewSelectListener listener) {
        LinearLayout wheels = new LinearLayout(activity);
        // Both lists start at 1, so leftIndex 4 and rightIndex 5 open on 5 feet 6 inches.
        final WheelView feet = addWheel(wheels, numbers(1, 8), leftIndex);
        final WheelView inches = addWheel(wheels, numbers(1, 11), rightIndex);
        showPickerDialog(activity, R.string.item_height, wheels, new Runnable() {
            @Override
            public void run() {
                listener.OnBritishWheelViewSelect(feet.getSelectedText() + "'" + inches.getSelectedText() + "\""
                        + activity.getString(R.string.unit_ft_in));
            }
        });
    }

    /**
     * Mode 1 a date (year, month, day from defaultIndex), mode 2 a time (hour, minute); reports
     * the wheels' texts in that order.
     */
    public static void showTimePickerDialog(Activity activity, int mode, int[] defaultIndex, final OnDialogClickListener listener) {
        // Inflated with no parent; showPickerDialog then places it in dialog_content.
        final TimePicker picker = (TimePicker) activity.getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
        if (mode == 1) {
            // Mode 1 uses the birthday title; any other mode gets hour and minute wheels and the
            // alarm-time title.
            picker.initYMD(activity, defaultIndex);
        } else {
            picker.initHM(defaultIndex);
        }
        Dialog dialog = showPickerDialog(activity, mode == 1 ? R.string.item_birthday : R.string.item_alarm_time, picker, new Runnable() {
            @Override
            public void run() {
                // getDatas is read when OK is pressed, so it holds the wheels' final positions.
                listener.onDialogSureClick(picker.getDatas());
            }
        });
        // initHM pads the wheels by 250 px on each side, so this dialog takes the screen's width.
        ((View) picker.getParent().getParent()).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A new portrait: from the camera, or chosen from the gallery.
     */
    public static void showTakePhotoDialog(Activity activity, final OnTakePhotoDialogClickListener takePhotoListener,
                                           final OnSelectPhotoDialogClickListener selectPhotoListener) {
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_select_photo, null);
        // The confirm button is relabelled to take a photo, so its Runnable is the camera path;
        // the gallery choice has its own button inside the content view.
        final Dialog dialog = showPickerDialog(activity, R.string.change_portrait, content, new Runnable() {
            @Override
            public void run() {
                takePhotoListener.onTakePhotoClick();
            }
        });
        ((Button) dialog.findViewById(R.id.dialog_sure_btn)).setText(R.string.take_photo);
        content.findViewById(R.id.btn_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before handing off to the gallery listener.
                dialog.dismiss();
                selectPhotoListener.onSelectPhotoClick();
            }
        });
    }

    public interface OnWeekdaySelectedListener {
        void onWeekdaySelected(List<Boolean> weekdayCheckMarks);
    }

    /**
     * The seven days, Sunday first, each ticked or unticked by a tap; OK reports the ticks in that
     * order.
     */
    public static void showWeekdayDialog(Activity activity, Boolean[] checked, final OnWeekdaySelectedListener listener) {
        // A copy of checked, so the caller's array stays unchanged; the adapter gets this same
        // list, and OK reports whatever ticks it holds at that moment.
        final List<Boolean> checkMarks = new ArrayList<Boolean>(Arrays.asList(checked));
        ListView days = new ListView(activity);
        // Day labels from R.array.weeks_s are matched to checkMarks by position, so checked must
        // have the same length and order.
        days.setAdapter(new WeekCheckAdapter(activity, R.layout.item_weekday,
                Arrays.asList(activity.getResources().getStringArray(R.array.weeks_s)), checkMarks));
        showPickerDialog(activity, R.string.item_alarm_repeat, days, new Runnable() {
            @Override
            public void run() {
                // Cancel and Back report nothing, so the caller keeps its earlier selection.
                listener.onWeekdaySelected(checkMarks);
            }
        });
    }

    public interface OnShareDialogSelectedListener {
        void onShareSelected(int shareType);
    }

    /**
     * Builds the sync progress dialog (an ArcProgress, id arc_progress, over the text) without
     * showing it; the caller shows it when a sync starts.
     */
    public static Dialog createProgressDialog(Activity activity, String text) {
        // Returned without being shown, so the caller decides when it appears and when it closes.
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
            // A new final value on each pass gives each listener its own number: share_wechat
            // reports 1 and share_moments reports 2.
            final int shareType = i + 1;
            dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onShareSelected(shareType);
                }
            });
        }
        // Cancel only closes the dialog; the listener hears nothing.
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
