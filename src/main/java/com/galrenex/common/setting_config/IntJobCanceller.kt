/*
 * A function object that cancels the wrapped job when invoked, such as from an awaitClose block.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.Job

internal class IntJobCanceller(
    private val job: Job
) : () -> Unit {
    override fun invoke() {
        cancelJob()
    }
    
    private fun cancelJob() {
        job.cancel()
    }
}
