package com.galrenex.localweb.user

import android.util.Base64
import com.galrenex.common.extensions.HashUtils
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.ewelink.api.AuthRTAndATRequest
import com.galrenex.localweb.web.modules.ewelink.api.CKAppId
import com.galrenex.localweb.web.modules.ewelink.api.EWeLinkRefreshTokenRequest
import org.json.JSONObject

private const val TAG = "LocalWebModule"

/**
 * Checks the stored eWeLink user's at/rt (JWTs): an expired at is refreshed with the rt; with the
 * rt expired too, or the refresh refused, a new pair is fetched for the stored user's apikey.
 */
suspend fun checkUserAtAndRt() {
    val context = LocalWebModule.requireContext()
    val repository = UserRepository.getInstance(context)
    // Without a stored user or apikey there is nothing to renew.
    val user = repository.getUserInfo() ?: return
    if (user.apikey.isEmpty()) return
    // A valid at ends the check, whatever the state of the rt.
    if (!isJwtExpired(user.at)) return

    // A refresh with a still-valid rt comes first; only an expired rt, a failed call or an empty
    // at falls through to a new authorization.
    if (!isJwtExpired(user.rt)) {
        val refreshed = HttpClient.getInstance().execute(EWeLinkRefreshTokenRequest(context, user.rt)).getOrNull()
        if (refreshed != null && refreshed.at.isNotEmpty()) {
            repository.setUserInfo(UserRepository.UserInfo(at = refreshed.at, rt = refreshed.rt))
            return
        }
    }

    // The endpoint id is the device key's md5 and the device id, joined by '@'.
    val endpointId = "${HashUtils.md5(StaticDataManager.getDeviceKey(), false)}@${StaticDataManager.getDeviceID()}"
    val auth = HttpClient.getInstance().execute(AuthRTAndATRequest(context, CKAppId, user.apikey, endpointId)).getOrNull()
    if (auth != null && auth.at.isNotEmpty()) {
        // Only this path also stores the region from the reply.
        repository.setUserInfo(UserRepository.UserInfo(at = auth.at, rt = auth.rt, userRegion = auth.region))
    } else {
        // The expired pair stays stored, so the next call tries again.
        Logger.w(TAG, "checkUserAtAndRt: no new at/rt for the stored user")
    }
}

/** A JWT's exp claim is in seconds; an unreadable token counts as expired. */
internal fun isJwtExpired(token: String, nowMillis: Long = System.currentTimeMillis()): Boolean {
    val parts = token.split(".")
    // A JWT has exactly three dot-separated parts; any other shape counts as expired.
    if (parts.size != 3) return true
    return try {
        // The claims part is base64url without padding.
        val claims = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        // A missing exp reads as 0, so the token counts as expired, and one expiring exactly now
        // is expired too. E.g. exp 100 means 100000 ms.
        claims.optLong("exp", 0L) * 1000 <= nowMillis
    } catch (e: Exception) {
        true
    }
}
