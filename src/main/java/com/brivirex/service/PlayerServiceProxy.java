/*
 * Turns each IPlayerService call into a synchronous binder transaction to a service in another
 * process. The interface token and arguments go into a data parcel, call sends it under the
 * method's code, and results are read from the reply in the order the stub writes them. Every call
 * blocks the caller until the service replies.
 */
package com.brivirex.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IPlayerService for a service in another process; the codes 1 to 22 match
 * PlayerServiceStub.onTransact.
 */
final class PlayerServiceProxy implements IPlayerService {
    /**
     * Must equal the descriptor the service stub checks with enforceInterface, or each call fails
     * that check there.
     */
    private static final String DESCRIPTOR = "com.brivirex.service.IPlayerService";
    private final IBinder remote;

    PlayerServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Every request starts with this token; arguments must follow in the order the stub reads
     * them.
     */
    private Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Sends the call and returns the reply with its exception already read; the caller reads the
     * result and recycles the reply.
     */
    private Parcel call(int code, Parcel data) throws RemoteException {
        // The reply belongs to the caller from here on, since the result still has to be read from
        // it; only the data parcel is recycled here.
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make this a two-way call that waits for the service's reply.
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the stub wrote into the reply before any result is read, so a
            // failed service call surfaces as an exception here rather than as a wrong value.
            reply.readException();
        } finally {
            data.recycle();
        }
        return reply;
    }

    @Override
    public void registerCallback(IPlayerServiceCallback callback) throws RemoteException {
        Parcel data = obtainData();
        // A null callback goes out as a null binder instead of failing here.
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
        call(1, data).recycle();
    }

    @Override
    public void unregisterCallback(IPlayerServiceCallback callback) throws RemoteException {
        Parcel data = obtainData();
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
        call(2, data).recycle();
    }

    @Override
    public void setAudioSaveMode(boolean enabled) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(enabled ? 1 : 0);
        call(3, data).recycle();
    }

    @Override
    public int getFrameCounter() throws RemoteException {
        // Calls with no arguments send just the interface token.
        Parcel reply = call(4, obtainData());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public void setControl(int section, int index, float value) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(section);
        data.writeInt(index);
        data.writeFloat(value);
        call(5, data).recycle();
    }

    @Override
    public float getControl(int section, int index) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(section);
        data.writeInt(index);
        Parcel reply = call(6, data);
        float result = reply.readFloat();
        reply.recycle();
        return result;
    }

    @Override
    public int loadTrack(int itemId, int trackId, String url) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(itemId);
        data.writeInt(trackId);
        // The url may be null; writeString carries null through to the service.
        data.writeString(url);
        Parcel reply = call(7, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public void unloadTrack() throws RemoteException {
        call(8, obtainData()).recycle();
    }

    @Override
    public int getNextPlaylistId() throws RemoteException {
        Parcel reply = call(9, obtainData());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public int getPrevPlaylistId() throws RemoteException {
        Parcel reply = call(10, obtainData());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public void setTrackPosition(float position) throws RemoteException {
        Parcel data = obtainData();
        data.writeFloat(position);
        call(11, data).recycle();
    }

    @Override
    public boolean isPlaylistSet() throws RemoteException {
        Parcel reply = call(12, obtainData());
        // Booleans travel as ints, nonzero meaning true.
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }

    @Override
    public String getPlaylistTitle() throws RemoteException {
        Parcel reply = call(13, obtainData());
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    @Override
    public void setPlaylistTitle(String title) throws RemoteException {
        Parcel data = obtainData();
        data.writeString(title);
        call(14, data).recycle();
    }

    @Override
    public void setPlaylistEntries(int count) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(count);
        call(15, data).recycle();
    }

    @Override
    public int getPlaylistEntries() throws RemoteException {
        Parcel reply = call(16, obtainData());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public void setPlaylistEntry(int index, int itemId, int trackId, String url) throws RemoteException {
        Parcel data = obtainData();
        // Index is the entry's position, while itemId is the id that the other playlist calls look
        // entries up by.
        data.writeInt(index);
        data.writeInt(itemId);
        data.writeInt(trackId);
        data.writeString(url);
        call(17, data).recycle();
    }

    @Override
    public int getPlaylistItemId(int index) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(index);
        Parcel reply = call(18, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public int getPlaylistTrackId(int itemId) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(itemId);
        Parcel reply = call(19, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public String getPlaylistTrackUrl(int itemId) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(itemId);
        Parcel reply = call(20, data);
        // Read with readString, so a null written by the service comes back as null.
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    @Override
    public void requestStripeLength(int length) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(length);
        call(21, data).recycle();
    }

    /**
     * Sends the array length (-1 for none) and the count; the stub writes back an array of that
     * length, which is copied into the caller's array.
     */
    @Override
    public void getStripe(float[] stripe, int count) throws RemoteException {
        Parcel data = obtainData();
        // Example: a 64-float stripe sends 64 and the count, and the stub answers with 64 floats.
        data.writeInt(stripe == null ? -1 : stripe.length);
        data.writeInt(count);
        Parcel reply = call(22, data);
        // With a null stripe the returned data is left unread and dropped with the reply.
        if (stripe != null) {
            // readFloatArray copies into the given array and throws a RuntimeException if the
            // reply's length differs, so stripe.length must match what the stub writes.
            reply.readFloatArray(stripe);
        }
        reply.recycle();
    }
}
