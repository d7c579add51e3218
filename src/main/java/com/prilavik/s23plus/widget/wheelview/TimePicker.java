/*
 * Builds a date or time picker from three WheelViews inflated from R.layout.time_picker. After
 * inflation, initYMD fills year (1900 to 2050), month and day wheels, and keeps the day wheel's
 * length matched to the chosen month and leap year by rebuilding it whenever the year or month
 * wheel moves. initHM instead hides the year wheel and reuses the month and day wheels for hours
 * and minutes. Getters read selections back as text or as parsed integers. Day rebuilds run on the
 * UI thread of the Activity passed to initYMD.
 */
package com.prilavik.s23plus.widget.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavik.s23black.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TimePicker extends LinearLayout{
	private WheelView mWheelYear;//年
	private WheelView mWheelMonth;//月
	private WheelView mWheelDay;//日
	private TextView tv1,tv2,tv3;
	private Activity act;
	private int selecterColor=Color.parseColor("#FFC2A6");
	/**
	 * Year wheel index 0 is this year, so a year's index is the year minus START_YEAR.
	 */
	public static final int  START_YEAR=1900;
	public static final int END_YEAR=2050;

	public WheelView getmWheelYear() {
		return mWheelYear;
	}
	public void setmWheelYear(WheelView mWheelYear) {
		this.mWheelYear = mWheelYear;
	}
	public WheelView getmWheelMonth() {
		return mWheelMonth;
	}
	public void setmWheelMonth(WheelView mWheelMonth) {
		this.mWheelMonth = mWheelMonth;
	}
	public WheelView getmWheelDay() {
		return mWheelDay;
	}
	public void setmWheelDay(WheelView mWheelDay) {
		this.mWheelDay = mWheelDay;
	}
	/**
	 * Only visible wheels are read, so YMD mode gives year, month and day, while HM mode gives
	 * hour and minute.
	 */
	public List<String> getDatas(){
		List<String> data=new ArrayList<String>();
		if(mWheelYear.getVisibility()==VISIBLE)data.add(mWheelYear.getSelectedText());
		if(mWheelMonth.getVisibility()==VISIBLE)data.add(mWheelMonth.getSelectedText());
		if(mWheelDay.getVisibility()==VISIBLE)data.add(mWheelDay.getSelectedText());
		return data;
	}
	public int getYear(){
		return Integer.parseInt(mWheelYear.getSelectedText());
	}
	/**
	 * Parses the selected text, so zero-padded values such as 07 become 7; in HM mode getMonth
	 * returns the hour and getDay the minute.
	 */
	public int getMonth(){
		return Integer.parseInt(mWheelMonth.getSelectedText());
	}
	public int getDay(){
		return Integer.parseInt(mWheelDay.getSelectedText());
	}
	/**
	 * Used by layout inflation, which calls onFinishInflate once the children have been added.
	 */
	public TimePicker(Context context,AttributeSet attr) {
		super(context,attr);
	}
	public TimePicker(Context context) {
		this(context, null);
		// A picker built in code is never inflated, so it builds its wheels here.
		onFinishInflate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The wheels and labels exist only after inflation (or the one-argument constructor), so
		// the init methods must not be called before onFinishInflate.
		LayoutInflater.from(getContext()).inflate(R.layout.time_picker, this);
		mWheelYear = (WheelView) findViewById(R.id.year);
		mWheelMonth = (WheelView) findViewById(R.id.month);
		mWheelDay = (WheelView) findViewById(R.id.day);
		tv1=(TextView)findViewById(R.id.tv1);
		tv2=(TextView)findViewById(R.id.tv2);
		tv3=(TextView)findViewById(R.id.tv3);
	}

	/**
	 * The year and month listeners both rebuild the day list for the new pair, during scrolling
	 * and again at its end; the day wheel needs no listener because its range does not depend on
	 * the day.
	 */
	private void YMDMode(){
		mWheelMonth.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				int year=Integer.parseInt(mWheelYear.getSelectedText());
				int month=Integer.parseInt(text);
				int day=Integer.parseInt(mWheelDay.getSelectedText());
				// isFirstInit is true, so the day selection is reset to the clamped day; for
				// example, moving from March 31 to April gives 30 days and selects day 30.
				initData(true,year,month,day);
			}

			@Override
			public void selecting(int id, String text) {
				int year=Integer.parseInt(mWheelYear.getSelectedText());
				int month=Integer.parseInt(text);
				int day=Integer.parseInt(mWheelDay.getSelectedText());
				initData(true,year,month,day);
			}

		});
		mWheelYear.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				int year=Integer.parseInt(text);
				int month=Integer.parseInt(mWheelMonth.getSelectedText());
				int day=Integer.parseInt(mWheelDay.getSelectedText());
				initData(true,year,month,day);
			}

			@Override
			public void selecting(int id, String text) {
				int year=Integer.parseInt(text);
				int month=Integer.parseInt(mWheelMonth.getSelectedText());
				int day=Integer.parseInt(mWheelDay.getSelectedText());
				initData(true,year,month,day);
			}
		});
	}


	/**
	 * @param act
	 * @param defaultIndex 3位数（年/月/日）
	 */
	public void initYMD(Activity act,int[]defaultIndex){

		YMDMode();//YMD
		tv1.setVisibility(GONE);
		tv2.setVisibility(GONE);
		tv3.setVisibility(GONE);
		// act must be set before initData, because resetDayData only rebuilds the days through it.
		this.act=act;
		mWheelYear.setData(getYearData());//年
		mWheelMonth.setData(getMonthData());//月

		// defaultIndex holds the actual year, month 1 to 12 and day, converted here to wheel
		// indices; for {2000, 2, 30} the indices are 100, 1 and 29.
		int year = defaultIndex[0];
		int month=defaultIndex[1]-1;
		int day=defaultIndex[2];
		mWheelYear.setDefault(year-START_YEAR);
		mWheelMonth.setDefault(month);
		mWheelDay.setDefault(day-1);
		// For that example, initData builds the 29 days of February 2000 and clamps the day to
		// index 28, the 29th.
		initData(true,year,month+1,day);
	}

	public void initHM(int[]defaultIndex){
		// A fixed 250-pixel padding on each side narrows the two remaining wheels toward the
		// center.
		setPadding(250,0,250,0);//设置上下左右的Padding值

		tv1.setVisibility(GONE);
		tv2.setVisibility(GONE);
		tv3.setVisibility(GONE);
		mWheelYear.setVisibility(GONE);

		// The month wheel holds hours 00 to 23 and the day wheel holds minutes 00 to 59.
		mWheelMonth.setData(getData(24));//时
		mWheelDay.setData(getData(60));
		Calendar calendar= Calendar.getInstance();
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int minute=calendar.get(Calendar.MINUTE);
		mWheelMonth.setDefault(hour);
		mWheelDay.setDefault(minute);
		// The defaultIndex values are set after the current time, so they decide the initial
		// selection; because the lists start at 00, each index equals the hour or minute.
		mWheelMonth.setDefault(defaultIndex[0]);
		mWheelDay.setDefault(defaultIndex[1]);
	}
	/**
	 * Works out how many days month has in year, then rebuilds the day wheel with day selected and
	 * clamped to that month; a day of 0 means today's day of month.
	 */
	public void initData(boolean isFirstInit,int year,int month,int day) {
		int dayPostion=day-1;

		if(dayPostion==-1){
			Calendar calendar= Calendar.getInstance();
			dayPostion=calendar.get(Calendar.DAY_OF_MONTH)-1;
		}
		int wvDaySize;
		String[]months_big = {"1","3","5","7","8","10","12"};
		String[]months_little = {"4","6","9","11"};

		final List list_big = Arrays.asList(months_big);
		final List list_little = Arrays.asList(months_little);

		// month is compared as unpadded text, so it must be a plain integer such as 2, not 02;
		// parseInt of the wheel text gives that form.
		if (list_big.contains(String.valueOf(month))) {
			wvDaySize=31;
		}else if (list_little.contains(String.valueOf(month))){
			wvDaySize=30;
		}else {
			// 闰年

			if(((year%4==0)&&(year%100!=0))||(year%400==0)){
				wvDaySize=29;
			}else {
				wvDaySize=28;
			}

		}
		// Clamps to the last day; day 31 in a 30-day month becomes index 29.
		if(dayPostion>wvDaySize-1)dayPostion=wvDaySize-1;
		resetDayData(getDayData(wvDaySize),isFirstInit,dayPostion);
	}

	/**
	 * Swaps the day list on the UI thread of act, where day is a wheel index rather than a day
	 * number; if act is null, as it is before initYMD, nothing happens.
	 */
	public void resetDayData(final ArrayList<String> data,final boolean isFirstInit,final int day) {
		if(act!=null)act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWheelDay.resetData(data);
				if(isFirstInit)mWheelDay.setDefault(day);
			}

		});
	}

	private ArrayList<String> getYearData(){
		ArrayList<String> list_02d = new ArrayList<String>();
		// One unpadded entry per year from START_YEAR to END_YEAR, 151 in all.
		for (int j = START_YEAR; j <= END_YEAR; j++) {
			list_02d.add(String.valueOf(j));
		}
		return list_02d;
	}

	private ArrayList<String> getMonthData(){
		ArrayList<String> list_02d = new ArrayList<String>();
		for (int j = 1; j <=12; j++) {
			// Months 01 to 12, zero-padded, so index = month - 1.
			list_02d.add(String.format("%02d", j));
		}
		return list_02d;
	}
	private ArrayList<String> getDayData(int days){
		ArrayList<String> list_02d = new ArrayList<String>();
		// Days 01 up to days, zero-padded, so index = day - 1.
		for (int j = 1; j <=days; j++) {
			list_02d.add(String.format("%02d", j));
		}
		return list_02d;
	}
	private ArrayList<String> getData(int count){
		ArrayList<String> list_02d = new ArrayList<String>();
		// Runs from 0 to count - 1, which suits hours 00 to 23 and minutes 00 to 59.
		for (int j = 0; j <count; j++) {
			list_02d.add(String.format("%02d", j));
		}
		return list_02d;
	}
}
