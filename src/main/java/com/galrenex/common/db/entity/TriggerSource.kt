/*
 * Describes what fires a trigger; isEqual compares the fields one by one, hands timerInfo to
 * TimerInfo.isEqual and ignores payload.
 */
package com.galrenex.common.db.entity

import android.util.Log

data class TriggerSource(
    val type: String,
    val timerInfo: TimerInfo? = null,
    val deviceId: String? = null,
    val deviceParams: Map<String, Any>? = null,
    val payload: Map<String, Any>? = null,
) {

    fun isEqual(other: TriggerSource?): Boolean {
        other ?: return false
        if (type != other.type) return false
        if (deviceId != other.deviceId) return false
        // Two null timerInfo values count as a match, while exactly one null is a mismatch.
        if (timerInfo == null && other.timerInfo != null) return false
        if (timerInfo != null && other.timerInfo == null) return false
        if (timerInfo != null && !timerInfo.isEqual(other.timerInfo)) return false
        if (deviceParams == null && other.deviceParams != null) return false
        if (deviceParams != null && other.deviceParams == null) return false
        if (deviceParams != null && other.deviceParams != null) {
            // Equal sizes let the one-way loop below prove both maps hold the same keys, because a
            // missing key gives null, and null never equals a non-null value.
            if (deviceParams.size != other.deviceParams.size) return false
            Log.d("test", "aaa : $deviceParams to ${other.deviceParams}")
            deviceParams.forEach { (key: String, value: Any?) ->
                if (other.deviceParams[key] != value) return false
            }
        }
        return true
    }
}
