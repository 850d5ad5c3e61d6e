/*
 * Stores the most recent OTA package info for each PackageType in SecureConfigManager as Gson JSON
 * under the key "OTA_INFO_" plus the type name. OtaChecker reaches the store and clear operations
 * through RepositoryDelegate. Every method is synchronized on the same instance, so the read,
 * compare and clear in clearPackageInfoSafely cannot interleave with a store made through this
 * repository.
 */
package com.galrenex.ota.data.repository

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.OtaPackageInfo
import com.galrenex.common.ota.PackageType
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.ota.service.OtaChecker
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class OtaRepository(private val context: Context): OtaChecker.RepositoryDelegate {
    private val TAG = "OtaRepository"

    init {
        Log.i(TAG, "OTA仓库初始化")
    }

    /**
     * 获取指定包类型的OTA信息
     */
    @Synchronized
    fun getPackageInfo(type: PackageType): OtaPackageInfo? {
        val key = "OTA_INFO_${type.name}"
        return try {
            // Malformed JSON yields null; any other exception is passed to the caller.
            Gson().fromJson(SecureConfigManager.getString(key), OtaPackageInfo::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    @Synchronized
    override fun clearPackageInfo(type: PackageType) {
        val key = "OTA_INFO_${type.name}"
        SecureConfigManager.remove(key)
    }

    /**
     * 根据外部版本一致性，安全清除存储的OTA信息
     * @return true表示已清除，false表示因版本不一致被忽略
     */
    @Synchronized
    fun clearPackageInfoSafely(type: PackageType, externalVersion: String): Boolean {
        val saved = getPackageInfo(type)
        val savedVersion = saved?.externalVersion
        // Clearing goes ahead when no version is saved or when the saved version matches. For
        // example, saved "1.2" against "1.3" returns false and keeps the record.
        if (savedVersion != null && savedVersion != externalVersion) {
            Logger.w(TAG, "PackageType $type 当前保存版本为：$savedVersion，非待清理目标版本：$externalVersion，忽略本次清理")
            return false
        }
        Logger.d(TAG, "PackageType $type 清理成功：${savedVersion}")
        // This nested call takes the same monitor again, which Java intrinsic locks allow because
        // they are re-entrant.
        clearPackageInfo(type)
        return true
    }

    @Synchronized
    override fun foundNewVersionForStorage(otaPackageInfo: OtaPackageInfo, type: PackageType) {
        val key = "OTA_INFO_${type.name}"
        SecureConfigManager.putString(key, Gson().toJson(otaPackageInfo))
    }
}
