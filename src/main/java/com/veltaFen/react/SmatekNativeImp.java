/*
 * Bridges a React Native JavaScript layer to device-level Android functions on hardware that
 * exposes a "smatek" system service. Calls from JS arrive as @ReactMethod entry points and return
 * results through Promise or Callback objects. Most calls go straight to SmatekManager,
 * Settings.System, Ioctrl, su shell commands or broadcasts. The ambient light listener and the
 * Wi-Fi scan flow keep shared state between calls: the last applied light level, the LCD backlight
 * switch, the pending scan Promise and the registered scan receiver. Wi-Fi connection runs on a
 * worker thread because it sleeps while it polls for the link to come up.
 */
package com.veltaFen.react;

import android.Manifest;
import android.app.Activity;
import android.app.SmatekManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.icu.text.TimeZoneNames;
import android.icu.util.TimeZone;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltaFen.BuildConfig;
import com.veltaFen.MainActivity;
import com.veltaFen.MainApplication;
import com.veltaFen.business.country.AsyncTaskCallBack;
import com.veltaFen.business.country.CountryNameComparator;
import com.veltaFen.business.country.ParseCountryJsonAsyncTask;
import com.galrenex.common.static_message.jni.Ioctrl;
import com.veltaFen.utils.LogUtil;
import com.galrenex.common.utils.PropUtils;
import com.veltaFen.utils.RunTimeUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The name in this annotation must match the string returned by getName, which is the TAG value,
 * because JS looks the module up by that name.
 */
@ReactModule(name = "SmatekNativeImp")
public class SmatekNativeImp extends ReactContextBaseJavaModule {
    /**
     * Static, so one scan receiver is shared by every instance. getWifiList replaces it and
     * unRegisterWifiListReceiver clears it, which keeps at most one receiver registered.
     */
    private static BroadcastReceiver wifiListScanReceiver;
    private static final String TAG = "SmatekNativeImp";
    private ReactApplicationContext mContext = null;
    /**
     * Obtained through the non-standard "smatek" service name. getSystemService returns null when
     * no such service exists, so on other hardware every call that goes through this field would
     * fail.
     */
    private SmatekManager mSmatekManager = null;
    private final boolean keepScreenOn = true;
    //传感器
    private SensorManager sensorManager;
    /**
     * Built once in the constructor so that register and unregister always pass the same listener
     * instance to SensorManager.
     */
    private SensorEventListener sensorListener;
    Sensor sensor;
    /**
     * Holds the Promise of the most recent getWifiList or reGetWifiList call until
     * handleIteadWifiList resolves it and sets it back to null. A newer call overwrites an older
     * Promise that is still pending.
     */
    private static Promise mPromise;

    /**
     * Gates automatic brightness changes from the light sensor. setScreenLCDBlackLight keeps it
     * equal to the last requested backlight state.
     */
    private Boolean mBlackLightSwitch = true;

    /**
     * Light sensor readings are in lux. These values are the thresholds getBrightLevel uses to map
     * a reading onto levels 0 to 9.
     */
    public static final float LIGHT_SUNLIGHT_MAX = 65000;
    public static final float LIGHT_SUNLIGHT = 40000;
    public static final float LIGHT_SHADE = 20000;
    public static final float LIGHT_OVERCAST = 10000;
    public static final float LIGHT_SUNRISE = 400;
    public static final float LIGHT_CLOUDY = 100;
    public static final float LIGHT_FULL_MOON = 50;
    public static final float LIGHT_NO_MOON = 10;
    public static final float LIGHT_EMPTY = 5;

    /**
     * -1 never matches a real level from 0 to 9, so the first reading after construction is always
     * applied when the backlight switch is on.
     */
    private int lastLightLevel = -1;

    /**
     * Name of the JS event that carries the brightness value just applied from the light sensor.
     */
    private static String EVENT_LIGHT_VALUE = "EVENT_LIGHT_VALUE";
    private static final String RECEIVE_SERIAL_PORT_DATA_ZIGBEE = "RECEIVE_SERIAL_PORT_DATA_ZIGBEE";

    /**
     * The light sensor may be absent, in which case getDefaultSensor returns null. The listener is
     * created here regardless and is only registered when JS calls registerSensorListener.
     */
    public SmatekNativeImp(ReactApplicationContext context) {
        super();
        mContext = context;
        mSmatekManager = (SmatekManager) mContext.getSystemService("smatek");
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        sensorListener = getSensorListener();
        Log.i(TAG, "SmatekNativeImp mSmatekManager is " + mSmatekManager);
    }

