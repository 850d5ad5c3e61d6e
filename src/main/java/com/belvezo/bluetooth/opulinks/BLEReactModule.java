/*
 * Exposes Bluetooth operations to React Native JavaScript, mostly as promise-based methods.
 * Connection, Wi-Fi and device-info calls forward to the BLEController singleton, which the
 * constructor first binds to the React context and to this module as its emitter; those calls hand
 * their promises to the controller. Permission checks and advertising go through one BleBroadCast
 * that is created on first use and then reused, and advertising runs on a background thread.
 * Advertisement scanning uses the BLEPairUtils singleton and reports to JavaScript through events
 * from sendJSEvent instead of promises. rebootBle keeps its promise in a field that its restart
 * thread resolves.
 */
package com.belvezo.bluetooth.opulinks;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.belvezo.bluetooth.BLEPairUtils;
import com.belvezo.bluetooth.BleBroadCast;
import com.belvezo.bluetooth.ZXCastProtocol;
import com.belvezo.bluetooth.opulinks.controller.BLEController;

import javax.annotation.Nonnull;

@ReactModule(name = BLEReactModule.MODULE_NAME)
public class BLEReactModule extends ReactContextBaseJavaModule {
    /**
     * JavaScript finds the module under this name, which getName also returns.
     */
    public static final String MODULE_NAME = "BLEReactModule";
    private ReactApplicationContext mContext;
    /**
     * Created by the first call to checkBlePermission, advertisingWithOptions or advertising, then
     * shared by all later calls.
     */
    private BleBroadCast mBroadCast;
    /**
     * Promise of the rebootBle call in progress; the restart thread resolves it and then sets it
     * to null, so each null check below lets it settle only once.
     */
    private Promise mPromise;

    public BLEReactModule(@Nonnull ReactApplicationContext context) {
        super(context);
        // The controller is a singleton, so every new module instance rebinds its context and
        // emitter before any React method can reach it.
        BLEController.getInstance().setContext(context);
        mContext = context;
        BLEController.getInstance().setEmitter(this);
    }

    @ReactMethod
    public void connectBLE(String macAddress, Promise promise) {
        // A false result means the connection could not be started: the module calls disConnect
        // and then rejects. On true the promise now belongs to the controller, and this method
        // does not settle it.
        if (!BLEController.getInstance().connectBLE(macAddress, promise)) {
            BLEController.getInstance().disConnect();
            promise.reject("start connect fail");
        }

    }

    @ReactMethod
    public void getConnectionState(Promise promise) {
        // Resolves at once with the value the controller returns.
        promise.resolve(BLEController.getInstance().getConnectionState());
    }

    @ReactMethod
    public void scanWifiList(Promise promise) {
        // The controller receives the promise and settles it; this method returns without waiting.
        BLEController.getInstance().scanWifi(promise);
    }

    @ReactMethod
    public void getWifiListSize(Promise promise) {
        promise.resolve(BLEController.getInstance().getWifiListSize());
    }


    @ReactMethod
    public void connectWifi(String ssid, String password, Promise promise) {
        BLEController.getInstance().connectWifi(ssid, password, promise);
    }

