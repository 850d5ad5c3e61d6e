package com.raltazo.ihomecare.commod;

import com.raltazo.ihomecare.IoCtrl;

public class P2PGetCameraInfoCMD {
    public String chlperID;
    public String model;
    public String vendor;
    public String reserved;

    /**
     * Four zero-terminated 32-byte strings: chip id, model, vendor, reserved.
     */
    public P2PGetCameraInfoCMD(byte[] data) {
        chlperID = field(data, 0);
        model = field(data, 32);
        vendor = field(data, 64);
        reserved = field(data, 96);
    }

    private static String field(byte[] data, int offset) {
        // Fields missing or cut short in the reply stay zero-filled, so they come back as empty
        // strings instead of throwing.
        byte[] buf = new byte[32];
        if (data.length > offset) {
            System.arraycopy(data, offset, buf, 0, Math.min(32, data.length - offset));
        }
        return IoCtrl.getString2(buf);
    }

    public static byte[] createBuffer() {
        // An all-zero 4-byte request body.
        return new byte[4];
    }
}
