/*
 * Shows a sport track on a Baidu map, with a panel of summary figures and the weather. Points come
 * from the live SportModeData passed to setCurrentSportModeData or, when that is null, from the
 * last SportGroup's SportData rows in LitePal, falling back to today's GeneralData rows. Raw
 * coordinates are integers scaled by 100000. Worker threads started by syncCurrentData and
 * syncRecentData work out steps, distance, average speed, pace and duration, then post to the UI
 * thread to fill the panel, refresh the weather and redraw the track. With fewer than two points,
 * the map turns on device location and follows its fixes instead.
 */
package com.prilavik.s23plus.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.activity.MainActivity;
import com.prilavik.s23plus.constant.MapConstant;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.entity.DataProvider;
import com.prilavik.s23plus.entity.GeneralData;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.entity.SportGroup;
import com.prilavik.s23plus.entity.SportModeData;
import com.prilavik.s23plus.entity.WeatherRespond;
import com.prilavik.s23plus.http.WeatherService;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.utils.MapUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The fragment's state is shared between the UI thread and worker threads. updateTrack,
 * updateCurrentData, updateRecentData and syncWeatherData are synchronized on the fragment itself,
 * so no two of their bodies run at once.
 */
public class BaiduMapFragment extends SuperFragment {

    private static final String TAG = "BaiduMapFragment";

    /**
     * Set in initMap and set back to null in onDestroy. The null check in the location listener
     * depends on that reset.
     */
    private TextureMapView mMapView;
    private MarkerOptions mStartMarkerOptions,mEndMarkerOptions;
    private Marker mStartMarker,mEndMarker;
    private Marker mDefaultStartMarker,mDefaultEndMarker;
    private BaiduMap mBaiduMap;

    private LinearLayout mMapSpeedUpLl,mMapStepsLl;
    private TextView mMapSpeedTopDescTv,mMapStepsTv,mMapSpeedTopTv,mMapDisDescTv,mMapSpeedBottomTv,mMapQualityTv;
    private TextView mMapDisTv,mMapTimeTv,mMapDateTimeTv,mMapPmTv;
    private ImageView mMapWeatherIv;
    private TextView mMapTempTv;
    private BitmapDescriptor mStartIcon,mEndIcon;
    private List<SportData> mLastSportDataList;

    /**
     * One listener object is registered with every LocationClient that updateLocation creates, so
     * fixes from whichever client is running arrive here.
     */
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Replaced on each updateLocation(true), after the previous client is stopped. It is stopped
     * again when location is hidden and in onDestroy.
     */
    private LocationClient mLocClient;

    /**
     * mRecentSportGroup, mRecentGroupId and mRecentSportDataList are rewritten each time
     * getRecentLatLngList or updateRecentData runs. The list is replaced by the query result, not
     * filled in place.
     */
    private int mRecentGroupId;
    private SportGroup mRecentSportGroup;
    private List<SportData> mRecentSportDataList=new ArrayList<>();
    private DataProvider mDataProvider;
    /**
     * Created lazily by getInstance and kept in a static field, so every caller of getInstance
     * shares one fragment and all of its state.
     */
    static BaiduMapFragment instance;
    /**
     * Live data for the sport in progress. Null means no sport is running, which sends
     * getCurrentLatLngList and updateCurrentData to the recorded data instead.
     */
    private SportModeData currentSportModeData;

    /**
     * Stores the new live data, then starts a worker thread that rebuilds the panel and track from
     * it. Passing null makes that thread show the most recent recorded sport instead.
     */
    public void setCurrentSportModeData(SportModeData currentSportModeData) {
        Logger.t("update_data").d("setCurrentSportModeData");
        this.currentSportModeData = currentSportModeData;
        syncCurrentData();
    }

    /**
     * The method is synchronized, so two threads calling this at the same time still get the same
     * single instance.
     */
    public static synchronized BaiduMapFragment getInstance() {
        if(instance == null){
            instance = new BaiduMapFragment();
        }
        return instance;
    }

    /**
     * initMap runs before the panel views are looked up, so the track is drawn first. The panel
     * text is filled later by initData and the sync methods.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Logger.t("BaiduMapFragment").d("initView");
        //初始化地图基本设置
        initMap();

        mMapSpeedUpLl = getViewById(R.id.map_speed_up_ll);
        mMapSpeedTopDescTv = getViewById(R.id.map_speed_top_desc_tv);

        mMapStepsLl  = getViewById(R.id.map_steps_ll);
        mMapSpeedTopTv = getViewById(R.id.map_speed_top_tv);
        mMapStepsTv = getViewById(R.id.map_steps_tv);

        mMapSpeedBottomTv = getViewById(R.id.map_speed_bottom_tv);
        mMapDisDescTv = getViewById(R.id.map_dis_desc_tv);
        mMapDisTv = getViewById(R.id.map_dis_tv);
        mMapTimeTv = getViewById(R.id.map_time_tv);
        mMapDateTimeTv = getViewById(R.id.map_date_time_tv);
        mMapPmTv = getViewById(R.id.map_pm_tv);
        mMapQualityTv = getViewById(R.id.map_quality_tv);
        mMapWeatherIv = getViewById(R.id.map_weather_iv);
        mMapTempTv = getViewById(R.id.map_temp_tv);
        dataDetailView = getViewById(R.id.map_bottom_bar);
        // 拦截底部数据栏的触摸事件，避免传递到地图
        dataDetailView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The bottom data bar. It is held only so that initView can attach the touch listener that
     * consumes every event on it.
     */
    private View dataDetailView;

