/*
 * Suspends for delayMs, runs the trigger source's actions, then removes delayKey from mDelayJobs.
 */
package com.galrenex.localscene.models

import com.galrenex.common.db.entity.TriggerSource
import kotlinx.coroutines.delay

suspend fun LocalSceneExecutor.scheduleDelayedActionJob(
    delayMs: Long,
    triggerSource: TriggerSource,
    delayKey: String
) {
    delay(delayMs)
    acceptActions(triggerSource)
    mDelayJobs.remove(delayKey)
}
