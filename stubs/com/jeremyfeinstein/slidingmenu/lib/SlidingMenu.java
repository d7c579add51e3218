/*
 * Working replacement of jfeinstein's SlidingMenu (not served by any registry here): a view that
 * holds a menu behind the content and slides the content aside to show it. showMenu and toggle
 * animate the content; a drag that starts at the content's left margin (or anywhere on
 * the content while the menu shows) moves it by hand. Only the members the app calls, for a menu
 * on the left.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private static final int SLIDE_MILLIS = 250;
    private static final int MARGIN_DP = 48;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private Drawable mShadow;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mFadeDegree;
    private boolean mMenuShowing;
    private ValueAnimator mAnimator;
    private float mDownX;
    private float mDownOffset;
    private boolean mDragging;
    private final int mTouchSlop;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The menu's own view; it is laid out behind the content, narrowed by the behind offset. */
    public void setMenu(View menu) {
        mBehind.removeAllViews();
        mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The frame that holds the activity's content, which slides over the menu. */
    public FrameLayout getContent() {
        return mAbove;
    }

    public void setMode(int mode) {
        // This stub throws for anything but LEFT, unlike SlidingMenu, which also takes RIGHT and
        // LEFT_RIGHT.
        if (mode != LEFT) {
            throw new IllegalArgumentException("only SlidingMenu.LEFT is supported");
        }
    }

    public void setTouchModeAbove(int touchMode) {
        // Only the margin mode is kept; SlidingMenu also takes full-screen and no-touch modes,
        // which this stub rejects.
        if (touchMode != TOUCHMODE_MARGIN) {
            throw new IllegalArgumentException("only SlidingMenu.TOUCHMODE_MARGIN is supported");
        }
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId, null);
        invalidate();
    }

    /** The shadow beside a second (right-hand) menu, which a left-only menu does not have. */
    public void setSecondaryShadowDrawable(int resId) {
    }

    /** How much of the content stays in view, at the right, while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How dark the menu starts (0..1) as it comes into view; it lightens as the content slides. */
    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        slideTo(true);
    }

    public void toggle() {
        slideTo(!mMenuShowing);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void slideTo(boolean menuShowing) {
        mMenuShowing = menuShowing;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = menuShowing ? menuWidth() : 0;
        mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), target);
        mAnimator.setDuration(SLIDE_MILLIS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mAbove.setTranslationX(offset);
        mBehind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - mBehindOffset), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mMenuShowing && (mAnimator == null || !mAnimator.isRunning())) {
            setOffset(menuWidth());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float offset = mAbove.getTranslationX();
        if (offset <= 0) {
            return;
        }
        int width = menuWidth();
        if (mFadeDegree > 0 && width > 0) {
            int alpha = (int) (255 * mFadeDegree * (1 - offset / width));
            canvas.save();
            canvas.clipRect(0, 0, offset, getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        if (mShadow != null && mShadowWidth > 0) {
            mShadow.setBounds((int) offset - mShadowWidth, 0, (int) offset, getHeight());
            mShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float offset = mAbove.getTranslationX();
            float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
            mDragging = mMenuShowing ? ev.getX() >= offset : ev.getX() <= margin;
            mDownX = ev.getX();
            mDownOffset = offset;
            // a tap on the content beside an open menu closes it; a margin touch waits for a drag
            return mDragging && mMenuShowing;
        }
        return mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                setOffset(Math.max(0, Math.min(menuWidth(), mDownOffset + ev.getX() - mDownX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                boolean moved = Math.abs(ev.getX() - mDownX) > mTouchSlop;
                slideTo(moved ? mAbove.getTranslationX() > menuWidth() / 2f : false);
                return true;
            default:
                return true;
        }
    }
}
