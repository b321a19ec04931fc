/*
 * Caches drawables by resource id in a static map and loads each one from the Resources passed to
 * init on first request. init must run before getDrawable, and later init calls are ignored.
 */
package com.brivirex.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public final class ResourceCache {

	protected static Resources resources;
	protected static SparseArray drawableCache;
	
	public static Drawable getDrawable(int resourceId) {
		Drawable drawable;
		
		if (drawableCache.indexOfKey(resourceId) >= 0) {
			drawable = (Drawable) drawableCache.get(resourceId);
		}
		else {
			drawable = resources.getDrawable(resourceId);
			drawableCache.put(resourceId, drawable);
		}
		
		return drawable;
	}
	
	public static void resetCache() {
		// Drops the cached drawables but keeps the Resources from init, so later lookups load
		// again.
		drawableCache = new SparseArray();
	}
	
	public static void init(Resources appResources) {
		if (resources == null) {
			resources = appResources;
			drawableCache = new SparseArray();
		}
	}
}
