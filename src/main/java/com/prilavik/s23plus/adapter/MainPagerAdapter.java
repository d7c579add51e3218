/*
 * Supplies the main pager with two pages: MainFragment first, then a map page picked once in the
 * constructor from AppSP.getMapsType(). A value of 2 picks GoogleMapFragment and any other value
 * picks BaiduMapFragment, both obtained through getInstance().
 */
package com.prilavik.s23plus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.fragment.BaiduMapFragment;
import com.prilavik.s23plus.fragment.GoogleMapFragment;
import com.prilavik.s23plus.fragment.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> fragmentList = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentList.add(MainFragment.getInstance());
        if (AppSP.getMapsType()==2) {
            fragmentList.add(GoogleMapFragment.getInstance());
            Log.d("changeMapType","MainPagerAdapter- 谷歌");
        } else {
            fragmentList.add(BaiduMapFragment.getInstance());
            Log.d("changeMapType","MainPagerAdapter- 百度");
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    /** The map page's id follows the map chosen, so the pager makes that map's fragment. */
    @Override
    public long getItemId(int position) {
        // Worked ids: the main page gives 0, a Baidu page gives 1, and a Google page gives 2.
        return fragmentList.get(position) instanceof GoogleMapFragment ? 2 : position;
    }

    @Override
    public int getCount() {
        // This is always 2, since the constructor adds exactly two fragments.
        return fragmentList.size();
    }
}
