package com.prilavik.s23plus.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.orhanobut.logger.Logger;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.entity.ChartData;
import com.prilavik.s23plus.entity.GeneralData;
import com.prilavik.s23plus.entity.SportData;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;

import org.litepal.crud.DataSupport;

/**
 * The week twin of the day screen (same calendar, extras and chart): a date picked on the
 * calendar shows the Sunday to Saturday week that holds it, each day's steps, calories or
 * distance summed from the stored rows as the detail screen sums its week chart.
 */
public class SportDataDetailWeekActivity extends SportDataDetailDayActivity {
    private static final String TAG = "SportDataDetailWeekActivity";

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setToolbarText(R.string.data_week);
    }

    /**
     * Sums each day of the week holding date into seven slots, Sunday first, off the UI thread and
     * after the loads asked before it; a week with no rows gives the chart null (its empty state).
     */
    @Override
    public void initChartViewByDate(final CalendarDay date) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                date.copyTo(calendar);
                // Steps back to the week's Sunday. A Wednesday has DAY_OF_WEEK 4, so it moves 1 -
                // 4 = -3 days; a Sunday moves 0.
                calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
                int[] data = new int[7];
                int rows = 0;
                for (int i = 0; i < 7; i++) {
                    String year = "" + calendar.get(Calendar.YEAR);
                    // Stored months run 1 to 12 while Calendar's start at 0. All three values are
                    // unpadded, so March is "3", not "03".
                    String month = "" + (calendar.get(Calendar.MONTH) + 1);
                    String day = "" + calendar.get(Calendar.DAY_OF_MONTH);
                    for (SportData sportData : DataSupport.where("year=? and month=? and day=?", year, month, day)
                            .find(SportData.class)) {
                        // Rows from both tables add into the same day slot.
                        data[i] += valueOf(sportData.getStep(), sportData.getCalories(), sportData.getStepDistance());
                        rows++;
                    }
                    for (GeneralData generalData : DataSupport.where("year=? and month=? and day=?", year, month, day)
                            .find(GeneralData.class)) {
                        data[i] += valueOf(generalData.getStep(), generalData.getCalories(), generalData.getStepDistance());
                        rows++;
                    }
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                Logger.t(TAG).d("week of " + date + ": " + rows + " rows");
                ChartData chartData = null;
                // Counts rows, not values, so a week whose rows are all zero still gets a chart
                // rather than the empty state.
                if (rows > 0) {
                    chartData = new ChartData();
                    chartData.setDataType(dataType);
                    chartData.setDateType(1);
                    chartData.setGoalValue(goal);
                    chartData.setData(data);
                    chartData.setDate(date.getDate());
                }
                invalidateUI(chartData);
            }
        });
    }

    /**
     * dataType 1 is steps, 2 calories in thousandths of a kcal, and 3 step distance in metres. Any
     * other type counts 0.
     */
    private int valueOf(int step, int calories, int distance) {
        switch (dataType) {
            case 1:
                return step;
            case 2:
                return calories;
            case 3:
                return distance;
            default:
                return 0;
        }
    }
}
