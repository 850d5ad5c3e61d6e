package com.ixrelor.ipcam.lib.control;

public interface NetDetectInterFace {
	/**
	 * Called with the new network status value whenever that status changes.
	 */
	void onNetChange(int netStatus);
}