    /**
     * Returns a new listener each time it is called. The constructor stores one instance so later
     * register and unregister calls stay paired.
     */
    public SensorEventListener getSensorListener() {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // For TYPE_LIGHT, values[0] is the illuminance in lux.
                float value = event.values[0];
                int brightLevel = getBrightLevel(value);
                // Levels 0 to 8 map to 28 brightness steps each, so the most they give is 8 * 28 =
                // 224. Level 9 jumps straight to the full 255. For example, 15000 lux gives level
                // 6 and brightness 168.
                int brightness = (brightLevel == 9 ? 255 : brightLevel * 28);
                Log.i(TAG, "heaw当前亮度为: " + value + ",level:" + brightLevel + ",brightness:" + brightness);
                if (brightness > 255) {
                    brightness = 255;
                }
                // Brightness is only pushed when the level changes, which avoids re-applying the
                // same value on every sensor tick. While the backlight switch is off, readings are
                // ignored and lastLightLevel is left unchanged, so the next reading after
                // switching back on is applied if its level differs.
                if (lastLightLevel != brightLevel && (mBlackLightSwitch != null && mBlackLightSwitch)) {
                    lastLightLevel = brightLevel;
                    mSmatekManager.setBrightness(brightness);
                    // JS receives the 0 to 255 brightness that was sent to the hardware, not the
                    // raw lux value.
                    sendEvent(EVENT_LIGHT_VALUE, brightness);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    /**
     * Hands this module instance to the current MainActivity. Nothing happens when no activity is
     * attached.
     */
    @ReactMethod
    public void setSmatekNative() {
        MainActivity activity = (MainActivity) mContext.getCurrentActivity();
        if (activity != null) {
            activity.setSmatekNative(this);
        }
    }

    @ReactMethod
    public void clearSystemDate() {
        mSmatekManager.eraseAllData();
    }

    // 时区区域计算，通过文件
    @ReactMethod
    public void getRegion(Promise promise) {
        // The task reads the asset named in execute and reports back a map from time-zone ID to
        // region. The Promise is resolved from onAsyncTaskFinish, so JS waits until parsing is
        // done.
        new ParseCountryJsonAsyncTask(mContext, new AsyncTaskCallBack() {

            @Override
            public void onAsyncTaskStart() {
                Log.i(TAG, "parseCountryJson onAsyncTaskStart");
            }

            @Override
            public void onAsyncTaskFinish(HashMap<String, String> timezoneRegionMap) {
                Log.i(TAG, "parseCountryJson onAsyncTaskFinish map:" + timezoneRegionMap);
                JSONArray array = new JSONArray();
                Iterator<String> iterator = timezoneRegionMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    // The current app locale supplies the localized exemplar name that is stored
                    // as displayZh next to the English one.
                    Locale currentLocal = mContext.getResources().getConfiguration().locale;

                    // ICU TimeZoneNames needs API 24 (N). Below that no entries are added, and the
                    // Promise resolves with "[]".
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        TimeZoneNames timeZoneNames = TimeZoneNames.getInstance(Locale.ENGLISH);
                        Log.i(TAG, "parseCountryJson timeZoneNames :" + timeZoneNames);
                        TimeZoneNames timeZoneNamesZh = TimeZoneNames.getInstance(currentLocal);
                        Log.i(TAG, "parseCountryJson timeZoneNamesZh :" + timeZoneNamesZh);
                        // getCanonicalID returns null for IDs that ICU does not know. The raw ID
                        // is then used so the name lookup still gets a value.
                        String canonicalID = TimeZone.getCanonicalID(next);
                        if (canonicalID == null) {
                            canonicalID = next;
                        }
                        String displayName = timeZoneNames.getExemplarLocationName(canonicalID);
                        Log.i(TAG, "parseCountryJson displayName :" + displayName);
                        String displayNameZh = timeZoneNamesZh.getExemplarLocationName(canonicalID);
                        Log.i(TAG, "parseCountryJson displayNameZh :" + displayNameZh);

                        // Only zones that have an English exemplar location name are returned.
                        // displayZh may still be null, and JSONObject.put then omits that key.
                        if (displayName != null) {
                            JSONObject jsonObject = new JSONObject();
                            java.util.TimeZone timeZone = java.util.TimeZone.getTimeZone(next);
                            Log.i(TAG, "parseCountryJson timeZone ID :" + timeZone.getID());
                            try {
                                jsonObject.put("displayEn", displayName);
                                jsonObject.put("displayZh", displayNameZh);
                                jsonObject.put("zoneId", timeZone.getID());
                                jsonObject.put("region", timezoneRegionMap.get(next));
                                array.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The objects are turned into strings so CountryNameComparator can sort them as
                // strings. They are then parsed back into a new JSONArray, because JSONArray has
                // no sort of its own.
                ArrayList<String> arrayList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    arrayList.add(array.optJSONObject(i).toString());
                }
                Collections.sort(arrayList, new CountryNameComparator());
                Log.i(TAG, "parseCountryJson arrayList :" + arrayList);
                JSONArray jsonArray1 = new JSONArray();
                for (int j = 0; j < arrayList.size(); j++) {
                    try {
                        jsonArray1.put(new JSONObject(arrayList.get(j)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "parseCountryJson jsonArray1 :" + jsonArray1);
                // Resolves with the JSON text, not a native array, so JS has to parse it.
                promise.resolve(jsonArray1.toString());
            }
        }).execute("timezone-region.json");
    }

    // 获取设备信息
    @ReactMethod
    public void getDeviceInfo(int cmd, Promise promise) {
        // The NullPointerException thrown by the worker overload is how "no data" or "index out of
        // range" is reported. It becomes a Promise rejection here.
        try {
            promise.resolve(this.getDeviceInfo(cmd));
        } catch (NullPointerException e) {
            promise.reject(new NullPointerException());
        }
    }

    /**
     * Reads slot 7 through Ioctrl and returns the cmd-th field of that value split on single
     * spaces. For example, "A B C" with cmd 1 gives "B", while cmd 3 throws because only three
     * fields exist. An empty or null read also throws.
     */
    public String getDeviceInfo(int cmd) throws NullPointerException {
        // 切换权限
        if (Ioctrl.INSTANCE.canWrite() == -1) {
            Ioctrl.INSTANCE.changeMode();
        }
        String deviceInfo = Ioctrl.INSTANCE.read(7);
        if (deviceInfo == null || deviceInfo.equals("")) {
            throw new NullPointerException();
        } else {
            String[] deviceSn = deviceInfo.split(" ");
            if (deviceSn.length <= cmd) {
                throw new NullPointerException();
            } else {
                return deviceSn[cmd];
            }
        }
    }

    public boolean getRootFlag() {
        // 切换权限
        if (Ioctrl.INSTANCE.canWrite() == -1) {
            Ioctrl.INSTANCE.changeMode();
        }
        String rootFlag = Ioctrl.INSTANCE.read(8);
        Log.i(TAG, "rootFlag is " + rootFlag);
        // Only the exact string "true" counts as set. Null or any other text gives false.
        return (rootFlag != null) && rootFlag.equals("true");
    }

    public boolean setRootFlag(boolean val) {
        // 切换权限
        if (Ioctrl.INSTANCE.canWrite() == -1) {
            Ioctrl.INSTANCE.changeMode();
        }
        // Stores the flag as the text "true" or "false". Success is reported only when write
        // returns exactly 1.
        int result = Ioctrl.INSTANCE.write(8, String.valueOf(val));
        Log.i(TAG, "set rootflag is " + result);
        return result == 1;
    }

    // 打开Root
    @ReactMethod
    public void openRoot(boolean openRoot) {
        try {
            Log.i(TAG, "ready to run " + openRoot);
            // Every call first kills sshd and sets the persistent USB config to mtp,adb through
            // su, whichever way the flag points.
            RunTimeUtil.runShellWithSu("killall sshd\n");
            RunTimeUtil.runShellWithSu("setprop persist.sys.usb.config mtp,adb\n");

            if (openRoot) {
                RunTimeUtil.runShellWithSu("settings put global adb_enabled 1\n");
            } else {
                // When disabling, adb_enabled is set to 1 and then to 0 in the same su session, so
                // the setting always goes through a final change to 0.
                RunTimeUtil.runShellWithSu("settings put global adb_enabled 1\nsettings put global adb_enabled 0\n");
            }
            Log.i(TAG, "openADB run over");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检测是否启动
    @ReactMethod
    public void checkAdbdProcess(Promise promise) {
        try {
            Log.i(TAG, "ready to run " + "su -c ps | grep adbd\n");
            // The output of the ps-and-grep pipeline is returned as text, and null becomes "".
            // Callers can therefore treat an empty string as no adbd line found.
            String result = RunTimeUtil.playRunTime("su -c ps | grep adbd\n");
            Log.i(TAG, "checkAdbdProcess run over result is:" + result);
            promise.resolve(result == null ? "" : result);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setSystemDate(int year, int month, int day) {
        mSmatekManager.setSystemDate(year, month, day);
    }

    @ReactMethod
    public void setSystemTime(int hour, int minute) {
        mSmatekManager.setSystemTime(hour, minute);
    }

    /**
     * Builds one entry per requested time-zone ID, marking the ID that matches the
     * persist.sys.timezone property as the current zone.
     */
    @ReactMethod
    public void getSystemTimeZoneList(ReadableArray availableTimezoneIds, Promise promise) {
        String persist_timezone = PropUtils.INSTANCE.get("persist.sys.timezone", "123");
        int length = availableTimezoneIds.size();
        String[] ids = new String[length];
        for (int i = 0; i < availableTimezoneIds.size(); i++) {
            ids[i] = availableTimezoneIds.getString(i);
        }
        WritableArray result = Arguments.createArray();
        for (int i = 0; i < length; i++) {
            WritableMap map = Arguments.createMap();
            String id = ids[i];
            // areaNameEn is the last path segment of the ID. For example, "America/New_York" gives
            // "New_York", and an ID without '/' gives the whole ID.
            String[] areaNames = id.split("/");
            String areaNameEn = areaNames[areaNames.length - 1];
            // The Chinese display name is split on '-'. If its first part contains "GMT", no
            // localized name exists and only the English segment is used for areaNameCn.
            String date = java.util.TimeZone.getTimeZone(id).getDisplayName(Locale.CHINA);
            String[] zoneArr = date.split("-");
            // The raw offset excludes daylight saving. Integer division truncates toward zero, so
            // minutes and hours keep the sign of the offset.
            int offsetMinutes = java.util.TimeZone.getTimeZone(id).getRawOffset() / (60 * 1000);
            int zone = offsetMinutes / 60;
            // For "Asia/Kolkata" the raw offset is 330 minutes, so zone is 5 and the remainder is
            // 30, giving "UTC+5:30". For -210 minutes, zone is -3 and the remainder is -30, giving
            // "UTC-3:30". Whole hours omit the ":mm" part.
            String utcZone = "UTC" + (offsetMinutes < 0 ? "-" : "+") + Math.abs(zone)
                    + (offsetMinutes % 60 != 0 ? ":" + Math.abs(offsetMinutes % 60) : "");
            String areaNameCn = zoneArr[0].contains("GMT") ? areaNameEn : (zoneArr[0] + " " + areaNameEn);
            // zone is sent as fractional hours, for example 330 / 60.0 = 5.5, so half-hour zones
            // keep their fraction.
            map.putDouble("zone", offsetMinutes / 60.0);
            map.putString("utcZone", utcZone);
            map.putBoolean("isCurrentZone", id.equals(persist_timezone));
            map.putString("id", id);
            map.putString("areaNameCn", areaNameCn);
            map.putString("areaNameEn", areaNameEn);
            result.pushMap(map);
        }
        promise.resolve(result);
    }

    @ReactMethod
    public void setSystemTimeOffset(String id) {
        // Changes the zone by writing the persist.sys.timezone system property directly. The read
        // that follows only logs the value that was stored.
        PropUtils.INSTANCE.set("persist.sys.timezone", id);

        Log.i(TAG, "timeZone:" + PropUtils.INSTANCE.get("persist.sys.timezone", "123"));
    }

    @ReactMethod
    public void installRomSoftware(String path) {
        LogUtil.nativeLog(TAG, "installRomSoftware path:" + path);
        Intent silentInstallRom = new Intent();
        // The install is handed off by broadcasting this action with the file path as an extra.
        // This method gets no result back, so JS learns nothing about success.
        silentInstallRom.setAction("com.smatek.ota.download.complete");
        LogUtil.nativeLog(TAG, "installRomSoftware com.smatek.ota.download.complete");
        silentInstallRom.putExtra("com.smatek.ota.download.path", path);
        LogUtil.nativeLog(TAG, "installRomSoftware com.smatek.ota.download.path");
        mContext.sendBroadcast(silentInstallRom);
        LogUtil.nativeLog(TAG, "installRomSoftware mContext.sendBroadcast");
    }

    @ReactMethod
    public void installZigbeeSoftware(String path) {
    }

    @ReactMethod
    public void sendDataWithSerialPort(String packageContext) {
    }

    @ReactMethod
    public void installApkSoftware(String path) {
        LogUtil.nativeLog(TAG, "installApkSoftware path:" + path);
        Log.i(TAG, "installApkSoftware path:" + path);
        Intent silentInstallApk = new Intent();
        // Same broadcast pattern as the ROM install, with an extra carrying this app's own
        // application ID next to the APK path.
        silentInstallApk.setAction("com.smatek.silentInstall");
        LogUtil.nativeLog(TAG, "installApkSoftware setAction com.smatek.silentInstall");
        silentInstallApk.putExtra("com.smatek.silentInstall.path", path);
        LogUtil.nativeLog(TAG, "installApkSoftware putExtra com.smatek.silentInstall.path:" + path);
        silentInstallApk.putExtra("com.smatek.silentInstall.packageName", BuildConfig.APPLICATION_ID);
        LogUtil.nativeLog(TAG, "installApkSoftware putExtra com.smatek.silentInstall.packageName:" + "com.veltaFen");
        mContext.sendBroadcast(silentInstallApk);
        LogUtil.nativeLog(TAG, "installApkSoftware mContext.sendBroadcast end");
    }

    @ReactMethod
    public void restartDevice() {
        mSmatekManager.reboot();
    }

    //设置为自动亮度
    @ReactMethod
    public void setScreenAutoBrightness(boolean autoBrightness) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // On API 23 and above without WRITE_SETTINGS, the user is sent to the grant screen and the
        // mode is not written, so JS must call again after the grant. Below API 23 this method
        // does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(mContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                // NEW_TASK is required because the activity is started from the application
                // context, not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                // 1 and 0 are the automatic and manual values of SCREEN_BRIGHTNESS_MODE.
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, (autoBrightness ? 1 : 0));
            }
        }
    }

    //获取是否为自动亮度
    @ReactMethod
    public void getScreenAutoBrightness(Promise promise) {
        ContentResolver contentResolver = mContext.getContentResolver();
        boolean autoBrightness = false;
        try {
            // A missing setting leaves the default false, so JS then sees manual mode.
            autoBrightness = (Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "heaw getScreenLCDBlackLight: " + autoBrightness);
        promise.resolve(autoBrightness);
    }

    @ReactMethod
    public void registerSensorListener() {
        // Unregistering first means repeated calls never leave the listener registered twice.
        unRegisterSensorListener();
        //注册事件
        if (sensorManager != null && sensorListener != null) {
            sensorManager.registerListener(sensorListener, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        Log.i(TAG, "heaw autoBrightness:");
    }

    @ReactMethod
    public void unRegisterSensorListener() {
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener, sensor);
        }
    }


    //获取自动锁屏时间
    @ReactMethod
    public void getAutoLockTime(Promise promise) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // SCREEN_OFF_TIMEOUT is in milliseconds. If the setting is missing, 0 is returned.
        float result = 0;
        try {
            result = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // The float is cast to int and then divided, so 30000 ms resolves as 30 seconds and any
        // remainder below a second is dropped.
        promise.resolve((int) result / 1000);
        Log.i(TAG, "result = " + result);
    }

    //设置屏幕自动锁屏时间
    @ReactMethod
    public void setAutoLockTime(int autoLockTime) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // JS passes seconds and the setting stores milliseconds, so 60 becomes 60000.
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, autoLockTime * 1000);
        Log.i(TAG, "set success ");
    }

    @ReactMethod
    public void setScreenLCDBlackLight(boolean open) {
        mSmatekManager.setLcdBlackLight(open);
        // Keeping the switch in step with the hardware state lets the sensor listener stop
        // overriding brightness while the backlight is off.
        mBlackLightSwitch = open;
        MainActivity activity = (MainActivity) mContext.getCurrentActivity();
        if (activity != null) {
            activity.onLCDBlackLightChange(open);
        }
    }

    @ReactMethod
    public void getScreenBrightness(Promise promise) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // -1 is resolved when the setting is missing, so JS can tell that apart from a real 0 to
        // 255 value.
        int brightness = -1;
        try {
            brightness = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG, "heaw getBrightness catch: " + brightness);
        }
        promise.resolve(brightness);
    }

    @ReactMethod
    public void setScreenBrightness(int MBACKLIGHT) {
        Log.i(TAG, " setScreenBrightness " + MBACKLIGHT);
        // Goes through SmatekManager, not Settings.System, the same way the light sensor listener
        // does.
        mSmatekManager.setBrightness(MBACKLIGHT);
    }

    /**
     * 是否允许定位权限
     *
     * @param callback 回调带个参数，表示结果
     * @return 是否已获得定位权限
     */
    @ReactMethod
    public boolean hasLocationPermission(Callback callback) {
        Log.i(TAG, "hasLocationPermission(Callback callback)");
        Activity activity = mContext.getCurrentActivity();

        // With no activity, false is returned and the callback is never invoked.
        if (activity == null) {
            return false;
        }

        int hasAccessCoarsePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int hasAccessFineLocationPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Both coarse and fine location must be granted for the result to be true.
        boolean location = (hasAccessCoarsePermission == PackageManager.PERMISSION_GRANTED
                && hasAccessFineLocationPermission == PackageManager.PERMISSION_GRANTED);
        Log.i(TAG, "hasAccessCoarsePermission:" + (hasAccessCoarsePermission == PackageManager.PERMISSION_GRANTED)
                + " ,hasAccessFineLocationPermission:" + (hasAccessFineLocationPermission == PackageManager.PERMISSION_GRANTED));
        if (callback != null) {
            callback.invoke((location));
        }
        return location;
    }

    @ReactMethod
    public void getLocationPermission(Callback callback) {
        Log.i(TAG, "getLocationPermission(Callback callback)");
        MainActivity activity = (MainActivity) mContext.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The callback is stored on the activity so that its permission-result handling can answer
        // JS later.
        activity.mLocationPermissionCallback = callback;
        String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        // 10001：定位权限请求码
        if (hasLocationPermission(null)) {
            // When permission is already granted, the activity's result handler is called directly
            // with the same request code and a grant value of 0 (PERMISSION_GRANTED). Both
            // branches therefore end up in the same handler.
            activity.onRequestPermissionsResult(10001, permission, new int[]{0});
        } else {
            ActivityCompat.requestPermissions(activity, permission, 10001);
        }
    }

    /***
     * 通过GPS、移动网络获取用户地理位置信息是否开启
     * @param callback 回调带个参数，表示结果
     * @return 定位服务是否可用
     */
    @ReactMethod
    public boolean hasLocationService(Callback callback) {
        Log.i(TAG, "hasLocationService(Callback callback)");
        MainActivity activity = (MainActivity) mContext.getCurrentActivity();
        if (activity == null) {
            Log.i(TAG, "activity == null");
            return false;
        }
        boolean locationServiceAvailable;
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Log.i(TAG, "locationManager == null");
            return false;
        }

        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.i(TAG, "has location service gps:" + gps);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.i(TAG, "has location service network:" + network);
        // From API 23, at least one of the GPS or network providers must be enabled. Below API 23
        // the service is always reported as available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !gps && !network) {
            locationServiceAvailable = false;
        } else {
            locationServiceAvailable = true;
        }
        Log.i(TAG, "has location service:" + locationServiceAvailable);

        if (callback != null) {
            callback.invoke((locationServiceAvailable));
        }
        return locationServiceAvailable;
    }

    /***
     * 是否开启定位服务，未开启时跳转到定位服务设置
     * @param callback 回调带个参数，表示结果
     */
    @ReactMethod
    public void getLocationService(Callback callback) {
        Log.i(TAG, "getLocationService(Callback callback)");
        MainActivity activity = (MainActivity) mContext.getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (hasLocationService(null)) {
            if (callback != null) {
                callback.invoke((true));
            }
        } else {
            // The callback is left on the activity and the location settings screen is opened with
            // request code 10002, so the answer only comes after that screen returns.
            activity.mLocationServiceCallback = callback;
            Log.i(TAG, "go to location service setting");

            // 10002：定位服务设置请求码
            activity.startActivityForResult(
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 10002);
        }
    }

    @ReactMethod
    public void setRotation(String rotation) {
        Log.i(TAG, " 旋转屏幕角度 " + rotation);
        mSmatekManager.setRotation(rotation);
    }

    @ReactMethod
    // 根据ssid，忘记wifi
    public void forgetWifi(String ssid, Promise promise) {
        Activity activity = mContext.getCurrentActivity();
        if (activity == null) {
            return;
        }

        // If several saved networks match, the result is that of the last removal. With no match
        // it stays false.
        Boolean isForget = false;
        WifiManager wm = MainApplication.getInstance().getWifiManager();
        String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // 申请权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission request is asynchronous. The lookup below runs at once and does not
            // wait for the user to answer.
            ActivityCompat.requestPermissions(activity, permission, 10001);
        }
        List<WifiConfiguration> wifiConfigs = wm.getConfiguredNetworks();
        if (wifiConfigs != null && wifiConfigs.size() > 0) {
            for (WifiConfiguration wifiConfig : wifiConfigs) {
                String netSSID = wifiConfig.SSID;
                Log.d(TAG, "heaw removeWifiBySsid ssid=" + netSSID);
                // 已保存的SSID带双引号，所以需要加上双引号才能比较
                if (netSSID.equals("\"" + ssid + "\"")) {
                    isForget = wm.removeNetwork(wifiConfig.networkId);
                    // Saves the configuration so the removal persists.
                    wm.saveConfiguration();
                    Log.d(TAG, "heaw removeWifiBySsid success, SSID = " + wifiConfig.SSID + " netId = " + String.valueOf(wifiConfig.networkId) + " isForget = " + isForget);
                }
            }
        }
        promise.resolve(isForget);
    }


