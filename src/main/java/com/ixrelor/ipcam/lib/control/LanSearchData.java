package com.ixrelor.ipcam.lib.control;

/**
 * A camera found on the local network; uuid starts empty rather than null, so toString never
 * prints "null" unless it is set to null.
 */
public class LanSearchData {
	public String uuid = "";

	@Override
	public String toString() {
		return "LanSearchData{uuid=" + uuid + "}";
	}
}
