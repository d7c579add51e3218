/*
 * Gives the matching days of a MaterialCalendarView one shared circle as their selection
 * background. shouldDecorate picks the days and decorate applies the drawable.
 */
package com.prilavik.s23plus.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prilavik.s23black.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Draws a circle behind the selected day of a MaterialCalendarView; with todayOnly only today
 * gets it.
 */
public class SelectedCircleDayViewDecorator implements DayViewDecorator {
    private final Drawable mCircle;
    private final boolean mTodayOnly;

    public SelectedCircleDayViewDecorator(Context context, boolean todayOnly) {
        // The drawable is loaded once here and shared by every decorated day.
        mCircle = context.getResources().getDrawable(R.drawable.calendar_selected_circle);
        mTodayOnly = todayOnly;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // With todayOnly false every day matches; otherwise only a day equal in value to today's
        // date matches.
        return !mTodayOnly || CalendarDay.today().equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(mCircle);
    }
}
