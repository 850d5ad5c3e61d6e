/*
 * Runs BaseRequest objects through one shared OkHttpClient from coroutines and always hands back
 * an ApiResult, except on coroutine cancellation, which is rethrown. execute moves to the IO
 * dispatcher and builds an OkHttp Request with buildOkHttpRequest, which calls buildRequestBody
 * for methods that carry a body. It then suspends in awaitResponse until OkHttp answers, and
 * processResponse turns the HTTP status and the JSON envelope into success or an HttpException.
 * Each Call sits in activeCallsMap under its requestId from just before it is sent until execute's
 * finally block, and that is the only way cancelRequest and cancelAllRequests can reach it.
 */
package com.galrenex.common.http

import android.util.Log
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.network.quality.NetworkQualityMonitor
import com.galrenex.common.utils.JsonUtils
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * HTTP客户端
 *
 * 主要功能：
 * - 执行网络请求
 * - 管理活动请求映射
 * - 处理响应和错误
 * - 支持取消请求
 */
class HttpClient private constructor(
    private val okHttpClient: OkHttpClient,
    private val isDebug: Boolean = true
) {

    /**
     * Holds a lazily created shared instance. createHttpClient can also be called directly to get
     * separate instances that reset never sees.
     */
    companion object {
        // 单例实例
        private var INSTANCE: HttpClient? = null

        /**
         * 获取HttpClient单例实例
         * @param isDebug 是否为调试模式
         * @return HttpClient实例
         */
        fun getInstance(isDebug: Boolean = false): HttpClient {
            // The first null check runs without the lock and the second runs inside it, so only
            // one thread builds the instance. isDebug only counts on the call that creates it:
            // later calls return the existing client with its original flag.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: createHttpClient(isDebug).also {
                    INSTANCE = it
                    Log.i("HttpClient", "创建新的HttpClient实例 | 调试模式: $isDebug")
                }
            }
        }

        /**
         * 创建HttpClient实例
         * @param isDebug 是否为调试模式
         * @return HttpClient实例
         */
        fun createHttpClient(isDebug: Boolean = false): HttpClient {
            Log.d("HttpClient", "配置HTTP客户端 | 调试模式: $isDebug")

            // 配置日志拦截器
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                // BODY writes the full headers and bodies of every call to the log. NONE turns
                // this interceptor off entirely.
                level = if (isDebug) {
                    Log.d("HttpClient", "启用详细HTTP日志")
                    HttpLoggingInterceptor.Level.BODY
                } else {
                    HttpLoggingInterceptor.Level.NONE
                }
            }

            // 配置OkHttpClient
            val okHttpClient = OkHttpClient.Builder()
                // 添加性能统计监听器
                .eventListenerFactory { call ->
                    HttpMetricsEventListener(NetworkQualityMonitor)
                }
                .connectTimeout(10, TimeUnit.SECONDS)        // 连接超时
                .readTimeout(20, TimeUnit.SECONDS)           // 读取超时
                .writeTimeout(20, TimeUnit.SECONDS)          // 写入超时
                .addInterceptor(loggingInterceptor)
                .build()

            Log.d("HttpClient", "OkHttpClient配置完成 | 超时: 30秒")

            // This instance does not touch INSTANCE, so its activeCallsMap belongs to it alone.
            return HttpClient(
                okHttpClient = okHttpClient,
                isDebug = isDebug,
            )
        }

        /**
         * 重置HttpClient实例
         */
        fun reset() {
            Log.i("HttpClient", "重置HttpClient实例")
            // In-flight calls of the current singleton are cancelled before the reference is
            // dropped. Their execute calls then get an IOException through onFailure and return
            // ApiResult.error instead of throwing. The next getInstance builds a fresh client.
            INSTANCE?.cancelAllRequests()
            INSTANCE = null
            Log.d("HttpClient", "HttpClient实例已重置")
        }

    }

    private val TAG = "HttpClient"

    /**
     * Keys are requestIds. A second execute with the same requestId while the first is running
     * overwrites the entry, and whichever call finishes first removes it.
     */
    private val activeCallsMap = ConcurrentHashMap<String, Call>()  // 活动请求映射表
    /**
     * 执行HTTP请求的核心方法
     */
    suspend fun <T : BaseResponse> execute(request: BaseRequest<T>): ApiResult<T> {
        // The start time is taken before the dispatcher switch, so every logged total includes the
        // time spent waiting for an IO thread.
        val startTime = System.currentTimeMillis()
        val requestUrl = request.getUrl()
        val method = request.getMethod()
        val requestId = request.requestId  // 请求ID
        Logger.d(TAG, "开始执行HTTP请求 | ID: $requestId | 方法: $method | URL: $requestUrl")

        // Building the request and reading the body with string() both block, so all of this work
        // runs on Dispatchers.IO, not on the caller's thread.
        val result = withContext(Dispatchers.IO) {
            try {
                val okHttpRequest = buildOkHttpRequest(request)
                Logger.d(
                    TAG,
                    "请求构建完成 | ID: $requestId | 头部数量: ${okHttpRequest.headers.size} | 查询参数: ${request.getQueryParams()} ${request.getJsonBody()}"
                )

                // The call is only created here. Nothing goes on the network until awaitResponse
                // enqueues it.
                val call = okHttpClient.newCall(okHttpRequest)
                val timeoutValue = request.getTimeoutMillis()
                if (timeoutValue != null) {
                    Logger.i(TAG, "获取请求超时时间 | 请求ID: $requestId | 超时: ${timeoutValue}ms")
                    // call.timeout() limits the whole call, from connecting through reading the
                    // body. For example, 5000 fails the call after 5 s in total even if each phase
                    // stays under the client's 10 s or 20 s limits. A null value leaves only those
                    // client-wide limits.
                    call.timeout().timeout(timeoutValue, TimeUnit.MILLISECONDS)
                }

                //记录call，后续可以用于取消
                activeCallsMap[request.requestId] = call
                // The call is registered before it is enqueued, so cancelRequest can find it as
                // soon as it is in flight.
                Logger.d(TAG, "添加请求到活动映射 | ID: $requestId | 当前活动请求数: ${activeCallsMap.size}")

                Logger.d(TAG, "发送网络请求 | ID: $requestId")
                // Non-2xx statuses still arrive here as a Response. Only transport failures and
                // cancellation throw.
                val response: Response = awaitResponse(call)
                val endTime = System.currentTimeMillis()
                Logger.d(TAG, "收到网络响应 | ID: $requestId | 状态码: ${response.code} | 耗时: ${endTime - startTime}ms")

                // 处理响应
                val apiResult = processResponse(response, request)

                when (apiResult.isSuccess) {
                    false -> {
                        val ex = apiResult.exceptionOrNull()
                        val code = ex?.errorCode
                        val msg = ex?.message
                        val totalTime = System.currentTimeMillis() - startTime
                        Logger.e(TAG, "请求处理失败 | ID: $requestId | 错误码: $code | 错误信息: $msg | 总耗时: ${totalTime}ms")
                    }

                    true -> {
                        Log.d(TAG, "请求成功处理 | ID: $requestId | 响应内容: ${apiResult.getOrNull()}")
                        // This is the length of the parsed object's toString(), not the byte size
                        // of the body.
                        val responseSize = apiResult.getOrNull().toString().length
                        val totalTime = System.currentTimeMillis() - startTime
                        Logger.d(
                            TAG,
                            "请求成功处理 | ID: $requestId | 响应大小: ${responseSize} | 总耗时: ${totalTime}ms"
                        )
                    }
                }
                apiResult
            } catch (e: Exception) {
                // Coroutine cancellation must propagate, or withContext and the caller would treat
                // a cancelled request as a normal result. On the JVM the coroutine
                // CancellationException is this java.util.concurrent type. The finally block still
                // runs.
                if (e is CancellationException) {
                    val cancelMessage = "请求已取消 | ID: $requestId | 原因: 协程取消"
                    val totalTime = System.currentTimeMillis() - startTime
                    Logger.w(
                        TAG,
                        "$cancelMessage | 耗时: ${totalTime}ms"
                    )
                    throw e
                }
                // Every other exception becomes ApiResult.error. This includes an IOException from
                // onFailure, an invalid URL rejected by toHttpUrl, and anything thrown by the
                // request's getters or parsers outside processResponse.
                val httpException = HttpException.fromThrowable(e)
                val errorMessage = "请求异常 | ID: $requestId | URL: $requestUrl | 异常类型: ${e::class.java.simpleName} | 消息: ${e.message}"
                val totalTime = System.currentTimeMillis() - startTime
                Logger.e(
                    TAG,
                    "$errorMessage | 耗时: ${totalTime}ms" + e.message
                )
                ApiResult.error(httpException)
            } finally {
                // This runs on success, error and cancellation alike, so the map only ever holds
                // calls that are still in flight.
                activeCallsMap.remove(request.requestId)
                Logger.d(
                    TAG,
                    "请求完成并移除 | ID: $requestId | 剩余活动请求数: ${activeCallsMap.size} | 总耗时: ${System.currentTimeMillis() - startTime}ms"
                )
            }
        }

        return result
    }

    /**
     * 取消指定请求
     * @param requestId 请求ID
     */
    fun cancelRequest(requestId: String) {
        Log.d(TAG, "尝试取消请求 | ID: $requestId")
        //从活动调用映射表中获取对应的Call对象并取消
        val call = activeCallsMap[requestId]
        // Cancelling makes OkHttp call onFailure. Because the coroutine itself is not cancelled,
        // the waiting execute returns ApiResult.error instead of throwing.
        if (call != null) {
            if (!call.isCanceled()) {
                call.cancel()
                Log.d(TAG, "成功取消请求 | ID: $requestId")
            } else {
                Log.d(TAG, "请求已经被取消 | ID: $requestId")
            }
            // remove returns null only if execute's finally block removed the entry in the
            // meantime. In that case the method falls through to the "not found" log even though
            // the call was cancelled.
            if (activeCallsMap.remove(requestId) != null) {
                return
            }
        }
        Log.d(TAG, "未找到要取消的请求 | ID: $requestId")
    }

    fun cancelAllRequests() {
        // This count is read before the loop. ConcurrentHashMap iteration is weakly consistent, so
        // a call added while this runs may be missed by the loop and still be removed by clear.
        val activeCount = activeCallsMap.size
        Log.d(TAG, "开始取消所有请求 | 当前活动请求数: $activeCount")
        // 遍历活动调用映射表，取消每个请求
        activeCallsMap.forEach { (requestId, call) ->
            if (!call.isCanceled()) {
                call.cancel()
                Log.d(TAG, "取消请求 | ID: $requestId")
            }
        }
        activeCallsMap.clear()
        Log.d(TAG, "已取消所有请求 | 取消数量: $activeCount")
    }

    /**
     * 构建OkHttp请求对象
     * @param request 基础请求对象
     * @return OkHttp请求对象
     */
    private fun buildOkHttpRequest(request: BaseRequest<*>): Request {
        Log.d(TAG, "开始构建请求 | ID: ${request.requestId} | URL: ${request.getUrl()}")

        // 构建URL，添加查询参数
        val urlBuilder = request.getUrl().toHttpUrl().newBuilder()
        request.getQueryParams().forEach { (key, value) ->
            // 将查询参数添加到URL构建器
            urlBuilder.addQueryParameter(key, value)
            Log.v(TAG, "添加查询参数 | ID: ${request.requestId} | Key: $key | Value: $value")
        }

        // 构建请求头
        val headersBuilder = Headers.Builder()
        // Headers.Builder.add appends, so repeated names are all sent. Masking keys that contain
        // Authorization only affects this log line.
        request.getHeaders().forEach { (key, value) ->
            headersBuilder.add(key, value)
            val isSensitiveHeader = key.contains("Authorization", ignoreCase = true)
            Log.v(
                TAG,
                "添加请求头 | ID: ${request.requestId} | Key: $key | Value: ${if (isSensitiveHeader) "***" else value}"
            )
        }

        // 构建请求
        val requestBuilder = Request.Builder()
            .url(urlBuilder.build())
            .headers(headersBuilder.build())

        // 设置请求方法和请求体
        when (request.getMethod()) {
            // GET and HEAD never call buildRequestBody, so a body defined on such a request is not
            // sent.
            HttpMethod.GET -> {
                requestBuilder.get()
                Log.d(TAG, "设置请求方法 | ID: ${request.requestId} | 方法: GET")
            }

            HttpMethod.POST -> {
                // POST always sends a body. With neither the JSON nor the form flag set and no
                // custom body, it is an empty body with no Content-Type.
                val requestBody = buildRequestBody(request)
                requestBuilder.post(requestBody)
                // bodyType only reads the flags, so a body that comes from getRequestBody is still
                // labelled by them.
                val bodyType = when {
                    request.isJsonRequest() -> "JSON"
                    request.isFormRequest() -> "表单"
                    else -> "空"
                }
                Log.d(
                    TAG,
                    "设置请求方法 | ID: ${request.requestId} | 方法: POST | Body类型: $bodyType"
                )
            }

            HttpMethod.PUT -> {
                val requestBody = buildRequestBody(request)
                requestBuilder.put(requestBody)
                val bodyType = when {
                    request.isJsonRequest() -> "JSON"
                    request.isFormRequest() -> "表单"
                    else -> "空"
                }
                Log.d(
                    TAG,
                    "设置请求方法 | ID: ${request.requestId} | 方法: PUT | Body类型: $bodyType"
                )
            }

            HttpMethod.DELETE -> {
                // DELETE sends a body only when the JSON or form flag is set. A body from
                // getRequestBody alone is ignored here because buildRequestBody is never reached.
                if (request.isJsonRequest() || request.isFormRequest()) {
                    val requestBody = buildRequestBody(request)
                    requestBuilder.delete(requestBody)
                    Log.d(
                        TAG,
                        "设置请求方法 | ID: ${request.requestId} | 方法: DELETE (带Body) | Body类型: ${if (request.isJsonRequest()) "JSON" else "表单"}"
                    )
                } else {
                    // OkHttp's no-argument delete() sends an empty body.
                    requestBuilder.delete()
                    Log.d(
                        TAG,
                        "设置请求方法 | ID: ${request.requestId} | 方法: DELETE (无Body)"
                    )
                }
            }

            HttpMethod.PATCH -> {
                val requestBody = buildRequestBody(request)
                requestBuilder.patch(requestBody)
                val bodyType = when {
                    request.isJsonRequest() -> "JSON"
                    request.isFormRequest() -> "表单"
                    else -> "空"
                }
                Log.d(
                    TAG,
                    "设置请求方法 | ID: ${request.requestId} | 方法: PATCH | Body类型: $bodyType"
                )
            }

            HttpMethod.HEAD -> {
                requestBuilder.head()
                Log.d(TAG, "设置请求方法 | ID: ${request.requestId} | 方法: HEAD")
            }
        }

        val finalRequest = requestBuilder.build()
        Log.d(
            TAG,
            "请求构建完成 | ID: ${request.requestId} | 最终URL: ${finalRequest.url}"
        )

        return finalRequest
    }

    /**
     * 构建请求体
     * 根据请求类型构建JSON或表单请求体
     */
    private fun buildRequestBody(request: BaseRequest<*>): RequestBody {
        Log.d(TAG, "开始构建请求体 | ID: ${request.requestId}")

        // 检查请求体是否已定义
        request.getRequestBody()?.let {
            // A body supplied by the request takes priority over the JSON and form flags and is
            // used as is.
            return it
        }

        // JSON is checked before form, so a request that reports both is sent as JSON.
        return if (request.isJsonRequest()) {
            // 构建JSON请求体
            val jsonString = request.getJsonBody()?.toString() ?: "{}"
            Log.d(
                TAG,
                "构建JSON请求体 | ID: ${request.requestId} | JSON长度: ${jsonString.length} JSON内容：$jsonString"
            )

            // The extra verbose copy is only written in debug mode and only for short bodies. For
            // example, 499 characters are logged and 500 are not.
            if (isDebug && jsonString.length < 500) {
                Log.v(TAG, "JSON请求体内容 | ID: ${request.requestId} | 内容: $jsonString")
            }

            // toRequestBody encodes the string as UTF-8, which matches the declared charset.
            jsonString.toRequestBody("application/json; charset=utf-8".toMediaType())

        } else if (request.isFormRequest()) {
            // 构建表单请求体
            val formBuilder = FormBody.Builder()
            Log.d(
                TAG,
                "构建表单请求体 | ID: ${request.requestId} | 参数数量: ${request.getFormParams().size}"
            )

            // 遍历表单参数
            request.getFormParams().forEach { (key, value) ->
                formBuilder.add(key, value)
                Log.v(TAG, "添加表单参数 | ID: ${request.requestId} | Key: $key | Value: $value")
            }
            // Produces an application/x-www-form-urlencoded body.
            formBuilder.build()

        } else {
            // 空请求体
            Log.d(TAG, "构建空请求体 | ID: ${request.requestId}")
            "".toRequestBody(null)
        }
    }

    /**
     * 处理HTTP响应
     * 统一处理成功和失败的响应情况
     */
    private fun <T : BaseResponse> processResponse(
        response: Response,
        request: BaseRequest<T>
    ): ApiResult<T> {
        val statusCode = response.code
        val reuquestId = request.requestId  // 请求ID
        Logger.d(TAG, "开始处理响应 | ID: $reuquestId | 状态码: $statusCode")

        // 检查响应是否成功
        if (!response.isSuccessful) {
            // string() consumes and closes the body, so it is read exactly once on this path.
            val errorBody = response.body?.string() ?: ""
            Logger.e(
                TAG,
                "HTTP请求失败 | ID: $reuquestId | 状态码: $statusCode | 错误响应: $errorBody"
            )
            // The status-based exception is built first, so every branch below has a fallback
            // error to return.
            val httpException = HttpException.fromHttpStatus(statusCode)
            // 尝试解析错误响应中的错误信息
            return if (errorBody.isNotEmpty()) {
                try {
                    // 尝试解析JSON格式的错误响应
                    val gson = Gson()

                    // A non-JSON error body makes Gson throw, and the catch below returns the
                    // plain status error. For example, a 404 with {"message":"not found"} yields
                    // the 404 error carrying "not found". A body without a message yields the
                    // plain 404 error.
                    val baseResponse = gson.fromJson(errorBody, BaseResponse::class.java)
                    baseResponse.message?.let { errorMessage ->
                        Log.e(
                            TAG,
                            "解析到错误信息 | ID: $reuquestId | 消息: $errorMessage"
                        )
                        ApiResult.error(httpException.withCustomMessage(errorMessage))
                    } ?: ApiResult.error(httpException)

                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "错误响应解析失败 | ID: $reuquestId | 原因: ${e.message}"
                    )
                    ApiResult.error(httpException)
                }
            } else {
                // 错误响应体为空，直接返回标准HTTP错误
                ApiResult.error(httpException)
            }
        }

        // Reached only for 2xx statuses.
        return try {
            // 获取响应体内容
            val responseBody = response.body?.string() ?: ""
            val responseSize = responseBody.length
            Log.d(
                TAG,
                "成功接收响应数据 | ID: $reuquestId  | 数据大小: ${responseSize} bytes"
            )

            // 检查响应体是否为空
            if (responseBody.isEmpty() && request.getMethod() != HttpMethod.HEAD) {
                Log.e(TAG, "响应内容为空 | ID: $reuquestId")
                // A 2xx with an empty body, other than for HEAD, is reported as EMPTY_RESPONSE and
                // never reaches the request's parsers.
                return ApiResult.error(HttpException(HttpErrorCode.EMPTY_RESPONSE))
            }
            Logger.d(TAG, "响应内容 | ID: $reuquestId | 内容: $responseBody")

            // 解析响应数据
            val parseResult = try {
                // 首先尝试按照CommonApiResponse格式解析
                val gsonVal = JsonUtils.createGsonWithJsonObjectBehavior()
                // The body is read as an envelope first: error, message, data, encrypt and iv. If
                // the body is not JSON, Gson throws here and control goes to the fallback parser
                // below.
                val commonResponse =
                    gsonVal.fromJson(responseBody, CommonApiResponse::class.java)
                // 根据请求类型解析数据
                val parsedResponse = when {
                    // When data is present, only the data value is serialized again and handed to
                    // the request. For example, {"error":0,"data":{"id":1}} calls parseResponse
                    // with {"id":1}.
                    commonResponse.data != null -> {
                        Log.d(TAG, "发现data字段 | ID: $reuquestId | 开始解析特定数据")
                        val dataJson = gsonVal.toJson(commonResponse.data)

                        //处理加密场景
                        if (commonResponse.encrypt == true) {
                            // A null iv makes this cast throw, which sends the body to the
                            // parseResponseWithOutJson fallback instead.
                            val ivStr = commonResponse.iv as String
                            request.parseEncryptedResponse(dataJson, ivStr)
                        } else {
                            request.parseResponse(dataJson)
                        }
                    }

                    else -> {
                        Log.d(TAG, "响应中没有data字段 | ID: $reuquestId")
                        // Without data, the parser receives the whole raw body, not a part of it.
                        request.parseResponseWithOutData(responseBody)

                    }
                }
                // 将CommonApiResponse数据转换为BaseResponse类型
                parsedResponse.apply {
                    // The envelope overrides whatever the parser set. A missing error gives code 0
                    // but success false, error 0 gives success true, and error 5 gives code 5 with
                    // success false.
                    code = commonResponse.error ?: 0
                    message = commonResponse.message
                    success = (commonResponse.error ?: -1) == 0
                }

            } catch (e: Exception) {
                Logger.e(
                    TAG,
                    "标准JSON解析失败，尝试备用解析 ｜ ID:${request.requestId} | 原因:${e.message}"
                )
                // 标准解析失败，尝试备用解析方法
                request.parseResponseWithOutJson(responseBody)
            }

            // The HTTP status is recorded on both the envelope path and the fallback path.
            parseResult.httpStatusCode = statusCode

            // 设置请求ID（如果需要）
            if (request.includeRequestIdInResponse()) {
                parseResult.requestId = request.requestId
            }


            Log.d(
                TAG,
                "响应解析完成 | ID: $reuquestId | 解析结果类型: ${parseResult::class.java.simpleName}"
            )

            // The parsed object's isSuccess decides the outcome. A business failure carries the
            // parsed object inside the HttpException so callers can still inspect it.
            return if (parseResult.isSuccess()) {
                Logger.d(TAG, "响应处理成功 | ID: $reuquestId")
                ApiResult.success(parseResult)

            } else {
                Log.e(
                    TAG,
                    "业务逻辑错误 | ID: $reuquestId | 错误码: ${parseResult.code} | 错误信息: ${parseResult.message}"
                )
                val businessError = HttpException(
                    HttpErrorCode.BUSINESS_ERROR,
                    parseResult,
                    parseResult.getErrorMessage()
                )
                ApiResult.error(businessError)
            }

        } catch (e: Exception) {
            Logger.e(
                TAG,
                "响应解析异常 | ID: $reuquestId | 异常类型: ${e.javaClass.simpleName} | 消息: ${e.message}" + " | $e"
            )
            // Anything thrown by the fallback parser or by the steps after parsing ends up here as
            // PARSE_ERROR, with the original exception as its cause.
            ApiResult.error(HttpException(HttpErrorCode.PARSE_ERROR, cause = e))
        }
    }

    /**
     * 等待HTTP响应
     * 将OkHttp的异步回调转换为协程挂起函数
     */
    private suspend fun awaitResponse(call: Call): Response {
        // Connects OkHttp's callback API to a suspend function. The coroutine resumes exactly
        // once, either from onResponse or from onFailure.
        return suspendCancellableCoroutine { continuation ->
            // 设置取消监听器
            continuation.invokeOnCancellation {
                if (!call.isCanceled()) {
                    Log.d(TAG, "取消HTTP调用 | URL: ${call.request().url}")
                    call.cancel()
                }
            }

            Log.d(TAG, "排队HTTP调用 | URL: ${call.request().url}")

            // 异步执行HTTP请求
            call.enqueue(object : Callback {
                // 请求成功回调
                override fun onResponse(call: Call, response: Response) {
                    Log.d(
                        TAG,
                        "收到HTTP响应 | URL: ${call.request().url} | 状态: ${response.code}"
                    )
                    // Every status code, including 4xx and 5xx, is passed on as a Response.
                    // processResponse decides what counts as failure.
                    continuation.resume(response)
                }

                // 请求失败回调
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(
                        TAG,
                        "HTTP调用失败 | URL: ${call.request().url} | 错误: ${e.message}",
                        e
                    )
                    // A failure caused by coroutine cancellation arrives after the continuation is
                    // already cancelled, so it is not reported again.
                    if (!continuation.isCancelled) {
                        continuation.resumeWithException(e)
                    }
                }
            })
        }
    }

    /**
     * The shape of the JSON envelope wrapped around responses. Every field is nullable with a
     * default, so missing keys parse as null. data is untyped, so Gson yields maps or lists that
     * are serialized again before they reach the request's parser.
     */
    data class CommonApiResponse(
        val error: Int? = null,
        val message: String? = null,
        val data: Any? = null,
        val encrypt: Boolean? = null,
        val iv: String? = null,
    )

}
