/*
 * Turns mDNS discovery data into usable values: a device ID from a service instance name, and a
 * device status map from the TXT record. getDeviceStatusFromServiceTxt joins the data1 to data4
 * fields, runs them through decryptData when encrypt is true, then parses the JSON with Gson.
 * decryptData logs and rethrows its failures, while the public methods catch everything and return
 * null or an empty map instead of throwing.
 */
package com.galrenex.ewelinklan

import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 设备服务发现工具类
 * 用于解析mDNS扫描到的设备信息
 * 包含 JSON 解析功能
 */
class ParseUtils {
    companion object {
        private const val TAG = "ParseUtils"
        
        // 服务名称前缀和后缀
        private const val PREFIX = "eWeLink_"
        private const val SUFFIX = "._ewelink._tcp.local."
        private const val AES_ALGORITHM = "AES/CBC/PKCS7Padding"
        /**
         * Byte length for both the AES key and the IV in decryptData; shorter inputs are padded
         * with zero bytes, longer ones cut to the first 16.
         */
        private const val KEY_SIZE = 16
    }
    
    /**
     * 从服务名称中提取设备ID
     * 服务名称格式: eWeLink_${handle(10位)}._ewelink._tcp.local.
     *
     * @param name 服务名称，例如 "eWeLink_12345ABCDE"
     * @return 设备ID，不包含前缀，例如 "12345ABCDE"，失败返回null
     */
    fun serviceName2DeviceID(name: String): String? {
        return try {
            // 检查是否包含前缀
            if (!name.startsWith(PREFIX)) {
                Log.w(TAG, "服务名称格式不正确: $name")
                return null
            }
            
            // 提取设备ID部分
            val deviceId = name.substring(PREFIX.length)
            
            // 检查长度是否正确 (应该是10位)
            if (deviceId.length != 10) {
                Log.w(TAG, "设备ID格式不正确: $deviceId")
                return null
            }
            
            Log.d(TAG, "成功解析设备ID: $deviceId")
            deviceId
        } catch (e: Exception) {
            Log.e(TAG, "解析设备ID失败: $name", e)
            null
        }
    }
    

    
    /**
     * 获取设备状态
     * 分析TXT记录并获取设备状态
     *
     * @param txtMap TXT记录字段映射
     * @param secretKey 密钥
     * @return 设备状态，失败时返回空Map
     */
    fun getDeviceStatusFromServiceTxt(
        txtMap: Map<String, String>,
        secretKey: String
    ): Map<String, Any> {
        return try {
            Log.d(TAG, "解析TXT记录: $txtMap")
            
            // 合并数据字段
            val data1 = txtMap["data1"] ?: ""
            val data2 = txtMap["data2"] ?: ""
            val data3 = txtMap["data3"] ?: ""
            val data4 = txtMap["data4"] ?: ""
            // The payload may be split over data1 to data4; they are joined in that order, and a
            // missing field counts as empty.
            val combinedData = data1 + data2 + data3 + data4

            // 处理加密情况
            val encrypt = txtMap["encrypt"]
            // Decryption runs only when encrypt reads as "true" in any letter case; an absent or
            // other value treats the joined text as plain JSON.
            val finalData = if (encrypt?.toBoolean() == true) {
                val iv = txtMap["iv"] ?: throw IllegalArgumentException("缺少IV")
                decryptData(combinedData, secretKey, iv)
            } else {
                combinedData
            }

            // 使用Gson解析
            val deviceStatus = Gson().fromJson(finalData, Map::class.java) as Map<String, Any>
            Log.d(TAG, "解析设备状态成功: $deviceStatus")
            deviceStatus
        } catch (e: Exception) {
            // A missing IV or a decryption error rethrown by decryptData also ends here, giving
            // the same empty map as an empty JSON object.
            Log.e(TAG, "解析设备状态失败", e)
            emptyMap()
        }
    }

    /**
     * 解密数据
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Expects both encryptedData and ivBase64 as Base64 text.
     */
    private fun decryptData(encryptedData: String, secretKey: String, ivBase64: String): String {
        try {
            if (encryptedData.isEmpty()) {
                throw IllegalArgumentException("加密数据为空")
            }
            
            val key = secretKey.toByteArray(Charsets.UTF_8)
            val keyBytes = ByteArray(KEY_SIZE)
            // A 10-byte UTF-8 key gets 6 zero bytes appended; a 20-byte key keeps only its first
            // 16.
            System.arraycopy(key, 0, keyBytes, 0, minOf(key.size, KEY_SIZE))
            val secretKeySpec = SecretKeySpec(keyBytes, "AES")

            val ivBytes = Base64.decode(ivBase64, Base64.DEFAULT)
            val ivBytes16 = ByteArray(KEY_SIZE)
            // The IV is fitted the same way, so cipher.init never sees an IV of the wrong length.
            System.arraycopy(ivBytes, 0, ivBytes16, 0, minOf(ivBytes.size, KEY_SIZE))
            val ivParameterSpec = IvParameterSpec(ivBytes16)

            val encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT)
            val cipher = Cipher.getInstance(AES_ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)

            // doFinal also strips the padding; a wrong key or IV usually surfaces here as
            // BadPaddingException.
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            val result = String(decryptedBytes, Charsets.UTF_8)
            
            if (result.isEmpty()) {
                throw IllegalArgumentException("解密结果为空")
            }
            
            Log.d(TAG, "解密成功，结果长度: ${result.length}")
            return result
        } catch (e: Exception) {
            Log.e(TAG, "解密数据失败: ${e.message}", e)
            throw e
        }
    }

    /**
     * 将JSON字符串转换为Map
     *
     * @param jsonString JSON字符串
     * @return 解析后的Map，解析失败时返回空Map
     */
    fun jsonStringToMap(jsonString: String): Map<String, Any> {
        return try {
            if (jsonString.isEmpty()) {
                Log.w(TAG, "JSON字符串为空")
                return emptyMap()
            }
            
            val type = object : TypeToken<Map<String, Any>>() {}.type
            // A JSON array or primitive makes Gson throw, and a literal null or whitespace-only
            // input gives null, which the cast rejects; all end in the catch with an empty map.
            val resultMap = Gson().fromJson<Any>(jsonString, type) as Map<String, Any>
            Log.d(TAG, "JSON解析成功 $resultMap")
            resultMap
        } catch (e: Exception) {
            Log.e(TAG, "JSON解析失败: ${e.message}", e)
            emptyMap()
        }
    }

}
