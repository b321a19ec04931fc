/*
 * Starts and stops one audio playback thread for an AudioProcessor. Mode 1 picks OpenSLThread and
 * any other mode picks the AudioTrack-based PlaybackThread. start always calls stop first, and
 * stop joins the old thread, so a new thread only starts after the previous one has ended. The
 * processor must accept the sample rate before any thread is built. Both threads call analyze from
 * their loops. Device output rate and burst size are read through AudioManager.getProperty, looked
 * up by reflection.
 */
package com.brivirex.audioio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.lang.reflect.Method;

import com.brivirex.usb.UsbReaderHolder;

public final class AudioOutput
{
	private Context context;
	private AudioManager audioManager;
	private boolean running = false;
	private int mode = 0;
	private int startOffset;
	private int sampleRate = 44100;
	private boolean stereo = true;
	private int bufferSize = 0;
	public int bufferSizeMode = 1;
	//
	private PlaybackThread slowThread;
	public OpenSLThread fastThread;
	//
	private boolean pendingStart;
	//
	private UsbReaderHolder analyzer;
	private byte[] samples;

	private AudioProcessor processor;

	public AudioOutput(Context context)
	{
		this.context = context;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Returns the device's output burst size in frames. The result is 0 below API 17, when the
	 * lookup or invoke throws, or when the value is null or not an integer, because parseInt
	 * throws and the catch keeps 0. On the Asus ME302C the value is doubled, so 256 becomes 512.
	 */
	private int getFramesPerBuffer()
	{
		String framesValue = "0";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			try
			{
				Method getProperty = AudioManager.class.getMethod("getProperty", new Class[] { String.class } );
				framesValue = (String) getProperty.invoke(audioManager, new Object[] { "android.media.property.OUTPUT_FRAMES_PER_BUFFER" }  );
			} 
			catch (Exception e)
			{
				framesValue = "0";
			}
		}
		int result = 0;
		try
		{
			result = Integer.parseInt(framesValue);
		} 
		catch (Exception e)
		{
		}
		if (android.os.Build.MANUFACTURER.compareToIgnoreCase("asus")==0 && android.os.Build.MODEL.compareTo("ME302C")==0)
		{
			result<<=1;
		}
		return result;
	}

	public final void stop()
	{
		if (running)
		{
			running = false;
			if (mode == 1)
			{
				fastThread.requestStop();
				try
				{
					fastThread.join();
				} 
				catch (InterruptedException e)
				{
				}
				fastThread = null;
			}
			else
			{
				slowThread.requestStop();
				try
				{
					slowThread.join();
				} 
				catch (InterruptedException e)
				{
				}
				slowThread = null;
			}
		}
	}

	public final boolean start(AudioProcessor processor, int mode, int outputSampleRate)
	{
		// Overrides any bufferSizeMode set earlier, so an OpenSLThread built below always takes
		// its largest case of 8192 frames, or the burst size if that is larger.
		this.bufferSizeMode = 2;
		stop();
		this.processor = processor;
		this.mode = mode;
		sampleRate = outputSampleRate;
		stereo = true;
		startOffset = 0;
		if (processor.setSampleRate(sampleRate))
		{
			running = true;
			if (this.mode == 1)
			{
				// startOffset, just set to 0, becomes the thread's inputBufferSize, so no recorder
				// is created; bufferSize fills the performanceMode slot.
				fastThread = new OpenSLThread(this, this.processor, this.sampleRate, this.stereo, this.startOffset, this.bufferSize, this.bufferSizeMode, getFramesPerBuffer());
				fastThread.start();
			}
			else
			{
				slowThread = new PlaybackThread(this, this.processor, this.sampleRate, this.stereo, this.startOffset, this.bufferSize);
				slowThread.start();
			}
			if ((this.pendingStart) && (this.startOffset > 0))
			{
				this.pendingStart = true;
				if (this.mode == 1)
				{
					if (fastThread != null)
					{
						fastThread.requestRecording();
					}
				}
				else if (slowThread != null)
				{
					slowThread.requestRecording();
				}
			}
			return running;
		}
		// A rejected sample rate starts no thread, and running stays false because stop cleared
		// it.
		return false;
	}

	public final int getOutputSampleRate()
	{
		String rateValue = "0";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			try
			{
				Method getProperty = AudioManager.class.getMethod("getProperty", new Class[] { String.class } );
				rateValue = (String) getProperty.invoke(audioManager, new Object[] { "android.media.property.OUTPUT_SAMPLE_RATE" }  );
			} 
			catch (Exception e)
			{
				rateValue = "0";
			}
		}
		int result = 0;
		try
		{
			result = Integer.parseInt(rateValue);
		} 
		catch (Exception e)
		{
		}
		return result;
	}

	public final void analyze()
	{
		if (analyzer != null && analyzer.readerThread != null)
		{
			// the data read here is not passed on
			analyzer.readerThread.readBytes(samples);
		}
	}
}
