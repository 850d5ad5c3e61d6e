/*
 * Fetches the set of supported device uiids from the server once and keeps it in memory for the
 * life of the shared instance. A quick check outside the lock returns the cached set. A second
 * check inside a Mutex makes concurrent first callers wait for a single request and reuse its
 * result. Failures return null and are not cached, so the next call tries again.
 */
package com.galrenex.common.repository.support_uiids

import android.content.Context
import com.galrenex.common.api.SupportUiidsRequest
import com.galrenex.common.api.SupportUiidsResponse
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.utils.VersionUtils
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 支持的设备 uiid 列表仓库
 * 从服务器获取支持的设备 uiid 列表，并缓存结果
 *
 * @param context 应用上下文
 */
class SupportUiidsRepository(private val context: Context) {
    
    /**
     * 缓存的支持的设备 uiid 列表
     */
    private var cachedUiids: Set<Int>? = null
    
    // 互斥锁，串行化并行调用
    private val mutex = Mutex()
    
    /**
     * 获取支持的设备 uiid 列表
     * 如果已有缓存，则直接返回缓存；如果没有，则通过 HTTP API 获取
     * 
     * @return 支持的设备 uiid 集合，如果获取失败则返回 null
     */
    suspend fun getSupportedDeviceUiids(): Set<Int>? {
        // Fast path without taking the lock once a result is cached.
        cachedUiids?.let {
            return it
        }

        return mutex.withLock {
            // Another caller may have filled the cache while this one waited for the lock, so it
            // is checked again here.
            cachedUiids?.let {
                return@withLock it
            }

            // The request carries the resource type and the app version.
            val resourceType = VersionUtils.getSupportUiidsResourceType()
            val appVersion = VersionUtils.getAppVersion(context)

            val result = HttpClient.getInstance().execute(
                SupportUiidsRequest(context, resourceType, appVersion)
            )
            
            if (result.isSuccess) {
                val supportUiidsResponse: SupportUiidsResponse? = result.getOrNull()
                // toSet drops duplicate ids; an empty list still counts as success and is cached
                // as an empty set, and only a missing list counts as failure.
                val uiids = supportUiidsResponse?.uiids?.toSet()
                if (uiids != null) {
                    cachedUiids = uiids
                    Logger.d(TAG, "获取支持的 uiid 列表成功: type=$resourceType, count=${uiids.size}")
                    return@withLock uiids
                } else {
                    Logger.e(TAG, "获取支持的 uiid 列表失败: 响应中 uiids 为空")
                }
            } else {
                Logger.e(TAG, "获取支持的 uiid 列表失败: ${result.exceptionOrNull()?.message}")
            }
            // Reached on an HTTP failure or a missing uiids field, with the cache left unset.
            null
        }
    }
    
    companion object {
        private const val TAG = "SupportUiidsRepository"
        
        @Volatile
        private var INSTANCE: SupportUiidsRepository? = null
        
        /**
         * 获取 SupportUiidsRepository 单例实例
         *
         * @param context 应用上下文
         * @return SupportUiidsRepository 实例
         */
        fun getInstance(context: Context): SupportUiidsRepository {
            // Double-checked creation on the @Volatile field; the re-check inside synchronized
            // stops two threads from building separate instances with separate caches.
            return INSTANCE ?: synchronized(this) {
                // Keeps the application context, so the singleton does not hold on to the caller's
                // own context.
                INSTANCE ?: SupportUiidsRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
