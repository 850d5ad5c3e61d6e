/*
 * Runs a LAN search for cameras from JS through one lazily created shared instance. startSearch
 * works on its own thread: it opens a LanSearchModule, sends a query four times 500 ms apart and
 * emits each reply as a LAN_SEARCH_RESULT event with did and ip. It then closes the sender and
 * resolves the promise with "0". setContext must be called first, because replies are emitted
 * through the stored React context.
 */
package com.raltazo.ihomecare.control;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raltazo.ihomecare.module.LanSearchModule;

public class LanSearchConntroller {
    private static final String TAG = "LanSearchConntroller";
    private ReactApplicationContext mContext;

    private LanSearchConntroller() {
    }

    /**
     * The holder class creates the instance on the first call, and JVM class loading keeps that
     * setup thread-safe.
     */
    public static LanSearchConntroller getInstance() {
        return LanSearchConntrollerHolder.instance;
    }

    private static class LanSearchConntrollerHolder {
        private static final LanSearchConntroller instance = new LanSearchConntroller();
    }

    public void setContext(ReactApplicationContext context) {
        mContext = context;
    }

    public void startSearch(Promise promise) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.log(TAG, "start search");
                    // Each reply becomes its own event; repeated dids are not filtered here.
                    LanSearchModule searchModule = new LanSearchModule(new LanSearchModule.CallBack() {
                        @Override
                        public void onReceiveData(String did, String ip) {
                            LogUtil.log(TAG, "receive did" + did);
                            WritableMap obj = Arguments.createMap();
                            obj.putString("did", did);
                            obj.putString("ip", ip);

                            sendJSEvent("LAN_SEARCH_RESULT", obj);
                        }
                    });

                    searchModule.join();
                    // Four sends 500 ms apart keep the search open for about two seconds before
                    // the sender closes and the promise resolves.
                    for (int i = 0; i < 4; i++) {

                        LogUtil.log(TAG, "search time " + i);
                        searchModule.sendGetUserMsg();

                        Thread.currentThread();
                        Thread.sleep(500);
                    }

                    LogUtil.log(TAG, "search end");
                    searchModule.closesender();
                    promise.resolve("0");
                } catch (Exception e) {
                    LogUtil.log(TAG, "search error");
                    e.printStackTrace();
                    // Any failure rejects with code "search error" and the exception.
                    promise.reject("search error", e);
                }
            }
        }).start();
    }

    private void sendJSEvent(String eventName, WritableMap obj) {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, obj);
    }
}
