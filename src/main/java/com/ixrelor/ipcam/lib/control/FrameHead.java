/*
 * Holds one video frame's metadata: codec id, online count, flag, payload size and timestamp. It
 * is filled either from a PPCS AVFrameHead or from a raw little-endian header byte array.
 */
package com.ixrelor.ipcam.lib.control;

import com.p2p.pppp_api.AVFrameHead;
import com.tutk.IOTC.Packet;

public class FrameHead {
	public int codecId = 0;
	public byte onlineNum;
	public byte flag;
	public long dataSize = 0;
	public long timeStamp = 0;

	public FrameHead() {
		onlineNum = 0;
		flag = 0;
	}
	public void readFromHead(AVFrameHead head)
	{
		this.codecId  = head.getCodecID();
		this.onlineNum = toByte(head.getOnlineNum());
		this.flag = toByte(head.getFlag());
		this.dataSize = head.getDataSize();
		this.timeStamp = head.getTimeStamp();
	}
	/**
	 * Reads a 16-byte-or-longer header: a 2-byte codec id at offset 0, flag at 2, online count at
	 * 4 and a 4-byte timestamp at 12. The size comes from the caller rather than the bytes.
	 */
	public void readFromBytes(byte[] data,long size) {
		this.codecId = Packet.byteArrayToShort_Little(data, 0);
		this.flag = data[2];
		this.onlineNum = data[4];
		this.timeStamp = Packet.byteArrayToInt_Little(data, 12);
		this.dataSize = size;
	}
	/**
	 * Keeps only the low 8 bits, so 300 becomes 44.
	 */
	private byte toByte(int value)
	{
	 	return (byte)value;
	}
}
