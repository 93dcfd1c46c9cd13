/*
 * Provides a Button whose background is wrapped in a single-layer LayerDrawable that redraws
 * itself from the view state, faded when disabled and darkened while pressed.
 * setBackgroundDrawable does the wrapping, and the wrapper's onStateChange, reached because
 * isStateful returns true, sets alpha and a color filter before the layer logic in super runs.
 */
package com.dorsatix.controlhoras.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class SAutoBgButton extends Button
{
	// ------------------------------------------------------------------------
	// BUTTON BACKGROUND DRAWABLE
	// ------------------------------------------------------------------------

	protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable
	{
		// ------------------------------------------------------------------------
		// CONSTANTS
		// ------------------------------------------------------------------------

		protected ColorFilter _pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);
		/**
		 * Alpha out of 255 used while disabled, so a disabled button draws at about 39% opacity
		 * (100 / 255).
		 */
		protected int _disabledAlpha = 100;
		
		// ------------------------------------------------------------------------
		// CONSTRUCTOR
		// ------------------------------------------------------------------------

		public SAutoBgButtonBackgroundDrawable(Drawable d)
		{
			super(new Drawable[] { d });
		}

		// ------------------------------------------------------------------------
		// OVERRIDES
		// ------------------------------------------------------------------------
		
		@Override
		protected boolean onStateChange(int[] states) 
		{
			// Both flags start false and are set only by state ids found in the array, so a state
			// set without state_enabled counts as disabled.
			boolean enabled = false;
			boolean pressed = false;
			
			for (int state : states)
			{
				if (state == android.R.attr.state_enabled)
					enabled = true;
				else if (state == android.R.attr.state_pressed)
					pressed = true;
			}
			
			// mutate gives this drawable its own state, so the alpha and filter changes below do
			// not reach other drawables loaded from the same resource.
			mutate();
			// Full alpha when enabled, so a button enabled again is no longer faded.
			setAlpha(enabled ? 255 : _disabledAlpha);
			// Only an enabled, pressed button gets the lighting filter, which multiplies each
			// color channel by the matching component of Color.LTGRAY and adds 1, darkening it;
			// every other state clears the filter.
			if (enabled && pressed)
			{
				setColorFilter(_pressedFilter);
			} 
			else if (!enabled)
			{
				setColorFilter(null);
			}
			else
			{
				setColorFilter(null);
			}
			
			// Requests a redraw so the new alpha and filter show without waiting for another
			// invalidation.
			invalidateSelf();
			
			return super.onStateChange(states);
		}
		
		/**
		 * Returning true makes the view pass its state changes to this drawable; without it
		 * onStateChange would never run.
		 */
		@Override
		public boolean isStateful() 
		{
			return true;
		}
	}
	
	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	// ------------------------------------------------------------------------

	public SAutoBgButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public SAutoBgButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public SAutoBgButton(Context context) 
	{
		super(context);
	}

	// ------------------------------------------------------------------------
	// OVERRIDES
	// ------------------------------------------------------------------------

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable d)
	{
		// Every background set through this path is wrapped, including the one applied from XML
		// during construction; a null background is cleared, not wrapped.
		super.setBackgroundDrawable(d == null ? null : new SAutoBgButtonBackgroundDrawable(d));
	}
}
