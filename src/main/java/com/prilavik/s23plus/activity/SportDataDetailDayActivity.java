/*
 * Shows one day's values for a chosen measure as a 24-hour chart under a month calendar.
 * processLogic reads the data type from the launching Intent, picks the matching goal and loads
 * the selected date, which initView set to today. Each later date tap copies the date into
 * mCalendar and loads again. A load runs on AsyncTask.SERIAL_EXECUTOR and sums SportData and
 * GeneralData rows by hour. It then hands the result, or null for a day with no rows, to the chart
 * on the main thread, and dismisses the progress dialog.
 */
package com.prilavik.s23plus.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.calendar.SelectedCircleDayViewDecorator;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.entity.ChartData;
import com.prilavik.s23plus.entity.GeneralData;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.utils.L;
import com.prilavik.s23plus.widget.ChartDetailView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.MonthArrayTitleFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 用户点击「今日」图表后的界面
 */
public class SportDataDetailDayActivity extends BaseActivity implements OnDateSelectedListener, OnMonthChangedListener {

    /**
     * Holds the date last selected, which onMonthChanged uses to restore the highlight after a
     * page change.
     */
    private Calendar mCalendar;
    private MaterialCalendarView mMaterialCalendarView;
    private ChartDetailView cdv_day;
    /**
     * Goal and type are set in processLogic before the first load, and each load copies both into
     * its ChartData.
     */
    protected int goal = 0;
    private ChartData chartData;
    protected int dataType;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sport_data_day;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarText(R.string.data_day);
        setToolbarIcon();
        mCalendar = Calendar.getInstance();
        // 日历控件
        mMaterialCalendarView = (MaterialCalendarView) findViewById(R.id.mcv_calendar_view);
        // Today is selected up front so that getSelectedDate in processLogic has a date to load.
        mMaterialCalendarView.setDateSelected(mCalendar, true);
        mMaterialCalendarView.setVisibility(View.VISIBLE);
        mMaterialCalendarView.getChildAt(0).setBackgroundResource(R.color.calendar_toolbar_bg);
        mMaterialCalendarView.setHeaderTextAppearance(R.style.CalendarToolbarText);
        mMaterialCalendarView.setDateTextAppearance(R.style.CalendarText);
        mMaterialCalendarView.setWeekDayTextAppearance(R.style.CalendarText);
        mMaterialCalendarView.setTitleFormatter(new MonthArrayTitleFormatter(getResources().getTextArray(R.array.calendar_months)));
        mMaterialCalendarView.addDecorators(new SelectedCircleDayViewDecorator(this, false));
        cdv_day = (ChartDetailView) findViewById(R.id.cdv_day);
    }

    @Override
    protected void setListener() {
        mMaterialCalendarView.setOnDateChangedListener(this);
        mMaterialCalendarView.setOnMonthChangedListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        //根据界面传过来的数据类型初始化界面和数据
        dataType = getIntent().getBundleExtra("_extra").getInt("_data_type");
        //初始化图表
        cdv_day.setDataType(dataType);
        // The steps goal is the default and is kept for types without their own goal, such as 4.
        goal = AppSP.getStepsGoal();
        switch (dataType) {
            case 1:
                goal = AppSP.getStepsGoal();
                break;
            case 2:
                goal = AppSP.getCalorieGoal();
                break;
            case 3:
                goal = AppSP.getDistanceGoal();
                break;
        }
        // 将控件的日期设置成今天的日期(获取的是系统时间)
        mMaterialCalendarView.setCurrentDate(CalendarDay.today());
        // Loads whatever date is selected, which is today unless the selection changed after
        // initView.
        initChartViewByDate(mMaterialCalendarView.getSelectedDate());
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Kept in mCalendar so a later month change can find and reselect it.
        date.copyTo(mCalendar);
        initChartViewByDate(mMaterialCalendarView.getSelectedDate());
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Every page change clears the selection, and it returns only when the shown month equals
        // mCalendar's month. The code treats CalendarDay months as 0-based, adding 1 for stored
        // months, so here it compares them with Calendar.MONTH directly.
        mMaterialCalendarView.clearSelection();
        if (date.getMonth() == mCalendar.get(Calendar.MONTH)) {
            mMaterialCalendarView.setDateSelected(mCalendar, true);
        }
    }

    /**
     * 根据所选日期加载图表数据
     */
    public void initChartViewByDate(CalendarDay date) {
        // Each date tap queues a load; the loads run one after another in the order of the taps,
        // so none overwrites the chartData field of another and the last date picked shows last.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                chartData = null;

                // Type, date type 0 and goal are set before any rows are read.
                chartData = new ChartData();
                chartData.setDataType(dataType);
                chartData.setDateType(0);
                chartData.setGoalValue(goal);

                // 24 hourly slots, indexes 0 to 23.
                int[] data = new int[24];
                List<SportData> sportDataList = new ArrayList<>();
                // The month is sent as getMonth() + 1 to match the 1-based month stored in the
                // rows.
                sportDataList.addAll(DataSupport.where("year=? and month=? and day=?",
                        "" + date.getYear(),
                        "" + (date.getMonth() + 1),
                        "" + date.getDay()).find(SportData.class));
                L.d(dataType + "-{" + date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay() + "}  数据条数：" + sportDataList.size());

                //通用数据
                List<GeneralData> generalDataList = new ArrayList<>();
                generalDataList.addAll(DataSupport.where("year=? and month=? and day=?",
                        "" + date.getYear(),
                        "" + (date.getMonth() + 1),
                        "" + date.getDay()).find(GeneralData.class));

                // With no rows in either table, null goes to the chart. Otherwise both tables add
                // into the same hour slots: 120 calories from SportData and 80 from GeneralData at
                // hour 18 give data[18] = 200.
                if (sportDataList.size() <= 0 && generalDataList.size() <= 0) {
                    invalidateUI(null);
                } else {
                    for (int i = 0; i < sportDataList.size(); i++) {
                        SportData sportData = sportDataList.get(i);
                        // The hour must be 0 to 23 to index the array.
                        int hour = sportData.getHour();
                        switch (dataType) {
                            case 1:// 步数
                                data[hour] += sportData.getStep();
                                break;
                            case 2:// 卡路里
                                data[hour] += sportData.getCalories();
                                break;
                            case 3:// 距离
                                data[hour] += sportData.getStepDistance();
                                break;
                        }
                        L.d("卡路里天-" + sportData.toString());
                    }

                    for (int i = 0; i < generalDataList.size(); i++) {
                        GeneralData generalData = generalDataList.get(i);
                        int hour = generalData.getHour();
                        switch (dataType) {
                            case 1:// 步数
                                data[hour] += generalData.getStep();
                                break;
                            case 2:// 卡路里
                                data[hour] += generalData.getCalories();
                                break;
                            case 3:// 距离
                                data[hour] += generalData.getStepDistance();
                                break;
                        }
                        L.d("卡路里天(非运动模式)-" + generalData.toString());
                    }


                    // The date is set only on this branch, so an empty day passes no date to the
                    // chart.
                    chartData.setDate(date.getDate());
                    chartData.setData(data);
                    invalidateUI(chartData);
                }
                // Runs after both branches, so the dialog is dismissed after every load, whether
                // or not the day had rows.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissFlowerProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * 更新界面
     */
    public void invalidateUI(final ChartData data) {
        // cdv_day is a view, so it is only touched on the main thread; data is null for a day with
        // no rows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cdv_day.setData(data);
            }
        });
    }
}
