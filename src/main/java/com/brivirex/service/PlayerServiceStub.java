/*
 * Server side of the IPlayerService binder protocol: a subclass supplies the method bodies, and
 * onTransact turns each incoming transaction code into one call and writes the result into the
 * reply. asInterface hands same-process callers the local object and wraps any other binder in
 * PlayerServiceProxy. Every numbered transaction first checks the interface token, then reads
 * arguments in the order the proxy wrote them, then writes the no-exception header before any
 * return value.
 */
package com.brivirex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PlayerServiceStub extends Binder implements IPlayerService {
	public PlayerServiceStub() {
        super();
        // Attaching under the descriptor lets queryLocalInterface in asInterface find this object,
        // so same-process callers skip parceling.
        this.attachInterface(this, "com.brivirex.service.IPlayerService");
    }

	public static IPlayerService asInterface(IBinder binder) {
		IPlayerService res;
		if (binder != null) {
			IInterface o;
			// A local object that is not an IPlayerService falls through to the proxy branch; a
			// null binder yields null.
			if ((o = binder.queryLocalInterface("com.brivirex.service.IPlayerService")) != null && o instanceof IPlayerService) {
				res = (IPlayerService)o;
			} else {
				res = new PlayerServiceProxy(binder);
			}
		} else {
			res = null;
		}
		return res;
	}

    @Override
    public IBinder asBinder() {
		return this;
	}

    /**
     * Unknown codes go to Binder's default handling, and its return value is passed back; every
     * code handled here returns true.
     */
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
		float[] stripe = null;
		boolean handled = true;

        {
        	switch (code) {
        	default: {
        		handled = super.onTransact(code, data, reply, flags);
        		break;
        	}
        	
        	case 1: {
        		// Rejects a parcel whose interface token does not match; every numbered case opens
        		// with this same check.
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		registerCallback(PlayerServiceCallbackStub.asInterface(data.readStrongBinder()));
        		reply.writeNoException();
        		break;
        	}
        	
        	case 2: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		unregisterCallback(PlayerServiceCallbackStub.asInterface(data.readStrongBinder()));
        		reply.writeNoException();
        		break;
        	}
        	
        	case 3: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		// Booleans travel as ints: any nonzero value means true, and case 12 writes true
        		// as 1 and false as 0.
        		final boolean enabled = data.readInt() != 0;
        		setAudioSaveMode(enabled);
        		reply.writeNoException();
        		break;
        	}
        	
        	case 4: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		final int frameCounter = getFrameCounter();
        		reply.writeNoException();
        		reply.writeInt(frameCounter);
        		break;
        	}
        	
        	case 5: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		// Java evaluates arguments left to right, so the parcel is read as section, index,
        		// value, matching the proxy's write order.
        		setControl(data.readInt(), data.readInt(), data.readFloat());
        		reply.writeNoException();
        		break;
        	}
        	
        	case 6: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		final float control = getControl(data.readInt(), data.readInt());
        		reply.writeNoException();
        		reply.writeFloat(control);
        		break;
        	}
        	
        	case 7: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		// The status is written after writeNoException, so the proxy must read the
        		// exception header before the int.
        		final int status = loadTrack(data.readInt(), data.readInt(), data.readString());
        		reply.writeNoException();
        		reply.writeInt(status);
        		break;
        	}
        	
        	case 8: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		unloadTrack();
        		reply.writeNoException();
        		break;
        	}
        	
        	case 9: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		final int nextPlaylistId = getNextPlaylistId();
        		reply.writeNoException();
        		reply.writeInt(nextPlaylistId);
        		break;
        	}

        	case 10: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		int prevPlaylistId = getPrevPlaylistId();
        		reply.writeNoException();
        		reply.writeInt(prevPlaylistId);
        		break;
        	}
        	
        	case 11: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		setTrackPosition(data.readFloat());
        		reply.writeNoException();
        		break;
        	}
        	
        	case 12: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		final boolean playlistSet = isPlaylistSet();
        		reply.writeNoException();
        		reply.writeInt(playlistSet ? 1 : 0);
        		break;
        	}

        	case 13: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		String playlistTitle = getPlaylistTitle();
        		reply.writeNoException();
        		reply.writeString(playlistTitle);
        		break;
        	}

        	case 14: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		setPlaylistTitle(data.readString());
        		reply.writeNoException();
        		break;
        	}

        	case 15: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		setPlaylistEntries(data.readInt());
        		reply.writeNoException();
        		break;
        	}

        	case 16: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		final int playlistEntries = getPlaylistEntries();
        		reply.writeNoException();
        		reply.writeInt(playlistEntries);
        		break;
        	}

        	case 17: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		setPlaylistEntry(data.readInt(), data.readInt(), data.readInt(), data.readString());
        		reply.writeNoException();
        		break;
        	}

        	case 18: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		final int playlistItemId = getPlaylistItemId(data.readInt());
        		reply.writeNoException();
        		reply.writeInt(playlistItemId);
        		break;
        	}

        	case 19: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		final int playlistTrackId = getPlaylistTrackId(data.readInt());
        		reply.writeNoException();
        		reply.writeInt(playlistTrackId);
        		break;
        	}

        	case 20: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		String playlistTrackUrl = getPlaylistTrackUrl(data.readInt());
        		reply.writeNoException();
        		reply.writeString(playlistTrackUrl);
        		break;
        	}

        	case 21: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		requestStripeLength(data.readInt());
        		reply.writeNoException();
        		break;
        	}

        	case 22: {
        		data.enforceInterface("com.brivirex.service.IPlayerService");
        		final int length = data.readInt();
        		// Only the length crosses the binder, not the contents. A negative length passes
        		// null; otherwise a zeroed array of that size is handed to getStripe. For example,
        		// length 24 with count 24 sends back 24 floats.
        		if (length < 0) {
        			stripe = null;
        		} else {
        			stripe = new float[length];
        		}
        		// The count is read after the length, so the proxy must write the length first and
        		// the count second.
        		this.getStripe(stripe, data.readInt());
        		reply.writeNoException();
        		// writeFloatArray writes -1 for null, which lets the proxy tell a null stripe from
        		// an empty one.
        		reply.writeFloatArray(stripe);
        		break;
        	}
        	
        	// The descriptor query is answered without a no-exception header, following Binder's
        	// convention.
        	case IBinder.INTERFACE_TRANSACTION: {
        		reply.writeString("com.brivirex.service.IPlayerService");
        		break;
        	}
        	
        	}
        }
        return handled;
	}
}
