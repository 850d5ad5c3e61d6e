/*
 * Keeps a process-wide on/off flag for an accessibility button, exposed as a StateFlow and
 * persisted through SecureConfigManager under ENABLE_ACCESSIBILITY_BUTTON. init loads the stored
 * value once, defaulting to true, and registers the first listener. A WebSocket update enters
 * through handleEnableAccessibilityButtonWSUpdate, which notifies listeners before storing the
 * value. During those callbacks, getEnableAccessibilityButton therefore still returns the old
 * value. reportEnableAccessibilityButton sends the current value back over the WebSocket service.
 */
package com.galrenex.common.manager.back_btn_service

import android.content.Context
import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.json.JSONObject

object BackButtonServiceManager {
    private const val TAG: String = "BackButtonServiceManager"
    /**
     * Starts as true, so collectors see the button as enabled until init reads the stored setting.
     */
    private val _enableAccessibilityButton = MutableStateFlow(true)

    val enableAccessibilityButtonFlow: Flow<Boolean>
        get() = _enableAccessibilityButton.asStateFlow()

    /**
     * Despite the name, this is a list; addListener keeps each listener only once, and
     * notification follows registration order.
     */
    private val listenerMap = mutableListOf<BackButtonServiceListener>()

    var isServiceRunning = false
    var isAppReboot = false

    fun addListener(listener: BackButtonServiceListener) {
        if (!listenerMap.contains(listener)) {
            listenerMap.add(listener)
        }
    }

    private fun notifyEnableAccessibilityButtonWSUpdate(enable: Boolean) {
        Log.d(TAG, "notifyEnableAccessibilityButtonWSUpdate: $enable")
        listenerMap.forEach {
            it.onEnableAccessibilityButtonWSUpdate(enable)
        }
    }

    private var initialized = false

    /**
     * A second call only logs an error and returns, so the listener it passes is never registered.
     */
    fun init(listener: BackButtonServiceListener) {
        if (initialized) {
            Logger.e(TAG, "BackButtonServiceManager 已经初始化，请勿重复初始化")
            return
        }

        initialized = true
        _enableAccessibilityButton.value = SecureConfigManager.getBoolean("ENABLE_ACCESSIBILITY_BUTTON", true)
        Log.d(TAG, "init: ${_enableAccessibilityButton.value}")
        addListener(listener)
    }

    fun getEnableAccessibilityButton(): Boolean {
        return _enableAccessibilityButton.value
    }

    /**
     * Does not notify listeners; only the WebSocket path does that.
     */
    fun setAccessibilityButton(onOff: Boolean) {
        _enableAccessibilityButton.value = onOff
        Log.d(TAG, "setAccessibilityButton: $onOff ${onOff::class.java.name}")
        SecureConfigManager.putBoolean("ENABLE_ACCESSIBILITY_BUTTON", onOff)
    }

    fun handleEnableAccessibilityButtonWSUpdate(context: Context, params: JSONObject): Boolean {
        Log.d(TAG, "handleEnableAccessibilityButtonWSUpdate: $params")
        // getBoolean throws JSONException when the key is missing or not a boolean, and the throw
        // happens before any listener or stored value changes.
        val enable = params.getBoolean("enableAccessibilityButton")
        Log.d(TAG, "handleEnableAccessibilityButtonWSUpdate: $params")
        notifyEnableAccessibilityButtonWSUpdate(enable)
        setAccessibilityButton(enable)
        return true
    }

    /**
     * Does nothing when ServiceManager has no WebSocket service; otherwise it sends an Update
     * report for this device.
     */
    suspend fun reportEnableAccessibilityButton() {
        ServiceManager.webSocketService?.reportDeviceMessage(
            StaticDataManager.getDeviceID(),
            IWebSocketService.ReportType.Update,
            mapOf("enableAccessibilityButton" to _enableAccessibilityButton.value)
        )
    }

    interface BackButtonServiceListener {
        fun onEnableAccessibilityButtonWSUpdate(enable: Boolean)
    }
}
