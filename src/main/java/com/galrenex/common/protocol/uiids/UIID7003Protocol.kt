/*
 * Extends the UIID 3026 protocol with local-scene delay cancellation driven by the "lock"
 * property. It also supplies the same three parameter maps for notification pushes and security
 * settings.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.protocol.functions.LocalSceneDelayFunction

// UIID 7003
class UIID7003Protocol : UIID3026Protocol(), LocalSceneDelayFunction {

    val SPLIT_KEY = "split"

    override fun shouldCancelDelay(
        triggerSource: TriggerSource,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        // A trigger without device params never cancels the delay.
        val triggerParams = triggerSource.deviceParams ?: return false
        val newLockStatus = newDeviceStatus["lock"]?.toString()?.toFloat()
        // A missing "lock" in trigger params means the delay is not cancelled.
        val setupLockStatus = triggerParams["lock"]?.toString()?.toFloat() ?: return false
        // Both sides are parsed as floats, so a string "1" and an Int 1 both become 1.0 and
        // compare equal. If the new status lacks "lock", null != 1.0 is true, so the delay is
        // cancelled.
        return (newLockStatus != setupLockStatus)
    }

    override fun getNotifyPushParams(): List<Map<String, Any?>> {
        return listOf(
            mapOf("lock" to 0),
            mapOf("lock" to 1),
            mapOf(SPLIT_KEY to 1))
    }

    override val securitySettingParams: List<Map<String, Any?>> get() {
        return listOf(
            mapOf("lock" to 0),
            mapOf("lock" to 1),
            mapOf(SPLIT_KEY to 1))
    }
}
