package com.prilavik.s23plus.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.widget.HeartRateChartView;

/**
 * A ListView whose footer loads more rows when the list is pulled up past its last row (or the
 * footer is tapped, or, with auto load, when a scroll stops at the bottom); a pull down from the
 * top asks for a refresh when that is enabled. A chart in a row keeps its touch from the list
 * while it says so through setChartTouching.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "XListView";
    /** How far (dp) the list must be pulled past its end to load or refresh. */
    private static final int PULL_DELTA_DP = 50;

    /** The chart in a row that holds the touch, set by that chart. */
    public HeartRateChartView heartRateChartView;

    private IXListViewListener mListener;
    private TextView mFooterText;
    private boolean mEnablePullLoad;
    private boolean mEnablePullRefresh;
    private boolean mEnableAutoLoad;
    private boolean mPullLoading;
    private boolean mChartTouching;
    /**
     * -1 means no pull is being tracked. A down sets it only when no chart holds the gesture, and
     * an up or cancel clears it again.
     */
    private float mDownY = -1;
    private int mPullDelta;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 2.0 the threshold is 100 px, so a pull must go beyond 100 px to
        // count.
        mPullDelta = (int) (PULL_DELTA_DP * density);
        // The text sits in a wrapper, so hiding the text leaves a footer of no height.
        FrameLayout footer = new FrameLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setMinHeight((int) (48 * density));
        mFooterText.setTextColor(context.getResources().getColor(R.color.text_gray));
        mFooterText.setText(R.string.xlistview_footer_hint_normal);
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // The footer is added here, before any adapter can be set, and is not selectable, so
        // tapping the wrapper does not trigger a list item click.
        addFooterView(footer, null, false);
        // The list listens to its own scroll states for auto load. Any later setOnScrollListener
        // call on this view replaces it, and auto load then stops.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling clears a load in progress, so the footer shows the idle hint even if
            // stopLoadMore was never called.
            mPullLoading = false;
            mFooterText.setText(R.string.xlistview_footer_hint_normal);
            mFooterText.setVisibility(View.VISIBLE);
        } else {
            mFooterText.setVisibility(View.GONE);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    /**
     * Only a load in progress resets the text. Text put there by setFooterText otherwise stays.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * Shows a line of text in the footer, e.g. that there is no more data.
     */
    public void setFooterText(String text) {
        mFooterText.setText(text);
    }

    /**
     * touching is true while a chart in a row is touched: the list then leaves the gesture to it.
     */
    public void setChartTouching(boolean touching) {
        mChartTouching = touching;
        if (!touching) {
            // The chart reference is dropped on release. The touch is left to the chart only while
            // both the flag and the reference are set.
            heartRateChartView = null;
        }
    }

    private void startLoadMore() {
        // Only one load runs at a time, until stopLoadMore or setPullLoadEnable(true) ends it.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText(R.string.xlistview_footer_loading);
        Logger.t(TAG).d("load more");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private boolean isAtBottom() {
        // Once an adapter is set, the count includes the footer, so this holds when the footer row
        // is on screen. With no rows at all it is false.
        return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture with the chart. Events still reach
        // dispatchTouchEvent, where a down taken by the chart is not tracked as a pull.
        if (mChartTouching && heartRateChartView != null) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The list and its rows handle the event first. The pull is only read afterwards, and the
        // result is returned unchanged, so a pull never consumes an event.
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a gesture a chart took is not a pull
                mDownY = mChartTouching ? -1 : ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // During a move only the hint changes. At 100 px threshold, a finger 120 px above
                // its down point shows the ready hint.
                if (mDownY >= 0 && mEnablePullLoad && !mPullLoading && isAtBottom()) {
                    mFooterText.setText(mDownY - ev.getRawY() > mPullDelta ? R.string.xlistview_footer_hint_ready
                            : R.string.xlistview_footer_hint_normal);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY >= 0) {
                    // A positive value means the finger moved up (a pull up at the bottom). A
                    // negative value means a pull down at the top.
                    float pulled = mDownY - ev.getRawY();
                    // Loading depends on being at the bottom at release. A refresh also needs the
                    // first row visible and a listener.
                    if (pulled > mPullDelta && isAtBottom()) {
                        startLoadMore();
                    } else if (-pulled > mPullDelta && mEnablePullRefresh && getFirstVisiblePosition() == 0
                            && mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                break;
        }
        return handled;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // startLoadMore still requires pull load to be enabled, so auto load alone does nothing.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnableAutoLoad && isAtBottom()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
