/*
 * Connects the security feature to the websocket layer. onInit registers five request handlers
 * once. onMount launches four collector coroutines in the supplied scope, and each of them pushes
 * security notifications. Their jobs are kept in a shared list, so onUnMount can cancel them.
 * Handlers stay registered across mounts, but collectors run only between onMount and onUnMount.
 */
package com.galrenex.localweb.web.modules.security

import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.modules.security.collection.startSecurityAlarmCollection
import com.galrenex.localweb.web.modules.security.collection.startSecuritySettingCollection
import com.galrenex.localweb.web.modules.security.collection.startSecurityTypeCollection
import com.galrenex.localweb.web.modules.security.collection.startSessionAuthSecurityCollection
import com.galrenex.localweb.web.modules.security.handler.GetSecurityHistoryHandler
import com.galrenex.localweb.web.modules.security.handler.PreviewSecurityAudioHandler
import com.galrenex.localweb.web.modules.security.handler.SetSecurityHandler
import com.galrenex.localweb.web.modules.security.handler.SetSecuritySettingHandler
import com.galrenex.localweb.web.modules.security.handler.StopAlarmHandler
import com.galrenex.localweb.web.util.cancelAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.CopyOnWriteArrayList

class SecurityModule : BaseWsModule("security") {
    /**
     * Holds the collector jobs that onMount starts. Because it is a copy-on-write list, mount and
     * unmount can touch it from different coroutines without locking.
     */
    private val collectionJobs = CopyOnWriteArrayList<Job>()

    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        super.onInit(manager, scope)
        // Three of the handlers are built with the application context; the stop-alarm and
        // audio-preview handlers take no arguments.
        val context = LocalWebModule.requireContext()
        registerRequest(GetSecurityHistoryHandler(context))
        registerRequest(SetSecuritySettingHandler(context))
        registerRequest(SetSecurityHandler(context))
        registerRequest(StopAlarmHandler())
        registerRequest(PreviewSecurityAudioHandler())
    }

    override suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {
        val context = LocalWebModule.requireContext()
        // The collectors are launched in the scope that is passed in, so cancelling that scope
        // also stops them. Each call adds another four jobs to the list.
        collectionJobs.addAll(
            listOf(
                // 启动配置采集器
                scope.startSecuritySettingCollection(),
                // 启动类型采集器
                scope.startSecurityTypeCollection(),
                // 启动会话鉴权采集器
                scope.startSessionAuthSecurityCollection(context),
                // 启动安防报警触发事件采集器
                scope.startSecurityAlarmCollection(context)
            )
        )
    }

    override suspend fun onUnMount() {
        // Stops every collector that onMount started. The request handlers registered in onInit
        // are left in place.
        collectionJobs.cancelAll()
    }

    companion object {
        /**
         * Log tag that the collector functions also import.
         */
        const val TAG = "SecurityModule"
    }
}
