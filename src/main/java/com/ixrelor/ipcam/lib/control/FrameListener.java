/*
 * Callbacks through which a connection hands out raw frames, did updates and frame-size changes.
 */
package com.ixrelor.ipcam.lib.control;

public interface FrameListener {
	void sendRawBuf(Base_P2P_Api base_P2P_Api, RawBuffer buf);

	void refreshDid(String did);

	boolean onFrameChange(Base_P2P_Api base_P2P_Api, int nWidth, int nHeight,boolean isIFrame);
}
