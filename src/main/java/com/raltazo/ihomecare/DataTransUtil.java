package com.raltazo.ihomecare;

/**
 * Little-endian conversions of the camera's ioctrl payloads.
 */
public class DataTransUtil {

    /**
     * The int in the four bytes at offset.
     */
    public static int byteArrayToInt_Little(byte[] data, int offset) {
        // Each byte is masked with 0xff so its sign bit does not spread: bytes 01 02 00 00 give
        // 513.
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    /**
     * The int in the first bytes of data, up to four: a one-byte field gives its unsigned value.
     */
    public static int byteArrayToInt_Little(byte[] data) {
        // An empty array gives 0 and bytes after the fourth are ignored; {0xff} gives 255, not -1.
        int value = 0;
        for (int i = 0; i < Math.min(4, data.length); i++) {
            value |= (data[i] & 0xff) << (8 * i);
        }
        return value;
    }

    public static byte[] intToByteArray_Little(int value) {
        // Unsigned shifts: 513 becomes {1, 2, 0, 0}; -1 becomes four 0xff bytes.
        return new byte[] {(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }
}
