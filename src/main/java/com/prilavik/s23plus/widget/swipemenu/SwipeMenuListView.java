/*
 * Turns each list row into a SwipeRow that slides left to reveal a menu, driven from the list's
 * own touch handling. setAdapter wraps the adapter in MenuAdapter, which builds each new row with
 * the creator's menu and resets recycled ones. A gesture flows from onInterceptTouchEvent, which
 * records the down point and touched row and shuts any other open row, through isSwiping, which
 * picks swipe or scroll once, to onTouchEvent, which drags the row and snaps it on release.
 * mOpenRow records at most one row left open.
 */
package com.prilavik.s23plus.widget.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A list whose rows slide sideways: dragging a row to the left reveals the items of its menu (made
 * for each row by the SwipeMenuCreator); letting go past half the menu leaves it open, otherwise
 * it slides back, as it does when another row is touched. A tap on a menu item reports the row,
 * its menu and the item's index; the menu then closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the adapter position stored on the row by its latest getView, and index is the
     * item's place in the menu.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * onSwipeStart fires when isSwiping first chooses a swipe for a gesture; onSwipeEnd fires when
     * that swipe is released or cancelled, both with the position under the down.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Per-gesture state, reset to NONE on every down; once SWIPE or SCROLL is chosen it holds for
     * the rest of the gesture, except that SWIPE is reset on release.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_SCROLL = 2;

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    /**
     * Down coordinates; every move is measured from them, not from the previous event.
     */
    private float mDownX, mDownY;
    private int mTouchState;
    private int mTouchPosition;
    private SwipeRow mTouchRow;
    /**
     * Row offset at the down, so dragging an open row continues from its open width: with a 200px
     * menu open, a 50px move to the right gives 200 + (-50) = 150.
     */
    private int mStartOffset;
    private SwipeRow mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every non-null adapter is wrapped so that each row the list receives is a SwipeRow.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTouchState = STATE_NONE;
            // Off the rows pointToPosition gives -1, getChildAt then returns null, and any child
            // that is not a SwipeRow also leaves mTouchRow null, which rules out swiping for this
            // gesture.
            mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
            View child = getChildAt(mTouchPosition - getFirstVisiblePosition());
            mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
            mStartOffset = mTouchRow == null ? 0 : mTouchRow.mOffset;
            // Touching any other row or empty space shuts the open one at once, without animation.
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwiping(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // mTouchRow is non-null here because isSwiping only enters STATE_SWIPE with a row.
        if (action == MotionEvent.ACTION_MOVE && isSwiping(ev)) {
            // Moving left raises the offset; setOffset clamps it to between 0 and the menu width.
            mTouchRow.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
            return true;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mTouchState == STATE_SWIPE) {
            mTouchState = STATE_NONE;
            // With a 240px menu, release at 130 opens to 240, while 120 shuts since the test is
            // strictly greater; integer division rounds odd widths down.
            boolean open = mTouchRow.mOffset > mTouchRow.getMenuWidth() / 2;
            mTouchRow.setOffset(open ? mTouchRow.getMenuWidth() : 0);
            // Shutting clears mOpenRow even when this row was open before the drag.
            mOpenRow = open ? mTouchRow : null;
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onSwipeEnd(mTouchPosition);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Whether this gesture moves a row sideways; decided once the finger has moved past the touch
     * slop, mostly sideways. The list's own handling of the gesture is cancelled when it starts.
     */
    private boolean isSwiping(MotionEvent ev) {
        // The choice is made once per gesture; after it, later moves only return the stored state.
        if (mTouchState == STATE_NONE && mTouchRow != null) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            // With a slop of 16, a move of dx 20 and dy 10 swipes, dx 20 and dy 25 scrolls, and dx
            // 10 and dy 5 stays undecided.
            if (dx > mTouchSlop && dx > dy) {
                mTouchState = STATE_SWIPE;
                // Stops ancestor views from intercepting the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A copied CANCEL sent to ListView's own handler ends its tracking of this
                // gesture, so the row is not also clicked and the list not scrolled.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeStart(mTouchPosition);
                }
            } else if (dy > mTouchSlop) {
                mTouchState = STATE_SCROLL;
            }
        }
        return mTouchState == STATE_SWIPE;
    }

    private void onMenuItemClick(SwipeRow row, int index) {
        // keepOpen is true only when a listener exists and returns true.
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen) {
            row.setOffset(0);
            // mOpenRow is cleared only when it is this row, leaving any other open row's record
            // alone.
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /**
     * One row: the adapter's view, with the menu's items laid out past its right edge; both slide
     * left by the row's offset.
     */
    private class SwipeRow extends ViewGroup {
        private final SwipeMenu mMenu;
        private final LinearLayout mMenuView;
        private View mContent;
        /**
         * Adapter position of the content, set on each getView and reported to the item listener.
         */
        private int mPosition;
        /**
         * Current slide in px, from 0 (shut) to getMenuWidth() (open).
         */
        private int mOffset;

        SwipeRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            mMenu = menu;
            mMenuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setBackground(item.getBackground());
                itemView.setImageDrawable(item.getIcon());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                // The copied index lets each item's tap report its own place in the menu.
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeRow.this, index);
                    }
                });
                mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            // setContent later inserts the content at index 0, so the menu is the last child and
            // is drawn above the content.
            addView(mMenuView);
            setContent(content);
        }

        void setContent(View content) {
            // A content view the adapter returns unchanged is kept; otherwise the old one is
            // removed and the new one inserted.
            if (content != mContent) {
                removeView(mContent);
                mContent = content;
                addView(content, 0);
            }
        }

        int getMenuWidth() {
            // Summed on every call, so setOffset and measuring use the current items' widths.
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void setOffset(int offset) {
            // With a 200px menu, an offset of 250 becomes 200 and -30 becomes 0; content and menu
            // move together.
            mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
            mContent.setTranslationX(-mOffset);
            mMenuView.setTranslationX(-mOffset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            int height = mContent.getMeasuredHeight();
            // The row is as tall as its content; the menu is forced to that height and to the
            // summed item widths, while the row takes the full width offered.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            mContent.layout(0, 0, width, mContent.getMeasuredHeight());
            // The menu sits just past the right edge, out of view until a positive offset
            // translates it left into the row.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
        }
    }

    /**
     * Hands the list the adapter's rows, each inside a SwipeRow with the creator's menu.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView comes from the list's recycler, which holds rows this method returned.
            SwipeRow row = (SwipeRow) convertView;
            if (row == null) {
                // A menu is built once per new row; recycled rows keep theirs, so the creator is
                // not called again for the new position.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeRow(mAdapter.getView(position, null, parent), menu);
            } else {
                // The wrapped adapter gets the old content to reuse; item types pass through
                // unchanged, so that content matches the position's type.
                row.setContent(mAdapter.getView(position, row.mContent, parent));
                // A recycled row may still be open from its earlier position, so it is shut and
                // forgotten before showing the new one.
                row.setOffset(0);
                if (mOpenRow == row) {
                    mOpenRow = null;
                }
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its data changes reach the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Types and their count pass through, so the recycler groups SwipeRows by the wrapped
            // adapter's types.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
