/*
 * Draws a waveform as one vertical line per pixel column from stripeData, colouring columns left
 * of the marker as played and the rest as remainder, with a marker drawable at the progress
 * position. onTouchEvent only registers the view with TouchDispatcher on touch-down; onTouch acts
 * while touched (moves also in slide mode), turning horizontal drags into progress changes
 * reported to the slide listener either live or on release. setProgress only flags the view dirty,
 * so clearDirty must be called to request the redraw.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivirex.Select.DrawableIds;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchZone;

/**
 * Displays the wave forms
 */
@SuppressWarnings("deprecation")
public class StripeView extends View implements TouchZone
{
	private OnClickListener clickListener = null;
	private Drawable marker;
	private Paint playedPaint, remainderPaint;
	private boolean touched = false, updateOnRelease;
	private boolean dirty = false;
	private float[] stripeData = new float[4096];
	private float[] lineVertices = new float[4*4096];
	private Rect zoneRect;
	private float lastX;
	private boolean laidOut = false;
	private float position = 0;
	private int markerX = -1;
	private boolean slideMode = false;
	private ViewProgressListener slideListener = null;
	
	public StripeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		zoneRect = new Rect();
		remainderPaint = new Paint();
		remainderPaint.setStyle(Paint.Style.STROKE);
		remainderPaint.setColor(0xFFFFC41B);
		
		playedPaint = new Paint();
		playedPaint.setStyle(Paint.Style.STROKE);
		playedPaint.setColor(0xFF997511);

		marker = getResources().getDrawable(DrawableIds.stripe_marker);
		marker.setAlpha(160);
		// Each column uses four floats x1, y1, x2, y2; x is fixed here at column + 1 and onDraw
		// fills only the y values.
		for (int i = 0; i < 4096; i++)
		{
			lineVertices[i << 2] = i+1;
			lineVertices[(i << 2) + 2] = i+1;
		}
	}
	
	public final void clearDirty()
	{
		if (dirty)
		{
			dirty = false;
			invalidate();
		}
	}
	
	public final void setProgress(float progress, boolean notify)
	{
		if (progress > 1) progress = 1;
		if (progress != position)
		{
			position = progress;
			// The marker column is progress times stripe length; e.g. 0.5 on a 200 px stripe puts
			// it at column 100.
			int p = (int) (position * getStripeLength());
			if (p != markerX)
			{
				markerX = p;
				dirty = true;
			}
			if (notify && slideListener != null) slideListener.onProgress(this, progress);
		}		
	}

	public final boolean onTouch(MotionEvent e)
	{
		switch (e.getAction())
		{
		case MotionEvent.ACTION_UP:
			if (touched)
			{
				// In update-on-release mode the listener hears the final position only here.
				if (updateOnRelease && slideListener != null)
					slideListener.onProgress(this, position);
				setTouched(false);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (touched)
			{
				lastX = e.getRawX();
				if (clickListener != null) clickListener.onClick(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched || slideMode)
			{
				float x = e.getRawX();
				// Movement is taken from the previous event in raw screen x and divided by view
				// width, so a drag across the full width moves progress by 1; the result is
				// clamped to 0..0.98.
				float dx = (x - lastX);
				lastX = x;
				dx /= getWidth();
				float apos = position + dx;
				if (apos < 0) apos = 0;
				if (apos > 0.98f) apos = 0.98f;
				setProgress(apos, !updateOnRelease);
			}
			break;
		}		
		return true;
	}

	public final void reset()
	{
		setTouched(false);
	}

	public final boolean isTouched()
	{
		return touched;
	}

	public float[] getStripeData()
	{
		return stripeData;
	}

	public int getStripeLength()
	{
		int width = zoneRect.width() - 2;
		return width < 0 ? 0 : width;
	}

	public Rect getZoneRect()
	{
		return zoneRect;
	}

	protected void onDraw(Canvas co)
	{
		int width = getStripeLength();
		int rheight = zoneRect.height();
		float size, half = rheight * 0.5f;
		half++;
		for (int x = 0; x < width; x++)
		{
			// Each sample spans a line above and below the centre; e.g. height 40 gives half 21,
			// so a 0.5 sample runs from y 10.5 to 32.5.
			size = stripeData[x] * half;
			lineVertices[(x << 2) + 1] = half - size;
			lineVertices[(x << 2) + 3] = half + size + 1;
		}

		if (markerX >= 0)
		{
			if (markerX > 0)
				co.drawLines(lineVertices, 0, markerX << 2, playedPaint);
			int p = width - markerX;
			if (p > 0)
				co.drawLines(lineVertices, markerX << 2, p << 2, remainderPaint);			
			p = markerX + marker.getIntrinsicWidth();
			// The marker is drawn only if its full width fits inside the zone.
			if (p < zoneRect.width())
			{
				marker.setBounds(markerX, 0, p, rheight + 1);
				marker.draw(co);
			}
		}
		else
		{
			// A negative markerX means no progress has been set, so the whole stripe uses the
			// remainder colour.
			co.drawLines(lineVertices, 0, width << 2, remainderPaint);
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		this.getDrawingRect(zoneRect);
		zoneRect.right -= 1;
		zoneRect.bottom -= 1;
		laidOut = true;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			setTouched(true);
		return true;
	}
	
	public final void setSlideMode(ViewProgressListener listener)
	{
		slideMode = true;
		slideListener = listener;
		
	}

	public void setTouched(boolean b)
	{
		// Registration with TouchDispatcher follows only changes of touched, so the zone is added
		// once and removed once.
		if (b != touched)
		{
			touched = b;
			TouchDispatcher d = TouchDispatcher.getInstance();
			if (touched)
				d.addZone(this, true); 
			else
				d.removeZone(this);
		}
	}

	public void setUpdateOnRelease(boolean b)
	{
		this.updateOnRelease = b;
		
	}
}
