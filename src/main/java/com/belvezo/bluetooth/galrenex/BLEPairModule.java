/*
 * Exposes a React Native bridge module whose methods forward BLE pairing and Wi-Fi provisioning
 * calls from JavaScript to the BLEPairController singleton. The constructor hands the controller
 * the React context and this module, so the controller can push events back through sendJSEvent.
 * Most methods pass their Promise along to the controller and do not settle it here.
 * getConnectionState and getWifiListSize resolve at once with the controller's current values.
 */
package com.belvezo.bluetooth.galrenex;

import android.util.Log;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.belvezo.bluetooth.galrenex.controller.BLEPairController;

@ReactModule(name = BLEPairModule.MODULE_NAME)
public class BLEPairModule extends ReactContextBaseJavaModule {
    /**
     * MODULE_NAME is a compile-time constant, so the qualified reference gives TAG the same string
     * even though TAG is declared first.
     */
    public static final String TAG = BLEPairModule.MODULE_NAME;
    public static final String MODULE_NAME = "BLEPairModule";
    private ReactApplicationContext mContext = null;

    public BLEPairModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // Registers the context and this module on the shared controller singleton, so the
        // controller can reach the app and emit events through sendJSEvent.
        BLEPairController.getInstance().setContext(mContext);
        BLEPairController.getInstance().setEmitter(this);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void connectBLEDevice(String mac, Promise promise) {
        LogUtil.e(TAG, "connectBLEDevice mac:" + mac);
        // A false return means the connection attempt did not start, so the controller is
        // disconnected and the promise is rejected here. On true the promise is not settled in
        // this method and is left with the controller.
        if (!BLEPairController.getInstance().connectBLEDevice(mac, promise)) {
            BLEPairController.getInstance().disConnect();
            promise.reject("start connect fail");
        }
    }

    @ReactMethod
    public void getConnectionState(Promise promise) {
        promise.resolve(BLEPairController.getInstance().getConnectionState());
    }

    @ReactMethod
    public void disconnect() {
        LogUtil.e(TAG, "disconnect");
        BLEPairController.getInstance().disConnect();
    }

    @ReactMethod
    public void stopAllCommand() {
        LogUtil.e(TAG, "stopAllCommand");
        BLEPairController.getInstance().stopAllCommandCB();
    }

    @ReactMethod
    public void blueToothAuth(String app_code, Promise promise) {
        LogUtil.e(TAG, "blueToothAuth app_code:" + app_code);
        BLEPairController.getInstance().blueToothAuth(app_code, promise);
    }

    @ReactMethod
    public void blueToothConfirmAuth(String auth_code, Promise promise) {
        LogUtil.e(TAG, "blueToothConfirmAuth auth_code:" + auth_code);
        BLEPairController.getInstance().blueToothConfirmAuth(auth_code, promise);
    }

    @ReactMethod
    public void scanWifiList(int scan_type, Promise promise) {
        LogUtil.e(TAG, "scanWifiList scan_type:" + scan_type);
        BLEPairController.getInstance().scanWifiList(scan_type, promise);
    }

    @ReactMethod
    public void getWifiListSize(Promise promise) {
        promise.resolve(BLEPairController.getInstance().getWifiListSize());
    }

    @ReactMethod
    public void connectWifi(String bssid, String password, int connected, Promise promise) {
        LogUtil.e(TAG, "connectWifi bssid:" + bssid);
        BLEPairController.getInstance().connectWifi(bssid, password, connected, promise);
    }

    @ReactMethod
    public void connectWifiBySsid(String ssid, String password, int connected, Promise promise) {
        LogUtil.e(TAG, "connectWifiBySsid ssid:" + ssid);
        BLEPairController.getInstance().connectWifiBySsid(ssid, password, connected, promise);
    }

    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        LogUtil.e(TAG, "getDeviceInfo");
        BLEPairController.getInstance().getDeviceInfo(promise);
    }

    @ReactMethod
    public void postNetInfo(String URL, String user_apikey, Promise promise) {
        LogUtil.e(TAG, "postNetInfo params: " + URL);
        BLEPairController.getInstance().postNetInfo(URL, user_apikey, promise);
    }

    /**
     * Emits a device event to JavaScript listeners. If getJSModule throws, the failure is logged
     * at info level and the event is dropped instead of reaching the caller.
     */
    public void sendJSEvent(String eventName, Object object){
        DeviceEventManagerModule.RCTDeviceEventEmitter jsModule= null;
        try {
            jsModule = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        } catch (Exception e) {
            Log.i(TAG, "can not get emitter jsModule");
        }
        if (jsModule != null) {
            Log.i(TAG, "send emmit name :" + eventName + " object : " + object);
            jsModule.emit(eventName, object);
        }
    }
}
