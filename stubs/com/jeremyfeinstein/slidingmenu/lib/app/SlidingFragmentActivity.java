/*
 * Working replacement of jfeinstein's SlidingFragmentActivity (not served by any registry here):
 * a FragmentActivity whose content sits in a SlidingMenu, over the menu view given to
 * setBehindContentView. The menu view's ids are found through findViewById, so fragments can be
 * put into it in onCreate. Only the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu mSlidingMenu;
    private View mBehindView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    /**
     * Moves the content set in onCreate into the sliding menu, over the menu view.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mBehindView == null) {
            throw new IllegalStateException("setBehindContentView must be called in onCreate");
        }
        ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeView(child);
            mSlidingMenu.getContent().addView(child);
        }
        mSlidingMenu.setMenu(mBehindView);
        content.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(int layoutResId) {
        mBehindView = getLayoutInflater().inflate(layoutResId, null);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && mBehindView != null) {
            view = (T) mBehindView.findViewById(id);
        }
        return view;
    }
}
