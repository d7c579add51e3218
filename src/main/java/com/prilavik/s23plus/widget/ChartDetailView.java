/*
 * Draws a bar chart for one day (24 hourly bars), one week (7 daily bars) or one month (one bar
 * per value), inside a bordered card with a total-value title, horizontal grid lines and a tooltip
 * for the selected bar. onSizeChanged derives every vertical measure from the view size. setData
 * stores a ChartData; once the size is known, calculateChartViewAttrsByData picks labels,
 * horizontal spacing, touch cells, the starting selection and yScale. When data arrives before the
 * size, the work waits for onSizeChanged through isDoInSizeChanged. onDraw reads all of these
 * fields, and touches move currentIndex, the 1-based selected bar.
 */
package com.prilavik.s23plus.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.core.AppDataParse;
import com.prilavik.s23plus.entity.ChartData;
import com.prilavik.s23plus.utils.DataUtils;
import com.prilavik.s23plus.utils.ViewUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Title: ChartDetailView. <br>
 * Description: ChartDetailView. <br>
 */
public class ChartDetailView extends View {
    /**
     * The horizontal margin on each side is 4/60 of the width, so a 600 px wide view gets a
     * marginLR of 40.
     */
    private static final float LINE_MARGIN_LEFT_RIGHT_OF_WIDTH_SCALE = 4F / 60;
    /**
     * The title strip takes the top eighth of the height; the rest, chartDetailHeight, is split
     * into nine bands of lineMarginTop each.
     */
    private static final float TITLE_HEIGHT_OF_HEIGHT_SCALE = 0.125F;
    private Paint mPaint;
    private int width;
    private int height;
    private float marginLR;
    private float yScale;
    private float bottomTextSize;
    private float titleLayoutHeight;
    private float titleTextSize;
    private float valueHeight;
    private float chartDetailHeight;
    private float lineMarginTop;
    /**
     * Also lifts bar bottoms off the baseline by 4 * 0.75 * 0.9 = 2.7 px.
     */
    private float lineStrokeWidth = 4.0F;
    private float lineStartY = 0.0f;
    private float lineEndY = 0.0f;
    /**
     * The constructor replaces this with the styled attribute or its fallback.
     */
    private int lineColor = 0xe3e3e3;
    private String[] mark;
    /**
     * 1-based index of the selected bar; onDraw subtracts one and clamps at zero before indexing
     * the data.
     */
    private int currentIndex = 1;
    private int spaceSize;
    /**
     * One layout unit is the width inside the margins divided by spaceSize (83 units for a day
     * chart, 96 otherwise); bars, labels and touch cells are all placed in these units.
     */
    private float spaceWidth;
    /**
     * Total width of the touch cells, centred in the view; pillarMarginLeftRight is the gap before
     * the first cell, and touchItemSpace is one cell, a bar plus one unit of gap.
     */
    private float touchSpace;
    private float touchItemSpace;
    private float pillarMarginLeftRight;

    /**
     * Becomes true once onSizeChanged has computed the layout; setData waits for it before
     * computing spacing.
     */
    private boolean hasSizeChanged = false;
    /**
     * Set when data arrives before the first size and never cleared, so every later size change
     * re-applies the stored data.
     */
    private boolean isDoInSizeChanged = false;
    private ChartData chartData;
    private float chartStrokeWidth = 3.0f;
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
    private DecimalFormat df = new DecimalFormat("#.#");
    private boolean hasData = false;
    private int pillarColor;
    private int dataType = 0;
    int borderColor;
    private float lineStartX;
    private float lineEndX;

    private String label;

    /**
     * Last 1-based index computed from a touch.
     */
    private int touchIndex;

    /**
     * Background of the tooltip, stretched to the bounds computed in onDraw.
     */
    private Drawable tooltip;

