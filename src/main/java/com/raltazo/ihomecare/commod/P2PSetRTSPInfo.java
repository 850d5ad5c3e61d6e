package com.raltazo.ihomecare.commod;

import com.facebook.react.bridge.ReadableMap;
import com.tutk.IOTC.Packet;

public class P2PSetRTSPInfo {
    public int result;

    public P2PSetRTSPInfo(byte[] data) {
        result = Packet.byteArrayToInt_Little(data, 0);
    }

    /**
     * The layout P2PGetRTSPInfo reads: channel, five 32-byte addresses, then the DHCP, DNS and
     * network type flags.
     */
    public static byte[] createBuffer(ReadableMap map) {
        // 168 = channel (4, left zero) + five 32-byte addresses + three flag bytes + 1 zero byte.
        byte[] buf = new byte[168];
        put(buf, map, "ipAddress", 4);
        put(buf, map, "netMask", 36);
        put(buf, map, "gateWay", 68);
        put(buf, map, "fdnsIP", 100);
        put(buf, map, "sdnsIP", 132);
        buf[164] = flag(map, "dhcpFlag");
        buf[165] = flag(map, "dnsState");
        buf[166] = flag(map, "networkType");
        return buf;
    }

    private static void put(byte[] buf, ReadableMap map, String key, int offset) {
        // An absent or null key leaves its 32-byte field zero. At most 31 bytes are copied, so
        // every address stays zero-terminated.
        if (!map.hasKey(key) || map.isNull(key)) return;
        byte[] bytes = map.getString(key).getBytes();
        System.arraycopy(bytes, 0, buf, offset, Math.min(bytes.length, 31));
    }

    private static byte flag(ReadableMap map, String key) {
        // A missing key sends 0.
        return (byte) (map.hasKey(key) && map.getBoolean(key) ? 1 : 0);
    }
}
