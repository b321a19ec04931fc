/*
 * Gives Java access to the native player engine: loading the class loads the player_engine_jni
 * library, and every method declared here is native. The AudioProcessor methods (buffer addresses,
 * sample rate, process and readOutputBuffer) carry audio through the engine. The others manage
 * playlist entries, track loading and position, stripe and spectrum data, errors and controls.
 */
package com.brivirex.engine;

import com.brivirex.audioio.AudioProcessor;

/**
 * JNI bridge to the native player engine.
 */
public class PlayerEngine implements AudioProcessor {

	static {
        // Runs once when the class is initialised; if the library cannot be loaded, loadLibrary
        // throws and none of the native methods below can be called.
        System.loadLibrary("player_engine_jni");
    }

	/**
	 * Native methods interface.
	 */
	public native int init();

	@Override
	public native long getInputBufferPtr();

	@Override
	public native long getOutputBufferPtr();

	@Override
	public native boolean setSampleRate(int sampleRate);

	public native int getPlaylistEntries();

	public native void setPlaylistEntries(int entries);

	public native int getPlaylistItemId(int index);

	public native int getPlaylistTrackId(int itemId);

	public native String getPlaylistTrackUrl(int itemId);

	public native void setPlaylistEntry(int index, int itemId, int trackId, String url);

	public native int getPrevPlaylistId();

	public native int getCurrentPlaylistId();

	public native int getNextPlaylistId();

	public native int getPrevTrackPlayTime();

	public native boolean getPrevTrackHitEnd();

	public native int getCurrentTrackId();

	public native float getTrackPosition();

	public native void setTrackPosition(float normalizedPosition);

	public native int getPositionInSamples();

	public native int getLengthInSamples();

	public native void requestStripeLength(int stripeLength);

	public native boolean hasStripeUpdated();
	
	public native int getCurrentPlayId ();

	/**
	 * The caller owns dstBuffer and must size it for the requested stripe length and count.
	 */
	public native void getStripe(float[] dstBuffer, int count);

	/**
	 * As with getStripe, dstBuffer belongs to the caller, and bandsNumber is passed to the native
	 * code along with it.
	 */
	public native void getSpectrumBands(float[] dstBuffer, int bandsNumber);
	
	public native int getLastError();

	/** Audio processing methods.*/
	@Override
	public native void process(int numSamples, boolean canReverse);

	@Override
	public native void readOutputBuffer(short[] dstBuffer, int numSamples);

	/** Controller methods.*/
	public native void updateFrame();

	public native int loadTrack(int itemId, int trackId, String filename);

	public native void unloadTrack();

	public native void setControl(int control, int channel, float value);

	public native float getControl(int control, int channel);
}
