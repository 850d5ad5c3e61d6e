/*
 * Keeps MQTT v5 async clients keyed by client id inside an Android Service. Each start intent
 * carrying host and clientId connects a client on its own thread, and the client is stored in the
 * map only after the connect completes. Bound callers get the service through MyBinder, set a
 * MessageReceiveCallBack, then subscribe and publish by client id. Arrivals, connect completions
 * and disconnects are forwarded to that callback tagged with the client id. The map is written by
 * connect threads and read by subscribeTopic, publishMessage and onDestroy, which disconnects
 * every stored client and then clears the map.
 */
package com.veltaFen.MQTT;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttActionListener;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.MqttSubscription;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;

public class CKMQTTService extends Service {

    public static final String TAG = "CKMQTTService";

    private MyBinder mBinder = new MyBinder();

    /**
     * A second successful connect with the same client id replaces the earlier entry in this map.
     */
    private final HashMap<String, MqttAsyncClient> mMqttClients = new HashMap<>();

    /**
     * Null until setCallBack is called; every forwarding site checks for null, so events that
     * arrive earlier are only logged.
     */
    private MessageReceiveCallBack mCallBack;

    public CKMQTTService() {
    }

    /**
     * Binding in-process hands out the service instance itself, so callers can call its public
     * methods directly.
     */
    public class MyBinder extends Binder {
        public CKMQTTService getService() {
            return CKMQTTService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void setCallBack(MessageReceiveCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Returns false when no connected client exists for clientId or when subscribe throws an
     * MqttException, which is logged.
     */
    public boolean subscribeTopic(String clientId, String topic, int qos, MqttActionListener actionListener) {
        Log.i(TAG, "ready to subscribeTopic " + topic + " for client " + clientId);
        // Clients appear only after their connect finished, so a subscribe issued before the
        // connect thread completes returns false.
        MqttAsyncClient client = mMqttClients.get(clientId);
        if (client == null) {
            Log.i(TAG, "subscribeTopic cant found client");
            return false;
        }
        try {
            // A true return only means the request was queued; the broker's answer reaches
            // actionListener.
            client.subscribe(new MqttSubscription(topic, qos)).setActionCallback(actionListener);
        } catch (MqttException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean publishMessage(String clientId, String topic,
                                  String message, ReadableMap options, MqttActionListener actionListener) {
        // These defaults, QoS 2 and not retained, apply when options lacks the matching key.
        int qos = 2;
        boolean retained = false;
        ReadableMap properties = null;
        MqttAsyncClient client = mMqttClients.get(clientId);
        if (client == null) {
            return false;
        }
        if (options != null) {
            if (options.hasKey("qos")) {
                qos = options.getInt("qos");
            }
            if (options.hasKey("retained")) {
                retained = options.getBoolean("retained");
            }
            if (options.hasKey("properties")) {
                properties = options.getMap("properties");
            }
        } else {
            // A null options map fails the publish even though defaults exist for every field.
            return false;
        }
        try {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setQos(qos);
            // getBytes encodes with the platform default charset.
            mqttMessage.setPayload(message.getBytes());
            mqttMessage.setRetained(retained);

            // The properties object is always attached; it stays empty when options has no
            // "properties" map.
            MqttProperties pub_prop = new MqttProperties();
            if (properties != null) {
                if (properties.hasKey("contentType")) {
                    pub_prop.setContentType(properties.getString("contentType"));
                } else {
                    // Missing keys default to a JSON content type and a payload format flag of
                    // true, which marks the payload as UTF-8 text.
                    pub_prop.setContentType("application/json");
                }
                if (properties.hasKey("payloadFormat")) {
                    pub_prop.setPayloadFormat(properties.getBoolean("payloadFormat"));
                } else {
                    pub_prop.setPayloadFormat(true);
                }
                ReadableMap userProperties = null;
                if (properties.hasKey("userProperty")) {
                    userProperties = properties.getMap("userProperty");
                }

                if (userProperties != null) {
                    Iterator<Map.Entry<String, Object>> iterator = userProperties.getEntryIterator();
                    ArrayList<UserProperty> list = new ArrayList<>();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> tmp = iterator.next();
                        Object value = tmp.getValue();
                        String name = tmp.getKey();
                        // Only string values become user properties; numbers, booleans and nested
                        // maps are silently skipped.
                        if (value.getClass().equals(String.class)) {
                            UserProperty userProperty = new UserProperty(name, (String) value);
                            list.add(userProperty);
                        }
                    }
                    // Example: userProperty {"a":"x"} on client "c1" yields [a=x, reqClientId=c1].
                    // A non-string reqClientId is dropped by the filter above and not replaced,
                    // because the key is still present.
                    if (!userProperties.hasKey("reqClientId")) {
                        list.add(new UserProperty("reqClientId", clientId));
                    }
                    pub_prop.setUserProperties(list);
                }


            }
            mqttMessage.setProperties(pub_prop);
            Log.i(TAG, "  publish a message : " + mqttMessage.toString());
            // The delivery outcome is reported to actionListener, not through the return value.
            client.publish(topic, mqttMessage).setActionCallback(actionListener);

        } catch (MqttException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Connects on a new thread so the blocking waitForCompletion stays off the caller's thread;
     * a failed connect is reported through connectionLost with its exception and the client is
     * never registered.
     */
    public void connect(String host, String clientId) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // In-memory persistence means in-flight QoS 1 and 2 state is lost if the process
                // dies.
                MemoryPersistence persistence = new MemoryPersistence();
                try {

                    MqttConnectionOptions options = new MqttConnectionOptions();
                    // Clean start with a session expiry of 0 makes the broker drop the session at
                    // disconnect, so subscriptions must be made again after every connect.
                    options.setCleanStart(true);
                    options.setSessionExpiryInterval(0L);

                    options.setKeepAliveInterval(60);

                    // Every client connects with the same fixed user name and password.
                    options.setUserName("app_dev_1");
                    options.setPassword("MQTT_PASSWORD_PLACEHOLDER".getBytes());


                    MqttAsyncClient client = new MqttAsyncClient(host, clientId, persistence);

                    client.setCallback(new MqttCallback() {
                        @Override
                        public void disconnected(MqttDisconnectResponse disconnectResponse) {
                            Log.i(TAG, "disconnected disconnectResponse:" + disconnectResponse.getReasonString());
                            if (mCallBack != null) {
                                // a server-initiated disconnect carries no exception
                                Throwable cause = disconnectResponse.getException() != null
                                        ? disconnectResponse.getException().getCause() : null;
                                // The callback gets the cause of the disconnect exception, not the
                                // exception itself, whereas the connect failure path below passes
                                // the MqttException directly.
                                mCallBack.connectionLost(clientId, cause);
                            }
                        }

                        @Override
                        public void mqttErrorOccurred(MqttException exception) {
                            Log.i(TAG, "mqttErrorOccurred exception:" + exception.getMessage());
                        }

                        @Override
                        public void messageArrived(String topic, MqttMessage message) throws Exception {
                            Log.i(TAG, "messageArrived topic:" + topic + " message " + message.toString());
                            if (mCallBack != null) {
                                // clientId is captured from connect, so the callback can tell
                                // which of several clients received the message.
                                mCallBack.messageArrived(clientId, topic, message);
                            }
                        }

                        @Override
                        public void deliveryComplete(IMqttToken token) {
                            // Only logs: the token's action callback stays the publisher's listener, which settles its promise.
                            Log.i(TAG, "deliveryComplete");
                        }

                        @Override
                        public void connectComplete(boolean reconnect, String serverURI) {
                            Log.i(TAG, "connectComplete serverURI:" + serverURI);
                            if (mCallBack != null) {
                                // reconnect is true when the library re-established a connection
                                // rather than this being the first one.
                                mCallBack.connectComplete(clientId, reconnect, serverURI);
                            }
                        }

                        @Override
                        public void authPacketArrived(int reasonCode, MqttProperties properties) {
                            Log.i(TAG, "authPacketArrived reasonCode:" + reasonCode);
                        }
                    });

                    Log.i(TAG, "Connecting to broker:" + host);

                    // Blocks this thread until the broker acknowledges or refuses, so the put
                    // below runs only for a connected client.
                    client.connect(options).waitForCompletion();
                    Log.i(TAG, "mqtt is Connected");

                    mMqttClients.put(clientId, client);
                } catch (MqttException e) {
                    Log.i(TAG, "reason " + e.getReasonCode());
                    Log.i(TAG, "msg " + e.getMessage());
                    Log.i(TAG, "loc " + e.getLocalizedMessage());
                    Log.i(TAG, "cause " + e.getCause());
                    Log.i(TAG, "excep " + e);
                    e.printStackTrace();
                    if (mCallBack != null) {
                        // A connect failure is reported as connectionLost, so callers see the same
                        // event for failure to connect and for loss of an existing connection.
                        mCallBack.connectionLost(clientId, e);
                    }
                }
            }
        };
        // A new thread runs for every call and no handle to it is kept, so a pending connect
        // cannot be cancelled.
        new Thread(runnable).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "mqtt start command");
        // START_STICKY can restart the service with a null intent, which carries no client to
        // connect.
        if (intent != null) {
            connect(intent.getStringExtra("host"), intent.getStringExtra("clientId"));
        }
        // START_STICKY asks the system to recreate the service after it is killed; clients stored
        // earlier are not restored.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "start IBinder");
        return mBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "start onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "start onDestroy");
        mMqttClients.forEach(new BiConsumer<String, MqttAsyncClient>() {
            @Override
            public void accept(String s, MqttAsyncClient mqttAsyncClient) {
                try {
                    // A quiesce timeout of 0 starts the disconnect without waiting for in-flight
                    // work to finish; the call returns a token and does not block.
                    mqttAsyncClient.disconnect(0L);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        });
        // Clearing the map after disconnecting leaves no references to closed clients.
        mMqttClients.clear();
        super.onDestroy();
    }

    /**
     * The service passes the client id as the first argument of connectComplete and
     * connectionLost, whatever the parameter names say.
     */
    public interface MessageReceiveCallBack {
        void connectComplete(String serverUri, boolean reconnect, String serverURI);

        void connectionLost(String serverUri, Throwable cause);

        void messageArrived(String clientId, String topic, MqttMessage message);
    }
}
