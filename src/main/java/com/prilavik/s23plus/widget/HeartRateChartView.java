/*
 * Draws a heart-rate chart: a gray frame, dashed grid lines labeled 250 down to 50, lines at the
 * high and low bpm limits, and a 0 baseline. Once setData supplies samples, it adds a gradient
 * polyline with start and stop time labels. startAnimator drives setPoint, which caps how many
 * samples drawHeartRate joins, so the curve grows from left to right. A drag snaps a vertical
 * marker to a sample and shows a tooltip with its bpm and time, while down and up report the
 * gesture to an XListView. onDraw, drawHeartRate and getCurrentIndexLineByTouch compute sample
 * spacing the same way, so touches line up with points.
 */
package com.prilavik.s23plus.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.entity.HeartRate;
import com.prilavik.s23plus.entity.HeartRateData;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.ViewUtils;
import com.prilavik.s23plus.widget.xlistview.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 只能在精确值上滑动
 */
public class HeartRateChartView extends View {
	/** 图层左右外边距占布局宽度的比例 */
	private static final float MARGIN_LEFT_RIGHT_SCALE_OF_WIDTH = 40 / 720f;
	/** 图表每格高度占View高度的比例 */
	private static final float ITEM_MEASURE_SCALE_OF_HEIGHT = 24 / 180f;

	private Paint mPaint;
	private int width;
	private int height;
	private float itemHeight;
	private int valueHeight;
	private int valueWidth;
	/** 坐标轴数字宽度 */
	private float textWidth;
	private float textSize;
	private float marginLR;
	private Shader mShader;
	private Path mPath;
	private PathEffect mPathEffect;
	private int lineColor = Color.parseColor("#E3E3E3");
	/**
	 * The limits are read once at construction, so later changes in AppSP show only in a new view.
	 */
	private int bpmMax = AppSP.getBPMHigh();
	private int bpmMin = AppSP.getBPMLow();
	private float bpmItemHeight;
	private float bpmItemWidth;

	PathEffect effects = new DashPathEffect(new float[] { 10, 4 }, 0);

	private HeartRate heartRate;

	private Drawable tooltip;

	/**
	 * Set on the first move and never cleared, so the marker appears only after dragging and stays
	 * after the finger lifts.
	 */
	boolean hasTouchEvent = false;
	public boolean isTouching = false;
	private int lineIndex;// 滑线的位置
	private String startTime;
	private String endTime;
	private int lineTopY;
	private int lineBottomY;
	private int lineX;

	private int color1 = Color.parseColor("#EB6250");
	private int color2 = Color.parseColor("#F5BB5A");
	private int color3 = Color.parseColor("#A8C960");
	private int color4 = Color.parseColor("#9FC4D6");
	private int color5 = Color.parseColor("#C1C1C1");
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

	XListView mListView;

	String bpmStr = "";
	String dateStr = "";

	public HeartRateChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeartRateChartView(Context context) {
		super(context);
		init();
	}

