package com.ixrelor.ipcam.lib.control;

public class CMD_Head {
	public String did;
	public int cmdparam;
	public int cmdtype;
	public byte[] cmdbuf;

	/**
	 * cmdbuf is stored by reference, so later changes to the array show through.
	 */
	public CMD_Head(String did, int cmdparam, int cmdtype, byte[] cmdbuf) {
		this.did = did;
		this.cmdparam = cmdparam;
		this.cmdtype = cmdtype;
		this.cmdbuf = cmdbuf;
	}
}
