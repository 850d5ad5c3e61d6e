package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PSendGalreNexParamsCMD {
    public int result;

    public P2PSendGalreNexParamsCMD(byte[] data) {
        result = Packet.byteArrayToInt_Little(data, 0);
    }

    /**
     * mode[32], login[64], qrCode[256] (zero-terminated), then the encryption type.
     */
    public static byte[] createBuffer(String selectedMode, String login, String qrCode, int encryption) {
        // 356 = 32 + 64 + 256 + 4.
        byte[] buf = new byte[356];
        put(buf, selectedMode, 0, 32);
        put(buf, login, 32, 64);
        put(buf, qrCode, 96, 256);
        System.arraycopy(Packet.intToByteArray_Little(encryption), 0, buf, 352, 4);
        return buf;
    }

    private static void put(byte[] buf, String value, int offset, int size) {
        if (value == null) return;
        byte[] bytes = value.getBytes();
        // Copying size - 1 bytes keeps each field's last byte zero as its terminator. A null value
        // leaves the field empty. Text is encoded with the platform charset and may be cut in the
        // middle of a multibyte character.
        System.arraycopy(bytes, 0, buf, offset, Math.min(bytes.length, size - 1));
    }
}
