package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PDiskFormatCMD {
    public int mResult;

    public P2PDiskFormatCMD(byte[] data) {
        // The result is the signed byte just after the 4-byte channel.
        mResult = data[4];
    }

    public static byte[] createBuffer(int channel) {
        byte[] buf = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, 0, 4);
        return buf;
    }
}
