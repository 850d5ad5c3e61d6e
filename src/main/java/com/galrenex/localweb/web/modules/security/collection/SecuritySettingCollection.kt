/*
 * Watches three security setting flows from the repository. It sends a setting notification
 * whenever any of them changes after the initial state. The combine lambda drops the values, so
 * the push only signals that something changed.
 */
package com.galrenex.localweb.web.modules.security.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.localweb.web.modules.security.SecurityModule.Companion.TAG
import com.galrenex.localweb.web.modules.security.notifier.securitySettingNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * 安防配置采集器
 * 监听 SecurityRepository 的安防配置变化，
 * 推送到像cloud那边的websocket
 */
fun CoroutineScope.startSecuritySettingCollection(): Job =
    launch(Dispatchers.IO) {
        // combine emits once after all three flows have given a first value, and again on each
        // later emission. For example, three initial values produce no push, and a later change to
        // setting 2 produces one push.
        combine(
            SecurityRepository.getSecuritySetting1Flow(),
            SecurityRepository.getSecuritySetting2Flow(),
            SecurityRepository.getSecuritySetting3Flow()
        ) { _, _, _ -> }
            .drop(1)// 跳过初始值
            .collectLatest {
                Logger.d(TAG, "安防配置变化，推送消息")
                securitySettingNotify()
            }
    }
