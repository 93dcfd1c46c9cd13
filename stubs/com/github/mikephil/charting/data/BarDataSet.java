// Stand-in for the chart library's bar data set (com.github.mikephil.charting): keeps its entries,
// label and settings; getYMax is computed from the entries. No renderer.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

	private final List<BarEntry> mEntries;
	private final String mLabel;
	private int[] mColors;
	private boolean mDrawValues = true;
	private ValueFormatter mValueFormatter;

	public BarDataSet(List<BarEntry> yVals, String label) {
		mEntries = new ArrayList<BarEntry>(yVals);
		mLabel = label;
	}

	public void setColors(int[] colors) {
		mColors = colors;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	// Largest value among the entries; 0 when there are none.
	public float getYMax() {
		if (mEntries.isEmpty())
			return 0f;
		float max = mEntries.get(0).getVal();
		for (BarEntry e : mEntries) {
			if (e.getVal() > max)
				max = e.getVal();
		}
		return max;
	}
}
