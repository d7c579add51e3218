/*
 * Binds Alarm entities to list rows: each row shows the alarm's hour and minute, its weekday text
 * from AppDataParse, and an on/off toggle image chosen from the alarm's on_off flag. Tapping the
 * toggle swaps the image and reports the row position and the new state to the
 * AlarmToggleChangedListener passed to the constructor. The adapter does not change the Alarm
 * itself. getStrWeeks is a separate helper that turns a space-separated weekday string into the
 * current language's day names.
 */
package com.prilavik.s23plus.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.core.AppDataParse;
import com.prilavik.s23plus.entity.Alarm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmAdapter extends CommonAdapter<Alarm> {

    //用于记录每个闹钟开关的状态
    private Map<Integer, Boolean> switchButtonState = new HashMap<>();
    private String[] week_en = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private String[] week_zn = {"日", "一", "二", "三", "四", "五", "六"};

    private AlarmToggleChangedListener mToggleChangelistener;

    public AlarmAdapter(Context context, int layoutId, List<Alarm> datas, AlarmToggleChangedListener toggleChangelistener) {
        super(context, layoutId, datas);
        this.mToggleChangelistener = toggleChangelistener;
        switchButtonState = new HashMap<Integer, Boolean>();
        for (int i = 0; i < datas.size(); i++) {
            // Records each position's switch state: on_off equal to 1 means on, and any other
            // value counts as off.
            switchButtonState.put(i, datas.get(i).getOn_off() == 1 ? true : false);
        }
    }

    @Override
    public void convert(final ViewHolder holder, final Alarm alarm) {
        TextView tv_time = holder.getView(R.id.alarm_time);
        TextView tv_weekday = holder.getView(R.id.alarm_week);
        final ImageButton switchButton = holder.getView(R.id.switchButton);

        // Hour and minute are passed as format arguments to the time_hm_format string resource.
        tv_time.setText(getContext().getResources().getString(R.string.time_hm_format, alarm.getHour(), alarm.getMinute()));
        tv_weekday.setText(AppDataParse.getWeekDaysFormat(getContext(), alarm.getWeekDays()));

        if (alarm.getOn_off() == 1) {
            switchButton.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.toggle_on));
        } else {
            switchButton.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.toggle_off));
        }


        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean state;
                // The new state is the opposite of the bound alarm's on_off value at click time,
                // not of the image currently shown.
                if (alarm.getOn_off() == 1) {
                    switchButton.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.toggle_off));
                    state = false;
                } else {
                    switchButton.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.toggle_on));
                    state = true;
                }

                // There is no null check, so a non-null listener must be passed to the
                // constructor.
                mToggleChangelistener.onAlarmToggleChange(holder.position, state);

            }
        });

    }


    /**
     * Empty or null input gives "". "All day", "每天" and any non-empty string without a space give
     * the all_day resource. A spaced string whose first token is already one of the first seven
     * weeks_s entries is returned unchanged. Otherwise each token is looked up in week_en or
     * week_zn and replaced by weeks_s at the same index, with a trailing space; tokens that are
     * not found are dropped. For example, "Mon Wed" with another language active becomes days[1] +
     * " " + days[3] + " ".
     */
    public String getStrWeeks(String weeks) {
        //"All day" 或 "每天" 表示每天

        if (!TextUtils.isEmpty(weeks)) {
            String[] weekArray = weeks.split(" ");
            boolean isCurrentLanguage = false;

            if (weeks.equals("All day") || weeks.equals("每天")) {
                weeks = getContext().getResources().getString(R.string.all_day);
            } else if (weeks.contains(" ")) {
                String[] days = getContext().getResources().getStringArray(R.array.weeks_s);
                // weeks_s must hold at least seven entries, in the same Sunday-first order as
                // week_en and week_zn, because index j maps across all three arrays.
                for (int i = 0; i < 7; i++) {
                    if (days[i].equals(weekArray[0])) {
                        isCurrentLanguage = true;
                    }
                }

                if (!isCurrentLanguage) {
                    String[] storedNames;
                    String converted = "";
                    //日 一 二这些转化为资源中的星期名称
                    boolean isEN = false;
                    // Only the first token decides the source language; if it is not English, all
                    // tokens are treated as Chinese names.
                    for (int i = 0; i < 7; i++) {
                        if (week_en[i].equals(weekArray[0])) {
                            isEN = true;
                        }
                    }
                    if (isEN) {
                        storedNames = week_en;
                    } else {
                        storedNames = week_zn;
                    }

                    //转化成当前语言的星期名称
                    for (int i = 0; i < weekArray.length; i++) {
                        for (int j = 0; j < 7; j++) {
                            if (storedNames[j].equals(weekArray[i])) {
                                converted = converted + days[j] + " ";
                            }
                        }
                    }
                    weeks = converted;
                }
            } else {
                // A non-empty value with no space that is not one of the two all-day markers is
                // also shown as all_day.
                weeks = getContext().getResources().getString(R.string.all_day);
            }
        } else {
            weeks = "";
        }
        return weeks;
    }

    public interface AlarmToggleChangedListener {
        public void onAlarmToggleChange(int position, boolean state);
    }
}
