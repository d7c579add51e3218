/*
 * Shows a summary screen for one measure picked by the caller's dataType: a goal progress view
 * with today's total, plus three bar charts for today by hour, this week by day and this month by
 * day. processLogic reads dataType and the matching goal, then initUI starts four worker threads.
 * Each thread queries SportData and GeneralData rows through LitePal, adds the chosen measure from
 * both tables into a field, and sends a what code from 0 to 3 to mHandler. mHandler then applies
 * that field to its view on the main thread. Tapping a chart opens the day, week or month detail
 * screen, passing the date type and data type in a Bundle.
 */
package com.prilavik.s23plus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.entity.ChartData;
import com.prilavik.s23plus.entity.GeneralData;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.utils.L;
import com.prilavik.s23plus.widget.ChartView;
import com.prilavik.s23plus.widget.GoalProgressView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 运动量详细数据(包含日，周、月数据)
 */
public class SportDataDetailActivity extends BaseActivity {

    /**
     * 进度条控件
     */
    private GoalProgressView goalProgressView;
    /**
     * Bar charts for today, this week and this month. Each is filled by its own worker thread, and
     * tapping one opens the matching detail screen.
     */
    private ChartView chartViewDay;
    private ChartView chartViewWeek;
    private ChartView chartViewMonth;

    /**
     * 当前数据类型(0代表没有类型)
     */
    private int dataType = 0;

    /**
     * 顶部数据总量
     */
    private int totalValue;

    /**
     * 目标值
     */
    private int goal;
    /**
     * 今日柱状图的数据
     */
    private ChartData chartDataToday;

    /**
     * 本周柱状图的数据
     */
    private ChartData chartDataWeek;

    /**
     * 本月柱状图的数据
     */
    private ChartData chartDataMonth;

