/*
 * Shows one month of activity data as a per-day chart for one of three data types (steps, calories
 * or distance), with the month picked from twelve radio buttons split over two radio groups and
 * the year changed by the arrow buttons or a horizontal fling on the chart. Selection lives in
 * shared fields: mCalendar holds the year on screen, mLastCheckedYear and currentMonth are the
 * year and month queried, and mLastCheckedMonth is the zero-based button index. Every selection
 * change ends in initChartViewData, which sums that month's SportData and GeneralData rows into
 * daily totals off the UI thread and hands them to invalidateUI for the chart. The first load runs
 * from processLogic, after initView has checked the current month's button.
 */
package com.prilavik.s23plus.activity;

import android.animation.Animator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.entity.ChartData;
import com.prilavik.s23plus.entity.GeneralData;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.utils.L;
import com.prilavik.s23plus.widget.ChartDetailView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SportDataDetailMonthActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		GestureDetector.OnGestureListener {
	private RadioGroup rg_top, rg_bottom;
	private RadioButton rb1, rb2, rb3, rb4, rb5, rb6, rb7, rb8, rb9, rb10, rb11, rb12;

	private List<RadioButton> mRbList;

	private TextView tv_year;
	private ImageButton iv_arrow_left, iv_arrow_right;
	private ChartDetailView cdv_month;
	private ViewFlipper vf_calorie_month;

	/**
	 * Holds the year on screen; the year handlers move it one year at a time, and the year label
	 * and updateChecked read it.
	 */
	private Calendar mCalendar;

	/**
	 * After a month is picked this is one-based (the button index plus one), and it is passed
	 * straight into the month query.
	 */
	private int currentMonth;
	private RadioButton mLastCheckedRb;
	private boolean mIsChecked;
	/**
	 * Zero-based month index into mRbList, so it must stay between 0 and 11.
	 */
	private int mLastCheckedMonth;
	private int mLastCheckedYear;
	/**
	 * Fling limits: the horizontal travel in pixels and the horizontal speed in pixels per second
	 * must both exceed 100.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;
	private GestureDetector mGestureDetector;

	/** Interpolator for the year text slide animation */
	private final Interpolator interpolator = new DecelerateInterpolator(2f);
	private int animDuration;
	private int yTranslate;
	/** Guards against re-entrant triggering while the other radio group is cleared */
	private boolean isChangingGroup;
	private int dataType;
	private int goal;
	public static final int DEFAULT_Y_TRANSLATION_DP = 20;
	private ChartData chartData;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_sport_data_month;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setToolbarText(R.string.data_month);
		setToolbarIcon();
		currentMonth = DateTimeUtils.getCurrentMonth();
		mLastCheckedYear = DateTimeUtils.getCurrentYear();
		tv_year = (TextView) findViewById(R.id.tv_year);
		iv_arrow_left = (ImageButton) findViewById(R.id.iv_arrow_left);
		iv_arrow_right = (ImageButton) findViewById(R.id.iv_arrow_right);
		vf_calorie_month = (ViewFlipper) findViewById(R.id.vf_calorie_month);
		cdv_month = (ChartDetailView) findViewById(R.id.cdv_month);
		// Each of the two slide phases in doChange gets half the platform short animation time, so
		// the whole out-and-in change lasts about that long.
		animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime) / 2;
		mGestureDetector = new GestureDetector(this);
		yTranslate = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_Y_TRANSLATION_DP,
				getResources().getDisplayMetrics());
		rg_top = (RadioGroup) findViewById(R.id.rg_top);
		rg_bottom = (RadioGroup) findViewById(R.id.rg_bottom);
		rb1 = (RadioButton) findViewById(R.id.rb_1);
		rb2 = (RadioButton) findViewById(R.id.rb_2);
		rb3 = (RadioButton) findViewById(R.id.rb_3);
		rb4 = (RadioButton) findViewById(R.id.rb_4);
		rb5 = (RadioButton) findViewById(R.id.rb_5);
		rb6 = (RadioButton) findViewById(R.id.rb_6);
		rb7 = (RadioButton) findViewById(R.id.rb_7);
		rb8 = (RadioButton) findViewById(R.id.rb_8);
		rb9 = (RadioButton) findViewById(R.id.rb_9);
		rb10 = (RadioButton) findViewById(R.id.rb_10);
		rb11 = (RadioButton) findViewById(R.id.rb_11);
		rb12 = (RadioButton) findViewById(R.id.rb_12);
		mRbList = new ArrayList<RadioButton>();
		mRbList.add(rb1);
		mRbList.add(rb2);
		mRbList.add(rb3);
		mRbList.add(rb4);
		mRbList.add(rb5);
		mRbList.add(rb6);
		mRbList.add(rb7);
		mRbList.add(rb8);
		mRbList.add(rb9);
		mRbList.add(rb10);
		mRbList.add(rb11);
		mRbList.add(rb12);
		for (RadioButton rb : mRbList) {
			rb.setTextColor(getResources().getColor(R.color.white));
		}
		mCalendar = Calendar.getInstance();

		// The label shows mCalendar's year as digits only; doChange parses it back with
		// Integer.parseInt, so the format must stay numeric.
		tv_year.setText(DateTimeUtils.date2DateFormat(mCalendar.getTime(), new SimpleDateFormat("yyyy")));

		// This local shadows the field and holds Calendar's zero-based month, so it indexes
		// mRbList directly; the size check keeps it inside the twelve buttons.
		int currentMonth = mCalendar.get(Calendar.MONTH);
		if (currentMonth < mRbList.size()) {
			mLastCheckedRb = mRbList.get(currentMonth);
			// The button is checked before the listeners are attached below, so no load runs here;
			// the first load comes from processLogic.
			mLastCheckedRb.setChecked(true);
			mLastCheckedYear = mCalendar.get(Calendar.YEAR);
			mLastCheckedMonth = currentMonth;
		}
		rg_top.setOnCheckedChangeListener(this);
		rg_bottom.setOnCheckedChangeListener(this);
	}

	@Override
	protected void setListener() {
		registerClickListener(iv_arrow_left, iv_arrow_right, rb1, rb2, rb3, rb4, rb5, rb6, rb7, rb8, rb9, rb10, rb11,
				rb12);
		// The chart keeps each touch for its bar highlight; the detector sees them too, so a swipe
		// across it changes the year.
		cdv_month.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		currentMonth = DateTimeUtils.getCurrentMonth();
		mLastCheckedYear = DateTimeUtils.getCurrentYear();

		Bundle extras = getIntent().getBundleExtra("_extra");
		dataType = extras.getInt("_data_type");// 1 - steps 2 - calorie 3 - distance

		cdv_month.setDataType(dataType);

		// Set before the switch, so any data type other than 1 to 3 falls back to the steps goal.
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
		initChartViewData();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (!isChangingGroup) {
			isChangingGroup = true;
			if (group == rg_top) {
				if (rg_top.getCheckedRadioButtonId() == -1) {
					mIsChecked = false;
				} else {
					mIsChecked = true;
					// The top group's child index is used as the zero-based month: its third
					// button gives index 2 and currentMonth 3.
					mLastCheckedMonth = rg_top.indexOfChild(findViewById(checkedId));
					currentMonth = mLastCheckedMonth + 1;
				}
				// Clearing the other group fires this listener again with -1; isChangingGroup is
				// still true then, so that nested call does nothing and each pick loads once.
				rg_bottom.clearCheck();
			} else if (group == rg_bottom) {
				if (rg_bottom.getCheckedRadioButtonId() == -1) {
					mIsChecked = false;
				} else {
					mIsChecked = true;
					// rg_bottom holds months 7 to 12, so its child index is offset by 6 to give
					// the zero-based month; mLastCheckedMonth stays zero-based and indexes mRbList.
					mLastCheckedMonth = rg_bottom.indexOfChild(findViewById(checkedId)) + 6;
					currentMonth = mLastCheckedMonth + 1;
				}
				rg_top.clearCheck();
			}
			Log.d("XXX", "--------------------Year:" + mLastCheckedYear + "--Month:" + currentMonth);
			// The flag is reset before the load, and only the outer call reaches
			// initChartViewData.
			isChangingGroup = false;
			initChartViewData();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		try {
			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();
			// Only mostly horizontal flings count. Example: a drag of 150 px to the right at 500
			// px/s passes both limits and shows the previous year, while a 60 px drag changes
			// nothing.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_THRESHOLD && (Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)) {
					if (diffX > 0) {
						vf_calorie_month.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
						vf_calorie_month.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
						vf_calorie_month.showPrevious();
						showPreYear();
					} else {
						vf_calorie_month.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
						vf_calorie_month.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
						vf_calorie_month.showNext();
						showNextYear();
					}
				}
				// True is returned for every mostly horizontal fling, even one below the limits.
				result = true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Only the two arrow ids are handled; any other id matches no case, and month picks arrive
		// through onCheckedChanged.
		switch (v.getId()) {
		case R.id.iv_arrow_left:
			showPreYear();
			break;
		case R.id.iv_arrow_right:
			showNextYear();
			break;
		}
	}

	private void showNextYear() {
		// The year is taken from mCalendar, not from the label, which changes only when its slide
		// ends.
		mLastCheckedYear = mCalendar.get(Calendar.YEAR);
		mLastCheckedYear = mLastCheckedYear + 1;
		// mCalendar is moved in step with mLastCheckedYear; updateChecked relies on the two
		// agreeing after a change.
		mCalendar.add(Calendar.YEAR, 1);
		// doChange compares the label's old year with mCalendar, so mCalendar has to be moved
		// before this call.
		doChange();
		updateChecked();
		Log.d("XXX", "--showNextYear------------------Year:" + mLastCheckedYear);
	}

	private void showPreYear() {
		mLastCheckedYear = mCalendar.get(Calendar.YEAR);
		// Mirrors showNextYear one year back: the year field and mCalendar move together, then the
		// label slides and the month button is re-checked.
		mLastCheckedYear = mLastCheckedYear - 1;
		mCalendar.add(Calendar.YEAR, -1);
		doChange();
		updateChecked();
		Log.d("XXX", "--showPreYear------------------Year:" + mLastCheckedYear);
	}

	/** Slides the year text out and back in with the new year value */
	private void doChange() {
		// Moving forward in years slides the text up, moving back slides it down; the label still
		// shows the old year here and mCalendar already holds the new one.
		final int yTranslation = yTranslate
				* (Integer.parseInt(tv_year.getText().toString().trim()) >= mCalendar.get(Calendar.YEAR) ? -1 : 1);
		// With the label showing year N and mCalendar at N+1, yTranslation is +yTranslate, so the
		// old text leaves upward to -yTranslate and the new year comes in from below.
		tv_year.animate().translationY(yTranslation * -1).setDuration(animDuration).setInterpolator(interpolator)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						tv_year.setText(DateTimeUtils.date2DateFormat(mCalendar.getTime(),
								new SimpleDateFormat("yyyy")));
						// After the text swap the label jumps to the opposite side so the second
						// phase slides it back to rest.
						tv_year.setTranslationY(yTranslation);

						// animate() returns the same ViewPropertyAnimator, whose listener stays
						// set; this empty listener replaces the outer one, so the end of this
						// phase does not run the swap and restart the slide again.
						tv_year.animate().translationY(0f).alpha(1f).setDuration(animDuration)
								.setInterpolator(interpolator).setListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator animation) {
									}

									@Override
									public void onAnimationRepeat(Animator animation) {
									}

									@Override
									public void onAnimationEnd(Animator animation) {
									}

									@Override
									public void onAnimationCancel(Animator animation) {
									}
								}).start();
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						// A cancelled slide puts the label back at rest and fully opaque.
						tv_year.setTranslationY(0f);
						tv_year.setAlpha(1);
					}
				}).start();
	}

	private void updateChecked() {
		// Only keep the month checked while the selected year is shown
		if (mCalendar.get(Calendar.YEAR) == mLastCheckedYear) {
			mRbList.get(mLastCheckedMonth).setChecked(true);
			// Checking the button already checked fires no change, so the new year is loaded here.
			initChartViewData();
		} else {
			rg_bottom.clearCheck();
			rg_top.clearCheck();
		}
	}

	/**
	 * Runs the database queries off the UI thread, one load after another in the order asked, and
	 * hands the result to invalidateUI, which posts it back to the UI thread.
	 */
	private void initChartViewData() {
		// SERIAL_EXECUTOR runs one task at a time in the order given. Each task reads
		// mLastCheckedYear, currentMonth, dataType and goal when it runs, not when it is queued.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// chartData is replaced on the background thread for every load.
				chartData = new ChartData();
				chartData.setDataType(dataType);
				chartData.setDateType(2);
				chartData.setGoalValue(goal);
				List<SportData> sportDataList = new ArrayList<SportData>();
				// One slot per possible day of the month, with index = day - 1.
				int[] dailyValues = new int[31];
				// LitePal binds the year and month as string arguments in the where clause, so
				// only rows for that exact year and month value are returned.
				sportDataList
						.addAll(DataSupport.where("year=? and month=?", "" + mLastCheckedYear, "" + currentMonth).find(
								SportData.class));
				L.d("**********initChartViewData*********** year:" + mLastCheckedYear + "---month:"
						+ currentMonth);
				List<GeneralData> generalDataList = new ArrayList<GeneralData>();
				generalDataList.addAll(DataSupport.where("year=? and month=?", "" + mLastCheckedYear,
						"" + currentMonth).find(GeneralData.class));
				// When both queries return nothing, the chart gets null instead of an all-zero
				// month.
				if (sportDataList.size() > 0 || generalDataList.size() > 0) {
					int i = 0;
					for (i = 0; i < sportDataList.size(); i++) {
						SportData sportData = sportDataList.get(i);
						int day = sportData.getDay();
						// Days are clamped to 1..31 before indexing: a day of 0 lands in slot 0
						// and a day of 40 lands in slot 30.
						day = day > 0 ? day : 1;
						day = day > 31 ? 31 : day;
						// Several rows for the same day are added together; a data type other than
						// 1 to 3 adds nothing and leaves the slot at zero.
						switch (dataType) {
						case 1:
							dailyValues[day - 1] += sportData.getStep();
							break;
						case 2:
							dailyValues[day - 1] += sportData.getCalories();
							break;
						case 3:
							dailyValues[day - 1] += sportData.getStepDistance();
							break;
						}
					}
					// GeneralData rows add into the same daily slots, so a day's total is the sum
					// of both tables.
					for (i = 0; i < generalDataList.size(); i++) {
						GeneralData generalData = generalDataList.get(i);
						int day = generalData.getDay();
						day = day > 0 ? day : 1;
						day = day > 31 ? 31 : day;
						switch (dataType) {
						case 1:
							dailyValues[day - 1] += generalData.getStep();
							break;
						case 2:
							dailyValues[day - 1] += generalData.getCalories();
							break;
						case 3:
							dailyValues[day - 1] += generalData.getStepDistance();
							break;
						}
					}
					chartData.setData(dailyValues);
					Calendar calendar = Calendar.getInstance();
					calendar.set(mLastCheckedYear, currentMonth, 1);
					chartData.setDate(calendar.getTime());
					invalidateUI(chartData);
				} else {
					invalidateUI(null);
				}
			}
		});
	}

	/**
	 * The chart is updated only on the UI thread because the loads run on the executor thread;
	 * data may be null when the month has no rows.
	 */
	public void invalidateUI(final ChartData data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cdv_month.setData(data);
			}
		});

	}
}
