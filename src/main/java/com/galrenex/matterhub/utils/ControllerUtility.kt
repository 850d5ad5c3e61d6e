/*
 * Turns stored controller credentials into Matter ControllerParams, and adds a generic suspend
 * retry loop. controllerInfo2Params Base64-decodes the certificates and DER keys, rebuilds an EC
 * key pair through the given provider and parses the hex admin subject and fabric id. It then
 * hands everything to createCustomControllerParams. That builder wraps the key pair in a
 * KeypairDelegate, which gives out the public key as a raw uncompressed EC point and signs through
 * signECDSA. Apart from the two constants, no state is kept between calls.
 */
package com.galrenex.matterhub.utils

import android.annotation.SuppressLint
import android.util.Log
import chip.devicecontroller.ControllerParams
import chip.devicecontroller.KeypairDelegate
import chip.devicecontroller.OperationalKeyConfig
import com.galrenex.matterhub.controllerInfo.ControllerInfo
import kotlinx.coroutines.delay
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import java.security.KeyFactory
import java.security.KeyPair
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Arrays
import java.util.Base64
import kotlin.time.Duration

class ControllerUtility {

    companion object {
        const val TAG: String = "ControllerUtility"
        const val ALGO = "SHA256withECDSA"


        /**
         * Runs block up to retryTimes + 1 times and returns the first result that isValidResult
         * accepts. It waits interval between attempts but not after the last one; with retryTimes
         * = 2 there are three attempts and at most two delays.
         */
        suspend fun <T> retryWithDynamicParams(
            retryTimes: Int,
            interval: Duration = Duration.ZERO,
            isValidResult: (T) -> Boolean = { true },
            block: suspend () -> T,
        ): T {
            // With -1, repeat(0) would run no attempt at all and go straight to the failure throw.
            require(retryTimes >= 0) { "重试次数不能为负数" }
            var ret: Any? = null
            var error: Throwable? = null

            repeat(retryTimes + 1) { time ->
                try {
                    val result = block()
                    if (isValidResult(result)) {
                        // This non-local return leaves the whole function from inside the lambda,
                        // which works because repeat is inline.
                        return result
                    }
                    ret = result
                } catch (e: Throwable) {
                    // The failure is recorded instead of rethrown, so the loop moves on to the
                    // next attempt.
                    error = e
                }
                if (time < retryTimes) {
                    delay(interval)
                }
            }

            // A caught exception takes precedence: if any attempt threw, that Throwable is
            // rethrown even when a later attempt returned a rejected result. If no attempt threw,
            // the last rejected result goes into the message.
            throw error ?: IllegalStateException("所有尝试失败，最后一次结果：$ret")
        }

        /**
         * java.util.Base64 needs Android API 26, and the annotation silences lint's check for it.
         * Malformed Base64 or hex input throws instead of returning null. parseUnsignedLong with
         * radix 16 lets full 64-bit ids fit: "FFFFFFFFFFFFFFFF" becomes -1 as a signed Long.
         */
        @SuppressLint("NewApi")
        fun controllerInfo2Params(controllerInfo: ControllerInfo, bcProvider : Provider, vendorId: Int): ControllerParams?{
            val rcac = Base64.getDecoder().decode(controllerInfo.rcac)
            val noc = Base64.getDecoder().decode(controllerInfo.noc)
            val publicKey = Base64.getDecoder().decode(controllerInfo.publicKey_base64)
            val privateKey = Base64.getDecoder().decode(controllerInfo.privateKey_base64)

            val pubKey = createECDSAPublicKeyPair(publicKey,bcProvider)
            val prvKey = createECDSAPrivateKeyPair(privateKey,bcProvider)
            return createCustomControllerParams(
                rcac,
                noc,
                KeyPair(pubKey, prvKey),
                adminSubject = java.lang.Long.parseUnsignedLong(controllerInfo.adminSubject,16),
                fabricId = java.lang.Long.parseUnsignedLong(controllerInfo.fabricId,16),
                failsafeTimerSeconds = controllerInfo.failsafeTimerSeconds,
                caseFailsafeTimerSeconds = controllerInfo.caseFailsafeTimerSeconds,
                vendorId
            )

        }

        /**
         * Expects an X.509 SubjectPublicKeyInfo DER encoding and wraps the checked factory
         * exceptions in an unchecked RuntimeException.
         */
        private fun createECDSAPublicKeyPair(publicKeyArr: ByteArray , bcProvider : Provider): PublicKey {
            return try {
                // 创建 X509EncodedKeySpec 对象
                val pubKeySpec = X509EncodedKeySpec(publicKeyArr)
                // 获取 ECDSA KeyFactory 实例
                val keyFactory = KeyFactory.getInstance("EC", bcProvider)
                // 生成公钥
                keyFactory.generatePublic(pubKeySpec)
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                throw RuntimeException(e)
            }
        }

        /**
         * Expects a PKCS#8 DER encoding; the checked errors are wrapped the same way as for the
         * public key.
         */
        private fun createECDSAPrivateKeyPair(privateKeyArr: ByteArray , bcProvider : Provider): PrivateKey {
            return try {
                // 创建 PKCS8EncodedKeySpec 对象
                val  priKeySpec = PKCS8EncodedKeySpec(privateKeyArr)
                // 获取 ECDSA KeyFactory 实例
                val keyFactory = KeyFactory.getInstance("EC", bcProvider)
                // 生成私钥
                keyFactory.generatePrivate(priKeySpec)
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                throw RuntimeException(e)
            }
        }

        // 自定义创建 ControllerParams
        @SuppressLint("NewApi")
        private fun createCustomControllerParams(
            rootCer: ByteArray?,
            nocCer: ByteArray?,
            keyPair: KeyPair,
            adminSubject: Long?,
            fabricId: Long,
            failsafeTimerSeconds: Int,
            caseFailsafeTimerSeconds: Int,
            vendorId : Int
        ): ControllerParams? {
            // The key pair already exists, so key generation only logs and the signing request is
            // returned as an empty array.
            val keypairDelegate: KeypairDelegate = object : KeypairDelegate {
                override fun generatePrivateKey() {
                    Log.i(TAG, "generatePrivateKey")
                }

                override fun createCertificateSigningRequest(): ByteArray {
                    Log.i(TAG, "createCertificateSigningRequest")
                    return ByteArray(0)
                }

                override fun getPublicKey(): ByteArray {
                    Log.i(TAG, "getPublicKey")
                    Log.i(TAG, "check public key222222" + Arrays.toString(keyPair.public.encoded))
                    Log.i(TAG, "check public key333333" + Arrays.toString((keyPair.public as BCECPublicKey).q.getEncoded(false)))
                    // getEncoded(false) gives the uncompressed point, a 0x04 byte followed by X
                    // and Y, not the X.509 form in keyPair.public.encoded. The cast throws if the
                    // provider did not return a BCECPublicKey.
                    return ((keyPair.public as BCECPublicKey).q.getEncoded(false))
                }

                override fun ecdsaSignMessage(message: ByteArray): ByteArray? {
                    Log.i(TAG, "ecdsaSignMessage")
                    // Returns null when signing fails, because signECDSA swallows the exception.
                    return signECDSA(keyPair.private, message)
                }
            }

            // With either certificate missing, no params are built and the caller gets null.
            if (rootCer == null || nocCer == null ) {
                return null
            }
            return ControllerParams.newBuilder(
                OperationalKeyConfig(
                    keypairDelegate,
                    rootCer,
                    null,
                    nocCer,
                    ByteArray(0)
                )
            )
                .setControllerVendorId(vendorId)
                .setFabricId(fabricId)
                .setIpk( null)
                .apply {
                    // Optional settings are applied only when given. A timer value of 0 or less,
                    // such as failsafeTimerSeconds = 0, leaves the builder's own default in place.
                    if (adminSubject != null) {
                        setAdminSubject(adminSubject)
                    }
                    if (failsafeTimerSeconds > 0) {
                        setFailsafeTimerSeconds(failsafeTimerSeconds)
                    }
                    if (caseFailsafeTimerSeconds > 0) {
                        setCASEFailsafeTimerSeconds(caseFailsafeTimerSeconds)
                    }
                }
                .build()
        }

        private fun signECDSA(privateKey: PrivateKey, data: ByteArray): ByteArray? {
            return try {
                // Uses the default JCA provider, not the bcProvider used for the keys. With this
                // algorithm the output is a DER-encoded ECDSA signature of the SHA-256 digest.
                val signature = Signature.getInstance(ALGO)
                signature.initSign(privateKey)
                signature.update(data)
                signature.sign()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
