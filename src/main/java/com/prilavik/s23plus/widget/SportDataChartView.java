/*
 * Draws a sports-session summary card with three parts: a title band showing the time range and
 * activity label, a chart on the left three quarters of the width, and a detail column on the
 * right. The chart plots a pace or step curve and a heart-rate curve over gradient fills; the
 * detail column lists icon-and-value rows of totals. Callers pass a SportModeData to setData,
 * which stores it (or null when its step value is -1) and invalidates. Each onDraw then rebuilds
 * the text fields with initText and initData, and only after that runs drawSportDetail and
 * drawChartView. Layout fields come from onSizeChanged and are read by both drawing methods. The
 * two Paints and the Path are shared and reconfigured between steps, so each drawing block sets
 * the paint state it needs.
 */
package com.prilavik.s23plus.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.core.AppDataParse;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.entity.SportModeData;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SportDataChartView extends View {
    private static final String TAG = "qwert";

    /**
     * Applied to the view width, not the height: onSizeChanged sets titleH to w / 9, which is 120
     * px for a 1080 px wide view.
     */
    public static final float TITLE_HEIGHT_SCALE_OF_H = 1 / 9f;
    /**
     * Share of the width given to the chart; the remaining quarter is the detail column, e.g. 810
     * and 270 px out of 1080.
     */
    public static final float CHART_VIEW_W_SCALE_OF_W = 3 / 4f;
    /**
     * Margin as a share of the width (54 px at 1080); many offsets below, including vertical ones,
     * are multiples of it.
     */
    public static final float CHART_CONTENT_MARGIN_LR_OF_W = 1 / 20f;

    private Paint textPaint;
    private Drawable iconStep;
    private Drawable iconTime;
    private Drawable iconSpeed;
    private Drawable iconCalorie;
    private Drawable iconDistance;
    private Drawable iconHeartRate;
    private Drawable iconSportMode;

    private float titleTextSize;
    private float detailTextSize;
    private float chartLabelTextSize;
    private Paint mPaint;
    private Path mPath;
    /**
     * Null means no data: setData stores null when the supplied record has step -1, and every
     * drawing branch checks this field.
     */
    private SportModeData sportModeData;
    /**
     * Plot height in pixels between the top of the axes and the baseline, set in drawChartView and
     * used to map yScale to pixels.
     */
    private int valueHeight;
    /**
     * Plot width between the two vertical axes, set in drawChartView; each ChartData.xScale is
     * multiplied by it.
     */
    private int valueWidth;
    private int speedColor = Color.parseColor("#DCD853");
    private int heartRateColor = Color.parseColor("#C05F6A");
    /**
     * Full-scale caps that normalise each series to at most 1: pace above 12000, heart rate above
     * 155 and steps above 210 are clipped to the top of the plot.
     */
    private float paceMax = 12000;
    private float heartMax = 155;
    private float stepMax = 210;
    /**
     * Kept so onDraw can reload the localized strings through initText on every frame.
     */
    private Context mContext;

    /**
     * Display strings rebuilt by initData on every draw from the current sportModeData; strDefault
     * and strDefaultTime are the placeholders shown when there is none.
     */
    private String strStartTime;
    private String strEndTime;
    private String strStep;
    private String strDistance;
    private String strCalorie;
    private String strPace;
    private String strMaxHeartRate;
    private String strMinHeartRate;
    private String strDefault;
    private String strDefaultTime;

    /**
     * titleH and the chart and margin sizes are set in onSizeChanged, while iconW, iconH and textW
     * are scratch values overwritten for each icon drawn.
     */
    private int titleH;
    private int iconW;

    private int iconH;

    private int textW;
    private int chartViewH;
    private int chartViewW;
    private int chartDetailH;
    private int chartDetailW;
    private int marginLR;
    private int w;
    private int h;
    /**
     * Captions for the title and the axes; initText resets some of them and initData then
     * overrides them per sport mode.
     */
    private String label_time;
    private String label_sportMode;
    private String unit_step;
    private String unit_distance;
    private String unit_calorie;
    private String label_left;
    private String label_right;


    /**
     * Each constructor keeps the context and runs init, so drawables, strings and paints exist
     * before the first draw.
     */
    public SportDataChartView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public SportDataChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public SportDataChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    /**
     * Derives every layout size from the new dimensions. For 1080x600: titleH 120, title text 54,
     * detail text 40.5, chart labels 35.1, marginLR 54, chart 810x480, and a 270 px detail column
     * of the same 480 px height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;
        titleH = (int) (w * TITLE_HEIGHT_SCALE_OF_H);
        titleTextSize = titleH * 0.45f;
        detailTextSize = titleTextSize * 0.75f;
        chartLabelTextSize = titleTextSize * 0.65f;
        marginLR = (int) (w * CHART_CONTENT_MARGIN_LR_OF_W);
        chartViewH = h - titleH;
        chartViewW = (int) (w * CHART_VIEW_W_SCALE_OF_W);
        chartDetailH = chartViewH;
        chartDetailW = w - chartViewW;
    }

    /**
     * Loads the icons, reads the base strings, and creates the two anti-aliased paints and the
     * reusable path. iconSportMode is only a starting value, because initData replaces it per
     * sport mode.
     */
    public void init(Context context) {
        Resources res = context.getResources();

        // The two-argument getDrawable with a null theme exists from API 21; older releases take
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconStep = res.getDrawable(R.drawable.icon_chart_step, null);
            iconTime = res.getDrawable(R.drawable.icon_chart_time, null);
            iconSpeed = res.getDrawable(R.drawable.icon_chart_home_movement_time, null);
            iconCalorie = res.getDrawable(R.drawable.icon_chart_calories, null);
            iconDistance = res.getDrawable(R.drawable.icon_chart_distance, null);
            iconHeartRate = res.getDrawable(R.drawable.icon_chart_heart_rate, null);
            iconSportMode = res.getDrawable(R.drawable.icon_chart_outdoor_running, null);

        } else {
            iconStep = res.getDrawable(R.drawable.icon_chart_step);
            iconTime = res.getDrawable(R.drawable.icon_chart_time);
            iconSpeed = res.getDrawable(R.drawable.icon_chart_home_movement_time);
            iconCalorie = res.getDrawable(R.drawable.icon_chart_calories);
            iconDistance = res.getDrawable(R.drawable.icon_chart_distance);
            iconHeartRate = res.getDrawable(R.drawable.icon_chart_heart_rate);
            iconSportMode = res.getDrawable(R.drawable.icon_chart_outdoor_running);
        }

        initText(context);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath = new Path();
    }

    /**
     * Reads unit suffixes and default captions. It runs in init and again at the start of each
     * onDraw, which resets label_sportMode and label_left before initData overrides them; for a
     * sport mode outside 1 to 3 these defaults stay on screen.
     */
    private void initText(Context context) {
        Resources res = context.getResources();
        unit_step = res.getString(R.string.unit_step);
        unit_distance = res.getString(R.string.unit_km);
        unit_calorie = res.getString(R.string.unit_kcal);
        label_sportMode = res.getString(R.string.indoor_running);
        label_left = res.getString(R.string.label_pace);
        label_right = res.getString(R.string.label_heart_rate);
    }

    /**
     * Order matters here. Text must be rebuilt before either drawing pass reads it.
     * drawSportDetail runs first, so its 2 px stroke width is still set on textPaint when
     * drawChartView draws the axes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        initText(mContext);
        initData();
        drawSportDetail(canvas);
        drawChartView(canvas);
    }

    /**
     * Paints the chart area below the title: colored axis captions, then a box made of two
     * vertical axes and a baseline. Next come either two data curves with gradient fills or
     * placeholder text, and finally the right-hand heart-rate scale, which appears in both cases.
     */
    private void drawChartView(Canvas canvas) {
        textPaint.setTextSize(chartLabelTextSize);
        textPaint.setTextAlign(Paint.Align.LEFT);

        textPaint.setColor(speedColor);
        //左右刻度值单位
        int chartTitleH = (int) (chartViewH / 7f);
        // The caption row is one seventh of the chart height (68 px for a 480 px chart). Captions
        // are centred in it, with pace or steps on the left in the speed color and heart rate
        // right-aligned at the chart edge.
        canvas.drawText(label_left, marginLR * 0.5f, ViewUtils.correctTextY(titleH + chartTitleH / 2, textPaint), textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(heartRateColor);
        canvas.drawText(label_right, chartViewW, ViewUtils.correctTextY(titleH + chartTitleH / 2, textPaint), textPaint);

        // White is used for the axis lines, ticks and scale labels that follow.
        textPaint.setColor(Color.WHITE);

        // Axis box for a 1080x600 view: the left axis is at x 115, the top at y 193 and the
        // baseline at y 540 (valueHeight 347). The right axis is 31/40 of the chart width further
        // right, at x 742 (valueWidth 627).
        int line_l_X_1 = (int) (chartViewW / 7f);
        int line_l_Y_1 = (int) (titleH + chartTitleH + marginLR * 0.1f);
        int line_l_Y_end_1 = (int) (line_l_Y_1 + chartViewH * (47 / 63f) - marginLR * 0.2f);
        // Stored as a field because the tick lines and curve mapping later in this method read it.
        valueHeight = line_l_Y_end_1 - line_l_Y_1;
        //左边竖线
        canvas.drawLine(line_l_X_1,
                line_l_Y_1, line_l_X_1,
                line_l_Y_end_1, textPaint);

        //垂直右线
        int line_l_X_2 = (int) (line_l_X_1 + chartViewW * (31 / 40f));
        // Same top and bottom as the left axis, so the box edges line up.
        int line_l_Y_2 = (int) (titleH + chartTitleH + marginLR * 0.1f);
        int line_l_Y_end_2 = (int) (line_l_Y_1 + chartViewH * (47 / 63f) - marginLR * 0.2f);
        //右边竖线
        canvas.drawLine(line_l_X_2,
                line_l_Y_2, line_l_X_2,
                line_l_Y_end_2, textPaint);

        // 水平底线
        canvas.drawLine(line_l_X_1,
                line_l_Y_end_1, line_l_X_2,
                line_l_Y_end_1, textPaint);

        // Used for the x mapping of curve points and for centring the no-data message.
        valueWidth = line_l_X_2 - line_l_X_1;

        if (sportModeData != null) {
            // left text 刻度值
            if (sportModeData.getSportMode() == 1) {
                //跑步状态
                int l = (int) ((line_l_Y_end_1 - line_l_Y_1) / 4f);
                // Step mode uses four left labels a quarter of the plot height apart, starting
                // half a margin below the top. The label size scales with chart width: 30.4 px for
                // 810.
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setTextSize((chartViewW / 16f) * 0.6f);
                canvas.drawText("200", (line_l_X_1 - marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f, textPaint), textPaint);
                canvas.drawText("150", (line_l_X_1 - marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l, textPaint), textPaint);
                canvas.drawText("100", (line_l_X_1 - marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l * 2, textPaint), textPaint);
                canvas.drawText("50", (line_l_X_1 - marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l * 3, textPaint), textPaint);

            } else {
                //其他运动状态
                int l = (int) ((line_l_Y_end_1 - line_l_Y_1) / 3f);
                // Other modes use three labels a third of the plot height apart.
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setTextSize((chartViewW / 16f) * 0.6f);
                canvas.drawText("5'00\"", (line_l_X_1 - marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f, textPaint), textPaint);
                canvas.drawText("10'00\"", (line_l_X_1 - marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l, textPaint), textPaint);
                canvas.drawText("15'00\"", (line_l_X_1 - marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l * 2, textPaint), textPaint);
            }

            //bottom text
            int l = (int) ((line_l_X_2 - line_l_X_1) / 5f);
            // The bottom row is centred at h minus chartViewH / 18, which is 573 for a 600 px
            // view. Segments are a fifth of the plot width (125 px for 627), so the start time
            // sits on the left axis and the end time five segments on, at x 740.
            textPaint.setTextSize((chartViewH / 9f) * 0.6f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(strStartTime, (line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);
            // The four middle positions draw empty strings, so only the start and end labels show.
            canvas.drawText("", (l * 1 + line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);
            canvas.drawText("", (l * 2 + line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);
            canvas.drawText("", (l * 3 + line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);
            canvas.drawText("", (l * 4 + line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);
            canvas.drawText(strEndTime, (l * 5 + line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);

            // bottom vertical line
            textPaint.setStrokeWidth(1f);
            // Four ticks at the segment boundaries rise from the baseline to half the plot height,
            // drawn at 1 px, thinner than the 2 px axes.
            canvas.drawLine((l * 1 + line_l_X_1),
                    valueHeight * 0.5f + line_l_Y_1, (l * 1 + line_l_X_1),
                    line_l_Y_end_1, textPaint);
            canvas.drawLine((l * 2 + line_l_X_1),
                    valueHeight * 0.5f + line_l_Y_1, (l * 2 + line_l_X_1),
                    line_l_Y_end_1, textPaint);
            canvas.drawLine((l * 3 + line_l_X_1),
                    valueHeight * 0.5f + line_l_Y_1, (l * 3 + line_l_X_1),
                    line_l_Y_end_1, textPaint);
            canvas.drawLine((l * 4 + line_l_X_1),
                    valueHeight * 0.5f + line_l_Y_1, (l * 4 + line_l_X_1),
                    line_l_Y_end_1, textPaint);

            // The path is reused, so reset clears the previous frame's shape before the first
            // curve is built.
            mPath.reset();

            // Stroke setup for both curves; CornerPathEffect rounds the joints between segments
            // with a 10 px radius.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(speedColor);
            mPaint.setStrokeWidth(5);

            mPaint.setDither(true);
            mPath.setFillType(Path.FillType.WINDING);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setPathEffect(new CornerPathEffect(10));

            // 速度或步数折线
            List<ChartData> speedOrStepDataList = new ArrayList<>();
            // Step mode plots the step series and every other mode plots pace, both against the
            // left scale.
            if (sportModeData.getSportMode() == 1) {
                speedOrStepDataList.addAll(initStepChartData());
            } else {
                speedOrStepDataList.addAll(initSpeedChartData());
            }

            // Curves start slightly right of the left axis, 0.05 margin in, which is x 117 in the
            // example.
            int startChartX = (int) (line_l_X_1 + marginLR * 0.05f);
            for (int i = 0; i < speedOrStepDataList.size(); i++) {
                // Fractions become pixels: x = startChartX + xScale * valueWidth, and y is
                // measured up from near the bottom. In the 1080x600 example, yScale 0 gives y 538,
                // just above the baseline at 540. yScale 1 gives y 191, about at the top line at
                // 193.
                int x = (int) (startChartX + speedOrStepDataList.get(i).xScale * valueWidth);
                int y = (int) (h - valueHeight * speedOrStepDataList.get(i).yScale - chartViewH / 8.5f - 5);
                // The first point opens the contour; later points add straight segments that the
                // corner effect rounds.
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else if (i == speedOrStepDataList.size() - 1) {
                    mPath.lineTo(x - marginLR * 0.05f, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            // The first pass strokes only the curve; the same path is then extended and filled.
            canvas.drawPath(mPath, mPaint);

            // These two segments drop to the bottom axis and run back left, closing the area under
            // the curve for the gradient fill; with no points there is no area to fill.
            if (speedOrStepDataList.size() > 0) {
                mPath.lineTo(line_l_X_2 - marginLR * 0.05f,
                        line_l_Y_end_1);
                mPath.lineTo(line_l_X_1 - marginLR * 0.15f,
                        line_l_Y_end_1);
            }

            // 设置填充以外的透明度0-255
            mPaint.setAlpha(200);
            // FILL_AND_STROKE fills the open path as if it were closed back to its start, which
            // shades the area under the curve. Alpha 200 lets what lies beneath show through.
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            //创建渐变色
            mPaint.setShader(new LinearGradient(0, line_l_Y_1, 0, line_l_Y_end_1, new int[]{Color
                    .parseColor("#DCD853"), Color.parseColor("#ABDCD853"), Color.parseColor
                    ("#9956501C")}, null, Shader.TileMode.CLAMP));

            // 以画曲线下边矩形的路径的方式实现渐变
            canvas.drawPath(mPath, mPaint);
            // Shader and alpha are reset because mPaint is reused for the heart-rate curve next.
            mPaint.setShader(null);
            mPaint.setAlpha(255);

            // 折线粉色线
            List<ChartData> heartRateDataList = initHeartRateChartData();
            // The heart-rate curve uses the same x and y mapping and end-point pull-in as the
            // first curve, on a reset path.
            mPaint.setColor(heartRateColor);
            mPath.reset();
            for (int i = 0; i < heartRateDataList.size(); i++) {
                int x = (int) (startChartX + heartRateDataList.get(i).xScale * valueWidth);
                int y = (int) (h - valueHeight * heartRateDataList.get(i).yScale - chartViewH / 8.5f - 5);
                Log.d(TAG, "---------------------------------------------------[x=" + x + ",y=" + y + "]");
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else if (i == heartRateDataList.size() - 1) {
                    mPath.lineTo(x - marginLR * 0.05f, y);
                } else {

                    mPath.lineTo(x, y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mPath, mPaint);

            // Closed the same way for its own gradient fill, painted over the first fill.
            if (heartRateDataList.size() > 0) {
                mPath.lineTo(line_l_X_2 - marginLR * 0.05f,
                        line_l_Y_end_1);
                mPath.lineTo(line_l_X_1 - marginLR * 0.15f,
                        line_l_Y_end_1);
            }

            mPaint.setAlpha(200);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            //创建渐变色
            mPaint.setShader(new LinearGradient(0, line_l_Y_1, 0, line_l_Y_end_1, new int[]{Color
                    .parseColor("#C05F6A"), Color.parseColor("#ABC05F6A"), Color.parseColor
                    ("#99C05F6A")}, null, Shader.TileMode.CLAMP));

            //以画曲线下边矩形的路径的方式实现渐变
            canvas.drawPath(mPath, mPaint);
            // Restored so the next frame's curves start from an unshaded, opaque paint.
            mPaint.setShader(null);
            mPaint.setAlpha(255);

        } else {
            //无数据显示默认数据
            int l = (int) ((line_l_Y_end_1 - line_l_Y_1) / 3f);
            // No-data branch: three placeholder values on the left scale, a third of the plot
            // height apart. They sit further left (0.3 margin) than the real labels.
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(chartViewW / 16f * 0.6f);
            canvas.drawText(strDefault, (line_l_X_1 - marginLR * 0.3f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f, textPaint), textPaint);
            canvas.drawText(strDefault, (line_l_X_1 - marginLR * 0.3f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l, textPaint), textPaint);
            canvas.drawText(strDefault, (line_l_X_1 - marginLR * 0.3f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l * 2, textPaint), textPaint);
            //bottom text start & end
            int l2 = (int) ((line_l_X_2 - line_l_X_1) / 5f);
            // Same bottom row as the data case, with placeholder times at the start and end
            // positions.
            textPaint.setTextSize(chartViewH / 9f * 0.6f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(strDefaultTime, (line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);
            canvas.drawText("", (l2 * 1 + line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);
            canvas.drawText("", (l2 * 2 + line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);
            canvas.drawText("", (l2 * 3 + line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);
            canvas.drawText("", (l2 * 4 + line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);
            canvas.drawText(strDefaultTime, (l2 * 5 + line_l_X_1), ViewUtils.correctTextY(h - chartViewH / 18f, textPaint), textPaint);

            //提示文字
            textPaint.setColor(Color.GRAY);
            // A gray no-data message is centred at the horizontal and vertical middle of the plot
            // box.
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(chartViewH * 0.1f);
            int textX = line_l_X_1 + valueWidth / 2;
            int textY = line_l_Y_end_1 - valueHeight / 2;
            canvas.drawText(getResources().getString(R.string.no_data), textX, ViewUtils.correctTextY(textY, textPaint), textPaint);
        }

        //right text
        int l1 = (int) ((line_l_Y_end_1 - line_l_Y_1) / 5f);
        // The right scale is shown in both branches: five heart-rate labels from 150 down to 30, a
        // fifth of the plot height apart (69 px for 347), left-aligned just past the right axis.
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize((chartViewH / 9f) * 0.6f);
        canvas.drawText("150", (line_l_X_2 + marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f, textPaint), textPaint);
        canvas.drawText("120", (line_l_X_2 + marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l1, textPaint), textPaint);
        canvas.drawText("90", (line_l_X_2 + marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l1 * 2, textPaint), textPaint);
        canvas.drawText("60", (line_l_X_2 + marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l1 * 3, textPaint), textPaint);
        canvas.drawText("30", (line_l_X_2 + marginLR * 0.1f), ViewUtils.correctTextY(line_l_Y_1 + marginLR * 0.5f + l1 * 4, textPaint), textPaint);
    }

    /**
     * Paints the title band and the detail column. The title shows the time icon and time range on
     * the left and the sport label right-aligned, with the sport icon just left of that label only
     * when data exists. Below a full-width underline, the detail column lists icon-and-value rows
     * chosen by sport mode, or placeholder values without icons when there is no data.
     */
    private void drawSportDetail(Canvas canvas) {
        //标题
        iconH = iconTime.getIntrinsicHeight();
        iconW = iconTime.getIntrinsicWidth();
        // Icons are drawn at their intrinsic size and centred vertically in the title band; the
        // time text starts 1.45 margins past the icon width.
        iconTime.setBounds(marginLR, titleH / 2 - iconH / 2, marginLR + iconW, titleH / 2 + iconH / 2);
        iconTime.draw(canvas);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(titleTextSize);
        canvas.drawText(label_time, iconW + marginLR * 1.45f, ViewUtils.correctTextY(titleH / 2, textPaint), textPaint);
        //运动状态
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(titleTextSize);
        canvas.drawText(label_sportMode, w - marginLR, ViewUtils.correctTextY(titleH / 2, textPaint), textPaint);
        // textW is measured after the title text size is set, so the sport icon ends 1.45 margins
        // left of the label's real width: its right edge is at w - textW - 78.3 for a 1080 px
        // view.
        textW = (int) ViewUtils.getTextRectWidth(textPaint, label_sportMode);

        if (sportModeData != null) {
            //绘制icon 运动状态图标
            iconH = iconSportMode.getIntrinsicHeight();
            iconW = iconSportMode.getIntrinsicWidth();
            iconSportMode.setBounds((int) (w - textW - marginLR * 1.45f - iconW), titleH / 2 - iconH / 2, (int) (w - textW - marginLR * 1.45f), titleH / 2 + iconH / 2);
            iconSportMode.draw(canvas);
        }

        //标题下横线
        textPaint.setStrokeWidth(2);
        // The underline spans the width minus half a margin on each side, at y titleH.
        canvas.drawLine(0 + marginLR * 0.5f,
                titleH, w - marginLR * 0.5f,
                titleH, textPaint);
        if (sportModeData == null) {
            //无数据默认显示
            int startIconX = (int) (chartViewW + marginLR * 0.1f);
            // Detail rows begin 0.1 margin into the right column and 1.2 margins below the title:
            // x 815, y 184 in the 1080x600 example.
            int startIconY = (int) (titleH + marginLR * 1.2f);
            textPaint.setTextSize(detailTextSize);
            textPaint.setTextAlign(Paint.Align.LEFT);

            //default Distance Item
            iconH = iconDistance.getIntrinsicHeight();
            // The distance icon's size sets the spacing of all four placeholder rows, even though
            // no icon is drawn.
            iconW = iconDistance.getIntrinsicWidth();
            canvas.drawText(strDefault, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);

            // default Step Item
            startIconY = (int) (startIconY + iconH * 1 + marginLR * 0.2f);
            // Each row moves down by one icon height plus 0.2 margin.
            canvas.drawText(strDefault, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);

            // default Calorie Item
            startIconY = (int) (startIconY + iconH + marginLR * 0.2f);
            canvas.drawText(strDefault, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);

            // default Max&Min heart rate
            startIconY = (int) (startIconY + iconH + marginLR * 0.2f);
            canvas.drawText(strDefault, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);
        } else {
            // Same row origin as the no-data layout. Each case draws icons at intrinsic size, with
            // the text 0.15 margin right of the icon and centred on its middle.
            int startIconX = (int) (chartViewW + marginLR * 0.1f);
            int startIconY = (int) (titleH + marginLR * 1.2f);
            textPaint.setTextSize(detailTextSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // Mode 1 shows steps, calories and heart rate. Mode 2 shows distance, steps, calories,
            // pace and heart rate. Mode 3 shows distance, calories and pace. Any other mode leaves
            // the column empty.
            switch (sportModeData.getSportMode()) {
                case 1:
                    //Step
                    iconH = iconStep.getIntrinsicHeight();
                    iconW = iconStep.getIntrinsicWidth();
                    iconStep.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconStep.draw(canvas);
                    canvas.drawText(strStep, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);

                    //Calorie
                    iconH = iconCalorie.getIntrinsicHeight();
                    iconW = iconCalorie.getIntrinsicWidth();
                    // The step down uses the height of the icon about to be drawn, not the one
                    // above, so rows are spaced evenly only while the icons share a height.
                    startIconY = (int) (startIconY + iconH * 1 + marginLR * 0.2f);
                    iconCalorie.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconCalorie.draw(canvas);
                    canvas.drawText(strCalorie, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);

                    //HeartRate
                    iconH = iconHeartRate.getIntrinsicHeight();
                    iconW = iconHeartRate.getIntrinsicWidth();
                    startIconY = (int) (startIconY + iconH + marginLR * 0.2f);
                    iconHeartRate.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconHeartRate.draw(canvas);
                    canvas.drawText("Max:" + strMaxHeartRate, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);
                    // Min goes on a second line, one text height plus 0.1 margin under Max, beside
                    // the same heart-rate icon.
                    canvas.drawText("Min:" + strMinHeartRate, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY + ViewUtils.getTextHeight(textPaint) + marginLR * 0.1f, textPaint), textPaint);
                    break;
                case 2:
                    //Distance
                    iconH = iconDistance.getIntrinsicHeight();
                    iconW = iconDistance.getIntrinsicWidth();
                    iconDistance.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconDistance.draw(canvas);
                    canvas.drawText(strDistance, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);
                    //Step
                    iconH = iconStep.getIntrinsicHeight();
                    iconW = iconStep.getIntrinsicWidth();
                    startIconY = (int) (startIconY + iconH * 1 + marginLR * 0.2f);
                    iconStep.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconStep.draw(canvas);
                    canvas.drawText(strStep, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);
                    //Calorie
                    iconH = iconCalorie.getIntrinsicHeight();
                    iconW = iconCalorie.getIntrinsicWidth();
                    startIconY = (int) (startIconY + iconH * 1 + marginLR * 0.2f);
                    iconCalorie.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconCalorie.draw(canvas);
                    canvas.drawText(strCalorie, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);
                    //Pace
                    iconH = iconSpeed.getIntrinsicHeight();
                    iconW = iconSpeed.getIntrinsicWidth();
                    startIconY = (int) (startIconY + iconH + marginLR * 0.2f);
                    iconSpeed.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconSpeed.draw(canvas);
                    canvas.drawText(strPace, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);
                    //HeartRate
                    iconH = iconHeartRate.getIntrinsicHeight();
                    iconW = iconHeartRate.getIntrinsicWidth();
                    startIconY = (int) (startIconY + iconH + marginLR * 0.2f);
                    iconHeartRate.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconHeartRate.draw(canvas);
                    canvas.drawText("Max:" + strMaxHeartRate, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);
                    canvas.drawText("Min:" + strMinHeartRate, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY + ViewUtils.getTextHeight(textPaint) + marginLR * 0.1f, textPaint), textPaint);
                    break;
                case 3:
                    //Distance
                    iconH = iconDistance.getIntrinsicHeight();
                    iconW = iconDistance.getIntrinsicWidth();
                    iconDistance.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconDistance.draw(canvas);
                    canvas.drawText(strDistance, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);
                    //Calorie
                    iconH = iconCalorie.getIntrinsicHeight();
                    iconW = iconCalorie.getIntrinsicWidth();
                    startIconY = (int) (startIconY + iconH * 1 + marginLR * 0.2f);
                    iconCalorie.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconCalorie.draw(canvas);
                    canvas.drawText(strCalorie, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);
                    //Pace
                    iconH = iconSpeed.getIntrinsicHeight();
                    iconW = iconSpeed.getIntrinsicWidth();
                    startIconY = (int) (startIconY + iconH + marginLR * 0.2f);
                    iconSpeed.setBounds(startIconX, startIconY, iconW + startIconX, iconH + startIconY);
                    iconSpeed.draw(canvas);
                    canvas.drawText(strPace, (iconW + startIconX + marginLR * 0.15f), ViewUtils.correctTextY(iconH / 2 + startIconY, textPaint), textPaint);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds every displayed string from sportModeData on each draw. With no data it sets
     * placeholder captions. Otherwise it builds the time range, picks the icon, left caption and
     * mode label by sport mode, and formats the step, distance, calorie, pace and heart-rate
     * strings.
     */
    private void initData() {
        if (sportModeData == null) {
            label_time = "--:--~--:--";
            label_sportMode = "----";
            label_left = "\ufe63\ufe63:\ufe63\ufe63";
            label_right = getResources().getString(R.string.label_heart_rate);
            strDefault = "\uff0d\uff0d";
            strDefaultTime = "\ufe63:\ufe63\ufe63";
        } else {
            // Start and end times come straight from the record and double as the bottom axis
            // labels.
            strStartTime = sportModeData.getStartTime();
            strEndTime = sportModeData.getEndTime();
            label_time = strStartTime + "~" + strEndTime;

            switch (sportModeData.getSportMode()) {
                // The mode 1 caption names steps, matching the step series the chart plots for
                // this mode.
                case 1:
                    //室内运动
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iconSportMode = getResources().getDrawable(R.drawable.icon_chart_indoor_running, null);
                    } else {
                        iconSportMode = getResources().getDrawable(R.drawable.icon_chart_indoor_running);
                    }
                    label_left = getResources().getString(R.string.label_step);
                    label_sportMode = getResources().getString(R.string.indoor_running);
                    break;
                case 2:
                    //跑步
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iconSportMode = getResources().getDrawable(R.drawable.icon_chart_outdoor_running, null);
                    } else {
                        iconSportMode = getResources().getDrawable(R.drawable.icon_chart_outdoor_running);
                    }
                    // Unit type 1 selects the per-kilometre pace caption; any other value selects
                    // the per-mile one.
                    if (AppSP.getUnitType() == 1) {
                        label_left = getResources().getString(R.string.label_pace);
                    } else {
                        label_left = getResources().getString(R.string.label_pace_mile);
                    }
                    label_sportMode = getResources().getString(R.string.outdoor_running);
                    break;
                case 3:
                    //自行车
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iconSportMode = getResources().getDrawable(R.drawable.icon_chart_bike, null);
                    } else {
                        iconSportMode = getResources().getDrawable(R.drawable.icon_chart_bike);
                    }
                    if (AppSP.getUnitType() == 1) {
                        label_left = getResources().getString(R.string.label_pace);
                    } else {
                        label_left = getResources().getString(R.string.label_pace_mile);
                    }
                    label_sportMode = getResources().getString(R.string.outdoor_riding);
                    break;
                // Unknown modes keep the icon from init and the captions from initText.
                default:
                    break;
            }
            label_right = getResources().getString(R.string.label_heart_rate);

            // The step count is shown as-is with its unit suffix; distance and unit come from the
            // two helpers below.
            strStep = sportModeData.getStep() + unit_step;
            strDistance = getDistance() + getDistanceUnit();
            // Calories are divided by 1000 before rounding to one decimal, so 12345 becomes 12.345
            // ahead of formatting.
            strCalorie = DataUtils.decimal2Point(sportModeData.getCalorie() / 1000f, 1) + unit_calorie;
            strPace = getAveragePace();
            strMaxHeartRate = getMaxHeartRate();
            strMinHeartRate = getMinHeartRate();
        }

    }

    /**
     * Unit type 2 gives miles. Unit type 1 gives metres below 1000 raw units and kilometres from
     * 1000 up, measured on the GPS distance for modes 2 and 3 and the plain distance otherwise.
     * Any other unit type yields an empty suffix. Example: 850 gives the metre unit and 1200 the
     * kilometre unit.
     */
    private String getDistanceUnit() {
        String unit = "";
        if (AppSP.getUnitType() == 2) {
            unit = getResources().getString(R.string.unit_mile);
        } else if (AppSP.getUnitType() == 1) {
            int distance;
            // Kilometres is the result when there is no record to inspect.
            unit = getResources().getString(R.string.unit_km);
            if (sportModeData != null) {
                if (sportModeData.getSportMode() == 2 || sportModeData.getSportMode() == 3) {
                    distance = sportModeData.getGpsDistance();
                } else {
                    distance = sportModeData.getDistance();
                }
                if (distance >= 1000) {
                    unit = getResources().getString(R.string.unit_km);
                } else {
                    unit = getResources().getString(R.string.unit_m);
                }
            }
        }
        return unit;
    }

    /**
     * Mode 1 formats the plain distance and other modes the GPS distance, through
     * AppDataParse.formatDistance. An empty result, or no record at all, becomes "0.0".
     */
    private String getDistance() {
        String distance = "";
        if (sportModeData != null) {
            if (sportModeData.getSportMode() == 1) {
                distance = AppDataParse.formatDistance(sportModeData.getDistance());
            } else {
                distance = AppDataParse.formatDistance(sportModeData.getGpsDistance());
            }
        }
        if (TextUtils.isEmpty(distance)) {
            distance = "0.0";
        }
        return distance;
    }

    /**
     * Needs a non-null sportModeData. Zero entries add nothing to the sum and are left out of the
     * count, so they don't pull the mean down. Example: [300, 0, 330] gives 630 / 2 = 315 by
     * integer division, and 3150 goes to DataUtils.speed2Pace. An empty or all-zero list passes 0.
     */
    public String getAveragePace() {
        List<Integer> paceList = sportModeData.getPaceList();
        int ps = 0, paceSize = 0;
        for (int p : paceList) {
            ps += p;
            if (p != 0) {
                paceSize++;
            }
        }
        int avgPs = paceSize == 0 ? 0 : ps / paceSize;
        return DataUtils.speed2Pace(avgPs * 10);
    }

    /**
     * Returns the largest entry as text, or "0" for an empty list; needs a non-null sportModeData.
     */
    public String getMaxHeartRate() {
        List<Integer> heartList = sportModeData.getHeartList();
        int maxHeart = 0;
        for (int h : heartList) {
            if (h >= maxHeart) {
                maxHeart = h;
            }
        }
        return maxHeart + "";
    }

    /**
     * Returns the smallest positive entry as text, so zero readings are ignored: [0, 92, 88, 0,
     * 101] gives 88. With no positive entries it returns "0".
     */
    public String getMinHeartRate() {
        List<Integer> heartList = sportModeData.getHeartList();
        List<Integer> heartListNoZero = new ArrayList<>();
        for (int h : heartList) {
            if (h > 0) {
                heartListNoZero.add(h);
            }
        }
        int minHeart = (heartListNoZero.size() > 0) ? heartListNoZero.get(0) : 0;

        for (int h : heartListNoZero) {
            if (h <= minHeart) {
                minHeart = h;
            }
        }
        return minHeart + "";
    }

    /**
     * One plotted point as fractions of the plot box: xScale of its width and yScale of its
     * height, where 0 is the baseline.
     */
    class ChartData {
        float xScale;
        float yScale;

        public ChartData(float xScale, float yScale) {
            this.xScale = xScale;
            this.yScale = yScale;
        }
    }

    /**
     * Spreads the step list evenly from x 0 to 1, with y being the step value capped at 210,
     * divided by 210. Five entries give spacing 0.25 and x values 0, 0.25, 0.5, 0.75 and 1; 105
     * steps maps to 0.5. A single entry is plotted twice, at x 0 and 1, so it shows as a flat
     * line. An empty list returns no points, which leaves the curve and its fill out.
     */
    public List<ChartData> initStepChartData() {
        List<ChartData> chartDataList = new ArrayList<>();
        List<Integer> stepList = sportModeData.getStepList();
        if (stepList.size() == 1) {
            float space = 1 / (stepList.size() * 1.0f);
            for (int i = 0; i < stepList.size(); i++) {
                // Capped as a float, then truncated to int before dividing by the float cap.
                int step = (int) Math.min(stepMax, stepList.get(i));
                Log.d(TAG, "initStepChartData++++++運動---space=" + step + ",i=" + i + " value=" + stepList.get(i) + "] ");
                Log.d(TAG, "initStepChartData++++++運動---initStepChartData：[x=" + step * i + ",y=" + (step / stepMax) + " value=" + stepList.get(i) + "] ");
                chartDataList.add(new ChartData(i * space, (step / stepMax)));
            }
            // The repeated point is capped at stepMax too.
            chartDataList.add(new ChartData(space, Math.min(stepMax, stepList.get(0)) / stepMax));
        } else {
            float space = 1 / ((stepList.size() - 1) * 1.0f);
            Log.d(TAG, "----------------------------------------------------------------------------");
            for (int i = 0; i < stepList.size(); i++) {
                int step = (int) Math.min(stepMax, stepList.get(i));
                Log.d(TAG, "initStepChartData++++++運動---space=" + space + ",i=" + i + " value=" + stepList.get(i) + "] ");
                Log.d(TAG, "initStepChartData++++++運動---initStepChartData：[x=" + i * space + ",y=" + (step / stepMax) + " value=" + stepList.get(i) + "] ");
                chartDataList.add(new ChartData(i * space, (step / stepMax)));
            }
        }
        return chartDataList;
    }

    /**
     * Same spreading and single-entry handling as the step series, with pace capped at 12000: 6000
     * maps to y 0.5.
     */
    public List<ChartData> initSpeedChartData() {
        List<ChartData> chartDataList = new ArrayList<>();
        List<Integer> paceList = sportModeData.getPaceList();
        if (paceList.size() == 1) {
            float space = 1 / (paceList.size() * 1.0f);
            for (int i = 0; i < paceList.size(); i++) {
                int pace = (int) Math.min(paceMax, paceList.get(i));
                Log.d(TAG, "initSpeedChartData++++++運動---space=" + space + ",i=" + i + " value=" + paceList.get(i) + "] ");
                Log.d(TAG, "initSpeedChartData++++++運動---initSpeedChartData：[x=" + i * space + ",y=" + (pace / paceMax) + " value=" + paceList.get(i) + "] ");
                chartDataList.add(new ChartData(i * space, (pace / paceMax)));
            }
            chartDataList.add(new ChartData(space, Math.min(paceMax, paceList.get(0)) / paceMax));
        } else {
            float space = 1 / ((paceList.size() - 1) * 1.0f);
            Log.d(TAG, "----------------------------------------------------------------------------");
            for (int i = 0; i < paceList.size(); i++) {
                int pace = (int) Math.min(paceMax, paceList.get(i));
                Log.d(TAG, "initSpeedChartData++++++運動---space=" + space + ",i=" + i + " value=" + paceList.get(i) + "] ");
                Log.d(TAG, "initSpeedChartData++++++運動---initSpeedChartData：[x=" + i * space + ",y=" + (pace / paceMax) + " value=" + paceList.get(i) + "] ");
                chartDataList.add(new ChartData(i * space, (pace / paceMax)));
            }
        }
        return chartDataList;
    }

    /**
     * Same layout for heart rate, capped at 155: 124 maps to y 0.8, drawn at about y 260 in the
     * 1080x600 example.
     */
    public List<ChartData> initHeartRateChartData() {
        List<ChartData> chartDataList = new ArrayList<>();
        List<Integer> heartList = sportModeData.getHeartList();
        if (heartList.size() == 1) {
            float space = 1 / (heartList.size() * 1.0f);
            for (int i = 0; i < heartList.size(); i++) {
                int heartRate = (int) Math.min(heartMax, heartList.get(i));
                Log.d(TAG, "initHeartRateChartData++++++運動---space=" + space + ",i=" + i + " value=" + heartList.get(i) + "] ");
                Log.d(TAG, "initHeartRateChartData++++++運動---initHeartRateChartData：[x=" + i * space + ",y=" + (heartRate / heartMax) + " value=" + heartList.get(i) + "] ");
                chartDataList.add(new ChartData(i * space, (heartRate / heartMax)));
            }
            chartDataList.add(new ChartData(space, Math.min(heartMax, heartList.get(0)) / heartMax));
        } else {
            float space = 1 / ((heartList.size() - 1) * 1.0f);
            Log.d(TAG, "----------------------------------------------------------------------------");
            for (int i = 0; i < heartList.size(); i++) {
                int heartRate = (int) Math.min(heartMax, heartList.get(i));
                Log.d(TAG, "initHeartRateChartData++++++運動---space=" + space + ",i=" + i + " value=" + heartList.get(i) + "] ");
                Log.d(TAG, "initHeartRateChartData++++++運動---initHeartRateChartData：[x=" + i * space + ",y=" + (heartRate / heartMax) + " value=" + heartList.get(i) + "] ");
                chartDataList.add(new ChartData(i * space, (heartRate / heartMax)));
            }
        }
        Log.d(TAG, "----------------------------------------------------------------------------");
        return chartDataList;
    }

    /**
     * Expects a non-null record. A step value of -1 marks it as empty and stores null, so the view
     * shows placeholders. invalidate schedules a redraw, which rebuilds all text from the new
     * state.
     */
    public void setData(SportModeData sportModeData) {
        if (sportModeData.getStep() == -1) {
            this.sportModeData = null;
        } else {
            this.sportModeData = sportModeData;
        }
        invalidate();
    }
}
