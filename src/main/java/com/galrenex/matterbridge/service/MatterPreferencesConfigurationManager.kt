/*
 * Implements the CHIP platform ConfigurationManager on a private SharedPreferences file, with
 * entries keyed by getKey as "namespace:name". A fixed set of chip-factory reads is answered from
 * constructor parameters. All other reads come from preferences and throw
 * AndroidChipPlatformException when the key is absent. Binary values are kept as Base64 strings,
 * and construction seeds a random unique ID once, which later instances reuse.
 */
package com.galrenex.matterbridge.service

import android.content.Context
import android.content.SharedPreferences
import chip.platform.AndroidChipPlatformException
import chip.platform.ConfigurationManager
import com.galrenex.common.log.Logger
import java.util.Base64
import java.util.UUID

class MatterPreferencesConfigurationManager(
    context: Context,
    private val deviceTypeId: Long,
    private val deviceName: String,
    private val softwareVersion: String,
    private val hardwareVersion: String,
    private val discriminator: Int,
    private val vendorId: Int,
    private val vendorName: String,
    private val productId: Int,
    private val productName: String
) : ConfigurationManager {

    /**
     * The file name is a constant, so every instance in the app reads and writes the same stored
     * data.
     */
    private val sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)

    init {
        try {
            val key = getKey("chip-factory", "uniqueId")
            // The contains check means the ID is written only on the first construction. A UUID's
            // 36 characters minus its four hyphens leave a 32-character hex string.
            if (!sharedPreferences.contains(key)) {
                sharedPreferences.edit().apply {
                    putString(key, UUID.randomUUID().toString().replace("-", ""))
                    apply()
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, so construction still completes even when no ID is stored.
            Logger.e(TAG, "Error : handling a uniqueId $e")
        }
    }


    override fun readConfigValueLong(namespace: String?, name: String?): Long {
        val key = getKey(namespace, name)
        // These keys are always served from constructor arguments, so a value written under one of
        // them is stored but never read back here.
        return when (key) {
            "chip-factory:device-type-id" -> deviceTypeId
            "chip-factory:product-id" -> productId.toLong()
            "chip-factory:discriminator" -> discriminator.toLong()
            "chip-factory:vendor-id" -> vendorId.toLong()
            "chip-factory:hardware-ver" -> hardwareVersion.toDouble().toLong()
            "chip-factory:software-version" -> softwareVersion.toDouble().toLong()
            else -> {
                if (sharedPreferences.contains(key)) {
                    sharedPreferences.getLong(key, Long.MAX_VALUE)
                } else {
                    Logger.e(TAG, "Key $key not found in shared preferences")
                    throw AndroidChipPlatformException()
                }
            }
        }
    }

    override fun readConfigValueStr(namespace: String?, name: String?): String? {
        val key = getKey(namespace, name)
        return when (key) {
            "chip-factory:device-name" -> deviceName
            "chip-factory:product-name" -> productName
            "chip-factory:product-label" -> productName
            "chip-factory:vendor-name" -> vendorName
            "chip-factory:hardware-ver-str" -> hardwareVersion
            "chip-factory:software-version-str" -> softwareVersion
            else -> {
                if (sharedPreferences.contains(key)) {
                    sharedPreferences.getString(key, null)
                } else {
                    Logger.e(TAG, "Key $key not found in shared preferences")
                    throw AndroidChipPlatformException()
                }
            }
        }
    }

    override fun readConfigValueBin(namespace: String?, name: String?): ByteArray {
        val key = getKey(namespace, name)
        return if (sharedPreferences.contains(key)) {
            val stringValue = sharedPreferences.getString(key, null)
            // A stored string that is not valid Base64, such as one written by
            // writeConfigValueStr, makes decode throw IllegalArgumentException.
            Base64.getDecoder().decode(stringValue)
        } else {
            Logger.e(TAG, "Key $key not found in shared preferences")
            throw AndroidChipPlatformException()
        }
    }

    override fun writeConfigValueLong(namespace: String?, name: String?, value: Long) {
        val key = getKey(namespace, name)
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        sharedPreferences.edit().apply {
            putLong(key, value)
            apply()
        }
    }

    override fun writeConfigValueStr(namespace: String?, name: String?, value: String?) {
        val key = getKey(namespace, name)
        sharedPreferences.edit().apply {
            putString(key, value)
            apply()
        }
    }

    override fun writeConfigValueBin(namespace: String?, name: String?, value: ByteArray?) {
        val key = getKey(namespace, name)
        // A null value deletes the key, so configValueExists returns false afterwards.
        if (value != null) {
            val base64Value = Base64.getEncoder().encodeToString(value)
            sharedPreferences.edit().apply {
                putString(key, base64Value)
                apply()
            }
        } else {
            sharedPreferences.edit().apply {
                remove(key)
                apply()
            }
        }
    }

    @Throws(AndroidChipPlatformException::class)
    override fun clearConfigValue(namespace: String?, name: String?) {
        if (namespace == null || name == null) {
            if (namespace != null) {
                // The prefix includes the colon, so clearing namespace "chip" leaves
                // "chip-factory:" keys alone.
                val prefToClear = getKey(namespace, null)
                sharedPreferences.edit().apply {
                    for (key in sharedPreferences.all.keys) {
                        if (key.startsWith(prefToClear)) {
                            remove(key)
                        }
                    }
                    apply()
                }
            } else if (name == null) {
                sharedPreferences.edit().apply {
                    clear()
                    apply()
                }
            }
        } else {
            sharedPreferences.edit().apply {
                remove(getKey(namespace, name))
                apply()
            }
        }
    }

    override fun configValueExists(namespace: String?, name: String?): Boolean {
        // Only storage is checked, so the factory keys answered from constructor arguments report
        // false unless they were also written.
        val key = getKey(namespace, name)
        return sharedPreferences.contains(key)
    }

    @Throws(AndroidChipPlatformException::class)
    private fun getKey(namespace: String?, name: String?): String {
        return if (namespace != null && name != null) {
            "$namespace:$name"
        } else if (namespace != null) {
            "$namespace:"
        } else {
            throw AndroidChipPlatformException()
        }
    }

    companion object {
        const val TAG = "MatterPreferencesConfigurationManager"
        /**
         * Renaming this file would leave existing values behind and make the next construction
         * generate a new uniqueId.
         */
        private const val PREFERENCE_FILE_KEY = "chip.platform.matterbridge.ConfigurationManager"
    }
}
