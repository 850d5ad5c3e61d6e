/*
 * Decodes the device's video format reply into result, channel, audio and video codec, and frame
 * width and height, and builds the request that asks for it. The constructor reads each value from
 * a fixed offset in the reply. toMap passes the six numbers to React Native, using the field names
 * as keys, and toString prints that map. The codec constants give each numeric code a readable
 * name through codecToString.
 */
package com.raltazo.ihomecare.commod;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tutk.IOTC.Packet;

public class P2PGetVideoPixelCMD {
    private static final String TAG = "P2PGetVideoPixelCMD";
    public static final int REQ_CMD = 0x9921;
    public static final int RES_CMD = 0x9922;

    private static final int P2PKIT_CODEC_UNKNOWN = 0x00;
    private static final int P2PKIT_CODEC_VIDEO_MPEG4 = 0x01;
    private static final int P2PKIT_CODEC_VIDEO_H263 = 0x02;
    private static final int P2PKIT_CODEC_VIDEO_H264 = 0x03;
    private static final int P2PKIT_CODEC_VIDEO_MJPEG = 0x04;

    private static final int P2PKIT_CODEC_AUDIO_AAC = 0x50;
    private static final int P2PKIT_CODEC_AUDIO_G711U = 0x51;
    private static final int P2PKIT_CODEC_AUDIO_G711A = 0x52;
    private static final int P2PKIT_CODEC_AUDIO_ADPCM = 0x53;
    private static final int P2PKIT_CODEC_AUDIO_PCM = 0x54;
    private static final int P2PKIT_CODEC_AUDIO_SPEEX = 0x55;
    private static final int P2PKIT_CODEC_AUDIO_MP3 = 0x56;
    private static final int P2PKIT_CODEC_AUDIO_G726 = 0x57;

    private int result;

    private int channel;

    private int AudioCodec;
    private int VideoCodec;
    private int VideoWidth;
    private int VideoHeight;

    /**
     * Reply layout: an int result at bytes 0..3, little-endian width at 4..5 and height at 6..7,
     * then single bytes for channel (8), audio codec (9) and video codec (10). The reply must
     * therefore hold at least 11 bytes.
     */
    public P2PGetVideoPixelCMD(byte[] byContent) {

        this.result = Packet.byteArrayToInt_Little(byContent, 0);

        this.VideoWidth = (int) Packet.byteArrayToShort_Little(byContent, 4);
        this.VideoHeight = (int) Packet.byteArrayToShort_Little(byContent, 6);
        // Java bytes are signed, so a raw byte of 0x80 or above becomes negative here; for
        // example, 0xFF reads as -1. The listed codec codes go no higher than 0x57, so they come
        // through unchanged.
        this.channel = byContent[8];

        this.AudioCodec = byContent[9];
        this.VideoCodec = byContent[10];

        LogUtil.log(TAG,"video pixel AudioCodec is " + AudioCodec);
        LogUtil.log(TAG,"video pixel VideoCodec is " + VideoCodec);
        LogUtil.log(TAG,"video pixel VideoWidth is " + VideoWidth);
        LogUtil.log(TAG,"video pixel VideoHeight is " + VideoHeight);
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
        resultMap.putInt("result",this.result);
        resultMap.putInt("channel",this.channel);
        resultMap.putInt("AudioCodec",this.AudioCodec);
        resultMap.putInt("VideoCodec",this.VideoCodec);
        resultMap.putInt("VideoWidth",this.VideoWidth);
        resultMap.putInt("VideoHeight",this.VideoHeight);
        return resultMap;
    }
    @Override
    public String toString() {
        return this.toMap().toHashMap().toString();
    }

    /**
     * Returns the lower-case name for a codec code. Code 0x00 gives "unknown", and so does any
     * code not listed, such as a negative value from a sign-extended byte.
     */
    private String codecToString(int num) {
        switch(num) {
            case P2PKIT_CODEC_UNKNOWN:
                return "unknown";
            case P2PKIT_CODEC_VIDEO_MPEG4:
                return "mpeg4";
            case P2PKIT_CODEC_VIDEO_H263:
                return "h263";
            case P2PKIT_CODEC_VIDEO_H264:
                return "h264";
            case P2PKIT_CODEC_VIDEO_MJPEG:
                return "mjpeg";
            case P2PKIT_CODEC_AUDIO_AAC:
                return "aac";
            case P2PKIT_CODEC_AUDIO_G711U:
                return "g711u";
            case P2PKIT_CODEC_AUDIO_G711A:
                return "g711a";
            case P2PKIT_CODEC_AUDIO_ADPCM:
                return "adpcm";
            case P2PKIT_CODEC_AUDIO_PCM:
                return "pcm";
            case P2PKIT_CODEC_AUDIO_SPEEX:
                return "speex";
            case P2PKIT_CODEC_AUDIO_MP3:
                return "mp3";
            case P2PKIT_CODEC_AUDIO_G726:
                return "g726";
            default:
                return "unknown";
        }
    }

}
