/*
 * Keeps reboot and app-upgrade counters in one in-memory TrackingRecord and writes the whole
 * record as JSON under a single SecureConfigManager key after every change. initTrackingRecord
 * should run before any record call, since an earlier write replaces the stored JSON with a fresh
 * record. checkRecordNeedClear drops a counter once the app version has moved far from its
 * starting version, so counting restarts.
 */
@file:JvmName("TrackingRecordKt")

package com.galrenex.common.manager.tracking_data

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.VersionUtils

private val gson = com.google.gson.Gson()
private val TAG = "TrackingRecord"

var trackingRecord = TrackingRecord()
    private set

/**
 * 初始化埋点记录数据
 */
fun initTrackingRecord() {
    val trackingData = SecureConfigManager.getString("TRACKING_DATA_RECORDS", "")
    if (trackingData.isNotEmpty()) {
        try {
            // Malformed JSON throws, is logged, and leaves the current in-memory record in place.
            trackingRecord = gson.fromJson(
                trackingData,
                object : com.google.gson.reflect.TypeToken<TrackingRecord>() {}.type
            )
            Logger.d(TAG, "加载 trackingRecord ： $trackingRecord ")
        } catch (e: Exception) {
            Log.e(TAG, "加载记录异常", e)
        }
    }
}

/**
 * 校验埋点记录数据是否需要清除
 */
fun checkRecordNeedClear(context: Context) {
    checkReboot(context)
    checkAppUpgrade(context)
}

private fun checkReboot(context: Context) {
    val lastVersion = trackingRecord.rebootRecord?.version
    val currentVersion = VersionUtils.getAppVersion(context)
    // A null version means the counter was never started, so there is nothing to clear.
    if (lastVersion != null && shouldResetCounter(lastVersion, currentVersion)) {
        trackingRecord.rebootRecord = null
        recordTrackingToLocal(trackingRecord)
    }
}

private fun checkAppUpgrade(context: Context) {
    val lastVersion = trackingRecord.appUpgrade?.version
    val currentVersion = VersionUtils.getAppVersion(context)
    if (lastVersion != null && shouldResetCounter(lastVersion, currentVersion)) {
        trackingRecord.appUpgrade = null
        recordTrackingToLocal(trackingRecord)
    }
}

private fun shouldResetCounter(
    recordVersionCode: String,
    currentVersion: String
): Boolean {
    val recordParts = parseVersion(recordVersionCode)
    val currentParts = parseVersion(currentVersion)

    // Versions with fewer than three dot-separated parts never trigger a reset.
    if (recordParts.size < 3 || currentParts.size < 3) return false

    // Record 1.2.3 against current 1.4.0 has a minor gap of 2, so true, and against 1.3.9 a gap of
    // 1, so false. Record 1.9.9 against 3.0.0 has a major gap of 2, so true, and against 2.0.0 a
    // gap of 1, so false. Downgrades give negative gaps, so false.
    if (currentParts[0] == recordParts[0]) {
        return (currentParts[1] - recordParts[1]) >= 2
    } else if ((currentParts[0] - recordParts[0]) >= 2) {
        return true
    }

    return false

}

private fun parseVersion(version: String): List<Int> {
    return version.split(".").map {
        // Non-numeric parts count as 0, so 1.2a.3 parses to 1, 0, 3.
        it.toIntOrNull() ?: 0
    }
}

/**
 * 记录埋点数据到本地
 */
private fun recordTrackingToLocal(trackingRecord: TrackingRecord) {
    Logger.d(TAG, "recordTrackingToLocal ： $trackingRecord ")
    val jsonString = gson.toJson(trackingRecord)
    SecureConfigManager.putString("TRACKING_DATA_RECORDS", jsonString!!)
}

/**
 * 记录重启数据
 */
fun recordRebootRecord(context: Context) {
    if (trackingRecord.rebootRecord == null) {
        trackingRecord.rebootRecord = TrackingRecord.CountRecord(VersionUtils.getAppVersion(context))
    }
    // Only count changes here; the version stays the one stored at creation, which the check
    // functions compare against.
    trackingRecord.rebootRecord!!.let { it.count += 1 }
    recordTrackingToLocal(trackingRecord)
}

/**
 * 记录App 升级数据
 */
fun recordAppUpgradeRecord(context: Context) {
    if (trackingRecord.appUpgrade == null) {
        trackingRecord.appUpgrade = TrackingRecord.CountRecord(VersionUtils.getAppVersion(context))
    }
    trackingRecord.appUpgrade!!.let { it.count += 1 }
    recordTrackingToLocal(trackingRecord)
}
