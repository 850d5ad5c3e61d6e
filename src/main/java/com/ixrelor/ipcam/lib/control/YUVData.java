package com.ixrelor.ipcam.lib.control;

import java.nio.ByteBuffer;

/**
 * A decoded picture of width by height pixels, held together with its buffer.
 */
public class YUVData {
	public int width;
	public int height;
	public ByteBuffer yuvbuffer;

	public YUVData(int width, int height, ByteBuffer yuvbuffer) {
		this.width = width;
		this.height = height;
		this.yuvbuffer = yuvbuffer;
	}
}
