/*
 * Identifies what triggered a control action; a scene-time source may carry a trigger type.
 */
package com.galrenex.common.model

sealed class ControlSource {
    object WebSocket : ControlSource()
    object UI : ControlSource()
    data class LocalSceneTime(val triggerType: LocalSceneTrigger? = null) : ControlSource()
}
