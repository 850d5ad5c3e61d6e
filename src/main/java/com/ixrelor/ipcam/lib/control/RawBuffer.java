/*
 * Pairs a frame header with a data array of dataSize bytes and an empty, zero-sized YUV holder.
 */
package com.ixrelor.ipcam.lib.control;

import java.nio.ByteBuffer;

public class RawBuffer {
	public FrameHead header = null;
	public byte[] data = null;
	public int size = 0;
	public YUVData yuvData = null;

	public RawBuffer(int headSize, int dataSize) {
			header = new FrameHead();
			data = new byte[dataSize];
			yuvData = new YUVData(0, 0, ByteBuffer.allocateDirect(0));
		
	}
}
