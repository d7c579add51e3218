/*
 * Draws a square step-progress dial: a 300-degree ring of 100 tick marks, open at the bottom, with
 * the step count, calories, distance and step goal written inside it. onMeasure forces the view to
 * be square. onSizeChanged derives the center, tick length, stroke width and every text size from
 * the width. onDraw paints the ticks first and then the text from those values. setData stores a
 * TodayData and turns steps against goal into a percentage held in progress, which decides how
 * many ticks are colored; without data, the text falls back to zeros and the stored goal.
 */
package com.prilavik.s23plus.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.core.AppDataParse;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.entity.TodayData;
import com.prilavik.s23plus.utils.ViewUtils;

public class SportDetailChartView extends View {
    public static final float CIRCLE_RADIUS_SCALE = 0.68f;
    /**
     * Angular span of the tick ring in degrees; half of it, 150, is the starting rotation to the
     * left of the top.
     */
    public static final int ARC_FULL_DEGREE = 300;
    /**
     * Tick length as a fraction of the half width cX.
     */
    public static final float LINE_LENGTH_SCALE = 0.15f;
    /**
     * Tick stroke width as a fraction of the tick length.
     */
    public static final float LINE_WIDTH_SCALE = 0.08f;
    /**
     * Four anchor colors for filled ticks; each 25-tick band moves from one pair to the next, and
     * the last band returns to the first color.
     */
    private static final int[] SWEEP_COLORS = {0xffec4743, 0xffe5285b, 0xffe93151, 0xffee285b};
    /**
     * Width saved in onSizeChanged; since onMeasure makes the view square, it also serves as the
     * height.
     */
    private int w;
    private Paint mPaint;

    private int color_line_progress = 0xff00ff00;
    private int color_line = 0xff888888;
    private int color_circle = 0x55ffffff;
    private int color_text = 0xffffffff;
    private int centerTextColor=Color.parseColor("#FE315A");
    private int labelTextColor=Color.parseColor("#8E8E8E");
    private int valueTextColor=Color.parseColor("#FFFFFF");
    /**
     * Number of ticks; the four 25-tick coloring bands in drawLines add up to this 100.
     */
    private int lines_total = 100;
    /**
     * Percent of the step goal reached; ticks with an index below it are colored, so any value of
     * 100 or more colors all of them.
     */
    private int progress = 0;
    /**
     * Both are set to half the width, which is the center only because the view is square.
     */
    private int cX, cY;
    private float lineLength;
    private float lineWidth;
    private float textSize;
    private Paint textPaint;

    private TodayData todayData;
    private Context mContext;
    private float labelTextSize;
    private float centerTextSize;
    private float valueTextSize;
    private String strKcal;
    private String strKm;
    private String strM;
    private String strGoal;
    private String strTodayStep;
    private String strExpendCalorie;
    private String strTotalDistance;

    public SportDetailChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    public SportDetailChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public SportDetailChartView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("SportDetailChartView", "onSizeChanged(" + w + "," + h + "," + oldw + "," + oldh + ")");
        Log.d("SportDetailChartView", "pLeft:" + getPaddingLeft() + " pRight:" + getPaddingRight() + " pBottom:" + getPaddingBottom() + " pTop:" + getPaddingTop());
        Log.d("SportDetailChartView", "getWidth:" + getWidth() + " getHeight:" + getHeight());

