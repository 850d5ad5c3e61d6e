/*
 * Packs a seven-day motion detection plan from React Native into the device request, and reads the
 * result code from the reply.
 */
package com.raltazo.ihomecare.commod;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.raltazo.ihomecare.DataTransUtil;
import com.tutk.IOTC.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class P2PSetMotionDetectPlan {
    public static final int REQ_CMD = 0x9931;
    public static final int RES_CMD = 0x9932;
    public int result;

    public P2PSetMotionDetectPlan(byte[] response) {
        this.result = Packet.byteArrayToInt_Little(response, 0);
    }

    /**
     * Layout: the int 1 in bytes 0..3, then day i's weekPlan bytes starting at offset 4+128*i (day
     * 2, for example, starts at 260), and bytes 900..911 left zero. The array must hold seven
     * maps. A null weekPlan leaves its slot zero.
     */
    public static byte[] createBuffer(ReadableArray readableArray) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(912);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) byteBuffer).position(0);
        byteBuffer.put(DataTransUtil.intToByteArray_Little(1));
        ((Buffer) byteBuffer).position(4);
        // one 128-byte slot per weekday after the 4-byte header
        for(int i = 0; i < 7;i++){
            ReadableMap readableDay = readableArray.getMap(i);
            String weekPlan = readableDay.getString("weekPlan");
            LogUtil.log("hhhhh", weekPlan);
            if(weekPlan == null){
                weekPlan = "";
            }
            // The position is reset after each put, so a string longer than 128 bytes runs into
            // the next slot, where the next day's bytes then write over it.
            byteBuffer.put(weekPlan.getBytes());
            ((Buffer) byteBuffer).position(132+128*i);
        }

        ((Buffer) byteBuffer).position(0);
        byte[] resultData = new byte[byteBuffer.remaining()];
        byteBuffer.get(resultData);
        return resultData;
    }
    private static byte boolean2Byte(boolean b) {
        return (byte) (b ? 1 : 0);
    }
}
