// Stand-in for the chart library's y axis (com.github.mikephil.charting): keeps its settings.
// No renderer.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {

	private boolean mDrawGridLines = true;
	private boolean mDrawLabels = true;
	private ValueFormatter mValueFormatter;
	private float mAxisMaxValue;
	private int mLabelCount;

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	/**
	 * Only stored here; in the library, this value also fixes the top of the axis.
	 */
	public void setAxisMaxValue(float max) {
		mAxisMaxValue = max;
	}

	public void setLabelCount(int count) {
		mLabelCount = count;
	}
}
