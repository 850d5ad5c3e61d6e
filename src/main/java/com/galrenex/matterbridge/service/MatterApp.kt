/*
 * Starts and stops a Matter device stack on Android using stored credentials. start reads the
 * attestation certificates, the private key and the commissioning values from MatterCertsManager.
 * It builds an AndroidChipPlatform from them, installs a DACProvider that hands those bytes to
 * DeviceApp, then starts ChipAppServer and finishes with postServerInit. Of the server delegate
 * callbacks, only commissioning session start and errors are passed on to each entry in
 * deviceEventCallbackList; the others only log. stop, reset and destroy act on the ChipAppServer
 * that start created.
 */
package com.galrenex.matterbridge.service

import android.content.Context
import chip.appserver.ChipAppServer
import chip.appserver.ChipAppServerDelegate
import chip.platform.AndroidBleManager
import chip.platform.AndroidChipPlatform
import chip.platform.ChipMdnsCallbackImpl
import chip.platform.DiagnosticDataProviderImpl
import chip.platform.NsdManagerServiceBrowser
import chip.platform.NsdManagerServiceResolver
import com.galrenex.common.log.Logger
import com.galrenex.matterbridge.business.matter_certs.MatterCertsManager
import com.galrenex.matterbridge.utils.PrivateKeyUtils
import com.brimevel.virtual.device.app.DACProvider
import com.brimevel.virtual.device.app.DeviceApp
import com.brimevel.virtual.device.app.DeviceAppCallback
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import org.bouncycastle.asn1.ASN1BitString
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.ASN1Sequence

