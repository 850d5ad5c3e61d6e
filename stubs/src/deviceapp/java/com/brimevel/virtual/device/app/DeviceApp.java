// Stand-in for the virtual device app's native side (the Matter SDK's device library): no radio, it checks the attestation data and starts the endpoints.
package com.brimevel.virtual.device.app;

import android.util.Log;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPrivateKeySpec;
import java.util.Arrays;

public class DeviceApp {
  private static final String TAG = "DeviceApp";
  /** The clusters of the root node endpoint (0) that the device library serves. */
  private static final long[] ROOT_CLUSTERS = {0x001D, 0x001F, 0x0028, 0x0030, 0x0031, 0x003C, 0x003E, 0x003F};
  private static final long DESCRIPTOR = 0x001D;

  private DeviceAppCallback callback;
  private DACProvider dacProvider;
  private int logLevel = Log.INFO;
  private boolean preServerInitDone;

  public DeviceApp() {}

  public void setCallback(DeviceAppCallback callback) {
    this.callback = callback;
  }

  /** 0 error .. 4 detail, as the device library counts its log levels. */
  public void chipZlogInit(int level) {
    logLevel = Math.max(Log.VERBOSE, Log.ERROR - Math.max(0, level));
  }

  public void preServerInit() {
    preServerInitDone = true;
    log("preServerInit");
  }

  public void setDACProvider(DACProvider provider) {
    if (!preServerInitDone) {
      throw new IllegalStateException("setDACProvider before preServerInit");
    }
    dacProvider = provider;
  }

  /**
   * Checks that the DAC, its private key and public key belong together (a challenge signed with
   * the key must verify with the certificate), then starts the root endpoint and endpoint 1 for the
   * given device type.
   */
  public void postServerInit(int deviceTypeId) {
    if (dacProvider == null) {
      throw new IllegalStateException("postServerInit without a DAC provider");
    }
    if (empty(dacProvider.GetProductAttestationIntermediateCert()) || empty(dacProvider.GetCertificationDeclaration())) {
      throw new IllegalStateException("attestation data incomplete");
    }
    checkDac(dacProvider.GetDeviceAttestationCert(), dacProvider.GetDeviceAttestationCertPrivateKey(),
        dacProvider.GetDeviceAttestationCertPublicKeyKey());
    log("postServerInit device type 0x" + Integer.toHexString(deviceTypeId));
    if (callback != null) {
      for (long cluster : ROOT_CLUSTERS) {
        callback.onClusterInit(this, cluster, 0);
      }
      callback.onClusterInit(this, DESCRIPTOR, 1);
    }
  }

  private static boolean empty(byte[] b) {
    return b == null || b.length == 0;
  }

  private static void checkDac(byte[] dac, byte[] privateKey, byte[] publicKey) {
    try {
      ECPublicKey certKey = (ECPublicKey) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(dac)).getPublicKey();
      byte[] raw = new byte[65];
      raw[0] = 0x04;
      fixed32(certKey.getW().getAffineX(), raw, 1);
      fixed32(certKey.getW().getAffineY(), raw, 33);
      if (!Arrays.equals(raw, publicKey)) {
        throw new IllegalStateException("the DAC public key does not match the certificate");
      }
      PrivateKey key = KeyFactory.getInstance("EC")
          .generatePrivate(new ECPrivateKeySpec(new BigInteger(1, privateKey), certKey.getParams()));
      byte[] challenge = new byte[32];
      new java.security.SecureRandom().nextBytes(challenge);
      Signature signer = Signature.getInstance("SHA256withECDSA");
      signer.initSign(key);
      signer.update(challenge);
      byte[] signature = signer.sign();
      Signature verifier = Signature.getInstance("SHA256withECDSA");
      verifier.initVerify(certKey);
      verifier.update(challenge);
      if (!verifier.verify(signature)) {
        throw new IllegalStateException("the DAC private key does not match the certificate");
      }
    } catch (GeneralSecurityException | ClassCastException e) {
      throw new IllegalStateException("unusable DAC: " + e.getMessage(), e);
    }
  }

  private static void fixed32(BigInteger n, byte[] out, int at) {
    byte[] b = n.toByteArray();
    int len = Math.min(b.length, 32);
    System.arraycopy(b, b.length - len, out, at + 32 - len, len);
  }

  private void log(String message) {
    if (Log.INFO >= logLevel) {
      Log.i(TAG, message);
    }
  }
}
