package com.brivirex.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Build;
import android.os.Process;

public final class UsbReader extends Thread {
	
	/**
	 * Ring buffer capacity; a multiple of the 8-byte event size, so an event never straddles the
	 * wrap point.
	 */
	private static final int READ_BUFFER_SIZE = 8192;
	
	private volatile boolean running = true;
	private UsbDeviceConnection connection;
	private UsbEndpoint endpoint;
	private byte[] remap;
	private byte[] packet = new byte[64];
	private byte[] buffer = new byte[READ_BUFFER_SIZE];
	// Each position is written by one thread only: readPos by the reader, writePos by this thread.
	private volatile int readPos;
	private volatile int writePos;

	/**
	 * Reads from the endpoint of the open connection; remap holds, for each of the 16 cable
	 * numbers, the channel that replaces the channel of its note and control events, or -1.
	 */
	public UsbReader(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] remap) {
		this.connection = connection;
		this.endpoint = endpoint;
		this.remap = remap;
	}

	/**
	 * Copies buffered events into the caller's array and returns the byte count, 0 when nothing is
	 * pending.
	 */
	public final int readBytes(byte[] buffer) {
		int count = buffer.length;
		int copied = 0;
		
		// The writer has wrapped, so drain the tail up to the end first, then continue from index
		// 0.
		if (this.readPos > this.writePos) {
			while (copied < count && this.readPos < READ_BUFFER_SIZE) {
				buffer[copied++] = this.buffer[this.readPos++];
			}
			if (this.readPos == READ_BUFFER_SIZE) {
				this.readPos = 0;
			}
		}
		
		while (copied < count && this.readPos < this.writePos) {
			buffer[copied++] = this.buffer[this.readPos++];
		}
		
		return copied;
	}
	
	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		
		// Timeout of bulkTransfer in milliseconds; the loop only rechecks running after a read
		// returns.
		int timeout = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? 20 : 1000;
		long timeRef = System.nanoTime();
		
		while (this.running) {
			int read = this.connection.bulkTransfer(this.endpoint, this.packet, 64, timeout);
			if (read <= 0) { continue; }
			
			// Elapsed milliseconds since run started; the int wraps after about 24 days.
			int elapsedMs = (int) ((System.nanoTime() - timeRef) / 1000000);
			// each 4-byte USB packet is stored as an 8-byte event: 4-byte timestamp followed by the packet
			for (int i = 0; i < read; i += 4) {
				// A zero header byte marks an unused 4-byte slot in the 64-byte packet, so it is
				// skipped.
				int cin = this.packet[i] & 255;
				if (cin == 0) { continue; }
				
				// Without room for an event, the pending ones are kept and this one is dropped; a
				// byte stays free so that a full buffer is told apart from an empty one.
				if ((this.readPos - this.writePos - 1 + READ_BUFFER_SIZE) % READ_BUFFER_SIZE < 8) { continue; }
				
				int cable = (cin & 240) >> 4;
				byte status = this.packet[i + 1];
				// For note off (8), note on (9) and control change (11), the low nibble of the
				// status byte is replaced with the remapped channel, unless the table holds -1.
				if (this.remap[cable] != -1) {
					switch (cin & 0xF) {
					case 8:
					case 9:
					case 11:
						status = (byte) (status & 0xF0 | this.remap[cable]);
						break;
					}
				}
				
				this.buffer[this.writePos + 0] = (byte) (elapsedMs >> 24);
				this.buffer[this.writePos + 1] = (byte) (elapsedMs >> 16);
				this.buffer[this.writePos + 2] = (byte) (elapsedMs >> 8);
				this.buffer[this.writePos + 3] = (byte) elapsedMs;
				this.buffer[this.writePos + 4] = (byte) cin;
				this.buffer[this.writePos + 5] = status;
				this.buffer[this.writePos + 6] = this.packet[i + 2];
				this.buffer[this.writePos + 7] = this.packet[i + 3];
				this.writePos += 8;
				// Each event is 8 bytes and the size is a multiple of 8, so writePos lands exactly
				// on the end before it is reset.
				if (this.writePos >= READ_BUFFER_SIZE) {
					this.writePos = 0;
				}
			}
		}
	}
}
