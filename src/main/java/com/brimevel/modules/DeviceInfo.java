package com.brimevel.modules;

import com.facebook.react.bridge.ReadableMap;

/**
 * The NOC chain JS issued for a device being commissioned: root and operational certificates
 * (Base64), the device's node id and the fabric id (hex).
 */
public class DeviceInfo {
    public String rcac;
    public String noc;
    public String nodeid;
    public String fabricId;

    /**
     * All four keys are required. The first one missing or null throws with its name, as in
     * ControllerInfo.
     */
    public static DeviceInfo CreateDeviceInfo(ReadableMap map) throws Exception {
        DeviceInfo info = new DeviceInfo();
        info.rcac = ControllerInfo.required(map, "rcac");
        info.noc = ControllerInfo.required(map, "noc");
        info.nodeid = ControllerInfo.required(map, "nodeid");
        info.fabricId = ControllerInfo.required(map, "fabricId");
        return info;
    }
}
