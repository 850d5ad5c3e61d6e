package com.ixrelor.ipcam.lib.intface;

/**
 * Declares no methods; P2pCameraConnection only stores a listener of this type.
 */
public interface DownloadRecodeInterface {
}
