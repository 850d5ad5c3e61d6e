package com.belvezo.bluetooth.galrenex.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.belvezo.bluetooth.galrenex.BLEPairModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.veltaFen.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLE pairing of a device: one GATT connection, requests written as GalreNexBLEPacket frames, the
 * device's notifications decoded back into packets that settle the promise of their request.
 */
public class BLEPairController {
    private static final String TAG = "BLEPairController";
    /**
     * The standard descriptor through which a client turns a characteristic's notifications on.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Each write carries at most 20 bytes, the ATT payload at the default MTU of 23. A 45-byte
     * packet goes out as 20, 20 and 5.
     */
    private static final int MAX_WRITE_LENGTH = 20;
    private static final int SCAN_TIME = 5;

    public static final String EVENT_CONNECTION_STATE = "BLEPairConnectionState";
    public static final String EVENT_IP_STATUS = "BLEPairIpStatus";

    private static BLEPairController instance;

    private Context mContext;
    private BLEPairModule mEmitter;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Becomes CONNECTED only in onReady, after notifications are on, so send refuses requests
     * before replies can arrive.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    private Promise mConnectPromise;
    /**
     * At most one waiting promise per response cmd. A second request for the same response rejects
     * the first.
     */
    private final Map<Integer, Promise> mPending = new HashMap<>();
    private final List<GalreNexBLEPacket> mWifiList = new ArrayList<>();
    /**
     * GATT allows one outstanding write, so chunks go one at a time. mWriting is true while a
     * write is in flight, and onCharacteristicWrite sends the next chunk.
     */
    private final ArrayDeque<byte[]> mWriteQueue = new ArrayDeque<>();
    private boolean mWriting = false;

