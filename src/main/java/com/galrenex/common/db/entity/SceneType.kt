/*
 * Scene kinds, from alarms and timers to local and BLE scenes, plus UNKNOWN.
 */
package com.galrenex.common.db.entity

enum class SceneType {
    SECURITY_ALARM,
    ALARM_CLOCK,
    COUNTDOWN,
    DEVICE_CHANGE,
    DEVICE_TIMER,
    LOCAL_SCENE,
    BLE_SCENE,
    UNKNOWN
}
