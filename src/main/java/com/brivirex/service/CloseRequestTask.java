/*
 * Forwards a service close request to the connection's listener when run from the connection's
 * handler.
 */
package com.brivirex.service;

final class CloseRequestTask implements Runnable {
	final PlayerCallback callback;
	
	CloseRequestTask(PlayerCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		callback.owner.listener.onCloseRequested();
	}
}
