/*
 * Keeps a singleton registry of camera connections keyed by did and routes each app request to the
 * matching object. Each connection is a TUTK-based P2pCameraController or a PPCS-based
 * P2pCameraConnection, chosen from the shape of the did. Callers register a did with initP2PApi
 * before connect, video, audio or recording calls, because those calls look the object up by did.
 * A lookup that finds nothing does nothing, returns a default, or is used without a check. LAN
 * search results and connect or disconnect notices are posted as Messages to m_Handler, which
 * turns them into IpCamInterFace callbacks on the Looper thread that built the manager.
 * networkChange can drop every connection at once when the status changes.
 */
package com.ixrelor.ipcam.lib.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrelor.ipcam.lib.intface.DownloadRecodeInterface;
import com.ixrelor.ipcam.lib.intface.P2PNotifyInterface;
import com.ixrelor.ipcam.lib.intface.PlayRecodeInterface;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.raltazo.echo.EchoCancel;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;

public class IpCamManager {
	public static final int DEV_DISCONNECT = 0;
	public static final int DEV_CONNECTING = 1;
	public static final int DEV_CONNECTED = 2;
	public static final int DEV_WRONGPWD = 3;
	public static final int DEV_VERIFY_PWD = 4;
	public static final int Action_No = -1;
	public static final int Action_LanSearch = 0;
	public static final int Action_Connect = 1;
	public static final int Action_DisConnect = 2;
	public static final int Action_CmdOut = 3;
	public static final int Action_CmdIn = 4;
	public static final int Action_Video = 5;
	private IpCamInterFace m_IpCamInterFace = null;
	private NetDetectInterFace m_NetDetectInterFace = null;
	private NetOKInterFace m_NetOKInterFace = null;
	/**
	 * Frame buffer size in units of 1024 bytes, 512 by default; initP2PApi multiplies it by 1024
	 * for each new connection.
	 */
	private int frameSize = 512;
	public static boolean isheadflag = false;
	/**
	 * One entry per did, added by initP2PApi and looked up by linear search on base_did.
	 */
	private ArrayList<Base_P2P_Api> m_Base_P2P_Apis = new ArrayList<Base_P2P_Api>();
	private CheckDidOnlineInterFace mCheckDidOnlineInterFace = null;
	private static IpCamManager m_Instance = null;
	/**
	 * Static flag set by listen for PPCS devices; startRecode reads it so it does not switch audio
	 * playback off while live listening is on.
	 */
	public static boolean isplaying = false;
	/**
	 * Set by startRecode; listen reads it so it does not switch audio playback while recording
	 * holds it on.
	 */
	private boolean isrecord = false;
	private Context mContext = null;
	/**
	 * -1 means networkChange has not yet seen a status, so its first call only records a baseline.
	 */
	private int last_net_status = -1;
	public static boolean ischecknet = false;
	
	public static final byte HI_P2P_SE_REAL_CHN = 2;
	public static final byte HI_P2P_SE_REAL_CHN_SENCOD = 4;
	
	public static final int P2P_Type_TUTK  = 0;
	
	public static final int P2P_Type_PPCS = 1;
	
