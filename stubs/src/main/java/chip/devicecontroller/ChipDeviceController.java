// Stand-in for the Matter SDK's device controller (no radio): it works on the nodes held by NodeStore.
package chip.devicecontroller;

import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ChipEventPath;
import chip.devicecontroller.model.InvokeElement;
import chip.setuppayload.SetupPayload;
import chip.setuppayload.SetupPayloadParser;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ChipDeviceController {
  private static final long ADMIN_COMMISSIONING = 0x003C;
  private static final long BASIC_INFORMATION = 0x0028;
  private static final int STATUS_BUSY = 0x02;
  private static final Map<Long, Long> windowTokens = new HashMap<>();
  private static long nextWindowToken = 1;

  private final ControllerParams params;
  private final long compressedFabricId;

  /**
   * Both certificates are required here, whereas the SDK issues its own when the parameters carry
   * none.
   */
  public ChipDeviceController(ControllerParams params) {
    if (params.rootCertificate == null || params.operationalCertificate == null) {
      throw new IllegalArgumentException("controller needs a root and an operational certificate");
    }
    this.params = params;
    this.compressedFabricId = compressFabricId(params.rootCertificate, params.fabricId);
  }

  /** The stand-in has no native library; the call stays so that callers keep their order. */
  public static void loadJni() {}

  public long getCompressedFabricId() {
    return compressedFabricId;
  }

  /** This controller holds a single fabric, the first in its table. */
  public int getFabricIndex() {
    return 1;
  }

  public void getConnectedDevicePointer(long nodeId, GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback callback) {
    NodeStore.post(() -> {
      long pointer;
      try {
        pointer = NodeStore.connect(nodeId);
      } catch (NodeStore.StatusException e) {
        callback.onConnectionFailure(nodeId, e);
        return;
      }
      callback.onDeviceConnected(pointer);
    });
  }

  public void releaseConnectedDevicePointer(long devicePtr) {
    NodeStore.release(devicePtr);
  }

  /**
   * Opens an enhanced commissioning window on the node with the given PIN; the codes handed back
   * carry the node's vendor and product ids, the discriminator and the PIN.
   */
  public boolean openPairingWindowWithPINCallback(long devicePtr, int duration, long iteration, int discriminator,
      Long setupPinCode, OpenCommissioningCallback callback) {
    NodeStore.post(() -> {
      long nodeId;
      try {
        nodeId = NodeStore.nodeOf(devicePtr);
      } catch (NodeStore.StatusException e) {
        callback.onError(e.status, 0L);
        return;
      }
      if (duration < 180 || duration > 900 || iteration < 1000 || iteration > 100000
          || discriminator < 0 || discriminator > 0xFFF || setupPinCode == null || !SetupPayload.isValidSetupPinCode(setupPinCode)) {
        callback.onError(NodeStore.CONSTRAINT_ERROR, nodeId);
        return;
      }
      String manual;
      String qr;
      long token;
      try {
        Object status = NodeStore.read(devicePtr, 0, ADMIN_COMMISSIONING, 0x0000);
        if (status != null && ((Number) status).intValue() != 0) {
          callback.onError(STATUS_BUSY, nodeId);
          return;
        }
        int vendorId = idOf(devicePtr, 0x0002);
        int productId = idOf(devicePtr, 0x0004);
        SetupPayload payload = new SetupPayload(0, vendorId, productId, 0, SetupPayload.ON_NETWORK, discriminator, setupPinCode);
        SetupPayloadParser parser = new SetupPayloadParser();
        manual = parser.getManualEntryCodeFromPayload(payload);
        qr = parser.getQrCodeFromPayload(payload);
        NodeStore.write(devicePtr, 0, ADMIN_COMMISSIONING, 0x0000, 1L);
        NodeStore.write(devicePtr, 0, ADMIN_COMMISSIONING, 0x0001, (long) getFabricIndex());
        NodeStore.write(devicePtr, 0, ADMIN_COMMISSIONING, 0x0002, (long) params.controllerVendorId);
        token = nextWindowToken++;
        windowTokens.put(nodeId, token);
      } catch (NodeStore.StatusException e) {
        callback.onError(e.status, nodeId);
        return;
      }
      NodeStore.schedule(() -> closeWindow(nodeId, token), duration * 1000L);
      callback.onSuccess(nodeId, manual, qr);
    });
    return true;
  }

  private static int idOf(long devicePtr, long attributeId) throws NodeStore.StatusException {
    if (!NodeStore.has(devicePtr, 0, BASIC_INFORMATION, attributeId)) {
      return 0;
    }
    return ((Number) NodeStore.read(devicePtr, 0, BASIC_INFORMATION, attributeId)).intValue();
  }

  /** The node closes its window when the time is up, unless it was revoked or reopened since. */
  private static void closeWindow(long nodeId, long token) {
    if (!Long.valueOf(token).equals(windowTokens.get(nodeId))) {
      return;
    }
    windowTokens.remove(nodeId);
    if (!NodeStore.hasNode(nodeId)) {
      return;
    }
    NodeStore.putAttribute(nodeId, 0, ADMIN_COMMISSIONING, 0x0000, 0L);
    NodeStore.putAttribute(nodeId, 0, ADMIN_COMMISSIONING, 0x0001, null);
    NodeStore.putAttribute(nodeId, 0, ADMIN_COMMISSIONING, 0x0002, null);
  }

  static void windowRevoked(long nodeId) {
    windowTokens.remove(nodeId);
  }

  public void subscribeToPath(SubscriptionEstablishedCallback subscriptionEstablishedCallback,
      ResubscriptionAttemptCallback resubscriptionAttemptCallback, ReportCallback reportCallback,
      long devicePtr, List<ChipAttributePath> attributePaths, List<ChipEventPath> eventPaths,
      int minInterval, int maxInterval, boolean keepSubscriptions, boolean isFabricFiltered, int imTimeoutMs) {
    // The intervals are only checked here: reports go out on every change, with none of the
    // minimum or maximum pacing the SDK keeps. isFabricFiltered and imTimeoutMs are ignored.
    if (minInterval < 0 || maxInterval < minInterval) {
      NodeStore.post(() -> reportCallback.onError(null, null,
          new IllegalArgumentException("bad report intervals " + minInterval + ".." + maxInterval)));
      return;
    }
    try {
      NodeStore.subscribe(this, devicePtr, attributePaths, eventPaths, keepSubscriptions,
          subscriptionEstablishedCallback, resubscriptionAttemptCallback, reportCallback);
    } catch (NodeStore.StatusException e) {
      NodeStore.post(() -> reportCallback.onError(null, null, e));
    }
  }

  public void shutdownSubscriptions() {
    NodeStore.unsubscribe(this, null);
  }

  public void shutdownSubscriptions(int fabricIndex, long peerNodeId) {
    if (fabricIndex == getFabricIndex()) {
      NodeStore.unsubscribe(this, peerNodeId);
    }
  }

  /** Takes the node off this controller's fabric. */
  public void unpairDeviceCallback(long remoteDeviceId, UnpairDeviceCallback callback) {
    NodeStore.post(() -> {
      if (!NodeStore.hasNode(remoteDeviceId)) {
        callback.onError(NodeStore.NOT_FOUND, remoteDeviceId);
        return;
      }
      NodeStore.removeNode(remoteDeviceId);
      callback.onSuccess(remoteDeviceId);
    });
  }

  /** Sends a command to a cluster the node serves; the node accepts it and answers without data. */
  public void invoke(InvokeCallback callback, long devicePtr, InvokeElement invokeElement, int timedRequestTimeoutMs,
      int imTimeoutMs) {
    NodeStore.post(() -> {
      // Both timeouts are ignored here, so no invoke is timed and none times out, unlike in the
      // SDK.
      try {
        NodeStore.requireCluster(devicePtr, (int) invokeElement.getEndpointId(), invokeElement.getClusterId());
      } catch (NodeStore.StatusException e) {
        callback.onError(e);
        return;
      }
      callback.onResponse(InvokeElement.newInstance(invokeElement.getEndpointId(), invokeElement.getClusterId(),
          invokeElement.getCommandId(), null, null), 0L);
    });
  }

  public void close() {
    shutdownSubscriptions();
  }

  /** What a commissioning reports back; the stand-in reaches no commissionable device, so none of these is called. */
  public interface CompletionListener {
    void onConnectDeviceComplete();

    void onStatusUpdate(int status);

    void onPairingComplete(int errorCode);

    void onPairingDeleted(int errorCode);

    void onCommissioningComplete(long nodeId, int errorCode);

    void onReadCommissioningInfo(int vendorId, int productId, int wifiEndpointId, int threadEndpointId);

    void onCommissioningStatusUpdate(long nodeId, String stage, int errorCode);

    void onNotifyChipConnectionClosed();

    void onCloseBleComplete();

    void onError(Throwable error);

    void onOpCSRGenerationComplete(byte[] csr);
  }

  private CompletionListener completionListener;
  private NOCChainIssuer nocChainIssuer;
  private DeviceAttestationDelegate attestationDelegate;
  private Long pairingNodeId;

  public void setCompletionListener(CompletionListener listener) {
    completionListener = listener;
  }

  public void setNOCChainIssuer(NOCChainIssuer issuer) {
    nocChainIssuer = issuer;
  }

  public void setDeviceAttestationDelegate(int failSafeExpiryTimeoutSecs, DeviceAttestationDelegate delegate) {
    // The fail-safe timeout is ignored here; the SDK passes it on to its native controller.
    attestationDelegate = delegate;
  }

  /**
   * Commissioning over BLE or IP: the stand-in has no radio and no device on the network speaks the
   * commissioning protocol, so the attempt stays pending until it is stopped or the caller times out.
   */
  public void pairDevice(android.bluetooth.BluetoothGatt bleServer, int connId, long deviceId, long setupPincode,
      byte[] csrNonce, NetworkCredentials networkCredentials) {
    pairingNodeId = deviceId;
  }

  public void pairDeviceWithAddress(long deviceId, String address, int port, int discriminator, long pinCode,
      byte[] csrNonce) {
    pairingNodeId = deviceId;
  }

  public void stopDevicePairing(long deviceId) {
    if (pairingNodeId != null && pairingNodeId == deviceId) {
      pairingNodeId = null;
    }
  }

  /** The next steps of a commissioning that got as far as attestation and the CSR: none does here. */
  public void continueCommissioning(long devicePtr, boolean ignoreAttestationFailure) {}

  /**
   * The chain is ignored here, unlike the SDK, which hands it on to go on with commissioning.
   */
  public void onNOCChainGeneration(ControllerParams params) {}

  public void shutdownCommissioning() {
    pairingNodeId = null;
  }

  /** The authority key id of a PAI certificate (X.509 DER), or null when it has none. */
  public byte[] extractAkidFromPaiCert(byte[] paiCert) {
    try {
      byte[] ext = ((java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(paiCert))).getExtensionValue("2.5.29.35");
      if (ext == null) {
        return null;
      }
      // OCTET STRING { SEQUENCE { [0] keyIdentifier ... } }
      int i = skipHeader(ext, 0);
      i = skipHeader(ext, i);
      if ((ext[i] & 0xFF) != 0x80) {
        return null;
      }
      int len = ext[i + 1] & 0xFF;
      return Arrays.copyOfRange(ext, i + 2, i + 2 + len);
    } catch (GeneralSecurityException | RuntimeException e) {
      return null;
    }
  }

  private static int skipHeader(byte[] der, int i) {
    int len = der[i + 1] & 0xFF;
    return i + 2 + ((len & 0x80) != 0 ? (len & 0x7F) : 0);
  }

  /** Compressed fabric id: HKDF-SHA256 over the root public key, salted with the fabric id. */
  private static long compressFabricId(byte[] root, long fabricId) {
    try {
      byte[] ikm = rootPublicKey(root);
      byte[] salt = ByteBuffer.allocate(8).putLong(fabricId).array();
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(salt, "HmacSHA256"));
      byte[] prk = mac.doFinal(ikm);
      mac.init(new SecretKeySpec(prk, "HmacSHA256"));
      mac.update("CompressedFabric".getBytes(StandardCharsets.US_ASCII));
      mac.update((byte) 1);
      return ByteBuffer.wrap(mac.doFinal(), 0, 8).getLong();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /** X and Y of the root's EC key when it is an X.509 certificate; otherwise a digest of the certificate. */
  private static byte[] rootPublicKey(byte[] root) throws GeneralSecurityException {
    try {
      PublicKey key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(root)).getPublicKey();
      if (key instanceof ECPublicKey) {
        ByteBuffer out = ByteBuffer.allocate(64);
        out.put(fixed32(((ECPublicKey) key).getW().getAffineX().toByteArray()));
        out.put(fixed32(((ECPublicKey) key).getW().getAffineY().toByteArray()));
        return out.array();
      }
    } catch (java.security.cert.CertificateException e) {
      // a Matter TLV certificate: fall through
    }
    // For a Matter TLV root this hashes the whole certificate instead of taking its public key, so
    // the compressed id differs from the SDK's.
    return MessageDigest.getInstance("SHA-256").digest(root);
  }

  private static byte[] fixed32(byte[] n) {
    byte[] out = new byte[32];
    int len = Math.min(n.length, 32);
    System.arraycopy(n, n.length - len, out, 32 - len, len);
    return out;
  }
}
