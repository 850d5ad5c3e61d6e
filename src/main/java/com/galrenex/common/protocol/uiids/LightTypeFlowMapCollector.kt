/*
 * Maps the strings "cct" and "rgb" to LightType, setting the protocol's isColoredFlow before the
 * value goes downstream.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.LightType

import kotlinx.coroutines.flow.FlowCollector

internal class LightTypeFlowMapCollector<T>(
    private val collector: FlowCollector<LightType?>,
    private val protocol: UIID7009Protocol
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Also updates whether the light is currently in coloured (RGB) mode
        val lightType = when (value as? String) {
            "cct" -> LightType.CCT.also { protocol.isColoredFlow.value = false }
            "rgb" -> LightType.RGB.also { protocol.isColoredFlow.value = true }
            else -> null
        }
        // Any other value, including null or "RGB" in another case, emits null and leaves
        // isColoredFlow unchanged.
        collector.emit(lightType)
    }
}
