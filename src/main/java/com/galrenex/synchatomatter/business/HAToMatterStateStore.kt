/*
 * Holds in-memory sync state: auth status and device-loaded flag as state flows with read-only
 * views, plus a redirect URL. buildConnectReportParams snapshots them with stored HA info into a
 * map.
 */
package com.galrenex.synchatomatter.business

import com.galrenex.common.model.AuthHAStatus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object HAToMatterStateStore {
    /**
     * Seeded once, on first access, from stored connection info: none or unreadable gives
     * UNAUTHORIZED, otherwise AUTHORIZATION_FAILED until setAuthHAStatus changes it.
     */
    private val _authHAStatus = MutableStateFlow(
        if (HAToMatterRepository.getConnectInfo() == null) {
            AuthHAStatus.UNAUTHORIZED
        } else {
            AuthHAStatus.AUTHORIZATION_FAILED
        }
    )
    private val _haDeviceLoaded = MutableStateFlow(false)
    /**
     * Volatile so a write on one thread is seen by readers on others.
     */
    @Volatile private var _localWebAuthRedirectUrl: String = "/"

    fun setAuthHAStatus(authHAStatus: AuthHAStatus) { _authHAStatus.value = authHAStatus }
    fun setHADeviceLoaded(loaded: Boolean) { _haDeviceLoaded.value = loaded }
    fun setLocalWebAuthRedirectUrl(url: String) { _localWebAuthRedirectUrl = url }

    fun getAuthHAStatusStateFlow(): StateFlow<AuthHAStatus> = _authHAStatus.asStateFlow()
    fun getHADeviceLoadedStateFlow(): StateFlow<Boolean> = _haDeviceLoaded.asStateFlow()
    fun getLocalWebAuthRedirectUrl(): String = _localWebAuthRedirectUrl

    fun buildConnectReportParams() = buildMap<String, Any> {
        put("authHAStatus", _authHAStatus.value.value)
        put("getAllHADevices", _haDeviceLoaded.value)
        val info = HAToMatterRepository.getCurrentHAInfo()
        // The escaped dollar makes this the literal text $UNSET when no HA info is stored.
        put("HAInfo", info ?: "\$UNSET")
    }
}
