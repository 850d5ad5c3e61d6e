// Stands in for the TUTK IOTC P2P camera SDK's native API; no camera answers a LAN search here.
package com.tutk.IOTC;

public class IOTCAPIs {
    public static st_LanSearchInfo[] IOTC_Lan_Search(int[] result, int waitTimeMs) {
        result[0] = 0;
        return new st_LanSearchInfo[0];
    }
}
