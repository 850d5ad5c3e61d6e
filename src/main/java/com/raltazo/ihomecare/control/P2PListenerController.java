package com.raltazo.ihomecare.control;

import com.facebook.react.bridge.ReactApplicationContext;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.raltazo.ihomecare.HostDevBean;
import com.veltaFen.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One P2PConnectController per camera id; receives the P2P layer's connection and command events
 * and hands each to the controller of its camera.
 */
public class P2PListenerController implements IpCamInterFace {
    private static final String TAG = "P2PListenerController";

    private static P2PListenerController instance;

    private ReactApplicationContext mContext;
    private final Map<String, P2PConnectController> mConnectCtls = new HashMap<>();

    /**
     * Registering with IpCamManager happens once, on the first call, which is what routes the P2P
     * events here.
     */
    public static synchronized P2PListenerController getInstance() {
        if (instance == null) {
            instance = new P2PListenerController();
            IpCamManager.getInstance().setIpCamInterFace(instance);
        }
        return instance;
    }

    /**
     * Controllers get mContext when connectDevice creates them, so a controller made before this
     * call keeps a null context.
     */
    public void setContext(ReactApplicationContext context) {
        mContext = context;
        IpCamManager.getInstance().setContext(context);
    }

    /**
     * True when the camera is already connected and logged in; otherwise a connect starts (when it
     * is disconnected) and its status reaches JS as it changes.
     */
    public synchronized boolean connectDevice(String did, String password) {
        // A null did creates no controller and reports not connected.
        if (did == null) {
            return false;
        }
        P2PConnectController controller = mConnectCtls.get(did);
        if (controller == null) {
            controller = new P2PConnectController(mContext, new HostDevBean(0, did, did, password, ""));
            mConnectCtls.put(did, controller);
        }
        // Set on every call, so a changed password reaches an existing controller before the state
        // check.
        controller.mDevice.pw = password;
        return controller.checkHostState(controller.mDevice);
    }

    /**
     * Synchronized like connectDevice, because the P2P callbacks read the map while connects may
     * add to it.
     */
    public synchronized P2PConnectController getConnectCtl(String did) {
        return did == null ? null : mConnectCtls.get(did);
    }

    /**
     * Disconnects the camera and drops its P2P session.
     */
    public void removeAllApi(String did) {
        // The controller stays in the map, so a later connectDevice for this did reuses it.
        IpCamManager.getInstance().disConnect(did);
        IpCamManager.getInstance().removeApi(did);
    }

    /**
     * Updates both the controller's device and the live P2P session, so the next login uses the
     * new password. A did with neither is left alone.
     */
    public synchronized void resetDevicePwd(String did, String password) {
        P2PConnectController controller = mConnectCtls.get(did);
        if (controller != null) {
            controller.mDevice.pw = password;
        }
        Base_P2P_Api api = IpCamManager.getInstance().getP2pApi(did);
        if (api != null) {
            api.pw = password;
        }
    }

    public synchronized void printAllConnectMsg() {
        for (Map.Entry<String, P2PConnectController> entry : mConnectCtls.entrySet()) {
            LogUtil.log(TAG, "did: " + entry.getKey() + " online: " + entry.getValue().mDevice.online);
        }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> lanSearchDatas) {
        LogUtil.log(TAG, "onLanSearch " + (lanSearchDatas == null ? 0 : lanSearchDatas.size()));
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
        // Events for a did with no controller are dropped.
        P2PConnectController controller = getConnectCtl(response.did);
        if (controller != null) {
            controller.onConnectStatusChanged(response);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
        LogUtil.log(TAG, "onCmdOut " + response.did);
    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
        P2PConnectController controller = getConnectCtl(response.did);
        if (controller != null) {
            controller.onReceiveCMD(response);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }
}
