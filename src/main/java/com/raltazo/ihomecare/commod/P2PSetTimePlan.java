/*
 * Packs one schedule entry (index, start hour and minute, end hour and minute) from a React Native
 * map into an eight-byte request, and reads the result code from the reply.
 */
package com.raltazo.ihomecare.commod;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.ReadableMap;
import com.raltazo.ihomecare.DataTransUtil;
import com.tutk.IOTC.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class P2PSetTimePlan {
    public static final int REQ_CMD = 0x8174;
    public static final int RES_CMD = 0x8175;
    public int result;

    public P2PSetTimePlan(byte[] response) {
        this.result = Packet.byteArrayToInt_Little(response, 0);
    }

    /**
     * Each value must lie in 0..255 to come through intact, because each later write overwrites
     * all but the lowest byte of the field before it. For example, a starthour of 300 (0x12C)
     * keeps only 0x2C.
     */
    public static byte[] createBuffer(ReadableMap readableMap) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        int index = readableMap.getInt("index");
        int starthour = readableMap.getInt("starthour");
        int startminute = readableMap.getInt("startminute");
        int endhour = readableMap.getInt("endhour");
        int endminute = readableMap.getInt("endminute");
        LogUtil.log("hhhhh", Integer.toString(starthour));
        // each little-endian int is written one byte further, leaving its low byte per field
        ((Buffer) byteBuffer).position(0);
        byteBuffer.put(DataTransUtil.intToByteArray_Little(index));
        ((Buffer) byteBuffer).position(1);
        byteBuffer.put(DataTransUtil.intToByteArray_Little(starthour));
        ((Buffer) byteBuffer).position(2);
        byteBuffer.put(DataTransUtil.intToByteArray_Little(startminute));
        ((Buffer) byteBuffer).position(3);
        byteBuffer.put(DataTransUtil.intToByteArray_Little(endhour));
        ((Buffer) byteBuffer).position(4);
        byteBuffer.put(DataTransUtil.intToByteArray_Little(endminute));
        ((Buffer) byteBuffer).position(5);

        ((Buffer) byteBuffer).position(0);
        // All eight bytes are returned. For example, index 2 with 08:30 to 17:45 gives 02 08 1E 11
        // 2D, followed by 00 00 00 from the upper bytes of endminute.
        byte[] resultData = new byte[byteBuffer.remaining()];
        byteBuffer.get(resultData);
        return resultData;
    }

    private static byte boolean2Byte(boolean b) {
        return (byte) (b ? 1 : 0);
    }
}
