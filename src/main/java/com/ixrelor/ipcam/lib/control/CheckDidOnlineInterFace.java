package com.ixrelor.ipcam.lib.control;

public interface CheckDidOnlineInterFace {
	/**
	 * Called with the online state found for a checked did.
	 */
	void onCheckDidOnlineState(int state);
}
