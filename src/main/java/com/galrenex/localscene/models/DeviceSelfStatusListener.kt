/*
 * Receives the combined all-conditions flag and asks the executor to accept its trigger source's
 * actions only when the flag is true; false emissions are only logged.
 */
package com.galrenex.localscene.models

import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger

internal class DeviceSelfStatusListener(
    private val executor: LocalSceneExecutor,
    private val triggerSource: TriggerSource
){
    suspend operator fun invoke(flag: Boolean){
        Logger.d(TAG, "全部条件是否满足: $flag")
        if (flag) {
            executor.acceptActions(triggerSource)
        }
    }

    companion object {
        private const val TAG = "LocalSceneExecutor"
    }
}
