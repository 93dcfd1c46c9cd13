// Stand-in for the chart library's bar data (com.github.mikephil.charting): the x labels and the
// data sets given to a chart. No renderer.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {

	private final List<String> mXVals;
	private final List<BarDataSet> mDataSets;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		mXVals = new ArrayList<String>(xVals);
		mDataSets = new ArrayList<BarDataSet>(dataSets);
	}
}
