/*
 * Bridges JavaScript to a Matter device controller: finding a device over BLE or mDNS,
 * commissioning it over BLE or an IP address, then reading attributes, sending commands and
 * subscribing to reports. Controllers live in the MatterClientManager singleton. Pairing uses its
 * pairing controller. Control uses its default controller, after startMatterControlCommand turns a
 * node id into a connected device pointer. Results return through promises, while progress,
 * certificate requests and reports go out as events via sendEvent. During commissioning,
 * JavaScript answers REQUEST_DEVICE_NOC_WITH_CSR_EVENT by calling onNOCChainGeneration.
 */
package com.brimevel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import chip.devicecontroller.AttestationInfo;
import chip.devicecontroller.CSRInfo;
import chip.devicecontroller.ChipClusters;
import chip.devicecontroller.ChipClusters.AdministratorCommissioningCluster;
import chip.devicecontroller.ChipClusters.BridgedDeviceBasicInformationCluster;
import chip.devicecontroller.ChipClusters.ColorControlCluster;
import chip.devicecontroller.ChipClusters.DefaultClusterCallback;
import chip.devicecontroller.ChipClusters.DescriptorCluster;
import chip.devicecontroller.ChipClusters.DescriptorCluster.ClientListAttributeCallback;
import chip.devicecontroller.ChipClusters.DescriptorCluster.DeviceTypeListAttributeCallback;
import chip.devicecontroller.ChipClusters.DescriptorCluster.PartsListAttributeCallback;
import chip.devicecontroller.ChipClusters.DescriptorCluster.ServerListAttributeCallback;
import chip.devicecontroller.ChipClusters.GroupKeyManagementCluster;
import chip.devicecontroller.ChipClusters.GroupsCluster;
import chip.devicecontroller.ChipClusters.GroupsCluster.AddGroupResponseCallback;
import chip.devicecontroller.ChipClusters.IntegerAttributeCallback;
import chip.devicecontroller.ChipClusters.LevelControlCluster;
import chip.devicecontroller.ChipClusters.LongAttributeCallback;
import chip.devicecontroller.ChipClusters.OccupancySensingCluster;
import chip.devicecontroller.ChipClusters.OnOffCluster;
import chip.devicecontroller.ChipClusters.RelativeHumidityMeasurementCluster;
import chip.devicecontroller.ChipClusters.SwitchCluster;
import chip.devicecontroller.ChipClusters.TemperatureMeasurementCluster;
import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ChipStructs.DescriptorClusterDeviceTypeStruct;
import chip.devicecontroller.ChipStructs.GroupKeyManagementClusterGroupKeyMapStruct;
import chip.devicecontroller.ChipStructs.GroupKeyManagementClusterGroupKeySetStruct;
import chip.devicecontroller.ControllerParams;
import chip.devicecontroller.GetConnectedDeviceCallbackJni;
import chip.devicecontroller.InvokeCallback;
import chip.devicecontroller.NetworkCredentials;
import chip.devicecontroller.OpenCommissioningCallback;
import chip.devicecontroller.ReportCallback;
import chip.devicecontroller.ResubscriptionAttemptCallback;
import chip.devicecontroller.SubscriptionEstablishedCallback;
import chip.devicecontroller.UnpairDeviceCallback;
import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ChipEventPath;
import chip.devicecontroller.model.InvokeElement;
import chip.devicecontroller.model.NodeState;
import chip.setuppayload.SetupPayload;
import chip.setuppayload.SetupPayloadParser;
import chip.setuppayload.SetupPayloadParser.UnrecognizedQrCodeException;
import chip.tlv.AnonymousTag;
import chip.tlv.ContextSpecificTag;
import chip.tlv.TlvWriter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.brimevel.MatterClientManager.MatterPairCallBack;
import com.brimevel.managers.MatterBLEManager;
import com.brimevel.managers.MatterMDNSManager;
import com.brimevel.modules.ControllerInfo;
import com.brimevel.modules.DeviceInfo;
import java.util.Base64;
import com.galrenex.matterhub.utils.CsrUtility;
import com.brimevel.utils.ParseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.json.JSONException;
import org.json.JSONObject;

import static com.brimevel.tlv.TlvUnsignedTypeWriterKt.putUInt;
import static com.brimevel.utils.ParseUtil.AttestationInfo2String;
import static com.brimevel.utils.ParseUtil.CSRInfo2String;
import static com.brimevel.utils.ParseUtil.SetupPayload2String;
import static com.brimevel.utils.ParseUtil.byteArr2MACHexString;
import static com.brimevel.utils.ParseUtil.convertJsonToMap;
import static com.brimevel.utils.ParseUtil.hexString2Long;
import static com.brimevel.utils.ParseUtil.intArray2ByteArray;

/**
 * React Native module registered as "Matter". Most of its methods return before their promise
 * settles, which happens later when a Matter callback fires.
 */
@ReactModule(name = MatterModule.NAME)
public class MatterModule extends ReactContextBaseJavaModule {
  public static final String NAME = "Matter";
  private static final String TAG = "MatterModule";

  /**
   * Scanners from the most recent searchMatterDevice call. Each search replaces both, and
   * stopSearchMatterDevice stops only these latest instances. Both stay null until the first
   * search.
   */
  MatterBLEManager bleManager = null;
  MatterMDNSManager mdnsManager = null;

  /**
   * Identity protection key handed to the controller as its UTF-8 bytes in onNOCChainGeneration.
   * Changing it changes the IPK passed with every certificate set installed there.
   */
  private static final String IPK_VALUE = "temporary ipk 01";
  private static final int TEST_NODE_ID = 1;
  private static final int SCAN_TIME_OUT = 30000; // 扫描设备的超时时间
  /**
   * 180000 ms is three minutes. It is the default commissioning timeout in both pairing methods
   * when connectParams has no "timeout" key.
   */
  private static final int PAIR_TIME_OUT = 180000; // 配网的超时时间

  /**
   * Interaction-model timeout for custom command invokes: 2 * 1000 = 2000 ms.
   */
  private static final int IM_TIMEOUT_MS = 2 * 1000;
  /**
   * Passed as the timed-request timeout of every custom invoke made by invokeCustomClusterCommand.
   */
  private static final int TIMED_REQUEST_TIMEOUT_MS = 0;

  // constants events
  private static final String ON_COMMISSIONING_STATUS_UPDATE_EVENT =
      "ON_COMMISSIONING_STATUS_UPDATE_EVENT";
  /**
   * Event names are the literal strings JavaScript listens for on the device event emitter.
   * Renaming one means its listeners no longer receive it.
   */
  private static final String ON_READ_COMMISSIONING_INFO_EVENT = "ON_READ_COMMISSIONING_INFO_EVENT";
  /**
   * Carries the controller node id and the Base64 CSR. Commissioning continues through
   * onNOCChainGeneration, which hands the returned certificates to the pairing controller.
   */
  private static final String REQUEST_DEVICE_NOC_WITH_CSR_EVENT =
      "REQUEST_DEVICE_NOC_WITH_CSR_EVENT";
  private static final String CASE_SESSION_DISCONNECTED = "CASE_SESSION_DISCONNECTED";
  /**
   * Emitted for each subscription report with the device pointer and the endpoint states built by
   * ParseUtil.nodeState2WriteMap.
   */
  private static final String ALL_CLUSTER_CHANGE_EVENT = "ALL_CLUSTER_CHANGE_EVENT";
  /**
   * Emitted for each on/off report after the first, tagged with the listener id that the first
   * report resolved.
   */
  private static final String ONOFF_CLUSTER_CHANGE_EVENT = "ONOFF_CLUSTER_CHANGE_EVENT";

  /**
   * The payload has "subscribed" true once a subscription is established and false on each
   * resubscription attempt, with the details under "data".
   */
  private static final String SUBSCRIBE_STATE_CHANGED = "SUBSCRIBE_STATE_CHANGED";
  /**
   * Emitted when device attestation completes. It carries the device pointer and, when attestation
   * info is present, the Base64 DAC and PAI plus the PAI's AKID.
   */
  private static final String PAA_CHECK = "PAA_CHECK";
  private static final String SPEC = "secp256r1";
  private static final Provider BC = new BouncyCastleProvider();

  /**
   * Next on/off listener id, shared by all registerOnOffListener calls on this module. It starts
   * at 1; each first report takes the current value and increments it.
   */
  long lastListenerIndex = 1;

