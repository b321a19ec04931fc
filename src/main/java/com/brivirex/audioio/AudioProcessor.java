/*
 * Contract through which both playback threads set the rate, render frames and reach the native
 * buffers.
 */
package com.brivirex.audioio;

public interface AudioProcessor
{
	public boolean setSampleRate(int sampleRate);

	public void process(int frames, boolean pad);

	public long getOutputBufferPtr();

	public long getInputBufferPtr();

	public void readOutputBuffer(short[] buffer, int frames);
}
