/*
 * Classifies a scene relatedId by ordered prefix, suffix and substring tests, and the first match
 * wins.
 */
package com.galrenex.common.utils

import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.db.entity.SceneType

/**
 * The kind of a stored local scene, told by the relatedId its creator gives it.
 */
fun relatedIdToSceneType(relatedId: String): SceneType = when {
    relatedId.startsWith("securitySetting") -> SceneType.SECURITY_ALARM
    relatedId.startsWith("alarm") -> SceneType.ALARM_CLOCK
    relatedId == "COUNTDOWN_LOCAL_SCENE_ID" -> SceneType.COUNTDOWN
    // Order matters: "alarm_x_notify" becomes ALARM_CLOCK, not DEVICE_CHANGE, because the alarm
    // prefix is tested first.
    relatedId.contains(LocalSceneEntity.TIMER_TAG) -> SceneType.DEVICE_TIMER
    relatedId.endsWith("_notify") -> SceneType.DEVICE_CHANGE
    relatedId.startsWith("remoteLocalScene_ble_") -> SceneType.BLE_SCENE
    relatedId.startsWith("remoteLocalScene_normal_") || relatedId.contains("localScenes") -> SceneType.LOCAL_SCENE
    else -> SceneType.UNKNOWN
}
