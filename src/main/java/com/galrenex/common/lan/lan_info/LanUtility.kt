/*
 * Turns jmDNS ServiceInfo records into LanServiceData, recovers the payload carried in their TXT
 * entries, and picks an IPv4 address to reach the service. It also builds the JSON body of a LAN
 * control request and decrypts the reply. The request side and both decrypt paths use AES in CBC
 * mode with a hex-encoded device key. The 16-byte IV is a string of 16 random digits, sent
 * Base64-encoded in the "iv" field. The receiver decodes that field back to text and uses its
 * UTF-8 bytes as the IV. The only shared state is the companion's SecureRandom, which create16UIID
 * draws from.
 */
package com.galrenex.common.lan.lan_info

import android.util.Base64
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.jmdns.ServiceInfo

class LanUtility {
    companion object {
        private const val TAG = "LanUtility"
        private val secureRandom = SecureRandom()

        fun getLanServiceDataByServiceInfo(
            serviceType: String,
            serviceInfo: ServiceInfo,
        ): LanServiceData {
            val name = serviceInfo.name
            // Both values are joined with no separator, so name "a" and type "_x._tcp.local." give
            // "a_x._tcp.local.".
            val fullName = serviceInfo.name + serviceInfo.type
            val host = serviceInfo.name + serviceInfo.domain
            val port = serviceInfo.port
            // The addresses are copied into a fresh list, so the record does not hold the
            // ServiceInfo's array.
            val hostAddresses = mutableListOf<String>()
            for (hostAddress in serviceInfo.hostAddresses) {
                hostAddresses.add(hostAddress)
            }
            val txt = mutableMapOf<String, String>()
            val propertyNames = serviceInfo.propertyNames
            // Each TXT key is stored with its value read as a string.
            for (el in propertyNames) {
                val propertyString = serviceInfo.getPropertyString(el)
                txt[el] = propertyString
            }
            return LanServiceData(
                serviceType = serviceType,
                name = name,
                fullName = fullName,
                host = host,
                port = port,
                hostAddresses = hostAddresses,
                txt = txt,
            )
        }

        fun decryptLanServiceTxt(secretKey: String, lanServiceData: LanServiceData): String? {
            val txt = lanServiceData.txt
            val id = txt["id"]
            val encrypt = txt["encrypt"] ?: ""
            val data1 = txt["data1"] ?: ""
            val data2 = txt["data2"] ?: ""
            val data3 = txt["data3"] ?: ""
            val data4 = txt["data4"] ?: ""
            val iv = txt["iv"] ?: ""
            val seq = txt["seq"]
            // The payload can be split across data1 to data4, which are joined in that order
            // before any decryption.
            var data: String? = data1 + data2 + data3 + data4
            // Only the exact text "true" turns on decryption; any other value returns the joined
            // data as it is.
            if ("true" == encrypt) {
                // The TXT iv is Base64 text. If the decode throws, ivData is null, so data becomes
                // null. A failure inside decryptionData also gives null.
                val ivData = try { decryptionBase64(iv) } catch (e: IllegalArgumentException) { null }
                val decryptionData = ivData?.let { decryptionData(it, secretKey, data) }
                data = decryptionData
            }
            Log.i(TAG, "[decryptLanServiceTxt] params: $data")
            return data
        }

        // 对 hostAddresses 进行校验，取第一个符合正则的ipv4地址。
        fun getIPV4Address(addresses: List<String>): String? {
            return try {
                val ipv4Regex = """^((25[0-5]|2[0-4]\d|[01]?\d\d?)\.){3}(25[0-5]|2[0-4]\d|[01]?\d\d?)$""".toRegex()
                addresses.firstOrNull { address ->
                    address.isNotBlank() && ipv4Regex.matches(address)
                }
            } catch (e: Exception) {
                null
            }
        }

        fun getLanControlJsonObject(
            userApikey: String,
            encrypt: Boolean,
            deviceInfo: DeviceEntity,
            queryParams: Map<String, String>,
        ): JsonObject? {
            // These 16 digits give 16 UTF-8 bytes, one AES block, and serve as the CBC IV. They
            // are also sent Base64-encoded so the device can rebuild the same IV.
            val secureRandomKey = create16UIID()
            val encryptionBase64SecureRandomKey = encryptionBase64(secureRandomKey)
            // t请求体中会携带{iv, deviceid, data, sequence, selfApikey, encrypt}
            val deviceId = deviceInfo.deviceId
            val secretKey = deviceInfo.secretKey
            // Epoch milliseconds as a string, sent as the request's sequence.
            val sequence = getCurrentTimestamp()

            val params = mutableMapOf<String, Any>()
            params["sequence"] = sequence
            params["deviceid"] = deviceId
            params["selfApikey"] = userApikey
            params["iv"] = encryptionBase64SecureRandomKey
            params["encrypt"] = encrypt
            // The query map is serialized once. That JSON string is either encrypted or placed
            // into "data" as it is.
            val stringData = Gson().toJson(queryParams)
            Log.i(TAG, "[getLanControlParams] stringData: $stringData, sequence:$sequence")
            if (encrypt) {
                val encryptionByte = encryptionData(secureRandomKey, secretKey, stringData)
                // If encryption fails, the whole request is dropped rather than sent as plain
                // text.
                if (encryptionByte == null) {
                    return null
                }
                params["data"] = encryptionByte
            } else {
                params["data"] = stringData
            }
            val resultJsonObject = mapToJsonObject(params)
            // 日志中不输出用户 apikey
            val loggedJsonObject = resultJsonObject.deepCopy()
            loggedJsonObject.remove("selfApikey")
            Log.i(TAG, "[getLanControlParams] resultJsonObject: $loggedJsonObject")
            return resultJsonObject
        }

        /**
         * String, Number and Boolean values become primitives, and nested maps are converted
         * recursively. Lists go through Gson's tree conversion, and anything else is stored as its
         * toString text.
         */
        private fun mapToJsonObject(map: Map<String, Any>): JsonObject {
            val jsonObject = JsonObject()

            for ((key, value) in map) {
                when (value) {
                    is String -> jsonObject.addProperty(key, value)
                    is Number -> jsonObject.addProperty(key, value)
                    is Boolean -> jsonObject.addProperty(key, value)
                    is Map<*, *> -> jsonObject.add(key, mapToJsonObject(value as Map<String, Any>))
                    is List<*> -> jsonObject.add(key, Gson().toJsonTree(value))
                    else -> jsonObject.addProperty(key, value.toString())
                }
            }

            return jsonObject
        }

        private fun getCurrentTimestamp(): String {
            val millisSeconds = System.currentTimeMillis().toString()
            // Any value longer than 13 digits keeps only its first 13 characters.
            if (millisSeconds.length > 13) {
                return millisSeconds.substring(0, 13)
            }
            return millisSeconds
        }

        //  生成16位的随机数
        private fun create16UIID(): String {
            // Each nextInt(10) call yields a digit from 0 to 9. Sixteen draws are joined into a
            // string such as "0384…".
            return (1..16).map { secureRandom.nextInt(10).toString() }.joinToString("")
        }
        private fun encryptionBase64(str: String): String {
            // NO_WRAP leaves out line breaks, so the result fits in one JSON string value.
            return Base64.encodeToString(str.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        }

        private fun encryptionData(encryptionKey: String, key: String, data: String): String? {
            return try {
                // 将十六进制密钥字符串转换为字节数组
                val keyBytes = key.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                val secretKeySpec = SecretKeySpec(keyBytes, "AES")

                // 随机串的 UTF-8 字节作为初始化向量
                val ivParameterSpec = IvParameterSpec(encryptionKey.toByteArray(Charsets.UTF_8))
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)
                // The ciphertext is returned Base64-encoded with NO_WRAP, as the "data" field
                // expects.
                val encryptedBytes = cipher.doFinal(data.toByteArray(Charsets.UTF_8))

                // 返回Base64编码
                Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        private fun decryptionBase64(base64Str: String): String {
            // Throws IllegalArgumentException on malformed input, which decryptLanServiceTxt
            // catches.
            val decryptStr = Base64.decode(base64Str, Base64.NO_WRAP)
            return String(decryptStr, Charsets.UTF_8)
        }
        /**
         * Here iv is already decoded text, and its UTF-8 bytes must total 16 for cipher.init to
         * accept them. The data argument is Base64 ciphertext. Any exception is printed and the
         * method returns null.
         */
        private fun decryptionData(iv: String, key: String, data: String?): String? {
            try {
                // 将十六进制密钥字符串转换为字节数组
                val keyBytes = key.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                val secretKeySpec = SecretKeySpec(keyBytes, "AES")
                // IV 字符串的 UTF-8 字节作为初始化向量
                val ivParameterSpec = IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
                val decodedBase64 = Base64.decode(data, Base64.NO_WRAP)
                val decryptedBytes = cipher.doFinal(decodedBase64)
                return String(decryptedBytes, Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }


        /**
         * 解密
         */
        fun decryptLanControlResponse(
            encryptedData: String,
            secretKey: String,
            iv: String? = null
        ): String? {
            return try {
                // Base64 解码密文
                val dataBytes = Base64.decode(encryptedData, Base64.DEFAULT)

                // 十六进制密钥转成 byte[]
                val keyBytes = secretKey.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                val ivBytes: ByteArray
                if (iv != null) {
                    // The iv is decoded from Base64 as in the request, and its text bytes become
                    // the IV. A length other than 16 makes init throw, which the catch below turns
                    // into null.
                    ivBytes = decryptionBase64(iv).toByteArray(Charsets.UTF_8)
                } else {
                    // 如果 iv 为空，使用 16 字节零数组
                    ivBytes = ByteArray(16)
                }
                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                val keySpec = SecretKeySpec(keyBytes, "AES")
                val ivSpec = IvParameterSpec(ivBytes)
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
                val original = cipher.doFinal(dataBytes)

                String(original, Charsets.UTF_8)
            } catch (e: Exception) {
                // Every failure is logged with its cause and becomes a null result.
                Log.e(TAG, "解密失败: ${e.message}", e)
                null
            }
        }
    }
}
