/*
 * Shows a list of heart-rate summaries, one for each stored SportGroup that has at least one valid
 * reading, and pages through the groups newest first. processLogic counts the groups, anchors
 * paging at the newest group id and starts initChartViewData. That method reads SportGroup and
 * SportData rows through LitePal on a worker thread, fills currentHeartRateList with each group's
 * average, extremes and time range, and posts message 1. The handler merges the new entries into
 * heartRateList, rebuilds the adapter and clears isLoading. onLoadMore raises limit by pageSize
 * and repeats the load; a reading counts as valid when its bpm is above 0 and not 255.
 */
package com.prilavik.s23plus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.adapter.HeartRateAdapter;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.entity.HeartRate;
import com.prilavik.s23plus.entity.HeartRateData;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.entity.SportGroup;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.utils.L;
import com.prilavik.s23plus.utils.TestData;
import com.prilavik.s23plus.widget.xlistview.XListView;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.litepal.crud.DataSupport;

/**
 * 描述:心率(列表)界面
 * 拿到活动的心率数据组,逐组校验心率数据
 * 有效标准: >0 && !=255
 */
public class HeartRateActivity extends BaseActivity {

    private XListView xListView;
    /**
     * Groups currently loaded, newest id first; on each load-more the list is cleared and refilled
     * with the first limit groups at or below lastID, so groups already shown are read again.
     */
    private List<SportGroup> sportGroupList;
    //Bpm的数据源
    private List<HeartRate> heartRateList;
    /**
     * Summaries built by the latest worker run for every loaded group with valid readings;
     * onLoadMore clears it, and initHeartRate copies over only the entries past heartRateList's
     * current size.
     */
    private List<HeartRate> currentHeartRateList;
    private HeartRateAdapter adapter;
    //数据组个数
    private int count;
    /**
     * Number of groups each query fetches; it starts at pageSize and grows by pageSize on each
     * load-more, for example 10, 20, 30.
     */
    private int limit = 10;
    private int pageSize = 10;
    /**
     * Id of the newest group found at startup; queries use id<=lastID, so groups saved later are
     * not paged in.
     */
    private int lastID;
    private int preId;
    /**
     * Scratch count for the paging checks: onLoadMore sets it to the number of summaries shown,
     * and initMoreHeartRateData sets it to the number of groups loaded.
     */
    private int currentDataSize;
    /**
     * True while a worker load is in progress; it is set and cleared on the UI thread, and it
     * stays true if the worker ends without sending message 1.
     */
    private boolean isLoading = false;

