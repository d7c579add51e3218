/*
 * Working replacement of ACProgress's ACProgressFlower (not served by any registry here): a dialog
 * that shows a turning ring of petals and a line of text under it. Only the members the app calls.
 */
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class ACProgressFlower extends Dialog {
    private final Builder mBuilder;

    private ACProgressFlower(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(new FlowerView(getContext()));
    }

    private class FlowerView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private long mStart = System.currentTimeMillis();

        FlowerView(Context context) {
            super(context);
            int size = (int) (context.getResources().getDisplayMetrics().density * 120);
            setMinimumWidth(size);
            setMinimumHeight(size);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Builder b = mBuilder;
            float w = getWidth();
            float h = getHeight();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(b.mBgColor);
            mPaint.setAlpha((int) (255 * b.mBgAlpha));
            canvas.drawRoundRect(new RectF(0, 0, w, h), b.mBgCornerRadius, b.mBgCornerRadius, mPaint);

            boolean hasText = b.mText != null && b.mText.length() > 0;
            float cx = w / 2;
            float cy = hasText ? h * 0.4f : h / 2;
            float radius = Math.min(w, h) / 2 * (hasText ? 0.7f : 1f);
            float outer = radius * (1 - b.mBorderPadding);
            float inner = radius * b.mCenterPadding;
            long elapsed = System.currentTimeMillis() - mStart;
            int lit = (int) (elapsed * b.mSpeed / 1000f * b.mPetalCount / 360f) % b.mPetalCount;
            mPaint.setStrokeWidth(b.mPetalThickness);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            for (int i = 0; i < b.mPetalCount; i++) {
                int step = b.mDirection == DIRECT_CLOCKWISE ? i : b.mPetalCount - i;
                boolean on = (step - lit + b.mPetalCount) % b.mPetalCount == 0;
                mPaint.setColor(on ? b.mThemeColor : b.mFadeColor);
                mPaint.setAlpha((int) (255 * (on ? 1f : b.mPetalAlpha)));
                double angle = 2 * Math.PI * i / b.mPetalCount;
                float sin = (float) Math.sin(angle);
                float cos = (float) Math.cos(angle);
                canvas.drawLine(cx + inner * sin, cy - inner * cos, cx + outer * sin, cy - outer * cos, mPaint);
            }
            if (hasText) {
                mPaint.setColor(b.mTextColor);
                mPaint.setAlpha((int) (255 * b.mTextAlpha));
                mPaint.setTextSize(b.mTextSize);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(b.mText, cx, cy + radius + b.mTextMarginTop + b.mTextSize, mPaint);
            }
            postInvalidateDelayed(100);
        }
    }

    private static final int DIRECT_CLOCKWISE = 100;

    public static class Builder {
        private final Context mContext;
        private int mBgColor = Color.BLACK;
        private float mBgAlpha = 0.5f;
        private float mBgCornerRadius = 20;
        private int mThemeColor = Color.WHITE;
        private float mBorderPadding = 0.55f;
        private float mCenterPadding = 0.27f;
        private int mFadeColor = Color.DKGRAY;
        private int mPetalCount = 12;
        private float mPetalAlpha = 0.5f;
        private int mPetalThickness = 9;
        private int mDirection = DIRECT_CLOCKWISE;
        private float mSpeed = 9;
        private String mText;
        private int mTextSize = 40;
        private int mTextColor = Color.WHITE;
        private float mTextAlpha = 0.5f;
        private int mTextMarginTop = 40;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder bgColor(int bgColor) {
            mBgColor = bgColor;
            return this;
        }

        public Builder bgAlpha(float bgAlpha) {
            mBgAlpha = bgAlpha;
            return this;
        }

        public Builder bgCornerRadius(float bgCornerRadius) {
            mBgCornerRadius = bgCornerRadius;
            return this;
        }

        public Builder themeColor(int themeColor) {
            mThemeColor = themeColor;
            return this;
        }

        public Builder borderPadding(float borderPadding) {
            mBorderPadding = borderPadding;
            return this;
        }

        public Builder centerPadding(float centerPadding) {
            mCenterPadding = centerPadding;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            mFadeColor = fadeColor;
            return this;
        }

        public Builder petalCount(int petalCount) {
            mPetalCount = Math.max(1, petalCount);
            return this;
        }

        public Builder petalAlpha(float petalAlpha) {
            mPetalAlpha = petalAlpha;
            return this;
        }

        public Builder petalThickness(int petalThickness) {
            mPetalThickness = petalThickness;
            return this;
        }

        public Builder direction(int direction) {
            mDirection = direction;
            return this;
        }

        public Builder speed(float speed) {
            mSpeed = speed;
            return this;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder textSize(int textSize) {
            mTextSize = textSize;
            return this;
        }

        public Builder textColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        public Builder textAlpha(float textAlpha) {
            mTextAlpha = textAlpha;
            return this;
        }

        public Builder textMarginTop(int textMarginTop) {
            mTextMarginTop = textMarginTop;
            return this;
        }

        /**
         * This stub ignores the flag, and the dialog keeps its fixed 120 dp square however long
         * the text is; in the ACProgress library the flag lets the dialog widen to fit its text.
         */
        public Builder isTextExpandWidth(boolean isTextExpandWidth) {
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
