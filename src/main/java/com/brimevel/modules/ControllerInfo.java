package com.brimevel.modules;

import com.facebook.react.bridge.ReadableMap;

/**
 * The controller identity JS hands over: node id, root and operational certificates, the
 * controller's key pair (Base64 of the encoded keys), admin subject and fabric id (hex).
 */
public class ControllerInfo {
    public String nodeid;
    public String rcac;
    public String noc;
    public String publicKey_base64;
    public String privateKey_base64;
    public String adminSubject;
    public String fabricId;
    public int failsafeTimerSeconds;
    public int caseFailsafeTimerSeconds;

    /**
     * Throws when the map is null or any of the seven string keys is missing or null. Both
     * fail-safe timers default to 0.
     */
    public static ControllerInfo CreateControllerInfo(ReadableMap map) throws Exception {
        ControllerInfo info = new ControllerInfo();
        info.nodeid = required(map, "nodeid");
        info.rcac = required(map, "rcac");
        info.noc = required(map, "noc");
        info.publicKey_base64 = required(map, "publicKey_base64");
        info.privateKey_base64 = required(map, "privateKey_base64");
        info.adminSubject = required(map, "adminSubject");
        info.fabricId = required(map, "fabricId");
        info.failsafeTimerSeconds = map.hasKey("failsafeTimerSeconds") ? map.getInt("failsafeTimerSeconds") : 0;
        info.caseFailsafeTimerSeconds = map.hasKey("caseFailsafeTimerSeconds") ? map.getInt("caseFailsafeTimerSeconds") : 0;
        return info;
    }

    static String required(ReadableMap map, String key) throws Exception {
        // A null map is handled here, and an explicit null value counts as missing.
        if (map == null || !map.hasKey(key) || map.getString(key) == null) {
            // The message names the first key that is missing.
            throw new Exception("controller info lacks " + key);
        }
        return map.getString(key);
    }
}
