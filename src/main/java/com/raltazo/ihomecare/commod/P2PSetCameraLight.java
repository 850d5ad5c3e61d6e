/*
 * Builds the camera-light request and reads the little-endian result code from the first four
 * bytes of the device's reply.
 */
package com.raltazo.ihomecare.commod;

import com.veltaFen.utils.LogUtil;
import com.tutk.IOTC.Packet;

public class P2PSetCameraLight {
    public static final int REQ_CMD = 0x9935;
    public static final int RES_CMD = 0x9936;
    public int channel;
    public int enable;
    public int result;

    public P2PSetCameraLight(byte[] response) {
        this.result = Packet.byteArrayToInt_Little(response, 0);
    }

    /**
     * Sixteen bytes, with the channel in bytes 4..7 and every other byte left zero.
     */
    public static byte[] createBuffer(int channel){
        byte zeroBuf[] = new byte[16];
        byte buf[] = Packet.intToByteArray_Little(channel);
        LogUtil.log("heaw","heaw createBuffer:"+channel);
        System.arraycopy(buf, 0, zeroBuf, 4, 4);
        return zeroBuf;
    }
}
