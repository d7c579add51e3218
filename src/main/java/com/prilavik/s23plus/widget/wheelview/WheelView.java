package com.prilavik.s23plus.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilavik.s23plus.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * A turning wheel of text items: the selected item sits between two lines in the middle. Dragging
 * up or down turns the wheel one item for each item height dragged; on release it settles on the
 * item in the middle.
 */
public class WheelView extends View {
    /**
     * Five items fit the default height. For example, at 36 dp each the wheel is 180 dp tall.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface OnSelectListener {
        /** The wheel came to rest on this item. */
        void endSelect(int id, String text);

        /** The wheel is turning and passes this item. */
        void selecting(int id, String text);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;
    private ArrayList<String> mData = new ArrayList<String>();
    private int mSelected;
    /** How far the wheel is dragged past the selected item, in px. */
    private float mOffset;
    private float mLastY;
    private OnSelectListener mOnSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = DisplayUtils.dp2Px(context, 36);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(DisplayUtils.sp2Px(context, 18));
        mPaint.setStrokeWidth(DisplayUtils.dp2Px(context, 1));
    }

    public void setData(ArrayList<String> data) {
        mData = data;
        // The current selection is checked again against the new items.
        setDefault(mSelected);
    }

    /**
     * New items in place of the old (a month's days); the selection stays, held to the last item.
     */
    public void resetData(ArrayList<String> data) {
        setData(data);
    }

    /**
     * Selects the item at this position (kept until the items are given, if they are not yet).
     */
    public void setDefault(int index) {
        // Negative indices become 0, and indices past the end become the last item. For example,
        // 30 with 28 items gives 27. With no items the index is kept as given.
        mSelected = Math.max(index, 0);
        if (!mData.isEmpty() && mSelected > mData.size() - 1) {
            mSelected = mData.size() - 1;
        }
        invalidate();
    }

    public String getSelectedText() {
        // An empty wheel gives "".
        return mData.isEmpty() ? "" : mData.get(mSelected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wheel asks for 72 dp by 5 items' height, unless the parent sets the size.
        setMeasuredDimension(resolveSize(DisplayUtils.dp2Px(getContext(), 72), widthMeasureSpec),
                resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
        // This is half the text's height above the baseline, used to centre each line of text on
        // its row.
        float textOffset = (mPaint.ascent() + mPaint.descent()) / 2;
        // One extra item is drawn on each side, so items sliding in at the edges during a drag
        // appear.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mData.size()) {
                continue;
            }
            mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Each item is one item height from its neighbour, and all move by mOffset while
            // dragged.
            canvas.drawText(mData.get(index), centerX, centerY + i * mItemHeight + mOffset - textOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // This keeps a scrolling parent from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging up brings the later items to the middle, dragging down the earlier ones.
                while (mOffset < -mItemHeight / 2f && mSelected < mData.size() - 1) {
                    mSelected++;
                    mOffset += mItemHeight;
                    notifySelect(false);
                }
                while (mOffset > mItemHeight / 2f && mSelected > 0) {
                    mSelected--;
                    mOffset -= mItemHeight;
                    notifySelect(false);
                }
                // At the first or last item the wheel stops half an item past it.
                mOffset = Math.max(-mItemHeight / 2f, Math.min(mItemHeight / 2f, mOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel snaps straight to the middle item, without sliding.
                mOffset = 0;
                invalidate();
                // This fires on every release, including a tap or a drag that changed nothing.
                notifySelect(true);
                break;
            default:
                break;
        }
        return true;
    }

    private void notifySelect(boolean end) {
        // Nothing is reported for an empty wheel.
        if (mOnSelectListener == null || mData.isEmpty()) {
            return;
        }
        if (end) {
            mOnSelectListener.endSelect(mSelected, getSelectedText());
        } else {
            mOnSelectListener.selecting(mSelected, getSelectedText());
        }
    }
}
