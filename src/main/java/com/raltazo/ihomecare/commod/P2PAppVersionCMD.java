package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PAppVersionCMD {
    public int type;
    public int data;

    public P2PAppVersionCMD(byte[] response) {
        type = Packet.byteArrayToInt_Little(response, 0);
        data = Packet.byteArrayToInt_Little(response, 4);
    }

    /**
     * Command type, then app type, as little-endian ints. The reply is read back in the same order
     * and needs 8 bytes.
     */
    public static byte[] createBuffer(int cmdType, int appType) {
        byte[] buf = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(cmdType), 0, buf, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(appType), 0, buf, 4, 4);
        return buf;
    }
}
