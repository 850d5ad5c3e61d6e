package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PRecordPlayControlCMD {
    public int command;
    public int result;

    public P2PRecordPlayControlCMD(byte[] data) {
        command = Packet.byteArrayToInt_Little(data, 0);
        result = Packet.byteArrayToInt_Little(data, 4);
    }

    /**
     * channel, command, param, the record's STimeDay (8 bytes), then the play type in the first
     * reserved byte.
     */
    public static byte[] createBuffer(int channel, int command, int param, byte[] recordTime, byte playType) {
        // 24 = three ints (12) + 8-byte STimeDay + play type + 3 reserved zero bytes. A null
        // recordTime leaves the time zeroed, and extra bytes are ignored.
        byte[] buf = new byte[24];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(command), 0, buf, 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(param), 0, buf, 8, 4);
        if (recordTime != null) {
            System.arraycopy(recordTime, 0, buf, 12, Math.min(recordTime.length, 8));
        }
        buf[20] = playType;
        return buf;
    }
}