    public static synchronized BLEPairController getInstance() {
        if (instance == null) {
            instance = new BLEPairController();
        }
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setEmitter(BLEPairModule emitter) {
        mEmitter = emitter;
    }

    /**
     * Starts the connection; false when it cannot start. The promise resolves once the device's
     * notifications are on.
     */
    public synchronized boolean connectBLEDevice(String mac, Promise promise) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A false return leaves the promise untouched, so the caller must settle it.
        if (adapter == null || !adapter.isEnabled() || mContext == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        // Drops any earlier connection and its queued writes before opening the new one.
        closeGatt();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        mConnectPromise = promise;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        // autoConnect false makes one direct attempt. TRANSPORT_LE forces LE on dual-mode devices.
        mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        if (mGatt == null) {
            mConnectPromise = null;
            mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
            return false;
        }
        return true;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public synchronized void disConnect() {
        closeGatt();
        setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        rejectAll("disconnected");
    }

    /**
     * Rejects every waiting promise, a pending connect included, but keeps the connection open.
     */
    public synchronized void stopAllCommandCB() {
        rejectAll("stop all command");
    }

    public void blueToothAuth(String appCode, Promise promise) {
        send(GalreNexBLEPacket.createAuthenticationPacket(appCode), GalreNexBLEPacket.PDU_TYPE_CMD_AUTH_RSP, promise);
    }

    public void blueToothConfirmAuth(String authCode, Promise promise) {
        send(GalreNexBLEPacket.createConfirmAuthPacket(authCode), GalreNexBLEPacket.PDU_TYPE_CMD_AUTH_CONFIRM_RSP, promise);
    }

    public void scanWifiList(int scanType, Promise promise) {
        synchronized (this) {
            // Cleared before the request so a new scan does not keep the last scan's entries.
            mWifiList.clear();
        }
        // The promise waits for SCAN_WIFI_END, not for each entry.
        send(GalreNexBLEPacket.createScanWifiEndPacket(GalreNexBLEPacket.SCAN_HIDDEN_WIFI, scanType, SCAN_TIME),
                GalreNexBLEPacket.PDU_TYPE_CMD_SCAN_WIFI_END, promise);
    }

    public synchronized int getWifiListSize() {
        return mWifiList.size();
    }

    public void connectWifi(String bssid, String password, int connected, Promise promise) {
        send(GalreNexBLEPacket.createConnectWifiPacket(GalreNexBLEPacket.transBssidString2Byte(bssid), password, connected),
                GalreNexBLEPacket.PDU_TYPE_CMD_CONNECT_WIFI_RSP, promise);
    }

    public void connectWifiBySsid(String ssid, String password, int connected, Promise promise) {
        send(GalreNexBLEPacket.createConnectWifiBySSIDPacket(ssid, password, connected),
                GalreNexBLEPacket.PDU_TYPE_CMD_CONNECT_WIFI_RSP, promise);
    }

    public void getDeviceInfo(Promise promise) {
        send(GalreNexBLEPacket.createGetDeviceInfoPacket(), GalreNexBLEPacket.PDU_TYPE_CMD_GET_DEVICE_INFO_RSP, promise);
    }

    public void postNetInfo(String url, String userApikey, Promise promise) {
        send(GalreNexBLEPacket.createPostNetInfoPacket(url, userApikey), GalreNexBLEPacket.PDU_TYPE_CMD_POST_SEVER_INFO_RSP, promise);
    }

    private synchronized void send(GalreNexBLEPacket packet, int responseCmd, Promise promise) {
        // Rejected at once and nothing is queued.
        if (mGatt == null || mWriteCharacteristic == null || mConnectionState != BluetoothProfile.STATE_CONNECTED) {
            promise.reject("not connected");
            return;
        }
        Promise previous = mPending.put(responseCmd, promise);
        if (previous != null) {
            previous.reject("replaced by a new request");
        }
        byte[] bytes = packet.getBytes();
        // The packet is split into chunks of at most MAX_WRITE_LENGTH and queued behind any chunks
        // already waiting.
        for (int i = 0; i < bytes.length; i += MAX_WRITE_LENGTH) {
            mWriteQueue.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + MAX_WRITE_LENGTH)));
        }
        writeNext();
    }

    private synchronized void writeNext() {
        if (mWriting || mWriteQueue.isEmpty() || mGatt == null || mWriteCharacteristic == null) {
            return;
        }
        mWriteCharacteristic.setValue(mWriteQueue.poll());
        // A false return means no onCharacteristicWrite will follow. The rest of the queue is
        // dropped and every waiter rejected.
        mWriting = mGatt.writeCharacteristic(mWriteCharacteristic);
        if (!mWriting) {
            LogUtil.e(TAG, "writeCharacteristic failed");
            mWriteQueue.clear();
            rejectAll("write failed");
        }
    }

    /**
     * Called from the GATT callback thread. It is synchronized with send and with the other
     * callbacks.
     */
    private synchronized void onPacket(GalreNexBLEPacket packet) {
        int cmd = packet.getCmdId();
        switch (cmd) {
            case GalreNexBLEPacket.PDU_TYPE_CMD_AUTH_RSP:
                resolve(cmd, packet.getDeviceCode());
                break;
            case GalreNexBLEPacket.PDU_TYPE_CMD_AUTH_CONFIRM_RSP:
                resolve(cmd, packet.getAuthState());
                break;
            case GalreNexBLEPacket.PDU_TYPE_CMD_SCAN_WIFI_RSP:
                // Entries pile up here until SCAN_WIFI_END and resolve nothing on their own.
                mWifiList.add(packet);
                break;
            case GalreNexBLEPacket.PDU_TYPE_CMD_SCAN_WIFI_END:
                WritableArray list = Arguments.createArray();
                for (GalreNexBLEPacket wifi : mWifiList) {
                    WritableMap map = Arguments.createMap();
                    map.putString("ssid", wifi.getSsid());
                    map.putString("bssid", GalreNexBLEPacket.getMacAddress(wifi.getBssid()));
                    map.putInt("authMode", wifi.getAuthMode());
                    map.putInt("rssi", wifi.getRssi());
                    map.putInt("connected", wifi.getConnected());
                    list.pushMap(map);
                }
                // The list stays until the next scan, so getWifiListSize still reports it.
                resolve(cmd, list);
                break;
            case GalreNexBLEPacket.PDU_TYPE_CMD_CONNECT_WIFI_RSP:
                resolve(cmd, packet.getConnectApStatus());
                break;
            // Not tied to any request. The status goes to JS as an event.
            case GalreNexBLEPacket.PDU_TYPE_CMD_GET_IP_RSP:
                if (mEmitter != null) {
                    mEmitter.sendJSEvent(EVENT_IP_STATUS, packet.getIpStatus());
                }
                break;
            case GalreNexBLEPacket.PDU_TYPE_CMD_GET_DEVICE_INFO_RSP:
                WritableMap info = Arguments.createMap();
                info.putString("deviceid", packet.getDeviceid());
                info.putString("apikey", packet.getApikey());
                info.putString("chipid", packet.getChipid());
                resolve(cmd, info);
                break;
            case GalreNexBLEPacket.PDU_TYPE_CMD_POST_SEVER_INFO_RSP:
                resolve(cmd, packet.getPostNetInfoStatus());
                break;
            default:
                LogUtil.e(TAG, "unhandled cmd_id:" + cmd);
                break;
        }
    }

    /**
     * The caller holds the lock. A reply with no waiting promise is dropped.
     */
    private void resolve(int responseCmd, Object value) {
        Promise promise = mPending.remove(responseCmd);
        if (promise != null) {
            promise.resolve(value);
        }
    }

    /**
     * The caller holds the lock. A pending connect fails too.
     */
    private void rejectAll(String message) {
        for (Promise promise : mPending.values()) {
            promise.reject(message);
        }
        mPending.clear();
        if (mConnectPromise != null) {
            mConnectPromise.reject(message);
            mConnectPromise = null;
        }
    }

    /**
     * mGatt becomes null after close, so late callbacks from the old connection fail the gatt !=
     * mGatt check.
     */
    private void closeGatt() {
        mWriteQueue.clear();
        mWriting = false;
        mWriteCharacteristic = null;
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }

    private void setConnectionState(int state) {
        mConnectionState = state;
        if (mEmitter != null) {
            mEmitter.sendJSEvent(EVENT_CONNECTION_STATE, state);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.i(TAG, "onConnectionStateChange status:" + status + ", newState:" + newState);
            synchronized (BLEPairController.this) {
                // Callbacks from a closed or replaced connection are ignored.
                if (gatt != mGatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The state stays CONNECTING until services are found and notifications are
                    // enabled.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    closeGatt();
                    setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
                    rejectAll("disconnected");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            synchronized (BLEPairController.this) {
                if (gatt != mGatt) {
                    return;
                }
                BluetoothGattCharacteristic write = null;
                BluetoothGattCharacteristic notify = null;
                for (BluetoothGattService service : gatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        int properties = characteristic.getProperties();
                        // Takes the first writable and the first notifying characteristic across
                        // all services, in discovery order.
                        if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                            write = characteristic;
                        }
                        if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            notify = characteristic;
                        }
                    }
                }
                // A failed discovery or a missing characteristic tears the connection down and
                // rejects the connect promise.
                if (status != BluetoothGatt.GATT_SUCCESS || write == null || notify == null) {
                    LogUtil.e(TAG, "no pairing characteristics, status:" + status);
                    disConnect();
                    return;
                }
                mWriteCharacteristic = write;
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                // With no config descriptor there is nothing to write, so the connection is ready
                // at once.
                if (descriptor == null) {
                    onReady();
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            synchronized (BLEPairController.this) {
                // Ready whatever status the descriptor write reported.
                if (gatt == mGatt) {
                    onReady();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BLEPairController.this) {
                // Frees the single write slot before deciding whether to send the next chunk.
                mWriting = false;
                // A lost chunk breaks its frame, so the rest of the queue is dropped too.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    LogUtil.e(TAG, "onCharacteristicWrite status:" + status);
                    mWriteQueue.clear();
                    rejectAll("write failed");
                    return;
                }
                writeNext();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // One notification can decode to zero or more packets, each handled in order.
            for (GalreNexBLEPacket packet : GalreNexBLEPacket.decodePacket(characteristic.getValue())) {
                onPacket(packet);
            }
        }
    };

    /**
     * The caller holds the lock. This is the only place the state becomes CONNECTED.
     */
    private void onReady() {
        setConnectionState(BluetoothProfile.STATE_CONNECTED);
        if (mConnectPromise != null) {
            mConnectPromise.resolve(true);
            mConnectPromise = null;
        }
    }
}
