/*
 * Keeps a table of daily hour-and-minute alarms for JavaScript and reports them when due. A
 * background thread started in the constructor calls checkAlarms about once a minute. It emits
 * ALARM_TRIGGER_EVENT with the tags of each alarm whose hour and minute match the current time.
 * The constructor also registers three receivers that forward system time, date and time-zone
 * changes as DATE_TIME_SET_BROADCAST with a type field. registAlarm, clearAlarm and checkAlarms
 * are synchronized on the module, so the polling thread never reads the map while JavaScript
 * changes it.
 */
package com.veltaFen.react;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ReactAlarmManager extends ReactContextBaseJavaModule {
    private static final String TAG = "ReactAlarmManager";

    ReactApplicationContext mReactContext;

    AlarmManager mAlarmManager;

    /**
     * Keyed by the epoch milliseconds of the alarm time on the day it was registered. Only the
     * key's hour and minute are ever compared, so the date part is ignored and each alarm repeats
     * daily.
     */
    Map<Long, String> alarms = new HashMap<>();

    private static final String ALARM_TRIGGER_EVENT = "ALARM_TRIGGER_EVENT";
    private static final String DATE_TIME_SET_BROADCAST = "DATE_TIME_SET_BROADCAST";

    private static final int DuringTime = 60 * 1000 ;

    public ReactAlarmManager(ReactApplicationContext reactContext) {
        this.mReactContext = reactContext;
        mAlarmManager = (AlarmManager) mReactContext.getSystemService(Context.ALARM_SERVICE);
        registBroadCastReceiver();

        //起动线程，轮询是否时间到达
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no exit; an interrupt is only logged and polling carries on.
                while (true) {
                    ArrayList<String> tagResult = checkAlarms();
                    if (tagResult.size() != 0) {
                        LogUtil.i(TAG,"查询到存在时钟");
                        WritableMap params = Arguments.createMap();
                        params.putArray("tags", Arguments.fromArray(tagResult.toArray(new String[tagResult.size()])));
                        // The emit goes through sendJSEvent, so a missing emitter is logged
                        // instead of ending the polling thread.
                        sendJSEvent(ALARM_TRIGGER_EVENT, params);
                    }
                    try {
                        LogUtil.i(TAG,"查询是否有时钟完成");
                        // Matching is by minute, and the 60-second sleep puts roughly one poll
                        // inside each minute.
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing without a context. A failed emitter lookup is logged and the event is dropped,
     * so callers such as the polling thread keep running.
     */
    private void sendJSEvent(String event, Object params) {
        if (mReactContext != null) {
            DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;

            try {
                jsModule = mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            } catch (Exception e) {
                Log.i(TAG, "can not get emitter jsModule");
            }
            if (jsModule != null) {
                jsModule.emit(event, params);
            }
        }
    }

    /**
     * All three receivers send the same event name and differ only in the type field: time, date
     * or timezone.
     */
    private final BroadcastReceiver mTimeSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WritableMap params = Arguments.createMap();
            params.putString("type", "time");
            sendJSEvent(DATE_TIME_SET_BROADCAST, params);
        }
    };

    private final BroadcastReceiver mDateSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WritableMap params = Arguments.createMap();
            params.putString("type", "date");
            sendJSEvent(DATE_TIME_SET_BROADCAST, params);
        }
    };

    private final BroadcastReceiver mTimeZoneSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WritableMap params = Arguments.createMap();
            params.putString("type", "timezone");
            sendJSEvent(DATE_TIME_SET_BROADCAST, params);
        }
    };

    /**
     * Called once, from the constructor, and registers all three receivers against the React
     * context.
     */
    private void registBroadCastReceiver() {
        IntentFilter timeSetFilter = new IntentFilter();
        timeSetFilter.addAction("android.intent.action.TIME_SET");
        mReactContext.registerReceiver(mTimeSetReceiver, timeSetFilter);

        IntentFilter dateSetFilter = new IntentFilter();
        dateSetFilter.addAction("android.intent.action.DATE_CHANGED");
        mReactContext.registerReceiver(mDateSetReceiver, dateSetFilter);

        IntentFilter timeZoneFilter = new IntentFilter();
        timeZoneFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        mReactContext.registerReceiver(mTimeZoneSetReceiver, timeZoneFilter);
    }

    /**
     * JavaScript finds this module under the TAG value ReactAlarmManager.
     */
    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Adding the same hour and minute again on the same day produces the same key, so the new tag
     * replaces the old one.
     */
    @ReactMethod
    public synchronized void registAlarm(int hour, int minute, String tag) {

        long timeInMills = getTimeDiff(hour, minute);

        alarms.put(timeInMills,tag);
    }

    @ReactMethod
    public synchronized void clearAlarm() {
        alarms.clear();
    }

    /**
     * Compares each key's hour and minute with the current ones. An alarm registered for 7:30 is
     * reported by any poll between 07:30:00 and 07:30:59 on any day. Returns an empty list when
     * nothing matches.
     */
    private synchronized ArrayList<String> checkAlarms() {

        ArrayList<String> tagResult = new ArrayList<>();

        for (Long key : alarms.keySet()){
            Calendar ca = Calendar.getInstance();
            int nowHour = ca.get(Calendar.HOUR_OF_DAY);
            int nowMinute = ca.get(Calendar.MINUTE);
            // The key is read back in the current default time zone, so after a zone change the
            // stored instant maps to a different local hour.
            ca.setTimeInMillis(key);
            int alarmHour = ca.get(Calendar.HOUR_OF_DAY);
            int alarmMinute = ca.get(Calendar.MINUTE);

            if (nowHour == alarmHour && nowMinute == alarmMinute){
                tagResult.add(alarms.get(key));
            }
        }

        return tagResult;
    }

    /**
     * Returns the epoch milliseconds of today at hour:minute:00.000 in the default time zone.
     * Calendar is lenient by default, so out-of-range input rolls over: hour 25, minute 0 gives
     * 01:00 the next day, and checkAlarms then matches it at 01:00.
     */
    public long getTimeDiff(int hour, int minute) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long ring_time = calendar.getTimeInMillis();
        return ring_time;
    }

}
