/*
 * Gives native code a channel for sending log text to JavaScript. The constructor registers this
 * instance with LogUtil. sendLog then emits each message as a "sendNativeLog" device event, which
 * is dropped when the JavaScript emitter is unavailable.
 */
package com.veltaFen.react;

import android.util.Log;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

@ReactModule(name = LogUtilModule.MODULE_NAME)
public class LogUtilModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "LogUtilModule";

    /**
     * Registration with LogUtil happens in the constructor, so forwarding works only after the
     * React package has built this module.
     */
    public LogUtilModule(ReactApplicationContext reactContext){
        super(reactContext);
        LogUtil.setLogModule(this);
        Log.i(MODULE_NAME,"init");
        initSystemLog();
    }

    private void initSystemLog(){
        String cmds[] = {"logcat", "-s", "adb logcat *: W"};
    }

    /**
     * The message is emitted unchanged as the payload of a "sendNativeLog" event.
     */
    public void sendLog(String log){
        sendEvent("sendNativeLog",log);
    }

    /**
     * getJSModule can throw before the JavaScript context is ready. The event is then dropped, and
     * only the missing emitter is logged.
     */
    private void sendEvent(String eventName, Object params) {
        DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;
        try {
            jsModule = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        }catch (Exception e ){
            Log.i(MODULE_NAME,"can not get emitter jsModule");
        }
        if (jsModule != null){
            jsModule
                    .emit(eventName, params);
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
