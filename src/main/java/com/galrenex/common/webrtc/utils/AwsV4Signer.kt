package com.galrenex.common.webrtc.utils

import java.net.URI
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Presigns the signaling websocket uri with AWS Signature Version 4 (query-string form).
 */
object AwsV4Signer {
    private const val ALGORITHM = "AWS4-HMAC-SHA256"
    private const val SERVICE = "kinesisvideo"
    /**
     * The presigned uri stays valid for 299 seconds after amzDate.
     */
    private const val EXPIRES_SECONDS = "299"

    fun sign(
        uri: URI,
        accessKey: String,
        secretKey: String,
        sessionToken: String,
        wssUri: URI,
        region: String,
        dateMilli: Long
    ): URI {
        val amzDate = format("yyyyMMdd'T'HHmmss'Z'", dateMilli)
        val dateStamp = format("yyyyMMdd", dateMilli)
        val scope = "$dateStamp/$region/$SERVICE/aws4_request"
        // The signed host comes from wssUri, while the returned uri keeps uri's authority, so both
        // must name the same host for the signature to verify.
        val host = wssUri.host

        // Sorted by name, as the canonical query must be.
        val params = sortedMapOf<String, String>()
        uri.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val i = it.indexOf('=')
            val key = if (i < 0) it else it.substring(0, i)
            val value = if (i < 0) "" else it.substring(i + 1)
            // Values are decoded, then re-encoded, so raw and already-encoded values end up in one
            // form; keys stay as given.
            params[key] = encode(java.net.URLDecoder.decode(value, "UTF-8"))
        }
        params["X-Amz-Algorithm"] = ALGORITHM
        // The slashes of accessKey/scope are sent as %2F.
        params["X-Amz-Credential"] = encode("$accessKey/$scope")
        params["X-Amz-Date"] = amzDate
        params["X-Amz-Expires"] = EXPIRES_SECONDS
        // An empty token leaves the parameter out of both the signed and the returned query.
        if (sessionToken.isNotEmpty()) params["X-Amz-Security-Token"] = encode(sessionToken)
        params["X-Amz-SignedHeaders"] = "host"

        val canonicalQuery = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        val path = uri.rawPath.takeUnless { it.isNullOrEmpty() } ?: "/"
        // Only the host header is signed: its line, a blank line, the signed header list, then the
        // hash of the empty GET body.
        val canonicalRequest = listOf("GET", path, canonicalQuery, "host:$host", "", "host", sha256Hex(""))
            .joinToString("\n")
        val stringToSign = listOf(ALGORITHM, amzDate, scope, sha256Hex(canonicalRequest)).joinToString("\n")

        // The key is derived in the fixed order date, region, service, "aws4_request".
        var key = hmac(("AWS4$secretKey").toByteArray(), dateStamp)
        key = hmac(key, region)
        key = hmac(key, SERVICE)
        key = hmac(key, "aws4_request")
        val signature = hmac(key, stringToSign).toHex()

        // The signature is appended last, outside the query it signs.
        return URI.create("${uri.scheme}://${uri.rawAuthority}$path?$canonicalQuery&X-Amz-Signature=$signature")
    }

    /**
     * A new formatter on every call because SimpleDateFormat is not thread-safe; SigV4 dates are
     * in UTC.
     */
    private fun format(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    /**
     * URLEncoder does form encoding; the replacements turn it into RFC 3986 form: space as %20, *
     * as %2A, ~ left as is.
     */
    private fun encode(value: String): String =
        URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")

    private fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).toHex()

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(data.toByteArray())
        }

    /**
     * Lowercase hex, two digits per byte, as SigV4 expects.
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
}
