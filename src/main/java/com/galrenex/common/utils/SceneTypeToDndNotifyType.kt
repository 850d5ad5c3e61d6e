package com.galrenex.common.utils

import com.galrenex.common.db.entity.SceneType
import com.galrenex.common.model.DndNotifyType

/**
 * The do-not-disturb category of a local scene; null for scenes that DND does not filter.
 */
fun sceneTypeToDndNotifyType(sceneType: SceneType): DndNotifyType? = when (sceneType) {
    SceneType.SECURITY_ALARM -> DndNotifyType.SECURITY_ALARM
    // Countdowns share the alarm clock category, so one DND setting governs both.
    SceneType.ALARM_CLOCK, SceneType.COUNTDOWN -> DndNotifyType.ALARM_CLOCK
    SceneType.DEVICE_CHANGE -> DndNotifyType.SUB_DEVICE_CHANGE
    SceneType.LOCAL_SCENE, SceneType.BLE_SCENE -> DndNotifyType.SCENE_TRIGGER
    // The when has no else, so a new SceneType value must be placed here before this compiles.
    SceneType.DEVICE_TIMER, SceneType.UNKNOWN -> null
}