  public MatterModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Creates an ECDSA key pair and a CSR through CsrUtility. Resolves a map with the Base64 public
   * key, the Base64 private key and the CSR string exactly as CsrUtility returns it. Any exception
   * rejects with code "-1" and a fixed message.
   */
  @ReactMethod
  public void createKeyPairAndCSR(Promise promise) {
    try {
      KeyPair keyPair = CsrUtility.Companion.createECDSAKeyPair(false);
      String csr = CsrUtility.Companion.generateCsr(false, keyPair.getPublic(), keyPair.getPrivate());
      WritableMap writableMap = Arguments.createMap();
      writableMap.putString("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
      writableMap.putString("privateKey", Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
      writableMap.putString("csr", csr);
      promise.resolve(writableMap);
    } catch (Exception e) {
      promise.reject("-1", "can not create keypair");
    }
  }

  /**
   * Looks for the device described by a QR or manual code by starting a BLE scan and, unless
   * onlyForBLE is set, an mDNS browse. The promise resolves with whichever finds a device first: a
   * "gatt" map with mac and name, or an "address" map with the address and TXT record.
   */
  @ReactMethod
  public void searchMatterDevice(String qrcode, ReadableMap connectParams, Promise promise) {
    Log.i(TAG, "searchMatterDevice start");
    boolean isQrCode = true;
    boolean onlyForBle = false;
    // Any codeType other than "qrcode" switches parsing to the manual entry code. A missing key
    // keeps QR parsing.
    if (connectParams.hasKey("codeType")
        && !Objects.equals(connectParams.getString("codeType"), "qrcode")) {
      isQrCode = false;
    }
    if (connectParams.hasKey("timeout")) {
      connectParams.getInt("timeout");
    }
    // onlyForBLE true skips the mDNS browse, so only the BLE scan can resolve the promise.
    if (connectParams.hasKey("onlyForBLE") && connectParams.getBoolean("onlyForBLE")) {
      onlyForBle = true;
    } else {
      onlyForBle = false;
    }

    //根据二维码获取扫描参数
    Log.i(TAG, "searchMatterDevice : " + isQrCode);
    // A code that fails to parse gives null and rejects with "257" before any scan starts.
    SetupPayload setupPayload = getSetupPayloadFromCode(qrcode, isQrCode);
    if (setupPayload == null) {
      promise.reject("257", "invalid setupPayload");
      return;
    }
    // 只回调第一个找到的设备
    Promise[] pendingPromise = {promise};

    // Fresh scanner instances replace those of any earlier search, so stopSearchMatterDevice acts
    // only on this search.
    bleManager = new MatterBLEManager();
    mdnsManager = new MatterMDNSManager();

    // The payload's discriminator and its hasShortDiscriminator flag are passed to the BLE
    // manager's scan.
    bleManager.getBluetoothDevice(
        getReactApplicationContext(),
        setupPayload.discriminator,
        setupPayload.hasShortDiscriminator,
        new MatterBLEManager.GetBluetoothDeviceCallBack() {
          @Override
          public void onReceiveBleDevice(int code, BluetoothDevice bluetoothDevice) {
            // A nonzero scan code rejects with that code as a string; for example, code 5 becomes
            // "5".
            if (code != 0) {
              promise.reject(code + "", "scan ble device fail");
              return;
            }
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("type", "gatt");
            // With a null device the map still resolves, holding only "type".
            if (bluetoothDevice != null) {
              writableMap.putString("mac", bluetoothDevice.getAddress());
              writableMap.putString("name", bluetoothDevice.getName());
            }
            // The shared one-element slot is nulled after the first resolve. A device found later
            // by either scanner therefore does not resolve again.
            if (pendingPromise[0] != null) {
              pendingPromise[0].resolve(writableMap);
              pendingPromise[0] = null;
            }
          }
        });

    // The mDNS browse receives the whole setup payload rather than only the discriminator.
    if (!onlyForBle) {
      mdnsManager.getMDNSDevice(
          getReactApplicationContext(),
          setupPayload,
          new MatterMDNSManager.GetMDNSDeviceCallBack() {
            @Override
            public void onReceiveMDNSDevice(
                int code, String address, WritableMap textRecord) {
              if (code != 0) {
                promise.reject(code + "", "scan mdns device fail");
                return;
              }
              // address and textRecord are passed through from the mDNS manager unchanged.
              WritableMap writableMap = Arguments.createMap();
              writableMap.putString("type", "address");
              writableMap.putString("address", address);
              writableMap.putMap("textRecord", textRecord);

              if (pendingPromise[0] != null) {
                pendingPromise[0].resolve(writableMap);
                pendingPromise[0] = null;
              }
            }
          });
    }
  }

  /**
   * Stops the scanners of the last search. Before any search both fields are null and this does
   * nothing. No promise is settled here.
   */
  @ReactMethod
  public void stopSearchMatterDevice() {
    if (bleManager != null) {
      bleManager.stopScan();
    }
    if (mdnsManager != null) {
      mdnsManager.stopScan(getReactApplicationContext());
    }
  }

  /**
   * Commissions a device over BLE onto the fabric described by controllerInfoMap and joins it to
   * the Wi-Fi network in connectParams.wifiMessage. The promise settles on completion or timeout,
   * and progress, vendor/product info, CSR requests and attestation results are emitted as events
   * in between. Rejection codes: 264 for no wifiMessage, 258 for bad controller info, 257 for a
   * bad code, and 261 for any exception while starting.
   */
  @ReactMethod
  public void pairDeviceWithBLE(String code,
                                ReadableMap controllerInfoMap,
                                String deviceNodeID,
                                ReadableMap connectParams,
                                Promise promise) {
    Log.i(TAG, "pairDeviceWithBLE"
    + " deviceNodeID: " + deviceNodeID);

    boolean isQrCode = true;
    int timeOut = PAIR_TIME_OUT;

    // Codes default to QR; any other codeType value selects the manual entry parser.
    if (connectParams.hasKey("codeType")) {
      if (!Objects.equals(connectParams.getString("codeType"), "qrcode")) {
        isQrCode = false;
      }
    }
    // A caller timeout replaces the three-minute default and is handed to the client manager as
    // is.
    if (connectParams.hasKey("timeout")) {
      timeOut = connectParams.getInt("timeout");
    }
    String mac = null;
    if (connectParams.hasKey("mac")) {
      mac = connectParams.getString("mac");
    }
    // Checked before the controller info and code are parsed, so a missing wifiMessage rejects
    // first even when those are also bad.
    if (!connectParams.hasKey("wifiMessage")) {
      promise.reject("264", "invalid wifi message");
      return;
    }

    ReadableMap wifiMessage = connectParams.getMap("wifiMessage");
    // Only the ssid and password keys of wifiMessage are used to build the Wi-Fi credentials.
    NetworkCredentials networkCredentials = NetworkCredentials.forWiFi(
        new NetworkCredentials.WiFiCredentials(wifiMessage.getString("ssid"),
            wifiMessage.getString("password")));

    ControllerInfo controllerInfoObj;
    try {
      // Failure to build ControllerInfo rejects with the exception's message under code "258".
      controllerInfoObj = ControllerInfo.CreateControllerInfo(controllerInfoMap);
    } catch (Exception e) {
      promise.reject("258", e.getLocalizedMessage());
      return;
    }
    SetupPayload setupPayload = getSetupPayloadFromCode(code, isQrCode);
    if (setupPayload == null) {
      promise.reject("257", "invalid setupPayload");
      return;
    }
    // mac stays null when connectParams has no "mac" key. This lookup is inside the try block
    // below.
    try {
      // The device comes from the MAC address given in connectParams. It is handed, with the
      // payload, credentials and timeout, to the shared client manager, which reports back through
      // the callback below.
      BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
      MatterClientManager.getInstance().pairDeviceWithBLE(getReactApplicationContext(),
          bluetoothDevice, setupPayload, controllerInfoObj, deviceNodeID, networkCredentials,
          timeOut,
          new MatterPairCallBack() {
            // On timeout the promise rejects with "259" and the manager's pairing controller is
            // cleared.
            @Override
            public void onCommissioningTimeout() {
              Log.w(TAG, "pairDeviceWithBLE onCommissioningTimeout deviceNodeID: " + deviceNodeID);
              promise.reject("259", "matter pair timeout");
              MatterClientManager.getInstance().clearPairDeviceController();
            }

            // Each stage report becomes an ON_COMMISSIONING_STATUS_UPDATE_EVENT with the stage
            // name and error code; the nodeId argument is not forwarded.
            @Override
            public void onCommissioningStatusUpdate(long nodeId, String stageName, int errorCode) {
              Log.w(TAG, "pairDeviceWithBLE onCommissioningStatusUpdate stage: " + stageName
              + ",errorCode:" + errorCode);
              WritableMap map = Arguments.createMap();
              map.putString("stage", stageName);
              map.putInt("errorCode", errorCode);
              sendEvent(ON_COMMISSIONING_STATUS_UPDATE_EVENT, map);
            }

            // The pairing controller is cleared before settling, whatever the result. Error code 0
            // resolves with 0, and any other value rejects with the code as a string; for example,
            // 50 becomes "50".
            @Override
            public void onCommissioningComplete(long nodeId, int errorCode) {
              Log.w(TAG, "pairDeviceWithBLE onCommissioningComplete deviceNodeID: " + deviceNodeID);
              MatterClientManager.getInstance().clearPairDeviceController();
              // 0 错误码表示成功
              if (errorCode != 0) {
                Log.i(TAG, "pairDeviceWithBLE onCommissioningComplete promise.reject");
                promise.reject(errorCode + "", "onCommissioningComplete callback");
              } else {
                Log.i(TAG, "pairDeviceWithBLE onCommissioningComplete promise.resolve");
                promise.resolve(errorCode);
              }
            }

            // Forwards the device's vendor and product ids as ON_READ_COMMISSIONING_INFO_EVENT.
            @Override
            public void onReadCommissioningInfo(int vendorId, int productId) {
              Log.i(TAG, "onReadCommissioningInfo vendorId : " + vendorId
              + " productId: " + productId);
              WritableMap map = Arguments.createMap();
              map.putInt("vendorId", vendorId);
              map.putInt("productId", productId);
              sendEvent(ON_READ_COMMISSIONING_INFO_EVENT, map);
            }

            // The device CSR is sent to JavaScript Base64 encoded. The signed chain comes back
            // through onNOCChainGeneration, which gives it to the pairing controller.
            @Override
            public void onNOCChainGenerationNeeded(
                CSRInfo csrInfo, AttestationInfo attestationInfo) {
              Log.i(TAG, "onNOCChainGenerationNeeded : " + CSRInfo2String(csrInfo)
              + " AttestationInfo " + AttestationInfo2String(attestationInfo));
              WritableMap map = Arguments.createMap();
              // nodeid is the controller info's node id, not the nodeId of the device being
              // commissioned.
              map.putString("nodeid", controllerInfoObj.nodeid);
              map.putString("csr", Base64.getEncoder().encodeToString(csrInfo.getCSR()));
              sendEvent(REQUEST_DEVICE_NOC_WITH_CSR_EVENT, map);
            }

            // PAA_CHECK carries the device pointer as a decimal string, plus certificate data when
            // attestation info is present.
            @Override
            public void onDeviceAttestationCompleted(ChipDeviceController controller,
                                                     long devicePointer,
                                                     AttestationInfo attestationInfo, int errorCode) {
              Log.i(TAG, "onDeviceAttestationCompleted devicePtr: " + devicePointer
              +" errorCode: " + errorCode);
              WritableMap map = Arguments.createMap();
              map.putString("devicePtr", devicePointer + "");
              // A null attestationInfo still emits the event, with only devicePtr set.
              if (attestationInfo == null) {
                Log.w(TAG, "onDeviceAttestationCompleted attestationInfo == null");
              } else {
                // extractAkidFromPaiCert pulls the authority key identifier from the PAI
                // certificate. It is logged as a byte array and sent formatted by
                // byteArr2MACHexString.
                byte[] skid = controller.extractAkidFromPaiCert(attestationInfo.getPAI());
                Log.i(TAG, "onDeviceAttestationCompleted pai skid :" + Arrays.toString(skid));
                map.putString("dac", Base64.getEncoder().encodeToString(attestationInfo.getDAC()));
                map.putString("pai", Base64.getEncoder().encodeToString(attestationInfo.getPAI()));
                map.putString("paiAkid", byteArr2MACHexString(skid));
              }
              sendEvent(PAA_CHECK, map);
            }
          });
    } catch (Exception e) {
      Log.i(TAG, "pairDeviceWithBLE" + e.getMessage());
      promise.reject("261", e.getLocalizedMessage());
    }
  }

  /**
   * Commissions a device already reachable on the IP network at address, without Wi-Fi
   * credentials. It uses the same callbacks and events as the BLE path. Rejection codes are 257
   * for a bad code, 258 for bad controller info and 260 for any exception while starting.
   */
  @ReactMethod
  public void pairDeviceWithAddress(String address,
                                    String code,
                                    ReadableMap controllerInfoMap,
                                    ReadableMap connectParams,
                                    Promise promise) {
    boolean isQrCode = true;
    int timeOut = PAIR_TIME_OUT;
    if (connectParams.hasKey("codeType")) {
      if (!Objects.equals(connectParams.getString("codeType"), "qrcode")) {
        isQrCode = false;
      }
    }
    if (connectParams.hasKey("timeout")) {
      timeOut = connectParams.getInt("timeout");
    }

    //根据二维码获取扫描参数
    Log.i(TAG, "pairDeviceWithAddress : " + isQrCode + " address : " + address);
    // Map.forEach is a Java 8 default method, available on Android only from API 24 (N), hence the
    // version guard around this logging of every controller info entry.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      controllerInfoMap.toHashMap().forEach(new BiConsumer<String, Object>() {
        @Override
        public void accept(String key, Object value) {
          Log.i(TAG, "controllerInfo : " + key + " value :" + value);
        }
      });
    }
    // Here the code is parsed before the controller info, so when both are bad the promise rejects
    // with "257".
    SetupPayload setupPayload = getSetupPayloadFromCode(code, isQrCode);
    if (setupPayload == null) {
      promise.reject("257", "invalid setupPayload");
      return;
    }
    ControllerInfo controllerInfoObj;
    try {
      controllerInfoObj = ControllerInfo.CreateControllerInfo(controllerInfoMap);
    } catch (Exception e) {
      promise.reject("258", e.getLocalizedMessage());
      return;
    }

