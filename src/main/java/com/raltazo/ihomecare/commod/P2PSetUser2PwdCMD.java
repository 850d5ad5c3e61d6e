/*
 * Builds the request that sets a password, and reads the result code from the device's reply.
 */
package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class P2PSetUser2PwdCMD {
    public static final int REQ_CMD = 0x9917;
    public static final int RES_CMD = 0x9918;
    private static final String TAG = "P2PSetUser2PwdCMD";
    public int result;

    /**
     * A reply shorter than four bytes leaves result at 0.
     */
    public P2PSetUser2PwdCMD(byte[] response) {
        if (response.length >= 4) {
            this.result = Packet.byteArrayToInt_Little(response, 0);
        }
    }

    /**
     * The password's default-charset bytes go at offset 32, with bytes 0..31 left zero. A password
     * longer than 32 bytes makes put throw BufferOverflowException.
     */
    public static byte[] createBuffer(String password) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(64);
        ((Buffer) byteBuffer).position(32);
        byteBuffer.put(password.getBytes());
        ((Buffer) byteBuffer).position(0);
        byte[] resultData = new byte[byteBuffer.remaining()];
        byteBuffer.get(resultData);
        return resultData;
    }

}
