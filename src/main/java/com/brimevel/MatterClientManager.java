/*
 * Keeps one process-wide pair of Matter controllers and the Android CHIP platform they share. The
 * platform is built once, from the first non-null context, and must exist before either controller
 * is created. Control uses mDeviceController, which is created lazily and replaced only on
 * request. Each commissioning builds a fresh mPairDeviceController and arms a main-thread timeout,
 * then either drives BLE (connect, discover services, request MTU, pair) or pairs directly by IP
 * address. Completion and timeout race on a shared flag, so the caller hears at most one of them,
 * and all mutable state is guarded by the instance lock.
 */
package com.brimevel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import chip.devicecontroller.AttestationInfo;
import chip.devicecontroller.CSRInfo;
import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ControllerParams;
import chip.devicecontroller.DeviceAttestationDelegate;
import chip.devicecontroller.NOCChainIssuer;
import chip.devicecontroller.NetworkCredentials;
import chip.platform.AndroidBleManager;
import chip.platform.AndroidChipPlatform;
import chip.platform.ChipMdnsCallbackImpl;
import chip.platform.DiagnosticDataProviderImpl;
import chip.platform.NsdManagerServiceBrowser;
import chip.platform.NsdManagerServiceResolver;
import chip.platform.PreferencesConfigurationManager;
import chip.platform.PreferencesKeyValueStoreManager;
import chip.setuppayload.SetupPayload;

import com.brimevel.modules.ControllerInfo;
import com.galrenex.matterhub.utils.ControllerUtility;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The Matter controllers of the React Native app: the one that controls commissioned nodes, and
 * the one that commissions a new node over BLE or IP, with the BLE connection it uses.
 */
public class MatterClientManager {
    private static final String TAG = "MatterClientManager";
    /**
     * Vendor id handed to every controller's params in createControllerParams.
     */
    private static final int VENDOR_ID = 4742;
    /**
     * Port used for IP commissioning in pairDeviceWithAddress.
     */
    private static final int MATTER_PORT = 5540;
    /**
     * Passed along with the attestation delegate of each commissioning controller.
     */
    private static final int ATTESTATION_FAILSAFE_SECONDS = 600;
    /**
     * One provider instance shared by every createControllerParams call.
     */
    private static final Provider BC = new BouncyCastleProvider();

    /**
     * What a commissioning reports, in the order it happens.
     */
    public interface MatterPairCallBack {
        /**
         * Fires at most once per commissioning, after the timeout in milliseconds passes with no
         * onCommissioningComplete, and never for a controller that has since been replaced.
         */
        void onCommissioningTimeout();

        void onCommissioningStatusUpdate(long nodeId, String stageName, int errorCode);

        /**
         * Reported at most once per commissioning, and never after onCommissioningTimeout has
         * fired for it.
         */
        void onCommissioningComplete(long nodeId, int errorCode);

        /**
         * The wifi and thread endpoint ids the controller reports are dropped; only the vendor and
         * product ids reach this.
         */
        void onReadCommissioningInfo(int vendorId, int productId);

        /**
         * Forwarded unchanged from the commissioning controller's NOCChainIssuer.
         */
        void onNOCChainGenerationNeeded(CSRInfo csrInfo, AttestationInfo attestationInfo);

        /**
         * Includes the commissioning controller that produced devicePointer, so the receiver does
         * not have to look it up.
         */
        void onDeviceAttestationCompleted(ChipDeviceController controller, long devicePointer,
                                          AttestationInfo attestationInfo, int errorCode);
    }

    /**
     * Lazily created by getInstance; all instance state lives on this one object.
     */
    private static MatterClientManager instance;

