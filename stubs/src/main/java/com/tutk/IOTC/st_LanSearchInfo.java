// Stands in for the TUTK IOTC P2P camera SDK's LAN search result entry.
package com.tutk.IOTC;

public class st_LanSearchInfo {
    public byte[] UID = new byte[21];
}
