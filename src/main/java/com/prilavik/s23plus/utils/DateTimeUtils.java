package com.prilavik.s23plus.utils;

import android.content.Context;

import com.prilavik.s23black.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * timeStamp may be in seconds (10 digits) or milliseconds (13 digits).
     */
    public static String timeStamp2String(long timeStamp, String dateFormat) {
        // Delegates to TestData.timeStamp2String with null as the third argument.
        return TestData.timeStamp2String(timeStamp, dateFormat, null);
    }

    /**
     * yyyy-MM-dd, the form of the strDate column.
     */
    public static String getYearMonthDayOfDate(Date date) {
        // Locale.US keeps Western digits. The default time zone decides which day the date falls
        // on.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 1 to 12, as stored in the month columns.
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static int getCurrentSecond() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    /**
     * Calendar.DAY_OF_WEEK: Sunday is 1, Saturday 7.
     */
    public static int getCurrentWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * birthday is written yyyy/MM/dd; the age counts whole years up to today, 0 if unreadable.
     */
    public static int getAgeFromBirthday(String birthday) {
        Calendar birth = Calendar.getInstance();
        try {
            // Text not matching yyyy/MM/dd throws ParseException and gives age 0.
            birth.setTime(new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(birthday));
        } catch (ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // If this year's birthday is still ahead, the last year is not yet complete. Born in May
        // and checked in April 30 years later gives 29.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        // A birthday in the future gives a negative difference, shown as 0.
        return Math.max(age, 0);
    }

    /**
     * The Sunday-to-Saturday week holding date, e.g. "Mar 3 - Mar 9".
     */
    public static String getWeekFormatOfDate(Date date, boolean isZh) {
        // isZh chooses both the pattern and the locale for month names.
        SimpleDateFormat format = new SimpleDateFormat(isZh ? "M月d日" : "MMM d", isZh ? Locale.CHINA : Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Steps back to that week's Sunday: a Wednesday (4) moves back 3 days. Adding 6 then
        // reaches Saturday.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        String start = format.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return start + " - " + format.format(calendar.getTime());
    }

    /**
     * The month and year of date, e.g. "Mar 2024".
     */
    public static String getMonthByDate(Date date, boolean isZh) {
        return new SimpleDateFormat(isZh ? "yyyy年M月" : "MMM yyyy", isZh ? Locale.CHINA : Locale.US).format(date);
    }

    /**
     * A duration in seconds as hours, minutes and seconds (R.string.time_hms).
     */
    public static String secToTime(Context context, long seconds) {
        // 3725 s gives 1, 2 and 5 as the three format arguments.
        return context.getString(R.string.time_hms, seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static String date2String(Date date, String dateFormat) {
        // Unlike the other formats here, this one uses Locale.getDefault, so names and digits
        // follow the phone's language.
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(date);
    }

    /**
     * The day of the month, here, of a time in Unix seconds.
     */
    public static int getDayByTimeStamp(long seconds) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are turned into milliseconds, and the device's default zone decides the day.
        calendar.setTimeInMillis(seconds * 1000);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.DAY_OF_WEEK of the date (month 0-based): Sunday is 1, Saturday 7.
     */
    public static int getWeekByDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // set leaves the current time of day in place and is lenient: day 32 rolls into the next
        // month.
        calendar.set(year, month, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static String date2DateFormat(Date date, SimpleDateFormat format) {
        // SimpleDateFormat is not thread-safe, so a shared format must stay on one thread.
        return format.format(date);
    }
}
