/*
 * Deletes every local scene whose related id contains the device id followed by "_timer_".
 */
package com.galrenex.websocket.handler

import com.galrenex.common.repository.LocalSceneRepository

suspend fun removeTimerScenes(
    localSceneRepository: LocalSceneRepository,
    deviceid: String
) {
    localSceneRepository.deleteScenesByRelatedIdContains("${deviceid}_timer_")
}