        this.w = w;
        cX = w / 2;
        cY = w / 2;
        // Every size follows from the width and stays 0 until the first size change; for w = 600,
        // cX = 300, lineLength = 45, lineWidth = 3.6, labelTextSize = 31.5, centerTextSize = 94.5
        // and valueTextSize about 39.4.
        lineLength = cX * LINE_LENGTH_SCALE;
        lineWidth = lineLength * LINE_WIDTH_SCALE;
        labelTextSize=lineLength*0.7f;
        centerTextSize=labelTextSize*3f;
        valueTextSize=labelTextSize*1.25f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);

        // Takes the smaller of the two offered sizes so the dial is square; cX, cY and the use of
        // w as a height rely on this.
        int size = Math.min(sizeW, sizeH);
        setMeasuredDimension(size, size);
    }

    private void init(Context context) {
        // Both paints are shared by all drawing code, which sets color and size again before each
        // use.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color_circle);
        mPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color_text);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Loads the labels now so they exist before the first draw.
        initStr(context);
    }

    /**
     * Reads the unit and label strings from resources; drawText calls it on every draw, so the
     * strings are re-read on each redraw.
     */
    public void initStr(Context context) {
        strKcal=context.getResources().getString(R.string.unit_kcal);
        strKm= context.getResources().getString(R.string.unit_km);
        strM= context.getResources().getString(R.string.unit_m);
        strGoal= context.getResources().getString(R.string.goal);
        strTodayStep= context.getResources().getString(R.string.today_step);
        strExpendCalorie= context.getResources().getString(R.string.expend_calorie);
        strTotalDistance= context.getResources().getString(R.string.total_distance);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ticks go down first so the text is painted over them.
        drawLines(canvas);
        drawText(canvas);
    }

    public void drawLines(Canvas canvas) {
        // Stroke width is set once per frame; only the color changes per tick.
        mPaint.setStrokeWidth(lineWidth);
        for (int i = 0; i < lines_total; i++) {
            // Ticks below progress get a color from their band's pair of SWEEP_COLORS, chosen by
            // position within the 25-tick band; tick 30, for example, uses colors 1 and 2 at step
            // 5. All other ticks use the gray color_line.
            if (i < progress) {
                if (i < 25) {
                    mPaint.setColor(ViewUtils.getColorBetweenAB(SWEEP_COLORS[0], SWEEP_COLORS[1], 25, i));
                } else if (i < 50) {
                    mPaint.setColor(ViewUtils.getColorBetweenAB(SWEEP_COLORS[1], SWEEP_COLORS[2], 25, i - 25));
                } else if (i < 75) {
                    mPaint.setColor(ViewUtils.getColorBetweenAB(SWEEP_COLORS[2], SWEEP_COLORS[3], 25, i - 50));
                } else {
                    mPaint.setColor(ViewUtils.getColorBetweenAB(SWEEP_COLORS[3], SWEEP_COLORS[0], 25, i - 75));
                }
            } else {
                mPaint.setColor(color_line);
            }

            // Spacing of 300 / 99 puts tick 0 and tick 99 exactly on the two ends of the arc.
            float degree = 3.030303f; // ARC_FULL_DEGREE / (lines_total - 1)
            // ARC_FULL_DEGREE / 2 is integer division, giving 150; tick 0 sits at -150 degrees,
            // tick 50 at about 1.5 and tick 99 at 150.
            float rotation = degree * i - ARC_FULL_DEGREE / 2;
            // Rotating the canvas about the center and then drawing a vertical segment down from
            // the top edge places each tick radially; save and restore stop the rotations from
            // adding up.
            canvas.save();
            canvas.rotate(rotation, w / 2, w / 2);
            canvas.drawLine(w / 2, 0, w / 2, lineLength, mPaint);
            canvas.restore();

        }

    }

    public void drawText(Canvas canvas) {
        initStr(mContext);
        // Each block sets the paint size before calling correctTextY, because that call takes the
        // current paint into account.
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(labelTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Rows are placed at fractions of cY; for cY = 300, the title sits near y 156 and the step
        // count near y 255.
        canvas.drawText(strTodayStep, cX, ViewUtils.correctTextY(cY*0.52f,textPaint), textPaint);

        textPaint.setTextSize(centerTextSize);
        textPaint.setColor(centerTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(""+getStep(), cX,ViewUtils.correctTextY(cY*0.85f,textPaint), textPaint);

        textPaint.setTextSize(labelTextSize*0.85f);
        textPaint.setColor(labelTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Two columns sit a third of the half width on either side of center; for cX = 300 they
        // fall at x 200 and 400, with their labels at y 375.
        float tx1=cX - cX / 3;
        float tx2=cX + cX / 3;
        float ty=cY * 1.25f;
        canvas.drawText(strExpendCalorie, tx1, ViewUtils.correctTextY(ty,textPaint), textPaint);
        canvas.drawText(strTotalDistance, tx2, ViewUtils.correctTextY(ty,textPaint), textPaint);



        textPaint.setTextSize(labelTextSize*0.85f);
        // Measures the unit and value widths so each value-plus-unit pair can be centered under
        // its column label.
        float unitH=ViewUtils.getTextHeight(textPaint);
        float tw1=ViewUtils.getTextRectWidth(textPaint, strKcal);
        float tw2=ViewUtils.getTextRectWidth(textPaint,getDistanceUnit());
        textPaint.setTextSize(valueTextSize);
        float valueH=ViewUtils.getTextHeight(textPaint);
        float twv1=ViewUtils.getTextRectWidth(textPaint,getCalorie());
        float twv2=ViewUtils.getTextRectWidth(textPaint,getDistance());

        float unitY=(valueH-unitH)/2;
        float cvt=tw1+twv1;//calorie and calorie unit width
        float dvt=tw2+twv2;//distance and distance unit width

        float vY=cY * 1.42f;//value Y

        //绘制卡路里值
        textPaint.setTextSize(valueTextSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(valueTextColor);
        // The left-aligned start is the column center minus half the pair width, and the unit
        // begins where the value's measured width ends.
        float calorie_vx=tx1 - cvt / 2;
        canvas.drawText(getCalorie(), calorie_vx, ViewUtils.correctTextY(vY,textPaint), textPaint);

        //绘制卡路里单位
        textPaint.setTextSize(labelTextSize*0.8f);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float calorieunit_vx=calorie_vx+twv1;
        textPaint.setColor(labelTextColor);
        canvas.drawText(strKcal, calorieunit_vx, ViewUtils.correctTextY(vY,textPaint), textPaint);


        //绘制公里数值
        textPaint.setTextSize(valueTextSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(valueTextColor);
        // Distance uses the same centering; its unit comes from getDistanceUnit and can be an
        // empty string.
        float distance_vx=tx2-dvt / 2;
        canvas.drawText(getDistance(), distance_vx, ViewUtils.correctTextY(vY,textPaint), textPaint);

        //绘制距离单位
        textPaint.setTextSize(labelTextSize*0.8f);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float distanceunit_vx=distance_vx+twv2;
        textPaint.setColor(labelTextColor);
        canvas.drawText(getDistanceUnit(), distanceunit_vx, ViewUtils.correctTextY(vY,textPaint), textPaint);


        textPaint.setTextSize(labelTextSize*1.2f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The goal line sits one tick length above the bottom edge, in the opening at the bottom
        // of the ring.
        canvas.drawText(strGoal+getStepGoal(), cX,ViewUtils.correctTextY(w-lineLength,textPaint), textPaint);

    }


    public void setData(TodayData todayData) {
        if (todayData != null) {
            this.todayData = todayData;
            // Steps over goal as a truncated percent: 4500 of 6000 gives 75, and 9000 of 6000
            // gives 150, which colors every tick. Division is in floats, so with a goal of 0, zero
            // steps give NaN, which casts to 0, and any positive step count gives infinity, which
            // casts to Integer.MAX_VALUE.
            progress = (int) (todayData.getStep() * 1.0f / (todayData.getStepGoal() * 1.0f) * 100);
            // The animator's property name "progress" routes through setProgress, which stores the
            // value and calls invalidate; because the start and end are the same value, the
            // duration is 0.
            ObjectAnimator.ofInt(this, "progress", progress, progress).setDuration(Math.abs(progress - progress) * 30).start();
        } else {
            // Clearing the data resets progress and redraws, so the text falls back to zeros and
            // the stored goal.
            this.todayData = null;
            progress = 0;
            Log.d("sp_setData", "------------------------------todayData=null");
            invalidate();
        }
    }

    /**
     * Setter for the animator's progress property; any value is kept, and drawLines compares tick
     * indices against it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    private String getStep() {
        int step = 0;
        // Shows 0 when no data is set.
        if (todayData != null) {
            step = todayData.getStep();
        }
        return step + "";
    }

    private String getCalorie() {
        String kCalorie = "";
        if (todayData != null) {
            kCalorie = todayData.getKCalorie();
        }
        // TextUtils.isEmpty also covers null, so missing calorie text shows as 0.
        if (TextUtils.isEmpty(kCalorie)) {
            kCalorie = "0";
        }
        return kCalorie;
    }

    private String getDistance() {
        String distance = "";
        if (todayData != null) {
            // Formatting comes from AppDataParse; an empty result shows as 0.
            distance = AppDataParse.formatDistance(todayData.getDistance());
        }
        if (TextUtils.isEmpty(distance)) {
            distance = "0";
        }
        return distance;
    }

    private String getDistanceUnit() {
        String unit = "";
        // Unit type 2 shows miles. Type 1 shows metres and switches to kilometres once getDistance
        // reaches 1000. Any other type leaves the unit empty.
        if (AppSP.getUnitType() == 2) {// 英制单位，有且只有Mi
            unit = getResources().getString(R.string.unit_mile);
        } else if (AppSP.getUnitType() == 1) { //公制单位，有M和Km
            unit = getResources().getString(R.string.unit_m);
            if (todayData != null) {
                if (todayData.getDistance()>=1000) {
                    unit = getResources().getString(R.string.unit_km);
                }else{
                    unit =getResources().getString(R.string.unit_m);
                }
            }
        }
        return unit;
    }


    public String getStepGoal() {
        // The stored goal from AppSP is used only when no TodayData is set; otherwise the data's
        // own goal is shown.
        int target_step = AppSP.getStepsGoal();
        if (todayData != null) {
            target_step = todayData.getStepGoal();
        }
        return target_step + "";
    }


}
