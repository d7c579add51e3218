/*
 * Draws a fitness chart: a title band, dashed grid lines and either bars or, for heart rate, a
 * line path scaled against a goal. It has two layouts: with a left icon it uses drawToday, which
 * can draw the heart-rate line; without one it uses drawDataNormal with day, week or month bars.
 * Callers hand in a ChartData through initData, which redraws at full scale at once, or through
 * setDataByAnimation, which animates yScale from 0 through setPillarValue. onSizeChanged supplies
 * the geometry fields every draw reads and, when data came before the size, starts the deferred
 * animation.
 */
package com.prilavik.s23plus.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.entity.ChartData;
import com.prilavik.s23plus.utils.DateTimeUtils;
import com.prilavik.s23plus.utils.ViewUtils;

import java.util.Locale;

public class ChartView extends View{

    /**
     * Fraction of the view height given to the title band in the icon layout; at height 300 the
     * band is 90 px.
     */
    private static final float TITLE_HEIGHT_SCALE=0.3f;
    /**
     * Side margin as a share of width for day and week charts, e.g. 50 px on a 750 px view; month
     * charts use the half-size scale below so that 31 bars fit.
     */
    private static final float MARGIN_LEFT_RIGHT_WIDTH_SCALE_1 = 1/15F;
    private static final float MARGIN_LEFT_RIGHT_WIDTH_SCALE_2= 1/30F;
    /**
     * Animation length in ms for a rise to full goal height; getDuration scales it down for
     * smaller maxima.
     */
    private static long DURATION = 1000L;

    private Context context;
    private int lineColor = 0xE3E3E3;
    private int titleColor = 0xA9AEB1;
    private int background = Color.WHITE;  // Background
    /**
     * Values from ChartData; the drawing loops index 24 entries for day charts, 7 for week charts
     * and 31 for month charts.
     */
    private int[] data;
    private int width;
    private int height;
    private int titleHeight;
    private Paint mPaint;
    private  int lineStroke = 4;
    private String []mark;
    private int dataType = 0;   // 0-1-2-3-4

    private float chartDetailHeight;  // data and line
    private float valueHeight;   // height of mapping value
    private float valueBottomLabelHeight;  // The height of the 1234567 below the chart
    private float lineMargin = 0f;
    private float titleTextSize;

    /**
     * Pixels per data unit for bars; valueHeight/goal gives a bar of exactly valueHeight at the
     * goal, and the animator moves it from 0 to that value.
     */
    private float yScale;  // Ratio of data-Maximum value
    private int pillarColor;

    private String label;
    // Title Layout
    private String titleDetail[];

    private Path mPath;
    private PathEffect mPathEffect;

    /**
     * Set once onSizeChanged has run, so setDataByAnimation knows whether valueHeight is usable
     * yet.
     */
    private boolean isStart = false;
    /**
     * Set when data arrives before the first size change, so onSizeChanged starts the animation
     * later.
     */
    private boolean doInOnSizeChange = false;

