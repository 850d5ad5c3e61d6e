/*
 * Decodes a motion-detection plan response into a React Native array of seven maps, one per slot,
 * and builds the request buffer carrying a channel. The constructor does all decoding: it reads a
 * 4-byte header and then seven fixed 128-byte string slots, turning each slot into an
 * index/weekPlan map. Callers then read the result through toArray or toString.
 */
package com.raltazo.ihomecare.commod;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.raltazo.ihomecare.IoCtrl;
import com.tutk.IOTC.Packet;

public class P2PGetMotionDetectPlan {
	public static final int REQ_CMD = 0x9933;
	public static final int RES_CMD = 0x9934;

	public int channel;
	public String enable;
	public String weekPlan;
	public int number;
	public int index;
	public int starthour;
	public int startminute;
	public int endhour;
	public int endminute;
	public WritableArray array;
	public WritableMap map;
	
	public int result;

	public P2PGetMotionDetectPlan(byte[] data) {
		byte[] indexBuf = new byte[4];
		byte[] weekPlanBuf = new byte[128];
		System.arraycopy(data, 0, indexBuf, 0,4);
		WritableArray array = Arguments.createArray();
		WritableMap map = Arguments.createMap();
		this.array = array;	
		// The first four header bytes go through IoCtrl.getString2 into enable.
		this.enable = IoCtrl.getString2(indexBuf);
	    for(int i=0;i<7;i++)
	    {
	    	// Slot i starts at 4 + i*128, so slot 6 covers bytes 772 to 899. data must hold at
	    	// least 900 bytes, or arraycopy throws IndexOutOfBoundsException.
	    	System.arraycopy(data, i*128+4, weekPlanBuf, 0, 128);
	    	weekPlan=IoCtrl.getString2(weekPlanBuf);
	    	array.pushMap(toMap(i, weekPlan));
	    }
		// result is read from the same bytes 0 to 3 that fill enable, as a little-endian int.
		result = Packet.byteArrayToInt_Little(data, 0);
	}

	/**
	 * The channel is written little-endian into bytes 0 to 3, and bytes 4 to 7 stay zero.
	 */
	public static byte[] createBuffer(int channel) {
		byte[] buf = new byte[8];
		byte[] channelArray = Packet.intToByteArray_Little(channel);
		System.arraycopy(channelArray, 0, buf, 0, 4);
		return buf;
	}
	public WritableMap toMap(int index,String weekplan)
	{
						
		WritableMap map = Arguments.createMap();
		map.putInt("index", index);
		map.putString("weekPlan", weekplan);
		return map;
						
	}
	public WritableArray toArray() {

		return this.array;
	}

	public String toString() {
		if (this.array == null)
			return "get array null";
		return toArray().toString();
	}

}
