// Stands in for the TUTK IOTC P2P camera SDK's native API; no camera answers a LAN search or a connect here.
package com.tutk.IOTC;

public class IOTCAPIs {
    private static final int NOT_INITIALIZED = -12;
    private static final int TIME_OUT = -13;
    private static final int INVALID_SID = -14;
    private static final String VERSION = "stand-in";

    private static boolean initialized;

    public static synchronized int IOTC_Initialize2(int udpPort) {
        // A second call also gives 0; TUTK returns already initialized.
        initialized = true;
        return 0;
    }

    public static synchronized int IOTC_DeInitialize() {
        if (!initialized) {
            return NOT_INITIALIZED;
        }
        initialized = false;
        return 0;
    }

    public static String IOTC_Get_Version() {
        return VERSION;
    }

    /** Connects to a camera by its UID through the P2P servers; none answers here. */
    public static synchronized int IOTC_Connect_ByUID(String uid) {
        return initialized ? TIME_OUT : NOT_INITIALIZED;
    }

    /** The session's connection mode, or a negative error for an unknown session. */
    public static int IOTC_Session_Check(int sid) {
        return INVALID_SID;
    }

    public static int IOTC_Session_Close(int sid) {
        return INVALID_SID;
    }

    public static st_LanSearchInfo[] IOTC_Lan_Search(int[] result, int waitTimeMs) {
        result[0] = 0;
        return new st_LanSearchInfo[0];
    }
}
