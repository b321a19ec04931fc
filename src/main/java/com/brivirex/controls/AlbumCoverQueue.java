package com.brivirex.controls;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Work queue that hands out the most recently added task first.
 */
final class AlbumCoverQueue extends LinkedBlockingDeque<Runnable>
{
	/**
	 * Work queue whose offer and put insert at the head, so the newest task runs first.
	 */
	final AlbumCover cover;
	
	AlbumCoverQueue(AlbumCover cover)
	{
		this.cover = cover;
	}
	
	public final boolean offer(Runnable r)
	{
		// Inserts at the head so the most recently requested cover loads before older ones.
		return super.offerFirst(r);
	}
	
	public final void put(Runnable r) throws InterruptedException
	{
		super.putFirst(r);
	}
}
