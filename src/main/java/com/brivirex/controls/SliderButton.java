/*
 * Image button driven by raw touch: a move more than 20 px above the touch-down point calls
 * performClick if the button is not selected, more than 20 px below calls it if selected, and a
 * release with no such move counts as a plain click.
 */
package com.brivirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class SliderButton extends ImageButton
{
	private float downY;
	private boolean pressed, dragged;

	public SliderButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			pressed = true;
			downY = event.getRawY();
			dragged = false;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (pressed)
			{
				float y = event.getRawY();
				float diff = downY - y;
				if (diff > 20)
				{
					dragged = true;
					if (!isSelected()) performClick();
				}
				else if (diff < -20)
				{
					dragged = true;
					if (isSelected()) performClick();
				}
					
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (!dragged) performClick();
			pressed = false;
		}
		return true;
	}
}