    try {
      // No BLE device or network credentials are involved here; the client manager is given the
      // address directly.
      MatterClientManager.getInstance().pairDeviceWithAddress(getReactApplicationContext(), address,
          setupPayload, controllerInfoObj, timeOut,
          new MatterPairCallBack() {

            // Rejects with "259" and clears the pairing controller, as in the BLE path.
            @Override
            public void onCommissioningTimeout() {
              Log.i(TAG, "onCommissioningTimeout");
              promise.reject("259", "matter pair timeout");
              MatterClientManager.getInstance().clearPairDeviceController();
            }

            // Stage updates go out under the same event name as in BLE pairing, so listeners
            // cannot tell the two flows apart by event name.
            @Override
            public void onCommissioningStatusUpdate(long nodeId, String stageName,
                                                    int errorCode) {
              Log.w(TAG, "pairDeviceWithBLE onCommissioningStatusUpdate stage: " + stageName
              + ",errorCode:" + errorCode);
              WritableMap map = Arguments.createMap();
              map.putString("stage", stageName);
              map.putInt("errorCode", errorCode);
              sendEvent(ON_COMMISSIONING_STATUS_UPDATE_EVENT, map);
            }

            // Clears the pairing controller first. Error code 0 resolves with 0; any other code
            // rejects with it as a string.
            @Override
            public void onCommissioningComplete(long nodeId, int errorCode) {
              Log.i(TAG, "onCommissioningComplete nodeId: " + nodeId + " errorCode: " + errorCode);
              MatterClientManager.getInstance().clearPairDeviceController();
              // 0 错误码表示成功
              if (errorCode != 0) {
                promise.reject((errorCode) + "", "onCommissioningComplete callback");
              } else {
                promise.resolve(errorCode);
              }
            }

            @Override
            public void onReadCommissioningInfo(int vendorId, int productId) {
              Log.i(TAG,
                  "onReadCommissioningInfo vendorId : " + vendorId + " productId: " + productId);
              WritableMap map = Arguments.createMap();
              map.putInt("vendorId", vendorId);
              map.putInt("productId", productId);
              sendEvent(ON_READ_COMMISSIONING_INFO_EVENT, map);
            }

            // Sends the controller node id and the Base64 CSR for signing; the reply arrives
            // through onNOCChainGeneration.
            @Override
            public void onNOCChainGenerationNeeded(CSRInfo csrInfo,
                                                   AttestationInfo attestationInfo) {
              Log.i(TAG, "onNOCChainGenerationNeeded : " + csrInfo + " AttestationInfo " +
                  attestationInfo);
              Log.i(TAG, "onNOCChainGenerationNeeded : " + CSRInfo2String(csrInfo)
                  + " AttestationInfo " + AttestationInfo2String(attestationInfo));
              WritableMap map = Arguments.createMap();
              map.putString("nodeid", controllerInfoObj.nodeid);
              map.putString("csr", Base64.getEncoder().encodeToString(csrInfo.getCSR()));
              sendEvent(REQUEST_DEVICE_NOC_WITH_CSR_EVENT, map);
            }

            // Emits PAA_CHECK with the Base64 DAC and PAI, the PAI's AKID, and the device pointer
            // as a decimal string.
            @Override
            public void onDeviceAttestationCompleted(ChipDeviceController controller,
                                                     long devicePointer,
                                                     AttestationInfo attestationInfo, int errorCode) {
              Log.i(TAG, "onDeviceAttestationCompleted devicePtr: " + devicePointer
              +" errorCode: " + errorCode);

              byte[] skid = controller.extractAkidFromPaiCert(attestationInfo.getPAI());
              Log.i(TAG, "onDeviceAttestationCompleted pai skid :" + Arrays.toString(skid));
              WritableMap map = Arguments.createMap();
              map.putString("dac", Base64.getEncoder().encodeToString(attestationInfo.getDAC()));
              map.putString("pai", Base64.getEncoder().encodeToString(attestationInfo.getPAI()));
              map.putString("paiAkid", byteArr2MACHexString(skid));
              map.putString("devicePtr", devicePointer + "");
              sendEvent(PAA_CHECK, map);
            }
          });
    } catch (Exception e) {
      Log.i(TAG, "pairDeviceWithAddress" + e.getMessage());
      promise.reject("260", e.getLocalizedMessage());
    }
  }

  /**
   * Completes the certificate step of an ongoing pairing. certsMap is read into DeviceInfo. Its
   * Base64 root and operational certificates, hex node id and hex fabric id become
   * ControllerParams for the pairing controller, with an empty intermediate certificate.
   */
  @ReactMethod
  public void onNOCChainGeneration(ReadableMap certsMap, Promise promise) {
    try {
      // The pairing controller is read now and captured. If it is null, nothing is sent, but the
      // promise still resolves.
      ChipDeviceController deviceController = MatterClientManager.getInstance().getPairDeviceController();
      DeviceInfo info = DeviceInfo.CreateDeviceInfo(certsMap);

      // Example: nodeid "1A" gives node id 26 and fabricId "2" gives fabric 2, both parsed as base
      // 16. rcac and noc must be standard Base64 or decoding throws.
      ControllerParams params = ControllerParams.newBuilder()
          .setRootCertificate(Base64.getDecoder().decode(info.rcac))
          .setOperationalCertificate(Base64.getDecoder().decode(info.noc))
          .setIntermediateCertificate(new byte[0])
          .setNodeId(Long.valueOf(info.nodeid, 16))
          .setIpk(IPK_VALUE.getBytes(StandardCharsets.UTF_8))
          .setFabricId(Long.parseLong(info.fabricId, 16)).build();

      // Effectively final copy so that the anonymous Runnable can capture it.
      ControllerParams finalParams = params;
      // The controller call is posted to the React Native UI queue thread rather than made on the
      // calling thread.
      getReactApplicationContext()
          .runOnUiQueueThread(
              new Runnable() {
                @Override
                public void run() {
                  if (deviceController != null) {
                    deviceController.onNOCChainGeneration(finalParams);
                  }
                }
              });
      // Resolves with 0 once the work is posted, before the controller has handled the
      // certificates. Anything that goes wrong inside that call does not reach this promise.
      promise.resolve(0);
    } catch (Exception e) {
      // Failures here, such as bad Base64 or a bad hex id, are rejected through the promise.
      promise.reject("-1", e.getLocalizedMessage());
    }
  }

  /**
   * Resolves the compressed fabric id of the controller for the given controller info, as
   * uppercase hex without leading zeros; for example, 0x00AB12 resolves "AB12". A null controller
   * rejects with "286".
   */
  @ReactMethod
  public void getAppCompressedFabricId(ReadableMap controllerInfo, Promise promise) {
    ControllerInfo controllerInfoObj = null;
    try {
      controllerInfoObj = ControllerInfo.CreateControllerInfo(controllerInfo);
    } catch (Exception e) {
      promise.reject(e.getLocalizedMessage(), "-1");
      return;
    }
    ChipDeviceController deviceController =
        MatterClientManager.getInstance()
            .getDeviceController(getReactApplicationContext(), controllerInfoObj);
    if (deviceController != null) {
      String fab = Long.toHexString(deviceController.getCompressedFabricId());
      promise.resolve(fab.toUpperCase());
    } else {
      promise.reject("286", "deviceController info is null");
    }
  }

  /**
   * Aborts the pairing in progress for a hex node id. Rejects "289" when there is no pairing
   * controller, and "298" when the id does not parse or the call throws.
   */
  @ReactMethod
  public void stopDevicePairing(String nodeId, Promise promise) {
    Log.i(TAG, "stopDevicePairing nodeId: " + nodeId);
    ChipDeviceController devicePairController = MatterClientManager.getInstance()
        .getPairDeviceController();
    try {
      if (devicePairController != null) {
        Log.i(TAG, "stopDevicePairing nodeId: " + nodeId
        + " devicePairController: " + devicePairController);
        // Base 16: "1F" stops node 31.
        devicePairController.stopDevicePairing(Long.parseLong(nodeId, 16));
        Log.i(TAG, "stopDevicePairing nodeId: " + nodeId + " success");
        promise.resolve(true);
      } else {
        Log.w(TAG, "stopDevicePairing nodeId: " + nodeId + " deviceController info is null");
        promise.reject("289", "deviceController info is null");
      }
    } catch (Exception e) {
      Log.w(TAG, "stopDevicePairing nodeId: " + nodeId + " catch: " + e.getLocalizedMessage());
      promise.reject("298", e.getLocalizedMessage());
    }
  }

  /**
   * Shuts down commissioning on the controller chosen by controllerInfo and resolves true; rejects
   * "286" when none is found.
   */
  @ReactMethod
  public void shutdownCommissioning(ReadableMap controllerInfo, Promise promise) {
    Log.i(TAG, "shutdownCommissioning");
    ControllerInfo controllerInfoObj = null;
    try {
      controllerInfoObj = ControllerInfo.CreateControllerInfo(controllerInfo);
    } catch (Exception e) {
      promise.reject(e.getLocalizedMessage(), "-1");
      return;
    }
    ChipDeviceController deviceController =
        MatterClientManager.getInstance()
            .getDeviceController(getReactApplicationContext(), controllerInfoObj);

    if (deviceController != null) {
      deviceController.shutdownCommissioning();
      Log.i(TAG, "shutdownCommissioning success");
      promise.resolve(true);
    } else {
      promise.reject("286", "deviceController info is null");
    }
  }

  /**
   * Closes the controller matching controllerInfo, then the client manager's Bluetooth GATT
   * connection, and resolves true; rejects "286" when no controller is found.
   */
  @ReactMethod
  public void releaseBluetoothGatt(ReadableMap controllerInfo, Promise promise) {
    ControllerInfo controllerInfoObj = null;
    try {
      controllerInfoObj = ControllerInfo.CreateControllerInfo(controllerInfo);
    } catch (Exception e) {
      promise.reject(e.getLocalizedMessage(), "-1");
      return;
    }
    ChipDeviceController deviceController =
        MatterClientManager.getInstance()
            .getDeviceController(getReactApplicationContext(), controllerInfoObj);
    if (deviceController != null) {
      deviceController.close();
      MatterClientManager.getInstance().closeBluetoothGatt();
      promise.resolve(true);
    } else {
      promise.reject("286", "deviceController info is null");
    }
  }

  /**
   * Tells the pairing controller to continue commissioning for nodeId, parsed here as decimal
   * rather than hex. With no pairing controller this does nothing, and there is no promise to
   * report back through.
   */
  @ReactMethod
  public void continuePairDevice(String nodeId) {
    ChipDeviceController devicePairController = MatterClientManager.getInstance()
        .getPairDeviceController();
    if (devicePairController != null) {
      devicePairController.continueCommissioning(Long.parseLong(nodeId), true);
    }
  }

  /**
   * Parses a code into a setup payload and resolves only its vendorId and productId. A code that
   * does not parse rejects with "263".
   */
  @ReactMethod
  public void getSetupPayloadByCode(String code, boolean isQrCode, Promise promise) {
    SetupPayload setupPayload = getSetupPayloadFromCode(code, isQrCode);
    if (setupPayload != null) {
      WritableMap setupPayloadMap = Arguments.createMap();
      setupPayloadMap.putInt("vendorId", setupPayload.vendorId);
      setupPayloadMap.putInt("productId", setupPayload.productId);
      promise.resolve(setupPayloadMap);
    } else {
      promise.reject("263", "getSetupPayloadByCode error");
    }
  }

  /**
   * Shuts down all subscriptions on the default controller, releases the connected device pointer
   * given as a decimal nodeId, then resolves 0. Rejects "256" when the manager reports no
   * controller and "269" when the controller is null.
   */
  @ReactMethod
  @Deprecated
  public void disconnectNode(String nodeId, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    ChipDeviceController deviceController = MatterClientManager.getInstance().getDeviceController();
    if (deviceController == null) {
      promise.reject("269", "disconnectNode error");
      return;
    }

    // shutdown subscriptions and release the device pointer
    deviceController.shutdownSubscriptions();
    deviceController.releaseConnectedDevicePointer(Long.parseLong(nodeId));
    promise.resolve(0);
  }


  /**
   * Builds ControllerInfo from the map, hands it to the client manager's useNewDeviceController,
   * and resolves a fixed success string. Only parse failures reject.
   */
  @ReactMethod
  public void useNewDeviceController(ReadableMap controllerInfo, Promise promise) {
    ControllerInfo controllerInfoObj = null;
    try {
      controllerInfoObj = ControllerInfo.CreateControllerInfo(controllerInfo);
    } catch (Exception e) {
      promise.reject(e.getLocalizedMessage(), "-1");
      return;
    }
    MatterClientManager.getInstance().useNewDeviceController(controllerInfoObj);
    promise.resolve("useNewDeviceController success");
  }


  /**
   * Calls the client manager's clearDeviceController. There is no promise, so nothing is reported
   * back.
   */
  @ReactMethod
  public void clearDeviceController() {
    MatterClientManager.getInstance().clearDeviceController();
  }

  /**
   * Connects to a node by hex id on the controller chosen by controllerInfo and resolves the
   * connected device pointer as a decimal string. A connection failure rejects "-1"; a missing
   * controller rejects "286".
   */
  @ReactMethod
  @Deprecated
  public void connectNode(String nodeId, ReadableMap controllerInfo,
                          ReadableMap connectionCallback, Promise promise) {
    ControllerInfo controllerInfoObj = null;
    try {
      controllerInfoObj = ControllerInfo.CreateControllerInfo(controllerInfo);
    } catch (Exception e) {
      promise.reject(e.getLocalizedMessage(), "-1");
      return;
    }


    ChipDeviceController deviceController =
        MatterClientManager.getInstance()
            .getDeviceController(getReactApplicationContext(), controllerInfoObj);

    if (deviceController == null) {
      promise.reject("286", "deviceController info is null");
      return;
    }
    // parseUnsignedLong accepts ids with the top bit set: "FFFFFFFFFFFFFFFF" becomes -1L instead
    // of throwing.
    deviceController.getConnectedDevicePointer(
        Long.parseUnsignedLong(nodeId, 16), new GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback() {
          @Override
          public void onDeviceConnected(long devicePointer) {
            Log.i(TAG, "onDeviceConnected :" + devicePointer
            );
            // The pointer is sent as a string, since a JavaScript number cannot represent every
            // 64-bit value exactly.
            promise.resolve(devicePointer + "");
          }

          @Override
          public void onConnectionFailure(long devicePointer, Exception e) {
            Log.i(TAG, "onConnectionFailure :" + devicePointer
            + " Exception :" + e.getLocalizedMessage());
            promise.reject("-1", e.getLocalizedMessage());
          }
        });
  }

  /**
   * 获取对应 endpoint 的 deviceType
   */
  @ReactMethod
  public void readDeviceTypeAttribute(String nodeId, String endpointid, Promise promise) {
    // Reads the descriptor DeviceTypeList of a decimal endpoint and resolves the device type ids
    // as decimal strings. There is no deviceControllerInited check, so a missing controller
    // surfaces as "300" from startMatterControlCommand. Read errors reject "263".
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            DescriptorCluster cluster = new DescriptorCluster(devicePointer,
                Integer.parseInt(endpointid, 10));
            cluster.readDeviceTypeListAttribute(new DeviceTypeListAttributeCallback() {
              @Override
              public void onSuccess(List<DescriptorClusterDeviceTypeStruct> deviceTypeList) {
                Log.i(TAG,
                    "onSuccess readDeviceTypeAttribute " + deviceTypeList.toString() + " for " +
                        "endpoint" +
                        " " + endpointid);
                WritableArray deviceTypeListWritableArr = Arguments.createArray();
                for (int i = 0; i < deviceTypeList.size(); i++) {
                  deviceTypeListWritableArr.pushString("" + deviceTypeList.get(i).deviceType);
                }
                promise.resolve(deviceTypeListWritableArr);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "onError:" + e.getLocalizedMessage());
                promise.reject("263", "readClientListAttribute error");
              }
            });
          }
        }, promise);
  }

  /**
   * Reads the LevelControl feature map of a decimal endpoint; the long result resolves as a
   * decimal string, so 3 becomes "3".
   */
  @ReactMethod
  public void readLevelControlClusterFeatureMap(String nodeId, String endpointid,
                                                Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            LevelControlCluster cluster = new LevelControlCluster(devicePointer,
                Integer.parseInt(endpointid, 10));
            cluster.readFeatureMapAttribute(new LongAttributeCallback() {
              @Override
              public void onSuccess(long value) {
                Log.i(TAG, "onSuccess level readFeatureMapAttribute value:" + value);
                promise.resolve(value + "");
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "onError:" + e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        }, promise);
  }

  /**
   * 调整亮度(带开关)
   */
  @ReactMethod
  public void sendLevelControlWithOnOffCommand(String nodeId, String endPointId, int level,
                                               Promise promise) {

    // This and the following command and read methods check deviceControllerInited first. They
    // reject with a "not set controller info" message before any connection attempt.
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            LevelControlCluster cluster =
                new LevelControlCluster(devicePointer, Integer.parseInt(endPointId, 10));

            // Sends MoveToLevelWithOnOff with the caller's level unchanged; the null and the two
            // zeros fill the remaining command arguments. Resolves 0 on success and rejects "-1"
            // with the error text.
            cluster.moveToLevelWithOnOff(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "sendLevelControlWithOnOffCommand onSuccess");
                    promise.resolve(0);
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "sendLevelControlWithOnOffCommand onError:" +
                        e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                },
                level,
                null,
                0,
                0);
          }
        },
        promise);
  }

  /**
   * 调整亮度(LevelControl cluster)
   */
  @ReactMethod
  public void sendLevelControlCommand(String nodeId, String endPointId, int level, Promise promise) {

    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            LevelControlCluster cluster =
                new LevelControlCluster(devicePointer, Integer.parseInt(endPointId, 10));

            // Same as the with-on/off variant, but sends plain MoveToLevel with the same extra
            // arguments.
            cluster.moveToLevel(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "sendLevelControlCommand onSuccess");
                    promise.resolve(0);
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "sendLevelControlCommand onError:" +
                        e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                },
                level,
                null,
                0,
                0);
          }
        },
        promise);
  }

  /**
   * 读取最大亮度
   */
  @ReactMethod
  public void readMaxLevelCommand(String nodeId, String endPointId, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            LevelControlCluster cluster =
                new LevelControlCluster(devicePointer, Integer.parseInt(endPointId, 10));
            // Resolves the endpoint's MaxLevel attribute as a plain number; read errors reject
            // "-1".
            cluster.readMaxLevelAttribute(new IntegerAttributeCallback() {
              @Override
              public void onSuccess(int maxLevel) {
                Log.i(TAG, "readLevelMaxCommand value:" + maxLevel);
                promise.resolve(maxLevel);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readLevelMaxCommand onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * 读取最小亮度
   */
  @ReactMethod
  public void readMinLevelCommand(String nodeId, String endPointId, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            LevelControlCluster cluster =
                new LevelControlCluster(devicePointer, Integer.parseInt(endPointId, 10));
            // Resolves MinLevel in the same way as the MaxLevel read above.
            cluster.readMinLevelAttribute(new IntegerAttributeCallback() {
              @Override
              public void onSuccess(int minLevel) {
                Log.i(TAG, "readLevelMinCommand value:" + minLevel);
                promise.resolve(minLevel);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readLevelMinCommand onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * 读取属性：控制颜色的属性mode
   */
  @ReactMethod
  public void readColorModeCommand(String nodeId, String endPointId, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            ColorControlCluster cluster =
                new ColorControlCluster(devicePointer, Integer.parseInt(endPointId, 10));

            // Resolves the ColorMode attribute value as a number, without mapping it to a name.
            cluster.readColorModeAttribute(new IntegerAttributeCallback() {
              @Override
              public void onSuccess(int colorMode) {
                Log.i(TAG, "readColorModeCommand value:" + colorMode);
                promise.resolve(colorMode);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "getColorModeCommand onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * Reads the OccupancySensing sensor type of a decimal endpoint and resolves it as a number.
   * Rejects "259" when no controller is set.
   */
  @ReactMethod
  public void readOccupancySensorType(String nodeId,
                                      String endPointId,
                                      Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("259", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            OccupancySensingCluster cluster =
                new OccupancySensingCluster(devicePointer, Integer.parseInt(endPointId, 10));

            cluster.readOccupancySensorTypeAttribute(new IntegerAttributeCallback() {

              @Override
              public void onSuccess(int sensorType) {
                Log.i(TAG, "readOccupancySensorType value:" + sensorType);
                promise.resolve(sensorType);
              }

              @Override
              public void onError(Exception e) {
                e.printStackTrace();
                Log.i(TAG, "readOccupancySensorType onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * Reads the OccupancySensorTypeBitmap attribute and resolves it as a plain integer with its bits
   * unchanged.
   */
  @ReactMethod
  public void readOccupancySensorTypeBitmap(String nodeId,
                                            String endPointId,
                                            Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("259", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            OccupancySensingCluster cluster =
                new OccupancySensingCluster(devicePointer, Integer.parseInt(endPointId, 10));

            cluster.readOccupancySensorTypeBitmapAttribute(new IntegerAttributeCallback() {

              @Override
              public void onSuccess(int sensorType) {
                Log.i(TAG, "readOccupancySensorTypeBitmap value:" + sensorType);
                promise.resolve(sensorType);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readOccupancySensorTypeBitmap onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * Reads the Switch NumberOfPositions attribute of a decimal endpoint; rejects "259" when no
   * controller is set.
   */
  @ReactMethod
  public void readNumberOfPositions(String nodeId,
                                    String endPointId,
                                    Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("259", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            SwitchCluster cluster =
                new SwitchCluster(devicePointer, Integer.parseInt(endPointId, 10));

            cluster.readNumberOfPositionsAttribute(new IntegerAttributeCallback() {

              @Override
              public void onSuccess(int posCount) {
                Log.i(TAG, "readNumberOfPositions value:" + posCount);
                promise.resolve(posCount);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readNumberOfPositions onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  @ReactMethod
  public void readMultiPressMax(String nodeId,
                                String endPointId,
                                Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("259", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            SwitchCluster cluster = new SwitchCluster(devicePointer, Integer.parseInt(endPointId,
                10));
            // Resolves the Switch MultiPressMax attribute as a number; errors reject "-1".
            cluster.readMultiPressMaxAttribute(new IntegerAttributeCallback() {
              @Override
              public void onSuccess(int maxLevel) {
                Log.i(TAG, "readMultiPressMax value:" + maxLevel);
                promise.resolve(maxLevel);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readMultiPressMax onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * Reads the Switch feature map and resolves it as a decimal string. Here the missing-controller
   * code is "256".
   */
  @ReactMethod
  public void readSwitchClusterFeatureMap(String nodeId, String endpointid,
                                          Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            SwitchCluster cluster = new SwitchCluster(devicePointer,
                Integer.parseInt(endpointid, 10));
            cluster.readFeatureMapAttribute(new LongAttributeCallback() {
              @Override
              public void onSuccess(long value) {
                Log.i(TAG, "onSuccess switch readSwitchClusterFeatureMap value:" + value);
                promise.resolve(value + "");
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "onError:" + e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        }, promise);
  }

  /**
   * Resolves TemperatureMeasurement MaxMeasuredValue as a boxed Integer, so a null value resolves
   * null. Rejects "259" when no controller is set.
   */
  @ReactMethod
  public void readMaxTempMeasuredValue(String nodeId,
                                       String endPointId,
                                       Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("259", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            TemperatureMeasurementCluster cluster =
                new TemperatureMeasurementCluster(devicePointer, Integer.parseInt(endPointId, 10));
            cluster.readMaxMeasuredValueAttribute(new TemperatureMeasurementCluster.MaxMeasuredValueAttributeCallback() {
              @Override
              public void onSuccess(Integer temp) {
                Log.i(TAG, "readMaxTempMeasuredValue value:" + temp);
                promise.resolve(temp);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readMaxTempMeasuredValue onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * Same as the maximum read, but for MinMeasuredValue, with "260" for a missing controller.
   */
  @ReactMethod
  public void readMinTempMeasuredValue(String nodeId,
                                       String endPointId,
                                       Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("260", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            TemperatureMeasurementCluster cluster =
                new TemperatureMeasurementCluster(devicePointer, Integer.parseInt(endPointId, 10));
            cluster.readMinMeasuredValueAttribute(new TemperatureMeasurementCluster.MinMeasuredValueAttributeCallback() {
              @Override
              public void onSuccess(Integer temp) {
                Log.i(TAG, "readMinTempMeasuredValue value:" + temp);
                promise.resolve(temp);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readMinTempMeasuredValue onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * Reads RelativeHumidityMeasurement MaxMeasuredValue and resolves the boxed Integer; rejects
   * "261" for a missing controller.
   */
  @ReactMethod
  public void readMaxHumidityMeasuredValue(String nodeId,
                                           String endPointId,
                                           Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("261", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            RelativeHumidityMeasurementCluster cluster =
                new RelativeHumidityMeasurementCluster(devicePointer,
                    Integer.parseInt(endPointId, 10));
            cluster.readMaxMeasuredValueAttribute(new RelativeHumidityMeasurementCluster.MaxMeasuredValueAttributeCallback() {
              @Override
              public void onSuccess(Integer humidity) {
                Log.i(TAG, "readMaxHumidityMeasuredValue value:" + humidity);
                promise.resolve(humidity);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readMaxHumidityMeasuredValue onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * MinMeasuredValue counterpart of the humidity read, with "262" for a missing controller.
   */
  @ReactMethod
  public void readMinHumidityMeasuredValue(String nodeId,
                                           String endPointId,
                                           Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("262", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            RelativeHumidityMeasurementCluster cluster =
                new RelativeHumidityMeasurementCluster(devicePointer,
                    Integer.parseInt(endPointId, 10));
            cluster.readMinMeasuredValueAttribute(new RelativeHumidityMeasurementCluster.MinMeasuredValueAttributeCallback() {
              @Override
              public void onSuccess(Integer humidity) {
                Log.i(TAG, "readMinHumidityMeasuredValue value:" + humidity);
                promise.resolve(humidity);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readMinHumidityMeasuredValue onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * Reads ColorTempPhysicalMaxMireds and resolves it as a number.
   */
  @ReactMethod
  public void readColorTempPhysicalMaxCommand(String nodeId,
                                              String endPointId,
                                              Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            ColorControlCluster cluster =
                new ColorControlCluster(devicePointer, Integer.parseInt(endPointId, 10));

            cluster.readColorTempPhysicalMaxMiredsAttribute(new IntegerAttributeCallback() {
              @Override
              public void onSuccess(int maxTempMireds) {
                Log.i(TAG, "readColorTempPhysicalMaxCommand value:" + maxTempMireds);
                promise.resolve(maxTempMireds);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readColorTempPhysicalMaxCommand onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * Reads ColorTempPhysicalMinMireds and resolves it as a number.
   */
  @ReactMethod
  public void readColorTempPhysicalMinCommand(String nodeId,
                                              String endPointId,
                                              Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            ColorControlCluster cluster =
                new ColorControlCluster(devicePointer, Integer.parseInt(endPointId, 10));

            cluster.readColorTempPhysicalMinMiredsAttribute(new IntegerAttributeCallback() {
              @Override
              public void onSuccess(int minTempMireds) {
                Log.i(TAG, "readColorTempPhysicalMinCommand value:" + minTempMireds);
                promise.resolve(minTempMireds);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "readColorTempPhysicalMinCommand onError:" +
                    e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        },
        promise);
  }

  /**
   * Sends MoveToColor with the caller's x and y passed unchanged; the three trailing zeros are the
   * remaining command arguments. Resolves 0 or rejects "-1".
   */
  @ReactMethod
  public void sendColorControlByXYCommand(String nodeId,
                                          String endPointId,
                                          int colorX,
                                          int colorY,
                                          Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            ColorControlCluster cluster =
                new ColorControlCluster(devicePointer, Integer.parseInt(endPointId, 10));

            cluster.moveToColor(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "sendColorControlCommand onSuccess");
                    promise.resolve(0);
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "sendColorControlCommand onError:" +
                        e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                },
                colorX,
                colorY,
                0,
                0,
                0);
          }
        },
        promise);
  }

  /**
   * Sends MoveToHueAndSaturation with hue and saturation unchanged, followed by three zero
   * arguments. No range check is made on either value here.
   */
  @ReactMethod
  public void sendColorControlCommand(String nodeId,
                                      String endPointId,
                                      int hueValue,
                                      int saturationValue,
                                      Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            ColorControlCluster cluster =
                new ColorControlCluster(devicePointer, Integer.parseInt(endPointId, 10));

            cluster.moveToHueAndSaturation(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "sendColorControlCommand onSuccess");
                    promise.resolve(0);
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "sendColorControlCommand onError:" +
                        e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                },
                hueValue,
                saturationValue,
                0,
                0,
                0);
          }
        },
        promise);
  }

  /**
   * Reads the ColorControl feature map and resolves it as a decimal string, like the other feature
   * map reads.
   */
  @ReactMethod
  public void readColorControlClusterFeatureMap(String nodeId, String endpointid,
                                                Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            ColorControlCluster cluster =
                new ColorControlCluster(devicePointer, Integer.parseInt(endpointid, 10));
            cluster.readFeatureMapAttribute(new LongAttributeCallback() {
              @Override
              public void onSuccess(long value) {
                Log.i(TAG, "onSuccess color readFeatureMapAttribute value:" + value);
                promise.resolve(value + "");
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "onError:" + e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        }, promise);
  }


  /**
   * Sends MoveToColorTemperature with temperatureValue unchanged, followed by three zeros;
   * resolves 0 or rejects "-1".
   */
  @ReactMethod
  public void sendColorTemperatureControlCommand(String nodeId,
                                                 String endPointId,
                                                 int temperatureValue,
                                                 Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            ColorControlCluster cluster =
                new ColorControlCluster(devicePointer, Integer.parseInt(endPointId, 10));

            cluster.moveToColorTemperature(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "sendColorTemperatureControlCommand onSuccess");
                    promise.resolve(0);
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "sendColorTemperatureControlCommand onError:" +
                        e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                },
                temperatureValue,
                0,
                0,
                0);
          }
        },
        promise);
  }

  /**
   * Sends On to a decimal endpoint; resolves 0 on success and rejects "-1" on error.
   */
  @ReactMethod
  public void sendONCommond(String nodeId, String endpointid, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }

    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            OnOffCluster cluster = new OnOffCluster(devicePointer, Integer.parseInt(endpointid,
                10));
            cluster.on(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "sendONCommond onSuccess");
                    promise.resolve(0);
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "toggle onError:" +
                        e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                });
          }
        },
        promise);
  }

  /**
   * Behaves exactly as sendONCommond: same node lookup, endpoint parsing and On command.
   */
  @ReactMethod
  public void sendONCommondWithNodeID(String nodeId, String endpointid, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }

    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            OnOffCluster cluster = new OnOffCluster(devicePointer, Integer.parseInt(endpointid, 10));
            cluster.on(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "sendONCommondWithNodeID onSuccess");
                    promise.resolve(0);
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "toggle onError:" +
                        e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                });
          }
        },
        promise);
  }

  /**
   * Sends Off, with the same flow and results as sendONCommond.
   */
  @ReactMethod
  public void sendOFFCommond(String nodeId, String endpointid, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }

    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            OnOffCluster cluster = new OnOffCluster(devicePointer, Integer.parseInt(endpointid, 10));
            cluster.off(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "sendOFFCommond onSuccess");
                    promise.resolve(0);
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "toggle onError:" + e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                });
          }
        },
        promise);
  }

  /**
   * Behaves the same as sendOFFCommond.
   */
  @ReactMethod
  public void sendOFFCommondWithNodeID(String nodeId, String endpointid, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }

    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            OnOffCluster cluster = new OnOffCluster(devicePointer, Integer.parseInt(endpointid, 10));
            cluster.off(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "sendOFFCommond onSuccess");
                    promise.resolve(0);
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "toggle onError:" + e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                });
          }
        },
        promise);
  }

  /**
   * Sets up group control on a node through three chained writes: a group key set, then a group
   * key map entry, then addGroup on the given endpoint. Each step starts only from the previous
   * one's success. The promise resolves the group id returned by addGroup; a failure at any step
   * rejects "-1" and ends the chain.
   */
  @ReactMethod
  public void getGroupControlIdCmd(String nodeId, String endpointid,
                                   Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }

    // nodeId is parsed as decimal and used directly as the device pointer for both clusters,
    // without startMatterControlCommand. Key management targets endpoint 0.
    GroupKeyManagementCluster groupKeyManagementCluster = new GroupKeyManagementCluster(
        Long.parseLong(nodeId), 0);
    GroupsCluster groupsCluster = new GroupsCluster(Long.parseLong(nodeId),
        Integer.parseInt(endpointid, 10));
    // 依次写入 key set、group key map，再添加 group
    groupKeyManagementCluster.keySetWrite(
        new DefaultClusterCallback() {
          @Override
          public void onSuccess() {
            Log.i(TAG, "groupKeyManagementCluster keySetWrite onSuccess");
            ArrayList<GroupKeyManagementClusterGroupKeyMapStruct> mapStructs = new ArrayList<>();
            // The map entry shares the value 419 with the key set struct written below and -65534
            // with the addGroup call. It also carries the default controller's fabric index.
            mapStructs.add(new GroupKeyManagementClusterGroupKeyMapStruct(-65534, 419,
                MatterClientManager.getInstance().getDeviceController().getFabricIndex()));
            groupKeyManagementCluster.writeGroupKeyMapAttribute(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG,
                        "groupKeyManagementCluster writeGroupKeyMapAttribute onSuccess");
                    // addGroup uses the same group id as the map entry and the name "plugin".
                    groupsCluster.addGroup(new AddGroupResponseCallback() {
                      @Override
                      public void onSuccess(Integer status, Integer groupId) {
                        Log.i(TAG,
                            "groupsCluster addGroup onSuccess status:" + status + " " +
                                "groupID:"
                                + groupId);
                        promise.resolve(groupId);
                      }

                      @Override
                      public void onError(Exception e) {
                        Log.i(TAG,
                            "groupKeyManagementCluster writeGroupKeyMapAttribute onError:" +
                                e.getLocalizedMessage());
                        promise.reject("-1", e.getLocalizedMessage());
                      }
                    }, -65534, "plugin");
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG,
                        "groupKeyManagementCluster writeGroupKeyMapAttribute onError:" +
                            e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                },
                mapStructs);
          }

          @Override
          public void onError(Exception e) {
            Log.i(TAG,
                "groupKeyManagementCluster keySetWrite onError:" + e.getLocalizedMessage());
            promise.reject("-1", e.getLocalizedMessage());
          }
        },
        new GroupKeyManagementClusterGroupKeySetStruct(
            419,
            0,
            "00000000000000000000000000000001".getBytes(StandardCharsets.UTF_8),
            111L,
            "00000000000000000000000000000002".getBytes(StandardCharsets.UTF_8),
            222L,
            "00000000000000000000000000000003".getBytes(StandardCharsets.UTF_8),
            333L));
  }

  /**
   * Sends Toggle, which flips the current on/off state; resolves 0 or rejects "-1".
   */
  @ReactMethod
  public void sendONOFFCluster(String nodeId, String endpointid, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }

    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            OnOffCluster cluster = new OnOffCluster(devicePointer, Integer.parseInt(endpointid, 10));
            cluster.toggle(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "toggle onSuccess");
                    promise.resolve(0);
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "toggle onError:" + e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }
                });
          }
        },
        promise);
  }

  /**
   * Counterpart of registerDeviceStateChange: the default controller's fabric index and the device
   * pointer go to shutdownSubscriptions. Rejects "256" when no controller is set.
   */
  @ReactMethod
  public void unRegisterDeviceStateChange(String devicePointer, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    // devicePointer is parsed as decimal here, as in registerDeviceStateChange. The promise
    // resolves once the shutdown is requested.
    int fabricIndex = MatterClientManager.getInstance().getDeviceController().getFabricIndex();
    MatterClientManager.getInstance()
        .getDeviceController()
        .shutdownSubscriptions(fabricIndex, Long.parseLong(devicePointer));
    promise.resolve(true);
  }

  /**
   * Subscribes on the default controller to the given attribute and event paths of one device
   * pointer. The promise resolves true as soon as the request is made. Establishment,
   * resubscription attempts and every report arrive later as SUBSCRIBE_STATE_CHANGED and
   * ALL_CLUSTER_CHANGE_EVENT events, tagged with the devicePointer string.
   */
  @ReactMethod
  public void registerDeviceStateChange(String devicePointer, ReadableArray clusterArray,
                                        ReadableArray epAndDeviceTypeArr, ReadableMap attrInfo,
                                        Promise promise) {

    List<ChipAttributePath> attributePaths = new ArrayList<>();
    List<ChipEventPath> eventPaths = new ArrayList<>();
    int minInterval = 0;
    // Each clusterArray entry needs endpointId, clusterId and attributeId as decimal strings; for
    // example, "1", "6", "0" becomes endpoint 1, cluster 6, attribute 0. A non-decimal value
    // throws out of the method before any subscription is made.
    for (int i = 0; i < clusterArray.size(); i++) {
      ReadableMap map1 = clusterArray.getMap(i);
      String endpointid = map1.getString("endpointId");
      String clusterid = map1.getString("clusterId");
      String attributeid = map1.getString("attributeId");
      attributePaths.add(
          ChipAttributePath.newInstance(
              Long.parseLong(endpointid, 10),
              Long.parseLong(clusterid, 10),
              Long.parseLong(attributeid, 10)));
    }

    // Entries of epAndDeviceTypeArr are read as event paths and need endpointId, clusterId and
    // eventId, all decimal.
    for (int i = 0; i < epAndDeviceTypeArr.size(); i++) {
      ReadableMap map1 = epAndDeviceTypeArr.getMap(i);
      String endpointid = map1.getString("endpointId");
      String clusterid = map1.getString("clusterId");
      String eventid = map1.getString("eventId");
      eventPaths.add(
          ChipEventPath.newInstance(
              Long.parseLong(endpointid, 10),
              Long.parseLong(clusterid, 10),
              Long.parseLong(eventid, 10)));
    }

    // The intervals default to 0 and 2 when attrInfo lacks the keys, and are passed to the
    // subscription unchanged.
    if (attrInfo.hasKey("minInterval")) {
      minInterval = attrInfo.getInt("minInterval");
    }
    int maxInterval = 2;
    if (attrInfo.hasKey("maxInterval")) {
      maxInterval = attrInfo.getInt("maxInterval");
    }

    // The controller check comes after the paths are parsed, so malformed paths throw even when no
    // controller is set.
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }

    MatterClientManager.getInstance()
        .getDeviceController()
        .subscribeToPath(
            new SubscriptionEstablishedCallback() {
              // Reports subscribed true, with the subscription id as a string under data.
              @Override
              public void onSubscriptionEstablished(long subscriptionId) {
                Log.i(TAG, "onSubscriptionEstablished:" + subscriptionId);
                WritableMap payload = Arguments.createMap();
                payload.putString("devicePointer", devicePointer);
                WritableMap payloadData = Arguments.createMap();
                payloadData.putString("subscriptionId", Long.toString(subscriptionId));
                payload.putMap("data", payloadData);
                payload.putBoolean("subscribed", true);
                sendEvent(SUBSCRIBE_STATE_CHANGED, payload);
              }
            },
            new ResubscriptionAttemptCallback() {
              // Each resubscription attempt reports subscribed false, with the termination cause
              // and the delay in milliseconds before the next try.
              @Override
              public void onResubscriptionAttempt(
                  int terminationCause, int nextResubscribeIntervalMsec_int) {
                Log.i(
                    TAG,
                    "onResubscriptionAttempt:"
                        + terminationCause
                        + " nextResubscribeIntervalMsec "
                        + nextResubscribeIntervalMsec_int);
                WritableMap payload = Arguments.createMap();
                payload.putString("devicePointer", devicePointer);
                WritableMap payloadData = Arguments.createMap();
                payloadData.putInt("terminationCause", terminationCause);
                payloadData.putInt(
                    "nextResubscribeIntervalMsec", nextResubscribeIntervalMsec_int);
                payload.putMap("data", payloadData);
                payload.putBoolean("subscribed", false);
                sendEvent(SUBSCRIBE_STATE_CHANGED, payload);
              }
            },
            new ReportCallback() {
              @Override
              public void onError(
                  ChipAttributePath attributePath, ChipEventPath event, Exception e) {

                // Errors are only logged, and only when both paths are non-null; JavaScript gets
                // no event for them.
                if (attributePath != null && event != null) {
                  Log.i(
                      TAG, "onError:" + attributePath.toString() + event.toString() + e.getLocalizedMessage());
                }
              }

              @Override
              public void onReport(NodeState nodeState) {
                Log.i(TAG, "onReport:" + nodeState.toString());

                // Each report converts the whole NodeState and sends it together with the device
                // pointer string.
                WritableMap map = ParseUtil.nodeState2WriteMap(nodeState);
                WritableMap payload = Arguments.createMap();

                payload.putString("devicePointer", devicePointer);
                payload.putMap("endpointStates", map);

                sendEvent(ALL_CLUSTER_CHANGE_EVENT, payload);
              }
            },
            Long.parseLong(devicePointer),
            attributePaths,
            eventPaths,
            minInterval,
            maxInterval,
            true,
            true,
            10000);
    // Resolving here does not mean the subscription exists yet; the SUBSCRIBE_STATE_CHANGED event
    // with subscribed true signals that.
    promise.resolve(true);
  }

  /**
   * Reads the OnOff feature map and resolves it as a decimal string.
   */
  @ReactMethod
  public void readOnOffClusterFeatureMap(String nodeId, String endpointid,
                                         Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            OnOffCluster cluster = new OnOffCluster(devicePointer, Integer.parseInt(endpointid,
                10));
            cluster.readFeatureMapAttribute(new LongAttributeCallback() {
              @Override
              public void onSuccess(long value) {
                Log.i(TAG, "onSuccess readFeatureMapAttribute value:" + value);
                promise.resolve(value + "");
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "onError:" + e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        }, promise);
  }

  /**
   * Subscribes to the OnOff attribute of a decimal endpoint. The first report resolves the promise
   * with a new listener id and the current state. Every later report is emitted as
   * ONOFF_CLUSTER_CHANGE_EVENT with that same id. The intervals default to 0 and 2.
   */
  @ReactMethod
  public void registerOnOffListener(String nodeId, String endpointid, ReadableMap attrInfo,
                                    Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    int minInterval = 0;
    if (attrInfo.hasKey("minInterval")) {
      minInterval = attrInfo.getInt("minInterval");
    }
    int maxInterval = 2;
    if (attrInfo.hasKey("maxInterval")) {
      maxInterval = attrInfo.getInt("maxInterval");
    }
    // 第一次回调用于 resolve，之后的回调作为事件发送
    boolean[] isRegisted = {false};
    // Copies that the anonymous callback can capture, since the originals are reassigned above.
    int finalMinInterval = minInterval;
    int finalMaxInterval = maxInterval;
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            OnOffCluster cluster =
                new OnOffCluster(devicePointer, Integer.parseInt(endpointid, 10));
            cluster.subscribeOnOffAttribute(
                new ChipClusters.BooleanAttributeCallback() {
                  // Set on the first report and reused for later ones, so each subscription keeps
                  // a single id.
                  private long listenerID;

                  @Override
                  public void onSuccess(boolean val) {
                    Log.i(TAG,
                        "onSuccess subscribeOnOffAttribute11111" + val + " isRegisted[0]:"
                            + isRegisted[0] + " lastListenerIndex:" + lastListenerIndex);
                    // The one-element array serves as a mutable flag that the anonymous class can
                    // change.
                    if (!isRegisted[0]) {
                      WritableMap payload = Arguments.createMap();
                      // Post-increment: with lastListenerIndex at 1, this listener gets 1 and the
                      // next registration gets 2.
                      listenerID = lastListenerIndex++;
                      payload.putString("listenerID", listenerID + "");
                      payload.putBoolean("nowStatus", val);
                      promise.resolve(payload);
                      isRegisted[0] = true;
                    } else {
                      WritableMap payload = Arguments.createMap();
                      payload.putBoolean("nowStatus", val);
                      payload.putString("listenerID", listenerID + "");
                      sendEvent(ONOFF_CLUSTER_CHANGE_EVENT, payload);
                    }
                  }

                  @Override
                  public void onError(Exception e) {
                    Log.i(TAG, "onError:" + e.getLocalizedMessage());
                    promise.reject("-1", e.getLocalizedMessage());
                  }

                  @Override
                  public void onSubscriptionEstablished(long SubscriptionId) {
                    // Calls the interface's default handler before logging, so its behaviour is
                    // kept.
                    ChipClusters.BooleanAttributeCallback.super.onSubscriptionEstablished(SubscriptionId);
                    Log.i(TAG,
                        "onSubscriptionEstablished :" + SubscriptionId);
                  }
                },
                finalMinInterval,
                finalMaxInterval);
          }
        },
        promise);
  }

  /**
   * Reads the BridgedDeviceBasicInformation feature map of a decimal endpoint and resolves it as a
   * decimal string.
   */
  @ReactMethod
  public void readBasicInfoClusterFeatureMap(String nodeId, String endpointId, Promise promise) {
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            BridgedDeviceBasicInformationCluster cluster =
                new BridgedDeviceBasicInformationCluster(devicePointer, Integer.parseInt(endpointId
                    , 10));
            cluster.readFeatureMapAttribute(new LongAttributeCallback() {
              @Override
              public void onSuccess(long value) {
                Log.i(TAG, "onSuccess readFeatureMapAttribute value:" + value);
                promise.resolve(value + "");
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "onError:" + e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        }, promise);
  }

  /**
   * 撤销配网
   */
  @ReactMethod
  public void cannelCommissioningWindow(String nodeId, Promise promise) {
    // Sends RevokeCommissioning to the node; resolves true, or rejects "273" with the error text.
    // Rejects "256" when no controller is set.
    Log.i(TAG, "cancelCommissioningWindow called ");
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            // AdministratorCommissioning is addressed on endpoint 0.
            AdministratorCommissioningCluster cluster =
                new AdministratorCommissioningCluster(devicePointer, 0);
            // revoke commissioning
            cluster.revokeCommissioning(
                new DefaultClusterCallback() {
                  @Override
                  public void onSuccess() {
                    Log.i(TAG, "revokeCommissioning onSuccess ");
                    promise.resolve(true);
                  }

                  @Override
                  public void onError(Exception ex) {
                    Log.i(TAG, "revokeCommissioning onError " + ex.getLocalizedMessage());
                    promise.reject("273", "revokeCommissioning fail " + ex.getLocalizedMessage());
                  }
                },
                10000); // timed invoke timeout set to 10s
          }
        },
        promise);
  }

  /**
   * Work to run once startMatterControlCommand has a connected device pointer. Implementations
   * build a cluster on the pointer and settle the promise from that cluster call's callbacks.
   */
  interface MatterControlCallBack {
    void matterControlCommand(long devicePointer);
  }

  /**
   * Shared path for cluster reads and commands: turns a hex node id into a connected device
   * pointer on the default controller and hands it to the callback. Rejects "300" with no
   * controller and "301" when connecting fails. The reject messages mention revokeCommissioning
   * whichever method called this.
   */
  private void startMatterControlCommand(
      String nodeId, MatterControlCallBack matterControlCallBack, Promise promise) {
    ChipDeviceController deviceController =
        MatterClientManager.getInstance().getDeviceController();
    if (deviceController != null) {
      // Unsigned hex parse: "1A" is node 26. A string that is not hex throws NumberFormatException
      // here, before any callback, out of the calling React method.
      deviceController.getConnectedDevicePointer(
          Long.parseUnsignedLong(nodeId, 16),
          new GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback() {
            @Override
            public void onDeviceConnected(long devicePointer) {
              // Exceptions thrown while building or sending the command, such as a non-decimal
              // endpoint id, are logged here and reject the promise.
              try {
                matterControlCallBack.matterControlCommand(devicePointer);
              } catch (Exception e) {
                Log.i(TAG, "matterControlCommand catch Exception " + e.getMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            }

            // The failing node id and exception are not passed on; JavaScript sees only "301".
            @Override
            public void onConnectionFailure(long nodeId, Exception exception) {
              promise.reject(
                  "301", "revokeCommissioning fail onConnectionFailure ");
            }
          });
    } else {
      promise.reject("300", "revokeCommissioning fail deviceController is null ");
    }
  }

  /**
   * Opens a commissioning window on a node and resolves the manual pairing code and QR code the
   * controller generates for it. Rejects "265" with the status on error.
   */
  @ReactMethod
  public void openCommisioningWindow(String nodeId, ReadableMap optionMap, Promise promise) {
    // These defaults apply when optionMap omits the matching key: a 600 s window, discriminator
    // 3840, and a randomly generated PIN.
    int duration = 600;
    int discriminator = 3840;
    long setupPinCode = randomSetupPinCode();

    if (optionMap.hasKey("duration")) {
      duration = optionMap.getInt("duration");
    }
    if (optionMap.hasKey("discriminator")) {
      discriminator = optionMap.getInt("discriminator");
    }
    // A given PIN is parsed as decimal and replaces the random one; a null string keeps the random
    // PIN.
    if (optionMap.hasKey("setupPinCode") && null != optionMap.getString("setupPinCode")) {
      setupPinCode = Long.parseLong(optionMap.getString("setupPinCode"), 10);
    }

    // The options are parsed first, so a non-decimal setupPinCode throws even when no controller
    // is set.
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    // nodeId is parsed as decimal and passed directly as the first argument; 1000 goes to the
    // controller unchanged.
    MatterClientManager.getInstance()
        .getDeviceController()
        .openPairingWindowWithPINCallback(
            Long.parseLong(nodeId),
            duration,
            1000,
            discriminator,
            setupPinCode,
            new OpenCommissioningCallback() {
              @Override
              public void onError(int status, long deviceId) {
                Log.i(TAG,
                    "openPairingWindowWithPINCallback onError " + status + " deviceId "
                        + deviceId);
                promise.reject("265", "OpenCommissioning fail " + status + deviceId);
              }

              // Resolves both codes generated for the window.
              @Override
              public void onSuccess(long deviceId, String manualPairingCode, String qrCode) {
                Log.i(TAG,
                    "openPairingWindowWithPINCallback onSuccess deviceId " + deviceId);
                WritableMap payload = Arguments.createMap();
                payload.putString("manualPairingCode", manualPairingCode);
                payload.putString("qrCode", qrCode);
                promise.resolve(payload);
              }
            });
  }


  /**
   * 获取对应 endpoint 的 serverList
   */
  @ReactMethod
  public void readServerListAttribute(String nodeId,
                                      String endpointid,
                                      Promise promise) {
    // Reads the descriptor ServerList of a decimal endpoint and resolves the cluster ids as
    // decimal strings, so [6, 8] becomes ["6", "8"]. Read errors reject "263".
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            DescriptorCluster cluster = new DescriptorCluster(devicePointer,
                Integer.parseInt(endpointid, 10));
            cluster.readServerListAttribute(new ServerListAttributeCallback() {
              @Override
              public void onSuccess(List<Long> serverList) {
                Log.i(TAG,
                    "onSuccess readServerListAttribute " + serverList.toString() + " for endpoint " + endpointid);
                WritableArray serverListWritableArr = Arguments.createArray();
                for (int i = 0; i < serverList.size(); i++) {
                  serverListWritableArr.pushString("" + String.valueOf(serverList.get(i)));
                }
                promise.resolve(serverListWritableArr);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "onError:" + e.getLocalizedMessage());
                promise.reject("263", "readServerListAttribute error");
              }
            });
          }
        }, promise);
  }

  /**
   * 获取对应 endpoint 的 clientList
   */
  @ReactMethod
  public void readClientListAttribute(String nodeId,
                                      String endpointid,
                                      Promise promise) {
    // ClientList counterpart of readServerListAttribute, with the same string conversion and "263"
    // on error.
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            DescriptorCluster cluster = new DescriptorCluster(devicePointer,
                Integer.parseInt(endpointid, 10));
            cluster.readClientListAttribute(new ClientListAttributeCallback() {
              @Override
              public void onSuccess(List<Long> clientList) {
                Log.i(TAG,
                    "onSuccess readClientListAttribute " + clientList.toString() + " for endpoint " + endpointid);
                WritableArray clientListWritableArr = Arguments.createArray();
                for (int i = 0; i < clientList.size(); i++) {
                  clientListWritableArr.pushString("" + String.valueOf(clientList.get(i)));
                }
                promise.resolve(clientListWritableArr);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "onError:" + e.getLocalizedMessage());
                promise.reject("263", "readClientListAttribute error");
              }
            });
          }
        }, promise);
  }

  /**
   * 获取下级列表--endPoint
   */
  @ReactMethod
  public void readPartsListAttribute(String nodeId, Promise promise) {
    // Reads the PartsList of endpoint 0 and resolves the endpoint numbers as strings; read errors
    // reject "-1".
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            DescriptorCluster cluster = new DescriptorCluster(devicePointer, 0);
            cluster.readPartsListAttribute(new PartsListAttributeCallback() {
              @Override
              public void onSuccess(List<Integer> partsList) {
                Log.i(TAG, "onSuccess");
                WritableArray writableArray = Arguments.createArray();
                for (int i = 0; i < partsList.size(); i++) {
                  writableArray.pushString("" + String.valueOf(partsList.get(i)));
                }
                promise.resolve(writableArray);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "onError:" + e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        }, promise);
  }

  /**
   * 获取下级列表--endPoint
   */
  @ReactMethod
  public void readPartsListAttributeByEndpointId(String nodeId,
                                                 String endpointid,
                                                 Promise promise) {
    // Same as readPartsListAttribute, but for a decimal endpoint given by the caller.
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            DescriptorCluster cluster = new DescriptorCluster(devicePointer,
                Integer.parseInt(endpointid, 10));
            cluster.readPartsListAttribute(new PartsListAttributeCallback() {
              @Override
              public void onSuccess(List<Integer> partsList) {
                Log.i(TAG, "onSuccess");
                WritableArray writableArray = Arguments.createArray();
                for (int i = 0; i < partsList.size(); i++) {
                  writableArray.pushString("" + String.valueOf(partsList.get(i)));
                }
                promise.resolve(writableArray);
              }

              @Override
              public void onError(Exception e) {
                Log.i(TAG, "onError:" + e.getLocalizedMessage());
                promise.reject("-1", e.getLocalizedMessage());
              }
            });
          }
        }, promise);
  }

  /**
   * 发送自定义的 cluster 命令
   */
  @ReactMethod
  public void invokeCustomClusterCommand(String nodeId, String endpointid, String clusterId, String commandId,
                                         byte[] tlvBytes, Promise promise) {
    // Sends any cluster command with a ready-made TLV payload. The endpoint is decimal, the
    // cluster and command ids go through hexString2Long, and any response JSON is converted to a
    // map. Rejects "256" without a controller, "269" for a null controller or empty arguments,
    // "274" on an invoke error, and "275" when the response JSON cannot be converted.
    Log.i(TAG,
        "invokeCustomClusterCommand nodeId: " + nodeId + " endpointid: "
            + endpointid + " clusterId: " + clusterId + " commandId: "
            + commandId);

    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    // Captured once here and used inside the connected callback, although
    // startMatterControlCommand looks the controller up again for the connection.
    final ChipDeviceController deviceController =
        MatterClientManager.getInstance().getDeviceController();
    if (null == deviceController) {
      promise.reject("269", "sendCustomCluster error");
      return;
    }

    // An empty byte array passes this check; only a null TLV payload is refused.
    if (TextUtils.isEmpty(nodeId)
        || TextUtils.isEmpty(endpointid)
        || TextUtils.isEmpty(clusterId)
        || TextUtils.isEmpty(commandId)
        || (tlvBytes == null)) {
      promise.reject("269", "invalid parameters");
      return;
    }
    startMatterControlCommand(
        nodeId,
        new MatterControlCallBack() {
          @Override
          public void matterControlCommand(long devicePointer) {
            // The element carries tlvBytes as the command payload; endpointid is decimal, so "1"
            // is endpoint 1.
            InvokeElement invokeElement = InvokeElement.newInstance(
                Long.parseLong(endpointid), hexString2Long(clusterId), hexString2Long(commandId),
                tlvBytes, null);
            Log.i(TAG,
                "invokeElement: " + invokeElement + " tlv: " + Arrays.toString(invokeElement.getTlvByteArray()));
            // The timed-request timeout of 0 and the interaction-model timeout of 2000 ms come
            // from the class constants.
            deviceController.invoke(new InvokeCallback() {
              @Override
              public void onError(Exception e) {
                Log.e(TAG,
                    "endpointid=" + endpointid +
                        " clusterId=" + clusterId +
                        " commandId=" + commandId + " onError " +
                        e.getLocalizedMessage());
                promise.reject("274", e.getLocalizedMessage());
              }

              @Override
              public void onResponse(InvokeElement invokeElement, long successCode) {
                JSONObject json = invokeElement.getJson();
                Log.i(TAG,
                    "自定义 Cluster 发送命令 onResponse successCode: " + successCode + " invokeElement: " + invokeElement + " json: " + json + " tlv: " + Arrays.toString(invokeElement.getTlvByteArray()));
                // A response without JSON resolves null; otherwise the JSON object becomes a
                // WritableMap through convertJsonToMap.
                if (json == null) {
                  promise.resolve(null);
                } else {
                  try {
                    // 把 json 转成 WritableMap
                    promise.resolve(convertJsonToMap(json));
                  } catch (JSONException e) {
                    Log.e(TAG,
                        "自定义 Cluster 发送命令 onResponse json 转成 WritableMap catch: "
                            + e.getLocalizedMessage());
                    e.printStackTrace();
                    promise.reject("275", "自定义 Cluster 命令 response 解析失败");
                  }
                }
              }
            }, devicePointer, invokeElement, TIMED_REQUEST_TIMEOUT_MS, IM_TIMEOUT_MS);
          }
        },
        promise);
  }

  /**
   * 发送自定义的 cluster 命令
   */
  @ReactMethod
  public void sendCustomClusterCommand(String nodeId, String endPointId, String clusterId, String commandId,
                                       ReadableArray tlv, Promise promise) {
    // Accepts the TLV payload as a JavaScript array of numbers, converts it with
    // intArray2ByteArray and delegates to invokeCustomClusterCommand.
    Log.i(TAG,
        "sendCustomClusterCommand nodeId: "
            + nodeId
            + " endpointid: "
            + endPointId
            + " clusterId: "
            + clusterId
            + " commandId: "
            + commandId
            + " tlvArray: "
            + tlv);
    byte[] commandStrByteArr = intArray2ByteArray(tlv);
    invokeCustomClusterCommand(nodeId, endPointId, clusterId, commandId,
        commandStrByteArr, promise);
  }

  /**
   * 发送自定义的`设备Info`命令的测试demo
   */
  @ReactMethod
  public void sendDispatchInfoCommandTest(String nodeId, String endPointId,
                                          String clusterId,
                                          String commandId,
                                          Promise promise) {
    // A fixed test value is passed to sendDispatchInfoCommand together with the caller's
    // arguments, in the order written below.
    String ssid = "AAAA";
    sendDispatchInfoCommand(ssid, nodeId, endPointId, clusterId, commandId, promise);
  }

  /**
   * 发送自定义的`配网信息下发`命令
   */
  @ReactMethod
  public void sendDispatchInfoCommand(String nodeId, String endPointId, String clusterId,
                                      String commandId,
                                      String ssid, Promise promise) {
    // Encodes ssid into an anonymous TLV structure with a fixed service type and sends it through
    // invokeCustomClusterCommand. Any empty argument rejects "269" before encoding.
    Log.i(TAG,
        "sendDispatchInfoCommand"
            + " nodeId: " + nodeId
            + " endpointid: "
            + endPointId + " clusterId: " + clusterId + " commandId: "
            + commandId + " serverName: " + ssid);
    if (TextUtils.isEmpty(nodeId)
        || TextUtils.isEmpty(endPointId)
        || TextUtils.isEmpty(clusterId)
        || TextUtils.isEmpty(commandId)
        || TextUtils.isEmpty(ssid)) {
      promise.reject("269", "invalid parameters");
      return;
    }
    // Layout: tag 0 holds the ssid string and tag 1 the unsigned integer 443. The structure must
    // be ended before getEncoded.
    TlvWriter tlvWriter = new TlvWriter();
    tlvWriter.startStructure(AnonymousTag.INSTANCE);
    final int SERVICE_TYPE = 443;
    tlvWriter.put(new ContextSpecificTag(0), ssid);
    // putUInt writes SERVICE_TYPE with an unsigned TLV integer type.
    putUInt(tlvWriter, new ContextSpecificTag(1), SERVICE_TYPE);
    tlvWriter.endStructure();
    byte[] tlvByteArr = tlvWriter.getEncoded();
    Log.i(TAG, "sendDispatchInfoCommand tlv: " + Arrays.toString(tlvByteArr));
    invokeCustomClusterCommand(nodeId, endPointId, clusterId, commandId, tlvByteArr,
        promise);
  }

  /**
   * 发送本地控制命令
   */
  @ReactMethod
  public void sendLocalControlCommand(String nodeId,
                                      String endPointId,
                                      String clusterId,
                                      String commandId,
                                      ReadableMap controlOptionMap,
                                      Promise promise) {
    // Builds a TLV control payload from controlOptionMap and sends it through
    // invokeCustomClusterCommand. data and rid are required; sid is optional.
    String data = null;
    if (controlOptionMap.hasKey("data")) {
      data = controlOptionMap.getString("data");
    }
    // -1 marks rid as missing, so an absent rid fails the rid < 0 check below, as a negative one
    // does.
    int rid = -1;
    if (controlOptionMap.hasKey("rid")) {
      rid = controlOptionMap.getInt("rid");
    }

    // Only a present, negative sid is invalid; an absent sid is allowed.
    boolean isSidNotVaild = false;
    if (controlOptionMap.hasKey("sid")) {
      int sid = controlOptionMap.getInt("sid");
      if (sid < 0) {
        isSidNotVaild = true;
      }
    }

    Log.i(TAG,
        "sendLocalControlCommand nodeId: " + nodeId + " endpointid: " +
            endPointId
            + " clusterId: " + clusterId + " commandId: "
            + commandId + " payload: " + controlOptionMap);
    // Any failure here rejects "269" before any TLV is written.
    if (TextUtils.isEmpty(nodeId)
        || TextUtils.isEmpty(endPointId)
        || TextUtils.isEmpty(clusterId)
        || TextUtils.isEmpty(commandId)
        || TextUtils.isEmpty(data)
        || rid < 0 || isSidNotVaild) {
      promise.reject("269", "invalid parameters");
      return;
    }
    TlvWriter tlvWriter = new TlvWriter();
    // Example: data "x", rid 5 and sid 2 encode as a structure with tag 0 = "x", tag 1 = 5 and tag
    // 2 = 2. Without sid, the structure ends after tag 1.
    tlvWriter.startStructure(AnonymousTag.INSTANCE);
    tlvWriter.put(new ContextSpecificTag(0), data);
    putUInt(tlvWriter, new ContextSpecificTag(1), rid);
    if (controlOptionMap.hasKey("sid")) {
      int sid = controlOptionMap.getInt("sid");
      putUInt(tlvWriter, new ContextSpecificTag(2), sid);
    }
    tlvWriter.endStructure();
    byte[] tlvByteArr = tlvWriter.getEncoded();
    Log.i(TAG, "sendLocalControlCommand tlv: " + Arrays.toString(tlvByteArr));
    invokeCustomClusterCommand(nodeId, endPointId, clusterId, commandId, tlvByteArr,
        promise);
  }

  /**
   * Unpairs a node given in hex from the controller chosen by controllerInfo. Resolves the removed
   * remote device id as a decimal string, or rejects "272" with the error code.
   */
  @ReactMethod
  public void unPairDevice(ReadableMap controllerInfo, String nodeId, Promise promise) {
    ControllerInfo controllerInfoObj = null;
    try {
      controllerInfoObj = ControllerInfo.CreateControllerInfo(controllerInfo);
    } catch (Exception e) {
      promise.reject(e.getLocalizedMessage(), "-1");
      return;
    }
    ChipDeviceController deviceController =
        MatterClientManager.getInstance()
            .getDeviceController(getReactApplicationContext(), controllerInfoObj);
    // The controller is looked up before this check, and the check reads the manager's inited
    // state rather than the looked-up controller.
    if (!MatterClientManager.getInstance().deviceControllerInited()) {
      promise.reject("256", "not set controller info");
      return;
    }
    // Long.valueOf with radix 16: "2B" unpairs node 43.
    deviceController.unpairDeviceCallback(
        Long.valueOf(nodeId, 16),
        new UnpairDeviceCallback() {
          @Override
          public void onError(int errorCode, long remoteDeviceId) {
            promise.reject(
                "272", "unpair device fail " + errorCode + " for remoteDeviceId " + remoteDeviceId);
          }

          @Override
          public void onSuccess(long remoteDeviceId) {
            promise.resolve(remoteDeviceId + "");
          }
        });
  }

  /**
   * Picks a random setup PIN with SecureRandom, drawing again while it lands on one of the
   * excluded values.
   */
  private static long randomSetupPinCode() {
    SecureRandom random = new SecureRandom();
    long pin;
    do {
      // nextInt(99999998) yields 0..99999997, so adding 1 gives 1..99999998, at most eight digits.
      pin = 1 + random.nextInt(99999998);
    } while (pin % 11111111 == 0 || pin == 12345678 || pin == 87654321);
    // A returned value is never a multiple of 11111111 (11111111 through 88888888 in range), nor
    // 12345678 or 87654321.
    return pin;
  }

  /**
   * Parses a QR code or manual entry code into a SetupPayload. Parse exceptions give null, which
   * each caller maps to its own rejection.
   */
  private SetupPayload getSetupPayloadFromCode(String code, boolean isQrCode) {
    SetupPayload setupPayload = null;
    if (isQrCode) {
      try {
        setupPayload = new SetupPayloadParser().parseQrCode(code);
        Log.i(TAG, "print qrcode setup payload : "
            + SetupPayload2String(setupPayload));
      } catch (UnrecognizedQrCodeException | SetupPayloadParser.SetupPayloadException e) {
        setupPayload = null;
      }
    } else {
      try {
        setupPayload = new SetupPayloadParser().parseManualEntryCode(code);
        Log.i(TAG, "print manual entry setup payload : "
            + SetupPayload2String(setupPayload));
      } catch (SetupPayloadParser.InvalidEntryCodeFormatException | SetupPayloadParser.SetupPayloadException e) {
        setupPayload = null;
      }
    }
    return setupPayload;
  }

  /**
   * Emits an event to JavaScript through RCTDeviceEventEmitter. When the emitter cannot be
   * obtained, the event is dropped after a log line and the caller is not told.
   */
  private void sendEvent(String eventName, Object params) {
    RCTDeviceEventEmitter jsModule = null;
    try {
      jsModule = getReactApplicationContext().getJSModule(RCTDeviceEventEmitter.class);
    } catch (Exception e) {
      Log.i("LogUtilModule", "can not get emitter jsModule");
    }
    if (jsModule != null) {
      jsModule.emit(eventName, params);
    }
  }

  /**
   * Reads an asset file into a byte array sized from available(), returning null on IOException.
   */
  private byte[] getAssetsData(Context context, String filename) {
    byte[] buffer = null;
    try {
      InputStream read = context.getAssets().open(filename);
      buffer = new byte[read.available()];
      // The logged value is the number of bytes returned by this single read call.
      Log.i(TAG, "read file result : " + read.read(buffer));
      read.close();
    } catch (IOException e) {
      e.printStackTrace();
      buffer = null;
    }
    return buffer;
  }
}
