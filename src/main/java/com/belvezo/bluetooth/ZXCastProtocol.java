package com.belvezo.bluetooth;

/**
 * One broadcast command: the target address, the command byte and its parameters.
 */
public class ZXCastProtocol {
    /**
     * Sent between address and params. BleBroadCast sends a null address or null params as empty.
     */
    public byte commod;
    public byte[] params;
    public byte[] address;
}
