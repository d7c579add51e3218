/*
 * Draws a ring gauge: a grey track, a coloured arc over it sized by progress/max, and the
 * whole-number percent centred inside. setMax and setProgress only store values and call
 * invalidate. onDraw works out every size from the current view size on each pass.
 */
package com.prilavik.s23plus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilavik.s23black.R;

/**
 * An open ring (270 degrees, gap at the bottom) filled as far as progress/max, with the percent in
 * the middle.
 */
public class ArcProgress extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so 135 starts the arc at the lower left and
     * a 270 sweep ends at the lower right.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        // Values of zero or less are ignored, so onDraw never divides by zero.
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Clamped against the max set at the time of this call.
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side; insetting the oval by that much keeps the
        // rounded stroke inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(getResources().getColor(R.color.divider));
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        mPaint.setColor(getResources().getColor(R.color.button_bg));
        // SWEEP_ANGLE is a float, so the sweep keeps its fraction: 50 of 100 gives 135 degrees.
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE * mProgress / mMax, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getHeight() / 5f);
        // Integer division truncates the percent: 2 of 3 shows 66%.
        canvas.drawText(mProgress * 100 / mMax + "%", getWidth() / 2f,
                getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
