/*
 * Runs a native audio loop on its own thread through JNI methods. run sets up the engine and a
 * player bound to the processor's native output and input buffers, and adds a recorder only when
 * inputBufferSize is nonzero. Each pass then has the processor render framesPerBuffer frames and
 * writes them out. Pending flags switch recording between passes, and requestStop ends the loop,
 * after which shutdown runs.
 */
package com.brivirex.audioio;

import android.os.Process;

public class OpenSLThread extends Thread
{
	// Load JNI library
	static
	{
		System.loadLibrary("open-sl-thread-jni");
	}

	//native methods
	private native boolean createBufferQueueAudioPlayer(int sampleRate, boolean stereo, int performanceMode, long outBuffer, long inBuffer);

	private native boolean createAudioRecorder(int inputBufferSize);

	private native void readInput(int size);

	private native void writeOutput(int size, boolean padInput);

	private native void initOpenSL();

	private native void shutdown();

	private native boolean enableRecording(boolean enable);

	private boolean recording = false;
	private boolean enablePending = false;
	private boolean disablePending = false;
	private volatile boolean running = true;

	private int sampleRate = 44100;
	private boolean stereo = true;
	private int inputBufferSize;
	private int performanceMode = 0;

	private int framesPerBuffer = 1024;
	private int framesPerBurst = 512;
	private AudioOutput owner;
	private AudioProcessor processor;

	public OpenSLThread(AudioOutput owner, AudioProcessor processor, int sampleRate, boolean stereo, int inputBufferSize, int performanceMode, int bufferSizeMode, int framesPerBurst)
	{
		this.owner = owner;
		this.sampleRate = sampleRate;
		this.stereo = stereo;
		this.processor = processor;
		this.inputBufferSize = inputBufferSize;
		this.performanceMode = performanceMode;
		this.framesPerBurst = framesPerBurst;
		setBufferFrames(bufferSizeMode);
	}

	public final void requestStop()
	{
		running = false;
	}

	/**
	 * latency 2 gives 8192 frames and any value other than 0 or 2 gives 1024; both rise to the
	 * burst size when it is larger, so a 1920-frame burst gives 1920. latency 0 gives the smallest
	 * whole number of bursts reaching 256: a burst of 96 grows 96, 192, 288, and a burst of 0 or
	 * less gives 512.
	 */
	public final void setBufferFrames(int latency)
	{
		switch (latency)
		{
		case 2:
			// max
			framesPerBuffer = 8192;
			if (framesPerBuffer < framesPerBurst)
			{
				framesPerBuffer = framesPerBurst;
			}
			break;
		case 0:
			framesPerBuffer = framesPerBurst <= 0 ? 512 : framesPerBurst;
			// min bursts
			while (framesPerBuffer < 256)
			{
				framesPerBuffer += framesPerBurst;
			}
			break;
		default:
			// normal
			framesPerBuffer = 1024;
			if (framesPerBuffer < framesPerBurst)
			{
				framesPerBuffer = framesPerBurst;
			}
			break;
		}
	}

	public final void requestRecording()
	{
		if (!recording)
		{
			enablePending = true;
		}
	}

	@Override
	public void run()
	{
		this.initOpenSL();
		createBufferQueueAudioPlayer(sampleRate, stereo, performanceMode, processor.getOutputBufferPtr(), processor.getInputBufferPtr());
		if (inputBufferSize != 0)
		{
			createAudioRecorder(inputBufferSize);
		}
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (this.running)
		{
			int size = framesPerBuffer;
			// While recording, input is read before processing; otherwise the owner's analyze runs
			// first.
			if (recording)
			{
				readInput(size);
				processor.process(size, true);
				writeOutput(size, true);
			}
			else
			{
				owner.analyze();
				processor.process(size, false);
				writeOutput(size, true);
			}
			// Recording is switched on only after the current buffer is written, so it first
			// applies on the next pass.
			if (enablePending)
			{
				recording = true;
				enableRecording(true);
				enablePending = false;
			}
			if (disablePending)
			{
				recording = false;
				enableRecording(false);
				disablePending = false;
			}
		}
		this.shutdown();
	}
}