    /**
     * Created as a field while the activity is built on the main thread, so the no-argument
     * constructor binds it to the main Looper and handleMessage runs there. The worker threads in
     * initUI only send empty messages and leave every view change to this handler.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each what code matches one worker in initUI, so the messages may arrive in any
            // order. A case reads only the field its own thread filled before sending; for
            // example, code 2 arrives only after initChartDataWeek has set chartDataWeek.
            switch (msg.what) {
                case 0:// 更新顶部总量的进度动画与数值
                    // goal comes from processLogic and totalValue from the first worker, and the
                    // view animates the total against the goal.
                    goalProgressView.setValueAnimation(goal, totalValue);
                    break;
                case 1:// 更新今日图表
                    chartViewDay.setDataByAnimation(chartDataToday);
                    break;
                case 2:// 更新本周图表
                    chartViewWeek.setDataByAnimation(chartDataWeek);
                    break;
                case 3:// 更新本月图表
                    chartViewMonth.setDataByAnimation(chartDataMonth);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sport_data_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarIcon();
        goalProgressView = (GoalProgressView) findViewById(R.id.goalProgressView);
        chartViewDay = (ChartView) findViewById(R.id.chartView_day);
        chartViewWeek = (ChartView) findViewById(R.id.chartView_week);
        chartViewMonth = (ChartView) findViewById(R.id.chartView_month);

    }

    @Override
    protected void setListener() {
        // The activity itself handles these taps in onClick, one case per chart.
        registerClickListener(chartViewDay, chartViewWeek, chartViewMonth);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // initResType must run first: it sets dataType, which the goal switch below depends on,
        // and it uses the views found in initView.
        initResType();
        // The steps goal is the default for any type without its own goal, such as 4 or 0; types 1
        // to 3 then overwrite it below.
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
        // Runs last because every chart worker copies goal into its ChartData.
        initUI();
    }

    @Override
    public void onClick(View v) {
        // Each target screen gets _date_type (0 for day, 1 for week, 2 for month) and the current
        // _data_type, so it shows the same measure.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.chartView_day:// 今日界面
                bundle.putInt("_date_type", 0);
                bundle.putInt("_data_type", dataType);
                forward(SportDataDetailDayActivity.class, bundle);
                break;
            case R.id.chartView_week:// 本周界面
                bundle.putInt("_date_type", 1);
                bundle.putInt("_data_type", dataType);
                forward(SportDataDetailWeekActivity.class, bundle);
                break;
            case R.id.chartView_month:// 本月界面
                bundle.putInt("_date_type", 2);
                bundle.putInt("_data_type", dataType);
                forward(SportDataDetailMonthActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    public void initResType() {
        // Reads the type from the Bundle stored under "_extra" in the launching Intent, so that
        // Bundle must be present. getBundleExtra returns null when it is absent, and getInt on
        // null throws.
        dataType = getIntent().getBundleExtra("_extra").getInt("_data_type");
        // Every view learns the type before any data arrives, so its resources match the measure
        // shown.
        chartViewDay.initRes(dataType);
        chartViewWeek.initRes(dataType);
        chartViewMonth.initRes(dataType);
        goalProgressView.initRes(dataType);
        switch (dataType) {
            case 1:// 1表示steps
                setToolbarText(R.string.steps);
                break;
            case 2:// 2表示heat
                setToolbarText(R.string.calorie);
                break;
            case 3: // 3表示distance
                setToolbarText(R.string.distance);
                break;
            // Type 4 gets a title, but no sum in this class has a case for 4, so its total and
            // bars stay 0.
            case 4: // 4表示heart_rate
                setToolbarText(R.string.heart_rate);
                break;
        }
    }


    /**
     * 每次进入界面所作的一系列耗时操作统一放到子线程
     */
    public void initUI() {
        // 异步获取总量
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("initUI", "----------------date:" + DateTimeUtils.getCurrentYear() + "-"
                        + DateTimeUtils.getCurrentMonth() + "-" + DateTimeUtils.getCurrentDay());

                //从数据库中获取运动数据sportData
                List<SportData> data = DataSupport.where("year=? and month=? and day=?",
                        "" + DateTimeUtils.getCurrentYear(), "" + DateTimeUtils.getCurrentMonth(),
                        "" + DateTimeUtils.getCurrentDay()).find(SportData.class);
                //从数据库中获取通用的数据generalData
                List<GeneralData> generalDataList = new ArrayList<>();

                // Both tables are read for today's year, month and day, and their values for the
                // chosen measure are added into one total.
                generalDataList.addAll(DataSupport.where("year=? and month=? and day=?",
                        "" + DateTimeUtils.getCurrentYear(), "" + DateTimeUtils.getCurrentMonth(),
                        "" + DateTimeUtils.getCurrentDay()).find(GeneralData.class));//累计数据

                // totalValue starts at 0 when the activity is created and both loops add into it,
                // so with no rows it keeps whatever it held.
                if (generalDataList != null && generalDataList.size()>0) {
                    for (GeneralData generalData : generalDataList) {
                        switch (dataType) {
                            case 1:
                                totalValue += generalData.getStep();
                                break;
                            case 2:
                                totalValue += generalData.getCalories();
                                break;
                            case 3:
                                totalValue += generalData.getStepDistance();
                                break;
                        }
                    }
                }

                if (data != null && data.size()>0) {
                    for (SportData sportData : data) {
                        switch (dataType) {
                            case 1:
                                totalValue += sportData.getStep();
                                break;
                            case 2:
                                totalValue += sportData.getCalories();
                                break;
                            case 3:
                                totalValue += sportData.getStepDistance();
                                break;
                        }
                    }
                }
                // Sent only after both loops finish, so the progress view animates the full total.
                mHandler.sendEmptyMessage(0);
            }
        }).start();

        // 异步获取「今日」数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Today, week and month each load on their own thread, running alongside the
                // total. Each posts its what code once its ChartData is complete.
                initChartDataToday();
                mHandler.sendEmptyMessage(1);
            }
        }).start();
        // 异步获取「本周」数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                initChartDataWeek();
                mHandler.sendEmptyMessage(2);
            }
        }).start();
        // 异步获取「本月」数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                initChartDataMonth();
                mHandler.sendEmptyMessage(3);
            }
        }).start();
    }

    /**
     * 初始化「今天」的图表数据
     */
    private void initChartDataToday() {
        // A new ChartData is filled completely before message 1 lets the main thread read it.
        chartDataToday = new ChartData();
        // Today's rows are matched on the strDate text from DateTimeUtils, not on the year, month
        // and day fields used for the total.
        String todayStr = DateTimeUtils.getYearMonthDayOfDate(new Date());
        //从数据库筛选出日期为今天的数据并放到列表中
        List<SportData> sportDataList = new ArrayList<>();
        sportDataList.addAll(DataSupport.where("strDate=?", todayStr).find
                (SportData.class));
        // One slot per hour of the day, indexes 0 to 23.
        int[] data = initValues(24);//柱状图表示24小时的数据
        for (int i = 0; i < sportDataList.size(); i++) {
            SportData sportData = sportDataList.get(i);
            // The row's hour is used directly as the index, so it must be 0 to 23. Rows from both
            // tables in the same hour add into one bar: 300 steps and 200 steps at hour 9 give
            // data[9] = 500.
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
        }
        //获取通用数据
        List<GeneralData> generalDataList = new ArrayList<>();
        generalDataList.addAll(DataSupport.where("strDate=?", DateTimeUtils.getYearMonthDayOfDate(new Date()))
                .find(GeneralData.class));

        for (int i = 0; i < generalDataList.size(); i++) {
            GeneralData generalData = generalDataList.get(i);

            int hour = generalData.getHour();
            switch (dataType) {
                case 1:
                    data[hour] += generalData.getStep();
                    break;
                case 2:
                    data[hour] += generalData.getCalories();
                    break;
                case 3:// 距离
                    data[hour] += generalData.getStepDistance();
                    break;
            }
        }
        //存放数据到对象
        chartDataToday.setDataType(dataType);
        // Date type 0 marks a day chart, the same value onClick passes as _date_type to the day
        // screen.
        chartDataToday.setDateType(0);
        chartDataToday.setGoalValue(goal);
        chartDataToday.setData(data);
        chartDataToday.setDate(new Date());
    }

    /**
     * 初始化「本周」的图表数据
     */
    private void initChartDataWeek() {
        chartDataWeek = new ChartData();
        List<SportData> sportDataList = new ArrayList<>();
        // 获取本周日的日期(将其当作本周的第一天)
        Calendar weekStartCalendar = Calendar.getInstance();
        // Setting the first day of the week does not change DAY_OF_WEEK numbers, which run from
        // SUNDAY = 1 to SATURDAY = 7.
        weekStartCalendar.setFirstDayOfWeek(Calendar.SUNDAY);//设置周日为第一天
        // Steps back to this week's Sunday. On a Wednesday DAY_OF_WEEK is 4, so the shift is -4 +
        // 1 = -3 days; on a Sunday the shift is 0.
        weekStartCalendar.add(Calendar.DAY_OF_MONTH, -weekStartCalendar.get(Calendar.DAY_OF_WEEK) +
                Calendar.SUNDAY);
        Date firstDateOfWeekDay = weekStartCalendar.getTime();
        // Queries each of the seven days from Sunday to Saturday separately, so a week that
        // crosses into another month or year still matches each day's own fields. The month is
        // Calendar.MONTH + 1 because the stored month is 1-based.
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(firstDateOfWeekDay);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            sportDataList.addAll(DataSupport.where("year=? and month=? and day=?",
                    "" + calendar.get(Calendar.YEAR),
                    "" + (calendar.get(Calendar.MONTH) + 1),
                    "" + calendar.get(Calendar.DAY_OF_MONTH)).find(SportData.class));
            Log.d("abcdef", "step-------------" + calendar.get(Calendar.YEAR) + "-" +
                    (calendar.get(Calendar.MONTH) + 1) + "-" +
                    calendar.get(Calendar.DAY_OF_MONTH));
        }

        // Seven slots, with Sunday at index 0 and Saturday at index 6.
        int[] data = initValues(7);
        for (int i = 0; i < sportDataList.size(); i++) {
            SportData sportData = sportDataList.get(i);
            // The row's 1-based month is shifted back by one before the call. The result is used
            // as week - 1, so it must be 1 to 7.
            int week = DateTimeUtils.getWeekByDate(sportData.getYear(), sportData.getMonth() - 1,
                    sportData.getDay());
            switch (dataType) {
                case 1:// 步数
                    data[week - 1] += sportData.getStep();
                    break;
                case 2:// 卡路里
                    data[week - 1] += sportData.getCalories();
                    break;
                case 3:// 距离
                    data[week - 1] += sportData.getStepDistance();
                    break;
            }
        }

        //需要 从周日到周六 每天的generalData
        List<GeneralData> generalDataList = new ArrayList<>();

        // The same seven dates are queried again for GeneralData, and its values add onto the
        // SportData sums in the same slots.
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(firstDateOfWeekDay);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            generalDataList.addAll(DataSupport.where("year=? and month=? and day=?",
                    "" + calendar.get(Calendar.YEAR),
                    "" + (calendar.get(Calendar.MONTH) + 1),
                    "" + calendar.get(Calendar.DAY_OF_MONTH)).find(GeneralData.class));
            Log.d("abcdef", "step------+-------" + calendar.get(Calendar.YEAR) + "-" +
                    (calendar.get(Calendar.MONTH) + 1) + "-" +
                    calendar.get(Calendar.DAY_OF_MONTH));
        }

        for (int i = 0; i < generalDataList.size(); i++) {
            GeneralData generalData = generalDataList.get(i);
            int week = DateTimeUtils.getWeekByDate(generalData.getYear(), generalData.getMonth() - 1,
                    generalData.getDay());
            switch (dataType) {
                case 1:// 步数
                    data[week - 1] += generalData.getStep();
                    break;
                case 2:// 卡路里
                    data[week - 1] += generalData.getCalories();
                    break;
                case 3:// 距离
                    data[week - 1] += generalData.getStepDistance();
                    break;
            }
        }

        chartDataWeek.setDataType(dataType);
        // Date type 1 marks a week chart.
        chartDataWeek.setDateType(1);
        chartDataWeek.setGoalValue(goal);
        chartDataWeek.setData(data);
        chartDataWeek.setDate(new Date());
    }

    /**
     * 初始化「本月」的图表数据
     */
    public void initChartDataMonth() {
        //1,获取当前年份
        int year = Calendar.getInstance().get(Calendar.YEAR);
        //2.获取当前月份
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        chartDataMonth = new ChartData();

        List<SportData> sportDataList = new ArrayList<>();
        // This month's rows are found by year and month only, with the month 1-based to match the
        // stored field.
        sportDataList.addAll(DataSupport.where("year=? and month=?", "" + year,
                "" + month).find
                (SportData.class));
        L.d("initChartDataMonth", "-----yyyy-MM:" + year + "-" + month);
        // 31 slots, one per possible day, and a shorter month leaves its last slots at 0. Day d
        // lands at index d - 1, so day 1 is data[0] and day 31 is data[30].
        int[] data = initValues(31);
        for (int i = 0; i < sportDataList.size(); i++) {
            SportData sportData = sportDataList.get(i);
            int day = sportData.getDay();
            switch (dataType) {
                case 1:// 步数
                    data[day - 1] += sportData.getStep();
                    break;
                case 2:// 卡路里
                    data[day - 1] += sportData.getCalories();
                    break;
                case 3:// 距离
                    data[day - 1] += sportData.getStepDistance();
                    break;
            }
            L.d("initChartDataMonth", "sportData:" + sportData.toString());
        }

        List<GeneralData> generalDataList = new ArrayList<>();
        generalDataList.addAll(DataSupport.where("year=? and month=?", "" + year,
                "" + month).find
                (GeneralData.class));

        for (int i = 0; i < generalDataList.size(); i++) {
            GeneralData generalData = generalDataList.get(i);
            // GeneralData values add onto the same day slots as SportData.
            int day = generalData.getDay();
            switch (dataType) {
                case 1:// 步数
                    data[day - 1] += generalData.getStep();
                    break;
                case 2:// 卡路里
                    data[day - 1] += generalData.getCalories();
                    break;
                case 3:// 距离
                    data[day - 1] += generalData.getStepDistance();
                    break;
            }
        }

        chartDataMonth.setDataType(dataType);
        // Date type 2 marks a month chart.
        chartDataMonth.setDateType(2);
        chartDataMonth.setGoalValue(goal);
        chartDataMonth.setData(data);
        chartDataMonth.setDate(new Date());
    }

    /**
     * 把表格的数据源都初始化成0
     *
     * @param size
     */
    public int[] initValues(int size) {
        // Called here with 24, 7 or 31; a size of 0 would give an empty array.
        int[] data = new int[size];
        for (int i = 0; i < size; i++) {
            data[i] = 0;
        }
        return data;
    }
}
