/*
 * Encodes Wi-Fi provisioning requests into little-endian BLE frames and decodes the device's
 * replies. Every frame is a 2-byte command id, a 2-byte payload length and the payload. The static
 * create methods fill only the fields their command uses and set data_length, and getBytes then
 * lays those fields out by cmd_id. Incoming chunks go through decodePacket, which gathers them in
 * a shared static buffer until the header's length is reached, then parses one reply by its id
 * into a fresh packet read through the getters.
 */
package com.belvezo.bluetooth.galrenex.controller;

import com.veltaFen.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds either an outgoing request or one decoded reply. Which fields are set depends
 * on cmd_id, and the rest keep their defaults of 0 or null.
 */
public class GalreNexBLEPacket {
    private static final String TAG = "GalreNexBLEPacket";
    private int cmd_id;
    private String app_code;
    private String device_code_rsp;
    /**
     * Payload byte count written right after cmd_id; the whole frame is 4 bytes longer.
     */
    private int data_length;
    private String auth_code;
    private int auth_state_rsp;
    private int show_hidden;
    private int scan_type;
    private int scan_time;

    /**
     * Raw 6-byte access point address placed directly after the header in a connect request.
     */
    private byte[] bssid;
    private int connected;
    private int timeout;
    private int password_length;
    private String password;

    private int ssid_length;
    private String ssid;

    private int connect_ap_status_resp;
    private String ssid_resp;
    private byte[] bssid_resp;
    private int auth_mode_resp;
    private int rssi_resp;
    private int connected_resp;

    private int acquire_ip_status_resp;

    private String deviceid_resp;
    private String apikey_resp;
    private String chipid_resp;

    private int URL_length;
    private String URL;
    private int user_apikey_length;
    private String user_apikey;
    private int post_net_info_status_resp;

    public static final int PDU_TYPE_CMD_AUTH_REQ = 0;
    public static final int PDU_TYPE_CMD_AUTH_RSP = 1;
    public static final int PDU_TYPE_CMD_AUTH_CONFIRM_REQ = 2;
    public static final int PDU_TYPE_CMD_AUTH_CONFIRM_RSP = 3;
    public static final int PDU_TYPE_CMD_SCAN_WIFI_REQ = 4;
    public static final int PDU_TYPE_CMD_SCAN_WIFI_RSP = 5;
    public static final int PDU_TYPE_CMD_SCAN_WIFI_END = 6;
    public static final int PDU_TYPE_CMD_CONNECT_WIFI_REQ = 7;
    public static final int PDU_TYPE_CMD_CONNECT_WIFI_RSP = 8;
    public static final int PDU_TYPE_CMD_GET_DEVICE_INFO_REQ = 9;
    public static final int PDU_TYPE_CMD_GET_DEVICE_INFO_RSP = 10;
    public static final int PDU_TYPE_CMD_POST_SEVER_INFO_REQ = 11;
    public static final int PDU_TYPE_CMD_POST_SEVER_INFO_RSP = 12;
    /**
     * Connect request that names the network by SSID instead of BSSID; built by
     * createConnectWifiBySSIDPacket.
     */
    public static final int PDU_TYPE_CMD_HIDDEN_WIFI_AP_CONNECT_REQ = 13;
    public static final int PDU_TYPE_CMD_GET_IP_RSP = 14;

    public static final int NOT_SCAN_HIDDEN_WIFI = 0;
    public static final int SCAN_HIDDEN_WIFI = 1;

    public static final int SCAN_TYPE_ACTIVE = 0;
    public static final int SCAN_TYPE_PASSIVE = 1;

    public int getCmdId() {
        return cmd_id;
    }

    public String getDeviceCode() {
        return device_code_rsp;
    }

    public int getConnectApStatus() {
        return connect_ap_status_resp;
    }

    public int getAuthState() {
        return auth_state_rsp;
    }

    public int getAuthMode() {
        return auth_mode_resp;
    }

    public int getRssi() {
        return rssi_resp;
    }

    public byte[] getBssid() {
        return bssid_resp;
    }

    public String getSsid() {
        return ssid_resp;
    }

    public int getConnected() {
        return connected_resp;
    }

    public int getIpStatus() {
        return acquire_ip_status_resp;
    }

