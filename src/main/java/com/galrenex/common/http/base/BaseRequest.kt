/*
 * Provides the abstract template that each API request extends. A subclass supplies the path and
 * response type, and may override the HTTP method, the query, form or JSON data, the timeout and
 * the parsing hooks. The base class builds region-based URLs, signed headers, and empty or default
 * responses. Signing reads the device key and ID from StaticDataManager and hashes them with a
 * millisecond timestamp, and getHeaders sends that same timestamp as X-CK-Seq. Region comes from
 * SystemSettingManager unless the build is a test build, and all parsing goes through Gson using
 * the type from getResponseType.
 */
package com.galrenex.common.http.base

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.galrenex.common.BuildConfig
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.GeneratorUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.security.MessageDigest
import okhttp3.RequestBody

/**
 * API请求统一基类
 * 封装各种请求方式的处理逻辑，提供统一的请求接口
 *
 * @param T 响应类型，必须继承BaseResponse
 */
abstract class BaseRequest<T : BaseResponse>(context: Context) {

    private val TAG = "BaseRequest"
    
    /**
     * Kept so getRequestRegion can read the region setting each time a URL is built; appVersion
     * below is read once, during construction, and only feeds the User-Agent header.
     */
    private var appContext: Context = context
    // 应用版本号，动态获取
    private var appVersion: String = getAppVersionNameInternal(context)
    
    /**
     * 请求唯一标识符
     * 用于跟踪请求链路和关联响应
     */
    open val requestId: String = System.currentTimeMillis().toString()

    /**
     * Shared by every request; when true, getRequestRegion returns "test" without reading
     * settings, which also selects the cn domain family in both URL builders.
     */
    companion object {
        /** 是否为测试环境，通过构建配置控制 */
        val IS_TEST: Boolean = BuildConfig.IS_TEST ?: false
    }
    
    /**
     * 获取API的完整URL
     * 子类必须实现此方法提供具体的API路径
     * @return API路径字符串
     */
    abstract fun getUrl(): String

    /**
     * 获取API的完整URL
     * @param path API路径字符串
     * @return 完整的API URL
     */
    fun getApiUrl(path:String): String {
        
        // The region is fetched on every call, so a changed region setting affects the next URL
        // built, even from an existing request object.
        val region = getRequestRegion()
        Log.d(TAG, "构建API URL | 请求ID: $requestId | 区域: $region | 路径: $path")
        
        val baseUrl = when (region) {
            "cn","test" -> "cn"
            else->"cc"
        }
        
        // A set panel.cloud system property replaces the whole host, so the result is that value,
        // a slash and the path, and the region is ignored.
        val apiUrl = System.getProperty("panel.cloud")?.let { "$it/$path" } ?: "https://${region}-apia.cloud-${baseUrl}.example/${path}"
        Log.d(TAG, "API URL已构建 | 请求ID: $requestId | URL: $apiUrl")
        return apiUrl
    }
    /**
     * 构建Dispatcher请求URL
     * @param path 请求路径字符串
     * @return 完整的Dispatcher URL
     */
    fun getDispUrl(path:String): String {
        
        val region = getRequestRegion()
        Log.d(TAG, "构建Dispatcher URL | 请求ID: $requestId | 区域: $region | 路径: $path")
        val baseUrl = when (region) {
            "cn","test" -> "cn"
            else->"cc"
        }
        // Same region mapping and panel.cloud override as getApiUrl; only the host prefix differs
        // (dispa instead of apia).
        val dispatcherUrl = System.getProperty("panel.cloud")?.let { "$it/$path" } ?: "https://${region}-dispa.cloud-${baseUrl}.example/${path}"
        Log.d(TAG, "Dispatcher URL已构建 | 请求ID: $requestId | URL: $dispatcherUrl")
        return dispatcherUrl
    }
    
    /**
     * 获取HTTP请求方法
     * @return HTTP请求方法，默认为GET
     */
    open fun getMethod(): HttpMethod{
        // Subclasses that send data override this together with getJsonBody, getFormParams or
        // getRequestBody.
        return HttpMethod.GET
    }
    
    /**
     * 生成时间戳
     * @return 当前时间的毫秒时间戳字符串
     */
    private fun generateTimestamp(): String {
        val timestamp = System.currentTimeMillis().toString()
        Log.v(TAG, "生成时间戳 | 请求ID: $requestId | 时间戳: $timestamp")
        return timestamp
    }



