/*
 * Keeps one process-wide record of the signed-in user's profile and tokens, held in memory and
 * persisted as JSON under one SecureConfigManager key. Construction loads the stored record into
 * the cache. setUserInfo merges partial updates into that cache and writes the whole record back,
 * and getUserInfo serves reads from the cache. clearUserInfo drops both copies. The flow methods
 * skip the cache and parse the stored JSON on each emission.
 */
package com.galrenex.common.repository

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.region.countryCode2Region
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * 用户仓库类
 * 用户信息存储和管理（单例模式）
 */
class UserRepository private constructor(context: Context) {

    private val TAG = "UserRepository"
    // UserInfo 缓存
    private var _userInfoCache: UserInfo? = null

    /**
     * An empty string means "not provided" when merging, so an empty field never overwrites a
     * value.
     */
    data class UserInfo (
        var nickname :String        = "",
        var apikey :String          = "",
        var email :String           = "",
        var phoneNumber :String     = "",
        var countryCode :String     = "",
        var userRegion :String      = "",
        var at :String              = "",
        var rt :String              = "",
    ){
        /**
         * Copies only non-empty fields, so nothing can be cleared this way. For example, with
         * email "a@b" cached and an update carrying email "" and nickname "N", email stays "a@b"
         * and nickname becomes "N".
         */
        fun assign(other: UserInfo) {
            if (other.nickname.length > 0)      this.nickname = other.nickname
            if (other.apikey.length > 0)        this.apikey = other.apikey
            if (other.email.length > 0)         this.email = other.email
            if (other.phoneNumber.length > 0)   this.phoneNumber = other.phoneNumber
            if (other.countryCode.length > 0)   this.countryCode = other.countryCode
            if (other.userRegion.length > 0)    this.userRegion = other.userRegion
            if (other.at.length > 0)            this.at = other.at
            if (other.rt.length > 0)            this.rt = other.rt
        }
    }

    companion object {
        // 单例实例
        private var instance: UserRepository? = null

        /**
         * 获取UserRepository的单例实例
         */
        @Synchronized
        fun getInstance(context: Context): UserRepository {
            // Synchronized, so concurrent first calls create a single instance. The application
            // context is passed, so the caller's context is not the one handed to the constructor.
            if (instance == null) {
                instance = UserRepository(context.applicationContext)
            }
            return instance!!
        }
    }

    /**
     * Runs after the property initializers; the cache is filled here, once SecureConfigManager
     * has been initialized.
     */
    init {
        // 确保 SecureConfigManager 已初始化
        if (!SecureConfigManager.isInitialized) {
            SecureConfigManager.initialize(context)
        }
        // The cache is still null here, so this reads and parses the stored JSON. It stays null
        // when nothing is stored or parsing fails.
        _userInfoCache = getUserInfo()
    }

    /**
     * 设置用户信息
     * @param userInfo 用户信息对象。支持部分数据注入，不会擦除其他数据
     */
    fun setUserInfo(userInfo: UserInfo) {
        try {
            // 更新缓存
            if (_userInfoCache == null) {
                // The caller's object itself becomes the cache, so later merges change that same
                // instance.
                _userInfoCache = userInfo
            } else {
                _userInfoCache!!.assign(userInfo)
            }
            // 日志中隐去令牌类字段
            Logger.d(TAG, "用户信息更新前: ${_userInfoCache?.copy(apikey = "***", at = "***", rt = "***")}")
            // Region is derived from countryCode only when neither the cache nor this update set
            // one, so an explicit userRegion wins.
            if (_userInfoCache!!.userRegion == "") {
                _userInfoCache!!.userRegion = countryCode2Region(_userInfoCache!!.countryCode)
            }
            // 将用户信息转换为Json字符串
            val userInfoJson = Gson().toJson(_userInfoCache)
            // 存储用户信息
            SecureConfigManager.putString("CURRENT_USER_MESSAGE", userInfoJson)

            Logger.d(TAG, "用户信息已更新: ${_userInfoCache?.copy(apikey = "***", at = "***", rt = "***")}")
        } catch (e: Exception) {
            // Failures are only logged. The cache may already hold the merged values even though
            // the stored copy was not written.
            Logger.e(TAG, "设置用户信息失败, e: $e")
        }
    }