    /**
     * 初始化地图基本设置
     */
    protected void initMap() {

        //获取地图控件引用
        mMapView = (TextureMapView) getActivity().findViewById(R.id.bmapView);
        // The map view is found in the activity's layout, not in this fragment's view. The
        // activity must therefore already hold bmapView when initView runs. The built-in zoom
        // buttons are hidden, so zooming is done by gesture.
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setZoomGesturesEnabled(true);//手势点击缩放
        uiSettings.setScrollGesturesEnabled(true);//手势滑动 画面移动
        // Location display starts off. updateMapStatus turns it on only when the track to show has
        // fewer than two points.
        mBaiduMap.setMyLocationEnabled(false);
        updateTrack(true);//第一次进入地图默认用户定位
    }

    /**
     * 当前运动轨迹模式获取经纬度
     */
    public synchronized List<LatLng> getCurrentLatLngList() {
        // Returns live points if a sport is in progress, otherwise the points of the most recent
        // recorded sport. The caller gets a new list either way.
        List<LatLng> latLngs;
        if (currentSportModeData != null) {// 现在有运动
            latLngs = new ArrayList<>();
            List<Long> latList = currentSportModeData.getLatList();
            List<Long> lonList = currentSportModeData.getLonList();
            if (latList.size() > 0 && lonList.size() > 0) {
                // Raw values are in units of 1/100000 degree, so 2256096 becomes 22.56096. A point
                // is skipped only when both lat and lng are 0, or when both raw values are -1.
                // lonList is read at every index of latList, so it must be at least as long.
                for (int i = 0; i < latList.size(); i++) {
                    double lat = latList.get(i) / 100000.0;
                    double lng = lonList.get(i) / 100000.0;

                    if( lat!=0 || lng!=0 ) {// 不为特殊值0
                        if(latList.get(i) != -1 || lonList.get(i) != -1) {// 不为特殊值-1
                            latLngs.add(MapUtils.gps2baidu((float) lat, (float) lng));
                        }
                    }
                }
            }

        } else {// 否则显示最后一次运动或默认

            latLngs = getRecentLatLngList();
        }
        return latLngs;
    }

    /**直接获取最近一次的运动 经纬度
     */
    private synchronized List<LatLng> getRecentLatLngList() {
        // Rows are read in date order so the polyline follows time. If a sport group exists but
        // has no rows, the result is empty and today's GeneralData is not consulted. If neither
        // source has data, an empty list is returned.
        List<LatLng> latLngs = new ArrayList<>();
        // This refreshes mRecentSportGroup, mRecentGroupId and mRecentSportDataList as a side
        // effect, which syncWeatherData relies on when it calls this method only for that effect.
        mRecentSportGroup = DataSupport.findLast(SportGroup.class);
        if (mRecentSportGroup != null) {
            mRecentGroupId = mRecentSportGroup.getId();
            mRecentSportDataList.clear();
            mRecentSportDataList = DataSupport.where("groupId=?", String.valueOf(mRecentGroupId)).order("date").find(SportData.class);
            if (mRecentSportDataList.size() > 0) {
                for (SportData sportData : mRecentSportDataList) {
                    double lat = sportData.getLat() / 100000.0;
                    double lng = sportData.getLng() / 100000.0;
                    if( lat!=0 || lng!=0 ) {
                        latLngs.add(MapUtils.gps2baidu((float) lat, (float) lng));
                    }
                }
            }
        }else  if (GeneralData.count(GeneralData.class) > 0) {
            // 一般模式
            // 没有最近的运动群组时，使用一般运动表中今天的数据
            List<GeneralData> generalDataList = new ArrayList<GeneralData>();
            // Today is matched on separate year, month and day columns, each passed as a decimal
            // string. A GeneralData point is skipped only when both coordinates are 0.
            generalDataList.addAll(DataSupport.where("year=? and month=? and day=?", DateTimeUtils.getCurrentYear() + "", DateTimeUtils.getCurrentMonth() + "", DateTimeUtils.getCurrentDay() + "").find(GeneralData.class));
            if (generalDataList.size() > 0) {
                // 如果今天一般模式有运动数据
                for (GeneralData generalData : generalDataList) {
                    double lat = generalData.getLat() / 100000.0;
                    double lng = generalData.getLng() / 100000.0;
                    if( lat!=0 || lng!=0 ) {
                        latLngs.add(MapUtils.gps2baidu((float) lat, (float) lng));
                    }
                }
            }
        }
        return latLngs;
    }

