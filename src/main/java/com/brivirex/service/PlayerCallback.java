package com.brivirex.service;

/**
 * Receives service callbacks on a binder thread and hands listener work to the owner's handler
 * thread.
 */
final class PlayerCallback extends PlayerServiceCallbackStub {
	
	private Runnable updateTask;
	final PlayerServiceConnection owner;
	
	PlayerCallback(PlayerServiceConnection owner) {
		this.updateTask = new FrameUpdateTask(this);
		this.owner = owner;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCloseRequest() {
		if (owner.listener != null) {
			owner.handler.post(new CloseRequestTask(this));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFrameUpdate(int state, float[] stripeData, int trackId, boolean playing, boolean ready, int playlistId, int playlistIndex, int trackIndex, float peakLevel, int position, int counter) {
		// Fields are written without synchronization, so readers on the handler thread may see a
		// mix of two frames.
		owner.state = state;
		owner.playing = playing;
		owner.ready = ready;
		owner.playlistId = playlistId;
		owner.playlistIndex = playlistIndex;
		// trackId is taken from trackIndex; the trackId argument is ignored.
		owner.trackId = trackIndex;
		owner.position = position;
		owner.counter = counter;
		owner.peakLevel = peakLevel;
		// Throws if the service sends fewer than 24 stripe values.
		System.arraycopy(stripeData, 0, owner.stripeData, 0, 24);
		
		if (owner.listener != null) {
			// One shared runnable is reused, so several frames posted before it runs may each
			// trigger a listener call.
			owner.handler.post(updateTask);
		}
	}
}
