/*
 * Decodes a timer-plan response into a React Native array of maps, each holding an index and a
 * start and end hour and minute, and builds the request buffer for a channel. The constructor
 * reads a 4-byte count and then 8-byte entries from offset 4, taking one byte per field and
 * logging every value through toMap. The per-entry fields end up holding the values of the last
 * decoded entry, and toArray or toString expose the collected maps.
 */
package com.raltazo.ihomecare.commod;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.raltazo.ihomecare.DataTransUtil;
import com.raltazo.ihomecare.StTimerPlan;
import com.tutk.IOTC.Packet;

import java.util.List;

public class P2PGetTimePlan {
	public static final int REQ_CMD = 0x8172;
	public static final int RES_CMD = 0x8173;

	public int number;
	/**
	 * Each decoding step overwrites these fields, so after construction they hold the last entry
	 * decoded.
	 */
	public int index;
	public int starthour;
	public int startminute;
	public int endhour;
	public int endminute;
	public WritableArray array;
	public WritableMap map;
	public List<StTimerPlan> timerPlan;
	public String reserved;
	public int result;

	public P2PGetTimePlan(byte[] data) {
		byte[] numberBuf = new byte[4];
		byte[] indexBuf = new byte[1];
		byte[] starthourBuf = new byte[1];
		byte[] startminuteBuf = new byte[1];
		byte[] endhourBuf = new byte[1];
		byte[] endminuteBuf = new byte[1];
		System.arraycopy(data, 0, numberBuf, 0, 4);
		WritableArray array = Arguments.createArray();
		WritableMap map = Arguments.createMap();
		this.array = array;
		this.number = DataTransUtil.byteArrayToInt_Little(numberBuf);
	    // The count read from bytes 0 to 3 is replaced by 1, so the loop decodes only the first
	    // entry whatever the count says.
	    this.number=1;
		for (int i = 0; i < this.number; i++) {
			// Entry i spans bytes 4+8i to 11+8i, and only its first five bytes are read. For i=0
			// that is index at 4, starthour 5, startminute 6, endhour 7 and endminute 8, while
			// bytes 9 to 11 are skipped.
			System.arraycopy(data, i * 8 + 4, indexBuf, 0, 1);
			this.index = DataTransUtil.byteArrayToInt_Little(indexBuf);
			System.arraycopy(data, i * 8 + 5, starthourBuf, 0, 1);
			this.starthour = DataTransUtil.byteArrayToInt_Little(starthourBuf);
			System.arraycopy(data, i * 8 + 6, startminuteBuf, 0, 1);
			this.startminute = DataTransUtil
					.byteArrayToInt_Little(startminuteBuf);
			System.arraycopy(data, i * 8 + 7, endhourBuf, 0, 1);
			this.endhour = DataTransUtil.byteArrayToInt_Little(endhourBuf);
			System.arraycopy(data, i * 8 + 8, endminuteBuf, 0, 1);
			this.endminute = DataTransUtil.byteArrayToInt_Little(endminuteBuf);
			array.pushMap(toMap(this.index, this.starthour,
					this.startminute, this.endhour, this.endminute));

		}
		// result comes from bytes 0 to 3, the same bytes as the count field, read little-endian.
		result = Packet.byteArrayToInt_Little(data, 0);
	}

	/**
	 * Returns 8 bytes with the channel little-endian in bytes 0 to 3 and the rest zero.
	 */
	public static byte[] createBuffer(int channel) {
		byte[] buf = new byte[8];
		byte[] channelArray = Packet.intToByteArray_Little(channel);
		System.arraycopy(channelArray, 0, buf, 0, 4);
		return buf;
	}

	/**
	 * Besides building the map, this logs each of the five values under its key name on every
	 * call.
	 */
	public WritableMap toMap(int index, int starthour, int startminute,
			int endhour, int endminute) {
		WritableMap map = Arguments.createMap();
		map.putInt("index", index);
		map.putInt("starthour", starthour);
		map.putInt("startminute", startminute);
		map.putInt("endhour", endhour);
		map.putInt("endminute", endminute);
		LogUtil.log("index", Integer.toString(index));
		LogUtil.log("starthour", Integer.toString(starthour));
		LogUtil.log("startminute", Integer.toString(startminute));
		LogUtil.log("endhour", Integer.toString(endhour));
		LogUtil.log("endminute", Integer.toString(endminute));
		return map;

	}

	public WritableArray toArray() {

		return this.array;
	}

	public String toString() {
		// This placeholder is returned when array was never assigned.
		if (this.array == null) {

			return "get array null";
		}
		return toArray().toString();
	}
}