    /**
     * 获取用户信息
     * @return 用户信息对象，如果没有则返回null
     */
    fun getUserInfo(): UserInfo? {
        // Once the cache is set it is returned on every call until clearUserInfo() resets it.
        if (_userInfoCache != null) return _userInfoCache // 从缓存中获取
        // The parsed result is returned without being cached; only init and setUserInfo fill the
        // cache.
        try {
            // 获取用户信息Json字符串
            val userInfoJson = SecureConfigManager.getString("CURRENT_USER_MESSAGE")
            if (userInfoJson.isEmpty()) {
                return null
            }
            // 解析成UserInfo
            return Gson().fromJson(userInfoJson, UserInfo::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, "获取用户信息失败: $e")
            return null
        }
    }
    
    /**
     * 清除用户信息（退出登录时使用）
     */
    fun clearUserInfo() {
        // The cache is cleared first, so even if removal fails, later reads re-parse whatever is
        // still stored.
        _userInfoCache = null
        try {
            SecureConfigManager.remove("CURRENT_USER_MESSAGE")
            Log.d(TAG, "用户信息已清除")
        } catch (e: Exception) {
            Log.e(TAG, "清除用户信息失败", e)
        }
    }
    
    /**
     * 检查是否有用户信息
     * @return 如果存在用户信息返回true，否则返回false
     */
    fun hasUserInfo(): Boolean {
        // Consults only the stored key, never the in-memory cache.
        return SecureConfigManager.contains("CURRENT_USER_MESSAGE")
    }
    
    /**
     * 获取用户信息的Flow，可以监听用户信息的变化
     * @return 用户信息的Flow，没有用户信息或解析失败时为空的UserInfo
     */
    fun getUserInfoFlow(): Flow<UserInfo> {
        // Each emitted string is parsed fresh. An empty string or a parse error yields an
        // all-empty UserInfo, so collectors never receive null.
        return SecureConfigManager.getStringFlow("CURRENT_USER_MESSAGE").map { userInfoJson ->
            try {
                if (userInfoJson.isEmpty()) {
                    UserInfo()
                } else {
                    Gson().fromJson(userInfoJson, UserInfo::class.java)
                }
            } catch (e: Exception) {
                Log.e(TAG, "解析用户信息失败", e)
                UserInfo()
            }
        }
    }
    
    /**
     * 获取EweLink账号信息
     */
    fun getEweLinkAccount(): String? {
        // Null only when no user info is available. The result is empty when both email and
        // phoneNumber are empty.
        val userInfo = getUserInfo()
        // Falls back to phoneNumber when email is empty.
        return userInfo?.let { it.email.ifEmpty { it.phoneNumber } }
    }

    /**
     * 用户是否已登录
     */
    fun isLoggedIn(): Boolean {
        // True when any record is stored, whatever its contents, or when the separate IS_LOGGED_IN
        // flag is true.
        return hasUserInfo() || SecureConfigManager.getBoolean("IS_LOGGED_IN")
    }

    /**
     * 获取登录状态的Flow
     */
    fun getLoggedInFlow(): Flow<Boolean> {
        // Emits once both sources have emitted, then on every change. Unlike isLoggedIn, a record
        // counts only if its apikey is non-empty, so a stored record without apikey and a false
        // flag give false.
        return combine(
            SecureConfigManager.getBooleanFlow("IS_LOGGED_IN"),
            getUserInfoFlow().map { it.apikey.isNotEmpty() }) { loggedIn, hasApikey -> loggedIn || hasApikey }
    }
}
