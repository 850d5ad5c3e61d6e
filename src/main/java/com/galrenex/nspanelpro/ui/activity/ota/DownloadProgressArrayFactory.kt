/*
 * Builds a new all-null progress array, sized to the number of given flows, on every invocation.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.common.ota.DownloadTask

import kotlinx.coroutines.flow.Flow

private class DownloadProgressArrayFactory(
    private val flows: Array<out Flow<*>>
) : () -> Array<DownloadTask.DownloadProgress?> {
    override fun invoke(): Array<DownloadTask.DownloadProgress?> =
        arrayOfNulls(flows.size)
}
