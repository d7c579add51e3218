/*
 * Shows today's step chart as the list header above a paged list of sport records, and runs the
 * pull-to-refresh sync with a Bluetooth device. A pull first asks BleFactory to sync the device
 * time. During a refresh, the time-set reply seen in onDeviceDataReceive triggers
 * refreshSportData, which sends the sport-count query. The base-class callbacks onSyncDataCount,
 * onSyncData and onSyncDataFinish, or the timeout, no-data and error ones, then drive the progress
 * dialog and end the refresh. sportModeDataList is the one list the adapter holds; each worker
 * thread here hands its result to the UI thread before that list changes, and a lone entry with
 * step -1 stands for "no records". The flags isLoading, isLoadData and isSyncDataNoResponse are
 * shared by the refresh, paging and sync paths to block overlapping work and to let an 8 second
 * watchdog notice a silent device.
 */
package com.prilavik.s23plus.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.activity.MainActivity;
import com.prilavik.s23plus.activity.TodayDataActivity;
import com.prilavik.s23plus.adapter.SportDataAdapter;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.ble.DeviceCmd;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseFragment;
import com.prilavik.s23plus.db.SportDataManager;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.entity.SportGroup;
import com.prilavik.s23plus.entity.SportModeData;
import com.prilavik.s23plus.entity.TodayData;
import com.prilavik.s23plus.utils.BleUtils;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.widget.ArcProgress;
import com.prilavik.s23plus.widget.DialogUtils;
import com.prilavik.s23plus.widget.SportDetailChartView;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

