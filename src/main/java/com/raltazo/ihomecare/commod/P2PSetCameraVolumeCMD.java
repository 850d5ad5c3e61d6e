package com.raltazo.ihomecare.commod;

import com.tutk.IOTC.Packet;

public class P2PSetCameraVolumeCMD {
    public int mResult;

    public P2PSetCameraVolumeCMD(byte[] data) {
        mResult = Packet.byteArrayToInt_Little(data, 0);
    }

    /**
     * -1 leaves that volume as it is.
     */
    public static byte[] createBuffer(int micVolume, int speakerVolume) {
        byte[] buf = new byte[8];
        // Mic first, then speaker: the same order P2PGetCameraVolumeCMD reads them back.
        System.arraycopy(Packet.intToByteArray_Little(micVolume), 0, buf, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(speakerVolume), 0, buf, 4, 4);
        return buf;
    }
}
