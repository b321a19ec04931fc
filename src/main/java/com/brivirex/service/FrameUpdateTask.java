package com.brivirex.service;

final class FrameUpdateTask implements Runnable {
	final PlayerCallback callback;
	
	FrameUpdateTask(PlayerCallback callback) {
		this.callback = callback;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// The listener gets frame updates only while frameUpdatesOn is true; startTime is set on
		// the first delivered frame.
		if (callback.owner.frameUpdatesOn) {
			callback.owner.listener.onPlaybackChanged();
			
			if (callback.owner.startTime == 0) {
				callback.owner.startTime = System.currentTimeMillis();
			}
			
			callback.owner.frameCount++;
		}
	}
}
