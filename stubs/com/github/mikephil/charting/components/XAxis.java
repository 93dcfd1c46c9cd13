// Stand-in for the chart library's x axis (com.github.mikephil.charting): keeps its settings.
// No renderer.
package com.github.mikephil.charting.components;

public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition mPosition;
	private int mSpaceBetweenLabels;
	private boolean mDrawGridLines = true;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}

	public void setSpaceBetweenLabels(int spaceCharacters) {
		mSpaceBetweenLabels = spaceCharacters;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}
}
