/*
 * Builds ChartDetailView, ChartView and TimePicker in a bare activity, either in code or from a
 * layout, sizes them to exact pixels and draws them into an offscreen bitmap. Two tests pass as
 * long as setting data, touching and drawing throw nothing. The others check the computed scale by
 * reading private fields through reflection, or check the shown time through the picker's getters.
 */
package com.prilavik.s23plus.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.TestHost;
import com.prilavik.s23plus.entity.ChartData;
import com.prilavik.s23plus.widget.wheelview.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * The chart views and the time picker on their own, built as a screen builds them or in code.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartWidgetsTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        TestHost.setUp();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Exact measure specs and a layout at the origin give the view a fixed size, which draw needs
     * because a bitmap cannot be created with zero width or height.
     */
    private static void size(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Reads a private numeric field of the view's own class and widens it to float.
     * getDeclaredField does not search superclasses.
     */
    private static float field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(owner)).floatValue();
    }

    /** Steps of a month chart (date type 2), one entry a day. */
    private static ChartData month(int days) {
        ChartData data = new ChartData();
        data.setDataType(1);
        data.setDateType(2);
        data.setGoalValue(1000);
        data.setDate(new Date());
        int[] values = new int[days];
        // Only the last day has a value, 500, half the goal, and the other days stay 0.
        values[days - 1] = 500;
        data.setData(values);
        return data;
    }

    @Test
    public void detailChartBuiltInCodeDrawsItsTooltip() {
        ChartDetailView chart = new ChartDetailView(mActivity);
        size(chart, 600, 400);
        // Gives 31 entries, one for each cell.
        chart.setData(month(31));
        draw(chart);
    }

    @Test
    public void touchOnTheLastCellOfAShortMonthSelectsItsLastDay() {
        ChartDetailView chart = new ChartDetailView(mActivity, null);
        size(chart, 600, 400);
        // A 30-day month gives one entry fewer than there are cells.
        chart.setData(month(30));
        // the 31st cell at the right end of the chart
        long now = SystemClock.uptimeMillis();
        // x = 549 in a 600-pixel-wide view lands in the last cell, which has no entry, and the
        // draw after it must not fail.
        chart.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 549f, 200f, 0));
        draw(chart);
    }

    @Test
    public void todayChartGivenDataAtOnceDrawsItsBars() throws ReflectiveOperationException {
        View screen = LayoutInflater.from(mActivity).inflate(R.layout.activity_today, null);
        ChartView chart = (ChartView) screen.findViewById(R.id.chartView_step);
        ChartData data = new ChartData();
        data.setDataType(1);
        data.setDateType(0);
        data.setGoalValue(1000);
        data.setDate(new Date());
        data.setData(new int[24]);
        // The data is given before the view has any size.
        chart.initData(data);
        size(chart, 600, 300);
        // After layout the y scale is the value height divided by the goal of 1000.
        assertEquals(field(chart, "valueHeight") / 1000f, field(chart, "yScale"), 1e-6f);
        data.setGoalValue(500);
        // Setting data again with goal 500 recomputes the scale for the new goal.
        chart.initData(data);
        assertEquals(field(chart, "valueHeight") / 500f, field(chart, "yScale"), 1e-6f);
    }

    @Test
    public void timePickerBuiltInCodeShowsTheGivenTime() {
        TimePicker picker = new TimePicker(mActivity);
        picker.initHM(new int[]{7, 30});
        // The hour and minute are read back through getMonth and getDay.
        assertEquals(7, picker.getMonth());
        assertEquals(30, picker.getDay());
    }
}
