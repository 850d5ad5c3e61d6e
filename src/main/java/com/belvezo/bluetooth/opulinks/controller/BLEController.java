package com.belvezo.bluetooth.opulinks.controller;

import android.content.Context;

import com.belvezo.bluetooth.galrenex.controller.BLEPairController;
import com.belvezo.bluetooth.galrenex.controller.GalreNexBLEPacket;
import com.belvezo.bluetooth.opulinks.BLEReactModule;
import com.facebook.react.bridge.Promise;

/**
 * Wi-Fi provisioning of a BLE device without the authentication step: the requests go over the
 * pairing connection of BLEPairController, in the frames of GalreNexBLEPacket.
 */
public class BLEController {

    /**
     * Callers get either the raw advertising bytes or the scan's error code.
     */
    public interface AdvListenCallBack {
        void onReceiveAdvertising(byte[] receive);

        void onReceiveScanFailed(int errorCode);
    }

    /**
     * Every call below goes to the BLEPairController singleton, so the connection and Wi-Fi state
     * are shared with any other user of that controller.
     */
    private static BLEController instance;

    private BLEReactModule mEmitter;

    /**
     * synchronized so two threads calling this first cannot each create an instance.
     */
    public static synchronized BLEController getInstance() {
        if (instance == null) {
            instance = new BLEController();
        }
        return instance;
    }

    /**
     * The context is passed on to BLEPairController; this class keeps none.
     */
    public void setContext(Context context) {
        BLEPairController.getInstance().setContext(context);
    }

    public void setEmitter(BLEReactModule emitter) {
        mEmitter = emitter;
    }

    public boolean connectBLE(String macAddress, Promise promise) {
        return BLEPairController.getInstance().connectBLEDevice(macAddress, promise);
    }

    public void disConnect() {
        BLEPairController.getInstance().disConnect();
    }

    public int getConnectionState() {
        return BLEPairController.getInstance().getConnectionState();
    }

    /**
     * The Wi-Fi scan is always active, never passive.
     */
    public void scanWifi(Promise promise) {
        BLEPairController.getInstance().scanWifiList(GalreNexBLEPacket.SCAN_TYPE_ACTIVE, promise);
    }

    /**
     * The size comes from BLEPairController's list, so it is only meaningful after a scanWifi has
     * filled it.
     */
    public int getWifiListSize() {
        return BLEPairController.getInstance().getWifiListSize();
    }

    /**
     * bssid in the form AA-BB-CC-DD-EE-FF.
     */
    public void connectWifi(String bssid, String password, Promise promise) {
        BLEPairController.getInstance().connectWifi(bssid, password, 0, promise);
    }

    public void connectWifiBySsid(String ssid, String password, Promise promise) {
        BLEPairController.getInstance().connectWifiBySsid(ssid, password, 0, promise);
    }

    public void getDeviceInfo(Promise promise) {
        BLEPairController.getInstance().getDeviceInfo(promise);
    }

    public void postNetInfo(String netInfo, Promise promise) {
        BLEPairController.getInstance().postNetInfo(netInfo, null, promise);
    }

    public void stopAllCommodCB() {
        BLEPairController.getInstance().stopAllCommandCB();
    }
}
