package com.ixrelor.ipcam.lib.control;

public class DeviceInfo {
	/**
	 * The string fields start as empty strings rather than null.
	 */
	public String remoteip = "";
	public int remoteport;
	public String localip = "";
	public int localport;
	public int mode;
	public int error;
	public int apiVersion;
	public String firmVersion = "";
}
