/*
 * Builds the same title bar, left sliding menu and two-page pager as MainActivity, with
 * TestFragment1 and TestFragment in the fragment slots and no map, sync or weather work. menuType
 * changes only in processLogic and the title bar listeners. It decides whether the right title
 * button opens TodayDataActivity or calls share. onRadioButtonChecked and showFragment differ in
 * transaction style: the first adds and then replaces and uses commit, while the second adds once,
 * shows or hides, and allows state loss.
 */
package com.prilavik.s23plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.adapter.MainPagerAdapter;
import com.prilavik.s23plus.ble.BleFactory;
import com.prilavik.s23plus.core.BaseSlidingMenuActivity;
import com.prilavik.s23plus.entity.SportData;
import com.prilavik.s23plus.entity.SportModeData;
import com.prilavik.s23plus.fragment.MenuFragment;
import com.prilavik.s23plus.fragment.TestFragment;
import com.prilavik.s23plus.fragment.TestFragment1;
import com.prilavik.s23plus.widget.TitleBarLayout;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class MainActivity1 extends BaseSlidingMenuActivity {

    /**
     * Set in processLogic; every method that begins a transaction needs it first.
     */
    protected FragmentManager fm;
    protected FragmentTransaction ts;
    private MainPagerAdapter mainPagerAdapter;
    private TitleBarLayout titleBarLayout;
    /**
     * A plain ViewPager, so unlike in MainActivity, swiping is never locked.
     */
    private ViewPager viewPager;
    private BleFactory mBleFactory;
    private TestFragment testFragment;

    private TestFragment1 testFragment1;

    /**
     * Only processLogic and the title bar listeners assign it; swiping the pager leaves it as it
     * was.
     */
    private int menuType;

    private List<SportData> mCurrentSportDataList = new ArrayList<>();

    String shareContent;

    private SlidingMenu menu;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main1;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Log.d("qazwsx", "------------------------------initView 1");
        titleBarLayout = (TitleBarLayout) findViewById(R.id.titleBar);
        viewPager = (ViewPager) findViewById(R.id.chart_container);
        Log.d("qazwsx", "------------------------------initView 2");
    }

    @Override
    protected void setListener() {
        Log.d("qazwsx", "------------------------------setListener 1");
        titleBarLayout.setTitleBarListener(new TitleBarLayout.TitleBarCheckedListener() {
            @Override
            public void leftClick() {
                menuType = MenuType.MENU_CHART;
                viewPager.setCurrentItem(0);
            }

            @Override
            public void rightClick() {
                menuType = MenuType.MENU_SHARE;
                viewPager.setCurrentItem(1);
            }
        });
        titleBarLayout.setLRListener(new TitleBarLayout.LRbuttonClickListener() {
            @Override
            public void btnLeftClick() {
                menu.showMenu();
            }

            @Override
            public void btnRightClick() {
                if (menuType == MenuType.MENU_CHART) {
                    startActivity(new Intent(MainActivity1.this, TodayDataActivity.class));
                } else {
                    share();
                }
            }

            @Override
            public void btnRightOtherClick() {

            }
        });
        Log.d("qazwsx", "------------------------------setListener 2");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("qazwsx", "------------------------------onResume 1");

        Log.d("qazwsx", "------------------------------onResume 2");
    }

    @Override
    protected void changeMapType() {

    }

    /**
     * Only the title bar check state changes; menuType and the pager are left alone.
     */
    public void setRadioButtonChecked(Boolean isLeft, SportModeData sportModeData) {
        titleBarLayout.setButtonChecked(isLeft);
    }

    public void setCurrentSportModeData(SportModeData sportModeData) {
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        Log.d("qazwsx", "------------------------------processLogic 1");
        initLeftMenu();
        fm = getSupportFragmentManager();
        // The pager is built after initLeftMenu, so menu exists before any button click can call
        // showMenu.
        mainPagerAdapter = new MainPagerAdapter(fm);
        viewPager.setAdapter(mainPagerAdapter);
        viewPager.setCurrentItem(0);
        // Set after the pager moves to item 0, so the two start out in agreement.
        menuType = MenuType.MENU_CHART;
        mBleFactory = BleFactory.getInstance();
        Log.d("qazwsx", "------------------------------processLogic 2");
    }

    private void initLeftMenu() {
        // Held only in this local; the transaction below keeps the fragment in the manager.
        Fragment leftMenuFragment = new MenuFragment();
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
     * Each fragment is added when it is first created and then replaced in the same transaction,
     * so only it stays in content_view. Unlike showFragment, commit() here throws if called
     * after state has been saved.
     */
    private void onRadioButtonChecked(int fragmentFlag) {
        ts = fm.beginTransaction();
        hideFragments(ts);
        if (fragmentFlag == 0) {
            titleBarLayout.setRightImageViewRes(R.drawable.icon_chart);
            if (testFragment1 == null) {
                testFragment1 = TestFragment1.getInstance();
                // On the first call the fragment is both added and then replaced into content_view
                // on the next line; later calls only replace.
                ts.add(R.id.content_view, testFragment1);
            }
            ts.replace(R.id.content_view, testFragment1);
            ts.show(testFragment1);
        } else if (fragmentFlag == 1) {
            titleBarLayout.setRightImageViewRes(R.drawable.icon_share);
            if (testFragment == null) {
                testFragment = TestFragment.getInstance();
                ts.add(R.id.content_view, testFragment);
            }
            ts.replace(R.id.content_view, testFragment, "baidumap");
            ts.show(testFragment);
        }
        ts.commit();
    }

    /**
     * Same show and hide scheme as MainActivity.showFragment, with test fragments in both
     * slots. The tags "sportDataDetail" and "baidumap" are reused for them.
     */
    private void showFragment(int fragmentFlag) {
        ts = fm.beginTransaction();
        hideFragments(ts);
        if (fragmentFlag == 0) {
            titleBarLayout.setRightImageViewRes(R.drawable.icon_chart);
            if (testFragment1 == null) {
                testFragment1 = TestFragment1.getInstance();
            }
            if (!testFragment1.isAdded()) {
                ts.add(R.id.content_view, testFragment1, "sportDataDetail");
            }

            if (testFragment1.isDetached()) {
                ts.attach(testFragment1);
            }
            ts.show(testFragment1);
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
        // Allows committing after the state is saved, unlike onRadioButtonChecked.
        ts.commitAllowingStateLoss();
    }

    /**
     * Hides only fragments already created and visible, so before either exists the transaction
     * hides nothing.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (testFragment1 != null && !testFragment1.isHidden()) {
            ft.hide(testFragment1);
        }
        if (testFragment != null && !testFragment.isHidden()) {
            ft.hide(testFragment);
        }
    }

    public void share() {

    }
    /**
     * Shows the same three toasts as MainActivity's listener, without logging.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast(getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast(getString(R.string.error));

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast(getString(R.string.cancel_share));
        }
    };

    /**
     * 0 and 1 match the pager items that leftClick and rightClick select alongside these values.
     */
    public static class MenuType {
        public static final int MENU_CHART = 0;
        public static final int MENU_SHARE = 1;
    }
}
