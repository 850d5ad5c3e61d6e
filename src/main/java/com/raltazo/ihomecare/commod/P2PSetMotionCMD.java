package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PSetMotionCMD {
    public int result;

    public P2PSetMotionCMD(byte[] data) {
        result = Packet.byteArrayToInt_Little(data, 0);
    }

    public static byte[] createBuff(int channel, int value) {
        // 12 bytes: the channel, the value, then a trailing int that stays zero.
        byte[] buf = new byte[12];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(value), 0, buf, 4, 4);
        return buf;
    }
}
