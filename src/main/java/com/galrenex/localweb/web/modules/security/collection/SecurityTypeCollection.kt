/*
 * Pushes a security type notification each time the repository's type flow emits after its first
 * value. It runs on the IO dispatcher until the returned Job is cancelled.
 */
package com.galrenex.localweb.web.modules.security.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.localweb.web.modules.security.SecurityModule.Companion.TAG
import com.galrenex.localweb.web.modules.security.notifier.securityTypeNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * 安防类型采集器
 * 监听 SecurityRepository 的安防类型变化,
 * 推送到像cloud那边的websocket
 */
fun CoroutineScope.startSecurityTypeCollection(): Job =
    launch(Dispatchers.IO) {
        // drop(1) skips the value present when collection starts, so mounting alone triggers no
        // push. collectLatest abandons an unfinished notify when a newer type arrives.
        SecurityRepository.securityTypeFlow
            .drop(1)// 跳过初始值
            .collectLatest {
                Logger.d(TAG, "安防模式变化，触发推送")
                securityTypeNotify()
            }
    }
