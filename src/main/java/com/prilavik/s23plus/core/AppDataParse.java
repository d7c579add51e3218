/*
 * Turns stored values into display text: a dash-separated string into six ints, distances and
 * calories into strings, and a comma list of weekday indexes into short day names. Each distance
 * formatter branches on AppSP.getUnitType, taking the metric path for 1 and the mile path for 2,
 * and returns an empty string for any other value.
 */
package com.prilavik.s23plus.core;

import android.content.Context;
import android.text.TextUtils;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.utils.DataUtils;

public class AppDataParse {

    /**
     * Needs at least six dash-separated integers: extra fields are ignored, fewer throw
     * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException, so
     * "1-2-3-4-5-6" gives {1,2,3,4,5,6}.
     */
    public static int[] parseDate(String strDate) {
        int[] date = new int[6];
        String[] strs = strDate.split("-");
        date[0] = Integer.valueOf(strs[0]);
        date[1] = Integer.valueOf(strs[1]);
        date[2] = Integer.valueOf(strs[2]);
        date[3] = Integer.valueOf(strs[3]);
        date[4] = Integer.valueOf(strs[4]);
        date[5] = Integer.valueOf(strs[5]);
        return date;
    }

    public static String formatDataForUnit_distance(float data) {
        return AppSP.getUnitType() == 1 ? DataUtils.decimal2Point(data) : AppSP.getUnitType() == 2 ? DataUtils.km2miStr(data) : "";
    }

    public static String formatDataForUnit_distance(Context context, int distance) {
        // Takes metres, so 1500 becomes 1.5f passed to decimal2Point with " " and unit_km
        // appended, while 999 stays "999 " plus unit_m; the mile path converts the km value
        // through km2mi.
        return AppSP.getUnitType() == 1 ? (distance >= 1000 ? "" + DataUtils.decimal2Point(distance / 1000.0f, 1) + " " + context.getResources().getString(R.string.unit_km) : "" + distance + " " + context.getResources().getString(R.string.unit_m)) : AppSP.getUnitType() == 2 ? (DataUtils.decimal2Point(DataUtils.km2mi(distance / 1000.0f), 1) + " " + context.getResources().getString(R.string.unit_mile)) : "";
    }

    public static String formatDistance(int distance) {
        // On the mile path 3218 divided by 1609.0f gives 2.0f before formatting.
        return AppSP.getUnitType() == 1 ? distance >= 1000 ? "" + DataUtils.decimal2Point(distance / 1000.0f, 1) : "" + distance : AppSP.getUnitType() == 2 ? "" + DataUtils.decimal2Point(distance / 1609.0f, 1) : "";
    }

    public static String formatCalories(Context context, int calories) {
        // The int is in thousandths of the shown value, so 250000 is formatted from 250.0f, with
        // no space before the unit.
        return DataUtils.decimal2Point(calories / 1000.0f, 1) + context.getResources().getString(R.string.unit_kcal);
    }

    public static String getWeekDaysFormat(Context context, String weeks) {
        String weekDaysString = "";
        if (TextUtils.isEmpty(weeks)) {
            return weekDaysString;
        }
        // Only these two exact strings count as every day; the same days in another order go
        // through the loop.
        if (weeks.trim().equals("0,1,2,3,4,5,6,") || weeks.trim().equals("0,1,2,3,4,5,6")) {
            return context.getString(R.string.all_day);
        }
        StringBuilder sb = new StringBuilder();
        String[] strings = weeks.split(",");
        String[] weekDay = context.getResources().getStringArray(R.array.weeks_s);
        int i = 0;
        // Days come out in input order, an index outside 0 to 6 adds nothing, and a repeated index
        // is listed twice.
        while (i < strings.length) {
            int week = Integer.valueOf(strings[i]);
            int j = 0;
            while (j < 7) {
                if (j == week) {
                    sb.append(weekDay[j] + " ");
                }
                j++;
            }
            i++;
        }
        String weekDaysText = sb.toString();
        // Drops the space after the last day, so "1,3" gives weekDay[1] + " " + weekDay[3].
        return weekDaysText.substring(0, weekDaysText.lastIndexOf(" "));
    }
}
