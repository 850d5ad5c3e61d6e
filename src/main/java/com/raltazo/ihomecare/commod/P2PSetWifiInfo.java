/*
 * Packs an SSID and a password from React Native into a 76-byte Wi-Fi request, and reads the
 * result code from the reply.
 */
package com.raltazo.ihomecare.commod;

import com.facebook.react.bridge.ReadableMap;
import com.tutk.IOTC.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class P2PSetWifiInfo {
    public static final int REQ_CMD = 0x0342;
    public static final int RES_CMD = 0x0343;
    public int result;

    public P2PSetWifiInfo(byte[] response) {
        this.result = Packet.byteArrayToInt_Little(response, 0);
    }

    /**
     * The SSID bytes start at 0 and the password bytes at 32, and bytes 64..75 stay zero. A null
     * string becomes empty, so its field stays all zero.
     */
    public static byte[] createBuffer(ReadableMap readableMap) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(76);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        String ssid = readableMap.getString("ssid");
        String password = readableMap.getString("password");
        if (ssid == null) {
            ssid = "";
        }
        if (password == null) {
            password = "";
        }
        ((Buffer) byteBuffer).position(0);
        byteBuffer.put(ssid.getBytes());
        ((Buffer) byteBuffer).position(32);
        byteBuffer.put(password.getBytes());
        ((Buffer) byteBuffer).position(64);
        ((Buffer) byteBuffer).position(0);
        byte[] resultData = new byte[byteBuffer.remaining()];
        byteBuffer.get(resultData);
        return resultData;
    }

    private static byte boolean2Byte(boolean b) {
        return (byte) (b ? 1 : 0);
    }
}
