/*
 * Origin categories that a VoiceInfo can hold in its source field.
 */
package com.galrenex.common.db.entity

enum class VoiceSource {
    Security,
    Scene,
    DeviceNotify
}
