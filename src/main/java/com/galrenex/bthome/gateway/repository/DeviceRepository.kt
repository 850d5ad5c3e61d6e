/*
 * Persists two device maps as JSON strings in a Preferences DataStore and reads them back. save
 * writes both keys in one edit transaction. load takes the current snapshot, decodes each map with
 * Gson and returns the two maps as a pair.
 */
package com.galrenex.bthome.gateway.repository

import android.util.Log

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.galrenex.common.service_manager.BTHomeDevice
import com.galrenex.common.service_manager.BTHomeDeviceInformation
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.first

class DeviceRepository(
    private val dataStore: DataStore<Preferences>
) {

    private val gson = Gson()

    private val DEVICES_KEY = stringPreferencesKey("devices")
    private val BRIDGE_DEVICES_KEY = stringPreferencesKey("bridge_devices")

    suspend fun save(
        devices: Map<String, BTHomeDevice>,
        bridgeDevices: Map<String, BTHomeDeviceInformation>
    ) {
        // Both values change inside a single edit, so a later read sees either both maps updated
        // or neither.
        dataStore.edit { prefs ->
            prefs[DEVICES_KEY] = gson.toJson(devices)
            prefs[BRIDGE_DEVICES_KEY] = gson.toJson(bridgeDevices)
        }
    }

    /**
     * A missing key decodes from "{}" into an empty map. Any read or parse exception yields null
     * to null, so callers must tell an unreadable store apart from an empty one.
     */
    suspend fun load(): Pair<Map<String, BTHomeDevice>?, Map<String, BTHomeDeviceInformation>?> {
        return try {
            val prefs = dataStore.data.first()
            val devicesStr = prefs[DEVICES_KEY] ?: "{}"
            val bridgeStr = prefs[BRIDGE_DEVICES_KEY] ?: "{}"
            // The anonymous TypeToken subclasses keep the generic key and value types, which Gson
            // needs to build typed maps.
            val devicesType = object : TypeToken<Map<String, BTHomeDevice>>() {}.type
            val bridgeType = object : TypeToken<Map<String, BTHomeDeviceInformation>>() {}.type
            val devices: Map<String, BTHomeDevice> = gson.fromJson(devicesStr, devicesType)
            val bridgeDevices: Map<String, BTHomeDeviceInformation> = gson.fromJson(bridgeStr, bridgeType)
            devices to bridgeDevices
        } catch (e: Exception) {
            Log.d("BTHomeGateway","DeviceRepository load err $e")
            null to null
        }
    }
}
