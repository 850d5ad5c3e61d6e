package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PUpgradeOTA {
    public int result;

    public P2PUpgradeOTA(byte[] data) {
        result = Packet.byteArrayToInt_Little(data, 0);
    }

    public static byte[] createBuffer(int channel) {
        // The channel in the first 4 bytes; the other 4 stay zero.
        byte[] buf = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, 0, 4);
        return buf;
    }
}
