package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PGetOverTurnCMD {
    public int result;

    public P2PGetOverTurnCMD(byte[] data) {
        // The signed byte at offset 4, just after the channel int.
        result = data[4];
    }

    public static byte[] createBuff(int channel) {
        byte[] buf = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, 0, 4);
        return buf;
    }
}
