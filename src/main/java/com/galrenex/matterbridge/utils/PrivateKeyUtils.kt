/*
 * Turns a DER-encoded EC private key, read from a raw Android resource or passed as bytes, into a
 * raw 32-byte scalar. Both entry points go through extractRaw32BytesFromDer, which tries PKCS#8
 * PrivateKeyInfo first and then a bare ECPrivateKey, returning whichever parses first. The key
 * integer is then normalised by padToLength, because BigInteger.toByteArray can add a sign byte or
 * drop leading zeros. Callers of the public extractors see failures as IllegalArgumentException
 * wrapping the cause.
 */
package com.galrenex.matterbridge.utils

import android.content.Context
import com.galrenex.common.log.Logger
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.asn1.sec.ECPrivateKey

object PrivateKeyUtils {

    private const val TAG = "PrivateKeyUtils"
    /**
     * padToLength and validatePrivateKey both measure keys against this length.
     */
    private const val EC_PRIVATE_KEY_SIZE = 32 // EC私钥字节长度

    /**
     * 从资源文件提取32字节原始EC私钥
     * 支持PKCS#8 DER和EC私钥DER格式，自动处理前导零
     * @param context 应用上下文
     * @param privateKeyResId 私钥资源文件ID (R.raw.xxx)
     * @return 32字节EC私钥
     */
    fun extract32BytesPrivateKeyFromRes(context: Context, privateKeyResId: Int): ByteArray {
        Logger.d(TAG, "开始从资源文件提取私钥，资源ID: $privateKeyResId")
        
        try {
            // 从资源文件读取数据
            val restResCredential = context.resources.openRawResource(privateKeyResId).use { inputStream ->
                val credentialBytes = inputStream.readBytes()
                Logger.d(TAG, "读取到DER文件，大小: ${credentialBytes.size} bytes")
                
                val privateKeyBytes = extractRaw32BytesFromDer(credentialBytes)
                Logger.d(TAG, "✓ 成功提取32字节私钥")
                privateKeyBytes
            }
            return restResCredential
        } catch (e: Exception) {
            Logger.e(TAG, "从资源文件提取私钥失败: ${e.message}")
            throw IllegalArgumentException("无法从资源文件提取私钥", e)
        }
    }

    /**
     * 从私钥凭证字节数组提取32字节原始EC私钥
     * 支持PKCS#8 DER和EC私钥DER格式，自动处理前导零
     * @param privateKeyCredential 私钥凭证字节数组
     * @return 32字节EC私钥
     */
    fun extract32BytesPrivateKey(privateKeyCredential: ByteArray): ByteArray {
        try {
            Logger.d(TAG, "读取到DER文件，大小: ${privateKeyCredential.size} bytes")
            val privateKeyBytes = extractRaw32BytesFromDer(privateKeyCredential)
            Logger.d(TAG, "✓ 成功提取32字节私钥")
            return privateKeyBytes
        } catch (e: Exception) {
            Logger.e(TAG, "从资源文件提取私钥失败: ${e.message}")
            throw IllegalArgumentException("无法从资源文件提取私钥", e)
        }
    }

    /**
     * 从DER格式数据中提取原始32字节私钥
     * @param derBytes DER格式的私钥数据
     * @return 32字节原始私钥
     */
    fun extractRaw32BytesFromDer(derBytes: ByteArray): ByteArray {
        Logger.d(TAG, "开始解析DER格式私钥，数据大小: ${derBytes.size} bytes")
        
        // 尝试作为PKCS#8格式解析
        try {
            Logger.d(TAG, "尝试作为PKCS#8格式解析...")
            val privateKeyBytes = extractFromPkcs8Format(derBytes)
            Logger.d(TAG, "✓ PKCS#8格式解析成功")
            return privateKeyBytes
        } catch (e: Exception) {
            Logger.d(TAG, "PKCS#8格式解析失败: ${e.message}")
        }

        // 尝试作为EC私钥格式解析
        try {
            Logger.d(TAG, "尝试作为EC私钥格式解析...")
            val privateKeyBytes = extractFromECFormat(derBytes)
            Logger.d(TAG, "✓ EC私钥格式解析成功")
            return privateKeyBytes
        } catch (e: Exception) {
            Logger.e(TAG, "EC私钥格式解析失败: ${e.message}")
        }

        // Reached only when both parsers threw.
        throw IllegalArgumentException("不支持的私钥格式，仅支持PKCS#8和EC私钥DER格式")
    }

