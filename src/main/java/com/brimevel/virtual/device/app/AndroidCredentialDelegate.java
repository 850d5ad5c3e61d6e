/*
 * Keeps one EC signing key per fabric index in the Android Keystore under the alias
 * "nspanel_fabric_" plus the index. newKeyPair creates that key and returns its public half,
 * ECDSA_sign_msg signs with it, and clearTaNOC removes it, so newKeyPair must run for an index
 * before signing with it. ECDH_derive_secret works apart from these and reads a key stored under
 * another alias. Errors are printed; key creation and key agreement then return null, while
 * signing throws.
 */
package com.brimevel.virtual.device.app;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

public class AndroidCredentialDelegate
{
    /**
     * Implemented in native code, so its library must be loaded before this is called.
     */
    public native void  SetJVMCredentialBridgeObject();

    public void clearTaNOC(int fabricIndex) {
        try {
            KeyStore keyStore = null;
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore takes no stream or password, but load must still run before
            // entries can be read or deleted.
            keyStore.load(null);
            keyStore.deleteEntry("nspanel_fabric_" + fabricIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 256-bit EC key usable only for SHA-256 signing and verifying, and returns the
     * public key in its X.509 encoding, or null if generation fails.
     */
    public byte[] newKeyPair(int fabricIndex) {
        String alias = "nspanel_fabric_" + fabricIndex;
        byte[] publicKey = null;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC,
                    "AndroidKeyStore");
            kpg.initialize(new KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setKeySize(256)
                    .build());
            KeyPair keyPair = kpg.generateKeyPair();
            publicKey = keyPair.getPublic().getEncoded();
            return publicKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * Signs only the first size bytes of message with the key stored as
     * "nspanel_fabric_<fabricIndex>".
     */
    public byte[] ECDSA_sign_msg(byte[] message, int size, int fabricIndex) {
        KeyStore keyStore = null;

        byte[] sign = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            PrivateKey privateKey = (PrivateKey) keyStore.getKey("nspanel_fabric_" + fabricIndex, null);
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initSign(privateKey);
            // A size larger than message.length makes update throw, which ends up as the
            // RuntimeException below.
            s.update(message, 0, size);
            sign = s.sign();
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            // Signing failures, including a missing key for this fabric index, reach the caller as
            // this exception instead of a null result.
            throw new RuntimeException("CHIP_ERROR_INTERNAL");
        }
    }

    public byte[] ECDH_derive_secret(byte[] peerPublicKeyBytes) {
        byte[] secret = null;
        KeyStore keyStore = null;
        PrivateKey key = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Uses the fixed alias "111", not the "nspanel_fabric_" alias that the other methods
            // use.
            key = (PrivateKey) keyStore.getKey("111", null);
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");
            ka.init(key);

            KeyFactory kf = KeyFactory.getInstance("EC");
            // The peer key must be an X.509 SubjectPublicKeyInfo encoding, the same form that
            // newKeyPair returns.
            X509EncodedKeySpec pkSpec = new X509EncodedKeySpec(peerPublicKeyBytes);
            PublicKey peerPublicKey = kf.generatePublic(pkSpec);

            ka.doPhase(peerPublicKey, true);
            secret = ka.generateSecret();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Still null if any step above threw.
        return secret;
    }
}
