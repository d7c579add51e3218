package com.prilavik.s23plus.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in a LinearLayout open or shut by moving its bottom margin between its negative
 * height (shut) and 0 (open); it is shown when opening starts and gone once shut.
 */
public class ViewExpandAnimation extends Animation {
    private static final long DURATION = 300;

    private final View mView;
    private final LinearLayout.LayoutParams mParams;
    private final boolean mExpand;
    private final int mMarginStart;
    private final int mMarginEnd;

    public ViewExpandAnimation(View view, boolean expand) {
        mView = view;
        mExpand = expand;
        mParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Starting from the current margin means an animation begun midway through another one
        // carries on from where the view is.
        mMarginStart = mParams.bottomMargin;
        // The view must already be measured. For example, with a height of 120 px, shutting moves
        // the margin from 0 to -120.
        mMarginEnd = expand ? 0 : -view.getMeasuredHeight();
        setDuration(DURATION);
        if (expand) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, with a start of -120 and an end of 0, the margin is -60 at interpolatedTime
        // 0.5.
        mParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
        mView.requestLayout();
        // The view is hidden only when shutting, and only at the end, so it stays laid out while
        // it slides.
        if (interpolatedTime >= 1f && !mExpand) {
            mView.setVisibility(View.GONE);
        }
    }
}