    /**
     * Created without a looper argument in an Activity field, so it runs on the main thread;
     * message 1 is the only case it handles.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    xListView.stopLoadMore();
                    // The merge runs first so that the new adapter wraps the grown heartRateList.
                    initHeartRate();
                    adapter = new HeartRateAdapter(HeartRateActivity.this, R.layout.item_heart_rate, heartRateList, xListView);
                    xListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // After a load-more the list jumps to its last entry; a first page of at most
                    // pageSize entries keeps its position.
                    if (adapter.getCount() > pageSize) {
                        xListView.setSelection(adapter.getCount() - 1);
                    }
                    // For example, with 8 groups and pageSize 10, pull-to-load stays off.
                    if (count <= pageSize) {
                        //当数据组总数<=pageSize的时候
                        xListView.setPullLoadEnable(false);
                    }else{
                        //当数据组总数>pageSize的时候
                        xListView.setPullLoadEnable(true);
                    }

                    // Clearing the flag lets onLoadMore start the next load. It is set to true in
                    // initChartViewData before the worker starts.
                    isLoading = false;
                    break;
            }
        }
    };


    /**
     * Refills sportGroupList for a load-more, using the limit that onLoadMore has already raised;
     * it runs on the worker thread, which is why the footer update is posted to the UI thread.
     */
    public void initMoreHeartRateData() {
        // Here currentDataSize becomes the number of groups already loaded, replacing the value
        // that onLoadMore stored.
        currentDataSize = sportGroupList.size();
        // Matches the checks in onLoadMore and in the worker: more data while any group is left.
        if (count > currentDataSize) {
            // Clearing before addAll keeps the earlier groups from appearing twice, because the
            // larger query returns them again.
            sportGroupList.clear();
            sportGroupList.addAll(DataSupport.where("id<=?", String.valueOf(lastID)).order("id desc").limit(limit).find(SportGroup.class));
        } else {
            //提示没有更多数据
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xListView.setFooterText(getString(R.string.no_more_data));
                }
            });
        }
    }

    /**
     * Builds one HeartRate per SportGroup on a background thread, then hands the results to the UI
     * through message 1. isFirst picks the first-page load; otherwise the list is reloaded with
     * the larger limit.
     */
    public void initChartViewData(final boolean isFirst) {
        // Set on the UI thread before the worker starts, so that onLoadMore ignores repeat
        // scrolls until the handler clears the flag.
        isLoading = true;
        // All database reads and summary building run off the UI thread; results reach the UI only
        // through message 1 and the posted Runnable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("count1: " + count);
                // With no groups nothing is loaded and no message is sent, so isLoading stays
                // true.
                if (count != 0) {
                    if (isFirst) {
                        // The first load only runs on an empty list, so a second call with isFirst
                        // true adds no duplicate groups.
                        if (sportGroupList.size() == 0) {
                            // The newest group is looked up again on the worker; a null result
                            // ends the run without a message.
                            SportGroup sportGroup = DataSupport.findLast(SportGroup.class);
                            if (sportGroup == null) {
                                return;
                            }
                            lastID = sportGroup.getId();
                            sportGroupList.addAll(DataSupport.where("id<=?", String.valueOf(lastID)).order("id desc").limit(limit).find(SportGroup.class));
                        }
                    } else {
                        initMoreHeartRateData();
                    }
                    if (sportGroupList.size() > 0) {
                        for (int j = 0; j < sportGroupList.size(); j++) {
                            SportGroup sportGroup = sportGroupList.get(j);
                            int groupId = sportGroup.getId();

                            // The query drops rows with bpm 255 or date -1. Ascending date order
                            // makes the first row the earliest and the last row the latest, and
                            // the start and stop times rely on that.
                            List<SportData> sportDataList = DataSupport.where("groupId=? and heartRate!=255 and date!=-1", groupId + "").order("date asc").find(SportData.class);
                            int sportDataSize = sportDataList.size();

                            L.d("心率", "Id:" + sportGroup.getId() + "开始时间：" + DateTimeUtils.timeStamp2String(sportGroup.getStartTime(), "yyyy-MM-dd HH:mm:ss") + "--结束时间：" + DateTimeUtils.timeStamp2String(sportGroup.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                            L.d("心率", "Id:" + sportGroup.getId() + "----sportGroup：" + sportGroup.toString() + "--sportDataList.size:" + sportDataSize);

                            // Counts rows that fail the bpm check; sportDataSize minus this count
                            // is the number of readings averaged.
                            int zeroBpmCount = 0;
                            if (sportDataSize > 0) {
                                HeartRate heartRate = new HeartRate();
                                List<HeartRateData> heartRateDataList = new ArrayList<>();
                                int totalHeartRate = 0;
                                // maxBpm is seeded from the first row even if that row's bpm is 0,
                                // and minBpm is seeded at 250; valid readings then move these
                                // seeds.
                                int maxBpm = sportDataList.get(0).getHeartRate();
                                int minBpm = 250;
                                // timeMin starts at the first row's date, which the ascending
                                // order already makes the earliest; it later overwrites any start
                                // time set inside the loop.
                                long timeMin = sportDataList.get(0).getDate();
                                for (int i = 0; i < sportDataSize; i++) {
                                    SportData sportData = sportDataList.get(i);
                                    L.d("心率", "Id:" + sportGroup.getId() + "----sportData：" + sportData.toString());

                                    //>0 && !=255
                                    if (sportData.getHeartRate() > 0 && sportData.getHeartRate() != 255) {
                                        int bpm = sportData.getHeartRate();
                                        L.d("心率", "Id:" + sportGroup.getId() + "----Bpm：" + bpm);
                                        // The start time is set here only when the very first row
                                        // is valid, and it is replaced by timeMin before the
                                        // summary is stored.
                                        if (i == 0) {
                                            heartRate.setStartTime(sportData.getDate());
                                        }

                                        totalHeartRate = totalHeartRate + bpm;
                                        // Each valid reading keeps its raw timestamp plus an
                                        // HH:mm:ss label in the device's default time zone.
                                        heartRateDataList.add(new HeartRateData(sportData.getHeartRate(), sportData.getDate(), timeStamp2String(sportData.getDate(), "HH:mm:ss", TimeZone.getDefault().getID())));
                                        if (minBpm >= bpm) {
                                            minBpm = bpm;
                                        }

                                        if (maxBpm <= bpm) {
                                            maxBpm = bpm;
                                        }

                                        if (sportData.getDate() != 0 && timeMin > sportData.getDate()) {
                                            timeMin = sportData.getDate();
                                        }

                                    } else {
                                        zeroBpmCount++;
                                    }
                                }

                                L.d("心率", "Id:" + sportGroup.getId() + "----sportDataSize：" + sportDataSize + "--为零条数：" + zeroBpmCount);
                                //有效数据>0
                                if (sportDataSize - zeroBpmCount > 0) {
                                    // The stop time is the last row's date even when that row
                                    // failed the bpm check.
                                    heartRate.setStopTime(sportDataList.get(sportDataList.size() - 1).getDate());
                                    // Integer division truncates before the float multiply, so the
                                    // average is rounded down: readings 70, 71 and 73 total 214,
                                    // and 214 / 3 gives 71.
                                    heartRate.setAvgBPM((int) ((totalHeartRate / (sportDataSize - zeroBpmCount)) * 1.0f));
                                    heartRate.setDatas(heartRateDataList);
                                    heartRate.setMaxBPM(maxBpm);
                                    heartRate.setMinBPM(minBpm);

                                    // The labels come from the first and last rows' dates,
                                    // formatted as HH:mm by DateTimeUtils.
                                    String startTime = "" + DateTimeUtils.timeStamp2String(sportDataList.get(0).getDate(), "HH:mm");
                                    String endTime = null;
                                    if (sportDataSize > 0) {
                                        endTime = "" + DateTimeUtils.timeStamp2String(sportDataList.get(sportDataList.size() - 1).getDate(), "HH:mm");
                                        L.d("心率", "_______________  " + startTime + "-" + endTime + "--------sportDataSize=" + sportDataSize);
                                    } else {
                                        endTime = "" + DateTimeUtils.timeStamp2String(sportGroup.getEndTime(), "HH:mm");
                                        L.d("心率", "_______________  " + startTime + "-" + endTime + "--------sportDataSize=" + sportDataSize);
                                    }

                                    L.d("心率", "_______________  " + startTime + "-" + endTime);

                                    heartRate.setStrStartTime(startTime);
                                    heartRate.setStrStopTime(endTime);
                                    // The id ties the summary to its SportGroup.
                                    heartRate.setId(sportGroup.getId());
                                    heartRate.setStartTime(timeMin);
                                    // get(0) cannot fail here, because at least one valid reading
                                    // was added to heartRateDataList.
                                    L.d("zaq", "开始---时间戳：" + heartRateDataList.get(0).getTime() + "----[-1]:" + DateTimeUtils.timeStamp2String(-1, "HH:mm"));

                                    currentHeartRateList.add(heartRate);
                                }
                            }

                        }
                        // Sent once, after every loaded group has been processed; the handler
                        // merges currentHeartRateList into heartRateList on the main thread.
                        mHandler.sendEmptyMessage(1);
                        Logger.d("count2: " + count);
                        // Posted to the main thread after message 1, so this footer check runs
                        // after the handler's merge.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("count3: " + count + ", currentDataSize: " + currentDataSize + "currentHeartRateList.size(): " + currentHeartRateList.size());
                                // Uses the same check as onLoadMore to decide that the last group
                                // has been reached.
                                if (count <= currentHeartRateList.size()) {
                                    Logger.d("count4: " + count + ", currentDataSize: " + currentDataSize);
                                    xListView.stopLoadMore();
                                    xListView.setFooterText(getString(R.string.no_more_data));
                                }
                            }
                        });
                    }


                }
            }

        }).

                start();

    }

    /**
     * Appends to heartRateList only the entries of currentHeartRateList at indexes it does not yet
     * hold. This relies on each reload returning the earlier groups first and in the same order.
     * For example, with 10 shown and 18 rebuilt, indexes 10 to 17 are appended; if the rebuilt
     * list is not longer, nothing changes.
     */
    public void initHeartRate() {
        // On the first load the displayed list is empty and takes every new summary.
        if (heartRateList.size() == 0) {
            heartRateList.addAll(currentHeartRateList);
        }else {
            if (currentHeartRateList.size() > heartRateList.size()) {
                for (int i = 0; i < currentHeartRateList.size(); i++) {
                    if (i >= heartRateList.size()) {
                        heartRateList.add(currentHeartRateList.get(i));
                    }
                }
            }
        }

        Logger.d("heartRateList.size: " + heartRateList.size() + ", currentHeartRateList: " + currentHeartRateList);
    }

    /**
     * 清理无效数据
     * 1个数据组可能存在0条有效BPM的数据,不显示
     * 结果放入heartRateList
     */

    public void initHeartRateData() {
        // Loads every group at once instead of paging and walks them from the last index down. It
        // reads all their rows without the 255 and date filters used by the paged query, and it
        // adds the summaries straight to heartRateList before sending message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sportGroupList.addAll(DataSupport.findAll(SportGroup.class));
                int sportGroupCount = sportGroupList.size();

                if (sportGroupList.size() > 0) {
                    for (int j = 0; j < sportGroupList.size(); j++) {
                        // Maps j to the reverse index: with 3 groups, j = 0, 1, 2 reads indexes 2,
                        // 1, 0.
                        int groupIndex = sportGroupCount - 1 - j;
                        //倒序
                        SportGroup sportGroup = sportGroupList.get(groupIndex);
                        int groupId = sportGroup.getId();

                        // No ordering is requested here, so the first and last rows follow
                        // whatever order the query returns.
                        List<SportData> sportDataList = DataSupport.where("groupId=?", groupId + "").find(SportData.class);
                        int sportDataSize = sportDataList.size();

                        L.d("心率", "Id:" + sportGroup.getId() + "开始时间：" + DateTimeUtils.timeStamp2String(sportGroup.getStartTime(), "yyyy-MM-dd HH:mm:ss") + "--结束时间：" + DateTimeUtils.timeStamp2String(sportGroup.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                        L.d("心率", "Id:" + sportGroup.getId() + "----sportGroup：" + sportGroup.toString() + "--sportDataList.size:" + sportDataSize);

                        int zeroBpmCount = 0;
                        if (sportDataSize > 0) {
                            HeartRate heartRate = new HeartRate();
                            List<HeartRateData> heartRateDataList = new ArrayList<>();
                            int totalHeartRate = 0;
                            // Unlike the paged loader, maxBpm starts at 0 here.
                            int maxBpm = 0;
                            int minBpm = 250;
                            for (int i = 0; i < sportDataSize; i++) {
                                SportData sportData = sportDataList.get(i);
                                L.d("心率", "Id:" + sportGroup.getId() + "----sportData：" + sportData.toString());

                                //>0 && !=255
                                if (sportData.getHeartRate() > 0 && sportData.getHeartRate() != 255) {
                                    int bpm = sportData.getHeartRate();
                                    L.d("心率", "Id:" + sportGroup.getId() + "----Bpm：" + bpm);
                                    if (i == 0) {
                                        heartRate.setStartTime(sportData.getDate());
                                    }

                                    totalHeartRate = totalHeartRate + bpm;
                                    heartRateDataList.add(new HeartRateData(sportData.getHeartRate(), sportData.getDate(), timeStamp2String(sportData.getDate(), "HH:mm:ss", TimeZone.getDefault().getID())));
                                    if (minBpm >= bpm) {
                                        minBpm = bpm;
                                    }

                                    if (maxBpm <= bpm) {
                                        maxBpm = bpm;
                                    }
                                } else {
                                    zeroBpmCount++;
                                }
                            }

                            L.d("心率", "Id:" + sportGroup.getId() + "----sportDataSize：" + sportDataSize + "--为零条数：" + zeroBpmCount);
                            //有效数据>0
                            if (sportDataSize - zeroBpmCount > 0) {
                                heartRate.setStopTime(sportDataList.get(sportDataList.size() - 1).getDate());
                                heartRate.setAvgBPM((int) ((totalHeartRate / (sportDataSize - zeroBpmCount)) * 1.0f));
                                heartRate.setDatas(heartRateDataList);
                                heartRate.setMaxBPM(maxBpm);
                                heartRate.setMinBPM(minBpm);

                                //开启时间
                                L.d("zaq", "开始---时间戳：" + heartRateDataList.get(0).getTime() + "----[-1]:" + DateTimeUtils.timeStamp2String(-1, "HH:mm"));
                                // The start label uses the first valid reading rather than the
                                // first row.
                                String startTime = "" + DateTimeUtils.timeStamp2String(heartRateDataList.get(0).getTime(), "HH:mm");

                                //REMARKS: 结束时间有两种情况,
                                // 1.有该组中最后1条数据的时间
                                // 2.否则取有效心率数据中最后一条的时间
                                String endTime = null;

                                if (sportDataSize > 0) {
                                    endTime = "" + DateTimeUtils.timeStamp2String(sportDataList.get(sportDataList.size() - 1).getDate(), "HH:mm");
                                    L.d("心率", "_______________  " + startTime + "-" + endTime + "--------sportDataSize=" + sportDataSize);
                                } else {
                                    endTime = "" + DateTimeUtils.timeStamp2String(heartRateDataList.get(heartRateDataList.size() - 1).getTime(), "HH:mm");
                                    L.d("心率", "_______________  " + startTime + "-" + endTime + "--------sportDataSize=" + sportDataSize);
                                }

                                L.d("心率", "_______________  " + startTime + "-" + endTime);

                                heartRate.setStrStartTime(startTime);
                                heartRate.setStrStopTime(endTime);
                                // Summaries go straight into heartRateList; message 1 then appends
                                // from currentHeartRateList only if that list is longer.
                                heartRateList.add(heartRate);
                            }
                        }

                    }
                    // Sent only when at least one group exists.
                    mHandler.sendEmptyMessage(1);
                }
            }
        }).

                start();

    }


    /**
     * Fills heartRateList with five sample summaries timed from the current moment, each holding
     * 80 random readings.
     */
    public void initHeartRateList() {
        heartRateList.clear();
        for (int i = 0; i < 5; i++) {
            HeartRate heartRate = new HeartRate();
            heartRate.setStartTime(new Date().getTime());

            heartRate.setStrStartTime(DateTimeUtils.timeStamp2String(new Date().getTime(), "HH:mm"));
            Calendar calendar = Calendar.getInstance();
            // The sample stop time is 15 minutes after now.
            calendar.add(Calendar.MINUTE, 15);
            heartRate.setStopTime(calendar.getTime().

                    getTime()

            );
            heartRate.setStrStopTime(DateTimeUtils.timeStamp2String(calendar.getTime().getTime(), "HH:mm"));
            List<HeartRateData> heartRateDataList = new ArrayList<>();
            for (int j = 0; j < 80; j++) {
                HeartRateData heartRateData = new HeartRateData();
                // nextInt(70) gives 0 to 69, so sample bpm values fall between 80 and 149.
                heartRateData.setBpm(new Random().nextInt(70) + 80);
                Calendar calendar1 = Calendar.getInstance();
                // Readings are 30 seconds apart, so j = 79 lands 2370 seconds after now.
                calendar1.add(Calendar.SECOND, j * 30);
                heartRateData.setTime(calendar1.getTime().getTime());
                heartRateDataList.add(heartRateData);
            }
            heartRate.setDatas(heartRateDataList);
            heartRateList.add(heartRate);
        }
    }

    /**
     * Formats a timestamp with the given pattern and works out its unit from the digit count that
     * DataUtils.getNumberLength reports.
     */
    public String timeStamp2String(long timeStamp, String format, String id) {
        Calendar c = Calendar.getInstance();
        // Ten digits are read as seconds and scaled by 1000, and thirteen digits are used as
        // milliseconds; any other length leaves the Calendar at the current time.
        if (DataUtils.getNumberLength(timeStamp) == 10) {
            c.setTimeInMillis(1000 * (timeStamp));
        } else if (DataUtils.getNumberLength(timeStamp) == 13) {
            c.setTimeInMillis(timeStamp);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // A null or empty id keeps the formatter's default time zone.
        if (id != null && !id.equals("")) {
            sdf.setTimeZone(TimeZone.getTimeZone(id));
        }
        return sdf.format(c.getTime());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_heart_rate;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarText(getString(R.string.title_heart_rate));
        setToolbarIcon();
        // The cast requires lv_heart_rate in activity_heart_rate to be an XListView.
        xListView = (XListView) findViewById(R.id.lv_heart_rate);

    }

    @Override
    protected void setListener() {
        // Pull-to-refresh does nothing; only load-more triggers work.
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Compares the total group count with the summaries shown; groups without valid
                // readings keep that count lower, so another load can still start.
                currentDataSize = heartRateList.size();
                if (count > currentDataSize&&count!=0) {
                    // Scrolls are ignored while a load is in flight.
                    if (!isLoading) {

                        // Cleared because the worker rebuilds the whole summary list for the
                        // larger limit.
                        currentHeartRateList.clear();
                        // For example, 10 becomes 20, and the next query fetches twenty groups.
                        limit = limit + pageSize;
                        //sportGroupList -> heartRateList
                        initChartViewData(false);
                    }
                } else {
                    //停止刷新加载更多
                    xListView.stopLoadMore();
                    xListView.setFooterText(getString(R.string.no_more_data));

                    //停止刷新加载更多
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            xListView.setFooterText(getString(R.string.no_more_data));
                            xListView.stopLoadMore();
                            xListView.setFooterText(getString(R.string.no_more_data));
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The lists are created before any load starts, so the worker and the handler never see
        // them as null.
        sportGroupList = new ArrayList<>();
        //Bpm的数据源
        heartRateList = new ArrayList<>();
        currentHeartRateList = new ArrayList<>();
        // count is read once; groups added while the screen is open are not counted.
        count = DataSupport.count(SportGroup.class);

        // Load-more and auto-load start disabled; message 1 turns load-more on when count exceeds
        // pageSize.
        xListView.setPullLoadEnable(false);
        xListView.setAutoLoadEnable(false);
        SportGroup sportGroup = DataSupport.findLast(SportGroup.class);
        // With no stored group nothing loads and the list stays empty.
        if (sportGroup != null) {
            lastID = sportGroup.getId();
            L.d("-------------------------------------------initData:count:" + count);
            xListView.setPullRefreshEnable(false);
            // The load is asynchronous, so the adapter below wraps a still-empty heartRateList
            // until message 1 installs a new adapter.
            initChartViewData(true);
            adapter = new HeartRateAdapter(this, R.layout.item_heart_rate, heartRateList, xListView);
            xListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            L.d("------------------------HeartRateAdapter---------------------------------size:" + heartRateList.size());
        }


    }

    /**
     * 设置数据源 --> 适配器 -> 设置适配器
     */
    public void setTestData() {
        // Shows the TestData list instead of heartRateList, so paging and merging do not apply to
        // it.
        adapter = new HeartRateAdapter(this, R.layout.item_heart_rate, TestData.getHeartRateData(), xListView);
        xListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
