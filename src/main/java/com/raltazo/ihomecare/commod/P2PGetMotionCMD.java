package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PGetMotionCMD {
    public int channel;
    public int motionStatus;

    public P2PGetMotionCMD(byte[] data) {
        // The reply repeats the channel, then gives the status; both are little-endian ints, 8
        // bytes in all.
        channel = Packet.byteArrayToInt_Little(data, 0);
        motionStatus = Packet.byteArrayToInt_Little(data, 4);
    }

    public static byte[] createBuff(int channel) {
        byte[] buf = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, 0, 4);
        return buf;
    }
}
