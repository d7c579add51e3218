/*
 * Drives the chart activities under Robolectric. Each test puts sport records into a StandInBand
 * and stores them with TestHost.storeRecords. It then opens TodayDataActivity and clicks from
 * chart to chart into the detail, day, week, month and heart-rate screens. What each chart view
 * was handed is read back through reflection on its chartData field. The screens load off the main
 * thread, so every open is followed by settle, which alternates virtual looper time with real
 * sleeps. Calendar taps, swipes and list pulls are sent as clicks or synthetic MotionEvents, so
 * the screens' own listeners do the work.
 */
package com.prilavik.s23plus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavik.band.StandInBand;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.entity.ChartData;
import com.prilavik.s23plus.widget.ChartDetailView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chart screens, each opened from the one before it, on rows stored through the app's own
 * sync parse from records the stand-in band holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartScreensTest {
    /**
     * Application from TestHost.setUp; sync passes it on so the records land where the screens
     * read them.
     */
    private S23Application mApp;
    /**
     * Recreated before each test, so no test sees another's records.
     */
    private StandInBand mBand;

    @Before
    public void setUp() {
        mApp = TestHost.setUp();
        mBand = new StandInBand();
    }

    /** Unix seconds of a local date and time (month 1-based). */
    private static long at(int year, int month, int day, int hour, int minute) {
        // clear() zeroes every field first, so seconds and milliseconds are 0 and the result is a
        // whole minute in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are 0-based, hence month - 1: at(2024, 3, 13, 9, 0) is 09:00 on 13 March
        // 2024.
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis() / 1000;
    }

    /** General activity (mode 0): heart rate, steps, calories (cal), distance (m). */
    private void general(long time, int heartRate, int step, int calories, int distance) {
        // Argument order after mode and time: heart rate, steps, calories, distance; the remaining
        // five are left 0 for a general row.
        mBand.addSportRecord(0, time, heartRate, step, calories, distance, 0, 0, 0, 0, 0);
    }

    /** Every record the band holds, stored as a sync stores them. */
    private void sync() {
        TestHost.storeRecords(mApp, mBand);
    }

    /** The screens load on threads of their own: lets them and the main looper run. */
    private static void settle() {
        // 20 rounds of 100 ms looper time and 20 ms wall time: about 2 s of virtual time and 0.4 s
        // of real time for the loading threads to post their results.
        for (int i = 0; i < 20; i++) {
            TestHost.idleFor(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns the checked interrupt into an unchecked one, so no caller has to declare
                // it.
                throw new IllegalStateException(e);
            }
        }
    }

    /** What a chart view was handed to draw. */
    private static ChartData chart(Activity screen, int id) {
        // Null when the view was handed no data; the day test relies on this for a date without
        // rows.
        return (ChartData) field(screen.findViewById(id), "chartData");
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses. A
            // field declared in a parent class therefore ends in the IllegalStateException below.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String label(Activity screen, int id) {
        // The label text the chart would draw, such as "Steps:3500" or the no-data string.
        return ((ChartDetailView) screen.findViewById(id)).initLabel();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private TodayDataActivity openToday() {
        // setup() takes the activity through create, start and resume; settle then lets its
        // background load finish before any chart is read.
        TodayDataActivity today = Robolectric.buildActivity(TodayDataActivity.class).setup().get();
        settle();
        return today;
    }

    private <T extends Activity> T open(Activity from, int chartId, Class<T> screen) {
        // Clicking the chart view is what starts the next screen; the test asks TestHost.follow
        // for it as the given type and then lets its load run.
        from.findViewById(chartId).performClick();
        T next = TestHost.follow(from, screen);
        settle();
        return next;
    }

    private SportDataDetailActivity openDetail(int chartId) {
        // Every detail test passes through the today screen first, so it also depends on that
        // screen's chart click handling.
        return open(openToday(), chartId, SportDataDetailActivity.class);
    }

    /** Taps a day of the month the calendar is paged to, as a finger would. */
    private static void tapDay(MaterialCalendarView calendar, int year, int month, int day) {
        // Pages the calendar to the 1st of the month without animation; CalendarDay.from takes a
        // 0-based month here, as Calendar does.
        calendar.setCurrentDate(CalendarDay.from(year, month - 1, 1), false);
        // Gives the pager time to lay out the new month before its cells are searched.
        TestHost.idleFor(500);
        CheckedTextView target = findDay(calendar, "" + day);
        assertNotNull("day " + day + " not shown", target);
        target.performClick();
        settle();
    }

    private static CheckedTextView findDay(View view, String label) {
        // Matching on text alone is not enough: the same number can sit on a page that is not
        // shown or in a disabled cell. The enabled and visible-rect checks keep those from
        // matching.
        if (view instanceof CheckedTextView && label.equals(((CheckedTextView) view).getText().toString())
                && view.isEnabled() && view.getGlobalVisibleRect(new Rect())) {
            return (CheckedTextView) view;
        }
        // Depth-first in child order; the first matching cell wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckedTextView found = findDay(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void todayShowsHourlySumsAndOpensEachDetail() {
        // Hour 9 gets three rows: steps 500 + 300 + 100 = 900, distance 400 + 250 + 80 = 730. Hour
        // 14 gets 1000 steps.
        general(TestHost.today(9, 5), 80, 500, 20000, 400);
        general(TestHost.today(9, 40), 0, 300, 10000, 250);
        general(TestHost.today(9, 50), 100, 100, 5000, 80);
        general(TestHost.today(14, 0), 120, 1000, 40000, 800);
        // A row on another day, kept out of today's chart: the step total stays 1900, not 8900.
        general(at(2024, 3, 13, 9, 0), 90, 7000, 1000, 900);
        sync();

        TodayDataActivity today = openToday();
        int[] steps = chart(today, R.id.chartView_step).getData();
        // One slot per hour of the day, indexed by hour.
        assertEquals(24, steps.length);
        assertEquals(900, steps[9]);
        assertEquals(1000, steps[14]);
        assertEquals(1900, sum(steps));
        assertEquals(730, chart(today, R.id.chartView_distance).getData()[9]);
        assertEquals(40000, chart(today, R.id.chartView_calorie).getData()[14]);
        // heart rate: the hour's average over its readings above 0
        assertEquals(90, chart(today, R.id.chartView_heartRate).getData()[9]);
        assertEquals(120, chart(today, R.id.chartView_heartRate).getData()[14]);

        SportDataDetailActivity distance = open(today, R.id.chartView_distance, SportDataDetailActivity.class);
        // The distance detail's day chart carries data type 3, the same value the week test
        // expects for distance.
        assertEquals(3, chart(distance, R.id.chartView_day).getDataType());
        // This chart is not followed with open: the test only checks that the started intent names
        // HeartRateActivity.
        today.findViewById(R.id.chartView_heartRate).performClick();
        Intent heart = Shadows.shadowOf(today).getNextStartedActivity();
        assertEquals(HeartRateActivity.class.getName(), heart.getComponent().getClassName());
    }

    @Test
    public void detailSumsTodayWeekAndMonthWithGoalProgress() {
        // Goal 200000 cal; today's rows add 30000 + 20000 = 50000.
        AppSP.setCalorieGoal(200000);
        general(TestHost.today(8, 0), 80, 500, 30000, 400);
        general(TestHost.today(20, 30), 90, 700, 20000, 600);
        general(at(2024, 3, 13, 9, 0), 90, 7000, 90000, 900);
        sync();

        SportDataDetailActivity detail = openDetail(R.id.chartView_calorie);
        Calendar now = Calendar.getInstance();
        assertEquals(30000, chart(detail, R.id.chartView_day).getData()[8]);
        assertEquals(20000, chart(detail, R.id.chartView_day).getData()[20]);
        int[] week = new int[7];
        // The week array is indexed by DAY_OF_WEEK - 1, so Sunday is slot 0 and only today's slot
        // holds the 50000.
        week[now.get(Calendar.DAY_OF_WEEK) - 1] = 50000;
        assertArrayEquals(week, chart(detail, R.id.chartView_week).getData());
        assertEquals(1, chart(detail, R.id.chartView_week).getDateType());
        int[] month = chart(detail, R.id.chartView_month).getData();
        // The month array is indexed by day of month minus one.
        assertEquals(50000, month[now.get(Calendar.DAY_OF_MONTH) - 1]);
        assertEquals(50000, sum(month));
        assertEquals(200000, chart(detail, R.id.chartView_month).getGoalValue());
        // the goal bar: 50000 of 200000 cal
        Object progress = detail.findViewById(R.id.goalProgressView);
        // 50000 / 200000 is 25 percent, and 50000 cal is shown as "50.0 kcal".
        assertEquals(25, field(progress, "progress"));
        assertEquals("50.0 kcal", field(progress, "strValue"));
    }

    @Test
    public void dayScreenShowsTheDatePickedOnTheCalendar() {
        // On 13 March, hour 8 gets 1200 + 300 = 1500 and hour 19 gets 2000, 3500 in all. The 14
        // March row must not count.
        general(at(2024, 3, 13, 8, 10), 80, 1200, 30000, 900);
        general(at(2024, 3, 13, 8, 40), 80, 300, 10000, 200);
        general(at(2024, 3, 13, 19, 0), 80, 2000, 50000, 1500);
        general(at(2024, 3, 14, 8, 0), 80, 4000, 60000, 3000);
        sync();
        SportDataDetailActivity detail = openDetail(R.id.chartView_step);
        SportDataDetailDayActivity day = open(detail, R.id.chartView_day, SportDataDetailDayActivity.class);
        // today has no rows: the chart's empty state
        assertNull(chart(day, R.id.cdv_day));
        assertEquals(day.getString(R.string.step_noData), label(day, R.id.cdv_day));

        // Tapping 13 March reloads the chart for that date.
        tapDay((MaterialCalendarView) day.findViewById(R.id.mcv_calendar_view), 2024, 3, 13);
        int[] hours = chart(day, R.id.cdv_day).getData();
        assertEquals(1500, hours[8]);
        assertEquals(2000, hours[19]);
        assertEquals(3500, sum(hours));
        assertEquals("Steps:3500", label(day, R.id.cdv_day));
    }

    @Test
    public void weekScreenSumsEachDayOfThePickedWeek() {
        // The picked week runs Sunday 10 to Saturday 16 March 2024. The 9th and 17th rows sit just
        // outside it and must not appear.
        general(at(2024, 3, 9, 12, 0), 80, 111, 1000, 100);   // Saturday before
        general(at(2024, 3, 10, 7, 0), 80, 1000, 1000, 700);  // Sunday
        general(at(2024, 3, 13, 8, 0), 80, 2000, 1000, 1400); // Wednesday
        general(at(2024, 3, 13, 18, 0), 80, 500, 1000, 300);
        general(at(2024, 3, 16, 22, 0), 80, 3000, 1000, 2100); // Saturday
        general(at(2024, 3, 17, 6, 0), 80, 222, 1000, 100);   // next Sunday
        sync();
        SportDataDetailActivity detail = openDetail(R.id.chartView_distance);
        detail.findViewById(R.id.chartView_week).performClick();
        // peek leaves the intent queued, so TestHost.follow below still gets it.
        Intent intent = Shadows.shadowOf(detail).peekNextStartedActivity();
        // The date type travels in the Bundle under BaseActivity.EXTRA; 1 matches the week chart's
        // date type.
        assertEquals(1, intent.getBundleExtra(BaseActivity.EXTRA).getInt("_date_type"));
        SportDataDetailWeekActivity week = TestHost.follow(detail, SportDataDetailWeekActivity.class);
        settle();

        tapDay((MaterialCalendarView) week.findViewById(R.id.mcv_calendar_view), 2024, 3, 13);
        ChartData data = chart(week, R.id.cdv_day);
        // Distances per weekday from Sunday: 700, then Wednesday 1400 + 300 = 1700, then Saturday
        // 2100.
        assertArrayEquals(new int[]{700, 0, 0, 1700, 0, 0, 2100}, data.getData());
        assertEquals(3, data.getDataType());
        assertEquals(1, data.getDateType());
    }

    @Test
    public void monthScreenLoadsAtOnceAndShowsTheMonthPicked() {
        Calendar now = Calendar.getInstance();
        general(TestHost.today(10, 0), 80, 1234, 1000, 100);
        general(at(2024, 8, 1, 10, 0), 80, 800, 1000, 100);
        general(at(2024, 8, 31, 10, 0), 80, 900, 1000, 100);
        general(at(2024, 9, 2, 10, 0), 80, 5000, 1000, 100);
        sync();
        SportDataDetailActivity detail = openDetail(R.id.chartView_step);
        SportDataDetailMonthActivity month = open(detail, R.id.chartView_month, SportDataDetailMonthActivity.class);
        // first load: this month, as steps
        assertEquals(1234, chart(month, R.id.cdv_month).getData()[now.get(Calendar.DAY_OF_MONTH) - 1]);
        assertEquals("Steps:1234", label(month, R.id.cdv_month));

        // Steps back one year per click until the year label reads 2024; each click gets 1 s of
        // looper time to reload.
        while (Integer.parseInt(text(month.getWindow().getDecorView(), R.id.tv_year)) > 2024) {
            month.findViewById(R.id.iv_arrow_left).performClick();
            TestHost.idleFor(1000);
        }
        // rb_8 picks August: 1 August lands at index 0 and 31 August at index 30. The 2 September
        // row is left out, so the label sums to 800 + 900 = 1700.
        month.findViewById(R.id.rb_8).performClick();
        settle();
        int[] days = chart(month, R.id.cdv_month).getData();
        assertEquals(800, days[0]);
        assertEquals(900, days[30]);
        assertEquals("Steps:1700", label(month, R.id.cdv_month));

        // December, the last of the second row, keeps its place when the year changes
        month.findViewById(R.id.rb_12).performClick();
        settle();
        // Moving to the next year must not reset the checked month button.
        month.findViewById(R.id.iv_arrow_right).performClick();
        TestHost.idleFor(1000);
        assertTrue(((android.widget.RadioButton) month.findViewById(R.id.rb_12)).isChecked());
    }

    @Test
    public void heartRateListShowsEachSessionAndLoadsMore() {
        // Twelve sessions on 1 to 12 March, each of five mode-1 records a minute apart, with 1, 2,
        // 2, 2, 3 in the seventh argument. Their heart rates are 100+i, 0, 255, 140+i and 90+i.
        for (int i = 0; i < 12; i++) {
            long t = at(2024, 3, 1 + i, 7, 0);
            mBand.addSportRecord(1, t, 100 + i, 100, 1000, 100, 1, 0, 0, 0, 0);
            mBand.addSportRecord(1, t + 60, 0, 100, 1000, 100, 2, 0, 0, 0, 0);
            mBand.addSportRecord(1, t + 120, 255, 100, 1000, 100, 2, 0, 0, 0, 0);
            mBand.addSportRecord(1, t + 180, 140 + i, 100, 1000, 100, 2, 0, 0, 0, 0);
            mBand.addSportRecord(1, t + 240, 90 + i, 100, 1000, 100, 3, 0, 0, 0, 0);
        }
        sync();
        HeartRateActivity heart = open(openToday(), R.id.chartView_heartRate, HeartRateActivity.class);
        ListView list = (ListView) heart.findViewById(R.id.lv_heart_rate);
        // The adapter holds one entry more than the sessions it lists; the first page has 10 of
        // the 12.
        assertEquals(10, list.getAdapter().getCount() - 1);
        // the newest session first: readings 111, 151, 101 (0 and 255 left out)
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2024/03/12", text(row, R.id.time));
        assertEquals("Max 151 bpm", text(row, R.id.heart_rate_max));
        assertEquals("Min 101 bpm", text(row, R.id.heart_rate_min));
        // For 12 March (i = 11): the readings kept are 111, 151 and 101, and (111 + 151 + 101) / 3
        // = 121. The span runs from 07:00 to the record 240 s later, 07:04.
        assertEquals("Avg 121 bpm", text(row, R.id.tv_avg_hr));
        assertEquals("07:00-07:04", text(row, R.id.heart_rate_time));

        // scroll to the last session, then pull the list up past its end
        list.setSelection(list.getAdapter().getCount() - 2);
        TestHost.idleFor(200);
        pullUp(list);
        settle();
        assertEquals(12, list.getAdapter().getCount() - 1);
        // Index 11 is the oldest session, 1 March, whose kept maximum is 140 + 0.
        View oldest = list.getAdapter().getView(11, null, list);
        assertEquals("2024/03/01", text(oldest, R.id.time));
        assertEquals("Max 140 bpm", text(oldest, R.id.heart_rate_max));
    }

    private SportDataDetailMonthActivity openMonthWithLastYears() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Rows on the 1st of the current month one and two years back, 700 and 300 steps; the
        // current year itself has none.
        general(at(year - 1, month, 1, 10, 0), 80, 700, 1000, 100);
        general(at(year - 2, month, 1, 10, 0), 80, 300, 1000, 100);
        sync();
        return open(openDetail(R.id.chartView_step), R.id.chartView_month, SportDataDetailMonthActivity.class);
    }

    @Test
    public void monthScreenArrowLoadsTheCheckedMonthOfTheNewYear() {
        SportDataDetailMonthActivity month = openMonthWithLastYears();
        // One year back with the current month still checked should load that month's 700 steps.
        month.findViewById(R.id.iv_arrow_left).performClick();
        settle();
        assertEquals("Steps:700", label(month, R.id.cdv_month));
    }

    @Test
    public void monthScreenSwipeAcrossTheChartChangesTheYear() {
        SportDataDetailMonthActivity month = openMonthWithLastYears();
        View chart = month.findViewById(R.id.cdv_month);
        long t = SystemClock.uptimeMillis();
        // A left-to-right drag of 500 px in 110 ms across the chart; it is expected to move the
        // year back by one.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        for (int i = 1; i <= 5; i++) {
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50 + i * 100, 100, 0));
        }
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 550, 100, 0));
        settle();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("" + (year - 1), text(month.getWindow().getDecorView(), R.id.tv_year));
    }

    @Test
    public void heartRateListLoadsTheOneSessionPastTheFirstPage() {
        // Eleven two-record sessions: a page of 10, so the load past the first page must bring
        // exactly one more.
        for (int i = 0; i < 11; i++) {
            long t = at(2024, 3, 1 + i, 7, 0);
            mBand.addSportRecord(1, t, 100 + i, 100, 1000, 100, 1, 0, 0, 0, 0);
            mBand.addSportRecord(1, t + 60, 90 + i, 100, 1000, 100, 3, 0, 0, 0, 0);
        }
        sync();
        HeartRateActivity heart = open(openToday(), R.id.chartView_heartRate, HeartRateActivity.class);
        ListView list = (ListView) heart.findViewById(R.id.lv_heart_rate);
        list.setSelection(list.getAdapter().getCount() - 2);
        TestHost.idleFor(200);
        pullUp(list);
        settle();
        assertEquals(11, list.getAdapter().getCount() - 1);
    }

    private static void pullUp(View view) {
        // Starts 10 px above the bottom edge and moves up 30 px every 20 ms, 300 px in 240 ms, so
        // the drag pulls past the list's end.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    /**
     * Plain int sum; the totals in these tests stay far below overflow.
     */
    private static int sum(int[] values) {
        int total = 0;
        for (int value : values) {
            total += value;
        }
        return total;
    }
}
