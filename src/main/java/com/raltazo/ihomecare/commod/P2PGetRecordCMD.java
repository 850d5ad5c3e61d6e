package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PGetRecordCMD {
    public int channel;
    public int recodetype;

    public P2PGetRecordCMD(byte[] data) {
        // The channel, then the record type, as two little-endian ints; 8 bytes needed.
        channel = Packet.byteArrayToInt_Little(data, 0);
        recodetype = Packet.byteArrayToInt_Little(data, 4);
    }

    public static byte[] createBuffer(int channel) {
        byte[] buf = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, 0, 4);
        return buf;
    }
}
