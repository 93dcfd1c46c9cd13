/*
 * A TextView that always measures as a square, taking the larger of its measured width and height,
 * and keeps a stroke width and stroke and solid colors set through its setters. The stroke width
 * is given in dp and stored in pixels. Colors are given as strings and stored as parsed color
 * ints.
 */
package com.dorsatix.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/***********************************************
* A text view that keeps a square size, holding stroke and solid colors
***********************************************/

public class CircularTextView extends TextView {

    /**
     * Stroke width in pixels, not dp; it stays 0 until setStrokeWidth is called.
     */
    private float strokeWidth = 0;
    int strokeColor;
    int solidColor = Color.TRANSPARENT;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
    *   Measures normally first, then forces a square using the larger side.
    */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int max = Math.max(getMeasuredWidth(), getMeasuredHeight());

        setMeasuredDimension(max, max);
    }

 

    public void setStrokeWidth(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels with the screen density, e.g. 2 dp at density 1.5 gives 3.0
        // pixels.
        strokeWidth = (float) dp * scale;
    }

 

    public void setStrokeColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        strokeColor = Color.parseColor(color);
    }

 

    public void setSolidColor(String color) {
        solidColor = Color.parseColor(color);
    }

 

}