    /**
     * 生成请求签名
     * 使用SHA-256算法对设备密钥、设备ID和时间戳进行签名
     * 
     * @param timestamp 时间戳
     * @return 计算得到的签名字符串
     */
    open fun generateSignature(timestamp: String): String {
        Log.v(TAG, "开始生成签名 | 请求ID: $requestId | 使用时间戳: $timestamp")
        
        // A missing key or ID only triggers the warning below; signing still goes ahead with
        // whatever values were returned.
        val deviceSk = StaticDataManager.getDeviceKey()
        val deviceId = StaticDataManager.getDeviceID()
        
        // 验证设备信息是否存在
        if (deviceSk.isEmpty() || deviceId.isEmpty()) {
            Log.w(TAG, "设备信息不完整 | 请求ID: $requestId | 设备密钥: ${deviceSk.isNotEmpty()} | 设备ID: ${deviceId.isNotEmpty()}")
        }
        
        // Parts are joined with underscores in key, ID, timestamp order, so changing the order or
        // the separator changes every signature.
        val signStr = "${deviceSk}_${deviceId}_${timestamp}"
        
        try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            val hashBytes = messageDigest.digest(signStr.toByteArray())
            // Each of the 32 digest bytes is written as two lowercase hex digits, so the signature
            // is always 64 characters long.
            val signature = hashBytes.joinToString("") { "%02x".format(it) }
            
            Log.v(TAG, "签名生成成功 | 请求ID: $requestId | 签名长度: ${signature.length}")
            return signature
        } catch (e: Exception) {
            Log.e(TAG, "签名生成失败 | 请求ID: $requestId | 错误: ${e.message}", e)
            // Rethrown after logging, so getHeaders fails instead of returning headers without a
            // signature.
            throw e
        }
    }
    
    /**
     * 获取HTTP请求头
     * @return 请求头参数映射表
     */
    open fun getHeaders(): Map<String, String> {
        Log.d(TAG, "构建HTTP请求头 | 请求ID: $requestId")
        
        // One timestamp feeds both the signature and the X-CK-Seq header; generating them
        // separately could let the two values differ.
        val timestamp = generateTimestamp()
        val nonce = GeneratorUtils.generateNonce()
        
        val sign = generateSignature(timestamp)
        
        
        
        // Built fresh on every call, so each call gets a new nonce, timestamp and signature; the
        // caller should fetch the headers just before sending.
        val headers = mapOf(
            "Accept" to "application/json",
            "Content-Type" to "application/json",
            "Package-Name" to "com.example.panel",
            "Cache-Control" to "no-store",
            "User-Agent" to "NSPanelPro_$appVersion",
            "X-CK-Nonce" to nonce,
            "X-CK-Deviceid" to StaticDataManager.getDeviceID(),
            "X-CK-Seq" to timestamp,
            "Authorization" to "Sign $sign"
        )
        
        Log.d(TAG, "HTTP请求头构建完成 | 请求ID: $requestId | 头部数量: ${headers.size}")
        return headers
    }
    
    /**
     * 获取GET请求查询参数
     * @return 查询参数映射表
     */
    open fun getQueryParams(): Map<String, String> {
        val params = emptyMap<String, String>()
        Log.d(TAG, "获取查询参数 | 请求ID: $requestId | 参数数量: ${params.size}")
        return params
    }
    
    /**
     * 获取表单请求参数
     * @return 表单参数映射表
     */
    open fun getFormParams(): Map<String, String> {
        // isFormRequest treats any non-empty result as a form request, so an override that returns
        // an empty map counts as not a form request.
        val params = emptyMap<String, String>()
        Log.d(TAG, "获取表单参数 | 请求ID: $requestId | 参数数量: ${params.size}")
        return params
    }
    
    /**
     * 获取JSON请求体
     * @return JSON对象，默认为null表示不使用JSON请求体
     */
    open fun getJsonBody(): JsonObject? {
        Log.d(TAG, "获取JSON请求体 | 请求ID: $requestId | 结果: 空")
        // Returning null here is what makes isJsonRequest report false.
        return null
    }
    
    /**
     * 解析响应数据
     * 子类可以重写此方法来自定义解析逻辑
     * @param jsonString 响应的JSON字符串
     * @return 解析后的响应对象
     */
    open fun parseResponse(jsonString: String): T {
        // A new Gson instance is made on each call, and the target type comes from
        // getResponseType, so that type must describe T.
        return Gson().fromJson<T>(jsonString, getResponseType())
    }


    open fun parseEncryptedResponse(jsonString: String, iv: String): T {
        // The default parses an empty JSON object, which gives a response with default field
        // values; jsonString and iv are not read in this body.
        return Gson().fromJson<T>( "{}",getResponseType())
    }

    /**
     * 解析没有data返回的响应数据
     * 子类可以重写此方法来自定义解析逻辑
     * @param jsonString 响应的JSON字符串
     * @return 解析后的响应对象
     */
    open fun parseResponseWithOutData(jsonString: String): T {
        // 默认实现：创建空的响应对象，子类可以根据需要重写
        return createEmptyResponse()
    }
    
    /**
     * 解析非JSON格式的响应数据（如HTML）
     * 子类可以重写此方法来处理特殊响应格式
     * @param  responseBody 响应
     * @return 解析后的响应对象
     */
    open fun parseResponseWithOutJson( responseBody: String): T {
        // 默认实现：创建空的响应对象，然后设置success为true
        val response = createEmptyResponse()
        // A non-JSON body such as HTML is reported as success with code 0, and the body text is
        // not stored in the response.
        response.code = 0
        response.message = "success"
        response.success = true
        return response
    }
    
    /**
     * 解析JSON字符串为指定类型对象
     * @param jsonString 要解析的JSON字符串
     * @param typeToken 类型令牌
     * @return 解析后的对象
     */
    protected fun <R> parseJson(jsonString: String, typeToken: TypeToken<R>): R {
        Log.d(TAG, "解析JSON响应 | 请求ID: $requestId | 类型: ${typeToken.type} | 数据长度: ${jsonString.length}")
        
        try {
            val gson = Gson()
            // Generic counterpart of parseResponse for any type; a parse error is logged with the
            // request ID and rethrown to the caller.
            val result = gson.fromJson<R>(jsonString, typeToken.type)
            Log.d(TAG, "JSON解析成功 | 请求ID: $requestId ")
            return result
        } catch (e: Exception) {
            Log.e(TAG, "JSON解析失败 | 请求ID: $requestId | 错误: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * 获取响应体的类型
     * 子类必须实现此方法以提供响应类型
     * @return 响应体的类型
     */
    abstract fun getResponseType(): Type
    
    /**
     * 获取请求体
     * 对于POST/PUT等需要请求体的请求，子类可以重写此方法提供请求体
     * @return 请求体，默认为null
     */
    open fun getRequestBody(): RequestBody? {
        // Null is the default; JSON and form data are exposed separately through getJsonBody and
        // getFormParams.
        return null
    }


    /**
     * 是否在响应中包含request_id(true:json中的code字段 false: http请求code)
     * @return 默认为true
     */
    open fun includeRequestIdInResponse(): Boolean {
        return true
    }
    
    /**
     * 判断是否为JSON请求体请求
     * @return 如果请求体为JSON格式则返回true
     */
    fun isJsonRequest(): Boolean {
        val isJson = getJsonBody() != null
        Log.v(TAG, "检查是否为JSON请求 | 请求ID: $requestId | 结果: $isJson")
        return isJson
    }
    
    /**
     * 判断是否为表单请求
     * @return 如果包含表单参数则返回true
     */
    fun isFormRequest(): Boolean {
        // Calls getFormParams on every check, so an override that builds its map each time
        // rebuilds it here too.
        val isForm = getFormParams().isNotEmpty()
        Log.v(TAG, "检查是否为表单请求 | 请求ID: $requestId | 结果: $isForm")
        return isForm
    }
    
    /**
     * 获取应用版本名称
     * @param context 应用上下文
     * @return 应用版本名称字符串
     */
    private fun getAppVersionNameInternal(context: Context): String {
        // Runs during construction, after TAG is set because TAG is declared first. Any exception,
        // including the one from the non-null assertion on a null versionName, gives a placeholder
        // string, so construction does not fail.
        return try {
            // 使用兼容的方式获取版本信息
            @Suppress("DEPRECATION")
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val version = packageInfo.versionName
            Log.d(TAG, "获取应用版本名称 | 版本: $version")
            version!!
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "获取应用版本名称失败 | 错误: 应用包名未找到", e)
            "未知版本"
        } catch (e: Exception) {
            Log.e(TAG, "获取应用版本名称失败 | 错误: ${e.message}", e)
            "未知版本"
        }
    }

    /**
     * 创建空的响应对象
     * 子类可以重写此方法来创建自定义的空响应
     * @return 创建的空响应对象
     */
    open fun createEmptyResponse(): T {
        Log.d(TAG, "创建空响应对象 | 请求ID: $requestId")
        
        try {
            val responseType = getResponseType()
            // Parsing an empty JSON object builds an instance without a constructor reference for
            // T, whose type is erased at runtime; the actual class comes from getResponseType.
            val emptyResponse = Gson().fromJson<BaseResponse>( "{}", responseType) as T
            Log.d(TAG, "空响应对象创建成功 | 请求ID: $requestId | 类型: ${emptyResponse.javaClass.simpleName}")
            return emptyResponse
        } catch (e: Exception) {
            Log.e(TAG, "创建空响应对象失败 | 请求ID: $requestId | 错误: ${e.message}", e)
            throw e
        }
    }

    /**
     * 获取请求的区域
     */
    open fun getRequestRegion(): String {
        // Test builds always use region test, which the URL builders map to the cn domain family.
        if (IS_TEST){
            return "test"
        }else{
            val region = SystemSettingManager.getRegion(appContext)
            Log.d(TAG, "获取到region: $region")
            return region
        }
    }

    /**
     * 获取自定义超时时间
     * 子类可以重写此方法来指定请求的超时时间
     * @return 超时时间（毫秒），如果返回null则使用默认超时时间
     */
    open fun getTimeoutMillis(): Long? {
        return null
    }
}
