/*
 * Checks AppDataParse's text for distance, calories and repeat days, under unit type 1 (metric)
 * and unit type 2 (imperial), both set through AppSP.
 */
package com.prilavik.s23plus.core;

import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppDataParseTest {
    private S23Application mApp;

    @Before
    public void setUp() {
        mApp = TestHost.setUp();
    }

    @Test
    public void metricDistanceSwitchesToKilometresAt1000() {
        AppSP.setUnitType(1);
        // Below 1000 m the value stays in metres, while 1500 m becomes 1.5 km with one decimal.
        assertEquals("500 m", AppDataParse.formatDataForUnit_distance(mApp, 500));
        assertEquals("1.5 km", AppDataParse.formatDataForUnit_distance(mApp, 1500));
        assertEquals("500", AppDataParse.formatDistance(500));
        // formatDistance returns a bare number: whole metres under 1000, otherwise kilometres to
        // one decimal, so 12345 gives 12.3.
        assertEquals("12.3", AppDataParse.formatDistance(12345));
    }

    @Test
    public void imperialDistanceIsInMiles() {
        AppSP.setUnitType(2);
        // 500 m is about 0.31 mi, shown as 0.3, and 3218 m is about 2.0 mi.
        assertEquals("0.3 mi", AppDataParse.formatDataForUnit_distance(mApp, 500));
        assertEquals("2.0", AppDataParse.formatDistance(3218));
        // The input is divided by 1000, so 250000 gives 250.0kcal.
        assertEquals("250.0kcal", AppDataParse.formatCalories(mApp, 250000));
    }

    @Test
    public void weekDaysBecomeLabels() {
        // Day 0 is Sunday. All seven days collapse to one label even with a trailing comma, and an
        // empty list gives empty text.
        assertEquals("All day", AppDataParse.getWeekDaysFormat(mApp, "0,1,2,3,4,5,6,"));
        assertEquals("Sun Mon Sat", AppDataParse.getWeekDaysFormat(mApp, "0,1,6"));
        assertEquals("", AppDataParse.getWeekDaysFormat(mApp, ""));
    }
}
