/*
 * Keeps up to three uploaded MQTT credential files (CA certificate, client certificate, client
 * private key) under fixed file names in an app-private directory. It also tracks the names the
 * user uploaded them under in authTypeInfo. Callers get the single instance through getInstance
 * and call init once, which restores those names from DeviceInfoRepository. Uploads and
 * single-type deletes change authTypeInfo and then push it to SyncDevicesToHAWebSocketManager.
 * Read, path and info methods only look at the files on disk, and authTypeInfo is shared between
 * the init coroutine and the callers' threads.
 */
package com.galrenex.syncdevicestoha.certificate

import android.content.Context

import com.google.gson.reflect.TypeToken

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.ISyncDevicesToHAService.CertificateType
import com.galrenex.common.service_manager.ISyncDevicesToHAService.CertificateUploadRequest
import com.galrenex.syncdevicestoha.SyncDevicesToHAWebSocketManager

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 证书管理器
 * 负责保存证书文件
 */
class CertificateManager private constructor(private val context: Context) {

    // 存储目录
    private val certificatesDir: File by lazy {
        // The first access creates the directory if it is missing. Every read, write and delete
        // below resolves its fixed file names against it.
        File(context.filesDir, CERTIFICATES_DIR).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * The SupervisorJob stops a failing child coroutine from cancelling the scope. The IO
     * dispatcher keeps the flow collection in init off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * An empty string means no file name is recorded for that slot. The value is always replaced
     * through copy rather than changed in place, so each write swaps in a new object.
     */
    internal var authTypeInfo = AuthTypeInfo()

    companion object {
        private const val TAG = "SyncDevicesToHAManager[CertificateManager]"
        private const val CERTIFICATES_DIR = "mqtt_certificates"
        // Volatile makes the instance written inside synchronized visible to the unsynchronized
        // first null check in getInstance.
        @Volatile
        private var instance: CertificateManager? = null

        // 获取单例实例
        fun getInstance(context: Context): CertificateManager {
            // This is double-checked locking, so only one instance is ever built. Keeping
            // applicationContext stops the singleton from holding on to an Activity.
            return instance ?: synchronized(this) {
                instance ?: CertificateManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * 初始化证书管理器
     */
    fun init() {
         // The collection keeps running for as long as the flow emits. Each emission overwrites
         // all three names, and a null info or a null field becomes "". Calling init again starts
         // a second collector on the same field.
         scope.launch {
             val authTypeInfoFlow = DeviceInfoRepository.getDeviceInfoParamFlow<AuthTypeInfo?>(
                 "authTypeInfo",
                 object : TypeToken<AuthTypeInfo>() {}.type,
                 null
             )
             authTypeInfoFlow
                 .collect { info ->
                     authTypeInfo = authTypeInfo.copy(
                         caCrtName = info?.caCrtName ?: "",
                         clientCrtName = info?.clientCrtName ?: "",
                         clientKeyName = info?.clientKeyName ?: ""
                     )
                     Logger.d(TAG, "CertificateManager initialized, certificatesDir: $authTypeInfo")
                 }
        }
    }


    fun getAuthTypeInfoJson(): Map<String, String> {
        return authTypeInfo.toMap()
    }

    /**
     * 处理上传的证书字节数据
     */
    fun onUploadedCertificate(request: CertificateUploadRequest): Boolean {
        // The limit is 10 * 1024 * 1024 = 10485760 bytes. A size of 10485761 makes require throw
        // IllegalArgumentException, which the catch below turns into false before anything is
        // written.
        return try {
            // 验证文件大小
            require(request.size <= 10 * 1024 * 1024) {
                "File size exceeds 10MB limit"
            }

            val fileData = request.fileData
            val certificateType = request.certificateType

            // Each type writes to one fixed file, so a new upload of the same type overwrites the
            // earlier file. The request's fileName is only recorded in authTypeInfo.
            when (certificateType) {
                CertificateType.CA -> {
                    saveCACertificate(fileData, request.fileName)
                }
                CertificateType.CLIENT_CA -> {
                    saveClientCertificate(fileData, request.fileName)
                }
                CertificateType.CLIENT_KEY -> {
                    saveClientPrivateKey(fileData, request.fileName)
                }
            }
            // This is reached only when the save succeeded. If saveToFile throws, authTypeInfo
            // keeps its old value, no notification is sent and false is returned.
            SyncDevicesToHAWebSocketManager.handleAuthTypeInfoChange(authTypeInfo = getAuthTypeInfoJson())
            true
        } catch (e: Exception) {
            Logger.d(TAG, "onUploadedCertificate err: $e")
            false
        }
    }

    /**
     * 保存 CA 证书
     */
    private fun saveCACertificate(certData: ByteArray, fileName: String) {
        saveToFile("ca_certificate.pem", certData)
        authTypeInfo = authTypeInfo.copy(caCrtName = fileName)

    }

    /**
     * 保存客户端证书
     */
    private fun saveClientCertificate(certData: ByteArray, fileName: String) {
        saveToFile("client_certificate.pem", certData)
        authTypeInfo = authTypeInfo.copy(clientCrtName = fileName)
    }

    /**
     * 保存客户端私钥
     */
    private fun saveClientPrivateKey(keyData: ByteArray, fileName: String) {
        saveToFile("client_private_key.pem", keyData)
        authTypeInfo = authTypeInfo.copy(clientKeyName = fileName)
    }

    /**
     * 验证证书格式
     */
    internal fun validateCertificate(certData: ByteArray): X509Certificate {
        // CertificateFactory for "X.509" accepts DER or PEM-armoured input. Any parse failure,
        // including a failed cast, comes out as IllegalArgumentException with the original cause
        // attached.
        return try {
            val certFactory = CertificateFactory.getInstance("X.509")
            certFactory.generateCertificate(ByteArrayInputStream(certData)) as X509Certificate
        } catch (e: Exception) {
            throw IllegalArgumentException("Invalid certificate format", e)
        }
    }

    /**
     * 验证私钥格式
     */
    private fun validatePrivateKey(keyData: ByteArray) {
        try {
            // Only the presence of both markers anywhere in the text is checked. For example, a
            // string that contains "-----BEGIN" and "-----END" passes whatever lies between them.
            val keyString = String(keyData, Charsets.UTF_8)

            // 检查私钥格式（PEM格式）
            if (!keyString.contains("-----BEGIN") || !keyString.contains("-----END")) {
                throw IllegalArgumentException("Invalid private key format")
            }

        } catch (e: Exception) {
            throw IllegalArgumentException("Invalid private key", e)
        }
    }

    /**
     * 保存证书到文件
     */
    private fun saveToFile(fileName: String, data: ByteArray) {
        try {
            val file = File(certificatesDir, fileName)
            // writeBytes replaces any existing content of the file. Any failure is rethrown as
            // IOException, so onUploadedCertificate's catch returns false.
            file.writeBytes(data)
            android.util.Log.d(TAG, "Certificate saved to: ${file.absolutePath}")
        } catch (e: Exception) {
            throw IOException("Failed to save certificate file: ${e.message}", e)
        }
    }

    /**
     * 读取证书文件
     */
    fun readCertificate(certificateType: String): ByteArray? {
        return try {
            // These string keys map to the same files as the CertificateType branches in
            // clearCertificates. An unknown key throws inside the try, so the caller gets null,
            // the same result as for a missing file.
            val fileName = when (certificateType) {
                "ca" -> "ca_certificate.pem"
                "clientCa" -> "client_certificate.pem"
                "clientKey" -> "client_private_key.pem"
                else -> throw IllegalArgumentException("Unknown certificate type: $certificateType")
            }

            readFile(fileName)
        } catch (e: Exception) {
            Logger.d(TAG, "读取证书文件 err: $e")
            null
        }
    }

    /**
     * 读取文件
     */
    private fun readFile(fileName: String): ByteArray? {
        return try {
            val file = File(certificatesDir, fileName)
            // A missing file gives null without an exception, which lets getCACertificate and
            // getClientCertificate return null.
            if (!file.exists()) {
                Logger.d(TAG, "Certificate file not found: $fileName")
                return null
            }
            file.readBytes()
        } catch (e: Exception) {
            Logger.d(TAG, "读取文件 err: $e")
            null
        }
    }

    /**
     * 获取证书文件路径
     */
    fun getCertificatePath(certificateType: String): String? {
        return try {
            // A path is returned only when the file currently exists, so null covers both an
            // unknown key and a missing file.
            val fileName = when (certificateType) {
                "ca" -> "ca_certificate.pem"
                "clientCa" -> "client_certificate.pem"
                "clientKey" -> "client_private_key.pem"
                else -> throw IllegalArgumentException("Unknown certificate type: $certificateType")
            }

            val file = File(certificatesDir, fileName)
            if (file.exists()) file.absolutePath else null
        } catch (e: Exception) {
            Logger.d(TAG, "获取证书路径 err: $e")
            null
        }
    }

    /**
     * 清除所有证书
     * @return 是否成功清除所有证书
     */
    fun clearAllCertificates(): Boolean {
        return try {
            var allSuccess = true
            val certificateFiles = arrayOf(
                "ca_certificate.pem",
                "client_certificate.pem",
                "client_private_key.pem"
            )

            // Example: the CA file deletes, the client certificate delete fails, and the key file
            // is then skipped. As a result caCrtName is cleared, clientKeyName stays, and the
            // method returns false. This method does not notify SyncDevicesToHAWebSocketManager.
            for (fileName in certificateFiles) {
                val file = File(certificatesDir, fileName)
                if (file.exists()) {
                    // 一旦有删除失败，后续文件不再删除
                    if (!allSuccess) {
                        continue
                    }
                    val deleted = file.delete()
                    if (deleted) {
                        // 根据文件名确定类型并更新 authTypeInfo
                        val updatedAuthTypeInfo = when (file.name) {
                            "ca_certificate.pem" -> authTypeInfo.copy(caCrtName = "")
                            "client_certificate.pem" -> authTypeInfo.copy(clientCrtName = "")
                            "client_private_key.pem" -> authTypeInfo.copy(clientKeyName = "")
                            else -> authTypeInfo
                        }
                        authTypeInfo = updatedAuthTypeInfo
                    } else {
                        allSuccess = false
                        Logger.w(TAG, "Failed to delete certificate file: ${file.name}")
                    }
                }
            }

            if (allSuccess) {
                android.util.Log.d(TAG, "All certificates cleared successfully")
            } else {
                Logger.w(TAG, "Some certificates could not be cleared")
            }

            allSuccess

        } catch (e: Exception) {
            Logger.w(TAG, "Error clearing certificates: ${e.message}")
            false
        }
    }

    /**
     * 清除指定类型的证书文件
     * @param certificateType 证书类型 (CA, CLIENT_CA, CLIENT_KEY)
     * @return 是否删除成功
     */
    fun clearCertificates(certificateType: CertificateType): Boolean {
        // A missing file counts as success (true) and leaves authTypeInfo untouched. Only an
        // actual deletion clears the matching name and sends the notification.
        return try {
            // 根据证书类型确定文件名
            val fileName = when (certificateType) {
                CertificateType.CA -> "ca_certificate.pem"
                CertificateType.CLIENT_CA -> "client_certificate.pem"
                CertificateType.CLIENT_KEY -> "client_private_key.pem"
            }

            val file = File(certificatesDir, fileName)

            // 检查并删除文件
            if (file.exists()) {
                val deleted = file.delete()
                if (deleted) {
                    android.util.Log.d(TAG, "Deleted certificate file: $fileName")
                    // 更新 authTypeInfo
                    val updatedAuthTypeInfo = when (certificateType) {
                        CertificateType.CA -> authTypeInfo.copy(caCrtName = "")
                        CertificateType.CLIENT_CA -> authTypeInfo.copy(clientCrtName = "")
                        CertificateType.CLIENT_KEY -> authTypeInfo.copy(clientKeyName = "")
                    }
                    authTypeInfo = updatedAuthTypeInfo
                    SyncDevicesToHAWebSocketManager.handleAuthTypeInfoChange(authTypeInfo = getAuthTypeInfoJson())
                } else {
                    Logger.w(TAG, "Failed to delete certificate file: $fileName")
                }
                deleted
            } else {
                Logger.w(TAG, "Certificate file not found: $fileName")
                true
            }

        } catch (e: Exception) {
            Logger.w(TAG, "Error deleting certificate file: ${e.message}")
            false
        }
    }

    /**
     * 获取证书信息
     */
    fun getCertificateInfo(): Map<String, Any> {
        // Each entry reports whether the file exists, its absolute path and its size in bytes. The
        // path is given even when the file is missing, and the size is 0 in that case.
        return mapOf(
            "ca_certificate" to mapOf(
                "exists" to File(certificatesDir, "ca_certificate.pem").exists(),
                "path" to File(certificatesDir, "ca_certificate.pem").absolutePath,
                "size" to if (File(certificatesDir, "ca_certificate.pem").exists())
                    File(certificatesDir, "ca_certificate.pem").length() else 0L
            ),
            "client_certificate" to mapOf(
                "exists" to File(certificatesDir, "client_certificate.pem").exists(),
                "path" to File(certificatesDir, "client_certificate.pem").absolutePath,
                "size" to if (File(certificatesDir, "client_certificate.pem").exists())
                    File(certificatesDir, "client_certificate.pem").length() else 0L
            ),
            "client_private_key" to mapOf(
                "exists" to File(certificatesDir, "client_private_key.pem").exists(),
                "path" to File(certificatesDir, "client_private_key.pem").absolutePath,
                "size" to if (File(certificatesDir, "client_private_key.pem").exists())
                    File(certificatesDir, "client_private_key.pem").length() else 0L
            ),
            "certificates_dir" to certificatesDir.absolutePath
        )
    }

    /**
     * 获取证书数据
     */
    fun getCACertificate(): X509Certificate? {
        // A missing file gives null. A file that exists but cannot be parsed makes
        // validateCertificate throw IllegalArgumentException, which nothing here catches.
        return readCertificate("ca")?.let { validateCertificate(it) }
    }

    fun getClientCertificate(): X509Certificate? {
        return readCertificate("clientCa")?.let { validateCertificate(it) }
    }

    // 获取私钥文件路径
    fun getClientPrivateKeyPath(): String? {
        // This gives the path only while the key file exists, so callers must treat null as "no
        // key uploaded".
        return getCertificatePath("clientKey")
    }

    // 获取证书文件路径
    fun getCACertificatePath(): String? {
        return getCertificatePath("ca")
    }

    fun getClientCertificatePath(): String? {
        return getCertificatePath("clientCa")
    }

}
