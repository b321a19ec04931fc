/*
 * Packs each callback call into a parcel and sends it one-way to a callback binder in another
 * process, where PlayerServiceCallbackStub unpacks it.
 */
package com.brivirex.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of a callback living in another process; both calls are one-way.
 */
final class PlayerServiceCallbackProxy implements IPlayerServiceCallback {
    private final IBinder remote;

    PlayerServiceCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onFrameUpdate(int error, float[] spectrum, int bandCount, boolean playing,
            boolean stripeUpdated, int playId, int itemId, int trackId, float position,
            int positionInSamples, int lengthInSamples) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(PlayerServiceCallbackStub.DESCRIPTOR);
            data.writeInt(error);
            // Fields are written in exactly the order the stub reads them; the float array goes
            // with its length, which createFloatArray reads back.
            data.writeFloatArray(spectrum);
            data.writeInt(bandCount);
            data.writeInt(playing ? 1 : 0);
            data.writeInt(stripeUpdated ? 1 : 0);
            data.writeInt(playId);
            data.writeInt(itemId);
            data.writeInt(trackId);
            data.writeFloat(position);
            data.writeInt(positionInSamples);
            data.writeInt(lengthInSamples);
            // With FLAG_ONEWAY and no reply parcel, transact returns without waiting for the
            // client; a dead client shows up as RemoteException, which PlaybackHandler's loop
            // catches for each callback.
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycled in finally so a throwing transact still returns the parcel to the pool.
            data.recycle();
        }
    }

    @Override
    public void onCloseRequest() throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(PlayerServiceCallbackStub.DESCRIPTOR);
            remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
