package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PCustomCMD {
    public int type;
    public int event;

    /**
     * The reply holds type and then event, as little-endian ints, so it needs at least 8 bytes.
     */
    public P2PCustomCMD(byte[] data) {
        type = Packet.byteArrayToInt_Little(data, 0);
        event = Packet.byteArrayToInt_Little(data, 4);
    }

    public static byte[] createBuffer(int type, int status) {
        byte[] buf = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(type), 0, buf, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(status), 0, buf, 4, 4);
        return buf;
    }
}