    /**
     * Main-looper handler used only for commissioning timeouts; removeCallbacksAndMessages(null)
     * on it cancels any pending timeout.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Application context remembered from the last non-null context, so useNewDeviceController can
     * build the platform without being given one.
     */
    private Context mContext;
    /**
     * Built once by getAndroidChipPlatform and never replaced; its BLE manager tracks the GATT
     * connection id.
     */
    private AndroidChipPlatform mAndroidPlatform;
    private ChipDeviceController mDeviceController;
    /**
     * The newest commissioning controller; callbacks from older ones compare themselves against it
     * and drop out.
     */
    private ChipDeviceController mPairDeviceController;
    /**
     * GATT link of the current BLE commissioning, with its id in the BLE manager below;
     * closeBluetoothGatt releases both together.
     */
    private BluetoothGatt mBluetoothGatt;
    private int mBleConnectionId;

    public static synchronized MatterClientManager getInstance() {
        if (instance == null) {
            instance = new MatterClientManager();
        }
        return instance;
    }

    /**
     * True once a control controller has been created and not cleared since.
     */
    public synchronized boolean deviceControllerInited() {
        return mDeviceController != null;
    }

    /**
     * Returns null until getDeviceController(context, info) or useNewDeviceController has run.
     */
    public synchronized ChipDeviceController getDeviceController() {
        return mDeviceController;
    }

    /**
     * The control controller, made from controllerInfo the first time; later infos are ignored
     * until useNewDeviceController or clearDeviceController.
     */
    public synchronized ChipDeviceController getDeviceController(Context context, ControllerInfo controllerInfo) {
        // Runs first so the JNI library and platform exist before the controller is constructed.
        getAndroidChipPlatform(context);
        if (mDeviceController == null) {
            mDeviceController = new ChipDeviceController(createControllerParams(controllerInfo));
        }
        return mDeviceController;
    }

    public synchronized void useNewDeviceController(ControllerInfo controllerInfo) {
        if (mDeviceController != null) {
            // The old controller's commissioning is shut down before its reference is replaced.
            mDeviceController.shutdownCommissioning();
        }
        // The stored context can only build the platform if an earlier call supplied a context.
        getAndroidChipPlatform(mContext);
        mDeviceController = new ChipDeviceController(createControllerParams(controllerInfo));
    }

    public synchronized void clearDeviceController() {
        if (mDeviceController != null) {
            mDeviceController.shutdownCommissioning();
        }
        // The next getDeviceController(context, info) builds a fresh controller.
        mDeviceController = null;
    }

    public synchronized ChipDeviceController getPairDeviceController() {
        return mPairDeviceController;
    }

    public synchronized void clearPairDeviceController() {
        // Cancels the pending timeout, so no onCommissioningTimeout arrives after clearing.
        mHandler.removeCallbacksAndMessages(null);
        // Nulling this makes late MTU callbacks of the BLE flow fail the controller identity check
        // and skip pairing.
        mPairDeviceController = null;
        closeBluetoothGatt();
    }