    /**
     * 从PKCS#8格式提取原始私钥
     */
    private fun extractFromPkcs8Format(derBytes: ByteArray): ByteArray {
        // PrivateKeyInfo wraps the key structure in an octet string. parsePrivateKey decodes it so
        // ECPrivateKey can expose the key as a BigInteger.
        val pkInfo = PrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(derBytes))
        val privateECKey = ECPrivateKey.getInstance(pkInfo.parsePrivateKey())
        // toByteArray is big-endian two's complement. A scalar with its top bit set gains a
        // leading 0x00 and becomes 33 bytes, while a small scalar yields fewer than 32.
        val rawKeyBytes = privateECKey.key.toByteArray()
        return padToLength(rawKeyBytes, EC_PRIVATE_KEY_SIZE)
    }

    /**
     * 从EC私钥格式提取原始私钥
     */
    private fun extractFromECFormat(derBytes: ByteArray): ByteArray {
        // Parses the input directly as an ECPrivateKey sequence, with no PKCS#8 wrapper around it.
        val privateECKey = ECPrivateKey.getInstance(
            org.bouncycastle.asn1.ASN1Primitive.fromByteArray(derBytes)
        )
        val rawKeyBytes = privateECKey.key.toByteArray()
        return padToLength(rawKeyBytes, EC_PRIVATE_KEY_SIZE)
    }

    /**
     * 将私钥字节数组调整为指定长度
     * 处理前导零和长度不足的情况
     */
    private fun padToLength(keyBytes: ByteArray, targetLength: Int): ByteArray {
        // Cases are checked in order: an exact length is returned unchanged, a longer array
        // starting with zero is trimmed, a shorter one is left-padded, and anything else keeps its
        // last targetLength bytes.
        when {
            // 长度正确
            keyBytes.size == targetLength -> {
                Logger.d(TAG, "私钥长度正确: $targetLength bytes")
                return keyBytes
            }
            
            // 长度大于目标长度，尝试移除前导零
            keyBytes.size > targetLength && keyBytes[0] == 0.toByte() -> {
                val trimmedBytes = keyBytes.copyOfRange(1, keyBytes.size)
                Logger.d(TAG, "移除前导零，从${keyBytes.size}字节调整为${trimmedBytes.size}字节")
                
                // 递归检查移除零后是否达到目标长度
                return if (trimmedBytes.size == targetLength) {
                    trimmedBytes
                } else {
                    // Recursion strips several leading zeros one at a time, e.g. 34 bytes starting
                    // 00 00 become 33 and then 32. If a non-zero byte appears while the array is
                    // still too long, the else branch truncates it.
                    padToLength(trimmedBytes, targetLength)
                }
            }
            
            // 长度不足，补齐前导零
            keyBytes.size < targetLength -> {
                val paddedBytes = ByteArray(targetLength)
                // The new array starts zero-filled, so copying at offset targetLength minus size
                // left-pads with zeros. For example, 31 bytes land at index 1, keeping the numeric
                // value.
                System.arraycopy(keyBytes, 0, paddedBytes, targetLength - keyBytes.size, keyBytes.size)
                Logger.d(TAG, "补齐前导零，从${keyBytes.size}字节调整为${targetLength}字节")
                return paddedBytes
            }
            
            // 其他情况，取最后targetLength字节
            else -> {
                Logger.w(TAG, "私钥长度异常: ${keyBytes.size} bytes，期望: $targetLength bytes")
                return if (keyBytes.size > targetLength) {
                    // Keeps the low-order targetLength bytes and drops the high-order ones.
                    keyBytes.copyOfRange(keyBytes.size - targetLength, keyBytes.size)
                } else {
                    // 长度仍不足，但已尽力处理
                    val result = ByteArray(targetLength)
                    System.arraycopy(keyBytes, 0, result, targetLength - keyBytes.size, keyBytes.size)
                    result
                }
            }
        }
    }

    /**
     * 验证私钥有效性
     * @param privateKey 32字节私钥
     * @return 是否有效
     */
    fun validatePrivateKey(privateKey: ByteArray): Boolean {
        // Returns false instead of throwing. Length is checked first, so an all-zero array of the
        // wrong size is reported as a length error.
        if (privateKey.size != EC_PRIVATE_KEY_SIZE) {
            Logger.w(TAG, "私钥长度错误: ${privateKey.size} bytes，期望: 32 bytes")
            return false
        }
        
        // 检查是否全为零
        if (privateKey.all { it == 0.toByte() }) {
            Logger.w(TAG, "私钥全为零，无效")
            return false
        }
        
        Logger.d(TAG, "私钥验证通过")
        return true
    }

}
