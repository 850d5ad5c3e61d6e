/*
 * Hands an upload-system-audio request and the Android context to handleUploadSystemAudio without
 * changing them.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.audio.handleUploadSystemAudio
import io.ktor.server.routing.RoutingContext

/**
 * 上传系统音频的路由
 */
suspend fun RoutingContext.uploadSystemAudioRoute(context: Context) {
    handleUploadSystemAudio(context, call)
}
