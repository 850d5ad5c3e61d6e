// Stands in for the PPCS P2P camera SDK's session info; with no camera reachable no session is ever filled in.
package com.p2p.pppp_api;

public class st_PPCS_Session {
    private String remoteIP = "";
    private int remotePort;
    private String myLocalIP = "";
    private int myLocalPort;
    private int mode;

    public String getRemoteIP() {
        return remoteIP;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getMyLocalIP() {
        return myLocalIP;
    }

    public int getMyLocalPort() {
        return myLocalPort;
    }

    public int getMode() {
        return mode;
    }
}
