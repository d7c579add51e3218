/*
 * Draws a horizontal goal bar whose filled width is the progress percentage, over the view's
 * background color, with an icon and value text on the left and the percentage on the right.
 * initRes stores the data type that setValueAnimation later uses to format the text, so it should
 * run first. initValue sets the bar at once, while setValueAnimation animates it through
 * setProgress.
 */
package com.prilavik.s23plus.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.utils.DataUtils;

import java.text.DecimalFormat;

public class GoalProgressView extends View {
	/** 标题字体高度占View高度的比例 */
	private static final float TEXT_SIZE_SCALE_H = 0.4f;
	/** 标题、图标左边距占View宽度的比例 */
	private static final float MARGIN_LR_SCALE_W = 0.05f;
	private Paint mPaint;
	private Context context;

	/** 进度条 */
	private int progress;
	/** 进度值 */
	private String strValue = "";
	private int value = 0;
	/** 标题字体大小 */
	private float textSize;
	/** 布局宽高 */
	private int width;
	private int height;
	/** 目标（计步，卡路里，里程） */
	private int goal;
	/** 数据类型 */
	private int dataType;

	private Drawable icon;
	private int progressColor;
	private int progressBackground;

	private DecimalFormat df = new DecimalFormat("#.#");

	/**
	 * Only this constructor reads the layout attributes, defaulting to the step colors. The
	 * background takes the deeper color, so it shows through the unfilled part of the bar. The
	 * icon attribute has no default, so the layout or initRes must supply the icon before the
	 * first draw.
	 */
	public GoalProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GoalProgressView);
		progressColor = a.getColor(R.styleable.GoalProgressView_goalProgressView_color,
				getResources().getColor(R.color.stepColor));
		progressBackground = a.getColor(R.styleable.GoalProgressView_goalProgressView_backgroundColor,
				getResources().getColor(R.color.stepColorDeep));
		icon = a.getDrawable(R.styleable.GoalProgressView_goalProgressView_icon);
		a.recycle();
		this.setBackgroundColor(progressBackground);
		init(context);
	}

	public GoalProgressView(Context context) {
		super(context);
		init(context);
	}

	public GoalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// Text height follows view height: a 50 px tall view gets 20 px text.
		textSize = h * TEXT_SIZE_SCALE_H;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 400 px width at 25 percent fills 100 px from the left edge.
		float barWidth = width * progress / 100.0f;
		mPaint.setColor(progressColor);
		canvas.drawRect(0, 0, barWidth, height, mPaint);
		int iconWidth = icon.getIntrinsicWidth();
		int iconHeight = icon.getIntrinsicHeight();
		// Five percent of the width (20 px for 400) is the gap before the icon and after the
		// percentage; the value text starts half a gap past the icon.
		int marginLR = (int) (width * MARGIN_LR_SCALE_W);
		icon.setBounds(marginLR, height / 2 - iconHeight / 2, marginLR + iconWidth, height / 2 + iconHeight / 2);
		icon.draw(canvas);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setColor(Color.WHITE);
		// Moving the baseline down by half of ascent plus descent from mid-height centers the text
		// vertically.
		canvas.drawText(strValue == null ? "" : strValue, marginLR + iconWidth + marginLR * 0.5f,
				height / 2.0f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(progress + "%", width - marginLR, height / 2.0f - (mPaint.ascent() + mPaint.descent()) / 2,
				mPaint);
	}

	/**
	 * Sets the bar without animation and leaves the value text as it was.
	 */
	public void initValue(int goal, int value) {
		this.goal = goal;
		this.value = value;
		// Float division keeps the fraction: 750 of 1000 gives 75. The result is clamped to
		// 0..100, so a goal of 0 gives 100 for a positive value and 0 for a value of 0.
		progress = (int) (value * 100 / (1.0f * goal));
		if (progress >= 100) {
			progress = 100;
		}
		if (progress <= 0) {
			progress = 0;
		}
		invalidate();
	}

	public void setValueAnimation(int goal, int value) {
		this.goal = goal;
		// Type 1 shows the raw count; 2 divides by 1000 (12345 becomes 12.345) before one-decimal
		// formatting and the kcal unit; 3 uses the distance formatter; any other type keeps the
		// old text.
		switch (dataType) {
		case 1:
			strValue = value + "";
			break;
		case 2:
			strValue = DataUtils.decimal2Point(value / 1000.0f, 1) + " " + getResources().getString(R.string.unit_kcal);
			break;
		case 3:
			strValue = DataUtils.formatDataForUnit_distance(getContext(), value);
			break;
		default:
			break;
		}
		this.value = value;
		progress = (int) (value * 100 / (1.0f * goal));
		if (progress >= 100) {
			progress = 100;
		}
		if (progress <= 0) {
			progress = 0;
		}
		// Duration scales with the target, so 50 percent animates in 800 ms and 100 percent in
		// 1600 ms.
		ObjectAnimator.ofInt(this, "progress", progress).setDuration((long) (1600f * progress / 100f)).start();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * Types 1 to 3 pick the step, calorie or distance colors and icon; any other type keeps them
	 * but still stores the type and reapplies the background.
	 */
	public void initRes(int dataType) {
		this.dataType = dataType;
		switch (dataType) {
		case 1:
			progressColor = context.getResources().getColor(R.color.stepColor);
			progressBackground = context.getResources().getColor(R.color.stepColorDeep);
			icon = context.getResources().getDrawable(R.drawable.icon_white_step);
			break;
		case 2:
			progressColor = context.getResources().getColor(R.color.calorieColor);
			progressBackground = context.getResources().getColor(R.color.calorieColorDeep);
			icon = context.getResources().getDrawable(R.drawable.icon_white_calorie);
			break;
		case 3:
			progressColor = context.getResources().getColor(R.color.distanceColor);
			progressBackground = context.getResources().getColor(R.color.distanceColorDeep);
			icon = context.getResources().getDrawable(R.drawable.icon_white_distance);
			break;

		default:
			break;
		}
		this.setBackgroundColor(progressBackground);
		invalidate();
	}
}
