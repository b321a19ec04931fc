package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivirex.utils.ResourceCache;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchZone;

/**
 * A slider holding a position from 0 to 1, drawn as a nine-patch track with a thumb bitmap. When
 * vertical is true, the thumb moves along the width and follows horizontal finger movement;
 * otherwise it moves along the height, and moving up raises the value. A down event on the view
 * sets touched, which adds the view as a zone to TouchDispatcher until release. onTouch acts only
 * while touched: dragging changes the position by finger travel over the track length, and two
 * quick taps reset it to 0.5.
 */
public class EqualizerSlider extends View implements TouchZone {
	private float position;
	private boolean touched = false;
	private int trackWidth = 16;
	private int trackHeight = 16;
	private NinePatchDrawable trackDrawable;
	private int thumbWidth;
	private int thumbHeight;
	private Bitmap thumb;
	private Bitmap pressedThumb;
	private ViewProgressListener positionListener;
	/**
	 * The drawing rect moved into window coordinates, refreshed on every layout.
	 */
	Rect zoneRect = new Rect();
	private Rect drawingRect = new Rect();
	private boolean vertical;
	/**
	 * Last raw coordinate on the axis the slider follows.
	 */
	private float lastTouchCoord;
	private long lastTapTime;
	private int tapCount;
	private int[] windowLocation = new int[2];
	
	public EqualizerSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Clamps to 0..1, so 1.3 becomes 1.0. The listener is told, and the view redrawn, only when
	 * the clamped value differs from the current one.
	 */
	public final void setPosition(float position, boolean fireEvent) {
		if (position > 1.0f) {
			position = 1.0f;
		}
		
		if (position < 0.0f) {
			position = 0.0f;
		}
		
		if (this.position != position) {
			this.position = position;
			if (fireEvent && this.positionListener != null) {
				this.positionListener.onProgress(this, this.position);
			}
			
			this.invalidate();
		}
		
	}
	
	public final void setImages(int thumbDrawable, int pressedThumbDrawable, int progressDrawable, boolean vertical) {
		this.vertical = vertical;
		// The thumb resources must be BitmapDrawables and the track a NinePatchDrawable, or the
		// casts throw ClassCastException.
		this.thumb = ((BitmapDrawable) ResourceCache.getDrawable(thumbDrawable)).getBitmap();
		this.pressedThumb = ((BitmapDrawable) ResourceCache.getDrawable(pressedThumbDrawable)).getBitmap();
		this.thumbHeight = this.thumb.getHeight();
		this.thumbWidth = this.thumb.getWidth();
		this.trackDrawable = (NinePatchDrawable) ResourceCache.getDrawable(progressDrawable);
	}
	
	public final void setPositionListener(ViewProgressListener positionListener) {
		this.positionListener = positionListener;
	}
	
	public final boolean isTouched() {
		return this.touched;
	}
	
	@Override
	public final boolean onTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (this.touched) {
				this.lastTouchCoord = this.vertical ? e.getRawX() : e.getRawY();
				long time = e.getEventTime();
				// A down more than 600 ms after the previous one starts a new tap count.
				if (time - this.lastTapTime > 600L) {
					this.tapCount = 0;
				}
				
				this.lastTapTime = time;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.touched) {
				float newPosition;
				if (this.vertical) {
					float x = e.getRawX();
					newPosition = this.position + (x - this.lastTouchCoord) * (1.0f / this.drawingRect.width());
					this.lastTouchCoord = x;
				} else {
					float y = e.getRawY();
					// Relative move: with a drawing height of 200 and the finger rising 50 px, the
					// position goes up by 0.25.
					newPosition = this.position + (this.lastTouchCoord - y) * (1.0f / this.drawingRect.height());
					this.lastTouchCoord = y;
				}
				
				if (newPosition < 0.0f) {
					newPosition = 0.0f;
				}
				
				if (newPosition > 1.0f) {
					newPosition = 1.0f;
				}
				
				this.setPosition(newPosition, true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (this.touched) {
				this.setTouched(false);
				// A touch shorter than 130 ms counts as a tap, and the second such tap resets the
				// position to 0.5 and notifies the listener.
				if (e.getEventTime() - e.getDownTime() < 130L) {
					++this.tapCount;
					if (this.tapCount == 2) {
						this.setPosition(0.5f, true);
					}
				} else {
					this.tapCount = 0;
				}
			}
			break;
		}
		
		// Every event is consumed whether or not the slider is touched.
		return true;
	}
	
	@Override
	public final void reset() {
		this.setTouched(false);
	}
	
	public float getPosition() {
		return this.position;
	}
	
	@Override
	public Rect getZoneRect() {
		return this.zoneRect;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int top;
		int off;
		Bitmap thumbImage;
		if (this.vertical) {
			
			if (this.trackDrawable != null) {
				top = this.trackDrawable.getIntrinsicHeight();
				// The track keeps its own thickness, centred across the view and inset 10 px at
				// each end.
				this.trackDrawable.setBounds(this.drawingRect.left + 10, this.drawingRect.top + (this.trackHeight - top) / 2, this.drawingRect.right - 10, this.drawingRect.top + (top + this.trackHeight) / 2);
				this.trackDrawable.draw(canvas);
			}
			
			if (this.thumb != null) {
				top = (this.trackHeight - this.thumbHeight) / 2;
				if (top < 0) {
					top = 0;
				}
				
				// Example: a width of 300 with a 40-wide thumb at position 0.5 gives off = 130.
				off = Math.round(this.position * (this.trackWidth - this.thumbWidth));
				thumbImage = this.touched ? this.pressedThumb : this.thumb;
				canvas.drawBitmap(thumbImage, off, top, null);
			}
		} else {
			if (this.trackDrawable != null) {
				top = this.trackDrawable.getIntrinsicWidth();
				this.trackDrawable.setBounds(this.drawingRect.left + (this.trackWidth - top) / 2, this.drawingRect.top + 10, this.drawingRect.left + (top + this.trackWidth) / 2, this.drawingRect.bottom - 10);
				this.trackDrawable.draw(canvas);
			}
			
			if (this.thumb != null) {
				top = (this.trackWidth - this.thumbWidth) / 2;
				if (top < 0) {
					top = 0;
				}
				
				// Inverted so that position 1.0 puts the thumb at the top.
				off = Math.round((1.0f - this.position) * (this.trackHeight - this.thumbHeight));
				thumbImage = this.touched ? this.pressedThumb : this.thumb;
				canvas.drawBitmap(thumbImage, top, off, null);
			}
		}
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Track sizes follow the view on every layout and stay 16 until the first one.
		this.getDrawingRect(this.drawingRect);
		this.trackWidth = this.drawingRect.width();
		this.trackHeight = this.drawingRect.height();
		this.getLocationInWindow(this.windowLocation);
		this.zoneRect.set(this.drawingRect);
		this.zoneRect.offset(this.windowLocation[0], this.windowLocation[1]);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			this.setTouched(true);
		}
		
		// Consuming the down lets the view receive the rest of the gesture.
		return true;
	}
	
	/**
	 * Only a change of state adds or removes the dispatcher zone, and the redraw switches between
	 * the normal and pressed thumb images.
	 */
	public void setTouched(boolean touched) {
		if (touched != this.touched) {
			this.touched = touched;
			TouchDispatcher touchdispatcher = TouchDispatcher.getInstance();
			
			if (this.touched) {
				touchdispatcher.addZone(this, true);
			} else {
				touchdispatcher.removeZone(this);
			}
			
			this.invalidate();
		}
	}
}
