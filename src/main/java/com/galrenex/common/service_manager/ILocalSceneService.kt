/*
 * Interface with three mutable shared flows of String, Int and LocalSceneLog values, plus emit
 * methods that take the same value types.
 */
package com.galrenex.common.service_manager

import com.galrenex.common.model.LocalSceneLog
import kotlinx.coroutines.flow.MutableSharedFlow

interface ILocalSceneService {

    /**
     * Because the type is MutableSharedFlow, callers can emit into it directly, not only through
     * the emit methods.
     */
    val triggerOrReleaseAlarmEvents: MutableSharedFlow<String>

    val securityTypeChangedEvents: MutableSharedFlow<Int>

    val localSceneLogEvents: MutableSharedFlow<LocalSceneLog>

    fun emitTriggerOrReleaseAlarm(trigger: String)

    fun emitSecurityTypeChanged(securityType: Int)

    fun emitLocalSceneLog(executeResult: LocalSceneLog)

}
