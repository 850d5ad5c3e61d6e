/*
 * Launches an IO coroutine that takes each event from the security alarm event bus, logs it and
 * passes it to securityAlarmNotify. SecurityModule cancels the returned Job on unmount.
 */
package com.galrenex.localweb.web.modules.security.collection

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.security.SecurityAlarmEventBus
import com.galrenex.localweb.web.modules.security.SecurityModule.Companion.TAG
import com.galrenex.localweb.web.modules.security.notifier.securityAlarmNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 安防报警触发事件采集器
 * 监听 SecurityAlarmEventBus 的安防报警触发事件,
 * 推送到像cloud那边的websocket
 */
fun CoroutineScope.startSecurityAlarmCollection(context: Context): Job =
    launch(Dispatchers.IO) {
        // This collector uses collect rather than collectLatest, so each event's notify finishes
        // before the next event is handled.
        SecurityAlarmEventBus.events.collect { event ->
            Logger.d(TAG, "安防报警触发事件触发:$event")
            securityAlarmNotify(event)
        }
    }
