/*
 * Checks whether a new device status matches a trigger value, either for multi-switch devices or
 * for the localKeyPass setting.
 */
package com.galrenex.localscene.models.trigger_executors

import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.localscene.models.checkSwitchesTriggerItemSame
import com.galrenex.localscene.models.checkTriggerSame

fun checkSwitchesTrigger(protocol: Any?, deviceId: String, value: Any, oldStatus: Map<String, Any?>?, newStatus: Map<String, Any?>): Boolean {
    return if (protocol is MultiSwitchFunction) {
        // The protocol supplies the switch count, and both the old and the new switches values are
        // passed on for comparison.
        checkSwitchesTriggerItemSame(value, oldStatus?.get("switches"), newStatus["switches"], protocol.getSwitchCount(deviceId))
    } else {
        // A protocol that is not multi-switch never matches.
        false
    }
}

fun checkLocalKeyPass(value: Any, newStatus: Map<String, Any?>): Boolean {
    val newConfig = newStatus["localKeyPass"] as? Map<*, *>

    return if (newConfig != null) {
        // triggerTime is dropped from a copy before comparing, so the trigger value is matched
        // without it.
        val newConfigNoTime = newConfig.toMutableMap().apply { remove("triggerTime") }
        checkTriggerSame(value, newConfigNoTime)
    } else {
        false
    }
}
