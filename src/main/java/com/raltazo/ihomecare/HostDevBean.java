package com.raltazo.ihomecare;

import com.ixrelor.ipcam.lib.control.IpCamManager;

/**
 * A camera: its stored identity (row id, name, P2P id, password, type) and what the connection
 * reports about it (online state, picture settings, frame and bit rate, environment mode, light).
 */
public class HostDevBean {
    public int id;
    public String name;
    public String did;
    public String pw;
    public String dev_type;
    /** 0 disconnected, 1 connecting or logging in, 2 ready, 3 wrong password, 5 login answered 3. */
    public int online;
    public int h;
    public int s;
    public int b;
    public int c;
    public int fps;
    public int bps;
    public int envmode;
    public int power;
    public int led_temp;
    public int devstoretime;

    /**
     * Reported fields start at 0, so online starts as disconnected.
     */
    public HostDevBean(int id, String name, String did, String pw, String dev_type) {
        this.id = id;
        this.name = name;
        this.did = did;
        this.pw = pw;
        this.dev_type = dev_type;
    }

    /**
     * "ppcs" for a PPCS camera, which logs in after connecting; "other" for one whose SDK checks
     * the password while connecting.
     */
    public String getPlatForm() {
        // Looked up from did on every call, so the result follows any change to did.
        return IpCamManager.getInstance().getP2PTypeByID(did) == IpCamManager.P2P_Type_PPCS ? "ppcs" : "other";
    }
}
