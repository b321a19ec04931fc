/*
 * Draws 24 bars from 0..1 values that callers write into the array returned by getBands, each with
 * a peak marker that jumps up with its bar and decays while the bar is lower. onLayout stores the
 * drawing rect shrunk by one pixel, and onDraw scales the values to that height. bandsChanged
 * requests a redraw while any peak still differs from its band, so calling it after each update
 * keeps decaying peaks animating until they settle.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FftView extends View
{
	private float[] bands, peaks;
	private Paint barPaint, peakPaint;
	private Rect bounds;
	private boolean dimMode;
	
	public FftView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
		bands = new float[24];
		peaks = new float[24];
		bounds = new Rect();
		barPaint = new Paint();
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setColor(0xFF478FB3);
		peakPaint = new Paint();
		peakPaint.setStyle(Paint.Style.FILL);
		peakPaint.setColor(0xFF2D4454);
		bounds = new Rect();
	}
	
	public final void resetBands()
	{
		boolean notify = false;
		for (int i = 0; i < 24; i++)
		{
			// A redraw is requested only if some peak was nonzero, since zero peaks with zero
			// bands draw nothing new.
			notify |= peaks[i] != 0;			
			peaks[i] = 0;
			bands[i] = 0;
		}
		if (notify) invalidate();
	}
	
	public final boolean bandsChanged()
	{
		boolean notify = false;
		for (int i = 0; i < 24; i++)
		{			
			if (bands[i] != peaks[i])
			{
				invalidate();
				notify = true;
				break;
			}
		}
		return notify;
	}

	public float[] getBands()
	{
		return bands;
	}

	protected void onDraw(Canvas g)
	{
		int width = bounds.width() - 2;
		int height = bounds.height();
		// Each slot is width/24 wide; a bar starts 2 px into its slot and stops 2 px short of the
		// next.
		float bandSize = width * (1f / 24f);
		float x, peak, y;
		if (dimMode)
		{
			for (int i = 0; i < 24; i++)
			{
				x = 2f + i * bandSize;
				peak = x + bandSize - 2;
				if (bands[i] >= peaks[i])
				{
					peaks[i] = bands[i];
				}
				else
				{
					// A falling peak shrinks by 4% per draw; from 1.0 it takes about 170 draws to
					// drop below 0.001 and snap to 0.
					peaks[i] *= 0.960f;
					if (peaks[i] < 0.001f) peaks[i] = 0;
				}
				// Dim mode draws only the peak shapes, as filled columns down to the bottom.
				g.drawRect(x, 2+(1 - peaks[i]) * (height - 2), peak, height - 1, peakPaint);
			}
		}
		else
		{
			for (int i = 0; i < 24; i++)
			{
				x = 2f + i * bandSize;
				peak = x + bandSize - 2;
				y = 2+(1 - bands[i]) * (height - 2);
				if (bands[i] >= peaks[i])
				{
					peaks[i] = bands[i];
				}
				else
				{
					// While the bar is below its peak, the peak colour fills only the gap from the
					// peak down to the bar top.
					g.drawRect(x, 2 + (1 - peaks[i]) * (height - 2), peak, y, peakPaint);
					peaks[i] *= 0.960f;
					if (peaks[i] < 0.001f) peaks[i] = 0;
				}
				g.drawRect(x, y, peak, height - 1, barPaint);
			}
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		this.getDrawingRect(bounds);
		bounds.right -= 1;
		bounds.bottom -= 1;
	}
	
	public void setDimMode(boolean b)
	{
		this.dimMode = b;
		
	}
}
