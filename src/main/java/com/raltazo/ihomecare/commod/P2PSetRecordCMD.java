package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PSetRecordCMD {
    public int result;

    public P2PSetRecordCMD(byte[] data) {
        result = Packet.byteArrayToInt_Little(data, 0);
    }

    public static byte[] createBuffer(int channel, int value) {
        // 12 bytes: the channel, the value, then a trailing int that stays zero.
        byte[] buf = new byte[12];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(value), 0, buf, 4, 4);
        return buf;
    }
}
