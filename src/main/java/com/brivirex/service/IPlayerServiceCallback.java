package com.brivirex.service;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IPlayerServiceCallback  extends IInterface {
	/**
	 * Called once per frame with the error code, spectrum bands, play flag, waveform-changed flag,
	 * ids, normalized position, and position and length in 1/44100 s, so the work done here
	 * should stay short.
	 */
	public abstract void onFrameUpdate(int error, float[] spectrum,
			int bandCount, boolean playing, boolean stripeUpdated,
			int playId, int itemId, int trackId, float position,
			int positionInSamples, int lengthInSamples) throws RemoteException;

	/**
	 * Asks the client to close; sent to every registered callback by notifyCloseRequests.
	 */
	public abstract void onCloseRequest() throws RemoteException;
}