    private Drawable iconLeft;
    private Drawable iconArrow;
    private int iconH = 0;
    private int iconW = 0;
    private ChartData chartData;
    /**
     * Heart-rate value that reaches the top of the value area in drawToday.
     */
    private float bpmMax = 220f;
    public ChartView(Context context) {
        super(context);
        init(context);
    }
    /**
     * Styled attributes supply colours, icons and label; the other constructors skip this and
     * leave those fields at their defaults, so iconLeft stays null and drawDataNormal is used.
     */
    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChartView);
        lineColor = ta.getColor(R.styleable.ChartView_chartView_lineColor, Color.parseColor("#E3E3E3"));
        titleColor = ta.getColor(R.styleable.ChartView_chartView_titleColor, Color.parseColor("#A9AEB1"));
        pillarColor = ta.getColor(R.styleable.ChartView_chartView_pillarColor, Color.parseColor("#1EBFED"));
        iconLeft = ta.getDrawable(R.styleable.ChartView_chartView_iconLeft);
        iconArrow = ta.getDrawable(R.styleable.ChartView_chartView_iconArrow);
        label = ta.getString(R.styleable.ChartView_chartView_label);
        ta.recycle();
        // Repeats the icon-layout geometry after every layout pass; e.g. height 300 gives
        // titleHeight 90, chartDetailHeight 210, valueHeight 157.5, bottom label band 52.5 and
        // lineMargin 78.75.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                height = getHeight();
                titleHeight = (int) (height * TITLE_HEIGHT_SCALE);
                chartDetailHeight = height - titleHeight;//with line and data
                valueHeight = chartDetailHeight * (0.75f);
                valueBottomLabelHeight = chartDetailHeight - valueHeight;
                lineMargin = valueHeight / 2;
                titleTextSize = titleHeight * (0.55f);
            }
        });
        init(context);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Types 1 to 3 set both bar colour and label; type 4 sets only the label and keeps the current
     * pillarColor; any other value changes nothing, but the view is still redrawn.
     */
    public void initRes(int type){
        switch (type){
            case 1:
                pillarColor = context.getResources().getColor(R.color.stepColor);
                label = getResources().getString(R.string.steps);
                break;
            case 2:
                pillarColor = context.getResources().getColor(R.color.calorieColor);
                label = getResources().getString(R.string.calorie);
                break;
            case 3:
                pillarColor = context.getResources().getColor(R.color.distanceColor);
                label = getResources().getString(R.string.distance);
                break;
            case 4:
                label = getResources().getString(R.string.heart_rate);
                break;
        }
        invalidate();
    }

    /**
     * Shared setup for every constructor; the paint, path and dash effect are reused on each draw
     * rather than built per frame.
     */
    private void init(Context context) {
        this.context = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath  = new Path();
        // Dashes of 10 px with 4 px gaps, used for the icon layout's grid lines.
        mPathEffect = new DashPathEffect(new float[]{10,4},0);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;  // this.getWidth() == w
        height = h; // this.getHeight() == h
        // The icon layout keeps 30% for the title and splits the rest 75/25 between values and
        // bottom labels, with grid lines half a value area apart.
        if(iconLeft!=null){
            titleHeight = (int) (height * TITLE_HEIGHT_SCALE);
            chartDetailHeight = height - titleHeight;//with line and data
            valueHeight = chartDetailHeight * (0.75f);
            valueBottomLabelHeight = chartDetailHeight - valueHeight;
            lineMargin = valueHeight / 2;
            titleTextSize = titleHeight * (0.55f);
        }else {
            titleHeight = (int) (height/7f);
            chartDetailHeight = height - titleHeight;//with line and data
            valueHeight = height - 2*titleHeight;
            valueBottomLabelHeight = titleHeight;
            lineMargin = valueHeight / 3;
        }
        // Refreshes the bar scale for the new valueHeight so data set earlier still fits the
        // resized view.
        if(chartData != null) {
            yScale = (valueHeight/(chartData.getGoalValue() * 1.0f));
        }
        Log.d("yannis","onSizeChanged:valueHeight="+valueHeight);
        isStart = true;
        // The flag is set only by setDataByAnimation after it has stored chartData, so chartData
        // is non-null here.
        if(doInOnSizeChange) {
            Log.d("abcdef", "-----------------------------数据更新完毕:doInOnSizeChange = doInOnSizeChange");
            yScale = (valueHeight/(chartData.getGoalValue() * 1.0f));
            this.dataType = chartData.getDataType();
            Log.d("yannis", "--yScale:"+yScale+" Goal:"+chartData.getGoalValue()+" valueHeight:"+valueHeight);
            // "pillarValue" makes ObjectAnimator call setPillarValue on each frame, growing yScale
            // from 0 to full scale over the whole DURATION.
            ObjectAnimator.ofFloat(this, "pillarValue", 0f, yScale).setDuration(DURATION).start();
        }
    }

    // Execute the process：onMeasure()-->onSizeChanged()-->onDraw()
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rebuilds titleDetail and mark from the current date type on every draw, before either
        // layout reads them.
        initTitleDetail(this.chartData);
        if(iconLeft==null){
            drawDataNormal(canvas);
        }else {
            drawToday(canvas);
        }

    }

    /**
     * Returns null and leaves titleDetail and mark as they were when there is no data; mark is
     * only set for date types 0 to 2.
     */
    private String[] initTitleDetail(ChartData chartData){
        if(chartData==null){
            return null;
        }
        titleDetail = new String[2];
        switch (chartData.getDateType()) {
            case 0://0->Day data
                titleDetail[0] = getResources().getString(R.string.chartView_today);
                titleDetail[1] = DateTimeUtils.getYearMonthDayOfDate(chartData.getDate());
                // Day labels are hours, placed under the bars for those hours by the label formula
                // in the drawing code.
                mark = new String[]{"0", "3", "7", "11", "15", "19", "23"};
                break;
            case 1://1->week data
                titleDetail[0] = getResources().getString(R.string.chartView_week);
                titleDetail[1] = DateTimeUtils.getWeekFormatOfDate(chartData.getDate(),isZh());
                mark=getResources().getStringArray(R.array.weeks_s);
                break;
            case 2://2->month data
                titleDetail[0] = getResources().getString(R.string.chartView_month);
                titleDetail[1] = DateTimeUtils.getMonthByDate(chartData.getDate(),isZh());
                mark = new String[]{"1", "5", "10", "15", "20", "25", "30"};
                break;
            default:
        }
        return titleDetail;
    }

    /**
     * Icon layout, which needs both iconLeft and iconArrow and a non-null label; the data branch
     * draws bars or, when dataType is 4, a heart-rate line.
     */
    public void drawToday(Canvas canvas){
        Log.d("yannis-draw", "-----------------------------drawToday == drawToday");
        //Title
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(titleHeight * (0.4f));
        mPaint.setTextAlign(Paint.Align.LEFT);
        //Custom ICON
        iconH = iconLeft.getIntrinsicHeight();
        iconW = iconLeft.getIntrinsicWidth();
        // Left icon starts half a title height from the left and is centred vertically on the
        // title band's midline.
        iconLeft.setBounds(titleHeight / 2, (titleHeight / 2) - (iconH / 2), titleHeight / 2 + iconW,
                (titleHeight / 2) + (iconH / 2) );
        iconLeft.draw(canvas);
        iconH = iconArrow.getIntrinsicHeight();
        iconW = iconArrow.getIntrinsicWidth();
        // Arrow icon mirrors the left one, its right edge half a title height in from the view's
        // right edge.
        iconArrow.setBounds(width - (titleHeight / 2) - iconW, (titleHeight / 2) - (iconH / 2), width - (titleHeight / 2),
                (titleHeight / 2) + (iconH / 2) );
        iconArrow.draw(canvas);
        //Custom label
        canvas.drawText(label,titleHeight / 2+iconW+(titleHeight * 0.2f),ViewUtils.correctTextY(titleHeight/2,mPaint),mPaint);
        //line

        mPaint.setStrokeWidth(lineStroke * (0.5f));
        mPaint.setColor(lineColor);
        mPaint.setPathEffect(mPathEffect);

        // Month charts get half the side margin of day and week charts; with no data the wider
        // margin is used.
        float marginLR;
        if(chartData!=null)
        {
            if(chartData.getDateType() == 2)
            {
                marginLR = width * MARGIN_LEFT_RIGHT_WIDTH_SCALE_2;
            }
            else {marginLR = width * MARGIN_LEFT_RIGHT_WIDTH_SCALE_1;}
        }else {
            marginLR = width * MARGIN_LEFT_RIGHT_WIDTH_SCALE_1;
        }
        // With lineMargin at half of valueHeight, these three lines mark the top, middle and
        // bottom of the value area, the bottom being the bars' base line.
        canvas.drawLine(0,titleHeight,width,titleHeight,mPaint);
        canvas.drawLine(0,titleHeight + lineMargin ,width,titleHeight + lineMargin,mPaint);
        canvas.drawLine(0,titleHeight + lineMargin*2,width,titleHeight + lineMargin*2,mPaint);
        mPaint.setPathEffect(null);
        // Draw data
        //bottom axis data
        if(chartData == null){
            Log.d("vhui", "-----------------------------chartData == null");
        }else if(chartData.getDataType() == 4){
            Log.d("yannis-draw", "-----------------------------HEART_RATE == HEART_RATE");
            // The day axis is 75 units wide: 24 bars of 2 units with 1-unit gaps, starting 2 units
            // in.
            int maxDataLength=75;
            float space = (width - marginLR * 2) / ((maxDataLength) * (1f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#C8C7CD"));
            for (int i = 0; i < 7; i++) {
                // Bar h spans units 3h+2 to 3h+4, so its centre is at 3h+3; label 0 sits at unit 3
                // (hour 0) and each later label at 12i units, i.e. hours 3, 7, 11 and so on,
                // matching mark.
                float labelX = (float)(marginLR + 3*space+ (12.0*space) * i);
                if(i!=0) labelX -=3*space;
                canvas.drawText(mark[i],labelX,ViewUtils.correctTextY(height - valueBottomLabelHeight/2,mPaint),mPaint);
            }

            //Custom heart rate data
            mPath.reset();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.parseColor("#BD4863"));
            mPaint.setStrokeWidth(5);
            mPaint.setDither(true);
            mPath.setFillType(Path.FillType.WINDING);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setPathEffect(new CornerPathEffect(10));
            boolean searchingStart = true;
            boolean searchingEnd = true;int startIndex = 0,endIndex =0;
            for(int i = 0;i<24;i++){
                if(data[i]>0 && searchingStart){
                    startIndex = i;
                    searchingStart = false;
                }
            }
            for(int i = 23;i>=0;i--){
                if(data[i]>0 && searchingEnd){
                    endIndex = i;
                    searchingEnd = false;
                }
            }
            Log.d("yannis-draw", "------------------startIndex:"+startIndex+"---endIndex:"+endIndex);
            // The heart-rate line spreads points evenly over the chart width, 1/24 of it apart,
            // with the first point on the left margin.
            float spaceH = (width - marginLR * 2) / (24f);
            // Heart rate maps to a fixed scale where bpmMax (220) reaches the top of valueHeight.
            // The scale does not depend on the goal value.
            float yS = valueHeight/bpmMax;
            for(int i = 0;i<data.length;i++){
                int  x = (int) ((spaceH)*i + marginLR);
                // Measured up from the base line titleHeight+valueHeight; with valueHeight 157.5,
                // 110 bpm rises 78.75 px and a 0 reading sits on the base line.
                int y = (int) (titleHeight + valueHeight - data[i]*yS);
                if(i == 0){
                    mPath.moveTo(x, y);
                    Log.d("yannis-draw", "-----------------------------x=" + x + "---y=" + y);
                }else{
                    mPath.lineTo(x, y);
                    Log.d("yannis-draw", "-----------------------------x=" + x + "---y=" + y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mPath, mPaint);
        }else {
            //bottom axis data
            Log.d("vhui", "-----------------------------");
            // Bars use the same 75-unit day grid and label placement as the heart-rate axis above.
            int maxDataLength=75;
            float space = (width - marginLR * 2) / ((maxDataLength) * (1f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#C8C7CD"));
            for (int i = 0; i < 7; i++) {
                float labelX = (float)(marginLR + 3*space+ (12.0*space) * i);
                if(i!=0) labelX -=3*space;
                canvas.drawText(mark[i],labelX,ViewUtils.correctTextY(height - valueBottomLabelHeight/2,mPaint),mPaint);
            }
            //Bar
            for(int i = 0;i < 24;i ++){
                // Expands to marginLR + space*(3i+2): 2 units of bar then 1 unit of gap per hour.
                float left = marginLR+ space*(2*i+2)+1f*space*i;
                float right = left + 2f*space;
                // Values above the goal are capped so no bar rises past the top of the value area.
                int v = (data[i]>=chartData.getGoalValue())? chartData.getGoalValue():data[i];
                // height-valueBottomLabelHeight equals titleHeight+valueHeight; with goal 10000
                // and valueHeight 157.5, 5000 steps at full scale makes a 78.75 px bar.
                float top = height-valueBottomLabelHeight-v*yScale;
                float bottom = height-valueBottomLabelHeight;
                mPaint.setColor(pillarColor);
                canvas.drawRect(left,top,right,bottom,mPaint);
                Log.d("vhui", "-----------------------------left:" + left + "-->right:" +right);
            }
        }



    }

    /**
     * Layout used without a left icon; it resets the seventh-based geometry itself, so it does not
     * rely on onSizeChanged having chosen that branch.
     */
    private void drawDataNormal(Canvas canvas){
        Log.d("yannis-draw", "-----------------------------drawDataNormal == drawDataNormal");
        titleHeight = (int) (height/7f);
        valueHeight = height - 2*titleHeight;   //height of mapping value
        lineMargin = valueHeight / 3;
        valueBottomLabelHeight = titleHeight;  // height of 1234567
        //Title
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(titleHeight * (0.55f));
        mPaint.setTextAlign(Paint.Align.LEFT);
        if(chartData!=null){
            // Title text and date share one baseline centred in the title band; the date starts
            // 0.3 title heights after the measured width of the first string.
            canvas.drawText(titleDetail[0],titleHeight*0.5f,ViewUtils.correctTextY(titleHeight/2f,mPaint),mPaint);
            canvas.drawText(titleDetail[1],titleHeight*(0.8f)+getTextRectWidth(mPaint,titleDetail[0]),ViewUtils.correctTextY(titleHeight/2f,mPaint),mPaint);
        }

        // line
        mPaint.setStrokeWidth(lineStroke * (0.5f));
        mPaint.setColor(lineColor);
        // The three dashed lines below sit at one, two and three thirds of the value area, the
        // last on the bars' base line.
        mPaint.setPathEffect(new DashPathEffect(new float[]{10,4},0));

        //SpaceX
        float marginLR;
        if(chartData!=null){
            if(chartData.getDateType() == 2){
                marginLR = width * MARGIN_LEFT_RIGHT_WIDTH_SCALE_2;
            }
            else {marginLR = width * MARGIN_LEFT_RIGHT_WIDTH_SCALE_1;}
        }else {
            marginLR = width * MARGIN_LEFT_RIGHT_WIDTH_SCALE_1;
        }
        canvas.drawLine(0,titleHeight + lineMargin,width,titleHeight + lineMargin,mPaint);
        canvas.drawLine(0,titleHeight+lineMargin*2,width,titleHeight+lineMargin*2,mPaint);
        canvas.drawLine(0,titleHeight+lineMargin*3,width,titleHeight+lineMargin*3,mPaint);
        mPaint.setPathEffect(null);
        // Histogram data
        if((chartData == null)){
            return;
        }
        // Recomputed on every pass from valueHeight and the goal, so bars here are always drawn at
        // full scale.
        yScale = (valueHeight/(chartData.getGoalValue() * 1.0f));
        //Day data
        if(chartData.getDateType()==0){
            // Same 75-unit hour grid as the icon layout: 24 bars of 2 units, 1-unit gaps and 2
            // units of margin each side.
            int maxDataLength = 75;
            float space = (width - marginLR*2 ) / ((maxDataLength)*(1f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#C8C7CD"));
            for(int i = 0;i<7;i++){
                float labelX = (float)(marginLR + 3*space+ (12.0*space) * i);
                if(i!=0) labelX -=3*space;
                canvas.drawText(mark[i],labelX,ViewUtils.correctTextY(height - valueBottomLabelHeight/2,mPaint),mPaint);
            }
            for(int i = 0;i < 24;i ++){
                float left = marginLR+ space*(2*i+2)+1f*space*i;
                float right = left + 2f*space;
                int v = (data[i]>=chartData.getGoalValue())? chartData.getGoalValue():data[i];
                float top = height-valueBottomLabelHeight-v*yScale;
                float bottom = height-valueBottomLabelHeight;
                mPaint.setColor(pillarColor);
                canvas.drawRect(left,top,right,bottom,mPaint);
            }
            //7-day data
        }else if(chartData.getDateType()==1){
            // The week axis has 96 units: bar i spans units 11i+10 to 11i+20, wide bars with
            // 1-unit gaps and 10 units of margin.
            int MaxDataLength = 96;
            float space = (width - marginLR*2 ) / ((MaxDataLength)*(1f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#C8C7CD"));
            for(int i = 0;i<7;i++){
                // Unit 15+11i is the centre of bar i, so each weekday label sits under its bar.
                canvas.drawText(mark[i],marginLR+(space*15f)+(space*11f)*i,ViewUtils.correctTextY(height-valueBottomLabelHeight/2,mPaint),mPaint);
            }
            for(int i = 0;i < 7;i ++){
                float left = marginLR + space*10f*(1+i)+1f*space*i;
                float right = left + 10f*space;
                int v = (data[i]>=chartData.getGoalValue())? chartData.getGoalValue():data[i];
                float top = height-valueBottomLabelHeight-v*yScale;
                float bottom = height-valueBottomLabelHeight;
                mPaint.setColor(pillarColor);
                canvas.drawRect(left,top,right,bottom,mPaint);
            }
            //Month data
        }else if(chartData.getDateType() == 2){
            // The month axis also has 96 units: 31 bars at units 3i+2 to 3i+4, ending at 94 and
            // leaving 2 units each side.
            int MaxDataLength = 96;
            float space = (width - marginLR*2 ) / ((MaxDataLength)*(1f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            // No colour is set here, so the month labels are drawn in the current paint colour,
            // lineColor from the grid lines.
            for(int i = 0;i<7;i++){
                // Works out to 15 units, so labels fall at unit 3, then 15, 30, 45 and so on after
                // the 3-unit shift, which are the centres of bars 0, 4, 9 and 14, i.e. days 1, 5,
                // 10 and 15 as in mark.
                float labelPitch = (width-marginLR*2-space*6)/6f;
                float labelX = marginLR + 3*space+ (labelPitch) * i;
                if(i!=0) labelX -= 2*space+space;
                canvas.drawText(mark[i],labelX,ViewUtils.correctTextY(height-valueBottomLabelHeight/2,mPaint),mPaint);
            }
            for(int i = 0;i < 31;i ++){
                float left = marginLR + space*2f*(1+i)+i*space;
                float right = left + 2f*space;
                int v = (data[i]>=chartData.getGoalValue())? chartData.getGoalValue():data[i];
                float top = height-valueBottomLabelHeight-v*yScale;
                float bottom = height-valueBottomLabelHeight;
                mPaint.setColor(pillarColor);
                canvas.drawRect(left,top,right,bottom,mPaint);
            }
        }

    }

    /**
     * Shows new data at once at full scale; valueHeight is 0 before the first size change, so
     * yScale is 0 until onSizeChanged recomputes it.
     */
    public void initData(ChartData chartData){
        this.chartData = chartData;
        this.data = chartData.getData();
        // Full scale at once, with no animation; before the first size change onSizeChanged sets it.
        yScale = (valueHeight/(chartData.getGoalValue() * 1.0f));
        invalidate();
    }

    /**
     * Width of the text's bounding box from getTextBounds, in pixels, used to place the date after
     * the title text.
     */
    public static float getTextRectWidth(Paint paint,String content){
        Rect re = new Rect();
        paint.getTextBounds(content, 0, content.length(), re);
        return re.width();
    }

    /**
     * Full line height from font metrics, top to bottom, including the space above and below the
     * glyphs.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    /**
     * Animated path: bars grow from nothing to their values, either now or, if the view has no
     * size yet, once onSizeChanged runs.
     */
    public void setDataByAnimation(ChartData chartData){
        this.chartData = chartData;
        data = chartData.getData();
        if(isStart == false) {//Size not known yet, the animation starts in onSizeChanged()
            doInOnSizeChange = true;
            Log.d("abcdef", "-----------------------------数据更新完毕:doInOnSizeChange = true");
            invalidate();
        }else {//Size already known
            yScale = (valueHeight/(chartData.getGoalValue() * 1.0f));
            // Runs for getDuration ms, so charts whose peak is below the goal animate for a
            // shorter time.
            ObjectAnimator.ofFloat(this,"pillarValue",0f, yScale).setDuration(getDuration(chartData)).start();
            Log.d("abcdef", "-----------------------------数据更新完毕:yScale = valueHeight");
        }
    }

    /**
     * Setter called by reflection for the "pillarValue" animation; each frame stores the scale and
     * redraws.
     */
    public void setPillarValue(float yScale ) {
        this.yScale = yScale;
        invalidate();
        Log.d("abcdef", "-----------------------------数据更新完毕:yScale = " + yScale);
    }

    /**
     * Duration is the capped peak divided by the goal, times DURATION; goal 8000 with peak 4000
     * gives 500 ms, a peak at or over the goal gives 1000 ms, and all-zero data gives 0.
     */
    public int getDuration(ChartData chartData) {
        int maxData = 0;
        for(int data : chartData.getData()){
            maxData = Math.max(data, maxData);
        }
        if(maxData>=chartData.getGoalValue()){
            maxData = chartData.getGoalValue();
        }
        //Calculate the time.
        return (int) ((maxData/(chartData.getGoalValue() * 1.0f))*DURATION);
    }
    /**
     * True when the configuration locale's language code ends in "zh"; passed to the DateTimeUtils
     * formatters for week and month titles.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
}
