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
     * The shared [HttpClient] instance, created with true on first use unless setDebugMode has
     * already made it.
     */
    private val httpClient: HttpClient get() = HttpClient.getInstance(true)

    /**
     * Resets the shared [HttpClient] instance and makes a new one with the [debug] flag.
     */
    fun setDebugMode(debug: Boolean) {
        HttpClient.reset()
        HttpClient.getInstance(debug)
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
