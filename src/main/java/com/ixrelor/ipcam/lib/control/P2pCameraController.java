package com.ixrelor.ipcam.lib.control;

import android.os.Handler;
import android.util.Log;

import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.tutk.IOTC.IOTCAPIs;

/**
 * One camera reached through the TUTK IOTC stack (ids that are not of the PPCS "X-Y-Z" form).
 */
public class P2pCameraController extends Base_P2P_Api {
	private static final String TAG = "P2pCameraController";
	/**
	 * Shared by every controller; initSdk and deinitSdk are synchronized on the class so the SDK
	 * is set up at most once at a time.
	 */
	private static boolean sdkInitialized = false;

	private int sessionId = -1;
	private int deviceMode = -1;
	private boolean speakEnabled = false;
	private boolean audioPlayback = false;
	private boolean mp4Recording = false;
	private String mp4Path = null;
	private RealLiveInfoInterface realLiveInfoListener;

	public P2pCameraController(String did, Handler handler) {
		super(did, handler);
	}

	/**
	 * Returns 0 when already initialized. A failed initialization leaves the flag false, so the
	 * next call tries again.
	 */
	public static synchronized int initSdk() {
		if (sdkInitialized) {
			return 0;
		}
		int ret = IOTCAPIs.IOTC_Initialize2(0);
		sdkInitialized = ret >= 0;
		return ret;
	}

	public static synchronized int deinitSdk() {
		if (!sdkInitialized) {
			return 0;
		}
		// The flag is cleared first, so any later connect initializes the SDK again.
		sdkInitialized = false;
		return IOTCAPIs.IOTC_DeInitialize();
	}

	@Override
	public int connect(String pw, int model) {
		// The init result is not checked here; a failure shows up as a negative sid.
		initSdk();
		int sid = IOTCAPIs.IOTC_Connect_ByUID(base_did);
		Log.i(TAG, "connect " + base_did + ": " + sid);
		if (sid < 0) {
			return IpCamManager.DEV_DISCONNECT;
		}
		sessionId = sid;
		return IpCamManager.DEV_CONNECTED;
	}

	@Override
	public int sessionCheck() {
		// A non-negative result is kept as deviceMode; a negative one, or no session at all,
		// closes the session.
		int mode = sessionId < 0 ? -1 : IOTCAPIs.IOTC_Session_Check(sessionId);
		if (mode < 0) {
			closeSession();
			return IpCamManager.DEV_DISCONNECT;
		}
		deviceMode = mode;
		return IpCamManager.DEV_CONNECTED;
	}

	@Override
	public void disConnect() {
		super.disConnect();
		closeSession();
	}

	private void closeSession() {
		if (sessionId >= 0) {
			IOTCAPIs.IOTC_Session_Close(sessionId);
			sessionId = -1;
		}
		// After closing, getDeviceMode reports -1 until a later check passes.
		deviceMode = -1;
	}

	public void setMp4Recording(boolean start, String path, int width, int height) {
		mp4Recording = start;
		// The path is kept only while recording is on.
		mp4Path = start ? path : null;
	}

	public void setSpeakEnabled(boolean enable) {
		speakEnabled = enable;
	}

	public void setAudioPlayback(boolean enable) {
		audioPlayback = enable;
	}

	public void setAudioPlaybackLegacy(boolean enable) {
		audioPlayback = enable;
	}

	public int getDeviceMode() {
		return deviceMode;
	}

	public int reportStatusChange() {
		return getConnectStatus();
	}

	public String getSdkVersion() {
		return IOTCAPIs.IOTC_Get_Version();
	}

	public void setRealLiveInfoListener(RealLiveInfoInterface listener) {
		realLiveInfoListener = listener;
	}
}
