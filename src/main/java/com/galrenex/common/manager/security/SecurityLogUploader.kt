/*
 * Uploads one security log to the server as a single-item batch and fails when the response
 * reports an error.
 */
package com.galrenex.common.manager.security

import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.manager.security.api.device_history.SecurityLog
import com.galrenex.common.manager.security.api.device_history.UploadSecurityLogRequest
import com.galrenex.common.manager.security.api.device_history.UploadSecurityLogRequestBody

internal class SecurityLogUploader(
    private val log: SecurityLog,
    private val manager: SecurityManager,
) {
    suspend fun run() {
        val requestBody = UploadSecurityLogRequestBody(
            true,
            listOf(log)
        )
        val apiRequest = UploadSecurityLogRequest(manager.context, requestBody)
        val response = HttpClient.getInstance().execute(apiRequest)
        // check throws IllegalStateException on an error response, so whoever calls run sees the
        // failure instead of losing it silently.
        check(!response.isError) { "实时安防日志上传响应失败" }
        Log.d("SecurityManager", "实时安防日志上传响应成功")
    }
}
