package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2POverTurnCMD {
    public int result;

    public P2POverTurnCMD(byte[] data) {
        result = data[4];
    }

    public static byte[] createBuff(int channel, int value) {
        byte[] buf = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, 0, 4);
        // The value is cut to one byte at offset 4; bytes 5 to 7 stay zero.
        buf[4] = (byte) value;
        return buf;
    }
}
