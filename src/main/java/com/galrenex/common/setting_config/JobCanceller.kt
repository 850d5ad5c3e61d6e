/*
 * Exposes cancelling a Job as a plain no-argument function value.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.Job

/**
 * 调用时取消对应的协程任务
 */
internal class JobCanceller(private val job: Job) : () -> Unit {
    override fun invoke() {
        job.cancel()
    }

}
