package com.brivirex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the frame and close callbacks; codes 1 (onFrameUpdate) and 2 (onCloseRequest)
 * are one-way, so the service never waits for the client.
 */
public abstract class PlayerServiceCallbackStub extends Binder implements IPlayerServiceCallback {
    /**
     * Must be the same string in both processes, or enforceInterface rejects the call.
     */
    static final String DESCRIPTOR = "com.brivirex.service.IPlayerServiceCallback";

    public PlayerServiceCallbackStub() {
        // Lets queryLocalInterface return this object in the same process, so calls skip
        // parceling.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the object itself when it lives in this process, and
     * otherwise a proxy.
     */
    public static IPlayerServiceCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IPlayerServiceCallback) {
            return (IPlayerServiceCallback) local;
        }
        return new PlayerServiceCallbackProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        case 1:
            data.enforceInterface(DESCRIPTOR);
            // Java evaluates arguments left to right, so the reads follow the proxy's write order.
            onFrameUpdate(data.readInt(), data.createFloatArray(), data.readInt(),
                    data.readInt() != 0, data.readInt() != 0, data.readInt(), data.readInt(),
                    data.readInt(), data.readFloat(), data.readInt(), data.readInt());
            return true;
        case 2:
            data.enforceInterface(DESCRIPTOR);
            onCloseRequest();
            return true;
        case IBinder.INTERFACE_TRANSACTION:
            // Answers interface descriptor queries with DESCRIPTOR.
            reply.writeString(DESCRIPTOR);
            return true;
        default:
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
