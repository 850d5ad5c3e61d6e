/*
 * Registers itself as the family-data sync listener and, when a sync is requested, fetches only
 * the family section from the home-page API and stores it in FamilyInfoRepository. initialize()
 * must run first, or sync requests never reach this object. A shared isFetching flag makes
 * onSyncRequested drop requests while a fetch is in progress.
 */
package com.galrenex.nspanelpro.manager

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.family_data.FamilyDataSyncTrigger
import com.galrenex.common.manager.family_data.FamilyDataSyncTrigger.FamilyDataSyncListener
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.nspanelpro.apis.homepage.HomePageRequest
import com.galrenex.nspanelpro.apis.homepage.HomePageResponse

/**
 * 家庭数据管理器
 * 统一管理家庭数据的获取和同步
 */
object FamilyDataManager : FamilyDataSyncListener {

    private const val TAG = "FamilyDataManager"

    /**
     * Set inside fetchFamilyData and cleared as soon as the network call returns or throws, so
     * only the request phase is guarded.
     */
    private var isFetching = false

    /**
     * 初始化管理器，注册监听器
     */
    fun initialize() {
        FamilyDataSyncTrigger.setListener(this)
        Logger.i(TAG, "FamilyDataManager 已初始化并注册监听器")
    }

    override suspend fun onSyncRequested(context: Context?) {
        if (isFetching) {
            return
        }
        Logger.i(TAG, "收到同步请求，开始获取家庭数据")
        // A null context ends the request with no fetch and no change to the flag.
        fetchFamilyData(context ?: return)
    }

    /**
     * 从服务器获取家庭数据
     * @param context 上下文
     * @return 是否成功
     */
    suspend fun fetchFamilyData(context: Context): Boolean {
        return try {
            Logger.i(TAG, "开始从服务器获取家庭数据")
            isFetching = true

            // 发起网络请求，只获取家庭信息
            val request = HomePageRequest(context).apply {
                this.needFamily = true
                this.needUserInfo = false
                this.needCityInfo = false
                this.needDeviceInfo = false
                this.deviceBeginIndex = null
                this.sceneBeginIndex = null
            }
            Log.d(TAG, "执行网络请求")
            val result = HttpClient.getInstance().execute(request)
            // Cleared before the result is examined, so the repository write below is not covered
            // by the flag.
            isFetching = false
            if (result.isSuccess) {
                val response: HomePageResponse? = result.getOrNull()
                val familyInfo = response?.familyInfo
                // A successful call without familyInfo counts as failure and leaves the cached
                // data untouched.
                if (familyInfo != null) {
                    Logger.i(TAG, "获取家庭数据成功 | 家庭数量: ${familyInfo.familyList.size}")

                    // 更新到FamilyInfoRepository
                    FamilyInfoRepository.getInstance(context).setFamilyInfoSuspend(familyInfo)

                    Logger.i(TAG, "家庭数据已更新到本地缓存")
                    true
                } else {
                    Logger.w(TAG, "响应中没有家庭数据")
                    false
                }
            } else {
                Logger.e(TAG, "网络请求失败: ${result.exceptionOrNull()?.message}")
                false
            }
        } catch (e: Exception) {
            isFetching = false
            Logger.e(TAG, "从服务器获取家庭数据失败: ${e.message}")
            false
        }
    }
}
