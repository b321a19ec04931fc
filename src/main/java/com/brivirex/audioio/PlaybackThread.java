/*
 * Plays processor output through a streaming 16-bit AudioTrack on its own thread and can capture
 * mono microphone input with AudioRecord when inputSampleRate is nonzero. Each pass reads input if
 * recording, calls the owner's analyze and has the processor render a buffer. That buffer is
 * copied into outBuffer and written to the track. Recording starts or stops through pending flags
 * applied after the write, and requestStop ends the loop, after which the track is released.
 */
package com.brivirex.audioio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Process;

public final class PlaybackThread extends Thread
{
	private volatile boolean running = true;
	//
	private boolean recording = false;
	private boolean startRecordingPending = false;
	private boolean stopRecordingPending = false;
	//
	private int sampleRate = 44100;
	private boolean stereo = true;
	private AudioOutput owner;
	private AudioProcessor processor;
	//
	private int inputSampleRate;
	private int recordFrames;
	private int recordBufferSize;
	private AudioRecord recorder;
	private short[] inBuffer;
	private int minRecordBuffer;
	//
	private int minBufferBytes;
	private int bufferSamples;
	private int streamMode;
	private AudioTrack track;
	private short[] outBuffer;

	public PlaybackThread(AudioOutput owner, AudioProcessor processor, int sampleRate, boolean stereo, int inputSampleRate, int streamMode)
	{
		this.owner = owner;
		this.processor = processor;
		this.sampleRate = sampleRate;
		this.stereo = stereo;
		this.inputSampleRate = inputSampleRate;
		this.streamMode = streamMode;
	}

	public final void requestStop()
	{
		running = false;
	}

	/**
	 * Creates the recorder at once only if run has already sized recordBufferSize; otherwise the
	 * loop creates it when it applies the pending start.
	 */
	public final void requestRecording()
	{
		if ((inputSampleRate != 0) && (!recording))
		{
			if (recordBufferSize > 0)
			{
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, inputSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
			}
			startRecordingPending = true;
		}
	}

	@Override
	public final void run()
	{
		minBufferBytes = AudioTrack.getMinBufferSize(sampleRate, stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Minimum sizes up to 4800 bytes are tripled, up to 9600 doubled, and larger ones kept. So
		// 3528 bytes become 10584, bufferSamples is 5292, and a stereo pass renders 2646 frames.
		if (minBufferBytes <= 4800)
		{
			minBufferBytes *= 3;
		}
		else if (minBufferBytes <= 9600)
		{
			minBufferBytes <<= 1;
		}
		bufferSamples = (minBufferBytes / 2);
		outBuffer = new short[bufferSamples];
		track = new AudioTrack(streamMode == 1 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, sampleRate,
				stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferBytes, AudioTrack.MODE_STREAM);
		if (inputSampleRate > 0)
		{
			minRecordBuffer = AudioRecord.getMinBufferSize(inputSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// Scales the playback frame count by the rate ratio: 5292 samples at 44100 Hz out and
			// 22050 Hz in give 22050 * 5292 / 88200 = 1323 frames and a size of 2646, raised to
			// the recorder minimum if smaller.
			recordFrames = (inputSampleRate * bufferSamples / (sampleRate * 2));
			recordBufferSize = (recordFrames * 2);
			if (recordBufferSize < minRecordBuffer)
			{
				recordBufferSize = minRecordBuffer;
			}
			inBuffer = new short[recordBufferSize];
		}
		Process.setThreadPriority(-1);
		track.play();
		while (running)
		{
			int size = bufferSamples;
			if (stereo)
			{
				size >>= 1;
			}
			if (recording)
			{
				recorder.read(inBuffer, 0, size);
			}
			owner.analyze();
			processor.process(size, recording);
			processor.readOutputBuffer(outBuffer, size);
			// size counts frames for the processor, while the track is given all bufferSamples
			// 16-bit samples, both channels included.
			track.write(outBuffer, 0, bufferSamples);
			if (startRecordingPending)
			{
				startRecordingPending = false;
				if (recorder == null)
				{
					recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, inputSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
				}
				recorder.startRecording();
				recording = true;
			}
			if (stopRecordingPending)
			{
				stopRecordingPending = false;
				recording = false;
				recorder.stop();
				recorder.release();
			}
			yield();
		}
		// The track, and a recorder still running at exit, are stopped and released.
		track.stop();
		track.release();
		if ((recording) && (recorder != null))
		{
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}
}
