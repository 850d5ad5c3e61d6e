package com.galrenex.common.http

import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse

/**
 * HTTP service layer built on [HttpClient].
 *
 * **Responsibilities**:
 * - HTTP request execution
 * - Cancellation management
 */
object ApiService {

    /**
     * Created on first use with true, whatever setDebugMode is later passed.
     */
    private val httpClient: HttpClient by lazy { HttpClient.getInstance(true) }

    /**
     * Resets the shared [HttpClient] instance. The [debug] flag is not used.
     */
    fun setDebugMode(debug: Boolean) {
        // This delegate has already cached its instance once it is first read, so resetting
        // HttpClient here does not replace the instance that execute and cancel calls use.
        HttpClient.reset()
    }

    // ==================== Core Execution ====================

    /**
     * Execute an API request and return the result.
     */
    suspend fun <T : BaseResponse> execute(request: BaseRequest<T>): ApiResult<T> {
        return httpClient.execute(request)
    }

    // ==================== Cancellation Management ====================

    /**
     * Cancel a specific request by ID.
     */
    fun cancelRequest(requestId: String) {
        // An unknown or already finished ID is handed straight to HttpClient; how it is handled
        // depends on that class.
        httpClient.cancelRequest(requestId)
    }

    /**
     * Cancel all active requests.
     */
    fun cancelAllRequests() {
        httpClient.cancelAllRequests()
    }
}