    @ReactMethod
    // 获取WiFi列表
    public void getWifiList(Promise promise) {
        // Scan results come back later through the broadcast, so the Promise is parked in the
        // static field until handleIteadWifiList resolves it.
        mPromise = promise;
        //设置广播接收器
        Context context = mContext.getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Any earlier receiver is removed before a new one is created, so only one stays
        // registered.
        unRegisterWifiListReceiver();
        wifiListScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_RESULTS_UPDATED is false when the scan did not produce fresh results. Both
                // outcomes still read getScanResults, and in the failure case that returns the
                // results from the previous scan.
                boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    scanWifiSuccess();
                } else {
                    scanWifiFailure();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(wifiListScanReceiver, intentFilter);
        // startScan can refuse, for example because of throttling. The cached results are then
        // delivered at once through the failure path.
        boolean success = wifiManager.startScan();
        if (!success) {
            // scan failure handling
            scanWifiFailure();
        }
    }

    @ReactMethod
    public void unRegisterWifiListReceiver() {
        Context context = mContext.getApplicationContext();
        if (wifiListScanReceiver != null) {
            context.unregisterReceiver(wifiListScanReceiver);
            wifiListScanReceiver = null;
        }
    }

    @ReactMethod
    // 重新获取wifi list
    public void reGetWifiList(Promise promise) {
        // Unlike getWifiList, no receiver is registered here. A successful scan is delivered only
        // through the receiver that getWifiList left in place.
        mPromise = promise;
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        boolean success = wifiManager.startScan();
        Log.i(TAG, "reStartScanWifiList success:" + success);
        if (!success) {
            // scan failure handling
            scanWifiFailure();
        }
    }

