/*
 * Builds the request for command 0x8176 from a map of timer fields and decodes the 0x8177 reply
 * into a single result code.
 */
package com.raltazo.ihomecare.commod;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.ReadableMap;
import com.raltazo.ihomecare.DataTransUtil;
import com.tutk.IOTC.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class P2PDeleteTimePlan   {
	public static final int REQ_CMD = 0x8176;
	public static final int RES_CMD = 0x8177;
	public int result;

	public P2PDeleteTimePlan(byte[] data) {
		// Reads only bytes 0 to 3 of the reply as a little-endian int, and any later bytes are
		// ignored.
		result = Packet.byteArrayToInt_Little(data, 0);
	}

	/**
	 * Every key must be present in the map as an int. The returned array is always eight bytes,
	 * because position is reset to zero before the copy, so remaining() spans the full capacity.
	 */
	public static byte[] createBuffer(ReadableMap map) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int index = map.getInt("index");
		int starthour = map.getInt("starthour");
		int startminute = map.getInt("startminute");
		int endhour = map.getInt("endhour");
		int endminute = map.getInt("endminute");
		LogUtil.log("hhhhh", Integer.toString(starthour));
		buffer.position(0);
		buffer.put(DataTransUtil.intToByteArray_Little(index));
		buffer.position(1);
		buffer.put(DataTransUtil.intToByteArray_Little(starthour));
		buffer.position(2);
		buffer.put(DataTransUtil.intToByteArray_Little(startminute));
		buffer.position(3);
		buffer.put(DataTransUtil.intToByteArray_Little(endhour));
		buffer.position(4);
		buffer.put(DataTransUtil.intToByteArray_Little(endminute));
		buffer.position(5);

		buffer.position(0);
		byte[] buf = new byte[buffer.remaining()];
		buffer.get(buf);
		return buf;
	}

	private static byte boolean2Byte(boolean b) {
		return b ? (byte) 1 : (byte) 0;
	}
}
