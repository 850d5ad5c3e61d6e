package com.ixrelor.ipcam.lib.control;

import java.util.ArrayList;

/**
 * One callback per event: LAN search results, connect, command out, command in and video.
 */
public interface IpCamInterFace {
	void onLanSearch(ArrayList<LanSearchData> lanSearchDatas);

	void onConnect(P2p_Action_Response response);

	void onCmdOut(P2p_Action_Response response);

	void onCmdIn(P2p_Action_Response response);

	void onVideo(P2p_Action_Response response);
}
