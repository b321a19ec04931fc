/*
 * Loads one album cover bitmap off the UI thread from the cover cache by its path, and returns
 * null if the task was cancelled first.
 */
package com.brivirex.controls;

final class AlbumCoverLoadTask extends CoverLoadTask
{

	final AlbumCover owner;


	public AlbumCoverLoadTask(AlbumCover owner, AlbumCover albumCover, String path)
	{
		super(owner, albumCover, path);
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return isCancelled() ? null : AlbumCover.loadCached(coverPath);
	}

}
