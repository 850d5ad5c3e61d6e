/*
 * Encodes the 0x9937 request as an eight-byte buffer holding the channel, and decodes the reply's
 * enable value and result code.
 */
package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PGetCameraLight {
	public static final int REQ_CMD = 0x9937;
	public static final int RES_CMD = 0x9938;
	public int channel;
	public int enable;
	public int result;

	public P2PGetCameraLight(byte[] data) {
		enable = Packet.byteArrayToInt_Little(data, 0);
		result = Packet.byteArrayToInt_Little(data, 4);
	}

	public static byte[] createBuffer(int channel) {
		// The channel fills bytes 0 to 3 little-endian, and bytes 4 to 7 stay zero.
		byte[] buf = new byte[8];
		byte[] channelArray = Packet.intToByteArray_Little(channel);
		System.arraycopy(channelArray, 0, buf, 0, 4);
		return buf;
	}

}
