package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PUpdatePwdCmd {
    public int result;

    public P2PUpdatePwdCmd(byte[] data) {
        result = Packet.byteArrayToInt_Little(data, 0);
    }

    public static byte[] createBuffer(String oldPwd, String newPwd) {
        // Two 32-byte fields, old then new. Each takes at most 31 bytes, so it stays
        // zero-terminated.
        byte[] buf = new byte[64];
        byte[] oldBytes = oldPwd.getBytes();
        byte[] newBytes = newPwd.getBytes();
        System.arraycopy(oldBytes, 0, buf, 0, Math.min(oldBytes.length, 31));
        System.arraycopy(newBytes, 0, buf, 32, Math.min(newBytes.length, 31));
        return buf;
    }
}
