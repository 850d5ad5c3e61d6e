/*
 * Produces new SceneData copies in the same order as the input, leaving the given list unchanged.
 * A scene whose optRanges is null keeps null, and optRanges that already have a trigger value are
 * reused as they are.
 */
@file:JvmName("UpdateThermostatSceneListRequestKt")

package com.galrenex.common.repository.city_info

import com.galrenex.common.repository.thermostat.api.OptRange
import com.galrenex.common.repository.thermostat.api.SceneData

/**
 * 在请求端为 isTrigger 为 null 的 optRange 统一补默认值 true。
 */
fun normalizeThermostatScenes(scenes: List<SceneData>): List<SceneData> {
    return scenes.map { scene ->
        scene.copy(
            optRanges = scene.optRanges?.map { optRange ->
                if (optRange.isTrigger == null) {
                    optRange.copy(isTrigger = true)
                } else {
                    optRange
                }
            }
        )
    }
}
