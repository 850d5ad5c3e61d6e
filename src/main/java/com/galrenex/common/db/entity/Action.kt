/*
 * Models an action as an ActionType tag plus optional payload fields. isEqual checks the tag
 * first, then compares only the payload that the tag selects and ignores the rest. Two actions can
 * therefore count as equal under isEqual while the generated data-class equals says they differ.
 */
package com.galrenex.common.db.entity

data class Action(
    val type: ActionType,
    val voiceInfo: VoiceInfo? = null,
    val notificationInfo: NotificationInfo? = null,
    val deviceId: String? = null,
    val command: Map<String, Any>? = emptyMap(),
    val durationInfo: DurationInfo? = null,
    val securityInfo: SecurityInfo? = null,
    val tempControlInfo: TempControlInfo? = null,
    val screenBlackLight: ScreenBackLightInfo? = null,
    val delayTime: Long? = null,
    val dataHandleInfo: DataHandleInfo? = null,
    val deviceDetailInfo: DeviceDetailInfo? = null
) {
    // Compares only the fields that matter for this action's type.
    fun isEqual(other: Action?): Boolean {
        // A null argument is never equal, so callers can pass a nullable action directly.
        if (other == null) {
            return false
        }

        // Differing types are unequal even when every payload field matches.
        if (type != other.type) {
            return false
        }

        // This when is used as an expression over the enum with no else branch, so it must cover
        // every constant; adding a constant to ActionType stops compilation until a branch is
        // added here.
        return when (type) {
            ActionType.Device -> {
                if (deviceId != other.deviceId) {
                    false
                } else {
                    // Both maps null counts as equal. Because command defaults to emptyMap, a null
                    // map against an empty map reaches the next branch and is unequal.
                    if (command == null && other.command == null) {
                        true
                    } else if (command == null || other.command == null) {
                        false
                    } else {
                        // Checking size first means looking up only this map's keys in the other
                        // map proves equality; {a=1} vs {a=1,b=2} fails here.
                        if (command!!.size != other.command!!.size) {
                            false
                        } else {
                            var result = true
                            command!!.forEach() {
                                if (other.command!![it.key] != it.value) {
                                    result = false
                                    // This leaves only the current lambda call, so iteration
                                    // continues over the remaining entries while result stays
                                    // false.
                                    return@forEach
                                }
                            }

                            result
                        }
                    }
                }
            }

            ActionType.Voice -> {
                // The remaining branches rely on the payload's own equals, so two null payloads
                // count as equal.
                voiceInfo == other.voiceInfo
            }

            ActionType.Notification -> {
                notificationInfo == other.notificationInfo
            }

            ActionType.TimerDuration -> {
                durationInfo == other.durationInfo
            }

            ActionType.Security -> {
                securityInfo == other.securityInfo
            }

            ActionType.Delay -> {
                delayTime == other.delayTime
            }
            ActionType.TempControl -> {
                tempControlInfo == other.tempControlInfo
            }
            ActionType.ScreenBlackLight -> {
                screenBlackLight == other.screenBlackLight
            }
            ActionType.DataHandle -> {
                dataHandleInfo == other.dataHandleInfo
            }
            ActionType.DeviceDetail -> {
                deviceDetailInfo == other.deviceDetailInfo
            }
        }
    }
}
