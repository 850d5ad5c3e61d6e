/*
 * Gives subclasses two ways to read a device status property: a flow that follows the device's
 * online state, and a one-time read decoded with a shared Moshi instance. Both read the LAN status
 * map when the device is LanOnline and the cloud map when it is Online.
 */
package com.galrenex.common.protocol.delegate

import com.galrenex.common.manager.device.DeviceStatusManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

// 基础的公共代理，缓存moshi，获取某个属性，返回流
open class BaseDelegate {
    protected open fun getPropertyFlow(thingID: String, key: String): Flow<*> {
        // flatMapLatest drops the previous property flow whenever the online status changes; any
        // other status emits a single null.
        return DeviceStatusManager.observeAllOnlineStatus(thingID).flatMapLatest { status ->
            when (status) {
                DeviceStatusManager.OnlineStatus.LanOnline -> DeviceStatusManager.observeLanStatusProperty(thingID, key)
                DeviceStatusManager.OnlineStatus.Online -> DeviceStatusManager.observeStatusProperty(thingID, key)
                else -> flowOf(null)
            }
        }
    }

    protected inline fun <reified T> getDeviceStatusProperty(
        thingId: String,
        key: String,
    ): T? {
        return when (DeviceStatusManager.getOnlineStatusByDeviceId(thingId)) {
            DeviceStatusManager.OnlineStatus.LanOnline -> {
                val deviceLanState = DeviceStatusManager.getLanStatusProperty(thingId, key)
                // Moshi's object-model decoding converts the raw status value to T, so a value
                // whose shape does not match T raises a Moshi exception rather than returning
                // null.
                val jsonAdapter = moshi.adapter(T::class.java)
                jsonAdapter.fromJsonValue(deviceLanState)
            }

            DeviceStatusManager.OnlineStatus.Online -> {
                val deviceState = DeviceStatusManager.getStatusProperty(thingId, key)
                val jsonAdapter = moshi.adapter(T::class.java)
                jsonAdapter.fromJsonValue(deviceState)
            }

            else -> {
                null
            }
        }
    }

    companion object {
        /**
         * This is public because a protected inline function may only reference public API. It is
         * built lazily once and shared by all subclasses.
         */
        val moshi: Moshi by lazy {
            Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        }
    }
}
