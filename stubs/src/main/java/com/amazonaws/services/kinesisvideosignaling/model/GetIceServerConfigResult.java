// Stands for the GetIceServerConfig result of the AWS Android SDK's Kinesis Video Signaling client.
package com.amazonaws.services.kinesisvideosignaling.model;

import java.util.ArrayList;
import java.util.List;

public class GetIceServerConfigResult {
    private List<IceServer> iceServerList = new ArrayList<>();

    public List<IceServer> getIceServerList() { return iceServerList; }
    public void setIceServerList(List<IceServer> iceServerList) { this.iceServerList = iceServerList; }
}
