/*
 * Sends one batch of security logs to the server and, only when the response is not an error,
 * appends the ids of the stored entities that batch covers to the caller's list. Callers must keep
 * batch and batchIndex aligned with the same slice of logs.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.db.entity.SecurityLogEntity
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.security.api.device_history.SecurityLog
import com.galrenex.common.manager.security.api.device_history.UploadSecurityLogRequest
import com.galrenex.common.manager.security.api.device_history.UploadSecurityLogRequestBody

internal suspend fun SecurityManager.uploadSecurityLogBatch(
    batch: List<SecurityLog>,
    tag: String,
    batchIndex: Int,
    logs: List<SecurityLogEntity>,
    successIds: MutableList<Long>
) {
    val requestBody = UploadSecurityLogRequestBody(
        isNow = false,
        historyList = batch
    )

    val request = UploadSecurityLogRequest(
        context = context,
        data = requestBody
    )
    val response = HttpClient.getInstance().execute(request)
    if (response.isError) {
        // error() throws IllegalStateException, so a failed batch adds no ids and ends this call.
        error("安防日志同步响应失败")
    }

    Logger.d("SecurityManager", "$tag 成功")
    // Logs are uploaded in batches of 20; record the ids of this batch's entities
    val start = batchIndex * 20
    // For example, batchIndex 2 with 45 logs gives start 40 and end 45, so five ids are added.
    val end = minOf(start + 20, logs.size)
    successIds.addAll(logs.subList(start, end).map { it.id })
}
