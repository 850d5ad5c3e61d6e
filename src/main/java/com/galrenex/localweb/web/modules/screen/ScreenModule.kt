/*
 * Wires the screen module into the WebSocket message manager. On init it runs the base setup and
 * registers the set-config request handler. On mount it starts two background collections, and on
 * unmount it cancels them. The collection jobs are the only state, and mount and unmount share it.
 */
package com.galrenex.localweb.web.modules.screen

import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.modules.screen.collection.startScreenConfigCollection
import com.galrenex.localweb.web.modules.screen.collection.startScreenConfigSessionAuthCollection
import com.galrenex.localweb.web.modules.screen.handler.SetScreenConfigHandler
import com.galrenex.localweb.web.util.cancelAll

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 屏幕模块。
 *
 * 支持的 action（请求方）：
 *   - screen.setScreenConfig  →  SetScreenConfigHandler
 */
class ScreenModule : BaseWsModule("screen") {

    /**
     * Holds the jobs started in onMount so that onUnMount can cancel them.
     */
    private val collectionJobs = CopyOnWriteArrayList<Job>()

    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        // Base setup runs first, before this module registers its own handler.
        super.onInit(manager, scope)
        registerRequest(SetScreenConfigHandler())
    }

    override suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {
        collectionJobs += scope.startScreenConfigCollection()
        collectionJobs += scope.startScreenConfigSessionAuthCollection()
    }

    override suspend fun onUnMount() {
        collectionJobs.cancelAll()
    }

    companion object {
        const val TAG = "ScreenModule"
    }
}
