/*
 * Keeps the app's chosen UI language in a process-wide singleton, persists it as JSON through
 * CommonDataRepository, and applies it as AppCompat per-app locales. At startup,
 * applyLocalLanguage loads the cached LocalLanguageInfo from storage once, falling back to the
 * list entry with id 3. It then maps that entry to a tag, defaulting to "en", and sets the
 * application locales only when they differ. setAndApplyLanguage only stores a new choice and
 * updates the cache, while setLocalLanguageInfoWithoutCheck stores the choice and sets the locales
 * at once. All methods share the single cached field.
 */
package com.galrenex.common.setting_config

import android.content.Context
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.setting_config.data.LocalLanguageInfo
import com.galrenex.common.setting_config.language.languageList
import com.galrenex.common.setting_config.language.localLanguageSupport
import com.google.gson.Gson

object LocalLanguageManager {

    const val TAG = "LocalLanguageManager"
    /**
     * This cache is null until the first load or set. While it is null, isChineseLanguage returns
     * false and getMyLocalLanguageInfo reads from storage.
     */
    private var myLocalLanguageInfo: LocalLanguageInfo? = null

    /**
     * The first call loads from storage and later calls return the cached value, even if storage
     * has changed since. An exception escaping the load is logged, null is returned and the cache
     * stays null.
     */
    private fun initializeMyLocalLanguageInfo(context: Context): LocalLanguageInfo? {

        try {

            if (myLocalLanguageInfo == null) {
                myLocalLanguageInfo = getLocalLanguageInfo(context)
            }

            return myLocalLanguageInfo

        } catch (e: Exception) {

            Log.e(TAG, "initializeMyLocalLanguageInfo(): 失败: ${e.message}", e)
            return null
        }
    }

    /**
     * Updates the cache before persisting, so later in-process reads see the new value even before
     * storage is read again.
     */
    private fun setLocalLanguageInfo(localLanguageInfo: LocalLanguageInfo?) {
        myLocalLanguageInfo = localLanguageInfo
        CommonDataRepository.setLocalLanguageInfo(Gson().toJson(localLanguageInfo))
    }

    /**
     * 强制进行语言切换，不经过任何校验
     */
    fun setLocalLanguageInfoWithoutCheck(localLanguageInfo: LocalLanguageInfo) {
        try {
            // The steps run in order: cache, persist, then set locales. If one step throws, the
            // earlier steps stay done and the error is only logged.
            this.myLocalLanguageInfo = localLanguageInfo
            CommonDataRepository.setLocalLanguageInfo(Gson().toJson(localLanguageInfo))
            val languageTag = getTagByLocalLanguageInfo(localLanguageInfo)
            val localeList = LocaleListCompat.forLanguageTags(languageTag)
            AppCompatDelegate.setApplicationLocales(localeList)
        } catch (e: Exception) {
            Log.e(TAG, "setLocalLanguageInfoWithoutCheck FAIL e=$e")
        }
    }

    /**
     * 对比语言是否一致
     */
    fun isSameLanguage(newLocalLanguageInfo: LocalLanguageInfo): Boolean {
        // Compares against the locales AppCompat currently applies, not the stored choice. For
        // example, applied "zh-CN" and new tag "zh-CN" gives true, but an applied list "zh-CN,en"
        // joins to a different string and gives false.
        try {
            val currentTag = getCurrentLanguageTag()
            val languageTag = getTagByLocalLanguageInfo(newLocalLanguageInfo)

            Log.i(TAG, "currentTag: $currentTag, languageTag: $languageTag")

            if (currentTag == languageTag) {
                return true
            }

        } catch (e: Exception) {
            Log.e(TAG, "Language switch failed: ${e.message}")
            return false
        }
        return false
    }

    /**
     * 切换本地语言并保存
     */
    fun setAndApplyLanguage(localLanguageInfo: LocalLanguageInfo, apply: Boolean = true): Boolean {

        // Returns true whether the new choice was stored or skipped, and returns false only on an
        // exception. When the tag already matches the applied locales, nothing is stored, even if
        // the stored value differs.
        try {

            if (isSameLanguage(localLanguageInfo)) return true

            setLocalLanguageInfo(localLanguageInfo)

            return true

        } catch (e: Exception) {

            Log.e(TAG, "Language switch failed: ${e.message}")
            return false

        }
    }

    /**
     * 应用本地保存的语言设置
     */
    fun applyLocalLanguage(context: Context) {

        // Loads the cache first so the tag reflects the stored choice; if loading fails, the null
        // cache maps to "en".
        initializeMyLocalLanguageInfo(context)

        val languageTag = getTagByLocalLanguageInfo(myLocalLanguageInfo)
        val localeList = LocaleListCompat.forLanguageTags(languageTag)
        // The comparison skips setApplicationLocales when nothing changed, because setting the
        // locales can recreate running activities.
        if (AppCompatDelegate.getApplicationLocales() != localeList) {
            AppCompatDelegate.setApplicationLocales(localeList)
        }
    }

    /**
     * 本地设置的语言设置是否是中文
     */
    fun isChineseLanguage(): Boolean {
        return myLocalLanguageInfo?.tag == localLanguageSupport[0]
    }


    /**
     * 获取我的本地语言信息
     */
    fun getMyLocalLanguageInfo(context: Context): LocalLanguageInfo {
        // Returning a copy keeps callers from changing the cached object. When the cache is empty,
        // the value read from storage is returned without being cached.
        return myLocalLanguageInfo?.copy() ?: getLocalLanguageInfo(context)
    }

    /**
     * 获取当前语言tag
     */
    fun getCurrentLanguageTag(): String {
        return AppCompatDelegate.getApplicationLocales().toLanguageTags()
    }

    /**
     * 根据 LocalLanguageInfo 获取对应的语言标签
     */
    private fun getTagByLocalLanguageInfo(localLanguageInfo: LocalLanguageInfo?): String {
        // A null info or a null tag both give "en".
        return localLanguageInfo?.tag ?: "en"
    }

    /**
     * 获取本地记录的语言信息
     */
    private fun getLocalLanguageInfo(context: Context): LocalLanguageInfo {

        try {
            SecureConfigManager.initialize(context)
            val savedLocalLanguageInfo = CommonDataRepository.getLocalLanguageInfo()
            // An empty stored string means nothing was saved. A JSON parse error is caught, and
            // both cases fall through to the default entry.
            if (savedLocalLanguageInfo.isNotEmpty()) {
                val localLanguageInfo = Gson().fromJson(
                    savedLocalLanguageInfo,
                    LocalLanguageInfo::class.java
                )

                Log.d(TAG, "[getLocalLanguageInfo] 从存储中获取到了 savedLocalLanguageInfo: $localLanguageInfo")
                return localLanguageInfo
            }
        } catch (e: Exception) {
            Log.d(TAG, "[savedLocalLanguageInfo] catch error: ${e.message}")
        }

        // 如果从存储中获取不到,就使用语言列表中 id 为 3 的语言信息
        return languageList.firstOrNull { it.id == 3 }!!.copy()
    }
}
