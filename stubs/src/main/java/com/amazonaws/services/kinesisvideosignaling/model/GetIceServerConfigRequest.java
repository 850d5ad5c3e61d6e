// Stands for the GetIceServerConfig request of the AWS Android SDK's Kinesis Video Signaling client.
package com.amazonaws.services.kinesisvideosignaling.model;

import com.amazonaws.AmazonWebServiceRequest;

public class GetIceServerConfigRequest extends AmazonWebServiceRequest {
    private String channelARN;
    private String clientId;
    private String service;
    private String username;

    public String getChannelARN() { return channelARN; }
    public String getClientId() { return clientId; }
    public String getService() { return service; }
    public String getUsername() { return username; }

    public GetIceServerConfigRequest withChannelARN(String channelARN) { this.channelARN = channelARN; return this; }
    public GetIceServerConfigRequest withClientId(String clientId) { this.clientId = clientId; return this; }
    public GetIceServerConfigRequest withService(String service) { this.service = service; return this; }
    public GetIceServerConfigRequest withUsername(String username) { this.username = username; return this; }
}