    @ReactMethod
    public void connectWifiBySsid(String ssid, String password, Promise promise) {
        BLEController.getInstance().connectWifiBySsid(ssid, password, promise);
    }


    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        BLEController.getInstance().getDeviceInfo(promise);
    }

    @ReactMethod
    public void postNetInfo(String netInfo, Promise promise) {
        BLEController.getInstance().postNetInfo(netInfo, promise);
    }

    @ReactMethod
    public void disconnect() {
        BLEController.getInstance().disConnect();
    }

    @ReactMethod
    public void stopAllCommod() {
        BLEController.getInstance().stopAllCommodCB();
    }

    @ReactMethod
    public void checkBlePermission(Promise promise) {

        if (mBroadCast == null) {
            mBroadCast = new BleBroadCast(mContext);
        }

        // Resolves with the boolean the callback reports and never rejects here.
        mBroadCast.checkPermission(new BleBroadCast.CheckPermissionCallBack() {
            @Override
            public void onResult(boolean isOpen) {
                promise.resolve(isOpen);
            }
        });
    }

    @ReactMethod
    public void rebootBle(Promise promise) {
        // Stored in a field because the background thread started by restartBle settles it later.
        mPromise = promise;
        restartBle();
    }


    // Turns Bluetooth off, waits until it is off, then turns it back on and resolves the pending promise
    private void restartBle() {
        final BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a default adapter the method returns without starting a thread or touching
        // mPromise.
        if (mBtAdapter != null) {
            mBtAdapter.disable();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    // Polls every 500 ms for at most 1000 rounds, about 500 seconds. A round
                    // counts only when the sleep completes, because an interrupted sleep skips the
                    // increment. Every 50th round, about every 25 seconds, disable is sent again.
                    while (i < 1000) {
                        try {
                            Thread.sleep(500);
                            i++;
                            if (i % 50 == 0) {
                                mBtAdapter.disable();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LogUtil.nativeLog(BLEReactModule.MODULE_NAME, "mBtAdapter enable: " + (mBtAdapter.getState() == BluetoothAdapter.STATE_ON));
                        // Once the adapter reports off, it is switched on and a second loop polls
                        // with the same 500 ms timing. It also re-sends enable every 50 rounds.
                        if (mBtAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                            mBtAdapter.enable();
                            int j = 0;
                            while (j < 1000) {
                                try {
                                    Thread.sleep(500);
                                    j++;
                                    if (j % 50 == 0) {
                                        mBtAdapter.enable();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                LogUtil.nativeLog(BLEReactModule.MODULE_NAME, "mBtAdapter enable inside: " + (mBtAdapter.getState() == BluetoothAdapter.STATE_ON));
                                // Reaching the on state resolves true and clears the field, so the
                                // fallback after the outer loop does nothing.
                                if (mBtAdapter.getState() == BluetoothAdapter.STATE_ON) {
                                    LogUtil.nativeLog(BLEReactModule.MODULE_NAME, "mBtAdapter enable inside opened");
                                    if (mPromise != null) {
                                        mPromise.resolve(true);
                                        mPromise = null;
                                    }
                                    break;
                                } else if (j == 1000 && mBtAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                                    if (mPromise != null) {
                                        mPromise.resolve(false);
                                        mPromise = null;
                                    }
                                }
                            }

                            // Leaves the outer loop as soon as the inner loop ends, whatever its
                            // result.
                            break;
                        }
                    }

                    LogUtil.nativeLog(BLEReactModule.MODULE_NAME, "mBtAdapter enable outside: " + (mBtAdapter.getState() == BluetoothAdapter.STATE_ON));
                    // Fallback for two cases: the adapter never reached off within 1000 rounds, or
                    // the inner loop ended without resolving. Both resolve false.
                    if (mPromise != null) {
                        mPromise.resolve(false);
                        mPromise = null;
                    }
                }
            }).start();
        }
    }


    @ReactMethod
    public void advertisingWithOptions(ReadableArray exData, Integer companyId, ReadableMap option, Promise promise) {
        int timeout = option.getInt("timeout");
        Log.i("ANDROID","接收到js的蓝牙广播数据:" + exData + " ,compangyId:" + companyId +" timeout is: "+ timeout);
        if (mBroadCast == null) {
            mBroadCast = new BleBroadCast(mContext);
        }

        // The array is converted on the calling thread, before the worker thread captures the
        // bytes.
        final byte[] dataBytes = ReadableArray2ByteArray(exData);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread so the bridge call returns at once. A false result is
                // rejected with code "6000".
                if (mBroadCast.advertisingWithData(dataBytes, companyId, timeout)) {
                    promise.resolve(null);
                } else {
                    promise.reject("6000", "not open bluetooth");
                }
            }
        }).start();
    }

    @ReactMethod
    public void advertising(ReadableArray address, Integer commod, ReadableArray params, Promise promise) {
        Log.i("ANDROID", "接收到js的蓝牙广播数据:" + commod);
        if (mBroadCast == null) {
            mBroadCast = new BleBroadCast(mContext);
        }

        // byteValue keeps only the low 8 bits, so a command of 200 becomes -56.
        byte commodByte = commod.byteValue();
        byte[] paramsBytes = ReadableArray2ByteArray(params);
        byte[] addressBytes = ReadableArray2ByteArray(address);

        // The command, parameters and address are packed into one protocol object, which the
        // advertising thread passes to BleBroadCast.
        final ZXCastProtocol protocol = new ZXCastProtocol();
        protocol.commod = commodByte;
        protocol.params = paramsBytes;
        protocol.address = addressBytes;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mBroadCast.advertising(protocol)) {
                    try {
                        // After advertising succeeds, the thread waits another 500 ms before
                        // resolving.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    promise.resolve(null);
                } else {
                    promise.reject("6000", "not open bluetooth");
                }
            }
        }).start();
    }


    @ReactMethod
    public void startSearchBroad(int scanAdvTime) {

        BLEPairUtils.getInstance().startListener(scanAdvTime, new BLEController.AdvListenCallBack() {
            @Override
            public void onReceiveAdvertising(byte[] receive) {
                WritableMap receiveData = Arguments.createMap();
                WritableArray dataArr = Arguments.createArray();
                for (byte b : receive) {
                    // Java bytes are signed, so a received 0xF0 reaches JavaScript as -16.
                    dataArr.pushInt(b);
                }
                receiveData.putArray("data", dataArr);
                // Code 0 marks received data; scan failures use a separate event that carries only
                // the error code.
                receiveData.putInt("code", 0);
                sendJSEvent("receiveAdvertisingData", receiveData);
            }

            @Override
            public void onReceiveScanFailed(int errorCode) {
                WritableMap receiveData = Arguments.createMap();
                Arguments.createArray();
                receiveData.putInt("code", errorCode);
                // Sent under its own event name, so JavaScript must subscribe to both event names.
                sendJSEvent("receiveScanFiledCode", receiveData);
            }
        });
    }

    @ReactMethod
    public void stopSearchBroad() {
        BLEPairUtils.getInstance().stopScanAdv();
    }

    /**
     * Each JavaScript number is cast to a byte, keeping its low 8 bits: 255 becomes -1 and 256
     * becomes 0. An empty array gives an empty byte array.
     */
    private byte[] ReadableArray2ByteArray(ReadableArray exData) {
        byte[] data = new byte[exData.size()];
        for (int i = 0; i < exData.size(); i++) {
            data[i] = (byte) exData.getInt(i);
        }
        return data;
    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }

    public void sendJSEvent(String eventName, final WritableMap data) {
        // Emits through RCTDeviceEventEmitter. The method is public, and the constructor passes
        // this module to BLEController as its emitter.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }
}
