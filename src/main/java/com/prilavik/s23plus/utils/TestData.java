/*
 * Generates random sample objects for charts, sport sessions and heart-rate records, so screens
 * can be filled without device data. Each call builds fresh objects from new Random instances, so
 * the values differ every time. Only getHeartRateData reads stored settings, taking its max and
 * min BPM from AppSP. timeStamp2String formats a timestamp in an explicit time zone and decides
 * between seconds and milliseconds from the digit count that DataUtils.getNumberLength reports.
 */
package com.prilavik.s23plus.utils;

import android.util.Log;

import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.entity.ChartData;
import com.prilavik.s23plus.entity.HeartRate;
import com.prilavik.s23plus.entity.HeartRateData;
import com.prilavik.s23plus.entity.SportModeData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * 测试数据
 */

public class TestData {

    public static ChartData getChartData(int dataType, int dateType){

        Random random = new Random();
        ChartData chartData = new ChartData();
        chartData.setDateType(dateType);
        chartData.setDataType(dataType);
        chartData.setGoalValue(100);
        chartData.setDate(new Date());

        // dateType 0 gives 24 bars, 1 gives 7 and 2 gives 31; any other value keeps the default of
        // 24.
        int chartTotal = 24;
        if(dateType == 0){
            chartTotal = 24;
        }else if(dateType == 1){
            chartTotal = 7;
        }else if(dateType == 2){
            chartTotal = 31;
        }

        int[] datas = new int[chartTotal];
        for(int i=0;i<chartTotal;i++){
            // nextInt(101) yields 0 to 100 inclusive, so the bars never exceed the goal of 100.
            datas[i] = random.nextInt(101);
        }
        chartData.setData(datas);

        return chartData;
    }

    public static SportModeData getSportModeData(int mode){

        Random random = new Random();
        SportModeData sportModeData = new SportModeData();
        // Ranges: calorie 556870 to 656869, distance 25300 to 35299, steps 1000 to 7999.
        sportModeData.setCalorie(556870 + random.nextInt(100000));
        sportModeData.setDistance(25300 + random.nextInt(10000));
        sportModeData.setStep(1000 + random.nextInt(7000));
        sportModeData.setHeartRate_max(180);
        sportModeData.setHeartRate_min(65);

        List<Integer> heartList = new ArrayList<Integer>();
        for(int i=0;i<20;i++){
            // Gives 65 to 179, which stays inside the fixed min of 65 and max of 180 set above.
            int heartRate = 65 + random.nextInt(115);
            heartList.add(heartRate);
            Log.d("qwert", "++++++運動---心率：" + heartRate);
        }

        List<Integer> paceList = new ArrayList<Integer>();
        for(int i=0;i<20;i++){
            // Pace samples fall between 30 and 99.
            int pace = 30 + random.nextInt(70);
            paceList.add(pace);
            Log.d("qwert","------運動---配速："+pace);
        }
        sportModeData.setPaceList(paceList);
        sportModeData.setHeartList(heartList);

        sportModeData.setSportMode(mode);

        return sportModeData;
    }

    public static List<SportModeData> getSportModeDataList(){
        Random random = new Random();
        List<SportModeData> list = new ArrayList<SportModeData>();
        for(int i=0;i<5;i++){
            // Each of the five sessions gets a mode of 1, 2 or 3.
            list.add(getSportModeData(1+random.nextInt(3)));
        }
        return list;
    }

    public static ChartData getHeartRate(){

        Random random = new Random();
        ChartData chartData = new ChartData();
        chartData.setDateType(0);
        chartData.setDataType(4);
        chartData.setGoalValue(100);
        chartData.setDate(new Date());

        int chartTotal = 24;
        int[] datas = new int[chartTotal];
        for(int i=0;i<chartTotal;i++){
            // Only indexes 4 through 18 (15 slots) get 55 to 159 BPM; the rest stay 0, which
            // leaves those slots empty in the chart.
            if(i>=4&&i<=18) {
                datas[i] = 55 + random.nextInt(105);
            }else{
                datas[i] = 0;
            }
        }
        chartData.setData(datas);

        return chartData;
    }

    public static List<HeartRate> getHeartRateData(){

        List<HeartRate> list = new ArrayList<HeartRate>();
        // Both records are built identically apart from their random BPM samples.
        for(int i=0;i<2;i++){

            HeartRate hr = new HeartRate();
            hr.setAvgBPM(100);
            hr.setMaxBPM(AppSP.getBPMHigh());
            hr.setMinBPM(AppSP.getBPMLow());
            // The deprecated Date constructor counts years from 1900 and months from 0, and it
            // uses the local time zone.
            hr.setStartTime(new Date(116,10,22,10,0,1).getTime());
            hr.setStopTime(new Date(116,10,22,10,30,45).getTime());
            hr.setStrStartTime(DateTimeUtils.timeStamp2String(new Date(116,10,25,22,0,1).getTime(),"HH:mm"));
            hr.setStrStopTime(DateTimeUtils.timeStamp2String(new Date(116,10,25,22,30,45).getTime(),"HH:mm"));

            List<HeartRateData> heartRateDatas = new ArrayList<HeartRateData>();
            // Thirty samples, one per minute j at second 30, each with BPM 88 to 157.
            for(int j=0;j<30;j++){
                HeartRateData heartRateData = new HeartRateData();
                heartRateData.setTime(new Date(116,10,22,10,j,30).getTime());
                heartRateData.setBpm(88 + new Random().nextInt(70));
                // getTime returns milliseconds (13 digits), so timeStamp2String uses the value
                // without scaling.
                heartRateData.setStrTime(timeStamp2String(new Date(116,10,22,10,j,30).getTime(),"HH:mm:ss", TimeZone.getDefault().getID()));
                heartRateDatas.add(heartRateData);
            }

            list.add(hr);
            // The list already holds a reference to hr, so setting the samples after adding it
            // still reaches the stored record.
            hr.setDatas(heartRateDatas);
        }

        return list;
    }

    public static String timeStamp2String(long timeStamp, String dateFormat, String timeZone){

        Calendar calendar = Calendar.getInstance();
        // A 10-digit value is treated as seconds and multiplied by 1000, and a 13-digit value as
        // milliseconds; any other length leaves the calendar at the current time.
        if(DataUtils.getNumberLength(timeStamp) == 10){
            calendar.setTimeInMillis(timeStamp * 1000l);
        }else if(DataUtils.getNumberLength(timeStamp) == 13){
            calendar.setTimeInMillis(timeStamp);
        }

        DateFormat df = new SimpleDateFormat(dateFormat);
        // A null or empty zone keeps SimpleDateFormat's default zone.
        if(timeZone != null && !timeZone.equals("")) {
            df.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return df.format(calendar.getTime());
    }
}
