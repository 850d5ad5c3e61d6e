/*
 * The kinds of Action; each constant selects the payload that Action.isEqual compares.
 */
package com.galrenex.common.db.entity

enum class ActionType {
    Voice,
    Notification,
    Device,
    TimerDuration,
    Security,
    TempControl,
    ScreenBlackLight,
    Delay,
    DataHandle,
    DeviceDetail
}