	private static boolean isSupportHardwareDecode = false;
	private final int minSdkVersionForHardDecode = 17;
	
	
	public String getVersionName()
	{
		return "2.2.7";
	}
	public String getVersionCode()
	{
		return "2.2.7";
	}
	public IpCamManager()
	{

	}
	/**
	 * Lazily creates the manager on the calling thread, which must have a Looper because the
	 * Handler field is created with the no-argument constructor. The first call also starts
	 * PPCS_Initialize on a separate thread and returns without waiting for it, so PPCS calls made
	 * right after may run before initialization ends.
	 */
	public static IpCamManager getInstance()
	{
		if(m_Instance == null)
		{
			m_Instance = new IpCamManager();
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	String initString = String.format("EEGDFHBOKCIGGGJLEHHNFAEKGCNAHFMDHEFOANDNAEJKKKKCDCADDFPFGIKGIALLBDNGKMDEPINEAM\0");
	            	Log.i("aaaa", "PPCS_Initialize start");
	        		int retval = PPCS_APIs.PPCS_Initialize(initString.getBytes());
	        		Log.i("aaaa", "PPCS_Initialize end:" + retval);
	            }
	        }).start();
		}
		return m_Instance;
	}
	/**
	 * Same teardown as unInitAll but leaves the P2P layer initialized, so connections can be
	 * created again without re-initializing.
	 */
	public void unInitAll2(){
		if (m_Base_P2P_Apis != null && m_Base_P2P_Apis.size() > 0) {
			// Signals the shared break state before each connection is stopped, so that running
			// connect attempts can stop.
			Base_P2P_Api.conncetBreak();
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
					Log.i("aaaa", "base_p2P_api:"+base_p2P_api.base_did);
					base_p2P_api.stopCheckSession();
					base_p2P_api.disConnect();
			}
			m_Base_P2P_Apis.clear();
		}
	}
	/**
	 * Stops session checks and disconnects every registered connection, empties the registry, then
	 * deinitializes the P2P layer.
	 */
	public void unInitAll(){
		if (m_Base_P2P_Apis != null && m_Base_P2P_Apis.size() > 0) {
			Base_P2P_Api.conncetBreak();
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
					Log.i("aaaa", "base_p2P_api:"+base_p2P_api.base_did);
					base_p2P_api.stopCheckSession();
					base_p2P_api.disConnect();
			}
			m_Base_P2P_Apis.clear();
		}
		Base_P2P_Api.deinitP2P();
	}
	/**
	 * Clearing m_Instance means the next getInstance builds a fresh manager with an empty registry
	 * and runs PPCS initialization again.
	 */
	public void unInitsdk()
	{
		Base_P2P_Api.deinitP2P();
		m_Instance = null;
	}
	/**
	 * Disconnects each entry matching did but keeps it registered, so a later connect can reuse
	 * it.
	 */
	public void unInit(String did){
		String base_did = "";
		if (m_Base_P2P_Apis != null) {
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
				base_did = base_p2P_api.base_did;
				if (base_did != null && base_did.equals(did)) {
					base_p2P_api.disConnect();
				}
			}
		}
	}
	public void setmCheckDidOnlineInterFace(
			CheckDidOnlineInterFace mCheckDidOnlineInterFace) {
		this.mCheckDidOnlineInterFace = mCheckDidOnlineInterFace;
	}

	public void setIpCamInterFace(IpCamInterFace m_IpCamInterFace) {
		this.m_IpCamInterFace = m_IpCamInterFace;
	}

	/**
	 * 设置帧缓冲大小
	 * 
	 * @param context
	 * @param size
	 */
	public void setFrameSize(Context context, long size) {
		// Buckets the requested size into three fixed values. For example, 600 gives 512, 400
		// gives 300, and exactly 300 gives 128 because the middle test is strictly greater than.
		// Only connections created after this call pick up the new size.
		if (size > 500) {
			this.frameSize = 512;
		} else if (size > 300) {
			this.frameSize = 300;
		} else {
			this.frameSize = 128;
		}
	}

	/**
	 * 未处于已连接状态时断开连接
	 */
	public static void disConnect(Base_P2P_Api base_p2P_api) {
		// Disconnects only when the connection is not DEV_CONNECTED. The status is set to
		// DEV_CONNECTING first, so observers see it as in progress rather than connected.
		if (base_p2P_api.getConnectStatus() != DEV_CONNECTED) {
			base_p2P_api.connectStatus = DEV_CONNECTING;
			base_p2P_api.disConnect();
		}
	}

	public static int sessionCheck(Base_P2P_Api base_p2P_api) {
		return base_p2P_api.sessionCheck();
	}

	/**
	 * 尝试重新连接
	 */
	public static int connect(Base_P2P_Api base_p2P_api) {
		int reInitP2P = -1;
		if (base_p2P_api.getConnectStatus() != DEV_CONNECTED) {
			base_p2P_api.connectStatus = DEV_CONNECTING;
			reInitP2P = base_p2P_api.connect(base_p2P_api.pw,
					base_p2P_api.model);
		} else {
			reInitP2P = DEV_CONNECTED;
		}
		return reInitP2P;
	}

	/*
	 * 局域网搜索设备
	 */
	public void lanSerch() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				P2pCameraController.initSdk();
				int[] result = { 0 };
				st_LanSearchInfo[] st_lanSearchInfos = IOTCAPIs
						.IOTC_Lan_Search(result, 2000);

				ArrayList<LanSearchData> searchData = new ArrayList<LanSearchData>();

				if (st_lanSearchInfos != null) {
					for (int i = 0; i < st_lanSearchInfos.length; i++) {
						LanSearchData lanSearchData = new LanSearchData();
						lanSearchData.uuid = new String(
								st_lanSearchInfos[i].UID).trim();
						searchData.add(lanSearchData);
					}
				}

				Message message = new Message();
				message.what = Action_LanSearch;
				message.obj = searchData;
				m_Handler.sendMessage(message);
			}

		};

		thread.start();
	}
	/**
	 * Identical to lanSerch except the search wait argument is 5000.
	 */
	public void lanSerch2() {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				P2pCameraController.initSdk();
				int[] result = { 0 };
				st_LanSearchInfo[] st_lanSearchInfos = IOTCAPIs
						.IOTC_Lan_Search(result, 5000);
				
				ArrayList<LanSearchData> searchData = new ArrayList<LanSearchData>();
				
				if (st_lanSearchInfos != null) {
					for (int i = 0; i < st_lanSearchInfos.length; i++) {
						LanSearchData lanSearchData = new LanSearchData();
						lanSearchData.uuid = new String(
								st_lanSearchInfos[i].UID).trim();
						searchData.add(lanSearchData);
					}
				}
				
				Message message = new Message();
				message.what = Action_LanSearch;
				message.obj = searchData;
				m_Handler.sendMessage(message);
			}
			
		};
		
		thread.start();
	}

	/**
	 * Returns null for a null did or when no registered connection has that did.
	 */
	public Base_P2P_Api getP2pApi(String did) {
		if (did == null)
			return null;
		Base_P2P_Api base_p2P_api = null;

		String base_did = "";
		for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
			base_p2P_api = m_Base_P2P_Apis.get(i);
			base_did = base_p2P_api.base_did;
			if (base_did.equals(did))
				return base_p2P_api;
		}
		return null;
	}

	/**
	 * Returns the existing connection for did if one is registered, so calling twice does not
	 * create duplicates. Otherwise it builds one of the type chosen by getP2PTypeByID, gives it
	 * the stored context and current frame buffer size, and registers it.
	 */
	public Base_P2P_Api initP2PApi(String did) {
		Base_P2P_Api base_p2P_api = null;
		for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
			base_p2P_api = m_Base_P2P_Apis.get(i);
			if (base_p2P_api.base_did.equals(did))
				return base_p2P_api;
		}
		int type = getP2PTypeByID(did);
		switch (type) {
		case P2P_Type_TUTK:
				base_p2P_api = new P2pCameraController(did, m_Handler);
		
			break;
		case P2P_Type_PPCS:
			base_p2P_api = new P2pCameraConnection(did, m_Handler);
			break;
		default:
			// 保留的IOT API的接口
			base_p2P_api = new P2pCameraController(did, m_Handler);
			break;
		}
		base_p2P_api.setContext(mContext);
		base_p2P_api.frameBufferSize = this.frameSize * 1024;
		m_Base_P2P_Apis.add(base_p2P_api);
		return base_p2P_api;
	}

	/**
	 * Removes at most one matching entry; the break stops the loop right after the list is
	 * changed.
	 */
	public void removeApi(String did) {
		Base_P2P_Api base_p2P_api = null;
		String base_did = "";
		if (m_Base_P2P_Apis != null) {
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				base_p2P_api = m_Base_P2P_Apis.get(i);
				base_did = base_p2P_api.base_did;
				if (base_did != null && base_did.equals(did)) {
					m_Base_P2P_Apis.remove(base_p2P_api);
					break;
				}
			}
		}
	}

	/**
	 * Runs a synchronous connect just to report reachability through onCheckDidOnlineState. It
	 * then disconnects and drops the did from the registry, whether the entry was created here or
	 * existed before.
	 */
	public void checkdidonline(String did) {
		Base_P2P_Api base_p2P_api = initP2PApi(did);
		if (base_p2P_api != null) {
			int result = connect(base_p2P_api);
			if (mCheckDidOnlineInterFace != null) {
				mCheckDidOnlineInterFace.onCheckDidOnlineState(result);
			}
			base_p2P_api.disConnect();
			removeApi(did);
		}
	}

	/**
	 * Expects initP2PApi to have registered did, since the lookup result is used directly.
	 */
	public void connect(String did, String pw) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		base_p2P_api.pw = pw;
		base_p2P_api.baseConnect();
	}

	/**
	 * Always posts an Action_DisConnect response, even for an unknown did. It calls disConnect
	 * only when the status is not already DEV_DISCONNECT. m_Handler has no case for
	 * Action_DisConnect, so these messages produce no IpCamInterFace callback.
	 */
	public void disConnect(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api.getConnectStatus() == DEV_DISCONNECT) {
				P2p_Action_Response response = new P2p_Action_Response(
						Action_DisConnect, base_p2P_api.base_did, 0, 0, false,
						null, null);
				Message message = new Message();
				message.what = response.action_Type;
				message.obj = response;
				m_Handler.sendMessage(message);
			} else {
				base_p2P_api.disConnect();
				P2p_Action_Response response = new P2p_Action_Response(
						Action_DisConnect, base_p2P_api.base_did, 0, 0, false,
						null, null);
				Message message = new Message();
				message.what = response.action_Type;
				message.obj = response;
				m_Handler.sendMessage(message);
			}
			base_p2P_api.stopCheckSession();
		} else {
			P2p_Action_Response response = new P2p_Action_Response(
					Action_DisConnect, did, 0, 0, false, null, null);
			Message message = new Message();
			message.what = response.action_Type;
			message.obj = response;
			m_Handler.sendMessage(message);
		}
	}

	/**
	 * An unregistered did reports DEV_DISCONNECT.
	 */
	public int getConnectStatus(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null) {
			return DEV_DISCONNECT;
		}
		return base_p2P_api.getConnectStatus();
	}

	public boolean sendCmd(CMD_Head cmd_Head) {
		if (cmd_Head == null)
			return false;
		Base_P2P_Api base_p2P_api = getP2pApi(cmd_Head.did);
		if (base_p2P_api != null) {
			return base_p2P_api.sendCmd(cmd_Head);
		}
		return false;
	}
	public void setContext(Context context)
	{
		mContext = context;
	}
	/**
	 * TUTK controllers always get zero decode bytes; only PPCS connections receive the caller's
	 * decodeResult and decodeType.
	 */
	public void readVideo(String did, boolean isStart, byte decodeResult,
			byte decodeType) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof P2pCameraController) {
				base_p2P_api.startReadVideo(isStart, m_Handler, (byte)0,(byte)0);
			} else if (base_p2P_api instanceof P2pCameraConnection) {
				base_p2P_api.startReadVideo(isStart, m_Handler, decodeResult,
						decodeType);
			}
		}
	}
	/**
	 * 录制数据
	 * 
	 * @param did
	 *            摄像机id
	 */
	public void startRecode(String did, boolean start, String recodefilepath,
			int nWidth, int nHeight) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof P2pCameraController) {
				((P2pCameraController) base_p2P_api).setMp4Recording(start,
						recodefilepath, nWidth, nHeight);
			} else if (base_p2P_api instanceof P2pCameraConnection) {
				// Audio playback is shared by listening and recording, so recording switches it
				// only when live listening is off.
				if(!isplaying)
				{
					((P2pCameraConnection) base_p2P_api).setAudioPlayback(start);
				}
				isrecord = start;
				((P2pCameraConnection) base_p2P_api).startRecording(start,
						recodefilepath, nWidth, nHeight);
			}
		}
	}

	/**
	 * Only PPCS connections produce info; TUTK and unknown dids give null. When the session is
	 * unavailable, only the error field is filled from the last check result.
	 */
	public DeviceInfo getsessioninfo(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null) {
			return null;
		} 
		else if (base_p2P_api instanceof P2pCameraConnection) 
		{
			st_PPCS_Session p2p_session = ((P2pCameraConnection) base_p2P_api).getSessionInfo();
			DeviceInfo deviceInfo = new DeviceInfo();
			if(p2p_session != null)
			{
				deviceInfo.remoteip = p2p_session.getRemoteIP();
				deviceInfo.remoteport = p2p_session.getRemotePort();
				deviceInfo.localip = p2p_session.getMyLocalIP();
				deviceInfo.localport = p2p_session.getMyLocalPort();

				int index1 = deviceInfo.remoteip.lastIndexOf(".");
				int index2 = deviceInfo.localip.lastIndexOf(".");
				if (index1 == -1 || index2 == -1) {
					deviceInfo.mode = p2p_session.getMode();
				} else {
					String remotePrefix = deviceInfo.remoteip.substring(0, index1);
					String localPrefix = deviceInfo.localip.substring(0, index2);
					if (remotePrefix.equals(localPrefix)) {
						deviceInfo.mode = 2;
					} else {
						deviceInfo.mode = p2p_session.getMode();
					}
				}
			}
			deviceInfo.error = P2pCameraConnection.lastCheckResult;
			return deviceInfo;
		}
		return null;
	}

	public void speak(String did, boolean enable) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof P2pCameraController) {
				((P2pCameraController) base_p2P_api).setSpeakEnabled(enable);
			} else if (base_p2P_api instanceof P2pCameraConnection) {
				((P2pCameraConnection) base_p2P_api).setTalkback(enable);
			}
		}
	}

	public void reGetIFrame(String did) {
		Base_P2P_Api base_P2P_Api = getP2pApi(did);
		base_P2P_Api.reGetIFrame();
	}
	public void setIsheadflag(Context context ,boolean flag) {
		EchoCancel.setplayertospeaker(context ,flag);
	}

	public void setMicSource(int type)
	{
		EchoCancel.setMicSource(type);
	}
	public void listenPlayBack(String did, boolean enable) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null)
			return;
		if (base_p2P_api instanceof P2pCameraController) {
			((P2pCameraController) base_p2P_api)
					.setAudioPlaybackLegacy(enable);
		} else if (base_p2P_api instanceof P2pCameraConnection) {
			((P2pCameraConnection) base_p2P_api).setAudioReceive(enable);
		}
	}

	public void listen(String did, boolean enable) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null)
			return;
		if (base_p2P_api instanceof P2pCameraController) {
			((P2pCameraController) base_p2P_api).setAudioPlayback(enable);
		} else if (base_p2P_api instanceof P2pCameraConnection) {
			// isplaying is recorded even while recording, so a later stopped recording knows
			// whether to leave playback on.
			isplaying = enable;
			// While recording holds audio playback, listening changes only the flag and not
			// playback itself.
			if(!isrecord)
			{
				((P2pCameraConnection) base_p2P_api).setAudioPlayback(enable);
			}
		}
	}

	public void readPlaybackVideo(String did, boolean isStart, int nTimeStamp) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof P2pCameraController) {
				base_p2P_api.startReadPlaybackVideo(isStart, nTimeStamp);
			} else if (base_p2P_api instanceof P2pCameraConnection) {
				base_p2P_api.startReadPlaybackVideo(isStart, nTimeStamp);
			}
		}
	}

	public int getConnMode(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null)
			return -1;
		else if (base_p2P_api instanceof P2pCameraController) {
			return ((P2pCameraController) base_p2P_api).getDeviceMode();
		}
		if (base_p2P_api instanceof P2pCameraConnection) 
		{
			return ((P2pCameraConnection) base_p2P_api).reportStatusChange();
		}
		return -1;
	}

	/**
	 * A did with exactly three dash-separated parts, such as ABC-123456-XYZ, selects PPCS; any
	 * other did, such as ABCDEFG, selects TUTK. split drops trailing empty strings, so A-B-C- also
	 * counts as three parts.
	 */
	public int getP2PTypeByID(String did) {
		int type = P2P_Type_TUTK;
		String[] vid = did.split("-");
		if (vid.length == 3) {
			type = P2P_Type_PPCS;
		} else {
			type = P2P_Type_TUTK;
		}
		return type;
	}

	/**
	 * TUTK entries fill apiVersion and firmVersion; PPCS entries get a DeviceInfo with default
	 * fields.
	 */
	public DeviceInfo getDevInfo(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null)
			return null;
		else if (base_p2P_api instanceof P2pCameraController) {
			P2pCameraController p2pCameraController = (P2pCameraController) base_p2P_api;
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.apiVersion = p2pCameraController.reportStatusChange();
			deviceInfo.firmVersion = p2pCameraController.getSdkVersion();
			return deviceInfo;
		} else if (base_p2P_api instanceof P2pCameraConnection) {
			return new DeviceInfo();
		}
		return null;
	}

	/**
	 * Turns posted Messages into IpCamInterFace callbacks on this handler's Looper thread. Only
	 * lan search, connect, cmd out, cmd in and video codes are handled, and other codes are
	 * ignored. Each callback is skipped while no IpCamInterFace is set.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Action_LanSearch:
				if (m_IpCamInterFace != null) {
					if (msg.obj != null) {
						m_IpCamInterFace.onLanSearch((ArrayList<LanSearchData>) msg.obj);
					} else {
						m_IpCamInterFace.onLanSearch(null);
					}
				}
				break;
			case Action_Connect:
				if (m_IpCamInterFace != null) {
					m_IpCamInterFace
							.onConnect((P2p_Action_Response) msg.obj);
				}
				break;
			case Action_CmdOut:
				if (m_IpCamInterFace != null) {
					m_IpCamInterFace
							.onCmdOut((P2p_Action_Response) msg.obj);
				}
				break;
			case Action_CmdIn:
				if (m_IpCamInterFace != null) {
					m_IpCamInterFace
							.onCmdIn((P2p_Action_Response) msg.obj);
				}
				break;

			case Action_Video:
				if (m_IpCamInterFace != null) {
					m_IpCamInterFace.onVideo((P2p_Action_Response) msg.obj);
				}
				break;
			}
		}
	};

	/**
	 * The detect listener hears every status, including the first. Connections react only to a
	 * change. For example, -1 then 1 just stores 1; 1 then 3 disconnects everything; 3 then 1
	 * calls onNetOK; a repeated value does nothing.
	 */
	public void networkChange(int net_status) {
		Log.i("aaaa", "网络变化--上一次网络 = "+last_net_status+"----当前网络 = "+net_status);
		if(m_NetDetectInterFace!=null){
			m_NetDetectInterFace.onNetChange(net_status);
		}
		if(last_net_status == -1)
		{
			last_net_status = net_status;
			return;
		}else if (last_net_status == net_status) {

		}else {
			last_net_status = net_status;
			if (net_status == 3) {
				disConnAll();
				Log.i("aaaa", "--断开所有连接--没有网络");
			} else {
				Log.i("aaaa", "--连接网络:"+net_status+"m_NetOKInterFace:"+m_NetOKInterFace);
				if(m_NetOKInterFace!=null){
					m_NetOKInterFace.onNetOK();
				}
			}
		}
	}
	
	/**
	 * Disconnects each entry whose status is not 3 (DEV_WRONGPWD) and posts it as an
	 * Action_Connect response with a false flag, so listeners learn of the drop through onConnect.
	 * Entries stay registered for reconnecting.
	 */
	private void disConnAll() {
		if (m_Base_P2P_Apis != null) {
			Base_P2P_Api.conncetBreak();
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
				if (base_p2P_api.connectStatus != 3) {
					base_p2P_api.disConnect();
					P2p_Action_Response response = new P2p_Action_Response(Action_Connect,
							base_p2P_api.base_did, 0, 0, false, null, null);
					Message message = new Message();
					message.what = response.action_Type;
					message.obj = response;
					m_Handler.sendMessage(message);
				}
			}
		}
	}
	
	public void setM_NetDetectInterFace(NetDetectInterFace m_NetDetectInterFace) {
		this.m_NetDetectInterFace = m_NetDetectInterFace;
	}
	
	public void setM_NetOKInterFace(NetOKInterFace m_NetOKInterFace) {
		this.m_NetOKInterFace = m_NetOKInterFace;
	}
	public void setPlayRecodeInterface(String did,PlayRecodeInterface playRecodeInterface) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		// Only PPCS connections take these listeners; TUTK entries and unknown dids are ignored.
		if(base_p2P_api!=null&&!(base_p2P_api instanceof P2pCameraController)){
			if (base_p2P_api instanceof P2pCameraConnection) {			
				((P2pCameraConnection) base_p2P_api).setPlayRecodeListener(playRecodeInterface);
			}
		}
	}
	public void setRealLiveInfoInterface(String did,RealLiveInfoInterface realLiveInfoInterface) 
	{
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if(base_p2P_api!=null )
		{
			if(base_p2P_api instanceof P2pCameraController)
			{
				((P2pCameraController) base_p2P_api).setRealLiveInfoListener(realLiveInfoInterface);
			}
			else if (base_p2P_api instanceof P2pCameraConnection) 
			{			
				((P2pCameraConnection) base_p2P_api).setRealLiveInfoListener(realLiveInfoInterface);
			}
		}
	}
	public void setDownloadRecodeInterface(String did,DownloadRecodeInterface downloadRecodeInterface) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if(base_p2P_api!=null&&!(base_p2P_api instanceof P2pCameraController)){
			if (base_p2P_api instanceof P2pCameraConnection) {
				((P2pCameraConnection) base_p2P_api).setDownloadRecodeListener(downloadRecodeInterface);
			}
		}
	}

	public void setIsSkipPlay(String did, boolean bool) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if(base_p2P_api!=null&&!(base_p2P_api instanceof P2pCameraController)){
			if (base_p2P_api instanceof P2pCameraConnection) {
				((P2pCameraConnection) base_p2P_api).setDropUntilTargetFrame(bool);
			}
		}
	}

	public void startDownLoad(String did, boolean start, String sdcardPath) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if(base_p2P_api!=null&&!(base_p2P_api instanceof P2pCameraController)){
			if (base_p2P_api instanceof P2pCameraConnection) {
				((P2pCameraConnection) base_p2P_api).startDownload(start, sdcardPath);
			}
		}
	}
	
	
	public void setP2PNotifyInterface(String did,P2PNotifyInterface p2PNotifyInterface) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if(base_p2P_api!=null&&!(base_p2P_api instanceof P2pCameraController)){
			if (base_p2P_api instanceof P2pCameraConnection) {
				((P2pCameraConnection) base_p2P_api).setP2PNotifyListener(p2PNotifyInterface);
			}
		}
	}
	
	public void setCamDevInfo(String did, String dDNS, int devport, int tcp_port,
			int enableWifi, int type, int channel) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if(base_p2P_api!=null&&!(base_p2P_api instanceof P2pCameraController)){
			if (base_p2P_api instanceof P2pCameraConnection) {
				((P2pCameraConnection) base_p2P_api).onEvent(dDNS, devport, tcp_port, enableWifi, type, channel);
			}
		}
	}
	/**
	 * Forwards each value to its own PPCS call in the order shown, ending with onMessage for the
	 * did.
	 */
	public void setCamFpsBps(String did, int BPS, int Status, int MJPEGFps,
			int Channel, int Speed) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if(base_p2P_api!=null&&!(base_p2P_api instanceof P2pCameraController)){
			if (base_p2P_api instanceof P2pCameraConnection) {
				((P2pCameraConnection) base_p2P_api).setVideoFps(BPS);
				((P2pCameraConnection) base_p2P_api).onStatus(Status);
				((P2pCameraConnection) base_p2P_api).onFrameRate(MJPEGFps);
				((P2pCameraConnection) base_p2P_api).onChannelChanged(Channel);
				((P2pCameraConnection) base_p2P_api).onSpeed(Speed);
				((P2pCameraConnection) base_p2P_api).onMessage(did);
			}
		}
	}
	
	/**
	 * Passes 1 or 2 through and maps any other value to 0. The return value tells whether did was
	 * registered.
	 */
	public boolean useHardWayDecode(String did,int decodeWay) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if(base_p2P_api!=null){
			if(decodeWay == 1){
				base_p2P_api.setDecodeWay(1);
			}
			else if(decodeWay == 2){
				base_p2P_api.setDecodeWay(2);
			}
			else {
				base_p2P_api.setDecodeWay(0);
			}
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Stores the value on the connection and expects did to be registered.
	 */
	public void setfps(String did, int fps) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		base_p2P_api.fps = fps;
	}
	/**
	 * The stored model is the one the static connect passes when reconnecting.
	 */
	public void setconnectmodel(String did, int model) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		base_p2P_api.model = model;
	}

	public void set_api_decode_type(String did,boolean decode_type) {
		Base_P2P_Api base_p2P_Api = getP2pApi(did);
		if(base_p2P_Api!=null){
			base_p2P_Api.set_api_decode_type(decode_type);
		}
	}
}
