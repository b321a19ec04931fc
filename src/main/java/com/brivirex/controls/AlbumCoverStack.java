/*
 * Draws up to three album covers itself instead of the single ImageView bitmap, giving each cover
 * its own Matrix. The layout depends on how many covers there are: one cover is drawn flat, two
 * are tilted by minus and plus 12 degrees, and three are offset step by step. All offsets and
 * sizes are in units of a design 152 wide, multiplied by a scale taken on the first layout.
 * setAlbumCovers fills each slot from the shared cache or from the default cover, and queues a
 * StackCoverLoadTask that carries the slot index for each cover not yet decoded.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.brivirex.engine.AlbumArtCache;
import com.brivirex.engine.ArtistAlbumIndex;

/**
 * Displays a stack of album cover images.
 */
public class AlbumCoverStack extends AlbumCover {
	private static Paint bitmapPaint;
	/**
	 * covers and matrices always have the same length, which is also the number of covers drawn;
	 * it starts at 1 and is at most 3.
	 */
	private Bitmap[] covers;
	private Matrix[] matrices;
	private boolean laidOut = false;
	/**
	 * Stays 1.0 until the first layout, so matrices built before then use unscaled design units.
	 */
	private float scale = 1.0f;
	
	public AlbumCoverStack(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.covers = new Bitmap[1];
		this.matrices = new Matrix[1];
		
		if (bitmapPaint == null) {
			bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setFilterBitmap(false);
		}
	}
	
	/**
	 * Rebuilds the slot's matrix only when the bitmap changes or force is set. Because each call
	 * pre-concatenates, the bitmap is scaled first, then translated, and for two covers rotated
	 * last.
	 */
	public final void setCover(int index, Bitmap bmp, boolean force) {
		if (bmp == null) {
			// A missing cover shows the shared default instead.
			bmp = super.defaultCover;
		}
		
		if (this.covers[index] != bmp || force) {
			this.covers[index] = bmp;
			
			if (this.covers[index] != null) {
				this.matrices[index] = new Matrix();
				float bw = this.covers[index].getWidth();
				float bh = this.covers[index].getHeight();
				switch (this.covers.length) {
				case 1:
					// Example: with scale 1.0 the cover becomes 152x152 at x = 19, which fills a
					// 190-wide view with 19 on each side.
					this.matrices[index].preTranslate(19.0f * this.scale, 0.0f);
					this.matrices[index].preScale((152.0f * this.scale) / bw, (152.0f * this.scale) / bh);
					break;
				case 2:
					if (index == 0) {
						this.matrices[0].preRotate(-12.0f, bw / 2.0f, bh / 2.0f);
						this.matrices[0].preTranslate(18.0f * this.scale, 18.0f * this.scale);
						this.matrices[0].preScale((112.0f * this.scale) / bw, (112.0f * this.scale) / bh);
					} else if (index == 1) {
						this.matrices[1].preRotate(12.0f, bw / 2.0f, bh / 2.0f);
						this.matrices[1].preTranslate(60.0f * this.scale, 18.0f * this.scale);
						this.matrices[1].preScale((112.0f * this.scale) / bw, (112.0f * this.scale) / bh);
					}
					break;
				default:
					if (index == 0) {
						this.matrices[0].preTranslate(14.0f * this.scale, 33.0f * this.scale);
						this.matrices[0].preScale((120.0f * this.scale) / bw, (120.0f * this.scale) / bh);
					} else if (index == 1) {
						this.matrices[1].preTranslate(36.0f * this.scale, 19.0f * this.scale);
						this.matrices[1].preScale((120.0f * this.scale) / bw, (120.0f * this.scale) / bh);
					} else if (index == 2) {
						this.matrices[2].preTranslate(58.0f * this.scale, 5.0f * this.scale);
						this.matrices[2].preScale((120.0f * this.scale) / bw, (120.0f * this.scale) / bh);
					}
					
					break;
				}
			}
			
			this.invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (this.covers == null) { return; }
		
		// Does not call the superclass, so neither the ImageView bitmap nor the placeholder icon
		// is drawn.
		if (this.covers.length == 1) {
			if (this.covers[0] != null) {
				canvas.drawBitmap(this.covers[0], this.matrices[0], bitmapPaint);
			}
		} else {
			// Drawn from the last index down to 0, so cover 0 ends up on top.
			int i = this.covers.length - 1;
			
			while (i >= 0) {
				if (this.covers[i] != null) {
					canvas.drawBitmap(this.covers[i], this.matrices[i], bitmapPaint);
				}
				
				--i;
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (!this.laidOut) {
			// Example: a width of 190 gives 190 * 0.8 / 152 = 1.0, and a width of 380 gives 2.0.
			this.scale = ((float) this.getWidth() * 0.8f) / 152.0f;
			
			for (int i = 0; i < this.covers.length; ++i) {
				// force is needed here because the bitmaps are unchanged and only the scale
				// differs.
				this.setCover(i, this.covers[i], true);
			}
			
			this.laidOut = true;
		}
	}
	
	@Override
	public void setAlbumCoverFromArtist(String artist) {
		// Overrides the single-cover behaviour to show several of the artist's albums.
		int[] ids = ArtistAlbumIndex.getAlbumIds(artist);
		this.setAlbumCovers(ids);
	}
	
	public void setAlbumCovers(int[] ids) {
		int length = ids.length;
		if (length > 3) {
			length = 3;
		}
		
		// Arrays are replaced only when the count changes, so a same-size update keeps the old
		// bitmaps and setCover skips any slot whose bitmap is unchanged.
		if (this.covers == null || this.covers.length != length) {
			this.covers = new Bitmap[length];
			this.matrices = new Matrix[length];
		}
		
		this.clearPending();
		
		for (int i = 0; i < length; ++i) {
			String fn = AlbumArtCache.getAlbumArt(ids[i]);
			if (fn == null) {
				this.setCover(i, null, false);
			} else if (super.isCached(fn)) {
				this.setCover(i, super.getCached(fn), false);
			} else {
				// Shows the default cover until the queued task supplies the decoded bitmap for
				// slot i.
				this.setCover(i, null, false);
				super.queueLoad(new StackCoverLoadTask(this, this, fn, i));
			}
		}
	}
}
