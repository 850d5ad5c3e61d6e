/*
 * Builds and checks compact HS256 tokens. The header and claims JSON are Base64URL-encoded without
 * padding, joined with a dot, and signed with HMAC-SHA256 keyed by the secret's UTF-8 bytes.
 * verifyToken recomputes the signature over the first two segments. It accepts a token only when
 * its exp is still ahead, its passwordVersion equals UserStoreManager.passwordVersion, and its
 * deviceId equals StaticDataManager.getDeviceID(). Changing the stored password version therefore
 * rejects every earlier token, and any exception during checking gives false.
 */
package com.galrenex.localweb.utils

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.user.UserStoreManager
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object JWTUtils {

    // Base64URL 编码（无 padding）
    private fun base64UrlEncode(bytes: ByteArray): String {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    // Base64URL 解码
    private fun base64UrlDecode(str: String): ByteArray {
        return java.util.Base64.getUrlDecoder().decode(str)
    }

    // HMAC-SHA256 签名
    private fun hmacSha256(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "HmacSHA256"))
        val signature = mac.doFinal(data.toByteArray(StandardCharsets.UTF_8))
        return base64UrlEncode(signature)
    }

    // 生成 JWT Token
    // expireMillis: 过期时间（毫秒）
    // passwordVersion: 密码版本（校验时需要比对）
    fun generateToken(deviceId:String, secretKey: String, expireMillis: Long = 1000 * 3600, passwordVersion:Int): String {
        val header = JSONObject().apply {
            put("alg", "HS256")
            put("typ", "JWT")
        }

        // exp is absolute epoch milliseconds, as verifyToken compares it against
        // currentTimeMillis. With the default, it is now plus 3,600,000.
        val claims = JSONObject().apply {
            // 校验密码版本
            put("passwordVersion", passwordVersion)
            put("deviceId", deviceId)
            // 失效时间
            put("exp", System.currentTimeMillis() + expireMillis)
        }

        val headerEncoded = base64UrlEncode(header.toString().toByteArray(StandardCharsets.UTF_8))
        val claimsEncoded = base64UrlEncode(claims.toString().toByteArray(StandardCharsets.UTF_8))

        // The signature covers the exact encoded text, so verification must sign the received
        // segments as they are, not re-encoded JSON.
        val signature = hmacSha256("$headerEncoded.$claimsEncoded", secretKey)

        return "$headerEncoded.$claimsEncoded.$signature"
    }

    // 验证 JWT Token 有效性
    fun verifyToken(token: String, secretKey: String): Boolean {
        try {
            Log.d("LocalWebModule", "verifyToken")
            val parts = token.split(".")
            if (parts.size != 3) {
                Logger.d("LocalWebModule","parts.size != 3")
                return false }

            val (headerEncoded, claimsEncoded, signatureEncoded) = parts
            val expectedSignature = hmacSha256("$headerEncoded.$claimsEncoded", secretKey)

            // Any change to the header or claims segment alters the expected signature, so this
            // string comparison rejects edited tokens.
            if (signatureEncoded != expectedSignature) {
                Logger.d("LocalWebModule","大小写不匹配")
                return false
            }
            var payload: Any?

            val claimsJson = String(base64UrlDecode(claimsEncoded), StandardCharsets.UTF_8)
            val claims = JSONObject(claimsJson)

            Log.d("LocalWebModule", "verifyToken: $claims")

            // A token without exp gets 0, which is always in the past, so it is rejected.
            val exp = claims.optLong("exp", 0)
            val passwordVersion = claims.optInt("passwordVersion", 0)
            val deviceId = claims.optString("deviceId", "")

            return if (System.currentTimeMillis() > exp) {
                false
            } else if (passwordVersion != UserStoreManager.passwordVersion){
                false
            } else if (deviceId != StaticDataManager.getDeviceID()){
                false
            } else {
                // getString either returns a non-null value or throws into the catch, so this
                // branch yields true.
                payload = claims.getString("deviceId")
                payload != null
            }
        } catch (e: Exception) {
            // Malformed Base64 or JSON in the claims segment ends here and returns false.
            Logger.d("LocalWebModule","verifyToken: $e")

            return false
        }
    }
}
