/*
 * Receives the broadcast fired when a posted notification is tapped and writes that intent's
 * title, body and bundle extras to the log. onReceive forwards nothing elsewhere.
 */
package com.veltaFen.react;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class NoticeHandleBroadcast extends BroadcastReceiver {

    private static final String TAG = "NoticeHandleBroadcast";

    /**
     * Static, so one context is shared by every instance of this receiver.
     */
    public static ReactApplicationContext reactContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.log(TAG, "onReceive title intent:" +  intent.getStringExtra("title"));
        LogUtil.log(TAG, "onReceive body intent:" + intent.getStringExtra("body"));
        LogUtil.log(TAG, "onReceive bundle intent:" + intent.getBundleExtra("bundle"));
    }

    /**
     * Emits to JavaScript only when a context is supplied; a null context is logged and the event
     * is dropped.
     */
    private static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        LogUtil.i(TAG, "sendEvent params:" + params);
        if (reactContext == null) {
            LogUtil.i(TAG, "send event context is null");
        } else {
            LogUtil.i(TAG, "send event context is not null");
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        }
    }
}
