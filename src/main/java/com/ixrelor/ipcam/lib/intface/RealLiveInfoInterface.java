package com.ixrelor.ipcam.lib.intface;

public interface RealLiveInfoInterface {
	void onRecvAudioData(byte[] data);

	/**
	 * P2pCameraConnection.onMessage passes its frameRate, status and speed here, in that order.
	 */
	void onUpdateFpsAndOnlines(int fps, int online, int speed);

	void onInitMp4Res(int result);
}
