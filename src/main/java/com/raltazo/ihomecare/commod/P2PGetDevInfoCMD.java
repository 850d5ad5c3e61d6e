package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PGetDevInfoCMD {
    public int total;

    /**
     * model[16], vendor[16], version, channel, total, free: total is the storage size in MB.
     */
    public P2PGetDevInfoCMD(byte[] data) {
        // Offset 40 = model (16) + vendor (16) + version (4) + channel (4).
        total = Packet.byteArrayToInt_Little(data, 40);
    }

    public static byte[] createBuffer() {
        return new byte[4];
    }
}
