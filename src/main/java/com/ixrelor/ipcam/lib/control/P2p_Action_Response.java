package com.ixrelor.ipcam.lib.control;

/**
 * One event posted to the handler. action_Type decides which fields carry data: ret_CmdOut for
 * sent commands, ret_CmdIn for received ones.
 */
public class P2p_Action_Response {
	public int action_Type;
	public String did;
	public int ret_Connect;
	public int cmd_type;
	public boolean ret_CmdOut;
	public Ret_Cmd ret_CmdIn;
	public RawBuffer ret_Video;

	/**
	 * Fields unused by an action are passed as 0, false or null.
	 */
	public P2p_Action_Response(int action_Type, String did, int ret_Connect, int cmd_type,
			boolean ret_CmdOut, Ret_Cmd ret_CmdIn, RawBuffer ret_Video) {
		this.action_Type = action_Type;
		this.did = did;
		this.ret_Connect = ret_Connect;
		this.cmd_type = cmd_type;
		this.ret_CmdOut = ret_CmdOut;
		this.ret_CmdIn = ret_CmdIn;
		this.ret_Video = ret_Video;
	}
}
