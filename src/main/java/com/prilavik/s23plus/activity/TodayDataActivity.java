/*
 * Shows today's step, distance, calorie and heart-rate figures as four hourly charts, and opens a
 * detail screen when a chart is tapped. processLogic calls initUI, which builds the chart data on
 * a worker thread from the SportData and GeneralData rows stored under today's date string and
 * then sends message 4 to mHandler. The handler runs on the thread that created the activity and
 * passes each ChartData to its view with animation. The worker writes the four ChartData fields
 * and the handler reads them only after that message, so sending the message is what orders the
 * two threads.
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
import com.prilavik.s23plus.widget.ChartView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TodayDataActivity extends BaseActivity {
	
	private ChartView chartViewStep,chartViewDistance,chartViewCalorie,chartViewHeartRate;
	private ChartData chartDataTodayStep,chartDataTodayCalorie,chartDataTodayDistance,chartDataTodayHeartRate;

	private int goal;
	
	/**
	 * Message 4 is the only case handled, and it arrives only after the worker has filled all four
	 * ChartData fields.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				chartViewStep.setDataByAnimation(chartDataTodayStep);
				chartViewDistance.setDataByAnimation(chartDataTodayDistance);
				chartViewCalorie.setDataByAnimation(chartDataTodayCalorie);
				chartViewHeartRate.setDataByAnimation(chartDataTodayHeartRate);
				Log.d("abcdef", "-----------------------------数据更新完毕");
				break;
			}
		}
	};

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_today;
	}


	@Override
	protected void initView(Bundle savedInstanceState) {
		chartViewStep = (ChartView) findViewById(R.id.chartView_step);

		chartViewDistance = (ChartView) findViewById(R.id.chartView_distance);

		chartViewCalorie = (ChartView) findViewById(R.id.chartView_calorie);

		chartViewHeartRate = (ChartView) findViewById(R.id.chartView_heartRate);
	}

	@Override
	protected void setListener() {
		registerClickListener(chartViewStep,chartViewCalorie,
				chartViewDistance,chartViewHeartRate);
	}


	@Override
	protected void processLogic(Bundle savedInstanceState) {
		setToolbarText(R.string.title_today_data);
		setToolbarIcon();

		initUI();

		goal = AppSP.getStepsGoal();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle=new Bundle();
         // Step, calorie and distance taps open SportDataDetailActivity with a _data_type extra of
         // 1, 2 or 3, the same codes initChartDataToday passes to setDataType for those charts; a
         // heart-rate tap opens its own screen with no extras.
         switch (v.getId()) {
		case R.id.chartView_step:
			bundle.putInt("_data_type",1);
			forward(SportDataDetailActivity.class,bundle);
			break;
		case R.id.chartView_distance:
            bundle.putInt("_data_type",3);
			forward(SportDataDetailActivity.class,bundle);
			break;
		case R.id.chartView_heartRate:
            forward(HeartRateActivity.class);
			break;
		case R.id.chartView_calorie:
            bundle.putInt("_data_type",2);
			forward(SportDataDetailActivity.class,bundle);
			break;
		}
	}


	public void initUI() {

		// The database reads run off the UI thread, and the message is sent only after
		// initChartDataToday returns, so the handler never sees partly built data from this run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initChartDataToday();
				mHandler.sendEmptyMessage(4);
			}
		}).start();


	}


	/**
	 * Fills five 24-slot arrays indexed by hour of day. Each row's getHour() must be 0 to 23, or
	 * the array write throws ArrayIndexOutOfBoundsException and the worker thread stops before
	 * message 4 is sent.
	 */
	private void initChartDataToday(){
		chartDataTodayStep=new ChartData();
		chartDataTodayCalorie=new ChartData();
		chartDataTodayDistance=new ChartData();
		chartDataTodayHeartRate = new ChartData();


		String todayStr = DateTimeUtils.getYearMonthDayOfDate(new Date());
		List<SportData> sportDataList = new ArrayList<>();
		// Matches only rows whose strDate equals today's formatted date; an empty result leaves
		// every hour at zero.
		sportDataList.addAll(DataSupport.where("strDate=?", todayStr).find(SportData.class));
		int[] dataStep = initValues(24);
		int[] dataCalorie = initValues(24);
		int[] dataDistance = initValues(24);
		int[] dataHeartRate = initValues(24);
		int[] heartRateCounts = initValues(24);
		for (int i = 0; i < sportDataList.size(); i++) {
			SportData sportData= sportDataList.get(i);
			int j=sportData.getHour();
			dataStep[j] += sportData.getStep();
			dataCalorie[j] += sportData.getCalories();
			dataDistance[j] += sportData.getStepDistance();
			// Only positive readings are counted, but every reading is added to the sum below, so
			// zero readings do not pull the hourly average down.
			if (sportData.getHeartRate() > 0) {
				heartRateCounts[j]++;
			}
			Log.d("abcdef", "SportData------------------step:" + sportData.getStep());
			Log.d("abcdef", "SportData------------------calories:" + sportData.getCalories());
			Log.d("abcdef", "SportData------------------distance:" + sportData.getStepDistance());
			dataHeartRate[j] += sportData.getHeartRate();
		}
		// Turns each hour's heart-rate sum into the integer mean of the counted readings. For
		// example, readings 70, 0 and 81 in hour 9 give a sum of 151 and a count of 2, so the
		// chart shows 75. Hours with a zero sum are skipped, which avoids dividing by a zero
		// count.
		for (int i = 0;i < 24;i++) {
			if (dataHeartRate[i] != 0) {
                dataHeartRate[i] = dataHeartRate[i] / heartRateCounts[i];
            }
		}

		// GeneralData adds to the same step, calorie and distance slots as SportData but
		// contributes nothing to heart rate.
		List<GeneralData> generalDataList=new ArrayList<>();
        generalDataList.addAll(DataSupport.where("strDate=?", DateTimeUtils.getYearMonthDayOfDate(new Date())).find(GeneralData.class));
        for (int i = 0; i < generalDataList.size(); i++) {
        	GeneralData generalData= generalDataList.get(i);
        	int j=generalData.getHour();
        	dataStep[j] += generalData.getStep();
        	dataCalorie[j] += generalData.getCalories();
        	dataDistance[j] += generalData.getStepDistance();
		Log.d("abcdef", "GeneralData------------------step:" + generalData.getStep());
		Log.d("abcdef", "GeneralData------------------calories:" + generalData.getCalories());
		Log.d("abcdef", "GeneralData------------------distance:" + generalData.getStepDistance());
		}
		chartDataTodayStep.setDataType(1);
		chartDataTodayStep.setDateType(0);
		chartDataTodayStep.setGoalValue(AppSP.getStepsGoal());
		chartDataTodayStep.setData(dataStep);
		chartDataTodayStep.setDate(new Date());

		chartDataTodayDistance.setDataType(3);
		chartDataTodayDistance.setDateType(0);
		chartDataTodayDistance.setGoalValue(AppSP.getDistanceGoal());
		chartDataTodayDistance.setData(dataDistance);
		chartDataTodayDistance.setDate(new Date());

		chartDataTodayCalorie.setDataType(2);
		chartDataTodayCalorie.setDateType(0);
		chartDataTodayCalorie.setGoalValue(AppSP.getCalorieGoal());
		chartDataTodayCalorie.setData(dataCalorie);
		chartDataTodayCalorie.setDate(new Date());

		chartDataTodayHeartRate.setDataType(4);
		chartDataTodayHeartRate.setDateType(0);
		chartDataTodayHeartRate.setGoalValue(AppSP.getCalorieGoal());
		chartDataTodayHeartRate.setData(dataHeartRate);
		chartDataTodayHeartRate.setDate(new Date());

		Log.d("todayData", "todayData----------------" + chartDataTodayHeartRate.toString());
	}

	/**
	 * 初始化整型数组中的数据
	 */
	public int[] initValues(int length) {
		// Returns a zero-filled array of the given length; initValues(24) gives one slot per hour.
		int[] datas = new int[length];
		for (int i = 0; i < length; i++) {
			datas[i] = 0;
		}
		return datas;
	}
}