    /**
     * Instantiates a new chart detail view.
     * 
     * @param context the context
     */
    public ChartDetailView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new chart detail view.
     * 
     * @param context the context
     * @param attrs the attrs
     */
    public ChartDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new chart detail view.
     * 
     * @param context the context
     * @param attrs the attrs
     * @param defStyleAttr the def style attr
     */
    public ChartDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // If an attribute is absent, the colour falls back to the given hex value.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChartDetailView, defStyleAttr, 0);
        lineColor =
                ta.getColor(R.styleable.ChartDetailView_chartDetailView_lineColor,
                        Color.parseColor("#E3E3E3"));
        pillarColor =
                ta.getColor(R.styleable.ChartDetailView_chartDetailView_pillarColor,
                        Color.parseColor("#10B5E3"));
        borderColor = context.getResources().getColor(R.color.mainStyleColor);
        tooltip = context.getResources().getDrawable(R.drawable.tooltip_bg);
        // The TypedArray is released only after both colours have been read from it.
        ta.recycle();

        init();

    }

    /**
     * Initializes the paint.
     */
    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        titleLayoutHeight = height * TITLE_HEIGHT_OF_HEIGHT_SCALE;
        chartDetailHeight = height - titleLayoutHeight;

        marginLR = width * LINE_MARGIN_LEFT_RIGHT_OF_WIDTH_SCALE;
        titleTextSize = titleLayoutHeight * 0.45f;

        lineMarginTop = chartDetailHeight / 9.0f;
        // Bars get 80% of the eight grid bands: 700 * 8/9 * 0.8 ≈ 497.8 px for the full goal
        // value.
        valueHeight = chartDetailHeight * 8.0f / 9.0f * 0.8f;
        bottomTextSize = lineMarginTop * 0.3f;
        lineStartY = height - lineMarginTop - lineStrokeWidth * 0.75f * 0.9f;
        // This is the top end of the selection line and the top edge of the tooltip. It is about
        // 142 px in the example, above the tallest possible bar top at about 221.7.
        lineEndY = height - lineMarginTop * 1.1f - valueHeight * 1.15f;

        hasSizeChanged = true;

        // Data stored earlier by setData is processed now that widths are known.
        if (isDoInSizeChanged) {
            setData(chartData);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(borderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(chartStrokeWidth);
        canvas.drawRect(0, 0, width, height, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(titleTextSize);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setColor(Color.WHITE);
        mPaint.setColor(Color.WHITE);
        float titleTextY = ViewUtils.correctTextY(titleLayoutHeight / 2.0f, mPaint);
        float titleTextX = marginLR * 0.65F;
        // initLabel also resets pillarColor from dataType, so it runs before the no-data text and
        // the bars use that colour.
        canvas.drawText(initLabel(), titleTextX, titleTextY, mPaint);
        mPaint.setColor(lineColor);
        mPaint.setStrokeWidth(lineStrokeWidth);
        // Seven thin grid lines, one at the top of each band below the title.
        canvas.drawLine(marginLR, lineMarginTop + titleLayoutHeight, width - marginLR,
                lineMarginTop + titleLayoutHeight, mPaint);
        canvas.drawLine(marginLR, 2 * lineMarginTop + titleLayoutHeight, width - marginLR, 2
                * lineMarginTop + titleLayoutHeight, mPaint);
        canvas.drawLine(marginLR, 3 * lineMarginTop + titleLayoutHeight, width - marginLR, 3
                * lineMarginTop + titleLayoutHeight, mPaint);
        canvas.drawLine(marginLR, 4 * lineMarginTop + titleLayoutHeight, width - marginLR, 4
                * lineMarginTop + titleLayoutHeight, mPaint);
        canvas.drawLine(marginLR, 5 * lineMarginTop + titleLayoutHeight, width - marginLR, 5
                * lineMarginTop + titleLayoutHeight, mPaint);
        canvas.drawLine(marginLR, 6 * lineMarginTop + titleLayoutHeight, width - marginLR, 6
                * lineMarginTop + titleLayoutHeight, mPaint);
        canvas.drawLine(marginLR, 7 * lineMarginTop + titleLayoutHeight, width - marginLR, 7
                * lineMarginTop + titleLayoutHeight, mPaint);
        mPaint.setStrokeWidth(lineStrokeWidth * 1.5F);
        // The eighth, thicker line is the baseline at height - lineMarginTop; the band below it
        // holds the axis labels.
        canvas.drawLine(marginLR, 8 * lineMarginTop + titleLayoutHeight, width - marginLR, 8
                * lineMarginTop + titleLayoutHeight, mPaint);

        // With no ChartData only the grid and a centred no-data message are drawn; the other
        // branch reads chartData throughout.
        if (chartData == null && !hasData) {
            mPaint.setTextAlign(Align.CENTER);
            mPaint.setTextSize(lineMarginTop * 0.8F);
            mPaint.setColor(pillarColor);
            canvas.drawText(getResources().getString(R.string.no_data), width / 2, ViewUtils.correctTextY(height / 2, mPaint), mPaint);
        } else {

            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(bottomTextSize);
            mPaint.setTextAlign(Align.CENTER);
            float textY = ViewUtils.correctTextY(height - lineMarginTop / 2.0f, mPaint);

            switch (chartData.getDateType()) {
                // Day chart: bars two units wide every three units from unit 6, the last ending at
                // unit 77 of 83. Each label is centred over its hour's bar: "0" at 7, "3" at 7 + 9
                // = 16, and mark i ≥ 2 at 12i + 4, so "7" sits at 28, the centre of bar 7 (6 + 21
                // + 1).
                case 0: // day
                    for (int i = 0; i < mark.length; i++) {
                        float labelX;
                        if (i == 0) {
                            labelX = marginLR + spaceWidth * (7);
                        } else if (i == 1) {
                            labelX = marginLR + spaceWidth * 7 + spaceWidth * 9;
                        } else {
                            labelX = marginLR + spaceWidth * 7 + spaceWidth * 12 * i - spaceWidth * 3;
                        }
                        canvas.drawText(mark[i], labelX, textY, mPaint);
                    }

                    mPaint.setColor(pillarColor);
                    // Reads indices 0 to 23, so a day chart needs at least 24 values.
                    for (int i = 0; i < 24; i++) {
                        float left = marginLR + spaceWidth * 6 + spaceWidth * 3 * i;
                        float right = left + spaceWidth * 2;
                        float bottom = height - lineMarginTop - lineStrokeWidth * 0.75f * 0.9f;
                        // Values above the goal are capped, so no bar rises above valueHeight;
                        // with yScale 0.05 and goal 10000, a value of 12000 draws 500 px.
                        float top = bottom - Math.min(chartData.getData()[i], chartData.getGoalValue()) * yScale;
                        canvas.drawRect(left, top, right, bottom, mPaint);
                    }

                    break;
                // Week chart: slots of eleven units from unit 10, each bar ten units wide, so
                // label i at 15 + 11i is that bar's centre.
                case 1: // week
                    for (int i = 0; i < mark.length; i++) {
                        canvas.drawText(mark[i], marginLR + spaceWidth * 15 + spaceWidth * 11 * i, textY, mPaint);
                    }

                    mPaint.setColor(pillarColor);
                    for (int i = 0; i < chartData.getData().length; i++) {
                        float left = marginLR + spaceWidth * 10 + spaceWidth * 11 * i;
                        float right = left + spaceWidth * 10;
                        float bottom = height - lineMarginTop - lineStrokeWidth * 0.75f * 0.9f;
                        float top = bottom - Math.min(chartData.getData()[i], chartData.getGoalValue()) * yScale;
                        canvas.drawRect(left, top, right, bottom, mPaint);
                    }

                    break;
                // Month chart: bars two units wide every three units from unit 2. Label i sits
                // over day mark[i]: "10" is at 3 + 30 - 3 = 30, the centre of bar 9 (2 + 27 + 1).
                case 2: // month
                    for (int i = 0; i < mark.length; i++) {
                        float labelX;
                        if (i == 0) {
                            labelX = marginLR + spaceWidth * 3;
                        } else if (i == 1) {
                            labelX = marginLR + spaceWidth * 3 + spaceWidth * 12;
                        } else {
                            labelX = marginLR + spaceWidth * 3 + spaceWidth * 15 * i - spaceWidth * 3;
                        }
                        canvas.drawText(mark[i], labelX, textY, mPaint);
                    }

                    mPaint.setColor(pillarColor);
                    for (int i = 0; i < chartData.getData().length; i++) {
                        float left = marginLR + spaceWidth * 2 + spaceWidth * 3 * i;
                        float right = left + spaceWidth * 2;
                        float bottom = height - lineMarginTop - lineStrokeWidth * 0.75f * 0.9f;
                        float top = bottom - Math.min(chartData.getData()[i], chartData.getGoalValue()) * yScale;
                        canvas.drawRect(left, top, right, bottom, mPaint);
                    }

                    break;
                default:
                    break;
            }

            int lineIndex = currentIndex - 1;
            lineIndex = lineIndex < 0 ? 0 : lineIndex;
            float barTopY = height - lineMarginTop - lineStrokeWidth * 0.75f * 0.9f - Math.min(chartData.getData()[lineIndex], chartData.getGoalValue()) * yScale;
            // Uses the same geometry as the touch cells, so the line lands on the selected bar's
            // centre; with day spacing a cell starts at marginLR + 5.5 units and its bar at 6.
            lineStartX = pillarMarginLeftRight + touchItemSpace / 2.0f + touchItemSpace * lineIndex;
            lineEndX = lineStartX;
            mPaint.setStrokeWidth(1.5F);
            // The vertical selection line runs from the bar top up to lineEndY.
            canvas.drawLine(lineStartX, barTopY, lineEndX, lineEndY, mPaint);

            int lineSize = chartData.getData().length;
            
            int tooltipTop = (int) lineEndY;
            int tooltipBottom = tooltipTop + (int) (lineMarginTop * 1.5f);
            String strDate = "";
            String strValue = "";
            
            // Value line of the tooltip: calories are divided by 1000 and shown with one decimal
            // and the kcal unit; other data types leave it empty.
            switch (chartData.getDataType()) {
                case 1: // steps
                    strValue = getContext().getResources().getString(R.string.steps) + ":" + chartData.getData()[lineIndex];
                    break;

                case 2: // calories
                    strValue = getContext().getResources().getString(R.string.calorie) + ":" + DataUtils.decimal2Point(chartData.getData()[lineIndex] / 1000.0f, 1) + getContext().getString(R.string.unit_kcal);
                    break;

                case 3: // distance
                    strValue = getContext().getString(R.string.distance) + ":" + DataUtils.formatDataForUnit_distance(getContext(), chartData.getData()[lineIndex]);
                    break;
                default:
                    break;
            }
            
            // Date line: a day chart appends the hour to the month-day, a week chart shows that
            // weekday's date, and a month chart uses the month before the stored date plus the
            // 1-based day.
            switch (chartData.getDateType()) {
                case 0:
                    strDate = monthDayFormat.format(chartData.getDate()) +  String.format("-%02d", lineIndex);
                    break;
                case 1:
                    strDate =  getStringDay(lineIndex);
                    break;
                case 2:
                    strDate = getStrDate() + String.format("-%02d", lineIndex + 1);
                    break;
                default:
                    break;
            }
            
            // Text size is 0.3 of the tooltip height of 1.5 lineMarginTop; the two lines are
            // centred at one and three quarters of that height.
            float tooltipSize = lineMarginTop * 1.5f * 0.3f;
            mPaint.setTextSize(tooltipSize);
            mPaint.setColor(Color.WHITE);
            
            // The tooltip is as wide as the wider of its two lines.
            float maxTextLength =  Math.max(ViewUtils.getTextRectWidth(mPaint, strDate), ViewUtils.getTextRectWidth(mPaint, strValue));
            int tooltipLeft;
            int tooltipRight;
            // Bars in the left half open the tooltip to the right of the line and the rest to its
            // left, so it stays inside the view; with 24 bars, indices 0 to 11 open right.
            if (lineIndex < lineSize / 2) {
                tooltipLeft = (int) (lineStartX + lineMarginTop * 0.2f);
                tooltipRight = (int) (tooltipLeft + maxTextLength + lineMarginTop * 0.2F);
            } else {
                tooltipRight = (int) (lineStartX - lineMarginTop * 0.2f);
                tooltipLeft = (int) (tooltipRight - (lineMarginTop * 0.2F + maxTextLength));
            }
            
            tooltip.setBounds(tooltipLeft, tooltipTop, tooltipRight, tooltipBottom);
            tooltip.draw(canvas);
            
            mPaint.setTextAlign(Align.LEFT);
            float tooltipContentX = (float) (tooltipLeft + lineMarginTop * 0.1);
            canvas.drawText(strDate, tooltipContentX, ViewUtils.correctTextY(tooltipTop + lineMarginTop * 1.5f / 4, mPaint), mPaint);
            canvas.drawText(strValue, tooltipContentX, ViewUtils.correctTextY(tooltipTop + lineMarginTop * 1.5f * 3 / 4, mPaint), mPaint);
        }
    }

    /**
     * Gets the current index line by touch.
     * 
     * @param x the x
     * @return the current index line by touch
     */
    private int getCurrentIndexLineByTouch(float x) {
        // Maps an x position to a 1-based bar index. Touches left of the bars give 1 and touches
        // right of them, or on a cell past the data, give data.length. For example, with a margin
        // of 20 and a cell of 9, x = 50 gives (30/9) + 1 = 4.
        if (x <= pillarMarginLeftRight) {
            touchIndex = 1;
        } else if (x >= pillarMarginLeftRight + touchSpace) {
            // chartData is non-null here because the only caller checks hasData first.
            touchIndex = chartData.getData().length;
        } else {
            touchIndex = Math.min((int) ((x - pillarMarginLeftRight) / touchItemSpace) + 1, chartData.getData().length);
        }

        return touchIndex;
    }

    /**
     * Sets the data.
     * 
     */
    public void setData(ChartData chartData) {
        // A null chart clears hasData so onDraw shows the no-data message.
        this.chartData = chartData;
        if (chartData == null) {
            hasData = false;
            invalidate();
        } else {
            hasData = true;
            if (!hasSizeChanged) {
                // defer until the view size is known
                isDoInSizeChanged = true;
            } else {
                // init data after view resize.
                calculateChartViewAttrsByData(chartData);
                // The animator reaches setYScale through the property name "yScale", and each
                // frame invalidates the view.
                ObjectAnimator.ofFloat(this, "yScale", new float[]{yScale}).setDuration(1000).start();
            }
        }
    }

    /**
     * Sets the y scale.
     * 
     * @param yScale the new y scale
     */
    public void setYScale(float yScale) {
        this.yScale = yScale;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move and up events all reselect the bar under the finger.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                calculateTouchSpaceToInvalidate(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                calculateTouchSpaceToInvalidate(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                calculateTouchSpaceToInvalidate(event.getX());
                break;
            default:
                break;
        }
        // Returning true claims the gesture, so later move and up events keep arriving here.
        return true;
    }

    /**
     * Calculate touch space to invalidate.
     * 
     * @param x the x
     */
    public void calculateTouchSpaceToInvalidate(float x) {
        if (hasData) {
            // Redraws only when the touch lands in a different cell.
            if (currentIndex != getCurrentIndexLineByTouch(x)) {
                currentIndex = getCurrentIndexLineByTouch(x);
                invalidate();
            }
        }
    }

    /**
     * Calculates scale, labels and spacing from the chart data.
     * 
     * @param chartData the chart data
     */
    private void calculateChartViewAttrsByData(ChartData chartData) {
        if (hasData) {
            Date date = chartData.getDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Maps the goal value onto valueHeight; a goal of 10000 with a valueHeight of 500
            // gives 0.05 px per unit.
            yScale = valueHeight / (chartData.getGoalValue() * 1.0f);

            switch (chartData.getDateType()) {
                case 0:
                    mark = new String[] {
                            "0", "3", "7", "11", "15", "19", "23"
                    };
                    spaceSize = 83;
                    spaceWidth = (width - marginLR * 2) / (spaceSize * 1.0f);

                    touchItemSpace = spaceWidth * 2 + spaceWidth;
                    // There are 24 cells of three units: 83 - 12 + 1 = 72 units, leaving 5.5 units
                    // on each side so each cell is centred on its bar.
                    touchSpace = (width - marginLR * 2 - spaceWidth * 2 * 2 * 3) + spaceWidth;
                    pillarMarginLeftRight = (width - touchSpace) / 2.0f;

                    // HOUR_OF_DAY runs 0–23 and currentIndex is 1-based, so one is added.
                    currentIndex = calendar.get(Calendar.HOUR_OF_DAY) + 1;
                    break;
                case 1:
                    mark = getResources().getStringArray(R.array.weeks_s);
                    spaceSize = 96;
                    spaceWidth = (width - marginLR * 2) / (spaceSize * 1.0f);

                    touchItemSpace = spaceWidth * 10 + spaceWidth;
                    // There are seven cells of eleven units: 96 - 20 + 1 = 77 units, with 9.5
                    // units before the first.
                    touchSpace = (width - marginLR * 2 - spaceWidth * 2 * 10) + spaceWidth;
                    pillarMarginLeftRight = (width - touchSpace) / 2.0f;

                    // DAY_OF_WEEK is already 1-based with Sunday as 1, matching getStringDay,
                    // which maps index 0 to Sunday.
                    currentIndex = calendar.get(Calendar.DAY_OF_WEEK);
                    break;
                case 2:
                    mark = new String[] {
                            "1", "5", "10", "15", "20", "25", "30"
                    };
                    spaceSize = 96;
                    spaceWidth = (width - marginLR * 2) / (spaceSize * 1.0f);

                    touchItemSpace = spaceWidth * 2 + spaceWidth;
                    // There are 31 cells of three units: 96 - 4 + 1 = 93 units; in shorter months,
                    // touches on cells past the data pick the last day.
                    touchSpace = (width - marginLR * 2 - spaceWidth * 2 * 2) + spaceWidth;
                    pillarMarginLeftRight = (width - touchSpace) / 2.0f;

                    // DAY_OF_MONTH is already 1-based.
                    currentIndex = calendar.get(Calendar.DAY_OF_MONTH);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds the title on every draw. setDataType first resets the label to the no-data text for
     * dataType. When chart data exists, the label becomes the sum of all values, formatted by the
     * chart's own data type.
     */
    public String initLabel() {
        setDataType(dataType);
        if (chartData != null) {
            int totalValue = 0;
            for (int i = 0; i < chartData.getData().length; i++) {
                totalValue += chartData.getData()[i];
            }

            switch (chartData.getDataType()) {
                case 1:
                    label = getContext().getString(R.string.steps) + ":" + totalValue;
                    break;
                case 2:
                    label = getContext().getString(R.string.calorie) + ":" + AppDataParse.formatCalories(getContext(), totalValue);
                    break;
                case 3:
                    label = getContext().getString(R.string.distance) + ":" + AppDataParse.formatDataForUnit_distance(getContext(), totalValue);
                    break;
                default:
                    break;
            }
        }
        return label;
    }

    /**
     * Sets the default line index.
     * 
     * @param index the new default line index
     */
    public void setDefaultLineIndex(int index) {
        // index is 1-based, like currentIndex.
        this.currentIndex = index;
        invalidate();
    }

    /**
     * Returns the month-day of the date in the chart date's week whose DAY_OF_WEEK is number + 1.
     * For a Wednesday (4) and number 0, the offset is -3, giving the Sunday before.
     */
    public String getStringDay(int number) {
        Calendar calendar = Calendar.getInstance();  
        calendar.setTime(chartData.getDate()); 
        int day_num = calendar.get(Calendar.DAY_OF_WEEK);
        int offset = number - day_num + 1;  
        calendar.add(Calendar.DAY_OF_WEEK, offset);
        return monthDayFormat.format(calendar.getTime());
    }

    /**
     * Gives the year-month one month before the chart date, so a date in May gives the April
     * label.
     */
    public String getStrDate() {
        Calendar calendar = Calendar.getInstance();  
        calendar.setTime(chartData.getDate());
        calendar.add(Calendar.MONTH, -1);
        return yearMonthFormat.format(calendar.getTime());
    }
    
    /**
     * Sets the no-data title and bar colour for type 1 (steps), 2 (calories) or 3 (distance); any
     * other value keeps the previous label and colour.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
        switch (dataType) {
            case 1:
                label = getContext().getString(R.string.step_noData);
                pillarColor = getResources().getColor(R.color.stepColor);
                break;
            case 2:
                label = getContext().getString(R.string.calorie_noData);
                pillarColor = getResources().getColor(R.color.calorieColor);
                break;
            case 3:
                label = getContext().getString(R.string.distance_noData);
                pillarColor = getResources().getColor(R.color.distanceColor);
                break;
            default:
                break;
        }
    }
}
