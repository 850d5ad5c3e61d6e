package com.galrenex.localweb.web.modules.ewelink.notifier

import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsSessionManager
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Pushes `ewelink.loginStatusNotify`. Without [userInfo] the stored user is used.
 * The status is `"exceeded"` when [exceeded] is set, otherwise `"bound"` or
 * `"unbound"` depending on whether a user is present. When unbound,
 * `isLocalDataExist` tells whether devices under this gateway remain locally;
 * when bound, `account` carries the user's email, or the phone number if the
 * email is empty.
 */
internal suspend fun loginStatusNotify(
    sessionId: SessionId?,
    userInfo: UserRepository.UserInfo? = null,
    exceeded: Boolean = false,
) {
    val info = userInfo ?: UserRepository.getInstance(LocalWebModule.requireContext()).getUserInfo()
    val allDevices = DeviceRepository.getInstance(LocalWebModule.requireContext()).getAllDevices()
    // True when at least one stored device has this gateway's device ID as its parent; an empty
    // device list gives false.
    val isLocalDataExist = !allDevices.none { it.parentid == StaticDataManager.getDeviceID() }
    // The order matters: exceeded wins even when a user is present, so an exceeded status never
    // carries `account` unless info is set.
    val status = when {
        exceeded -> "exceeded"
        info != null -> "bound"
        else -> "unbound"
    }
    val payload = buildJsonObject {
        put("status", status)
        // The payload carries either `isLocalDataExist` or `account`, never both. It is keyed on
        // info alone, so an exceeded status can still take either field.
        if (info == null) {
            put("isLocalDataExist", isLocalDataExist)
        } else {
            // An empty email falls back to the phone number, which may itself be empty.
            put("account", if (info.email != "") info.email else info.phoneNumber)
        }
    }
    WsSessionManager.notify(
        action = "ewelink.loginStatusNotify",
        data = payload,
        needAuth = true,
        sessionId = sessionId,
    )
}

/**
 * Pushes `ewelink.authQRCodeStatusNotify` with the given [status] to [sessionId].
 */
internal suspend fun authQRCodeStatusNotify(sessionId: SessionId, status: String) {
    val payload = buildJsonObject { put("status", status) }
    WsSessionManager.notify(
        action = "ewelink.authQRCodeStatusNotify",
        data = payload,
        needAuth = true,
        sessionId = sessionId,
    )
}
