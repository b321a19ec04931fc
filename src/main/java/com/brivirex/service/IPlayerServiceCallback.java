package com.brivirex.service;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IPlayerServiceCallback  extends IInterface {
	/**
	 * Called once per frame with the stripe, play flags, ids and position, so the work done here
	 * should stay short.
	 */
	public abstract void onFrameUpdate(int frameCounter, float[] stripe,
			int stripeLength, boolean playing, boolean looping,
			int trackId, int itemId, int state, float position,
			int length, int elapsed) throws RemoteException;

	/**
	 * Asks the client to close; sent to every registered callback by notifyCloseRequests.
	 */
	public abstract void onCloseRequest() throws RemoteException;
}
