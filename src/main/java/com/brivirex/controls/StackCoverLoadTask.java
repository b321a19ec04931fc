/*
 * Loads one cover bitmap in the background for an AlbumCoverStack and, unless the task was
 * cancelled, hands it to the stack along with the slot index the task was created for.
 */
package com.brivirex.controls;

import android.graphics.Bitmap;

final class StackCoverLoadTask extends CoverLoadTask
{



	final AlbumCoverStack ownerStack;

	private int index;

	public StackCoverLoadTask(AlbumCoverStack ownerStack, AlbumCover albumCover, String path, int index)
	{
		super(ownerStack, albumCover, path);

		this.ownerStack = ownerStack;
		this.index = index;

	}


	@Override
	protected final void applyBitmap(Bitmap coverBitmap)
	{
		// Unlike the base class, a cancelled load leaves the slot untouched instead of clearing
		// it.
		if (!isCancelled() && coverRef != null)
		{
			final AlbumCoverStack albumCover = (AlbumCoverStack) coverRef.get();
			if (albumCover != null)
			{
				albumCover.setCover(this.index, coverBitmap, false);
			}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return isCancelled() ? null : AlbumCover.loadCached(coverPath);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		applyBitmap((Bitmap)result);
	}

}
