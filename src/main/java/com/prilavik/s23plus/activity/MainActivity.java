/*
 * Runs the main screen: a title bar over a two-page pager, with a left sliding menu built in
 * processLogic. Title bar clicks and page changes keep menuType equal to the pager position, and
 * the right title button uses it to either open TodayDataActivity or start a share.
 * AppSP.getMapsType() picks the map fragment at each use: 2 selects the Google one and any other
 * value the Baidu one. Sharing builds its text on a worker thread, snapshots the map and overlays
 * the window content in mergeBitmap, and a share target chosen before that snapshot exists waits
 * in mPendingShare. Two back presses within two seconds end the process.
 */
package com.prilavik.s23plus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.maps.GoogleMap;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.adapter.MainPagerAdapter;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.core.AppDataParse;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.ApplicationManager;
import com.prilavik.s23plus.core.BaseSlidingMenuActivity;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.entity.SportModeData;
import com.prilavik.s23plus.fragment.BaiduMapFragment;
import com.prilavik.s23plus.fragment.GoogleMapFragment;
import com.prilavik.s23plus.fragment.MainFragment;
import com.prilavik.s23plus.fragment.MenuFragment;
import com.prilavik.s23plus.fragment.TestFragment;
import com.prilavik.s23plus.utils.BitmapUtils;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.utils.DisplayUtils;
import com.prilavik.s23plus.widget.CustomViewPager;
import com.prilavik.s23plus.widget.DialogUtils;
import com.prilavik.s23plus.widget.TitleBarLayout;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseSlidingMenuActivity {
    public static final String LAST_FRAGMENT = "mLastFragment";
    private static final String TAG = "MainActivity";
    protected FragmentManager fm;
    protected FragmentTransaction ts;
    private MainPagerAdapter mainPagerAdapter;
    private TitleBarLayout titleBarLayout;
    private CustomViewPager viewPager;
    private BleFactory mBleFactory;
    private BaiduMapFragment mBaiduMapFragment;
    private GoogleMapFragment mGoogleMapFragment;
    private MainFragment sportDetailFragment;
    private TestFragment testFragment;
    /**
     * Holds a MenuType value. It is also read from and passed to the pager's current item, so
     * MENU_CHART and MENU_SHARE must stay equal to page positions 0 and 1.
     */
    private int menuType;
    private SportModeData currentSportModeData;
    private Fragment mLastFragment;

    /**
     * Null until the first snapshot reaches mergeBitmap; each later snapshot replaces it, and
     * share reads the latest one.
     */
    private Bitmap mMapBitmap;
    // A share target picked before the first map snapshot was back, shared once it is.
    private Runnable mPendingShare;

    private boolean isScrolled = false;

    private List<SportData> mCurrentSportDataList = new ArrayList<>();

    private MenuFragment leftMenuFragment;
    private SlidingMenu menu;

    String shareContent; //分享的文字内容

    /**
     * Becomes true in setRadioButtonChecked; while it is false, switching to the share page starts
     * a recent-data sync.
     */
    private boolean mIsCurrentData;

    private Bitmap mShareBitmap;

    private Bitmap mBackgroundBitmap;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBarLayout = (TitleBarLayout) findViewById(R.id.titleBar);
        viewPager = (CustomViewPager) findViewById(R.id.chart_container);
    }

    /**
     * The sync runs on a new thread, and the map fragment it calls is chosen when that thread
     * runs, not when this method is called.
     */
    public void syncRecentData() {
        new Thread(new SyncRecentDataRunnable()).start();
    }

    @Override
    protected void setListener() {
        titleBarLayout.setTitleBarListener(new TitleBarLayout.TitleBarCheckedListener() {
            @Override
            public void leftClick() {
                // Only the chart page allows swiping; onPageSelected turns it off again once the
                // share page is selected.
                menuType = MenuType.MENU_CHART;
                viewPager.setCanScroll(true);
                viewPager.setCurrentItem(0);
                titleBarLayout.setRightImageViewRes(R.drawable.icon_chart);
            }

            @Override
            public void rightClick() {
                Logger.t("update_data").d("rightClick");
                menuType = MenuType.MENU_SHARE;
                viewPager.setCurrentItem(1);
                titleBarLayout.setRightImageViewRes(R.drawable.icon_share);
                // Skipped once setRadioButtonChecked or setCurrentData(true) has marked the shown
                // data as current.
                if (!mIsCurrentData) {
                    syncRecentData();
                }
                mainPagerAdapter.notifyDataSetChanged();
            }
        });
        titleBarLayout.setLRListener(new TitleBarLayout.LRbuttonClickListener() {
            @Override
            public void btnLeftClick() {
                menu.showMenu();
            }

            @Override
            public void btnRightClick() {
                // The same button opens today's data on the chart page and shares on any other,
                // going by menuType.
                if (menuType == MenuType.MENU_CHART) {
                    startActivity(new Intent(MainActivity.this, TodayDataActivity.class));
                } else {
                    share();
                }
            }

            @Override
            public void btnRightOtherClick() {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // menuType follows the pager's current item even mid-drag, so a partial swipe that
                // snaps back leaves it unchanged.
                menuType = viewPager.getCurrentItem();
            }

            @Override
            public void onPageSelected(int position) {
                menuType = viewPager.getCurrentItem();
                // For position 0 the left button is checked and swiping is on; for position 1 the
                // right one is checked and swiping is off, so leaving the share page goes through
                // the title bar.
                titleBarLayout.setButtonChecked((position == MenuType.MENU_CHART));
                viewPager.setCanScroll((position == MenuType.MENU_CHART));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("qazwsx", "------------------------------onResume 1");
        // Null only before processLogic has run; after that, today's data is reloaded on every
        // resume.
        if (sportDetailFragment != null)
            sportDetailFragment.refreshTodayData();
        // Returns to the page recorded in menuType, for example 1 if the user left from the share
        // page.
        viewPager.setCurrentItem(menuType);
        Log.d("qazwsx", "------------------------------onResume 2");
        // leftMenuFragment is created in processLogic through initLeftMenu, so this relies on
        // processLogic having run before the first onResume.
        leftMenuFragment.updateBindMenu();
    }

    /**
     * Only the fragment for the current map type receives the data; it is created through
     * getInstance if it does not exist yet.
     */
    public void setRadioButtonChecked(Boolean isLeft, SportModeData sportModeData) {
        Logger.t("update_data").d("setRadioButtonChecked");
        mIsCurrentData = true;
        titleBarLayout.setButtonChecked(isLeft);
        currentSportModeData = sportModeData;
        if (AppSP.getMapsType() == 2) {
            if (mGoogleMapFragment == null) {
                mGoogleMapFragment = GoogleMapFragment.getInstance();
            }
            mGoogleMapFragment.setCurrentSportModeData(sportModeData);
        } else {
            if (mBaiduMapFragment == null) {
                mBaiduMapFragment = BaiduMapFragment.getInstance();
            }
            mBaiduMapFragment.setCurrentSportModeData(sportModeData);
        }
    }

    public void setCurrentSportModeData(SportModeData sportModeData) {
        currentSportModeData = sportModeData;
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        Log.d("qazwsx", "------------------------------processLogic 1");
        initLeftMenu();
        fm = getSupportFragmentManager();
        menuType = MenuType.MENU_CHART;
        mBleFactory = BleFactory.getInstance();
        mBaiduMapFragment = BaiduMapFragment.getInstance();
        mGoogleMapFragment = GoogleMapFragment.getInstance();
        sportDetailFragment = MainFragment.getInstance();
        mainPagerAdapter = new MainPagerAdapter(fm);
        viewPager.setAdapter(mainPagerAdapter);
        viewPager.setCurrentItem(0);
        Log.d("qazwsx", "------------------------------processLogic 2");
        //天气5s之后再同步
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mApp.syncWeatherData(true);
            }
        }, 5000);
    }

    @Override
    protected void changeMapType() {
        Log.d("changeMapType", "changeMapType- 地图类型：" + ((AppSP.getMapsType() == 1) ? "百度" : "谷歌"));
        mainPagerAdapter = new MainPagerAdapter(fm);
        viewPager.setAdapter(mainPagerAdapter);
    }

    private void initLeftMenu() {
        // Kept in a field because onResume calls updateBindMenu on it.
        leftMenuFragment = new MenuFragment();
        setBehindContentView(R.layout.left_menu_frame);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_left_menu_frame, leftMenuFragment)
                .commit();
        // 实例化滑动菜单对象
        menu = getSlidingMenu();
        //设置滑动菜单的模式为左侧显示
        menu.setMode(SlidingMenu.LEFT);
        //设置滑动模式，边沿滑动（SlidingMenu.TOUCHMODE_MARGIN） 或者全屏滑动（SlidingMenu.TOUCHMODE_FULLSCREEN）
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // 设置阴影图片的宽度
        menu.setShadowWidthRes(R.dimen.shadow_width);
        // 设置阴影图片
        menu.setShadowDrawable(R.drawable.shadow);
        //距离左右的距离
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置渐入渐出效果的值
        menu.setFadeDegree(0.35f);
        //在动画过程中绘制背景
        menu.setSecondaryShadowDrawable(R.drawable.shadow);
    }

    /**
     * Flag 0 shows sportDetailFragment and flag 1 shows testFragment. Each is added to
     * content_view only once and attached again if it is detached, and any other flag just hides
     * the visible ones. commitAllowingStateLoss lets this run after the state is saved without
     * throwing.
     */
    public void showFragment(int fragmentFlag) {
        ts = fm.beginTransaction();
        hideFragments(ts);
        if (fragmentFlag == 0) {
            titleBarLayout.setRightImageViewRes(R.drawable.icon_chart);
            if (sportDetailFragment == null) {
                sportDetailFragment = MainFragment.getInstance();
            }
            if (!sportDetailFragment.isAdded()) {
                ts.add(R.id.content_view, sportDetailFragment, "sportDataDetail");
            }

            if (sportDetailFragment.isDetached()) {
                ts.attach(sportDetailFragment);
            }
            ts.show(sportDetailFragment);
        } else if (fragmentFlag == 1) {
            titleBarLayout.setRightImageViewRes(R.drawable.icon_share);
            if (testFragment == null) {
                testFragment = TestFragment.getInstance();
            }
            if (!testFragment.isAdded()) {
                ts.add(R.id.content_view, testFragment, "baidumap");
            }
            if (testFragment.isDetached()) {
                ts.attach(testFragment);
            }
            ts.show(testFragment);
        }
        ts.commitAllowingStateLoss();
    }

    /**
     * Hides only the fragments that exist and are visible, testFragment among them, since
     * showFragment can show it.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (sportDetailFragment != null && !sportDetailFragment.isHidden()) {
            ft.hide(sportDetailFragment);
        }
        if (mBaiduMapFragment != null && !mBaiduMapFragment.isHidden()) {
            ft.hide(mBaiduMapFragment);
        }
        if (mGoogleMapFragment != null && !mGoogleMapFragment.isHidden()) {
            ft.hide(mGoogleMapFragment);
        }
        if (testFragment != null && !testFragment.isHidden()) {
            ft.hide(testFragment);
        }
    }

    private void mapScreenShot() {
        // Both branches pass a bitmap to mergeBitmap asynchronously. The Google branch does
        // nothing while its fragment or map is null, and mMapBitmap then stays as it was.
        if (AppSP.getMapsType() == 2) {
            if (mGoogleMapFragment != null && mGoogleMapFragment.getGoogleMap() != null)
                mGoogleMapFragment.getGoogleMap().snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        mergeBitmap(bitmap);
                    }
                });
        } else {
            mBaiduMapFragment.getBaiduMap().snapshot(new BaiduMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    mergeBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Overlays the current window content on a map snapshot and stores the result in mMapBitmap.
     * The crop drops the status bar plus 23 dp: a 1080x1920 window with a 72 px status bar and 69
     * px for 23 dp at density 3 keeps rows 141 to 1919, which is 1779 px high.
     */
    private void mergeBitmap(Bitmap bitmap) {
        getWindow().getDecorView().findViewById(android.R.id.content).setDrawingCacheEnabled(true);
        Bitmap windowBitmap = getWindow().getDecorView().findViewById(android.R.id.content).getDrawingCache();
        // 去掉状态栏和顶部23dp后，把界面截图叠加在地图截图之上
        Bitmap contentBitmap = Bitmap.createBitmap(windowBitmap, 0, DisplayUtils.getStatusBarHeight(MainActivity.this)
                + DisplayUtils.dp2Px(MainActivity.this, 23), windowBitmap.getWidth(), windowBitmap.getHeight() - DisplayUtils.getStatusBarHeight(MainActivity.this) - DisplayUtils.dp2Px(MainActivity.this, 23));

        // The overlay matches the crop's size and uses the window bitmap's config; the map bitmap
        // is drawn at its own size without scaling.
        Bitmap bmOverlay = Bitmap.createBitmap(contentBitmap.getWidth(), contentBitmap.getHeight(), windowBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        // The map goes down first, so the cropped window content covers it wherever that content
        // is opaque.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(contentBitmap, 0, 0, null);
        mMapBitmap = bmOverlay;
        // A waiting share runs once and is then cleared. By now mMapBitmap is set, so the rerun of
        // onShareSelected shares instead of waiting again.
        if (mPendingShare != null) {
            mPendingShare.run();
            mPendingShare = null;
        }
    }

    /**
     * The share text is built on a background thread while the snapshot and dialog start right
     * away. Because of this, shareContent may not be ready when the user picks a target; a pick
     * made before the first snapshot is back waits for it.
     */
    public void share() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With an empty list, shareContent keeps whatever value it had before.
                if (mCurrentSportDataList.size() > 0) {
                    int totalDistance = 0;
                    int totalCalories = 0;
                    for (SportData sportData : mCurrentSportDataList) {
                        totalDistance += sportData.getGpsDistance();
                        totalCalories += sportData.getCalories();
                    }
                    String strTotalDistance = AppDataParse.formatDataForUnit_distance(MainActivity.this, totalDistance);
                    String strTotalCalories = AppDataParse.formatCalories(MainActivity.this, totalCalories);
                    // The span is the absolute difference between the last and first entries'
                    // getDate(), so either list order works; dates 1000 and 4600 give 3600.
                    String strTime = DateTimeUtils.secToTime(MainActivity.this, Math.abs(mCurrentSportDataList.get(mCurrentSportDataList.size() - 1).getDate() - mCurrentSportDataList.get(0).getDate()));
                    shareContent = String.format(getString(R.string.share_content), strTotalDistance, strTime, strTotalCalories);
                }
            }
        }).start();
        mapScreenShot();
        DialogUtils.showSharedDialog(this, new DialogUtils.OnShareDialogSelectedListener() {
            @Override
            public void onShareSelected(final int shareType) {
                // A pick made before any snapshot exists is stored with its shareType. mergeBitmap
                // later calls onShareSelected(shareType) again.
                if (mMapBitmap == null) {
                    mPendingShare = new Runnable() {
                        @Override
                        public void run() {
                            onShareSelected(shareType);
                        }
                    };
                    return;
                }
                // The latest snapshot is shrunk to half its width and height.
                if (mMapBitmap != null) {
                    mShareBitmap = BitmapUtils.zoomBitmap(mMapBitmap, 0.5f, 0.5f);
                }
                UMImage image = new UMImage(MainActivity.this, mShareBitmap);
                // Type 1 sends the image to SHARE_MEDIA.WEIXIN directly, and type 2 sends it to
                // WEIXIN_CIRCLE through friendCircleShare; other values share nothing.
                switch (shareType) {
                    case 1:
                        new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(umShareListener)
                                .withMedia(image).share();

                        break;
                    case 2:
                        friendCircleShare(image);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Each outcome the share SDK reports is logged and shown to the user as a toast with the
     * matching string.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.t("MainActivity").d("onResult");
            showToast(getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Logger.t("MainActivity").d("onError");
            showToast(getString(R.string.error));

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger.t("MainActivity").d("onCancel");
            showToast(getString(R.string.cancel_share));
        }
    };

    private void friendCircleShare(UMImage image) {
        new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                .withTitle("").withMedia(image)
                .share();
    }

    /**
     * Runs on the thread started by syncRecentData and calls whichever map fragment matches
     * AppSP.getMapsType() at that moment.
     */
    private class SyncRecentDataRunnable implements Runnable {
        @Override
        public void run() {
            if (AppSP.getMapsType() == 2) {
                mGoogleMapFragment.syncRecentData();
            } else {
                mBaiduMapFragment.syncRecentData();
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;

    // 2秒内连按两次返回键退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // For example, a press at 10000 ms shows the hint and stores 10000; another press at
            // 11500 exits, while one at 12500 shows the hint again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToast(R.string.hint_exit);
                exitTime = System.currentTimeMillis();
            } else {
                // ApplicationManager.exit is called first, then a 10 ms pause passes before
                // System.exit ends the process.
                ApplicationManager.getInstance().exit(MainActivity.this);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.exit(0);
            }
            // The back key is consumed here and never reaches super.onKeyDown.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean isCurrentData() {
        return mIsCurrentData;
    }

    /**
     * Setting this to false makes the next switch to the share page sync recent data again.
     */
    public void setCurrentData(boolean currentData) {
        mIsCurrentData = currentData;
    }

    /**
     * These values are pager positions as well as title bar modes: 0 is the chart page and 1 is
     * the share page.
     */
    public static class MenuType {
        public static final int MENU_CHART = 0;
        public static final int MENU_SHARE = 1;
    }
}
