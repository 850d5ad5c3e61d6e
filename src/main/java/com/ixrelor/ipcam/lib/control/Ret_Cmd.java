package com.ixrelor.ipcam.lib.control;

/**
 * A received command: its type in ioCtrlType[0] and its payload in data.
 */
public class Ret_Cmd {
	public int[] ioCtrlType;
	public byte[] data;

	public Ret_Cmd(int[] ioCtrlType, byte[] data) {
		this.ioCtrlType = ioCtrlType;
		this.data = data;
	}
}
