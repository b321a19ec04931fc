/*
 * Shows a knob as one of 48 frames cut from a vertical strip bitmap and lets the user turn it by
 * circling the centre, or by dragging linearly if the first move lands near the centre within 500
 * ms of touch-down. Touch-down registers the view with TouchDispatcher; onTouch then only moves
 * targetPosition, and each stepToTarget call walks position toward it by up to 0.05, redrawing on
 * frame changes and reporting each step to the listener. onLayout scales the 154 by 164 design
 * size to the view and records its screen location, which angle calculation compares with raw
 * touch coordinates.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivirex.utils.ResourceCache;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchZone;

/**
 * Volume knob
 */
@SuppressWarnings("deprecation")
public class VolumeKnob extends View implements TouchZone
{	
	private boolean touched = false;
	private int[] screenLocation = new int[2];
	private Bitmap knobBitmap; 
	private Rect bounds, destRect, sourceRect;
	private float scaleX = 1, scaleY = 1;
	private float lastX, lastY, lastAngle, position, targetPosition;
	/**
	 * Evaluates to frame 0, since position still holds its default 0 here.
	 */
	private int frameHeight, frame = (int) (48 * position);
	private boolean rotating;
	private Paint bitmapPaint;
	private ViewProgressListener listener;
	
	public VolumeKnob(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		bounds = new Rect();
		destRect = new Rect();
		sourceRect = new Rect();
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (Build.VERSION.SDK_INT >= 11)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Returns the angle from straight up, running clockwise in radians from 0 to 2π around the
	 * knob centre. Screen y grows downward, so y is flipped. Within 25 artwork pixels of the centre
	 * the result is -100, meaning no usable angle.
	 */
	private float angleOf(float x, float y)
	{
		float angle;
		// The offsets 6 and 16 and the frame size are scaled as onDraw draws them.
		float cx = screenLocation[0] + scaleX * (6 + knobBitmap.getWidth() * 0.5f);
		float cy = screenLocation[1] + scaleY * (16 + frameHeight * 0.5f);
		x = (x - cx);
		y = (cy - y);
		if (Math.abs(x) < 25 * scaleX && Math.abs(y) < 25 * scaleY)
		{
			angle = -100;
		}
		else if (x == 0)
		{
			if (y > 0)
			{
				angle = 0;
			}
			else
			{
				angle = (float) (Math.PI);
			}
		}
		else if (y == 0)
		{
			if (x > 0)
			{
				angle = (float) (Math.PI * 0.5);
			}
			else
			{
				angle = (float) (Math.PI * 1.5);
			}
		}
		else
		{
			// Each quadrant folds to the atan of a positive ratio plus a base angle; e.g. x = 1, y
			// = -1 lies in II, giving atan(1) + π/2 = 3π/4.
			if (x > 0 && y > 0) angle = (float) Math.atan(x / y); // I
																	// quadrant
			else if (x > 0) angle = (float) (Math.atan(y / (-x)) + Math.PI * 0.5); // II
																					// quadrant
			else if (y > 0) angle = (float) (Math.atan(y / (-x)) + Math.PI * 1.5); // IV
																					// quadrant
			else angle = (float) (Math.atan((-x) / (-y)) + Math.PI); // III
																		// quadrant
		}
		return angle;
	}
	public final void stepToTarget()
	{
		float diff = targetPosition - position;
		if (diff != 0)
		{
			// Large gaps close by 0.05 per call; e.g. moving from 0.2 to 0.32 goes 0.25, 0.30,
			// then 0.32.
			if (diff > 0.05f)
				updatePosition(position + 0.05f, true);
			else if (diff < -0.05f)
				updatePosition(position - 0.05f, true);
			else
				updatePosition(targetPosition, true);
		}		
	}
	
	public final void updatePosition(float value, boolean notify)
	{
		if (position != value)
		{
			position = value;
			// Maps 0..1 onto frames 0..47; e.g. 0.5 gives 23.5, which rounds to frame 24.
			int frame = Math.round(position * 47.0f);
			if (frame != this.frame)
			{	
				this.frame = frame;
				invalidate();
			}
		}			
		// A notifying update leaves targetPosition alone so stepping keeps heading for it; a
		// silent update also moves the target, so stepToTarget won't pull the knob back.
		if (notify)
		{
			if (listener != null)
				listener.onProgress(this, position);
		}
		else
			targetPosition = value;
	}
	
	public final void setListener(ViewProgressListener listener)
	{
		this.listener = listener;
	}

	public final boolean onTouch(final MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (touched)
			{
				rotating = true;				
				lastAngle = angleOf(event.getRawX(), event.getRawY());
				lastX = event.getRawX();
				lastY = event.getRawY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touched)
			{
				// On release the target snaps to the shown position, so stepping stops where the
				// knob is.
				targetPosition = position;
				setTouched(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched)
			{
				float turn = 0;
				if (rotating)
				{
					float currentAngle = angleOf(event.getRawX(), event.getRawY());
					// too close to the centre: soon after touch-down, switch to linear dragging
					if (currentAngle <= -10)
					{
						if (event.getEventTime() - event.getDownTime() < 500)
							rotating = false;
					}
					else
					{
						float d = currentAngle - lastAngle;

						// Wrapping the change into -π..π keeps a pass through straight up from
						// counting as almost a full turn.
						if (d > Math.PI) d -= Math.PI * 2;
						if (d < -Math.PI) d += Math.PI * 2;
						// A full circle moves 1.25 of the range; e.g. a quarter turn adds 0.3125.
						turn = d * 1.25f / (float) (Math.PI * 2);
						lastAngle = currentAngle;
					}
				}
				// Linear mode adds 0.002 per pixel moved right or up; e.g. 100 px up adds 0.2.
				// Last x and y are updated in both modes so a switch to linear starts from the
				// latest point.
				float dx = (event.getRawX() - lastX) * 0.002f;
				float dy = (lastY - event.getRawY()) * 0.002f;
				lastX = event.getRawX();
				lastY = event.getRawY();
				float target = targetPosition + (rotating ? turn : dx + dy);
				if (target < 0) target = 0;
				if (target > 1) target = 1;
				targetPosition = target;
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
	
	public float getPosition()
	{
		return position;
	}

	public Rect getZoneRect()
	{
		Rect r = new Rect(bounds);
		r.offset(screenLocation[0], screenLocation[1]);
		return r;
	}

	protected void onDraw(Canvas g)
	{
		super.onDraw(g);
		if (knobBitmap != null)
		{
			// The frame is drawn at the design offset (6, 16) scaled to the view, and the source
			// rect selects the current frame's slice of the strip.
			destRect.left = (int) (scaleX * 6f);
			destRect.top = (int) (scaleY * 16f);
			destRect.right = (int) (scaleX * sourceRect.width()) + destRect.left;
			destRect.bottom = (int)(scaleY * frameHeight) + destRect.top;
			sourceRect.top = frame * frameHeight;
			sourceRect.bottom = sourceRect.top + frameHeight;
			
			g.drawBitmap(knobBitmap, sourceRect, destRect, bitmapPaint);
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		this.getDrawingRect(bounds);
		scaleX = bounds.width() / 154f;
		scaleY = bounds.height() / 164f;
		this.getLocationOnScreen(screenLocation);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			setTouched(true);	
		return true;
	}
	
	public void setAnimImage(int resId)
	{
		knobBitmap = ((BitmapDrawable) ResourceCache.getDrawable(resId)).getBitmap(); // the animation image
		// Frames are stacked vertically, so the bitmap height is split into 48 equal slices.
		frameHeight = knobBitmap.getHeight() / 48;
		sourceRect.left = 0;
		sourceRect.right = knobBitmap.getWidth();

	}
	
	public void setPosition(float value)
	{
		// Also setting the target means stepToTarget has nothing left to move toward.
		updatePosition(value, true);
		targetPosition = value;
	}
	
	public void setTouched(boolean b)
	{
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
}
