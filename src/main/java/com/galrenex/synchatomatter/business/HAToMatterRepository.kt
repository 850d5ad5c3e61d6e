package com.galrenex.synchatomatter.business

import com.galrenex.common.log.Logger
import com.galrenex.common.model.HAInfo
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.synchatomatter.model.ConnectInfo
import com.google.gson.Gson

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object HAToMatterRepository {

    private const val TAG = "HAToMatterManager_" + "HAToMatterRepository"

    // The key used to store connection information
    private const val CONNECT_INFO = "CONNECT_INFO"

    // The key used to store the connection client ID
    private const val CONNECT_CLIENT_ID = "CONNECT_CLIENT_ID"

    // The key used to store the current HA information
    private const val CURRENT_HA_INFO = "CURRENT_HA_INFO"

    // Set connection information
    fun setConnectInfo(connectInfo: ConnectInfo) {
        // Stored as Gson JSON; field renames in ConnectInfo break reading of values already saved.
        val json = Gson().toJson(connectInfo)
        SecureConfigManager.putString(CONNECT_INFO, json)
    }

    // Clear connection information
    fun clearConnectInfo() {
        SecureConfigManager.remove(CONNECT_INFO)
    }

    // Set current HA information
    fun setCurrentHAInfo(currentHAInfo: HAInfo) {
        val json = Gson().toJson(currentHAInfo)
        SecureConfigManager.putString(CURRENT_HA_INFO, json)
    }

    // Get connection information
    fun getConnectInfo(): ConnectInfo? {
        // Any read or parse error is logged and treated as no stored connection.
        try {
            val connectInfoJson = SecureConfigManager.getString(CONNECT_INFO)
            // Gson returns null for an empty or null string, so a missing key yields null without
            // throwing.
            return Gson().fromJson(connectInfoJson, ConnectInfo::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, "获取连接信息失败：$e")
        }
        return null;
    }

    // Get connection client ID
    fun getConnectClientId(): String? {
        val connectClientId = SecureConfigManager.getString(CONNECT_CLIENT_ID)
        // Blank values count as unset, so an empty stored ID never reaches callers.
        return if (connectClientId.isNotBlank()) {
            connectClientId
        } else null
    }

    // Set connection client ID
    fun setConnectClientId(clientId: String) {
        SecureConfigManager.putString(CONNECT_CLIENT_ID, clientId)
    }

    // Clear connection client ID
    fun clearConnectClientId() {
        SecureConfigManager.remove(CONNECT_CLIENT_ID)
    }

    // Clear current HA information
    fun clearCurrentHAInfo() {
        SecureConfigManager.remove(CURRENT_HA_INFO)
    }

    // Get current HA information
    fun getCurrentHAInfo(): HAInfo? {
        try {
            val currentHAInfoJson = SecureConfigManager.getString(CURRENT_HA_INFO)
            val haInfo = Gson().fromJson(currentHAInfoJson, HAInfo::class.java)
            // Logs the whole HAInfo object on every load.
            Logger.i(TAG, "加载持久化存储的 HAInfo：$haInfo")
            return haInfo
        } catch (e: Exception) {
            Logger.e(TAG, "加载持久化存储的 HAInfo 异常：$e")
        }
        return null;
    }

    // Get current HA information (Flow)
    fun getCurrentHAInfoFlow(): Flow<HAInfo?> {
        // Malformed JSON maps to null instead of ending the flow, so collectors keep receiving
        // later values.
        return SecureConfigManager.getStringFlow(CURRENT_HA_INFO).map { current ->
            try {
                Gson().fromJson(current, HAInfo::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
