/*
 * Declares an empty class with no fields or methods.
 */
package com.prilavik.s23plus.widget;

public class TodayDataChartView {
}