    public void scanWifiSuccess() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        handleIteadWifiList(results);
    }

    public void scanWifiFailure() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        handleIteadWifiList(results);
    }

    /**
     * Resolves the pending Promise with a list of maps holding SSID, RSSI, BSSID, isConfig and an
     * empty password, one entry per distinct non-empty SSID.
     */
    public void handleIteadWifiList(List<ScanResult> results) {
        Activity activity = mContext.getCurrentActivity();
        if (activity == null) {
            return;
        }
        Log.i(TAG, "results:" + results.size());
        List<ScanResult> connEnable = new ArrayList<>();
        // An empty result list resolves an empty array, so JS always gets an answer in that case.
        if (results == null || results.isEmpty()) {
            if (mPromise != null) {
                WritableArray list = Arguments.createArray();
                mPromise.resolve(list);
                // Clearing the Promise after it is resolved stops a later scan broadcast from
                // resolving it a second time.
                mPromise = null;
            }
            return;
        }

        // A single entry with an all-zero BSSID returns without resolving. The Promise stays
        // pending for a later broadcast.
        if (results.size() == 1 && "00:00:00:00:00:00".equals(results.get(0).BSSID)) {
            Log.i(TAG, "only \"00:00:00:00:00:00\"");
            return;
        }

        for (ScanResult result : results) {
            // Hidden networks report an empty SSID and are left out, since they cannot be shown by
            // name.
            if (result.SSID == null || "".equals(result.SSID)) {
                continue;
            }
            connEnable.add(result);
        }
        if (connEnable.size() == 0) {
            if (mPromise != null) {
                WritableArray list = Arguments.createArray();
                mPromise.resolve(list);
                mPromise = null;
            }
            Log.i(TAG, "未扫描到WiFi");
        } else {
            WritableArray list = Arguments.createArray();
            HashMap<String, Boolean> configMap = new HashMap<>();
            final HashMap<String, Boolean> ssidExistMap = new HashMap<>();

            WifiManager wifiManager = MainApplication.getInstance()
                    .getWifiManager();
            String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION};
            // 申请权限
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permission, 10001);
            }
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null && configuredNetworks.size() > 0) {
                for (WifiConfiguration config : configuredNetworks) {
                    // Saved SSIDs carry surrounding quotes, so the keys here are quoted. The
                    // isConfig check below adds quotes to the scan SSID to match them.
                    configMap.put(config.SSID, true);
                    Log.i(TAG, "heaw wifiConfig result :" + config.SSID);
                }
            }
            for (int i = 0; i < connEnable.size(); i++) {
                // When several access points share an SSID, only the first one in scan order is
                // listed, with its RSSI and BSSID.
                if (ssidExistMap.containsKey(connEnable.get(i).SSID)) {
                    continue;
                }
                ssidExistMap.put(connEnable.get(i).SSID, true);
                WritableMap map = Arguments.createMap();
                map.putString("SSID", connEnable.get(i).SSID);
                map.putInt("RSSI", connEnable.get(i).level);
                map.putString("BSSID", connEnable.get(i).BSSID);
                map.putBoolean("isConfig", configMap.containsKey("\"" + connEnable.get(i).SSID + "\""));
                map.putString("password", "");
                list.pushMap(map);
            }
            if (mPromise != null) {
                mPromise.resolve(list);
                mPromise = null;
            }
        }
    }

    @ReactMethod
    public void connectWifi(String ssid, String pwd, Promise promise) {
        LogUtil.nativeLog(TAG, "connectAssignWifi ssid:" + ssid);
        // An empty SSID resolves the string "unConnect", whereas the other outcomes resolve a
        // boolean.
        if (ssid == null || ssid.equals("")) {
            promise.resolve("unConnect");
            return;
        }
        // Runs off the bridge thread because the connect path sleeps 3 seconds per check, for up
        // to six tries, so about 18 seconds at most.
        new Thread() {
            @Override
            public void run() {
                boolean result = connectAssignWifiStatus(ssid, pwd);
                Log.i(TAG, "连接：" + ssid + " 结果:" + result);
                if (result) {
                    promise.resolve(true);
                } else {
                    promise.resolve(false);
                }
            }
        }.start();
    }

    /**
     * 配置WifiConfiguration
     *
     * @param SSID     要连接wifi的名称
     * @param Password 要连接wifi的密码
     * @param Type     加密类型
     * @return 配置好的WifiConfiguration
     */
    public WifiConfiguration getWifiConfiguration(String SSID,
                                                  String Password, WifiCipherType Type) {
        // Every bitset is cleared first, so the result holds only the flags the chosen type sets
        // below. WIFICIPHER_INVALID has no case and is left with just the quoted SSID.
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // 配置SSID
        config.SSID = "\"" + SSID + "\"";

        // 配置密码
        switch (Type) {
            case WIFICIPHER_NOPASS:
                //加密类型
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;

            case WIFICIPHER_WEP:
                // A key that isWifiWepKey accepts as hex is stored raw. Any other key is quoted so
                // it is read as an ASCII passphrase.
                if (!TextUtils.isEmpty(Password)) {
                    if (isWifiWepKey(Password)) {
                        config.wepKeys[0] = Password;
                    } else {
                        config.wepKeys[0] = "\"" + Password + "\"";
                    }
                }
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;
                break;

            case WIFICIPHER_WPA:
                // The passphrase is quoted, as WifiConfiguration expects for ASCII PSKs. Both TKIP
                // and CCMP are allowed so that either kind of WPA or WPA2 access point can match.
                config.preSharedKey = "\"" + Password + "\"";
                config.hiddenSSID = true;
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                config.status = WifiConfiguration.Status.ENABLED;
                //加密类型，可以设置为wpa wpa2和wep

                break;
        }
        Log.i(TAG, "config:" + config);
        return config;
    }

    /**
     * The connect path only ever picks WIFICIPHER_WPA or WIFICIPHER_NOPASS.
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }


    /**
     * Accepts only hex keys of 10, 26 or 58 characters. For example, "0123456789" passes, while
     * "01234abcdg" fails on the 'g', and any nine-character key fails on length.
     */
    public boolean isWifiWepKey(String wepKey) {
        int len = wepKey.length();
        // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }
        // 必须全部为十六进制字符
        for (int i = len - 1; i >= 0; i--) {
            final char c = wepKey.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a'
                    && c <= 'f')) {
                return false;
            }
        }
        return true;
    }

    private boolean connectAssignWifiStatus(String SSID,
                                            String Password) {
        Activity activity = mContext.getCurrentActivity();
        if (activity == null) {
            return false;
        }

        // 判断wifi是否开启
        WifiManager wifiManager = MainApplication.getInstance()
                .getWifiManager();
        if (!wifiManager.isWifiEnabled()) {
            Log.i(TAG, "open wifi:" + wifiManager.setWifiEnabled(true));
        } else {
            Log.i(TAG, "wifi has already enabled");
        }

        // The scan is only started, not awaited. getScanResults returns whatever results are
        // available at that moment.
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null || results.isEmpty()) {
            Log.i(TAG, "not search any wifi");
            return false;
        }

        if (results.size() == 1
                && "00:00:00:00:00:00".equals(results.get(0).BSSID)) {
            Log.i(TAG, "only \"00:00:00:00:00:00\"");
            return false;
        }

        // 得到目标scanResult
        ScanResult targetResult = null;
        for (ScanResult result : results) {
            // ScanResult SSIDs are unquoted, so the raw SSID is compared directly. The first match
            // wins.
            if (SSID.equals(result.SSID)) {
                targetResult = result;
                Log.i(TAG, "已找到设备热点:" + result.SSID);
                break;
            }
        }
        if (targetResult == null) {
            Log.i(TAG, "未找到设备热点");
            return false;
        }

        // 配置wifiConfig
        WifiCipherType Type = WifiCipherType.WIFICIPHER_WPA;
        if (Password == null || Password.equals("")) {
            Type = WifiCipherType.WIFICIPHER_NOPASS;
        }
        WifiConfiguration wifiConfiguration = getWifiConfiguration(SSID, Password, Type);
        LogUtil.nativeLog(TAG, "wifiConfiguration after:"+ wifiConfiguration.SSID);
        // 申请权限
        String[] permission = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION };
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    permission, 10001);
        }

        // 先在已保存的里面找,然后把之前保存过的network的priority修改一下。
        WifiConfiguration savedConfig = null;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // The highest priority seen among all saved networks, not only the matching one, so the
        // target can be ranked above every other network.
        int maxPriority = 0;
        if (configuredNetworks != null && configuredNetworks.size() > 0) {
            for (WifiConfiguration config : configuredNetworks) {
                boolean allowedKeyManagement = config.allowedKeyManagement.equals(wifiConfiguration.allowedKeyManagement);
                boolean allowedProtocols = config.allowedProtocols.equals(wifiConfiguration.allowedProtocols);
                boolean allowedAuthAlgorithms = config.allowedAuthAlgorithms.equals(wifiConfiguration.allowedAuthAlgorithms);
                boolean allowedGroupCiphers = config.allowedGroupCiphers.equals(wifiConfiguration.allowedGroupCiphers);
                boolean allowedPairwiseCiphers = config.allowedPairwiseCiphers.equals(wifiConfiguration.allowedPairwiseCiphers);
                if(maxPriority < config.priority){
                    maxPriority = config.priority;
                }
                // Only a saved entry whose quoted SSID equals the new config is updated. If
                // several match, savedConfig ends up as the last one.
                if (config.SSID == null || !config.SSID.equals(wifiConfiguration.SSID))
                    continue;
                // 设置配置不一样时才需要复制到network中,直接get出来到能取到也需要更新一下config
                savedConfig = config;
                Log.i(TAG, "allowedKeyManagement temp is :" + config.allowedKeyManagement.toString() + " config setting is : " + wifiConfiguration.allowedKeyManagement.toString());
                Log.i(TAG, "allowedProtocols temp is :" + config.allowedProtocols.toString() + " config setting is : " + wifiConfiguration.allowedProtocols.toString());
                Log.i(TAG, "allowedAuthAlgorithms temp is :" + config.allowedAuthAlgorithms.toString() + " config setting is : " + wifiConfiguration.allowedAuthAlgorithms.toString());
                Log.i(TAG, "allowedGroupCiphers temp is :" + config.allowedGroupCiphers.toString() + " config setting is : " + wifiConfiguration.allowedGroupCiphers.toString());
                Log.i(TAG, "allowedPairwiseCiphers temp is :" + config.allowedPairwiseCiphers.toString() + " config setting is : " + wifiConfiguration.allowedPairwiseCiphers.toString());
                //直接更新，然后判断一下allowedKeyManagement等是不是一样的，如果不同，更新network
                config.preSharedKey = wifiConfiguration.preSharedKey;
                config.hiddenSSID = wifiConfiguration.hiddenSSID;
                config.BSSID = wifiConfiguration.BSSID;
                boolean needUpdate = false;
                if (!allowedKeyManagement) {
                    config.allowedKeyManagement = wifiConfiguration.allowedKeyManagement;
                    needUpdate = true;
                }
                if (!allowedProtocols) {
                    config.allowedProtocols = wifiConfiguration.allowedProtocols;
                    needUpdate = true;
                }
                if (!allowedAuthAlgorithms) {
                    config.allowedAuthAlgorithms = wifiConfiguration.allowedAuthAlgorithms;
                    needUpdate = true;
                }
                if (!allowedGroupCiphers) {
                    config.allowedGroupCiphers = wifiConfiguration.allowedGroupCiphers;
                    needUpdate = true;
                }
                if (!allowedPairwiseCiphers) {
                    config.allowedPairwiseCiphers = wifiConfiguration.allowedPairwiseCiphers;
                    needUpdate = true;
                }
                Log.i(TAG ,"对比两个config:"+config.toString() +"\n\n"+wifiConfiguration.toString());
                Log.i(TAG ,"对比两个config的优先级:"+config.priority +"\n\n"+wifiConfiguration.priority);
                if (needUpdate){
                    Log.i(TAG, "update result :" + wifiManager.updateNetwork(config));
                }
            }
        }
        // For example, saved priorities 3 and 7 give the new config priority 8.
        wifiConfiguration.priority = maxPriority+1;
        if(savedConfig !=null){
            savedConfig.priority = maxPriority+1;
        }

        // 建立连接
        int networkId = -1;
        if (Password != null && !Password.equals("")) {
            // 有密码，需要用addNetwork；找不到，则需要添加网络
            Log.i(TAG, "添当前连接需要密码");
            // A network that was already saved is reused by its ID rather than added again.
            // addNetwork returns -1 on failure, and that ends the attempt.
            if (savedConfig == null) {
                Log.i(TAG, "需要加入到network中");
                networkId = wifiManager.addNetwork(wifiConfiguration);
            } else {
                Log.i(TAG, "不需要加入到network中");
                networkId = savedConfig.networkId;
            }
            Log.i(TAG, "需要密码时的添加结果:"+ networkId);
            if(networkId == -1){
                return false;
            }
        } else {
            // 不需要密码
            Log.i(TAG, "当前连接不需要密码");
            // For open networks on API 23 and above, the saved entry is removed before the fresh
            // config is added. If adding fails, the old ID is used when one exists.
            if (Build.VERSION.SDK_INT > 22 && savedConfig !=null){
                wifiManager.removeNetwork(savedConfig.networkId);
            }
            networkId = wifiManager.addNetwork(wifiConfiguration);
            Log.i(TAG, "添加到network中的结果："+ networkId);
            if(networkId == -1){
                if(savedConfig == null){
                    return false;
                }else{
                    networkId = savedConfig.networkId;
                }
            }
        }
        if (configuredNetworks != null) {
            for (WifiConfiguration wc : configuredNetworks) {
                if(networkId == wc.networkId) {
                    Log.i(TAG, "已经修改过后的config:" + wc.toString());
                    Log.i(TAG, "该网络的优先级是：" +  wc.priority);
                }
            }
        }
        // 断开当前连接后，最多重试6次启用目标网络
        wifiManager.disconnect();
        boolean connEnable = true;
        for (int i = 0; i < 6; i++) {
            connEnable = wifiManager.enableNetwork(networkId, true);
            if (connEnable) {
                // A true return from enableNetwork only means the request was accepted.
                // checkConnectWifi then confirms the SSID and an IP address after a 3-second wait.
                connEnable = checkConnectWifi(SSID);
                if (connEnable) {
                    Log.i(TAG, "连接第一代设备中..." + i);
                    break;
                }
            } else {
                Log.i(TAG, "连接第一代设备WiFi失败");
            }
        }
        // The result is that of the last attempt, so true means the final check saw the link up.
        if (connEnable) {
            Log.i(TAG, "连接第一代设备WiFi成功");
            return true;
        } else {
            return false;
        }
    }

    private boolean checkConnectWifi(String SSID) {
        try {
            // Fixed 3-second wait for association and DHCP. It blocks the calling thread, which is
            // the worker thread started by connectWifi.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        WifiInfo info = getCurrentWifiInfo();
        String currentSSID = null;
        if (info != null) {
            // getSSID wraps names in quotes, so they are stripped to compare with the plain SSID
            // from JS.
            currentSSID = info.getSSID().replaceAll("\"", "");
        }
        int currentIp = (info != null) ? info.getIpAddress() : 0;
        // An IP of 0 means no address has been assigned yet, so association alone does not count
        // as connected.
        if (currentSSID != null && currentSSID.equals(SSID)
                && currentIp != 0) {
            Log.i(TAG, "connect success :" + currentSSID);
            return true;
        }
        return false;
    }

    private WifiInfo getCurrentWifiInfo() {
        // Returns null when no activity is attached, and checkConnectWifi then reports failure.
        MainActivity activity = (MainActivity) mContext
                .getCurrentActivity();
        WifiManager wm = null;
        if (activity != null) {
            wm = (WifiManager) activity.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
        }
        if (wm != null) {
            return wm.getConnectionInfo();
        } else {
            return null;
        }
    }


    public void sendEvent(String eventName,
                          Object params) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitterjsModule = null;
        // getJSModule can fail when the JS side is not ready. The event is then dropped without an
        // error.
        try {
            emitterjsModule = mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        } catch (Exception e) {
            Log.i(TAG, "can not get emitter jsModule");
        }
        if (null != emitterjsModule) {
            Log.i(TAG, "send emmit name :" + eventName + " object : " + params);
            emitterjsModule.emit(eventName, params);
        }

    }

    @Override
    public String getName() {
        return TAG;
    }


    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // The SystemRomVersion key is only present when the smatek service was found. JS must
        // therefore handle it being missing.
        if (mSmatekManager != null) {
            String builderNumber = mSmatekManager.getBuilderNumberDisplay();
            Log.i(TAG, "builderNumber is " + builderNumber);
            constants.put("SystemRomVersion", builderNumber);
        }
        return constants;
    }

    /**
     * Thresholds are strict except the top one: a reading of exactly 65000 lux gives 9, exactly
     * 40000 gives 7, and 5 lux or less gives 0. For example, 300 lux is above 100 but not above
     * 400, so it gives level 4.
     */
    private int getBrightLevel(float value) {
        int brightLevel = 0;
        if (value >= LIGHT_SUNLIGHT_MAX)
            brightLevel = 9;
        else if (value > LIGHT_SUNLIGHT)
            brightLevel = 8;
        else if (value > LIGHT_SHADE)
            brightLevel = 7;
        else if (value > LIGHT_OVERCAST)
            brightLevel = 6;
        else if (value > LIGHT_SUNRISE)
            brightLevel = 5;
        else if (value > LIGHT_CLOUDY)
            brightLevel = 4;
        else if (value > LIGHT_FULL_MOON)
            brightLevel = 3;
        else if (value > LIGHT_NO_MOON)
            brightLevel = 2;
        else if (value > LIGHT_EMPTY)
            brightLevel = 1;
        else brightLevel = 0;
        return brightLevel;
    }

}
