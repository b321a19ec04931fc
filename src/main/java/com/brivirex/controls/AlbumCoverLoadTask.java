package com.brivirex.controls;

/**
 * Loads an album cover through AlbumCover.loadCached in the background.
 */
final class AlbumCoverLoadTask extends CoverLoadTask
{

	final AlbumCover ownerCover2;


	public AlbumCoverLoadTask(AlbumCover ownerCover2, AlbumCover albumCover, String path)
	{
		super(ownerCover2, albumCover, path);
		this.ownerCover2 = ownerCover2;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		// A task cancelled before it starts skips the load and returns null.
		return isCancelled() ? null : AlbumCover.loadCached(coverPath);
	}

}
