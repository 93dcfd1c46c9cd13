// Stand-in for the chart library's colour templates (com.github.mikephil.charting): a set of pastel
// colours for the bars. No renderer.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	public static final int[] VORDIPLOM_COLORS = {
			Color.rgb(190, 240, 160), Color.rgb(255, 245, 150), Color.rgb(255, 210, 140),
			Color.rgb(140, 230, 255), Color.rgb(255, 150, 160)
	};
}
