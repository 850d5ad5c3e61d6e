// Stands in for the PPCS P2P camera SDK's audio/video frame header.
package com.p2p.pppp_api;

public class AVFrameHead {
    private int codecID;
    private int onlineNum;
    private int flag;
    private int dataSize;
    private int timeStamp;

    public int getCodecID() {
        return codecID;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public int getFlag() {
        return flag;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getTimeStamp() {
        return timeStamp;
    }
}
