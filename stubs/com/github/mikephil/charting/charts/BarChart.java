// Stand-in for the chart library's bar chart (com.github.mikephil.charting), which no registry
// serves here. It is a plain View that keeps the data and settings it is given; no renderer: it
// draws no chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends View {

	private BarData mData;
	private String mDescription;
	private int mMaxVisibleValueCount;
	private boolean mPinchZoom;
	private boolean mDrawBarShadow;
	private boolean mDrawGridBackground;
	private boolean mDrawValueAboveBar;
	private int mAnimationDurationY;

	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(BarData data) {
		mData = data;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleValueCount = count;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		mDrawValueAboveBar = enabled;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	// No animation is played: the duration is only kept.
	public void animateY(int durationMillis) {
		mAnimationDurationY = durationMillis;
	}
}
