package com.prilavik.s23plus.utils;

import android.graphics.Paint;

import com.prilavik.s23plus.widget.ChartView;

public class ViewUtils {

    /**
     * The baseline that centres a line of text drawn with paint on centerY.
     */
    public static float correctTextY(float centerY, Paint paint) {
        // ascent is negative and descent positive; half their sum is how far the glyph middle sits
        // from the baseline.
        return centerY - (paint.ascent() + paint.descent()) / 2;
    }

    public static float getTextRectWidth(Paint paint, String content) {
        return ChartView.getTextRectWidth(paint, content);
    }

    public static float getTextHeight(Paint paint) {
        return ChartView.getTextHeight(paint);
    }

    /**
     * The colour index steps of the way from colorA to colorB, each ARGB channel moved linearly.
     */
    public static int getColorBetweenAB(int colorA, int colorB, int steps, int index) {
        // Index 0 gives colorA and index == steps gives colorB. Halfway from 0x00 to 0xFF gives
        // 0x7F.
        float f = index / (float) steps;
        return channel(colorA, colorB, 24, f) | channel(colorA, colorB, 16, f)
                | channel(colorA, colorB, 8, f) | channel(colorA, colorB, 0, f);
    }

    private static int channel(int colorA, int colorB, int shift, float f) {
        // Shifting and masking isolates one 8-bit channel, alpha included.
        int a = (colorA >>> shift) & 0xFF;
        int b = (colorB >>> shift) & 0xFF;
        // The cast truncates toward zero.
        return ((int) (a + (b - a) * f)) << shift;
    }
}
