package com.galrenex.localweb.web

import com.galrenex.common.log.Logger
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.DefaultWebSocketSession
import io.ktor.websocket.close
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Pipes the frames of a server websocket session to an upstream websocket and back until either
 * side closes.
 */
object WebSocketProxy {

    private val client by lazy { HttpClient(CIO) { install(WebSockets) } }

    suspend fun bridge(session: DefaultWebSocketSession, upstreamUrl: String) {
        try {
            // The upstream connection lives only as long as this block; coroutineScope holds it
            // open until both pumps have ended.
            client.webSocket(upstreamUrl) {
                val upstream = this
                coroutineScope {
                    val toUpstream = launch {
                        for (frame in session.incoming) upstream.send(frame.copy())
                        upstream.close(CloseReason(CloseReason.Codes.NORMAL, "client closed"))
                    }
                    launch {
                        for (frame in upstream.incoming) session.send(frame.copy())
                        // Without this cancel, the client pump would keep waiting on client frames
                        // and stop coroutineScope, and so the upstream block, from returning.
                        toUpstream.cancel()
                        session.close(CloseReason(CloseReason.Codes.NORMAL, "upstream closed"))
                    }
                }
            }
        } catch (e: Exception) {
            // This covers a failed connect as well as errors while piping; in both cases the
            // client gets TRY_AGAIN_LATER instead of a normal close.
            Logger.e("LocalWebModule", "WebSocketProxy $upstreamUrl: $e")
            session.close(CloseReason(CloseReason.Codes.TRY_AGAIN_LATER, "upstream unavailable"))
        }
    }
}
