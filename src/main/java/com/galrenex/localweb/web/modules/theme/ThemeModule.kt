/*
 * Provides the WebSocket module for themes. On init it registers SetThemeHandler for set-theme
 * requests. On mount it starts theme and session-auth collection coroutines in the caller's scope
 * and keeps their Jobs so that unmount can cancel them.
 */
package com.galrenex.localweb.web.modules.theme

import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.modules.theme.collection.startThemeCollection
import com.galrenex.localweb.web.modules.theme.collection.startThemeSessionAuthCollection
import com.galrenex.localweb.web.modules.theme.handler.SetThemeHandler
import com.galrenex.localweb.web.util.cancelAll

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 主题模块。
 * 挂载时启动主题相关的数据收集，卸载时取消。
 * 处理 SET_THEME 请求。
 */
internal class ThemeModule : BaseWsModule("theme") {

    companion object {
        const val TAG = "ThemeModule"
    }

    /**
     * Each mount appends two Jobs here, and onUnMount cancels every Job in the list.
     */
    private val collectionJobs = CopyOnWriteArrayList<Job>()

    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        super.onInit(manager, scope)
        registerRequest(SetThemeHandler())
    }

    override suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {
        collectionJobs.addAll(
            listOf(
                scope.startThemeCollection(),
                scope.startThemeSessionAuthCollection(),
            ),
        )
    }

    override suspend fun onUnMount() {
        collectionJobs.cancelAll()
    }
}
