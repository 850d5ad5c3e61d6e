// Stands for one ICE server entry of the AWS Android SDK's Kinesis Video Signaling client.
package com.amazonaws.services.kinesisvideosignaling.model;

import java.util.List;

public class IceServer {
    private List<String> uris;
    private String username;
    private String password;
    private Integer ttl;

    public List<String> getUris() { return uris; }
    public void setUris(List<String> uris) { this.uris = uris; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public Integer getTtl() { return ttl; }
    public void setTtl(Integer ttl) { this.ttl = ttl; }
}