    public synchronized void closeBluetoothGatt() {
        if (mBluetoothGatt != null) {
            if (mAndroidPlatform != null) {
                // Unregisters the connection id first, so the BLE manager stops referring to the
                // GATT before it is closed.
                mAndroidPlatform.getBLEManager().removeConnection(mBleConnectionId);
            }
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Connects to the device over BLE, then commissions it onto the Wi-Fi network with the setup
     * code's PIN under nodeId (hex).
     */
    public synchronized void pairDeviceWithBLE(Context context, BluetoothDevice bluetoothDevice, SetupPayload setupPayload,
                                               ControllerInfo controllerInfo, String nodeId,
                                               NetworkCredentials networkCredentials, int timeout,
                                               MatterPairCallBack callBack) {
        // Parsed as unsigned hex, so "1A" gives 26 and "FFFFFFFFFFFFFFFF" gives -1 as a signed
        // long; non-hex text throws before anything is set up.
        final long deviceId = Long.parseUnsignedLong(nodeId, 16);
        // Replaces any earlier commissioning controller and re-arms the timeout before the
        // connection starts.
        final ChipDeviceController controller = newPairDeviceController(context, controllerInfo, timeout, callBack);
        final AndroidBleManager bleManager = mAndroidPlatform.getBLEManager();
        // CHIP's own GATT callback; every event below is forwarded to it first, so its BLE layer
        // sees the whole exchange.
        final BluetoothGattCallback chipCallback = bleManager.getCallback();
        // Drops any previous GATT link and its connection id before opening a new one.
        closeBluetoothGatt();
        // Direct connection (autoConnect false) over LE; the steps run in order: connect, discover
        // services, request MTU, then pair on the MTU result.
        mBluetoothGatt = bluetoothDevice.connectGatt(context, false, new BluetoothGattCallback() {
            // Stops a second MTU callback from starting a second pairing on the same link.
            private boolean paired;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                chipCallback.onConnectionStateChange(gatt, status, newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                chipCallback.onServicesDiscovered(gatt, status);
                // Pairing starts only from the MTU callback, so this request is what leads to it.
                gatt.requestMtu(247);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                chipCallback.onMtuChanged(gatt, mtu, status);
                synchronized (MatterClientManager.this) {
                    // Skips if this link has already paired, or if a newer commissioning or
                    // clearPairDeviceController has replaced this controller.
                    if (paired || controller != mPairDeviceController) {
                        return;
                    }
                    paired = true;
                    // Registers the GATT with the BLE manager; the returned id is kept for
                    // closeBluetoothGatt to remove.
                    mBleConnectionId = bleManager.addConnection(gatt);
                    Log.i(TAG, "pairDevice over BLE, connId " + mBleConnectionId);
                    // Uses the setup PIN from the payload and passes the network credentials to
                    // the controller.
                    controller.pairDevice(gatt, mBleConnectionId, deviceId, setupPayload.setupPinCode, null, networkCredentials);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                chipCallback.onCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                chipCallback.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                chipCallback.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                chipCallback.onDescriptorWrite(gatt, descriptor, status);
            }
        }, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Commissions the device found on the network at address, under the controller's node id.
     */
    public synchronized void pairDeviceWithAddress(Context context, String address, SetupPayload setupPayload,
                                                   ControllerInfo controllerInfo, int timeout,
                                                   MatterPairCallBack callBack) {
        // Creates and arms a fresh commissioning controller, the same way the BLE path does.
        ChipDeviceController controller = newPairDeviceController(context, controllerInfo, timeout, callBack);
        // The device is given the controller's own node id, parsed as unsigned hex.
        long deviceId = Long.parseUnsignedLong(controllerInfo.nodeid, 16);
        // The port is fixed at MATTER_PORT, and the payload's discriminator goes with the address.
        controller.pairDeviceWithAddress(deviceId, address, MATTER_PORT, setupPayload.discriminator,
                setupPayload.setupPinCode, null);
    }

    private ChipDeviceController newPairDeviceController(Context context, ControllerInfo controllerInfo, int timeout,
                                                         final MatterPairCallBack callBack) {
        getAndroidChipPlatform(context);
        // Cancels the previous commissioning's timeout before a new one is armed below.
        mHandler.removeCallbacksAndMessages(null);
        final ChipDeviceController controller = new ChipDeviceController(createControllerParams(controllerInfo));
        mPairDeviceController = controller;
        // Shared by completion and timeout; whichever sets it first under the lock wins, and the
        // other returns silently.
        final boolean[] done = {false};
        controller.setCompletionListener(new ChipDeviceController.CompletionListener() {
            @Override
            public void onConnectDeviceComplete() {
            }

            @Override
            public void onStatusUpdate(int status) {
            }

            @Override
            public void onPairingComplete(int errorCode) {
                // Only logged; the caller learns the result from onCommissioningComplete.
                Log.i(TAG, "onPairingComplete " + errorCode);
            }

            @Override
            public void onPairingDeleted(int errorCode) {
            }

            @Override
            public void onCommissioningComplete(long nodeId, int errorCode) {
                synchronized (MatterClientManager.this) {
                    if (done[0]) {
                        return;
                    }
                    done[0] = true;
                    // done already blocks the timeout; this also drops its queued message.
                    mHandler.removeCallbacksAndMessages(null);
                }
                // Called after releasing the lock, so the callback's work does not hold up other
                // manager calls.
                callBack.onCommissioningComplete(nodeId, errorCode);
            }

            @Override
            public void onReadCommissioningInfo(int vendorId, int productId, int wifiEndpointId, int threadEndpointId) {
                callBack.onReadCommissioningInfo(vendorId, productId);
            }

            @Override
            public void onCommissioningStatusUpdate(long nodeId, String stage, int errorCode) {
                callBack.onCommissioningStatusUpdate(nodeId, stage, errorCode);
            }

            @Override
            public void onNotifyChipConnectionClosed() {
            }

            @Override
            public void onCloseBleComplete() {
            }

            @Override
            public void onError(Throwable error) {
                // Errors are only logged; nothing here ends the commissioning or cancels the
                // timeout.
                Log.e(TAG, "commissioning error", error);
            }

            @Override
            public void onOpCSRGenerationComplete(byte[] csr) {
            }
        });
        controller.setNOCChainIssuer(new NOCChainIssuer() {
            @Override
            public void onNOCChainGenerationNeeded(CSRInfo csrInfo, AttestationInfo attestationInfo) {
                callBack.onNOCChainGenerationNeeded(csrInfo, attestationInfo);
            }
        });
        // Registers attestation handling with ATTESTATION_FAILSAFE_SECONDS; results go to the
        // callback together with this controller.
        controller.setDeviceAttestationDelegate(ATTESTATION_FAILSAFE_SECONDS, new DeviceAttestationDelegate() {
            @Override
            public void onDeviceAttestationCompleted(long devicePtr, AttestationInfo attestationInfo, int errorCode) {
                callBack.onDeviceAttestationCompleted(controller, devicePtr, attestationInfo, errorCode);
            }
        });
        // Delay is in milliseconds, so a timeout of 60000 fires a minute later unless completion
        // or a newer commissioning cancels it first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (MatterClientManager.this) {
                    // A stale timer from a replaced controller returns without reporting.
                    if (done[0] || controller != mPairDeviceController) {
                        return;
                    }
                    done[0] = true;
                }
                // Reported outside the lock, like completion.
                callBack.onCommissioningTimeout();
            }
        }, timeout);
        return controller;
    }

    /**
     * Stores the application context when one is given, falling back to the context itself, and
     * builds the platform once; the platform stays null while no context has ever been supplied.
     */
    private void getAndroidChipPlatform(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (mAndroidPlatform == null && mContext != null) {
            // The native library is loaded before any platform object is created.
            ChipDeviceController.loadJni();
            mAndroidPlatform = new AndroidChipPlatform(
                    new AndroidBleManager(),
                    new PreferencesKeyValueStoreManager(mContext),
                    new PreferencesConfigurationManager(mContext),
                    new NsdManagerServiceResolver(mContext),
                    new NsdManagerServiceBrowser(mContext),
                    new ChipMdnsCallbackImpl(),
                    new DiagnosticDataProviderImpl(mContext));
        }
    }

    /**
     * Copies the bridge ControllerInfo field by field into the utility's own ControllerInfo, then
     * converts it to params with the shared provider and VENDOR_ID.
     */
    private static ControllerParams createControllerParams(ControllerInfo info) {
        return ControllerUtility.Companion.controllerInfo2Params(
                new com.galrenex.matterhub.controllerInfo.ControllerInfo(info.nodeid, info.rcac, info.noc,
                        info.publicKey_base64, info.privateKey_base64, info.adminSubject, info.fabricId,
                        info.failsafeTimerSeconds, info.caseFailsafeTimerSeconds),
                BC, VENDOR_ID);
    }
}
