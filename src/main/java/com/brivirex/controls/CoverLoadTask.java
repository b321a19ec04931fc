/*
 * Base for background cover loads. A subclass returns a Bitmap from doInBackground, and
 * onPostExecute passes it to applyBitmap, which sets it on the target AlbumCover if that view is
 * still reachable. A task that has been cancelled sets null on the view instead of the loaded
 * bitmap.
 */
package com.brivirex.controls;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

abstract class CoverLoadTask extends AsyncTask
{



	final AlbumCover ownerCover;


	protected final WeakReference coverRef;


	protected final String coverPath;


	public CoverLoadTask(AlbumCover ownerCover, AlbumCover albumCover, String path)
	{
		super();

		this.ownerCover = ownerCover;
		this.coverPath = path;
		// A weak reference lets the view be collected while the load runs; applyBitmap then does
		// nothing.
		this.coverRef = new WeakReference<AlbumCover>(albumCover);
	}


	protected void applyBitmap(Bitmap coverBitmap)
	{
		if (isCancelled())
		{
			coverBitmap = null;
		}

		if (coverRef != null)
		{
			final AlbumCover albumCover = (AlbumCover) coverRef.get();
			if (albumCover != null)
			{
				albumCover.setImageBitmap(coverBitmap);
			}
		}
	}


	@Override
	protected void onPostExecute(Object result)
	{
		applyBitmap((Bitmap)result);
	}

}
