/*
 * Lambda for awaitClose that cancels the wrapped job when invoked.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.Job

/**
 * String Job 取消包装器
 */
class StringJobCanceller(private val job: Job) : () -> Unit {
    override fun invoke() {
        job.cancel()
    }
}
