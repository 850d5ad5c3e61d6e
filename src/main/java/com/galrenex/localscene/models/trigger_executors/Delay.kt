/*
 * Cancels a trigger source's pending delay job when the protocol reports that the new device
 * status should end the delay.
 */
package com.galrenex.localscene.models.trigger_executors

import android.util.Log
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.functions.LocalSceneDelayFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

fun removeDelayAction(triggerSource: TriggerSource, mDelayJobs: MutableMap<String, Job>, protocol: BaseProtocol, deviceStatus: Map<String, Any?>?){
    deviceStatus?: return
    // The job is looked up by the trigger source's hash code as text, so it must have been stored
    // under that same key.
    val delayKey = triggerSource.hashCode().toString()
    mDelayJobs[delayKey]?.let { delayJob ->
        val shouldCancel = try {
            protocol is LocalSceneDelayFunction && protocol.shouldCancelDelay(triggerSource, deviceStatus)
        } catch (e: Exception) {
            Log.e("LocalSceneExecutor", "shouldCancelDelay invoke error: ${e.message}")
            // If the check throws, the delay is not cancelled and keeps running.
            false
        }
        if (shouldCancel) {
            Logger.d( "LocalSceneExecutor", "取消延时任务 key=$delayKey")
            delayJob.cancel("cancel by protocol")
            // The entry is removed after cancelling so later lookups for this key find nothing.
            mDelayJobs.remove(delayKey)
        }
    }
}
