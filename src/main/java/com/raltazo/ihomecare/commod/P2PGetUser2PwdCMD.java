/*
 * Parses the device's reply that holds an old and a new password, and builds the channel request
 * that asks for it. The constructor cuts two fixed 32-byte fields out of the reply and turns each
 * into a string. toMap hands both strings to React Native, and toString prints that map.
 */
package com.raltazo.ihomecare.commod;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.raltazo.ihomecare.IoCtrl;
import com.tutk.IOTC.Packet;

public class P2PGetUser2PwdCMD {
    private static final String TAG = "P2PGetUser2PwdCMD";
    public static final int REQ_CMD = 0x9919;
    public static final int RES_CMD = 0x9920;
    private String newPwd;
    private String oldPwd;

    /**
     * Reply layout: bytes 0..3 are skipped, the old password sits at 4..35 and the new one at
     * 36..67. A reply shorter than 68 bytes makes arraycopy throw IndexOutOfBoundsException.
     */
    public P2PGetUser2PwdCMD(byte[] response) {
        int OLD_PWD_INDEX = 4;
        int OLD_PWD_LENGTH = 32;
        int NEW_PWD_INDEX = 36;
        int NEW_PWD_LENGTH = 32;
        byte[] oldPwdByte = new byte[OLD_PWD_LENGTH];
        System.arraycopy(response, OLD_PWD_INDEX, oldPwdByte, 0, OLD_PWD_LENGTH);
        byte[] newPwdByte = new byte[NEW_PWD_LENGTH];
        System.arraycopy(response, NEW_PWD_INDEX, newPwdByte, 0, NEW_PWD_LENGTH);
        this.oldPwd = IoCtrl.getString2(oldPwdByte);
        LogUtil.log(TAG, "new password data received");
        this.newPwd = IoCtrl.getString2(newPwdByte);
        LogUtil.log(TAG, "new password str parsed");
    }

    /**
     * Eight bytes: the channel as a little-endian int in bytes 0..3, with bytes 4..7 left zero.
     */
    public static byte[] createBuffer(int channel){
        byte zeroBuf[] = new byte[8];
        byte buf[] = Packet.intToByteArray_Little(channel);
        System.arraycopy(buf, 0, zeroBuf, 0, 4);
        return zeroBuf;
    }

    public WritableMap toMap() {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putString("oldPwd",this.oldPwd);
        resultMap.putString("newPwd",this.newPwd);
        return resultMap;
    }
    @Override
    public String toString() {
        return this.toMap().toHashMap().toString();
    }

}