    public String getDeviceid() {
        return deviceid_resp;
    }

    public String getApikey() {
        return apikey_resp;
    }

    public String getChipid() {
        return chipid_resp;
    }

    public int getPostNetInfoStatus() {
        return post_net_info_status_resp;
    }

    /**
     * Serializes into a new array sized header plus payload, so data_length must match the bytes
     * written. If fewer bytes are written the tail stays zero, and if more are written the put
     * throws BufferOverflowException. Example: createAuthenticationPacket with code ABCD gives 00
     * 00 04 00 followed by the four ASCII bytes.
     */
    public byte[] getBytes() {
        Charset charset = Charset.forName( "UTF-8" );
        ByteBuffer byteBuffer = null;

        LogUtil.i(TAG, "getBytes cmd_id:" + cmd_id);
        LogUtil.i(TAG, "getBytes data_length:" + data_length);

        switch (cmd_id) {
            case PDU_TYPE_CMD_AUTH_REQ:
                byteBuffer = ByteBuffer.allocate(data_length + 4).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) cmd_id)
                        .putShort((short) data_length)
                        .put(app_code.getBytes(charset));
                break;
            case PDU_TYPE_CMD_AUTH_CONFIRM_REQ:
                byteBuffer = ByteBuffer.allocate(data_length + 4).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) cmd_id)
                        .putShort((short) data_length)
                        .put(auth_code.getBytes(charset));
                break;
            // Three single-byte fields, so values above 255 are truncated by the casts; the frame
            // is 7 bytes.
            case PDU_TYPE_CMD_SCAN_WIFI_REQ:
                byteBuffer = ByteBuffer.allocate(data_length + 4).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) cmd_id)
                        .putShort((short) data_length)
                        .put((byte) show_hidden)
                        .put((byte) scan_type)
                        .put((byte) scan_time);
                break;
            case PDU_TYPE_CMD_CONNECT_WIFI_REQ:
                byteBuffer = ByteBuffer.allocate(data_length + 4).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) cmd_id)
                        .putShort((short) data_length)
                        .put(bssid)
                        .put((byte) connected)
                        .put((byte) timeout)
                        .put((byte) password_length)
                        .put(password.getBytes(charset));
                break;
            // Header only: the payload length is 0, so the frame is exactly 4 bytes.
            case PDU_TYPE_CMD_GET_DEVICE_INFO_REQ:
                byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) cmd_id)
                        .putShort((short) data_length);
                break;
            case PDU_TYPE_CMD_HIDDEN_WIFI_AP_CONNECT_REQ:
                // Layout: 1-byte SSID length, SSID, connected flag, timeout, 1-byte password
                // length, password. Example: a 4-byte SSID and an 8-byte password give data_length
                // 16 and a 20-byte frame.
                byteBuffer = ByteBuffer.allocate(data_length + 4).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) cmd_id)
                        .putShort((short) data_length)
                        .put((byte) ssid_length)
                        .put(ssid.getBytes(charset))
                        .put((byte) connected)
                        .put((byte) timeout)
                        .put((byte) password_length)
                        .put(password.getBytes(charset));
                break;
            case PDU_TYPE_CMD_POST_SEVER_INFO_REQ:
                // The API key block is written only when the factory stored a key; otherwise the
                // frame ends after the URL.
                if (user_apikey_length != 0 && user_apikey != null) {
                    // 8 is the 4-byte header plus the two 2-byte length fields. Example: a
                    // 20-character URL and a 16-character key give data_length 40 and a 44-byte
                    // frame; without a key, 6 + 20 gives 26 bytes.
                    byteBuffer = ByteBuffer.allocate(8 + URL_length + user_apikey_length).order(ByteOrder.LITTLE_ENDIAN)
                            .putShort((short) cmd_id)
                            .putShort((short) data_length)
                            .putShort((short) URL_length)
                            .put(URL.getBytes(charset))
                            .putShort((short) user_apikey_length)
                            .put(user_apikey.getBytes(charset));
                } else {
                    byteBuffer = ByteBuffer.allocate(6 + URL_length).order(ByteOrder.LITTLE_ENDIAN)
                            .putShort((short) cmd_id)
                            .putShort((short) data_length)
                            .putShort((short) URL_length)
                            .put(URL.getBytes(charset));
                }
                break;
            default:
                break;
        }

        return byteBuffer.array();
    }

    public static GalreNexBLEPacket createAuthenticationPacket(String appCode) {
        LogUtil.i(TAG, "createAuthenticationPacket appCode:" + appCode);
        GalreNexBLEPacket packet = new GalreNexBLEPacket();

        packet.cmd_id = PDU_TYPE_CMD_AUTH_REQ;
        packet.app_code = appCode;
        // data_length is a char count, so the code must encode to one byte per char, such as
        // ASCII, for the frame size to match the bytes put.
        packet.data_length = appCode.length();

        return packet;
    }

    public static GalreNexBLEPacket createConfirmAuthPacket(String authCode) {
        LogUtil.i(TAG, "createConfirmAuthPacket auth_code:" + authCode);
        GalreNexBLEPacket packet = new GalreNexBLEPacket();

        packet.cmd_id = PDU_TYPE_CMD_AUTH_CONFIRM_REQ;
        packet.auth_code = authCode;
        packet.data_length = authCode.length();
        return packet;
    }

    /**
     * Builds a scan request with id PDU_TYPE_CMD_SCAN_WIFI_REQ, not the scan-end id, carrying
     * three one-byte fields.
     */
    public static GalreNexBLEPacket createScanWifiEndPacket(int show_hidden, int scan_type, int scan_time) {
        LogUtil.i(TAG, "createScanWifiEndPacket show_hidden:" + show_hidden + ",scan_type:" + scan_type + ",scan_time:" + scan_time);
        GalreNexBLEPacket packet = new GalreNexBLEPacket();

        packet.cmd_id = PDU_TYPE_CMD_SCAN_WIFI_REQ;

        packet.show_hidden = show_hidden;
        packet.scan_type = scan_type;
        packet.scan_time = scan_time;
        packet.data_length = 3;

        return packet;
    }

    /**
     * bssid must hold exactly 6 bytes: getMacAddress reads six entries and the payload count below
     * assumes six.
     */
    public static GalreNexBLEPacket createConnectWifiPacket(byte[] bssid, String password, int connected) {
        LogUtil.i(TAG, "createConnectWifiPacket bssid:" + getMacAddress(bssid) + ",connected:" + connected);
        GalreNexBLEPacket packet = new GalreNexBLEPacket();

        packet.cmd_id = PDU_TYPE_CMD_CONNECT_WIFI_REQ;
        packet.bssid = bssid;
        packet.connected = connected;
        // Timeout is fixed at 20 for every connect request and sent as one byte.
        packet.timeout = 20;
        packet.password = password;
        packet.password_length = password.getBytes(Charset.forName("UTF-8")).length;
        // Example: an 8-byte password gives 6 + 1 + 1 + 1 + 8 = 17 payload bytes and a 21-byte
        // frame. The password length goes out in one byte, so it must stay under 256.
        packet.data_length = 6 //bssid
                + 1 //connected
                + 1 //timeout
                + 1 //password_length
                + packet.password_length;

        return packet;
    }

    public static GalreNexBLEPacket createConnectWifiBySSIDPacket(String ssid, String password, int connected) {
        LogUtil.i(TAG, "createConnectWifiBySSIDPacket ssid:" + ssid + ",connected:" + connected);
        GalreNexBLEPacket packet = new GalreNexBLEPacket();

        packet.cmd_id = PDU_TYPE_CMD_HIDDEN_WIFI_AP_CONNECT_REQ;

        // These lengths use getBytes() in the platform default charset while getBytes on the
        // packet encodes as UTF-8; the two agree where the default is UTF-8, as on Android.
        packet.ssid_length = ssid.getBytes().length;
        packet.ssid = ssid;
        packet.connected = connected;
        packet.timeout = 20;
        packet.password = password;
        packet.password_length = password.getBytes().length;

        packet.data_length = packet.ssid_length
                + 1 //ssid_length
                + 1 //connected
                + 1 // timeout
                + 1 // password_length
                + password.getBytes().length;

        return packet;
    }

    public static GalreNexBLEPacket createGetDeviceInfoPacket() {
        LogUtil.i(TAG, "createGetDeviceInfoPacket");
        GalreNexBLEPacket packet = new GalreNexBLEPacket();

        packet.cmd_id = PDU_TYPE_CMD_GET_DEVICE_INFO_REQ;
        packet.data_length = 0;

        return packet;
    }

    /**
     * URL and key lengths are char counts, each sent in a 2-byte field. A null or empty key leaves
     * the key fields unset, and getBytes then omits the key block.
     */
    public static GalreNexBLEPacket createPostNetInfoPacket(String url, String user_apikey) {
        LogUtil.i(TAG, "createPostNetInfoPacket url:" + url);
        GalreNexBLEPacket packet = new GalreNexBLEPacket();

        packet.cmd_id = PDU_TYPE_CMD_POST_SEVER_INFO_REQ;

        packet.URL_length = url.length();
        packet.URL = url;
        if (user_apikey != null && !user_apikey.isEmpty()) {
            packet.user_apikey_length = user_apikey.length();
            packet.user_apikey = user_apikey;
            packet.data_length = 2 + packet.URL_length + 2 + packet.user_apikey_length;
        } else {
            packet.data_length = 2 + packet.URL_length;
        }

        return packet;
    }

    /**
     * Reassembly state shared by all callers: a 1024-byte little-endian buffer holding the chunks
     * of the frame being received, and how many bytes it holds. decodePacket is synchronized on
     * the class to guard both.
     */
    static private ByteBuffer rxBuffer = null;
    static private int currentLength = 0;
    /**
     * Appends one chunk and returns at most one reply: an empty list until the header's length is
     * reached, then a list with one packet. After a packet is built, or on overflow or a bad
     * length, the buffer is discarded, so any bytes past the first frame in the same chunk are not
     * kept.
     */
    public synchronized static List<GalreNexBLEPacket> decodePacket(byte[] rxResult) {
        List<GalreNexBLEPacket> rx_pkt = new ArrayList<>();

        if (rxBuffer == null) {
            rxBuffer = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        }

        // A chunk that does not fit in what is left of the 1024 bytes resets reassembly and is
        // itself discarded.
        if (rxResult.length > rxBuffer.remaining()) {
            LogUtil.e(TAG, "rx data exceeds buffer, in: " + rxResult.length + ", all: " + currentLength);
            currentLength = 0;
            rxBuffer = null;
            return rx_pkt;
        }

        rxBuffer.put(rxResult);
        currentLength += rxResult.length;

        LogUtil.log(TAG, "in: " + rxResult.length + ", all: " + currentLength + ", ");

        // Absolute read, so the put position is unaffected; before 4 bytes arrive it reads zeros
        // from the fresh buffer. Example: payload length 17 gives totalLength 21. Any negative
        // short gives a total under 4 and is rejected below.
        int totalLength = rxBuffer.getShort(2) + 4;
        LogUtil.log(TAG, "all packet length :" + totalLength + " currentLength : " + currentLength);
        if (totalLength < 4 || totalLength > rxBuffer.capacity()) {
            LogUtil.e(TAG, "invalid packet length :" + totalLength);
            currentLength = 0;
            rxBuffer = null;
            return rx_pkt;
        }
        if (currentLength >= totalLength) {
            GalreNexBLEPacket rxPacket = new GalreNexBLEPacket();

            // Read as a signed short; an id with no case still yields a packet with only cmd_id
            // set.
            rxPacket.cmd_id = rxBuffer.getShort(0);
            LogUtil.e(TAG, "rxPacket.cmd_id:" + rxPacket.cmd_id);
            switch (rxPacket.cmd_id) {
                case PDU_TYPE_CMD_AUTH_RSP:
                    decodeBleAuthResp(rxPacket, rxBuffer);
                    break;
                case PDU_TYPE_CMD_AUTH_CONFIRM_RSP:
                    decodeBleConfirmAuthResp(rxPacket, rxBuffer);
                    break;
                case PDU_TYPE_CMD_SCAN_WIFI_RSP:
                    decodeWifiListResp(rxPacket, rxBuffer);
                    break;
                case PDU_TYPE_CMD_CONNECT_WIFI_RSP:
                    decodeWifiConnectStatusResp(rxPacket, rxBuffer);
                    break;
                case PDU_TYPE_CMD_GET_DEVICE_INFO_RSP:
                    decodeDeviceInfoResp(rxPacket, rxBuffer);
                    // Both decoders run for a device-info reply, so post_net_info_status_resp also
                    // takes the byte at offset 4, which is the device-id length byte.
                    decodePostNetInfoResp(rxPacket, rxBuffer);
                    break;
                case PDU_TYPE_CMD_POST_SEVER_INFO_RSP:
                    decodePostNetInfoResp(rxPacket, rxBuffer);
                    break;
                case PDU_TYPE_CMD_GET_IP_RSP:
                    decodeDeviceUpdateIpResp(rxPacket, rxBuffer);
                    break;
                default:
                    break;
            }
            rx_pkt.add(rxPacket);
            currentLength = 0;
            rxBuffer = null;
        }

        LogUtil.log(TAG, "rx_pkt size : " + rx_pkt.size());
        return rx_pkt;
    }

    private static void decodeBleAuthResp(GalreNexBLEPacket rxPacket, ByteBuffer byteBuffer) {
        // The header's payload length is taken as the device-code length, read from the shared
        // rxBuffer, which is the same buffer decodePacket passes in. The bytes become a string in
        // the platform default charset.
        short deviceCodeLength = rxBuffer.getShort(2);
        String deviceCode;
        byte[] deviceCodeBytes = null;

        LogUtil.e(TAG, "deviceCodeLength:" + deviceCodeLength);
        deviceCodeBytes = new byte[deviceCodeLength];
        for (int i = 0; i < deviceCodeLength; i++) {
            deviceCodeBytes[i] = byteBuffer.get(4 + i);
        }
        deviceCode = new String(deviceCodeBytes);
        rxPacket.device_code_rsp = deviceCode;
        LogUtil.i(TAG, "decodeBleAuthResp device_code_rsp:" + rxPacket.device_code_rsp);
    }

    private static void decodeBleConfirmAuthResp(GalreNexBLEPacket rxPacket, ByteBuffer byteBuffer) {
        // Single status byte at offset 4, sign-extended, so values above 127 come out negative.
        rxPacket.auth_state_rsp = byteBuffer.get(4);
        LogUtil.i(TAG, "decodeBleConfirmAuthResp auth_state_rsp:" + rxPacket.auth_state_rsp);
    }

    private static void decodeWifiListResp(GalreNexBLEPacket rxPacket, ByteBuffer byteBuffer) {
        String ssid_rsp = null;
        byte rssi_resp = 0;
        int auth_mode_resp = 0;
        // Layout after the header: 1-byte SSID length L (masked to 0..255), SSID, 6-byte BSSID at
        // 5+L, auth mode at 11+L, RSSI at 12+L, connected flag at 13+L. Example: L = 4 puts the
        // BSSID at 9..14 and the connected flag at 17.
        int ssidLength = byteBuffer.get(4) & 0xFF;
        byte SSID[] = new byte[ssidLength];
        byte BSSID[] = new byte[6];

        for (int i = 0; i < ssidLength; i++) {
            SSID[i] = byteBuffer.get(5 + i);
        }
        ssid_rsp = new String(SSID);

        for (int i = 0; i < 6; i++) {
            BSSID[i] = byteBuffer.get(5 + ssidLength + i);
        }

        rxPacket.bssid_resp = BSSID;
        auth_mode_resp = byteBuffer.get(11 + ssidLength);
        // RSSI stays a signed byte, so a byte of 0xC4 gives -60.
        rssi_resp = byteBuffer.get(12 + ssidLength);
        rxPacket.auth_mode_resp = auth_mode_resp;
        rxPacket.rssi_resp = rssi_resp;
        rxPacket.connected_resp = byteBuffer.get(13 + ssidLength);

        rxPacket.ssid_resp = ssid_rsp;
        LogUtil.i(TAG, "decodeWifiListResp ssid_resp:" + rxPacket.ssid_resp);
        LogUtil.i(TAG, "decodeWifiListResp bssid_resp:" + rxPacket.bssid_resp);
        LogUtil.i(TAG, "decodeWifiListResp auth_mode_resp:" + rxPacket.auth_mode_resp);
        LogUtil.i(TAG, "decodeWifiListResp rssi_resp:" + rxPacket.rssi_resp);
        LogUtil.i(TAG, "decodeWifiListResp connected_resp:" + rxPacket.connected_resp);
    }

    private static void decodeWifiConnectStatusResp(GalreNexBLEPacket rxPacket, ByteBuffer byteBuffer) {
        rxPacket.connect_ap_status_resp = byteBuffer.get(4);
        LogUtil.i(TAG, "decodeWifiConnectStatusResp connect_ap_status_resp:" + rxPacket.connect_ap_status_resp);
    }

    private static void decodeDeviceUpdateIpResp(GalreNexBLEPacket rxPacket, ByteBuffer byteBuffer) {
        rxPacket.acquire_ip_status_resp = byteBuffer.get(4);
        LogUtil.i(TAG, "decodeDeviceUpdateIpResp acquire_ip_status_resp:" + rxPacket.acquire_ip_status_resp);
    }

    private static void decodeDeviceInfoResp(GalreNexBLEPacket rxPacket, ByteBuffer byteBuffer) {
        // Three back-to-back fields, each a 1-byte length masked to 0..255 and then that many
        // bytes: device id, API key, chip id. Example: a 3-byte id puts the key length at offset 8
        // and the key at 9.
        int deviceid_length = byteBuffer.get(4) & 0xFF;
        int apikey_length;
        int chipid_length;
        String deviceid_rsp = null;
        String apikey_rsp = null;
        String chipid_rsp = null;
        byte DEVICEID[] = new byte[deviceid_length];
        byte APIKEY[] = null;
        byte CHIPID[] = null;

        for (int i = 0; i < deviceid_length; i++) {
            DEVICEID[i] = byteBuffer.get(5 + i);
        }
        deviceid_rsp = new String(DEVICEID);

        // read the apikey length
        int index = 4 + 1 + deviceid_length;
        apikey_length = byteBuffer.get(index) & 0xFF;
        index += 1;
        APIKEY = new byte[apikey_length];
        for (int i = 0; i < apikey_length; i++) {
            APIKEY[i] = byteBuffer.get(index + i);
        }
        apikey_rsp = new String(APIKEY);

        // read the chipid length
        index += apikey_length;
        chipid_length = byteBuffer.get(index) & 0xFF;
        index += 1;
        CHIPID = new byte[chipid_length];
        for (int i = 0; i < chipid_length; i++) {
            CHIPID[i] = byteBuffer.get(index + i);
        }
        chipid_rsp = new String(CHIPID);

        rxPacket.deviceid_resp = deviceid_rsp;
        rxPacket.apikey_resp = apikey_rsp;
        rxPacket.chipid_resp = chipid_rsp;
        LogUtil.i(TAG, "decodeDeviceInfoResp deviceid:" + rxPacket.deviceid_resp + ",apikey:" + rxPacket.apikey_resp + ",chipid:" + rxPacket.chipid_resp);
    }

    private static void decodePostNetInfoResp(GalreNexBLEPacket rxPacket, ByteBuffer byteBuffer) {
        // Status byte at offset 4; the same read serves server-info replies and device-info
        // replies.
        rxPacket.post_net_info_status_resp = byteBuffer.get(4);
        LogUtil.i(TAG, "decodePostNetInfoResp post_net_info_status_resp:" + rxPacket.post_net_info_status_resp);
    }

    /**
     * Formats the first six bytes as uppercase hex pairs joined by hyphens; %02X prints a negative
     * byte as its unsigned value, so (byte) 0xAB gives AB. Needs at least six bytes.
     */
    public static String getMacAddress(byte[] bytes) {
        return String.format("%02X-%02X-%02X-%02X-%02X-%02X",
                bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
    }

    /**
     * Inverse of getMacAddress: each hyphen-separated item is parsed as hex and narrowed to a
     * byte, so AB becomes 171, stored as -85. Fewer than six items leave trailing zeros, more than
     * six throw ArrayIndexOutOfBoundsException, and a non-hex item throws NumberFormatException.
     */
    public static byte[] transBssidString2Byte(String bssid) {
        String[] items =bssid.split("-");

        byte[] bytes = new byte[6];
        for(int i = 0; i < items.length; i++) {
            bytes[i] = (byte) Integer.parseInt(items[i], 16);
        }
        LogUtil.i(TAG, "transBssidString2Byte array:" + bytes);
        return bytes;
    }


}
