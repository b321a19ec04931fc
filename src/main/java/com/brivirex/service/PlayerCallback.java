/*
 * Receives callbacks from the player service and copies each frame's playback state into the
 * owning connection's fields. It posts listener notifications to the connection's handler instead
 * of calling the listener on the caller's thread. Each close request posts a new task, while frame
 * updates repost one shared task.
 */
package com.brivirex.service;

final class PlayerCallback extends PlayerServiceCallbackStub {
	
	/**
	 * Created once in the constructor and posted again on every frame.
	 */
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
	public void onFrameUpdate(int error, float[] spectrum, int bandCount, boolean playing, boolean stripeUpdated, int playId, int itemId, int trackId, float position, int positionInSamples, int lengthInSamples) {
		owner.error = error;
		owner.playing = playing;
		owner.stripeUpdated = stripeUpdated;
		owner.playId = playId;
		owner.itemId = itemId;
		owner.trackId = trackId;
		owner.positionInSamples = positionInSamples;
		owner.lengthInSamples = lengthInSamples;
		owner.trackPosition = position;
		// Throws if the service sends fewer than 24 spectrum bands; bandCount is not read.
		System.arraycopy(spectrum, 0, owner.spectrumBands, 0, 24);
		
		// Without a listener the state is still copied, but nothing is posted.
		if (owner.listener != null) {
			owner.handler.post(updateTask);
		}
	}
}
