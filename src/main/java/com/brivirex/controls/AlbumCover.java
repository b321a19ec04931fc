/*
 * An ImageView that shows album art, with all loading state shared statically by every instance: a
 * default cover bitmap, one set of decode options, a synchronized cache from file path to decoded
 * Bitmap, and a one-thread executor. An album id is turned into a file path through AlbumArtCache.
 * A path already in the cache is shown at once; otherwise a load task is queued. queueLoad runs a
 * task on the executor only while the view is shown, and otherwise holds it in pendingLoads until
 * onAttachedToWindow submits it.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivirex.engine.AlbumArtCache;
import com.brivirex.engine.ArtistAlbumIndex;
import com.brivirex.utils.ResourceCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Displays album cover image.
 */
public class AlbumCover extends ImageView {
	
	protected static Bitmap defaultCover;
	protected static BitmapFactory.Options decodeOptions;
	// Read on the UI thread and written by the loader thread, so every access is synchronized.
	protected static Map coverCache;
	
	protected static Executor loaderExecutor;
	private Drawable placeholderIcon;
	private ArrayList pendingLoads;
	private boolean iconPlaced;
	
	public AlbumCover(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the first instance built finds decodeOptions null, so it alone sets up the shared
		// options, cache and executor.
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, so a 600x600 file decodes to a 300x300
			// bitmap with a quarter of the pixels.
			decodeOptions.inSampleSize = 2;
			decodeOptions.inPurgeable = true;
			decodeOptions.inInputShareable = true;
			
			coverCache = Collections.synchronizedMap(new HashMap());
			// One core thread and at most one thread, so queued loads run one at a time in queue
			// order; the queue is built around this first instance.
			loaderExecutor = new ThreadPoolExecutor(1, 1, 3, TimeUnit.MINUTES, new AlbumCoverQueue(this));
		}
		// defaultCover is null until setDefaultCover is called, in which case the view starts
		// empty.
		setImageBitmap(AlbumCover.defaultCover);
	}
	
	protected static boolean isCached(String path) {
		return AlbumCover.coverCache.containsKey(path);
	}
	
	protected static Bitmap getCached(String path) {
		return (Bitmap) AlbumCover.coverCache.get(path);
	}
	
	/**
	 * Returns the cached bitmap or decodes the file and caches the result. A decode failure yields
	 * null, and that null is cached too, so containsKey stays true and the file is not decoded
	 * again.
	 */
	protected static Bitmap loadCached(String path) {
		Bitmap cover;
		if (AlbumCover.coverCache.containsKey(path)) {
			cover = (Bitmap) AlbumCover.coverCache.get(path);
		} else {
			cover = BitmapFactory.decodeFile(path, AlbumCover.decodeOptions);
			AlbumCover.coverCache.put(path, cover);
		}
		
		return cover;
	}
	
	public static void setDefaultCover(Bitmap defaultCover) {
		AlbumCover.defaultCover = defaultCover;
	}
	
	/**
	 * Drops only held tasks; tasks already handed to the executor keep running.
	 */
	public final void clearPending() {
		if (this.pendingLoads != null) {
			this.pendingLoads.clear();
		}
	}
	
	protected final void queueLoad(CoverLoadTask task) {
		// isShown is true only when the view is attached and it and every ancestor are visible.
		if (this.isShown()) {
			task.executeOnExecutor(AlbumCover.loaderExecutor, "");
		} else {
			if (this.pendingLoads == null) {
				this.pendingLoads = new ArrayList();
			}
			
			this.pendingLoads.add(task);
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Held tasks are submitted in the order they were queued, then the list is emptied so none
		// runs twice.
		if (this.pendingLoads != null) {
			Iterator it = this.pendingLoads.iterator();
			
			while (it.hasNext()) {
				CoverLoadTask task = (CoverLoadTask) it.next();
				task.executeOnExecutor(AlbumCover.loaderExecutor, "");
			}
			
			this.pendingLoads.clear();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (this.placeholderIcon != null) {
			// Bounds are worked out once, at the first draw after an icon is set, centring it: a
			// 100x100 view with a 24x24 icon gives ox = oy = 38.
			if (!this.iconPlaced) {
				int iconHeight = this.placeholderIcon.getIntrinsicHeight();
				int iconWidth = this.placeholderIcon.getIntrinsicWidth();
				int ox = (this.getWidth() - iconWidth) / 2;
				int oy = (this.getHeight() - iconHeight) / 2;
				this.placeholderIcon.setBounds(ox, oy, ox + iconWidth, oy + iconHeight);
				this.iconPlaced = true;
			}
			
			this.placeholderIcon.draw(canvas);
		}
	}
	
	public void setAlbumCover(int id) {
		String newArt = null;
		
		// Ids of zero or below skip the lookup and fall through to the default cover.
		if (id > 0) {
			newArt = AlbumArtCache.getAlbumArt(id);
		}
		
		if (newArt != null) {
			this.setAlbumCover(newArt);
		} else {
			this.setImageBitmap(AlbumCover.defaultCover);
		}
	}
	
	public void setAlbumCover(String path) {
		// Drops loads held for an earlier cover so that a late load cannot replace this one; a
		// null path then leaves the current image in place.
		this.clearPending();
		
		if (path != null) {
			if (AlbumCover.coverCache.containsKey(path)) {
				// A cached entry may be null after a failed decode, which clears the image.
				this.setImageBitmap(getCached(path));
			} else {
				this.queueLoad(new AlbumCoverLoadTask(this, this, path));
			}
		}
	}
	
	public void setAlbumCoverFromArtist(String artist) {
		this.setAlbumCover(ArtistAlbumIndex.getFirstAlbumId(artist));
	}
	
	public void setAlbumCoverHQ(int id) {
		String newArt = null;
		
		if (id > 0) {
			newArt = AlbumArtCache.getAlbumArt(id);
		}
		
		if (newArt != null) {
			// Lets the ImageView load the full-size file itself, bypassing the shared cache and
			// loader executor.
			this.setImageURI(Uri.parse(newArt));
		} else {
			this.setImageBitmap(AlbumCover.defaultCover);
		}
	}
	
	public void setIcon(int resId) {
		this.placeholderIcon = ResourceCache.getDrawable(resId);
	}
}
