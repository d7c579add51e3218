package com.prilavik.s23plus.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.prilavik.s23black.R;

/**
 * The main screen's title bar: the menu button on the left, two tabs in the middle (the left one
 * for the sport page, the right one for the map page) and an image button on the right. Checking
 * a tab, by a tap or by setButtonChecked, tells the TitleBarCheckedListener.
 */
public class TitleBarLayout extends RelativeLayout {
    private final RadioGroup mTabs;
    private final ImageView mRightButton;
    private TitleBarCheckedListener mTitleBarListener;
    private LRbuttonClickListener mLRListener;

    public interface TitleBarCheckedListener {
        void leftClick();

        void rightClick();
    }

    /**
     * The menu button and the right image button; btnRightOtherClick is for a second right button,
     * which this bar does not have.
     */
    public interface LRbuttonClickListener {
        void btnLeftClick();

        void btnRightClick();

        void btnRightOtherClick();
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this bar makes the inflated views its children, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        mTabs = (RadioGroup) findViewById(R.id.title_tabs);
        mRightButton = (ImageView) findViewById(R.id.title_btn_right);
        // The left tab is checked before the change listener is set, so the starting tab reports
        // nothing.
        mTabs.check(R.id.title_tab_left);
        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // With no listener the tab still changes, and the change is not reported later.
                if (mTitleBarListener == null) {
                    return;
                }
                if (checkedId == R.id.title_tab_left) {
                    mTitleBarListener.leftClick();
                } else {
                    mTitleBarListener.rightClick();
                }
            }
        });
        // Without an LRbuttonClickListener, taps on either button do nothing.
        findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLRListener != null) {
                    mLRListener.btnLeftClick();
                }
            }
        });
        mRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLRListener != null) {
                    mLRListener.btnRightClick();
                }
            }
        });
    }

    /**
     * Null stops the tab reports, but the tabs still switch when tapped.
     */
    public void setTitleBarListener(TitleBarCheckedListener listener) {
        mTitleBarListener = listener;
    }

    public void setLRListener(LRbuttonClickListener listener) {
        mLRListener = listener;
    }

    public void setRightImageViewRes(@DrawableRes int resId) {
        mRightButton.setImageResource(resId);
    }

    /**
     * Checks the left or the right tab as a tap would, so the listener hears of it when it changes.
     */
    public void setButtonChecked(boolean isLeft) {
        mTabs.check(isLeft ? R.id.title_tab_left : R.id.title_tab_right);
    }
}
