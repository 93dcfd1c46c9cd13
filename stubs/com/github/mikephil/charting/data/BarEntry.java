// Stand-in for the chart library's bar entry (com.github.mikephil.charting): one value at an
// x index. No renderer.
package com.github.mikephil.charting.data;

public class BarEntry {

	private final float mVal;
	private final int mXIndex;

	public BarEntry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}
}
