// Stand-in for the chart library's legend (com.github.mikephil.charting): keeps whether it is
// enabled. No renderer.
package com.github.mikephil.charting.components;

public class Legend {

	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
