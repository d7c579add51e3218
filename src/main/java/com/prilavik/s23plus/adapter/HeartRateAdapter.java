/*
 * Renders HeartRate records as expandable rows. Each row has a collapsed header with the date and
 * max/min values, and an expanded header plus a HeartRateChartView footer. Expand state for each
 * position lives in chartViewShowStatus, where at first only position 0 is expanded. convert
 * reapplies that state on every bind, and a row click flips it and animates the footer with
 * ViewExpandAnimation. The footer is hidden by a negative bottom margin measured against the
 * screen width minus 10dp. getMaxMinTime orders the "HH:mm" strings so the shown range runs from
 * earliest to latest.
 */
package com.prilavik.s23plus.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.entity.HeartRate;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.widget.HeartRateChartView;
import com.prilavik.s23plus.widget.ViewExpandAnimation;
import com.prilavik.s23plus.widget.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeartRateAdapter extends CommonAdapter<HeartRate> {

    private XListView mListView;
    private int mLcdWidth = 0;
    private float mDensity = 0;
    /**
     * Keyed by row position, with entries only for positions present when the map was built. A
     * position with no entry is drawn collapsed, and clicking it does nothing.
     */
    private Map<Integer, Boolean> chartViewShowStatus;

    public HeartRateAdapter(Context context, int layoutId, List<HeartRate> datas, XListView listView) {
        super(context, layoutId, datas);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mLcdWidth = dm.widthPixels;
        mDensity = dm.density;

        chartViewShowStatus = new HashMap<Integer, Boolean>();
        for (int i = 0; i < datas.size(); i++) {
            if (i == 0) {
                chartViewShowStatus.put(i, true);
            } else {
                chartViewShowStatus.put(i, false);
            }
        }
        mListView = listView;
    }

    @Override
    public void convert(final ViewHolder holder, final HeartRate heartRate) {
        // If the adapter was built from an empty list, the map is filled on the first bind from
        // getCount(), again with only position 0 expanded.
        if (chartViewShowStatus.size() == 0) {
            chartViewShowStatus = new HashMap<Integer, Boolean>();
            for (int i = 0; i < getCount(); i++) {
                if (i == 0) {
                    chartViewShowStatus.put(i, true);
                } else {
                    chartViewShowStatus.put(i, false);
                }
            }
        }
        // This is the same view as heartRateChartView below, since both use the heartRateChartView
        // id; the footer is the chart itself.
        final View footer = holder.getConvertView().findViewById(R.id.heartRateChartView);


        TextView time = holder.getView(R.id.time);
        TextView time_expand = holder.getView(R.id.time1);
        TextView tv_avg_hr = holder.getView(R.id.tv_avg_hr);
        TextView heart_rate_max = holder.getView(R.id.heart_rate_max);
        TextView heart_rate_min = holder.getView(R.id.heart_rate_min);
        TextView heart_rate_max_expand = holder.getView(R.id.heart_rate_max1);
        TextView heart_rate_min_expand = holder.getView(R.id.heart_rate_min1);
        TextView heart_rate_time = holder.getView(R.id.heart_rate_time);
        final RelativeLayout view=holder.getView(R.id.header_unExpand);
        final HeartRateChartView heartRateChartView = holder.getView(R.id.heartRateChartView);
        final LinearLayout expandHead = holder.getView(R.id.expandHead);
        final LinearLayout unExpandHead=holder.getView(R.id.unExpandHead);

        time.setText(DateTimeUtils.timeStamp2String(heartRate.getStartTime(), "yyyy/MM/dd"));
        time_expand.setText(DateTimeUtils.timeStamp2String(heartRate.getStartTime(), "yyyy/MM/dd"));
        heart_rate_max.setText(getContext().getResources().getString(R.string.max_bpm, heartRate.getMaxBPM()));
        heart_rate_min.setText(getContext().getResources().getString(R.string.min_bpm, heartRate.getMinBPM()));
        heart_rate_max_expand.setText(getContext().getResources().getString(R.string.max_bpm, heartRate.getMaxBPM()));
        heart_rate_min_expand.setText(getContext().getResources().getString(R.string.min_bpm, heartRate.getMinBPM()));
        tv_avg_hr.setText(getContext().getResources().getString(R.string.avg_bpm, heartRate.getAvgBPM()));
        // The stored start and stop strings are rewritten to the earlier and later times, which
        // mutates the entity. For example, start "14:05" and stop "09:30" are stored as "09:30"
        // and "14:05" and shown as "09:30-14:05".
        String maxTime=getMaxMinTime(heartRate.getStrStartTime(),heartRate.getStrStopTime(),true);
        String minTime=getMaxMinTime(heartRate.getStrStartTime(),heartRate.getStrStopTime(),false);
        heartRate.setStrStartTime(minTime);
        heartRate.setStrStopTime(maxTime);
        heart_rate_time.setText(heartRate.getStrStartTime() + "-" + heartRate.getStrStopTime());

        heartRateChartView.setData(heartRate);
        heartRateChartView.setListView(mListView);
        heartRateChartView.startAnimator();

        // 手动测量footer，以便把bottomMargin设为其负高度
        int widthSpec = View.MeasureSpec.makeMeasureSpec((int) (mLcdWidth - 10 * mDensity), View.MeasureSpec.EXACTLY);
        // A height spec of 0 is UNSPECIFIED with size 0, so the footer takes its natural height.
        // For example, a 1080px screen at density 3 gives an exact width of 1050px.
        footer.measure(widthSpec, 0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer.getLayoutParams();
        // A negative bottom margin equal to its height hides the footer by collapsing it (an
        // expanded row sets it back to 0 below); ViewExpandAnimation animates from this layout.
        params.bottomMargin = -footer.getMeasuredHeight();

        //根据记录的状态展开或隐藏View
        if (chartViewShowStatus.get(holder.position) != null && chartViewShowStatus.get(holder.position)) {
            // An expanded row clears the negative margin so the chart occupies its full measured
            // height.
            footer.setVisibility(View.VISIBLE);
            params.bottomMargin = 0;
            expandHead.setVisibility(View.VISIBLE);
            unExpandHead.setVisibility(View.GONE);
            //图表区域显示时需要重新启动图表的动画
            heartRateChartView.startAnimator();
        } else {
            footer.setVisibility(View.GONE);
            expandHead.setVisibility(View.GONE);
            unExpandHead.setVisibility(View.VISIBLE);
        }

        //设定一个Item的点击监听事件
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chartViewShowStatus.get(holder.position) != null) {
                    // 单击切换展开/收起状态
                    chartViewShowStatus.put(holder.position, !chartViewShowStatus.get(holder.position));
                    // ViewExpandAnimation receives the footer and the new state, where true means
                    // expand, and it starts from the margin set in convert.
                    ViewExpandAnimation viewExpandAnimation = new ViewExpandAnimation(footer, chartViewShowStatus.get(holder.position));
                    footer.startAnimation(viewExpandAnimation);
                    if(chartViewShowStatus.get(holder.position)){
                        expandHead.setVisibility(View.VISIBLE);
                        unExpandHead.setVisibility(View.GONE);
                    }else {
                        expandHead.setVisibility(View.GONE);
                        unExpandHead.setVisibility(View.VISIBLE);
                    }


                }

            }
        });
    }

    /**
     * Converts each "H:mm" string to minutes since midnight, for example "9:30" gives 570 and
     * "14:05" gives 845, and returns the later or earlier original string. On a tie it returns t2
     * for max and t1 for min. A part that is not a number throws NumberFormatException, and a
     * string with no colon throws ArrayIndexOutOfBoundsException.
     */
    public String getMaxMinTime(String t1,String t2,boolean isMax)
    {
        String parts1[]=t1.split(":");
        String parts2[]=t2.split(":");
        int minutes1 = Integer.parseInt(parts1[0]) * 60+Integer.parseInt(parts1[1]);
        int minutes2 = Integer.parseInt(parts2[0]) * 60+Integer.parseInt(parts2[1]);
        if(isMax)
        {
            if(minutes1>minutes2)
            {
                return t1;
            }else return t2;
        }else {
            if(minutes1>minutes2)
            {
                return t2;
            }else return t1;
        }

    }
}