@TargetApi(Build.VERSION_CODES.N)
public class MainFragment extends BaseFragment {
    // 标志设备是否已绑定
    private boolean mIsDeviceBind = false;
    /**
     * Cleared when refreshSportData manages to send the sport-count query.
     */
    private boolean mIsSyncFinish;
    /**
     * Created together with mProgressDialog on the first onResume and null before that; it shows
     * the sync percentage set by setSyncProgress.
     */
    private ArcProgress mArcProgress;
    private int[] lostIndexArray = null;
    private Dialog mProgressDialog;
    /**
     * Number of records the device reported for the current sync; zeroed at the start of
     * refreshSportData and set by onSyncDataCount.
     */
    private int dataCount;
    /**
     * Data drawn by the header chart; null after clearData, which makes refreshTodayData do
     * nothing until a reload sets it again.
     */
    private TodayData todayData;
    private ListView lv_sportDetail;
    /**
     * Ends up pointing at the chart inside the list header, because initView assigns it a second
     * time from headView.
     */
    private SportDetailChartView sportDetailChartView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list the adapter was built over, so changing its contents and then calling
     * notifyDataSetChanged is how rows change on screen. A lone entry with step -1 is the
     * placeholder for no records, checked by the click listener, loadMoreData and
     * onSyncDataFinish.
     */
    private List<SportModeData> sportModeDataList;
    private SportDataAdapter sportDataAdapter;
    private int mRecentGroupId;
    private SportGroup mRecentSportGroup;
    private List<SportData> mRecentSportDataList;
    /**
     * Shared instance handed out by getInstance.
     */
    static MainFragment instance;
    /**
     * Used only to timestamp log lines.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * True while a refresh or a page load is running; loadMoreData starts no new page while it is
     * set.
     */
    private boolean isLoading = false;
    private View headView;
    private TextView footView;
    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that creates the fragment. Only what == 4 is acted on; every other code is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    refreshRecentSportGroupUI(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lazily creates one shared fragment; synchronized so two first calls at the same time still
     * create a single instance.
     */
    public static synchronized MainFragment getInstance() {
        if (instance == null) {
            instance = new MainFragment();
        }
        return instance;
    }

    /**
     * The weather sync is started before the layout is set. headView is inflated with no parent
     * and added as the list header, so ListView positions run one ahead of adapter rows: position
     * 0 is the header and position n is sportModeDataList.get(n - 1).
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        //同步天气
        S23Application.getInstance().syncWeatherData(true);

        setContentView(R.layout.fragment_sport);
        sportDetailChartView = (SportDetailChartView) mContentView.findViewById(R.id.sportDetailChartView);
        swipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipeRefreshLayout);
        lv_sportDetail = (ListView) mContentView.findViewById(R.id.lv_sport_detail);
        headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_head, null);
        footView = (TextView) mContentView.findViewById(R.id.footView);
        sportDetailChartView = (SportDetailChartView) headView.findViewById(R.id.sportDetailChartView);
        lv_sportDetail.addHeaderView(headView);

    }

    /**
     * Writes the average pace of one record to the log. The total adds every entry, zeros
     * included, but only positive entries are counted. For [300, 0, 550] the total is 850 and the
     * count is 2, giving 425 in units of 10 m/h. The km/h line divides the total by 100 as an int
     * first: 850 / 100 = 8, then 8 / 2.0 = 4.0. With no positive entry, the float division by 0.0
     * yields NaN or Infinity rather than throwing.
     */
    public void logAverageSpeed(SportModeData sportModeData) {
        List<Integer> speeds = sportModeData.getPaceList();
        int speedTotal = 0;
        int speedCount = 0;
        for (int speed : speeds) {
            speedTotal += speed;//km/h 单位 10m/h
            Log.d("zxcvb", "------speed:" + (speed));
            if (speed > 0) {
                speedCount++;
            }
        }
        float speedAverage = speedTotal / (speedCount * 1.0f);
        Log.d("zxcvb", "------平均速度(10m/h):" + (speedAverage));
        Log.d("zxcvb", "------平均速度(km/h):" + (speedTotal / 100 / (speedCount * 1.0f)));
    }

    /**
     * Written by onScroll on every scroll. lastItem is the first visible position plus the visible
     * count, and totalItem is the list count including the header, so the two are equal when the
     * last row is on screen.
     */
    private int lastItem;
    private int totalItem;

    @Override
    protected void setListener() {
        // Clicks do nothing while the list holds only the placeholder.
        lv_sportDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sportModeDataList.size() == 1 && sportModeDataList.get(0).getStep() == -1) {
                    return;
                }

                // Position 0 is the header. Any other position maps to adapter row position - 1,
                // and that record is passed to MainActivity and logged.
                if (position != 0) {
                    ((MainActivity) getActivity()).setRadioButtonChecked(false, sportModeDataList.get(position - 1));
                    ((MainActivity) getActivity()).setCurrentData(true);
                    logAverageSpeed(sportModeDataList.get(position - 1));
                }

            }
        });
        // All three flags are set before the time sync is sent. isLoadData lets the time-set reply
        // in onDeviceDataReceive go on to the count query, and isSyncDataNoResponse stays true
        // until a sync callback clears it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.t(TAG).d("onRefresh");
                isLoading = true;
                isLoadData = true;
                isSyncDataNoResponse = true;
                footView.setVisibility(View.GONE);
                // syncDeviceTime returns whether the command went out, and only then is the 8
                // second watchdog armed.
                if (BleFactory.getInstance().syncDeviceTime()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("77777777777777", "--------------------------同步检测 isSyncDataNoResponse：" + isSyncDataNoResponse);
                            Log.d("77777777777777", "--------------------------同步检测 isRefreshing：" + swipeRefreshLayout.isRefreshing());
                            // If the spinner is still running and the flag is still set, no sync
                            // callback arrived within 8 seconds. The refresh is then ended with a
                            // timeout toast, and both loading flags are cleared so a new pull or
                            // page load can start.
                            if (swipeRefreshLayout.isRefreshing() && isSyncDataNoResponse) {
                                swipeRefreshLayout.setRefreshing(false);
                                showMsgToaster(getString(R.string.synchar_data_time_out));
                                isLoadData = false;
                                isLoading = false;
                                Log.d("77777777777777", "--------------------------同步无响应");
                            }
                        }
                    }, 8000);
                } else {
                    // If the time sync could not be sent, the spinner is simply stopped after one
                    // second, and the refresh is over.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            isLoadData = false;
                            isLoading = false;
                        }
                    }, 1000);
                }

            }
        });
        lv_sportDetail.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // lastItem and totalItem come from the latest onScroll. A stop anywhere except the
                // last row hides the footer.
                if (totalItem == lastItem && scrollState == SCROLL_STATE_IDLE) {
                    Log.d("yannis", "onScrollStateChanged----------------------------滑动到最后一条：totalItem=" + totalItem + "-lastItem:" + lastItem);
                } else {
                    Log.d("yannis", "onScrollStateChanged-----------------------------不是最后一条");
                    footView.setVisibility(View.GONE);
                }
                // Pull-to-refresh is enabled only when the list is scrolled fully to the top: the
                // first child is at position 0 and its top is not above the top padding. Anywhere
                // else, a downward drag scrolls the list instead of starting a refresh.
                if (!((lv_sportDetail.getChildCount() > 0
                        && lv_sportDetail.getFirstVisiblePosition() == 0
                        && lv_sportDetail.getChildAt(0).getTop() >= lv_sportDetail.getPaddingTop()))) {
                    setSwipeEnable(false);
                } else {
                    setSwipeEnable(true);
                }
                // Loading more takes two idle stops at the bottom at the same place. The first
                // stop records the last visible position and the last child's screen y, then
                // returns before the reset below. A second stop with the same position and y calls
                // loadMoreData. With the header plus 10 rows the count is 11: the first stop
                // stores (10, y) and the next identical stop loads.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        View v = view.getChildAt(view.getChildCount() - 1);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
                        int y = location[1];
                        Log.e("x" + location[0], "y" + location[1]);
                        if (view.getLastVisiblePosition() != lastVisiblePosition && lastVisiblePositionY != y) {//第一次拖至底部。
                            lastVisiblePosition = view.getLastVisiblePosition();
                            lastVisiblePositionY = y;
                            return;
                        } else if (view.getLastVisiblePosition() == lastVisiblePosition && lastVisiblePositionY == y) {//第二次拖至底部
                            loadMoreData();
                        } else {//当不滑到底部时。
                            // The bottom was reached but the stored pair only partly matches, so
                            // the footer is hidden. The reset below then makes the next bottom
                            // stop count as a first one again.
                            footView.setVisibility(View.GONE);
                        }
                    }
                    // Reached after a load, after a partial match, or after a stop away from the
                    // bottom. Zeroing the pair means the next bottom stop is treated as the first.
                    lastVisiblePosition = 0;
                    lastVisiblePositionY = 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;


            }
        });
    }

    /**
     * The adapter is built over sportModeDataList, so every later change to that list shows up
     * after notifyDataSetChanged. Today's data and the record list each come from the app-wide
     * cache when it is present, otherwise from the database on a worker thread.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    protected void processLogic(Bundle savedInstanceState) {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The pull distance is given in pixels.
        swipeRefreshLayout.setDistanceToTriggerSync(400);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        sportModeDataList = new ArrayList<>();
        sportDataAdapter = new SportDataAdapter(getContext(), R.layout.item_sport_detail, sportModeDataList);
        lv_sportDetail.setAdapter(sportDataAdapter);
        // Read once here; refreshSportData uses this stored value rather than asking AppSP again.
        mIsDeviceBind = AppSP.isDeviceBinded();
        // 获取今日数据
        if (S23Application.getInstance().getTodayData() != null) {
            Log.d("load_data", "app数据不为空-----------------------开始 加载今日数据：todayData" + sdf.format(new Date()));
            todayData = S23Application.getInstance().getTodayData();
            sportDetailChartView.setData(todayData);
            Log.d("load_data", "app数据不为空-----------------------结束 加载今日数据：todayData" + sdf.format(new Date()));
        } else {

            //获取数据库数据
            loadTodayData();
        }


        //获取运动数据

        if (S23Application.getInstance().getSportModeDataList() != null) {

            Log.d("refresh-action", "-----------------------加载app 数据:" + S23Application.getInstance().getSportModeDataList().size());
            // Copies the cached records into the fragment's own list; an empty cache is shown as
            // the step -1 placeholder row.
            sportModeDataList.addAll(S23Application.getInstance().getSportModeDataList());
            if (sportModeDataList.size() == 0) {
                SportModeData sportModeData = new SportModeData();
                sportModeData.setStep(-1);
                sportModeDataList.add(sportModeData);
            }
            sportDataAdapter.notifyDataSetChanged();
        } else if (!AppSP.hasNewSportGroup()) {
            // With no cache and no new sport group flagged in AppSP, no database read is made. The
            // list was created empty just above, so this branch always shows the placeholder.
            if (sportModeDataList.size() == 0) {
                SportModeData sportModeData = new SportModeData();
                sportModeData.setStep(-1);
                sportModeDataList.add(sportModeData);
            }

            sportDataAdapter.notifyDataSetChanged();
            Log.d("load_data", "app数据不为空-----------------------结束 加载运动数据：sportModeDataList" + sdf.format(new Date()));

            if (sportModeDataList.size() > 0 && sportModeDataList.get(0).getStep() != -1) {
                ((MainActivity) getActivity()).setCurrentSportModeData(sportModeDataList.get(0));
            }
        } else {
            //获取数据库数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("load_data", "app为空-----------------------从数据库加载运动数据");
                    // This runs off the UI thread and only reads the database. The list the
                    // adapter holds is changed on the UI thread, where the adapter is notified.
                    // An id of -1 with a limit of 10 is the call used everywhere for "the newest
                    // 10 entries".
                    final List<SportModeData> dbSportModeDataList = SportDataManager.getSportModeDataListByIdLimit(-1, 10);
                    // Besides filling the list, the result is stored in the app cache and the
                    // newest record is handed to MainActivity. With no rows the list stays empty,
                    // without the placeholder.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sportModeDataList.clear();
                            sportModeDataList.addAll(dbSportModeDataList);
                            S23Application.getInstance().setSportModeDataList(sportModeDataList);
                            sportDataAdapter.notifyDataSetChanged();
                            Log.d("load_data", "loadSportModeDataList 加载运动数据结束--------------------------" + sdf.format(new Date()));
                            if (sportModeDataList.size() > 0) {
                                ((MainActivity) activity).setCurrentSportModeData(sportModeDataList.get(0));
                            }
                        }
                    });
                }
            }).start();
        }

        // This runs before the worker above finishes, so in that branch the list is still empty at
        // this point.
        sportDataAdapter.notifyDataSetChanged();
        Logger.t("group_data").d("sportModeDataList: " + sportModeDataList);
    }


    /**
     * Prefers the app-wide cached today data. Without it, loadTodayData reads the database off the
     * UI thread and fills the cache.
     */
    @Override
    public void loadToday() {
        super.loadToday();
        if (S23Application.getInstance().getTodayData() != null) {
            todayData = S23Application.getInstance().getTodayData();
            sportDetailChartView.setData(todayData);
        } else {

            //获取数据库数据
            loadTodayData();
        }
    }


    /**
     * Re-applies the step goal from AppSP to the current today data and redraws. It does nothing
     * before todayData and the chart exist, and nothing after clearData while todayData is null.
     */
    public void refreshTodayData() {
        if (todayData != null && sportDetailChartView != null) {
            todayData.setStepGoal((AppSP.getStepsGoal()));
            sportDetailChartView.setData(todayData);
            sportDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the shown records with the cached list and makes its first entry MainActivity's
     * current record; without a cache it falls back to loadSportModeDataList. Unlike processLogic,
     * an empty cache gives an empty list here, not the placeholder.
     */
    @Override
    public void loadSportData() {
        super.loadSportData();
        if (S23Application.getInstance().getSportModeDataList() != null) {
            sportModeDataList.clear();
            sportModeDataList.addAll(S23Application.getInstance().getSportModeDataList());
            sportDataAdapter.notifyDataSetChanged();
            if (sportModeDataList.size() > 0) {
                ((MainActivity) getActivity()).setCurrentSportModeData(sportModeDataList.get(0));
            }
        } else {

            //获取数据库数据
            loadSportModeDataList();
        }
    }

    @Override
    protected void onUserVisible() {

        Log.d("onUserVisible", "-------------------------onUserVisible");

    }


    /**
     * A tap on the header chart opens the today-data screen; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sportDetailChartView) {
            startActivity(new Intent(getActivity(), TodayDataActivity.class));
        }
    }

    private void refreshRecentSportGroupUI(boolean updateTrack) {

    }


    /**
     * Called by the scroll listener so that a refresh can only start from the top of the list.
     */
    public void setSwipeEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    /**
     * True from a pull refresh until the sync ends. onDeviceDataReceive only turns a time-set
     * reply into a data sync while it is set.
     */
    boolean isLoadData = false;
    /**
     * Position and screen y of the last row at the previous idle stop at the bottom; 0 means
     * nothing is recorded.
     */
    int lastVisiblePosition = 0, lastVisiblePositionY = 0;

    /**
     * Decides whether a page load may start. groupCount is the number of SportGroup rows in the
     * database, and the shown list counts as complete when its size equals that number. The
     * placeholder with no groups reports no data. A new page starts only while isLoading is false.
     * The flag is set here and cleared once loadMore has appended its rows, so repeated bottom
     * stops during a load only log.
     */
    private void loadMoreData() {
        Log.d("loadMoreData", "-----------------------------滑动到最下面开始加载数据");
        int groupCount = DataSupport.count(SportGroup.class);
        boolean isEmpty = sportModeDataList.size() == 1 && sportModeDataList.get(0).getStep() == -1;
        if (isEmpty && groupCount == 0) {
            Log.d("loadMoreData", "-----------------------------暂无数据");
            showMsgToaster(getString(R.string.no_more_data));
        } else if (sportModeDataList.size() == groupCount) {
            isLoading = false;
            showMsgToaster(getString(R.string.no_more_data));
            footView.setVisibility(View.GONE);
            Log.d("loadMoreData", "-----------------------------数据已近全部加载完毕");
        } else if (!isLoading) {
            Log.d("loadMoreData", "-----------------------------加载数据：isLoading=" + isLoading);
            isLoading = true;
            setFootViewState(true, getString(R.string.load_more));
            loadMore();
        } else {
            Log.d("loadMoreData", "-----------------------------加载数据中  请等待加载完毕：isLoading=" + isLoading);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Needs mProgressDialog and mArcProgress from onResume; the text argument is only logged.
     */
    private void showArcProgressDialog(String text) {
        Log.d("SportDataManager", "showSyncDialog-----------------------------text:" + text);
        Log.d("Progress_Sync", "showSyncDialog-----------------------------text:" + text);
        if (!mProgressDialog.isShowing()) {
            mArcProgress.setMax(100);
            mProgressDialog.show();
        }
        mArcProgress.setMax(100);
    }

    /**
     * Uses MainActivity's own progress dialog, so the fragment must be hosted by MainActivity;
     * dismissSyncDialog closes the same dialog.
     */
    private void showSyncDialog(int resId) {
        ((MainActivity) getActivity()).showFlowerProgressDialog(getActivity(), resId);
    }

    /**
     * data[1] holds the command code that is matched against the DeviceCmd.Action values.
     */
    @Override
    public void onDeviceDataReceive(Intent intent, byte[] data) {
        super.onDeviceDataReceive(intent, data);
        if (data[1] == DeviceCmd.Action.SET_DEVICE_TIME) {
            // The time-set reply starts the data sync only during a pull refresh, and the count
            // query is sent 100 ms later through a Handler on the current thread.
            if (isLoadData) {
                Log.d("SportDataManager", "---------------------------------同步");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshSportData();
                    }
                }, 100);
            }

        }
        if (data[1] == DeviceCmd.Action.QUERY_SPORT_DATA_COUNTS) {
            // Two bytes from offset 5 are read into a local that shadows the dataCount field, so
            // the field keeps its value. The reply itself stops the refresh spinner.
            int dataCount = DataUtils.byteArray2Int(data, 5, 2, true);
            swipeRefreshLayout.setRefreshing(false);
            Log.d("SportDataManager", "---------------------------------获得运动条数：" + dataCount);
        }
    }

    /**
     * Starts a data sync by sending the sport-count query. An unbound device only gets a toast;
     * the steps below still run.
     */
    private void refreshSportData() {
        Log.d("qwert", "--------------------------------refreshSportData");
        dataCount = 0;
        if (!mIsDeviceBind) {
            showMsgToaster("设备未绑定");
        }
        // With Bluetooth off, nothing is sent, and the user is offered a dialog to turn it on.
        if (!BleUtils.isBluetoothEnabled()) {
            Log.d("qwert", "--------------------------------蓝牙不可用");
            DialogUtils.showEnableBluetoothDialog(activity, new DialogUtils.OnBluetoothEnableDialogClickListener() {
                @Override
                public void onBluetoothEnableClick() {
                    BleUtils.setBluetooth(true);
                }
            });
        } else {
            Log.d("qwert", "--------------------------------正在同步数据中--DeviceCmd.BLESendCMD.CMD_QUERY_SPORT_DATA_COUNT");
            Log.d("SportDataManager", "refreshSportData--------------------------------开始同步数据");
            // sendData returns whether the query went out. If it did not, a reconnect to the
            // stored device address is requested instead, and this call sends nothing more.
            if (BleFactory.getInstance().sendData(DeviceCmd.BLESendCMD.CMD_QUERY_SPORT_DATA_COUNT)) {
                mIsSyncFinish = false;
                Log.d("qwert", "--------------------------------正在同步数据中:[" + DataUtils.byteArray2String(DeviceCmd.BLESendCMD.CMD_QUERY_SPORT_DATA_COUNT));
                Log.d("SportDataManager", "refreshSportData--------------------------------正在同步数据中:[" + DataUtils.byteArray2String(DeviceCmd.BLESendCMD.CMD_QUERY_SPORT_DATA_COUNT));
            } else {
                Log.d("qwert", "--------------------------------重连设备");
                BleFactory.getInstance().reConnectDevice(AppSP.getDeviceAddress());
            }
        }
    }

    /**
     * Each progress report updates the arc and clears isSyncDataNoResponse, which keeps the 8
     * second refresh watchdog from firing while data is flowing.
     */
    @Override
    public void onSyncData(int dataCount, int progress) {
        super.onSyncData(dataCount, progress);
        Log.d("SportDataManager", "onSyncData==setSyncProgress=========同步数据进度 [dataCount=" + dataCount + ",progress=" + progress + "]");
        Log.d("Progress_Sync", "onSyncData==setSyncProgress=========同步数据进度 [dataCount=" + dataCount + ",progress=" + progress + "]");
        setSyncProgress(dataCount, progress);
        isFinish = false;
        isSyncDataNoResponse = false;
    }

    /**
     * Ends a sync that timed out: both loading flags are cleared, the dialog is dismissed and the
     * spinner is stopped, so a new pull can start.
     */
    @Override
    public void onSyncDataTimeOut() {
        super.onSyncDataTimeOut();
        Log.d("SportDataManager", "onSyncDataTimeOut======dismissSyncDialog===============dismissSyncDialog==同步超时");
        Log.d("Progress_Sync", "onSyncDataTimeOut======dismissSyncDialog===============dismissSyncDialog==同步超时");
        isLoadData = false;
        isLoading = false;
        dismissSyncDialog();
        showMsgToaster(getString(R.string.sport_data_time_out));
        swipeRefreshLayout.setRefreshing(false);
        isSyncDataNoResponse = false;
    }

    /**
     * Same clean-up as a timeout, but with a no-data toast.
     */
    @Override
    public void onSyncNoData() {
        super.onSyncNoData();
        isLoadData = false;
        isLoading = false;
        dismissSyncDialog();
        showMsgToaster(getString(R.string.no_sport_data));
        swipeRefreshLayout.setRefreshing(false);
        isSyncDataNoResponse = false;

        Log.d("SportDataManager", "onSyncNoData=======dismissSyncDialog===========没有运动数据");
        Log.d("Progress_Sync", "onSyncNoData=======dismissSyncDialog===========没有运动数据");
    }

    @Override
    public void onSyncDataCount(int dataCount) {
        super.onSyncDataCount(dataCount);
        this.dataCount = dataCount;
        Log.d("SportDataManager", "onSyncDataCount========showSyncDialog===============获取运动总数：dataCount:" + dataCount);
        Log.d("Progress_Sync", "onSyncDataCount========showSyncDialog===============获取运动总数：dataCount:" + dataCount);
        showSyncDialog(R.string.synchar_data);
        isSyncDataNoResponse = false;
    }

    @Override
    public void onSyncDataError() {
        super.onSyncDataError();
        isLoadData = false;
        isLoading = false;
        showMsgToaster(getString(R.string.sport_data_synchronize_error));
        dismissSyncDialog();
        swipeRefreshLayout.setRefreshing(false);
        Log.d("SportDataManager", "onSyncDataError========dismissSyncDialog===============获取运动总数：dataCount:" + dataCount);
        Log.d("Progress_Sync", "onSyncDataError========dismissSyncDialog===============获取运动总数：dataCount:" + dataCount);
        isSyncDataNoResponse = false;
    }

    @Override
    public void onSyncDataFinish() {
        super.onSyncDataFinish();
        Logger.t("group_data").d("onSyncDataFinish");
        Log.d("yuio", "------------------------------------onSyncDataFinish 同步数据结束 开始刷新数据");
        Log.d("SportDataManager", "------------------------------------onSyncDataFinish 同步数据结束 开始刷新数据");
        showMsgToaster(getString(R.string.sport_data_synchronize_complete));
        isLoadData = false;

        isSyncDataNoResponse = false;
        //刷新数据
        // The worker builds the new rows on a copy of the shown list; the list the adapter holds
        // is replaced only on the UI thread, where the adapter is notified.
        final List<SportModeData> newSportModeDataList = new ArrayList<>(sportModeDataList);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // todayData is assigned on the worker thread; the chart only reads it in the
                // posted UI step.
                todayData = SportDataManager.getTodayData();
                //第一次加载数据
                if (newSportModeDataList.size() == 1 && newSportModeDataList.get(0).getStep() == -1) {
                    // When only the placeholder is shown, the newest 10 records replace it. If the
                    // database is still empty, the placeholder stays.
                    List<SportModeData> dbSportModeDataList = SportDataManager.getSportModeDataListByIdLimit(-1, 10);
                    if (dbSportModeDataList.size() > 0) {
                        newSportModeDataList.clear();
                        newSportModeDataList.addAll(dbSportModeDataList);
                        Log.d("onSyncDataFinish", "----------------------图标中没有数据 第一次加载数据：" + newSportModeDataList.size() + " step:" + newSportModeDataList.get(0).getStep());

                    }
                } else if (newSportModeDataList.size() > 0) {
                    //运动模式数据中最新的一条数据的id
                    int firstSportModeDataId = newSportModeDataList.get(0).getId();
                    // findLast gives the last stored SportGroup, and its id is compared with the
                    // id of the first shown row, which is the newest one.
                    int maxId = DataSupport.findLast(SportGroup.class).getId();
                    Log.d("onSyncDataFinish", "---------firstSportModeDataId:" + firstSportModeDataId + "->maxId:" + maxId);
                    if (firstSportModeDataId == maxId) {
                        Log.d("onSyncDataFinish", "---------firstSportModeDataId == maxId:此时只更新第一条数据");
                        // Same id means no new record arrived, so only the head row is re-read
                        // from the database and put back in front of the rest.
                        newSportModeDataList.remove(0);
                        SportModeData sportModeData = SportDataManager.findSportModeDataById(firstSportModeDataId);
                        List<SportModeData> preData = new ArrayList<>();
                        preData.addAll(newSportModeDataList);
                        newSportModeDataList.clear();
                        newSportModeDataList.add(sportModeData);

                        newSportModeDataList.addAll(preData);
                    } else {
                        // Otherwise the records between the two ids are fetched and placed in
                        // front of the rows already shown.
                        List<SportModeData> newData = SportDataManager.getSportModeDataListByBetweenId(firstSportModeDataId, maxId);
                        List<SportModeData> preData = new ArrayList<>();
                        preData.addAll(newSportModeDataList);
                        newSportModeDataList.clear();
                        newSportModeDataList.addAll(newData);
                        newSportModeDataList.addAll(preData);
                        Log.d("onSyncDataFinish", "---------:更新所有数据:" + newSportModeDataList.size());
                    }


                } else {
                    // An empty list, as loadSportModeDataList can leave it, is filled with the
                    // newest 10.
                    newSportModeDataList.addAll(SportDataManager.getSportModeDataListByIdLimit(-1, 10));
                }
                // Posted to the main looper, so the chart, the adapter's list and the flags are
                // all updated on the UI thread in one step.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sportDetailChartView.setData(todayData);
                        sportModeDataList.clear();
                        sportModeDataList.addAll(newSportModeDataList);
                        sportDataAdapter.notifyDataSetChanged();
                        dismissSyncDialog();
                        Log.d("SportDataManager", "------------数据刷新结束:dismissSyncDialog");
                        Log.d("Progress_Sync", "------------数据刷新结束:dismissSyncDialog");
                        isFinish = true;

                        Logger.t("group_data").d("Update group data");
                        swipeRefreshLayout.setRefreshing(false);

                        isLoadData = false;
                        isLoading = false;
                        // Returned to its resting value of true; onRefresh sets it again before
                        // the next watchdog.
                        isSyncDataNoResponse = true;
                    }
                }, 10);
            }
        }).start();

    }

    @Override
    public void saveSportDataFinish() {
        super.saveSportDataFinish();

    }

    /**
     * False while progress reports arrive; true once onSyncDataFinish has updated the screen.
     */
    boolean isFinish = false;
    /**
     * True when no sync callback has answered since the last refresh started; the onRefresh
     * watchdog reads it.
     */
    boolean isSyncDataNoResponse = true;

    /**
     * Converts records received into a whole percentage on the UI thread. 3 of 8 gives 0.375 * 100
     * = 37.5, cast to 37; 9 of 8 gives 112, capped at 100. With dataCount 0 the arc is left as it
     * is, which avoids a division by zero. Nothing happens before onResume has created the arc.
     */
    private void setSyncProgress(final int dataCount, final int currentIndex) {
        Log.d("SportDataManager", "setSyncProgress-----------------------------设置同步显示的dialog");
        Log.d("Progress_Sync", "setSyncProgress------------setSyncProgress(final int dataCount, final int currentIndex)-----------------设置同步显示的dialog");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mArcProgress != null) {
                    mArcProgress.setVisibility(View.VISIBLE);
                    Logger.d("mArcProgress.getProgress(): " + mArcProgress.getProgress() + "----dataCount:" + dataCount);
                    if (dataCount > 0) {
                        int progress = (int) ((currentIndex / (dataCount * 1.0f)) * 100);
                        Log.d("yuio", "p:" + currentIndex + "----dataCount:" + dataCount + "  progress:" + progress);
                        if (progress >= 100) {
                            progress = 100;
                        }
                        mArcProgress.setProgress(progress);
                    }
                }
            }
        });
    }

    /**
     * Each step is null-checked, so a call before onResume has created the dialog does nothing.
     */
    private void dismissArcProgressDialog() {
        Log.d("SportDataManager", "dismissSyncDialog-----------------------------隐藏dialog");
        Log.d("Progress_Sync", "dismissSyncDialog-----------------------------隐藏dialog");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mArcProgress != null) {
            mArcProgress.setVisibility(View.GONE);
        }
    }

    private void dismissSyncDialog() {
        ((MainActivity) getActivity()).dismissFlowerProgressDialog();

    }

    /**
     * Holds the armed one-shot timeout; null when none is armed.
     */
    private Timer timer;
    private boolean isTimeOut;

    /**
     * Cancels a pending timeout and clears isTimeOut. It is also the first step of startNewTimer.
     */
    public void stopTimer() {
        isTimeOut = false;
        Log.d("hahha", "+++++++++++++++++++++++++++关闭定时 isTimeOut：" + isTimeOut);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Arms a one-shot 5 second timeout only when no timer exists, so repeated calls do not stack.
     * The task runs on the Timer's own background thread, sets isTimeOut and closes both progress
     * dialogs. timer is not cleared when the task fires, so arming again after a timeout goes
     * through startNewTimer.
     */
    public void startTimer() {
        isTimeOut = false;
        Log.d("hahha", "******************************开启定时 isTimeOut：" + isTimeOut);
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isTimeOut = true;
                    Log.d("hahha", "\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026超时了 isTimeOut：" + isTimeOut);
                    showMsgToaster(getString(R.string.synchar_data_time_out));
                    dismissFlowerProgressDialog();
                    dismissSyncDialog();
                }
            }, 5000);
        }
    }

    /**
     * Restarts the 5 second window from now by cancelling any pending timeout first.
     */
    public void startNewTimer() {
        Log.d("hahha", "---------------------------开启一个【新】的定时");
        stopTimer();
        startTimer();
    }


    /**
     * Loads the next page of records, asking the database for 10 at a time. The no-more-data toast
     * here does not stop the load below.
     */
    public void loadMore() {

        int groupCount = DataSupport.count(SportGroup.class);
        if (groupCount == sportModeDataList.size()) {
            showMsgToaster(getString(R.string.no_more_data));
        }
        // The worker reads a copy of the shown list; the rows it loads are added to the list the
        // adapter holds on the UI thread.
        final List<SportModeData> shownSportModeDataList = new ArrayList<>(sportModeDataList);
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (SportModeData sportModeData : shownSportModeDataList) {
                    Log.d("loadMoreData", "----------------------------------------------------------");
                    Log.d("loadMoreData", "sportModeData---->id=" + sportModeData.getId());
                    Log.d("loadMoreData", "----------------------------------------------------------");

                }
                final List<SportModeData> newData;
                if (shownSportModeDataList.size() > 0) {
                    //列表中最后一条数据的id
                    int lastSportModeDataId = shownSportModeDataList.get(shownSportModeDataList.size() - 1).getId();
                    // Paging continues from the id of the last shown row.
                    newData = SportDataManager.getSportModeDataListByIdLimit(lastSportModeDataId, 10);
                } else {
                    newData = SportDataManager.getSportModeDataListByIdLimit(-1, 10);
                }
                // Back on the main looper, the page is appended and isLoading is released for the
                // next page. The list then jumps to its end and the footer fades out with the
                // success text.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sportModeDataList.addAll(newData);
                        Log.d("loadMoreData", "-----------------------------数据加载：10条  size:" + sportModeDataList.size());
                        sportDataAdapter.notifyDataSetChanged();
                        isLoading = false;
                        lv_sportDetail.setSelection(sportModeDataList.size() - 1);
                        setFootViewState(false, getString(R.string.load_more_success));
                    }
                }, 10);
            }
        }).start();

    }


    /**
     * Always makes the footer visible with the given text. It then either slides the footer in
     * (isUp, while a page is loading) or fades it out (after a load).
     */
    public void setFootViewState(final boolean isUp, String text) {
        footView.setVisibility(View.VISIBLE);
        footView.setText(text);
        if (isUp) {
            // Scrolls list position size - 1 to one footer height below the top. The footer then
            // slides up over 500 ms, from one of its own heights below to its place.
            lv_sportDetail.smoothScrollToPositionFromTop(sportModeDataList.size() - 1, footView.getHeight());
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);// 对应滑动效果
            animation.setDuration(500);
            // 用于对这个动画事件进行监听
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    footView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            footView.startAnimation(animation);
        } else {
            // Fades from fully opaque to transparent over 1 s. When the fade ends, the list
            // scrolls back by 65% of the footer height in 300 ms, for example 39 px for a 60 px
            // footer.
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(1000);
            // 用于对这个动画事件进行监听
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    lv_sportDetail.smoothScrollBy((int) (-footView.getHeight() * 0.65f), 300);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            footView.startAnimation(animation);
        }

    }


    /**
     * Reads today's data on a worker thread and stores it in the app cache for later loadToday
     * calls, then draws it on the UI thread.
     */
    public void loadTodayData() {
        Log.d("load_data", "loadTodayData-开始加载今日数据--------------------------" + sdf.format(new Date()));
        new Thread(new Runnable() {
            @Override
            public void run() {

                todayData = SportDataManager.getTodayData();
                S23Application.getInstance().setTodayData(todayData);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sportDetailChartView.setData(todayData);
                        Log.d("load_data", "loadTodayData-加载今日数据结束--------------------------" + sdf.format(new Date()));
                    }
                });
            }
        }).start();
    }

    /**
     * Only logs visibility changes; no data is reloaded here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            Log.d("qazwsx", "---------相当于Fragment的onResume");

        } else {

            Log.d("qazwsx", "---------相当于Fragment的onPause");

        }


    }


    @Override
    public void onResume() {
        super.onResume();


        // The progress dialog and its arc are created once, on the first resume, and reused after
        // that. showArcProgressDialog and dismissArcProgressDialog depend on them.
        if (mProgressDialog == null) {
            // mArcProgress is looked up inside the new dialog, so the dialog's layout must contain
            // the arc_progress view.
            mProgressDialog = DialogUtils.createProgressDialog(getActivity(), "");
            mArcProgress = (ArcProgress) mProgressDialog.findViewById(R.id.arc_progress);
            mArcProgress.setMax(100);
        }

    }

    /**
     * Only logs show and hide; no data is reloaded here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.d("qazwsx", "Main Fragment show---------相当于Fragment的onResume");
        } else {
            Log.d("qazwsx", "Main Fragment hidden---------相当于Fragment的onPause");
        }
    }

    /**
     * Replaces the shown records with the newest 10 from the database, caches the list in the app
     * and makes the newest record MainActivity's current one. With an empty database the list
     * stays empty, without the placeholder.
     */
    public void loadSportModeDataList() {
        Log.d("load_data", "loadSportModeDataList 开始加载运动数据--------------------------" + sdf.format(new Date()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SportModeData> dbSportModeDataList = SportDataManager.getSportModeDataListByIdLimit(-1, 10);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sportModeDataList.clear();
                        sportModeDataList.addAll(dbSportModeDataList);
                        S23Application.getInstance().setSportModeDataList(sportModeDataList);
                        sportDataAdapter.notifyDataSetChanged();
                        Log.d("load_data", "loadSportModeDataList 加载运动数据结束--------------------------" + sdf.format(new Date()));
                        if (sportModeDataList.size() > 0) {
                            ((MainActivity) activity).setCurrentSportModeData(sportModeDataList.get(0));
                        }

                    }
                });
            }
        }).start();

    }


    /**
     * Resets the screen to no records. The list holds only the placeholder, and todayData becomes
     * null, which is the value the chart is given.
     */
    @Override
    public void clearData() {
        super.clearData();
        sportModeDataList.clear();
        SportModeData sportModeData = new SportModeData();
        sportModeData.setStep(-1);
        sportModeDataList.add(sportModeData);
        sportDataAdapter.notifyDataSetChanged();
        TodayData emptyTodayData = new TodayData();
        emptyTodayData.setStepGoal((AppSP.getStepsGoal()));
        emptyTodayData.setStep(0);
        emptyTodayData.setDistance(0);
        emptyTodayData.setKDistance("0.0");
        emptyTodayData.setKCalorie("0");
        Log.d("sp_setData", "--clearData----------------------------todayData=null");
        todayData = null;
        sportDetailChartView.setData(todayData);
    }
}
