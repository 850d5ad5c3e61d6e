package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PGetCameraVolumeCMD {
    public int mMicVolume;
    public int mSpeakerVolume;

    public P2PGetCameraVolumeCMD(byte[] data) {
        // Mic volume, then speaker volume; the request sent for them is all zeros.
        mMicVolume = Packet.byteArrayToInt_Little(data, 0);
        mSpeakerVolume = Packet.byteArrayToInt_Little(data, 4);
    }

    public static byte[] createBuffer() {
        return new byte[8];
    }
}
