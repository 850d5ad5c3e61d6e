/*
 * Posts local notifications on behalf of JavaScript. The constructor creates the high-importance
 * channel named important on Android 8.0 and later. createNoticePush builds each notification on
 * that channel with a broadcast PendingIntent aimed at NoticeHandleBroadcast, so a tap delivers
 * the intent to that receiver. A static counter supplies both the request code and the
 * notification id.
 */
package com.veltaFen.react;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.veltaFen.R;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

@ReactModule(name = "AndroidReactModule")
public class NoticePushModule extends ReactContextBaseJavaModule {

    private String TAG = this.getClass().getSimpleName();

    public static final String MODULE_NAME = "NoticePushModule";

    private NotificationManager notificationManager;

    private ReactApplicationContext reactContext;

    /**
     * Static, so numbering continues across module instances. It starts at 0, so the first
     * notification gets id 1.
     */
    private static int count;

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public NoticePushModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);

        this.reactContext = reactApplicationContext;
        notificationManager = (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // 兼容Android 8.0以上必须设置NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications are posted with this channel id, so on these versions the channel must
            // exist before createNoticePush runs.
            NotificationChannel channel = new NotificationChannel("important", "Important", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Does nothing if either the context or the notification service is missing.
     */
    @ReactMethod
    public void createNoticePush(String title, String body){

        //发送推送接口
        if (reactContext != null && notificationManager != null) {
            //消息点击跳转模拟点击广播接收者
            Intent intent = new Intent(reactContext, NoticeHandleBroadcast.class);
            // count is incremented for each notification, so every notification gets its own
            // request code and id and does not replace the previous
            // notification.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(reactContext, ++count, intent,PendingIntent.FLAG_UPDATE_CURRENT);
            // The same PendingIntent serves as both the tap action and the full-screen intent.
            // Auto-cancel removes the notification once it is tapped.
            Notification notification = new NotificationCompat.Builder(reactContext, "important")
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(16)
                    .setContentIntent(pendingIntent)
                    .setFullScreenIntent(pendingIntent, true)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setAutoCancel(true)
                    .build();
            // Reusing the count just incremented keeps the notification id in step with the
            // PendingIntent request code.
            notificationManager.notify(count, notification);
        }
    }

    /**
     * A failed emitter lookup is logged and the event is dropped.
     */
    private void sendEvent(String eventName, Object params) {

        DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;

        try {
            jsModule = getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        } catch (Exception e) {
            Log.i(TAG, "can not get emitter jsModule");
        }
        if (jsModule != null) {
            Log.i(TAG, "send emmit name :" + eventName + " object : " + params);
            jsModule.emit(eventName, params);
        }
    }
}
