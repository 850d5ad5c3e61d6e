/*
 * Decodes the device's Wi-Fi settings reply into SSID and password strings, and builds the request
 * that asks for it. toMap hands only these two strings to React Native, and toString prints that
 * map.
 */
package com.raltazo.ihomecare.commod;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.raltazo.ihomecare.IoCtrl;
import com.tutk.IOTC.Packet;

public class P2PGetWifiInfo {
    public static final int REQ_CMD = 0x0344;
    public static final int RES_CMD = 0x0345;
    public String ssid;
    public String password;
    public int result;
    public String reserved;


    /**
     * The SSID comes from bytes 0..31 and the password from bytes 32..63, so the reply needs at
     * least 64 bytes. result is an int read from bytes 0..3.
     */
    public P2PGetWifiInfo(byte[] byContent) {
        byte[] ssid = new byte[32];
        byte[] password = new byte[32];
        System.arraycopy(byContent, 0, ssid, 0, 32);
        System.arraycopy(byContent, 32, password, 0, 32);
        this.ssid = IoCtrl.getString2(ssid);
        this.password = IoCtrl.getString2(password);
        this.result = Packet.byteArrayToInt_Little(byContent, 0);
    }

    /**
     * Eight bytes: the channel as a little-endian int in bytes 0..3, with the rest left zero.
     */
    public static byte[] createBuffer(int channel) {
        byte zeroBuf[] = new byte[8];
        byte buf[] = Packet.intToByteArray_Little(channel);
        System.arraycopy(buf, 0, zeroBuf, 0, 4);
        return zeroBuf;
    }

    public WritableMap toMap() {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putString("ssid", this.ssid);
        resultMap.putString("password", this.password);
        return resultMap;
    }

    @Override
    public String toString() {
        return this.toMap().toHashMap().toString();
    }


}