class MatterApp(
    private val deviceApp: DeviceApp
) {
    /**
     * Listeners that receive the commissioning session establishment start and error events from
     * the server delegate; destroy empties it.
     */
    private val deviceEventCallbackList = ArrayList<MatterDeviceEventCallback>()
    /**
     * Stays null until start reaches server creation, so stop and reset do nothing before then and
     * again after destroy.
     */
    private var chipAppServer: ChipAppServer? = null
    private var androidChipPlatform: AndroidChipPlatform? = null

    companion object {
        const val TAG = "MatterApp"
    }

    /**
     * Exceptions thrown inside, including a NullPointerException from a missing value below, are
     * caught and logged, so a failure leaves only the steps before it done.
     */
    fun start(context: Context) {
        try {
            Logger.d(TAG, "start")

            val matterCertsManager = MatterCertsManager.getInstance(context).apply {
                // Because apply is inline, this return leaves start itself, so nothing after it
                // runs when the integrity check fails.
                if (!checkMatterCertsIntegrity()) {
                    Logger.e(TAG, "Matter 凭证不完整，无法启动 Matter App")
                    return
                }
            }
            // Each !! here and below throws if the manager returns null; the outer catch then logs
            // it and start goes no further.
            val dacCredential = matterCertsManager.getDACCredential()!!
            val paiCredential = matterCertsManager.getPAICredential()!!
            val cdCredential = matterCertsManager.getCDCredential()!!

            val privateKeyCredential = matterCertsManager.getPrivateKeyCredential()!!

            // 从 matterCertsManager 读取 discriminator, salt, verifier, passcode 等配置
            val discriminator = matterCertsManager.getMatterDiscriminator()!!
            val spake2pSalt = matterCertsManager.getMatterSalt()!!
            val spake2pVerifier = matterCertsManager.getMatterVerifier()!!
            val passcode = matterCertsManager.getMatterPasscode()!!
            val vendorId = matterCertsManager.getMatterVendorId()!!
            val vendorName = matterCertsManager.getMatterVendorName()!!
            val productId = matterCertsManager.getMatterProductId()!!
            val productName = matterCertsManager.getMatterProductName()!!
            val spake2pIterationCount = matterCertsManager.getMatterIterationCount()!!

            // 读取私钥并处理
            val extractedKey = PrivateKeyUtils.extract32BytesPrivateKey(privateKeyCredential)
            Logger.d(TAG, "从DER文件提取的私钥: ${extractedKey.size} bytes")
            // 验证私钥有效性
            if (PrivateKeyUtils.validatePrivateKey(extractedKey)) {
                Logger.d(TAG, "✓ 私钥验证通过")
            } else {
                Logger.e(TAG, "✗ 私钥验证失败")
            }

            // This callback only logs cluster init and events; nothing is forwarded from it.
            deviceApp.setCallback(object : DeviceAppCallback {
                override fun onClusterInit(app: DeviceApp, clusterId: Long, endpoint: Int) {
                    Logger.d(TAG, "onClusterInit():clusterId:$clusterId,endpoint:$endpoint")
                }

                override fun onEvent(event: Long) {
                    Logger.d(TAG, "onEvent():event:$event")
                }
            })

            // The configuration manager gets the identity values read above plus fixed defaults
            // from MatterConstants. The key value store keeps the stack's data in
            // SharedPreferences.
            androidChipPlatform = AndroidChipPlatform(
                AndroidBleManager(),
                MatterBridgePreferencesKeyValueStoreManager(context),
                MatterPreferencesConfigurationManager(
                    context,
                    MatterConstants.DEFAULT_DEVICE_TYPE_ID,
                    MatterConstants.DEFAULT_DEVICE_NAME,
                    MatterConstants.DEFAULT_SOFTWARE_VERSION,
                    MatterConstants.DEFAULT_HARDWARE_VERSION,
                    discriminator,
                    vendorId,
                    vendorName,
                    productId,
                    productName
                ),
                NsdManagerServiceResolver(context),
                NsdManagerServiceBrowser(context),
                ChipMdnsCallbackImpl(),
                DiagnosticDataProviderImpl(context)
            )

            // Gives the platform the SPAKE2+ verifier, salt and iteration count with the passcode
            // and discriminator before the server is started, so commissioning can use them.
            androidChipPlatform!!.updateCommissionableDataProviderData(
                spake2pVerifier, spake2pSalt, spake2pIterationCount, passcode, discriminator
            )

            deviceApp.chipZlogInit(2)

            deviceApp.preServerInit()

            // Installed after preServerInit and before the server starts. Each getter returns the
            // arrays read during this start call, captured by the object.
            deviceApp.setDACProvider(object : DACProvider {
                override fun GetCertificationDeclaration(): ByteArray {
                    Logger.d(TAG, "GetCertificationDeclaration")
                    return cdCredential
                }

                override fun GetFirmwareInformation(): ByteArray {
                    Logger.d(TAG, "GetFirmwareInformation")
                    return ByteArray(1)
                }

                override fun GetDeviceAttestationCert(): ByteArray {
                    Logger.d(TAG, "GetDeviceAttestationCert")
                    return dacCredential
                }

                override fun GetProductAttestationIntermediateCert(): ByteArray {
                    Logger.d(TAG, "GetProductAttestationIntermediateCert")
                    return paiCredential
                }

                override fun GetDeviceAttestationCertPrivateKey(): ByteArray {
                    Logger.d(TAG, "GetDeviceAttestationCertPrivateKey, size: ${extractedKey.size} bytes")
                    return extractedKey
                }

                override fun GetDeviceAttestationCertPublicKeyKey(): ByteArray {
                    // Parses the DAC again on every call instead of caching the key.
                    var pub: ByteArray = loadPublicKeyFromCert(dacCredential)
                    Logger.d(TAG, "receive public key : ${pub.contentToString()}")
                    return pub
                }
            })

            chipAppServer = ChipAppServer()

            // Only establishment started and establishment error reach the listeners; the other
            // overrides just log.
            chipAppServer!!.startAppWithDelegate(object : ChipAppServerDelegate {
                override fun onCommissioningSessionEstablishmentStarted() {
                    Logger.d(TAG, "onCommissioningSessionEstablishmentStarted()")
                    deviceEventCallbackList.forEach {
                        it.onCommissioningSessionEstablishmentStarted()
                    }
                }

                override fun onCommissioningSessionStarted() {
                    Logger.d(TAG, "onCommissioningSessionStarted()")
                }

                override fun onCommissioningSessionEstablishmentError(errorCode: Int) {
                    Logger.d(TAG, "onCommissioningSessionEstablishmentError():$errorCode")
                    deviceEventCallbackList.forEach {
                        it.onCommissioningSessionEstablishmentError(errorCode)
                    }
                }

                override fun onCommissioningSessionStopped() {
                    Logger.d(TAG, "onCommissioningSessionStopped()")
                }

                override fun onCommissioningWindowOpened() {
                    Logger.d(TAG, "onCommissioningWindowOpened()")
                }

                override fun onCommissioningWindowClosed() {
                    Logger.d(TAG, "onCommissioningWindowClosed()")
                }
            })
            deviceApp.postServerInit(0x0E)

            Logger.d(TAG, "postServerInit of java")
        } catch (e: Exception) {
            Logger.e(TAG, "Matter App 启动异常：$e")
        }
    }

    fun stop() {
        chipAppServer?.stopApp()
    }

    fun reset() {
        chipAppServer?.resetApp()
    }

    /**
     * Stops the server before dropping the reference, then removes every listener.
     */
    fun destroy() {
        stop()
        chipAppServer = null
        deviceEventCallbackList.clear()
    }

    /**
     * CertificateFactory throws if certBytes is not a parsable certificate. The cast throws if the
     * result is not an X509Certificate.
     */
    fun loadPublicKeyFromCert(certBytes: ByteArray): ByteArray {
        val certFactory = CertificateFactory.getInstance("X.509")
        val inputStream = ByteArrayInputStream(certBytes)
        val cert = certFactory.generateCertificate(inputStream) as X509Certificate
        return extractPublicKeyFromCert(cert)
    }

    private fun extractPublicKeyFromCert(cert: X509Certificate): ByteArray {
        // 获取DER编码的公钥
        val publicKeyEncoded = cert.publicKey.encoded

        // 输出调试信息
        Logger.d(TAG, "DER编码公钥长度: ${publicKeyEncoded.size} bytes")

        // 解析ASN.1结构
        val asn1Primitive = ASN1Primitive.fromByteArray(publicKeyEncoded)
        // An encoded public key is a SubjectPublicKeyInfo SEQUENCE of an algorithm identifier
        // followed by a BIT STRING, so index 1 holds the key; another layout makes the cast throw.
        val sequence = ASN1Sequence.getInstance(asn1Primitive)
        val bitString = sequence.getObjectAt(1) as ASN1BitString

        // 获取原始公钥字节（应该是65字节）
        val rawPublicKey = bitString.bytes

        Logger.d(TAG, "提取的原始EC公钥长度: ${rawPublicKey.size} bytes")

        // 验证格式
        if (rawPublicKey.size == 65 && rawPublicKey[0] == 0x04.toByte()) {
            Logger.d(TAG, "✓ 成功提取65字节未压缩EC公钥")
            return rawPublicKey
        } else {
            Logger.w(TAG, "⚠ 公钥格式可能不是标准的65字节未压缩格式")
            return rawPublicKey
        }
    }
}
