/*
 * Remote interface of the playback service: clients register callbacks for per-frame updates, read
 * and write engine controls addressed by section and index, load or unload tracks, fill and query
 * a playlist, and pull stripe data. PlayerServiceStub maps each method, in declaration order, to
 * transaction codes 1 through 22, so reordering or inserting methods changes the wire codes that
 * existing proxies send.
 */
package com.brivirex.service;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IPlayerService extends IInterface {

	public abstract void registerCallback(IPlayerServiceCallback callback) throws RemoteException;

	public abstract void unregisterCallback(IPlayerServiceCallback callback) throws RemoteException;

	public abstract void setAudioSaveMode(boolean enabled) throws RemoteException;

	public abstract int getFrameCounter() throws RemoteException;

	public abstract void setControl(int section, int index, float value) throws RemoteException;

	public abstract float getControl(int section, int index) throws RemoteException;

	public abstract int loadTrack(int itemId, int trackId, String url) throws RemoteException;

	public abstract void unloadTrack() throws RemoteException;

	public abstract int getNextPlaylistId() throws RemoteException;

	public abstract int getPrevPlaylistId() throws RemoteException;

	public abstract void setTrackPosition(float position) throws RemoteException;

	public abstract boolean isPlaylistSet() throws RemoteException;

	public abstract String getPlaylistTitle() throws RemoteException;

	public abstract void setPlaylistTitle(String title) throws RemoteException;

	public abstract void setPlaylistEntries(int count) throws RemoteException;

	public abstract int getPlaylistEntries() throws RemoteException;

	public abstract void setPlaylistEntry(int index, int itemId, int trackId, String url) throws RemoteException;

	public abstract int getPlaylistItemId(int index) throws RemoteException;

	public abstract int getPlaylistTrackId(int itemId) throws RemoteException;

	public abstract String getPlaylistTrackUrl(int itemId) throws RemoteException;

	/**
	 * Sets how many values a stripe holds; getStripe then delivers that many (frame callbacks
	 * always carry 24 spectrum bands).
	 */
	public abstract void requestStripeLength(int length) throws RemoteException;

	/**
	 * Over binder the caller's array length and count are sent separately; the stub allocates a
	 * fresh array of that length, passes count through and writes the array back into the reply.
	 */
	public abstract void getStripe(float[] stripe, int count) throws RemoteException;
}
