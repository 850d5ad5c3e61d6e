/*
 * Declares one decision: whether a new device status cancels a pending scene delay.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.db.entity.TriggerSource

interface LocalSceneDelayFunction {
    /**
     * 是否需要取消延时操作
     */
    fun shouldCancelDelay(triggerSource: TriggerSource, newDeviceStatus: Map<String, Any?>): Boolean

}
