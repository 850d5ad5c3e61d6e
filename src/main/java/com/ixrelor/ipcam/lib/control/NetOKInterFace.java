package com.ixrelor.ipcam.lib.control;

public interface NetOKInterFace {
	void onNetOK();
}
