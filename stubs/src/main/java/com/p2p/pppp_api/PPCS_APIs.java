// Stands in for the PPCS P2P camera SDK's native API; no P2P server or camera is reachable, so nothing connects.
package com.p2p.pppp_api;

public class PPCS_APIs {
    private static final int SUCCESSFUL = 0;
    private static final int NOT_INITIALIZED = -1;
    private static final int ALREADY_INITIALIZED = -2;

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
}