	public HeartRateChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// One grid step is 24/180 of the height, 24 px in a 180 px view; the plot spans five steps
		// below a 1.5-step top margin.
		itemHeight = height * ITEM_MEASURE_SCALE_OF_HEIGHT;
		textSize = itemHeight * 0.5f;
		marginLR = width * MARGIN_LEFT_RIGHT_SCALE_OF_WIDTH;
		valueHeight = (int) (itemHeight * 5);//value值 50 100 150 200 250
		valueWidth = (int) (width - 4 * marginLR);
		// Spacing needs data to exist; onDraw recomputes it with the label gutter also subtracted.
		if (heartRate != null) {
			bpmItemWidth = valueWidth / (heartRate.getDatas().size() * 1.0f);
		}
		// Pixels per bpm on the 0..250 scale: with itemHeight 24, valueHeight is 120 and each bpm
		// is 0.48 px.
		bpmItemHeight = valueHeight / 250f;

	}

	public void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPath = new Path();
		mPathEffect = new DashPathEffect(new float[] { 10, 4 }, 0);
		mShader = new LinearGradient(25, 50, 75, 100, new int[] { Color.parseColor("#F9595E"), Color.parseColor("#CC3A99"),
				Color.parseColor("#AC39D9"), Color.parseColor("#CB90F0") }, null, Shader.TileMode.CLAMP);
		tooltip = getResources().getDrawable(R.drawable.tooltip_bg);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画边框
		mPaint.setColor(Color.GRAY);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		canvas.drawRect(0, 0, width, height, mPaint);
		float lineMarginTop = itemHeight * 1.5f;

		mPaint.setStrokeWidth(1.2f);
		mPaint.setTextSize(itemHeight * 0.3f);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setStyle(Paint.Style.FILL);
		// The widest axis label, 250, sets the gutter; the plot starts 1.2 label widths right of
		// the left margin.
		textWidth = ViewUtils.getTextRectWidth(mPaint, "250");
		float textHeight = ViewUtils.getTextHeight(mPaint);
		// n samples share the inner width, so the last one sits at (n-1)/n of it.
		valueWidth = (int) (width - 4 * marginLR - textWidth * 1.2f * 2);
		if (heartRate != null) {
			bpmItemWidth = valueWidth / (heartRate.getDatas().size() * 1.0f);
		}

		// 画纵坐标刻度（250 200 150 100 50）
		mPaint.setStrokeWidth(2f);
		mPaint.setColor(lineColor);
		mPaint.setPathEffect(mPathEffect);
		for (int i = 0; i < 5; i++) {
			// 画字
			float lineY = lineMarginTop + itemHeight * i;
			mPaint.setColor(Color.WHITE);
			canvas.drawText((5 - i) * 50 + "", marginLR, ViewUtils.correctTextY(lineY, mPaint) + textHeight / 2, mPaint);
			// 画线
			mPaint.setStrokeCap(Paint.Cap.SQUARE);
			mPaint.setColor(Color.GRAY);
			canvas.drawLine(marginLR + textWidth * 1.2f, lineY + textHeight / 2, width - marginLR, lineY + textHeight / 2, mPaint);
		}
		mPaint.setPathEffect(null);

		// 画bpmMax和bpmMin所在线
		float bpmMaxY = (lineMarginTop + itemHeight * 5 * (1 - (bpmMax / 250f)));
		float bpmMinY = (lineMarginTop + itemHeight * 5 * (1 - bpmMin / 250f));

		// BPM_MAX
		mPaint.setColor(Color.parseColor("#A572AA"));
		canvas.drawLine(marginLR + textWidth * 1.2f, bpmMaxY, width - marginLR, bpmMaxY, mPaint);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(bpmMax + "bpm", width - marginLR, ViewUtils.correctTextY(bpmMaxY, mPaint) - ViewUtils.getTextHeight(mPaint) / 2,
				mPaint);
		// BPM_MIN
		mPaint.setColor(Color.parseColor("#F2765A"));
		canvas.drawLine(marginLR + textWidth * 1.2f, bpmMinY, width - marginLR, bpmMinY, mPaint);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(bpmMin + "bpm", width - marginLR, ViewUtils.correctTextY(bpmMinY, mPaint) - ViewUtils.getTextHeight(mPaint) / 2,
				mPaint);
		mPaint.setPathEffect(null);

		// 画最底部y坐标的线
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(1.8f);
		mPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("0", marginLR, ViewUtils.correctTextY(itemHeight * 5 + lineMarginTop, mPaint), mPaint);
		canvas.drawLine(marginLR + textWidth * 1.2f, lineMarginTop + itemHeight * 5, width - marginLR, lineMarginTop + itemHeight * 5,
				mPaint);
		// 曲线
		if (heartRate != null) {
			drawHeartRate(canvas, heartRate);
			// 画开始和结束时间
			mPaint.setStrokeWidth(2.5f);
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(textSize);
			mPaint.setTextAlign(Paint.Align.LEFT);
			// The time labels use half a grid step as text size and sit centered in the bottom
			// half-step band.
			canvas.drawText(heartRate.getStrStartTime(), marginLR * 2 + textWidth * 1.2f,
					ViewUtils.correctTextY(height - itemHeight / 2f, mPaint), mPaint);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(heartRate.getStrStopTime(), width - marginLR * 2 - textWidth * 1.2f,
					ViewUtils.correctTextY(height - itemHeight / 2f, mPaint), mPaint);
		}
	}

	/**
	 * Needs setData first; it animates the visible sample count up to the total over two seconds,
	 * easing in and out.
	 */
	public void startAnimator() {
		ObjectAnimator animator = ObjectAnimator.ofInt(this, "point", heartRate.getDatas().size()).setDuration(2000);
		animator.setInterpolator(new FastOutSlowInInterpolator());
		animator.start();
	}

	// 动画属性"point"的回调
	public void setPoint(int size) {
		// drawHeartRate draws this many samples, so the curve grows as it animates.
		this.size = size;
		invalidate();
	}

	/**
	 * Starts at 0, so no curve is drawn until setPoint runs, normally through startAnimator.
	 */
	private int size;

	private void drawHeartRate(Canvas canvas, HeartRate heartRate) {
		mPath.reset();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#D6051D"));
		mPaint.setStrokeWidth(5);
		mPaint.setDither(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPath.setFillType(Path.FillType.WINDING);
		List<HeartRateData> bpms = heartRate.getDatas();
		int x = 0, y = 0;
		// Expects at least one sample. The first and last points fix the gradient's ends, so its
		// colors run along the curve.
		int startY = (int) (bpmItemHeight * (250 - bpms.get(0).getBpm()) + itemHeight * 1.5f);// 开始
		int startX = (int) (marginLR * 2 + 0 * bpmItemWidth + textWidth * 1.2f);
		int stopY = (int) (bpmItemHeight * (250 - bpms.get(bpms.size() - 1).getBpm()) + itemHeight * 1.5f);// 结束
		int stopX = (int) (marginLR * 2 + (bpms.size() - 1) * bpmItemWidth + textWidth * 1.2f);
		mShader = new LinearGradient(startX, startY, stopX, stopY, new int[] { Color.parseColor("#F82E36"),
				Color.parseColor("#CD48A3"), Color.parseColor("#A64BF2") }, new float[] { 0, 0.4f, 1 }, Shader.TileMode.CLAMP);
		// 画线
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setPathEffect(new CornerPathEffect(10));
		int lastPointX = (int) ((bpms.size() - 1) * bpmItemWidth + textWidth * 1.2f);
		valueWidth = (int) (width - 4 * marginLR - textWidth * 1.2f * 2);
		bpmItemWidth = valueWidth / (heartRate.getDatas().size() * 1.0f);
		// Each y uses the grid scale: bpm 100 with 0.48 px per bpm and itemHeight 24 gives 0.48 ×
		// 150 + 36 = 108, on the 100 line. Only the first size samples are joined.
		for (int i = 0; i < bpms.size() && i < size; i++) {
			int bpm = bpms.get(i).getBpm();
			y = (int) (bpmItemHeight * (250 - bpm) + itemHeight * 1.5f);
			x = (int) (marginLR * 2 + i * bpmItemWidth + textWidth * 1.2f);
			if (i == 0) {
				mPath.moveTo(x, y);
			} else {
				mPath.lineTo(x, y);
			}
		}
		mPaint.setShader(mShader);
		canvas.drawPath(mPath, mPaint);
		mPaint.setShader(null);
		// 画可滑动线
		if (hasTouchEvent) {
			// Keeps the index within 0..n-1 before it is used to read a sample.
			if (lineIndex < 0) {
				lineIndex = 0;
			}
			if (lineIndex >= heartRate.getDatas().size() - 1) {
				lineIndex = heartRate.getDatas().size() - 1;
			}
			lineBottomY = (int) (itemHeight * 1.5f + itemHeight * 5);
			lineTopY = (int) (lineBottomY - itemHeight * 5 - itemHeight * 1.5f * 0.1f);
			lineX = (int) (marginLR * 2 + lineIndex * bpmItemWidth + textWidth * 1.2f);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(2);
			canvas.drawLine(lineX, lineTopY, lineX, lineBottomY, mPaint);
			// 气泡图标
			bpmStr = heartRate.getDatas().get(lineIndex).getBpm() + getResources().getString(R.string.unit_bpm);
			dateStr = heartRate.getDatas().get(lineIndex).getStrTime();
			mPaint.setTextSize(itemHeight * 0.3f);
			int textW = (int) ViewUtils.getTextRectWidth(mPaint, dateStr);
			int textH = (int) ViewUtils.getTextHeight(mPaint);
			int tooltipTop = (int) (lineTopY + itemHeight * 1.5f * 0.15f);
			int tooltipBottom = (int) (tooltipTop + textH * 2.5f);
			int tooltipLeft = 0;
			int tooltipRight = 0;
			// Past the middle sample the tooltip sits left of the marker, otherwise right, keeping
			// it inside the chart; with 10 samples, index 6 goes left and index 5 right.
			if (lineIndex > heartRate.getDatas().size() / 2) {
				tooltipRight = (int) (lineX - itemHeight * 0.3f);
				tooltipLeft = (int) (tooltipRight - textW * 1.2f);
			} else {
				tooltipLeft = (int) (lineX + itemHeight * 0.3f);
				tooltipRight = (int) (tooltipLeft + textW * 1.2f);
			}
			tooltip.setBounds(tooltipLeft, tooltipTop, tooltipRight, tooltipBottom);
			tooltip.draw(canvas);
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setStyle(Paint.Style.FILL);
			// A quarter of the 2.5-line tooltip height: the bpm text is centered at one quarter
			// and the time at three quarters.
			int tooltipQuarter = ((int) (textH * 2.5f / 2f)) / 2;
			canvas.drawText(bpmStr, tooltipLeft + textW * 0.1f, ViewUtils.correctTextY(tooltipTop + tooltipQuarter, mPaint), mPaint);
			canvas.drawText(dateStr, tooltipLeft + textW * 0.1f, ViewUtils.correctTextY(tooltipTop + tooltipQuarter * 3, mPaint), mPaint);
		}
	}

	public void setData(HeartRate heartRate) {
		this.heartRate = heartRate;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and up toggle the list's chart-touching flag through mListView, so setListView must be
		// called before any touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			mListView.setChartTouching(isTouching);
			mListView.heartRateChartView = this;
			calculateTouchSpaceToInvalidate(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			hasTouchEvent = true;
			calculateTouchSpaceToInvalidate(event.getX());
			break;
		// UP falls through into default, which only breaks.
		case MotionEvent.ACTION_UP:
			isTouching = false;
			mListView.setChartTouching(isTouching);
			calculateTouchSpaceToInvalidate(event.getX());
		default:
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/* 计算触摸的是那条线 */
	public void calculateTouchSpaceToInvalidate(float x) {
		// The old lineIndex is read before the call overwrites it, so the test compares old with
		// new and redraws only when the snapped sample changes.
		if (heartRate != null && lineIndex != getCurrentIndexLineByTouch(x)) {
			lineIndex = getCurrentIndexLineByTouch(x);
			if (lineIndex < heartRate.getDatas().size()) {
				invalidate();
			}
		}
	}

	/**
	 * Left of the first sample maps to 0 and at or past the last to n-1. Otherwise the offset is
	 * divided by the spacing and truncated, snapping to the sample at or left of the finger: left
	 * edge 104, spacing 10 and x = 137 give index 3.
	 */
	private int getCurrentIndexLineByTouch(float x) {
		valueWidth = (int) (width - 4 * marginLR - textWidth * 1.2f * 2);
		bpmItemWidth = valueWidth / (heartRate.getDatas().size() * 1.0f);
		int maxTouchX = (int) (marginLR * 2 + (heartRate.getDatas().size() - 1) * bpmItemWidth + textWidth * 1.2f);
		if (x <= (marginLR * 2 + textWidth * 1.2f)) {
			lineIndex = 0;
		} else if (x >= maxTouchX) {
			lineIndex = heartRate.getDatas().size() - 1;
		} else {
			lineIndex = (int) ((x - (marginLR * 2 + textWidth * 1.2f)) / bpmItemWidth);
		}
		return lineIndex;
	}

	/**
	 * 转字符串
	 * @param timeStamp 时间戳，可以是秒或毫秒
	 * @param format 时间格式，如"yyyy/MM/dd HH:mm"
	 * @param atID 时区ID，如果传空则默认使用系统时区
	 * @return 时间字符串
	 */
	public String timeStamp2String(long timeStamp, String format, String atID) {
		Calendar mCalendar = Calendar.getInstance();
		// A 10-digit value counts as seconds and is multiplied by 1000, a 13-digit one as
		// milliseconds; any other length leaves the calendar at the current time. A null or empty
		// zone keeps the formatter's default time zone.
		if (DataUtils.getNumberLength(timeStamp) == 10)
			mCalendar.setTimeInMillis(timeStamp * 1000);
		else if (DataUtils.getNumberLength(timeStamp) == 13) mCalendar.setTimeInMillis(timeStamp);
		DateFormat mFormat = new SimpleDateFormat(format);
		if (atID != null && !atID.equals("")) mFormat.setTimeZone(TimeZone.getTimeZone(atID));
		return mFormat.format(mCalendar.getTime());
	}

	public void setListView(XListView mListView) {
		this.mListView = mListView;
	}
}
