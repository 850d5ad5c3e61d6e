/*
 * Publishes device identity values to JavaScript as module constants and lets JavaScript set a
 * root flag. Both paths delegate to the SmatekNativeImp module found through the React context.
 * The CPU serial comes from /proc/cpuinfo via getCpuParams. The constants are built in
 * getConstants, which the framework reads when the module is set up, not on each JavaScript
 * access.
 */
package com.veltaFen.react;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CKLicenseInfo extends ReactContextBaseJavaModule {

    private static final String TAG = "CKLicenseInfo";
    /**
     * Key matched, after trimming, against the left side of each /proc/cpuinfo line.
     */
    public static final String SERIAL = "Serial";  //cpu 芯片 ID

    public CKLicenseInfo(ReactApplicationContext reactContext){
        super(reactContext);
    }

    /**
     * Fills the map in order, so if SmatekNativeImp cannot be found, the first put throws. The
     * NullPointerException is caught and an empty map is returned. A null thrown from a later
     * lookup keeps the entries already added.
     */
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        SmatekNativeImp smatekNativeImp = getReactApplicationContext().getNativeModule(SmatekNativeImp.class);
        try {
            constants.put("deviceModel",smatekNativeImp.getDeviceInfo(5)); //设备型号
            constants.put("deviceId",smatekNativeImp.getDeviceInfo(1)); //设备序列号
            constants.put("deviceKey",smatekNativeImp.getDeviceInfo(2)); // deviceKey
            constants.put("deviceUIID",smatekNativeImp.getDeviceInfo(6)); //设备uuid
            constants.put("rootFlag",smatekNativeImp.getRootFlag()); //是否进行过 root 操作
            constants.put("chipId",getCpuParams(SERIAL));  //cpu ID
        }catch (NullPointerException e){
            Log.i(TAG,"null data");
        }
        return constants;
    }

    /**
     * Does nothing when SmatekNativeImp is not available in the context.
     */
    @ReactMethod
    public void setRootFlag(boolean flag){
        SmatekNativeImp smatekNativeImp = getReactApplicationContext().getNativeModule(SmatekNativeImp.class);
        if (smatekNativeImp != null){
            smatekNativeImp.setRootFlag(flag);
        }
    }

    /**
     * Reads /proc/cpuinfo line by line and splits each line on ":". Only the key is trimmed, so
     * the value comes back with its leading space. Example: "Serial : abc" splits into "Serial "
     * and " abc", the trimmed key matches, and " abc" is returned. Returns null when no line
     * matches or the file cannot be read.
     */
    public static String getCpuParams(String itemName) {
        String str = null;
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(fileReader);
            while (true) {
                str = localBufferedReader.readLine();
                if (str == null)
                    break;
                String[] arrayOfString = str.split(":");
                if ((arrayOfString[0] != null)&&(arrayOfString[0].trim().equals(itemName))) {
                    return arrayOfString[1];
                }
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        return null;
    }


    /**
     * Name JavaScript uses to reach this module; it must stay unique within the package.
     */
    @Override
    public String getName() {
        return "CKLicenseInfo";
    }
}
