// Stand-in for the chart library's value formatter (com.github.mikephil.charting): turns a chart
// value into the text shown for it. No renderer.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

	String getFormattedValue(float value);
}
