// Stands in for the PPCS P2P camera SDK's native API; no P2P server or camera is reachable, so nothing connects.
package com.p2p.pppp_api;

public class PPCS_APIs {
    private static final int SUCCESSFUL = 0;
    private static final int NOT_INITIALIZED = -1;
    private static final int ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    private static final int INVALID_SESSION_HANDLE = -11;

    private static boolean initialized;

    public static synchronized int PPCS_Initialize(byte[] parameter) {
        if (initialized) {
            return ALREADY_INITIALIZED;
        }
        initialized = true;
        return SUCCESSFUL;
    }

    public static synchronized int PPCS_DeInitialize() {
        if (!initialized) {
            return NOT_INITIALIZED;
        }
        initialized = false;
        return SUCCESSFUL;
    }

    public static synchronized int PPCS_Connect_Break() {
        return initialized ? SUCCESSFUL : NOT_INITIALIZED;
    }

    /** Looks the device up through the P2P servers; none answers here, so it times out. */
    public static synchronized int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        return initialized ? ERROR_PPCS_TIME_OUT : NOT_INITIALIZED;
    }

    public static int PPCS_Check(int sessionHandle, st_PPCS_Session sessionInfo) {
        return INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Write(int sessionHandle, byte channel, byte[] data, int size) {
        return INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Check_Buffer(int sessionHandle, byte channel, int[] writeSize, int[] readSize) {
        return INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Read(int sessionHandle, byte channel, byte[] data, int[] size, int timeoutMs) {
        size[0] = 0;
        return INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Close(int sessionHandle) {
        return INVALID_SESSION_HANDLE;
    }
}