    /**
     * 更新地图的显示状态
     */
    private void updateMapStatus(List<LatLng> latLngs) {

        MapStatusUpdate mapStatusUpdate;

        // At least two points are needed, because one point gives no area to fit. With 0 or 1
        // points, the camera goes to MapConstant.DEFAULT_END_LATLNG at zoom 18 and device location
        // is turned on. Its fixes then recenter the map at zoom 14.
        if (latLngs != null && latLngs.size() >= 2) {// 不是默认值

            updateLocation(false);// 不显示定位

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : latLngs) {
                builder.include(latLng);
            }
            //获取最大区域的位置
            LatLngBounds latLngBounds = builder.build();
            //设置显示最标点到地图
            mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(latLngBounds);
        } else {// 显示定位

            updateLocation(true);// 显示定位

            mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(MapConstant.DEFAULT_END_LATLNG, 18.0f);
        }
        // mBaiduMap is null until initMap has run, and this method can be reached from
        // background threads through drawLine.
        if(mBaiduMap!=null)
        mBaiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * The map and client calls are posted to the UI thread because updateMapStatus can run on a
     * worker thread. When the fragment has no activity, nothing happens, including no stop of a
     * running client.
     */
    private void updateLocation(final boolean showLocation){
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showLocation) {
                    mBaiduMap.setMyLocationEnabled(true);
                    // 定位初始化
                    // The client of an earlier call is stopped first, so only one reports.
                    if (mLocClient != null) {
                        mLocClient.stop();
                    }
                    // The application context is used so the client is not tied to the activity
                    // instance.
                    mLocClient = new LocationClient(getActivity().getApplicationContext());
                    mLocClient.registerLocationListener(myListener);
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true);// 打开gps
                    option.setCoorType("bd09ll"); // 设置坐标类型
                    // Asks for a fix every 8000 ms in bd09ll coordinates, the type the map's
                    // LatLng uses here. requestLocation after start asks for a fix straight away.
                    option.setScanSpan(8000);
                    mLocClient.setLocOption(option);
                    mLocClient.start();
                    mLocClient.requestLocation();
                } else {
                    mBaiduMap.setMyLocationEnabled(false);
                    if (mLocClient != null) {
                        mLocClient.stop();
                    }
                }
            }
        });
    }


    /**
     * 绘制轨迹显示条
     * 及开始结束标志
     */
    protected void drawLine(List<LatLng> latlngs) {
        // updateMapStatus runs first, so the camera moves even when there is no activity and the
        // overlays are skipped. When the activity is present, clear() removes the old track and
        // markers each time. With fewer than two points, the map is then left with no overlays.
        updateMapStatus(latlngs);
        Activity activity = getActivity();
        if (activity != null) {
            //定义Maker坐标点
            //构建Marker图标
            mStartIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_go);
            mEndIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_end);
            List<LatLng> pts= new ArrayList<>();
            //清除地图原先的所有覆盖物
            mBaiduMap.clear();

            if (latlngs!= null && latlngs.size()>=2) {// 不是默认值
                pts.clear();
                pts = latlngs;

                // The start and end markers sit on the first and last points of the list. An
                // anchor of 0.5, 0.5 centers each icon on its point.
                mStartMarkerOptions = new MarkerOptions().position(pts.get(0)).icon(mStartIcon).anchor(0.5f, 0.5f).zIndex(9);
                mEndMarkerOptions = new MarkerOptions().position(pts.get(pts.size() - 1)).icon(mEndIcon).anchor(0.5f, 0.5f).perspective(false).zIndex(9);

                if(mDefaultStartMarker!=null)
                mDefaultStartMarker.remove();
                if(mDefaultEndMarker!=null)
                mDefaultEndMarker.remove();

                // The polyline uses the same list as the markers, so the line runs from the start
                // icon to the end icon in list order.
                mStartMarker= (Marker)mBaiduMap.addOverlay(mStartMarkerOptions);
                mStartMarker.setRotate(mStartMarker.getRotate());
                mEndMarker = (Marker)mBaiduMap.addOverlay(mEndMarkerOptions);
                //设置折线的属性
                OverlayOptions polylineOptions = new PolylineOptions()
                        .width(13)
                        .color(0xAA10E4B4) //半透明轨迹颜色
                        .points(pts);
                //在地图上绘制折线
                mBaiduMap.addOverlay(polylineOptions);
            }
        }
    }

    /**
     * @param isCurrent 是否当前运动数据(手表端实时数据)
     */
    public synchronized void updateTrack(boolean isCurrent) {

        // true prefers live data and falls back to the recent sport. false always reads the recent
        // sport from the database. The result is drawn on the calling thread.
        List<LatLng> latLngs;
        if (isCurrent) {
            latLngs = getCurrentLatLngList();
        } else {
            latLngs = getRecentLatLngList();
        }
        drawLine(latLngs);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view gets the pause and resume calls; onDestroy sets it to null, hence the
        // checks.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.t("BaiduMapFragment").d("onResume");
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Location is stopped and disabled before the map view is destroyed. The view is then set
        // to null so that a late fix reaching the listener returns early.
        if (mLocClient != null)
            mLocClient.stop();
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        // mMapView 销毁后不在处理新接收的位置
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        Logger.t("BaiduMapFragment").d("initData");
        // Fills the panel with placeholder values. It relies on the views already found in
        // initView.
        mDataProvider = new DataProvider();
        // 初始化首页显示的数据
        initHomeMapData();
    }

    /**
     * 同步最近一次的运动的天气数据
     */
    public synchronized void syncWeatherData() {
        // Runs on whichever thread calls it; only the HTTP request itself is queued on a
        // background thread by enqueue.
        getRecentLatLngList();// 刷新最近一次的经纬度数据

        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppSP.getWeatherBaseUrl()).build();
        WeatherService weatherService = retrofit.create(WeatherService.class);

        Map<String, String> weatherParam = new HashMap<>();
        // The request uses the coordinates stored in AppSP, not the track just read. When both are
        // 0, a fixed pair of coordinates is used instead.
        double lat = AppSP.getRecentLat();
        double lng = AppSP.getRecentLng();
        if ( lat == 0 && lng == 0) { // 一次没运动时使用默认坐标
            lat = 22.56096649169922;
            lng = 113.9573745727539;
        }
        // Metric units and three entries are requested. The temperatures are later shown with a ℃
        // label by updateWeatherUI.
        weatherParam.put("lat", String.valueOf(lat));
        weatherParam.put("lon", String.valueOf(lng));
        weatherParam.put("mode", "json");
        weatherParam.put("units", "metric");
        weatherParam.put("cnt", "3");
        weatherParam.put("APPID", "YOUR_OPENWEATHERMAP_APPID");
        weatherParam.put("lang", "zh_cn");

        Logger.t("weather_data").d("weatherParam: " + weatherParam);

        Call<WeatherRespond> call = weatherService.getWeatherInfo(weatherParam);
        // Retrofit on Android delivers onResponse and onFailure on the main thread, which is why
        // updateWeatherUI can touch views directly from here.
        call.enqueue(new Callback<WeatherRespond>() {
            @Override
            public void onResponse(Call<WeatherRespond> call, Response<WeatherRespond> response) {
                if (response.isSuccessful()) {
                    WeatherRespond weatherRespond = response.body();
                    if (weatherRespond != null) {
                        Logger.t("BaiduMapFragment").d("weatherRespond: " + weatherRespond);
                        List<WeatherRespond.ListBean> listBeans = weatherRespond.getList();

                        // The first entry is the default, so the list must hold at least one
                        // entry. The loop then replaces it with any entry whose day of month
                        // equals today's, and the last matching entry wins. Example: entries for
                        // days 14, 15 and 16, with today the 15th, pick the second. The int casts
                        // drop fractions, so 21.8 becomes 21.
                        int recentTempMin = (int) listBeans.get(0).getTemp().getMin();
                        int recentTempMax = (int) listBeans.get(0).getTemp().getMax();
                        String recentWeatherType = listBeans.get(0).getWeather().get(0).getMain();
                        String recentWeatherDesc = listBeans.get(0).getWeather().get(0).getDescription();
                        for (int i = 0; i < listBeans.size(); i++) {
                            long dt = listBeans.get(i).getDt();
                            int day = DateTimeUtils.getDayByTimeStamp(dt);
                            int curDay = DateTimeUtils.getCurrentDay();
                            Logger.t("weather_data").d("day: " + day + ", curDay: " + curDay);
                            if (day == curDay) {
                                recentTempMin = (int) listBeans.get(i).getTemp().getMin();
                                recentTempMax = (int) listBeans.get(i).getTemp().getMax();
                                recentWeatherType = listBeans.get(i).getWeather().get(0).getMain();
                                recentWeatherDesc = listBeans.get(i).getWeather().get(0).getDescription();
                            }
                        }
                        // The description is in Chinese because lang is zh_cn. The checks run in
                        // order and the first match wins, so later, more specific rules are hidden
                        // by earlier ones; rule 9 leaves thunder showers (雷) to rule 10. If no
                        // rule matches, the value stays 0, which updateWeatherUI shows with the
                        // same icon as type 1.
                        int weatherType = 0;
                        // Examples, with a main type other than Clouds: 小雨 reaches rule 5; 大雪
                        // passes every rain rule and gets 13; 冰雹 has no 雨, so it skips rule 14 and
                        // gets 15. When the main type is Clouds, rule 2 fires even for a
                        // description containing 阴.
                        if (recentWeatherDesc.contains("晴") && !recentWeatherDesc.contains("云")) {
                            weatherType = 1;
                        } else if (recentWeatherType.equals("Clouds") ||
                                (recentWeatherDesc.contains("晴") && recentWeatherDesc.contains("云"))) {
                            weatherType = 2;
                        } else if (recentWeatherDesc.contains("阴")) {
                            weatherType = 3;
                        } else if (recentWeatherDesc.contains("台")) {
                            weatherType = 4;
                        } else if (recentWeatherDesc.contains("小") && recentWeatherDesc.contains("雨")) {
                            weatherType = 5;
                        } else if (recentWeatherDesc.contains("中") && recentWeatherDesc.contains("雨")) {
                            weatherType = 6;
                        } else if (recentWeatherDesc.contains("大") && recentWeatherDesc.contains("雨")) {
                            weatherType = 7;
                        } else if (recentWeatherDesc.contains("暴") && recentWeatherDesc.contains("雨")) {
                            weatherType = 8;
                        } else if (recentWeatherDesc.contains("阵") && recentWeatherDesc.contains("雨") && !recentWeatherDesc.contains("雷")) {
                            weatherType = 9;
                        } else if (recentWeatherDesc.contains("雷") && recentWeatherDesc.contains("阵") && recentWeatherDesc.contains("雨")) {
                            weatherType = 10;
                        } else if (recentWeatherDesc.contains("雨") && recentWeatherDesc.contains("雪")) {
                            weatherType = 11;
                        } else if (recentWeatherDesc.contains("小") && recentWeatherDesc.contains("雪")) {
                            weatherType = 12;
                        } else if (recentWeatherDesc.contains("大") && recentWeatherDesc.contains("雪")) {
                            weatherType = 13;
                        } else if (recentWeatherDesc.contains("雨") && recentWeatherDesc.contains("冰")) {
                            weatherType = 14;
                        } else if (recentWeatherDesc.contains("冰雹")) {
                            weatherType = 15;
                        }
                        //保存天气数据
                        AppSP.setWeatherType(weatherType);
                        // The saved values persist across calls, and updateWeatherUI reads them
                        // back. These three settings are the only link between this callback and
                        // the panel.
                        AppSP.setTempMin(recentTempMin);
                        AppSP.setTempMax(recentTempMax);
                        updateWeatherUI();
                    }
                }
            }

            // A failed request changes nothing, so the panel keeps the last stored weather.
            @Override
            public void onFailure(Call<WeatherRespond> call, Throwable t) {

            }
        });
    }

    /**
     * 开启子线程，更新最近一次的运动UI信息
     */
    public synchronized void syncRecentData(){
        // The synchronized lock covers only the start of the thread. The work then runs under its
        // own lock inside updateRecentData.
        new Thread(new RecentDataRunnable()).start();
    }

    /**
     * 开启子线程，更新当前运动UI信息
     */
    private void syncCurrentData(){
        // Each call starts a new thread. Those threads take turns on the lock of
        // updateCurrentData, so a burst of updates is applied one at a time in lock order.
        new Thread(new CurrentDataRunnable()).start();
    }

    /**
     * Runs on a worker thread; once the fragment has left its activity there is nothing to show
     * the data on, and it returns.
     */
    public synchronized void updateCurrentData(){
        // Works out the panel figures from the live data on this worker thread. It then posts the
        // view updates and the redraw to the UI thread. With no live data, it defers to
        // updateRecentData.
        Logger.t("BaiduMapFragment").d("currentSportModeData: " + currentSportModeData);
        Logger.t("update_data").d("updateCurrentData");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        int finalSportMode;
        int steps;
        float avgSpeed;
        int distance=0;
        String pace;
        String startTime;
        String sportTime;
        int weatherType;
        int tempMin;
        int tempMax;
        if (currentSportModeData != null) {
            finalSportMode = currentSportModeData.getSportMode();
            // Points are filtered with the same rules as in getCurrentLatLngList.
            List<LatLng> latLngs = new ArrayList<>();
            List<Long> latList = currentSportModeData.getLatList();
            List<Long> lonList = currentSportModeData.getLonList();
            if (latList.size() > 0 && lonList.size() > 0) {
                for (int i = 0; i < latList.size(); i++) {
                    double lat = latList.get(i) / 100000.0;
                    double lng = lonList.get(i) / 100000.0;
                    if (lat != 0 || lng != 0) {// 不为特殊值0
                        if ((latList.get(i) != -1) || lonList.get(i) != -1) {// 不为特殊值-1
                            latLngs.add(MapUtils.gps2baidu((float) lat, (float) lng));
                        }
                    }
                }
            }

            steps = currentSportModeData.getStep();
            List<Integer> speeds = currentSportModeData.getPaceList();
            // Zero entries are left out of both the sum and the count. Example: [0, 850, 900]
            // gives 1750 / 2 = 875, which becomes 8.75 after the division by 100. If every entry
            // is 0 or the list is empty, the speed is 0.
            int zeroCount = 0;
            int totalSpeed = 0;
            for (int speed : speeds) {
                if (speed == 0) {
                    zeroCount++;
                    continue;
                }
                totalSpeed += speed;
            }

            if (speeds.size() - zeroCount <= 0) {
                avgSpeed = 0;
            } else {
                // This is integer division before the float assignment, so any remainder is
                // dropped: 1751 / 2 gives 875.
                avgSpeed = totalSpeed / (speeds.size() - zeroCount);
            }

            int avgS = (int) avgSpeed;

            // The pace list is in hundredths of the km/h value shown. Unit type 2 converts the
            // result to miles.
            avgSpeed = avgSpeed / 100f;

            if (AppSP.getUnitType() == 2) {
                avgSpeed = DataUtils.km2mi(avgSpeed);
            }

            // Mode 1 uses the step-based distance, and modes 2 and 3 use the GPS distance. Any
            // other mode leaves the distance at 0.
            if (finalSportMode == 1) {
                // 室内跑
                distance = currentSportModeData.getDistance();
            } else if (finalSportMode == 2 || finalSportMode == 3) {
                // 室外跑、户外骑
                distance = currentSportModeData.getGpsDistance();
            }

            // avgS is taken before the division and the mile conversion, so the pace is always
            // built from the kilometre value times 10, e.g. 875 gives 8750.
            pace = DataUtils.speed2Pace(avgS * 10);

            long startTimeStamp = currentSportModeData.getStartDate();
            long endTimeStamp = currentSportModeData.getEndDate();
            // The duration is the end timestamp minus the start timestamp, formatted by secToTime.
            sportTime = DateTimeUtils.secToTime(activity, endTimeStamp - startTimeStamp);
            weatherType = currentSportModeData.getWeatherType();
            tempMax = currentSportModeData.getTemperatureMax();
            tempMin = currentSportModeData.getTemperatureMin();

            Logger.t("BaiduMapFragment").d("sportMode: " + finalSportMode +
                    "\nsteps: " + steps + ", avgSpeed: " + avgSpeed +
                    "\ndistance: " + distance +
                    "\npace: " + pace +
                    "\nsportTime: " + sportTime +
                    "\nweahterType: " + weatherType + ", tempMin: " + tempMin + ", tempMax: " + tempMax);
            Logger.t("weather_data").d("weahterType: " + weatherType + ", tempMin: " + tempMin + ", tempMax: " + tempMax);

            startTime = DateTimeUtils.timeStamp2String(startTimeStamp, "yyyy-MM-dd HH:mm");

            final int finalDistance = distance;
            final float finalAvgSpeed = avgSpeed;
            // A weather type above 0 means the watch supplied weather, and it is stored as is.
            // Otherwise a request is made. syncWeatherData locks the same fragment, and Java
            // monitors are reentrant, so this nested call does not block.
            if (weatherType > 0) {
                // 如果历史数据天气有值
                AppSP.setWeatherType(weatherType);
                AppSP.setTempMin(tempMin);
                AppSP.setTempMax(tempMax);
            } else {
                // 如果历史数据天气值为0
                // 那么请求网络更新
                syncWeatherData();
            }
            // Everything that touches views or overlays runs here on the UI thread. The locals it
            // uses are never reassigned, so the runnable can capture them.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSportDataUI(finalSportMode, steps, finalAvgSpeed, finalDistance, pace, startTime, sportTime);

                    updateWeatherUI();

                    drawLine(latLngs);
                }
            });


        } else {
            // 如果正在查看当前数据界面,而突然运动却中断了，那么数据查询运动群组数据库
            updateRecentData();
        }
    }

    /**
     * 更新UI最近一次的运动UI信息
     */
    public synchronized void updateRecentData() {
        // When neither source has data, the defaults below are shown: 0 values, "0" strings, and a
        // start time formatted from timestamp 0.
        Logger.t("update_data").d("updateRecentData");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        int sportMode = 0;
        int steps = 0;
        int avgSpeed = 0;
        int distance = 0;
        String pace = "0";
        String startTime;
        String sportTime = "0";
        int weatherType = 0;
        int tempMax = 0;
        int tempMin = 0;

        long startTimeStamp = 0;

        mRecentSportGroup = DataSupport.findLast(SportGroup.class);
        List<LatLng> latLngs = new ArrayList<>();

        if (mRecentSportGroup != null) {
            mRecentGroupId = mRecentSportGroup.getId();
            mRecentSportDataList.clear();
            mRecentSportDataList = DataSupport.where("groupId=?", String.valueOf(mRecentGroupId)).order("date").find(SportData.class);
            if (mRecentSportDataList.size() > 0) {
                Logger.t("BaiduMapFragment").d("mRecentSportDataList: " + mRecentSportDataList);

                // Rows with a date of 0 are left out of the min and max, so the duration spans
                // only rows with a real timestamp.
                long recentStartTime = DataSupport.where("groupId=? and date>0", String.valueOf(mRecentGroupId)).min(SportData.class, "date", long.class);
                long recentEndTime = DataSupport.where("groupId=? and date>0", String.valueOf(mRecentGroupId)).max(SportData.class, "date", long.class);

                startTimeStamp = recentStartTime;
                // The sport mode and temperatures come from the last row in date order. The
                // weather type comes from the first row.
                sportMode = mRecentSportDataList.get(mRecentSportDataList.size() - 1).getSportMode();
                tempMin = mRecentSportDataList.get(mRecentSportDataList.size() - 1).getTemperatureMin();
                tempMax = mRecentSportDataList.get(mRecentSportDataList.size() - 1).getTemperatureMax();
                int speedZeroCount = 0;
                int totalSpeed = 0;

                for (SportData sportData : mRecentSportDataList) {
                    double lat = sportData.getLat() / 100000.0;
                    double lng = sportData.getLng() / 100000.0;
                    if( lat!=0 || lng!=0  ){// 不为特殊值0
                        latLngs.add(MapUtils.gps2baidu((float) lat, (float) lng));
                    }
                }

                // Steps and distance add up over every row. A mode outside 1 to 3 adds no
                // distance.
                for (SportData sportData : mRecentSportDataList) {
                    steps += sportData.getStep();
                    int speed = sportData.getPace();
                    if (sportMode == 1) {
                        // 室内跑模式
                        distance += sportData.getStepDistance();
                    } else if (sportMode == 2 || sportMode == 3) {
                        // 室外跑和户外骑行
                        distance += sportData.getGpsDistance();
                    }
                    if (speed == 0) {
                        speedZeroCount++;
                    } else {
                        totalSpeed += speed;
                    }
                }

                // Zero paces are not counted. Example: 4 rows with paces 0, 800, 900 and 1000 give
                // 2700 / 3 = 900. With no non-zero pace, the speed is 0.
                if (mRecentSportDataList.size() - speedZeroCount <= 0) {
                    avgSpeed = 0;
                } else {
                    avgSpeed = totalSpeed / (mRecentSportDataList.size() - speedZeroCount);
                }


                pace = DataUtils.speed2Pace(avgSpeed * 10);

                sportTime = DateTimeUtils.secToTime(activity, recentEndTime - recentStartTime);

                // Only the first row's weather decides whether the stored weather is used or a
                // request is made.
                weatherType = mRecentSportDataList.get(0).getWeatherType();
            }
        } else if (GeneralData.count(GeneralData.class) > 0) {
            // 一般模式
            // 没有最近的运动群组时，使用一般运动表中今天的数据
            List<GeneralData> generalDataList = new ArrayList<GeneralData>();
            // This query has no order clause, so the rows come back in whatever order the database
            // returns them.
            generalDataList.addAll(DataSupport.where("year=? and month=? and day=?", DateTimeUtils.getCurrentYear() + "", DateTimeUtils.getCurrentMonth() + "", DateTimeUtils.getCurrentDay() + "").find(GeneralData.class));

            if (generalDataList.size() > 0) {// 如果今天一般模式有运动数据

                // The start and end are the first and last rows as returned, not a min and max.
                // Their difference gives the duration.
                long recentStartTime = generalDataList.get(0).getDate();
                long recentEndTime = generalDataList.get(generalDataList.size() - 1).getDate();

                Logger.t("BaiduMapFragment").d(
                        "recentStartTime: " + recentStartTime + ", format: " + DateTimeUtils.timeStamp2String(recentStartTime, "yyyy/MM/dd HH:mm:ss") + "\n" +
                                "recentEndTime: " + recentEndTime + ", format: " + DateTimeUtils.timeStamp2String(recentEndTime, "yyyy/MM/dd HH:mm:ss")
                );

                startTimeStamp = recentStartTime;
                // The mode and temperatures come from the first row here, while the sport-group
                // path uses its last row.
                sportMode = generalDataList.get(0).getSportMode();
                tempMin = generalDataList.get(0).getTemperatureMin();
                tempMax = generalDataList.get(0).getTemperatureMax();
                int speedZeroCount = 0;
                int totalSpeed = 0;
                for (GeneralData generalData : generalDataList) {
                    double lat = generalData.getLat() / 100000.0;
                    double lng = generalData.getLng() / 100000.0;
                    if( lat!=0 || lng!=0 ){// 不为特殊值0
                        latLngs.add(MapUtils.gps2baidu((float) lat, (float) lng));
                    }
                }
                // Only rows with a location count toward steps, distance and speed, and the
                // divisor below counts them alone (latLngs holds one point for each of them).
                // Mode 0 is also counted as GPS distance here, unlike in the sport-group path.
                for (GeneralData generalData : generalDataList) {
                    double lat = generalData.getLat() / 100000.0;
                    double lng = generalData.getLng() / 100000.0;
                    if (lat != 0 || lng != 0) {// 不为特殊值0
                        steps += generalData.getStep();
                        int speed = generalData.getPace();
                        if (sportMode == 1) {
                            // 室内跑模式
                            distance += generalData.getStepDistance();
                        } else if (sportMode == 0
                                || sportMode == 2
                                || sportMode == 3) {
                            distance += generalData.getGpsDistance();
                        }
                        if (speed == 0) {
                            speedZeroCount++;
                        } else {
                            totalSpeed += speed;
                        }
                    }
                }

                // latLngs counts exactly the rows that passed the location filter, so the divisor
                // matches the rows that were summed.
                if (latLngs.size() - speedZeroCount <= 0) {
                    avgSpeed = 0;
                } else {
                    avgSpeed = totalSpeed / (latLngs.size() - speedZeroCount);
                }
                pace = DataUtils.speed2Pace(avgSpeed * 10);

                sportTime = DateTimeUtils.secToTime(activity, recentEndTime - recentStartTime);

                weatherType = generalDataList.get(0).getWeatherType();
            }
        }


        // This applies to both data sources; the int cast keeps whole hundredths after converting
        // to miles.
        if (AppSP.getUnitType() == 2) {
            avgSpeed = (int) DataUtils.km2mi(avgSpeed);
        }

        // With no data, startTimeStamp is still 0, and that value is what gets formatted.
        startTime = DateTimeUtils.timeStamp2String(startTimeStamp, "yyyy-MM-dd HH:mm");

        Logger.t("BaiduMapFragment").d("sportMode: " + sportMode +
                "\nsteps: " + steps + ", avgSpeed: " + avgSpeed +
                "\ndistance: " + distance +
                "\npace: " + pace +
                "\nsportTime: " + sportTime +
                "\nweahterType: " + weatherType + ", tempMin: " + tempMin + ", tempMax: " + tempMax);
        final int finalSportMode = sportMode;
        final int finalSteps = steps;
        // The average is kept in hundredths; the panel shows km/h (or mph), as in the live path.
        final float finalAvgSpeed = avgSpeed / 100f;
        // The distance is passed to the panel as a whole number. updateSportDataUI picks its unit
        // label and formatDistance renders it.
        final int finalDistance = distance;
        final String finalPace = pace;
        final String finalSportTime = sportTime;
        // The weather is handled as in updateCurrentData. A stored type above 0 skips the network
        // request.
        if (weatherType > 0) {
            // 如果历史数据天气有值
            AppSP.setWeatherType(weatherType);
            AppSP.setTempMin(tempMin);
            AppSP.setTempMax(tempMax);
        } else {
            // 如果历史数据天气值为0
            // 那么请求网络更新
            syncWeatherData();
        }
        // The panel, the weather view and the track are updated together on the UI thread, in that
        // order.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSportDataUI(finalSportMode, finalSteps, finalAvgSpeed, finalDistance, finalPace, startTime, finalSportTime);

                updateWeatherUI();
                drawLine(latLngs);
            }
        });
    }


    /**
     * 更新地图首页运动数据UI
     */
    private void updateSportDataUI(int sportMode, int steps, float avgSpeed, int distance, String pace, String startTime, String time) {

        // Returns without changes when the listed views are not yet found. mMapDateTimeTv and
        // mMapSpeedTopDescTv are used without that check.
        if (mMapSpeedUpLl == null || mMapStepsLl == null || mMapStepsTv == null || mMapSpeedTopTv == null || mMapDisDescTv == null || mMapDisTv == null || mMapSpeedBottomTv == null || mMapTimeTv == null) {
            return;
        }
        mMapDateTimeTv.setText(startTime);
        // Modes 1 and 2 show steps, and mode 3 shows speed with a km/h or mph label. Other modes
        // keep whichever block was visible before.
        switch (sportMode) {
            case 1:
            case 2:
                mMapSpeedUpLl.setVisibility(View.GONE);
                mMapStepsLl.setVisibility(View.VISIBLE);
                mMapStepsTv.setText(String.valueOf(steps));
                break;
            case 3:
                mMapSpeedUpLl.setVisibility(View.VISIBLE);
                mMapStepsLl.setVisibility(View.GONE);
                if (AppSP.getUnitType() == 1) {
                    mMapSpeedTopDescTv.setText(R.string.unit_km_hour);
                } else {
                    mMapSpeedTopDescTv.setText(R.string.unit_mile_hour);
                }
                mMapSpeedTopTv.setText(String.format(DataUtils.decimal2Point(avgSpeed, 1)));
                break;
            default:
                break;
        }
        // In mile units the label is always miles. Otherwise 850 shows the metre label and 1200
        // the kilometre label, the switch happening at 1000.
        if (AppSP.getUnitType() == 2) {
            mMapDisDescTv.setText(R.string.dis_desc_mile);
        } else {
            if (distance >= 1000) {
                mMapDisDescTv.setText(R.string.dis_desc_km);
            } else {
                mMapDisDescTv.setText(R.string.dis_desc_m);
            }
        }

        // The distance value goes to formatDistance unchanged. That call decides how it is scaled
        // for the label chosen above.
        mMapDisTv.setText(DataUtils.formatDistance(distance));
        mMapSpeedBottomTv.setText(pace);
        mMapTimeTv.setText(time);
    }

    /**
     * 初始化首页的默认运动数据
     */
    private void initHomeMapData() {
        //运动数据UI  默认值--> 无运动数据
        mMapDateTimeTv.setText(DateTimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm"));

        // 天气 默认数据 --> 无运动数据
        mMapWeatherIv.setImageResource(R.drawable.weather_sunny);
        // These placeholders stay until a sync thread posts real figures. The weather icon here is
        // a separate drawable from the ones updateWeatherUI uses.
        mMapTempTv.setText("0/0℃");

        //显示室内默认值
        mMapSpeedUpLl.setVisibility(View.GONE);
        mMapStepsLl.setVisibility(View.VISIBLE);
        mMapSpeedTopTv.setText(String.valueOf(0));

        mMapStepsTv.setText("0");
        mMapSpeedBottomTv.setText("0");
        mMapDisTv.setText(String.valueOf(0));
        mMapTimeTv.setText("0");
    }

    /**
     * Lets syncRecentData run updateRecentData, database queries included, off the UI thread.
     */
    private class RecentDataRunnable implements Runnable{

        @Override
        public void run() {
            updateRecentData();
        }
    }
    /**
     * After the update, this clears the activity's current-data flag. The cast requires the host
     * activity to be a MainActivity.
     */
    private class CurrentDataRunnable implements Runnable{

        @Override
        public void run() {
            updateCurrentData();
            // getActivity can turn null while the update runs, so it is read again here before
            // use.
            Activity activity = getActivity();
            if (activity != null) {
                ((MainActivity) activity).setCurrentData(false);
            }
        }
    }
    /** 更新天气UI */
    private void updateWeatherUI() {
        // Must run on the UI thread. Every caller in this class reaches it through runOnUiThread
        // or the Retrofit callback. It returns early if the views are not yet found.
        if(mMapWeatherIv==null || mMapTempTv==null){
            return;
        }
        // The type comes from AppSP, as saved by syncWeatherData or from the sport data. It is not
        // passed in.
        int weatherType = AppSP.getWeatherType();
        int weatherIcon;
        // Types 1 to 15 match the codes set in syncWeatherData, and types 10 to 15 use the
        // hex-numbered icons 0a to 0f. Any other value, including 0, shows icon 01.
        switch (weatherType) {
            case 1:
                weatherIcon = R.drawable.icon_weather_01;
                break;
            case 2:
                weatherIcon = R.drawable.icon_weather_02;
                break;
            case 3:
                weatherIcon = R.drawable.icon_weather_03;
                break;
            case 4:
                weatherIcon = R.drawable.icon_weather_04;
                break;
            case 5:
                weatherIcon = R.drawable.icon_weather_05;
                break;
            case 6:
                weatherIcon = R.drawable.icon_weather_06;
                break;
            case 7:
                weatherIcon = R.drawable.icon_weather_07;
                break;
            case 8:
                weatherIcon = R.drawable.icon_weather_08;
                break;
            case 9:
                weatherIcon = R.drawable.icon_weather_09;
                break;
            case 10:
                weatherIcon = R.drawable.icon_weather_0a;
                break;
            case 11:
                weatherIcon = R.drawable.icon_weather_0b;
                break;
            case 12:
                weatherIcon = R.drawable.icon_weather_0c;
                break;
            case 13:
                weatherIcon = R.drawable.icon_weather_0d;
                break;
            case 14:
                weatherIcon = R.drawable.icon_weather_0e;
                break;
            case 15:
                weatherIcon = R.drawable.icon_weather_0f;
                break;
            default:
                weatherIcon = R.drawable.icon_weather_01;
        }
        // The temperatures are shown as min/max, e.g. 18 and 26 give "18/26℃".
        int tempMin = AppSP.getTempMin();
        int tempMax = AppSP.getTempMax();
        mMapWeatherIv.setImageResource(weatherIcon);
        mMapTempTv.setText(tempMin + "/" + tempMax + "℃");
    }

    /**
     * Once the map has loaded, the camera is fitted again using the same points as
     * updateTrack(true). The overlays are not redrawn.
     */
    @Override
    protected void initEvent() {
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // 地图加载完成后，更新地图显示状态
                updateMapStatus(getCurrentLatLngList());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_baidu_map;
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Each fix sets the location marker with a fixed direction of 100 and animates the camera
         * to that point at zoom 14. So while location is on, the map recenters about every 8000
         * ms.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            //mapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;

            // 设置定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // The fix is already in bd09ll, as requested in updateLocation, so it is used without
            // the conversion applied to the track points.
            mBaiduMap.setMyLocationData(locData);//设置定位数据
            //地图缩放等级
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom
                    (new LatLng(location.getLatitude(), location.getLongitude()), 14);
            //更新视图到该点位置中心
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }

    }

    /**
     * Returns null until initMap has run.
     */
    public BaiduMap getBaiduMap() {
        return mBaiduMap;
    }

}
