/*
 * Bridges a React Native app to a bound MQTT background service. connect starts and binds the
 * service, and once the binding arrives the module registers itself as the service's message
 * callback. subscribeToTopic and publishMessage pass their work to that service and settle their
 * promise from a listener. Incoming messages and connection changes come back through the callback
 * methods and are emitted to JavaScript as device events. Every call depends on the service
 * reference set on binding, so connect must run and the binding must complete before subscribing
 * or publishing.
 */
package com.veltaFen.react;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.veltaFen.MQTT.CKMQTTService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttActionListener;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;

public class MQTTModule extends ReactContextBaseJavaModule implements CKMQTTService.MessageReceiveCallBack{

  private static final String TAG = "MQTTModule";
  /**
   * Passed unchanged as the flags argument of bindService in connect.
   */
  private static final int MQTTSERVICE_BINDER_FLAG = 768;
  CKMQTTService mqttService;
  CKMQTTService.MyBinder myBinder;
  ReactApplicationContext mContext;
  /**
   * Links the Android binding to this module: the binder is cast to the service's own binder type
   * to reach the service instance.
   */
  private final ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // Until this runs, mqttService is null and subscribe and publish reject their promise.
      myBinder = (CKMQTTService.MyBinder) service;
      mqttService = myBinder.getService();
      mqttService.setCallBack(MQTTModule.this);
      Log.i(TAG, "ActivityA onServiceConnected");
    }
      @Override
      public void onServiceDisconnected(ComponentName name) {
        // Only logs; the mqttService reference set on connect is left as it was.
        Log.i("DemoLog", "ActivityA onServiceDisconnected");
      }
  };
  public MQTTModule(ReactApplicationContext context) {
    super(context);
    mContext = context;
  }

  @Override
  public String getName() {
    return "MQTTModule";
  }

  @ReactMethod
  public void connect(String url, String clientId, Promise promise) {
    // The broker URL and client id reach the service as the intent extras "host" and "clientId".
    Intent intent = new Intent(getReactApplicationContext(), CKMQTTService.class);
    intent.putExtra("host",url);
    intent.putExtra("clientId",clientId);
    // Binding and starting go through the current Activity; with no Activity neither happens, so
    // the service is never reached.
    if (getCurrentActivity() != null) {
      getCurrentActivity().bindService(intent, mServiceConnection, MQTTSERVICE_BINDER_FLAG);
      getCurrentActivity().startService(intent);
    }
    // Resolves at once, before binding or connecting has finished; the connection outcome reaches
    // JavaScript only through the connected or lost events.
    promise.resolve(null);
  }

  @ReactMethod
  public void subscribeToTopic(String clientId, String topic, ReadableMap config, Promise promise) {
    // Rejects the promise when the service is not yet bound.
    if (mqttService == null) {
      promise.reject("SERVICE_NOT_BOUND", "mqtt service is not bound yet");
      return;
    }
    // QoS defaults to 2 unless config has a "qos" key; for example, {qos: 1} subscribes at 1.
    int qos = 2;
    if (config.hasKey("qos")) {
      qos = config.getInt("qos");
    }
    // A false return means the service holds no client for clientId or the subscribe threw, and
    // the promise is rejected with "-1" at once; otherwise the listener settles it later.
    if (!mqttService.subscribeTopic(clientId,topic,qos,new MqttActionListener() {
      @Override
      public void onSuccess(IMqttToken asyncActionToken) {
        promise.resolve("Success");
      }

      @Override
      public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        promise.reject("-2","subscribe fail :" + exception.toString());
      }
    })) {
      promise.reject("-1", "not have this client");
    }
  }

  @ReactMethod
  public void publishMessage(String clientId, String topic, String message, ReadableMap config, Promise promise) {
    if (mqttService == null) {
      promise.reject("SERVICE_NOT_BOUND", "mqtt service is not bound yet");
      return;
    }
    // Follows the same pattern as subscribeToTopic. The whole config map goes to the service, and
    // a false return rejects with "-1" at once. Otherwise the listener later resolves with
    // "Success" or rejects with "-4" and the exception message.
    if (!mqttService.publishMessage(clientId,topic, message, config,new MqttActionListener() {
      @Override
      public void onSuccess(IMqttToken asyncActionToken) {
        promise.resolve("Success");
      }

      @Override
      public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        promise.reject("-4","Error Publishing: " + exception.getMessage());
      }
    })) {
      promise.reject("-1", "not have this client");
    }
  }

  /**
   * Emits eventName to JavaScript listeners; if the emitter module can't be obtained, the
   * exception is logged and the event is dropped without a retry.
   */
  public void sendEvent(String eventName, Object params) {
    DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;
    try {
      jsModule = mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    } catch (Exception e) {
      Log.i(TAG,"can not get emitter jsModule");
    }
    if (jsModule != null) {
      Log.i(TAG,"send emmit name :" + eventName + " object : " + params);
      jsModule.emit(eventName, params);
    }
  }

  @Override
  public void messageArrived(String clientId, String topic, MqttMessage message) {
    WritableMap event = Arguments.createMap();
    event.putString("clientId",clientId);
    event.putString("topic",topic);
    event.putString("message",new String(message.getPayload(), StandardCharsets.UTF_8));
    WritableMap config = Arguments.createMap();
    config.putInt("qos",message.getQos());
    MqttProperties properties = message.getProperties();
    WritableMap property = Arguments.createMap();
    property.putString("contentType", properties.getContentType());
    property.putBoolean("payloadFormat", properties.getPayloadFormat());
    WritableMap userProperty = Arguments.createMap();
    // User properties are flattened into a key-to-value map, so when two entries share a key, such
    // as ("k","a") then ("k","b"), only "b" remains.
    properties.getUserProperties().forEach(new Consumer<UserProperty>() {
      @Override
      public void accept(UserProperty entry) {
        userProperty.putString(entry.getKey(),entry.getValue());
      }
    });
    property.putMap("userProperty", userProperty);
    config.putMap("properties", property);
    event.putMap("config", config);
    sendEvent("receiveMQTTMessage", event);
  }

  @Override
  public void connectComplete(String clientId, boolean reconnect, String serverURI) {
    Log.i(TAG, "connectComplete :" +reconnect + " serverURI :" + serverURI);
    WritableMap event = Arguments.createMap();
    event.putString("clientId", clientId);
    event.putBoolean("reconnected", reconnect);
    event.putString("url", serverURI);
    sendEvent("RECEIVE_MQTT_CONNECTED_MESSAGE", event);
  }

  @Override
  public void connectionLost(String clientId, Throwable cause) {
    // When no cause is given, this fixed text is sent as errorMsg; otherwise the cause's
    // toString() replaces it.
    String errorMsg = "change wifi now";
    if (cause != null) {
      errorMsg = cause.toString();
    }
    Log.i(TAG, "connectionLost :" + errorMsg);
    WritableMap event = Arguments.createMap();
    event.putString("clientId", clientId);
    event.putString("errorMsg", errorMsg);
    sendEvent("RECEIVE_MQTT_LOST_MESSAGE", event);
  }
}
