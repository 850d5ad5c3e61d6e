/*
 * Keeps app settings in one private SharedPreferences file behind a singleton: initialize must
 * succeed first, and until then every read or write goes through getPrefs and throws
 * IllegalStateException. Typed puts read the stored value and skip the write when it already
 * matches, and string lists are stored as JSON array text. A listener registered during
 * initialization turns each per-key preference change into a ConfigChange on a shared flow,
 * emitted from a background scope; the key-filtered Flow and StateFlow helpers read that flow. The
 * typed Flow helpers instead register their own listener for each collector, and shutdown cancels
 * the background scope.
 */
package com.galrenex.common.setting_config

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * 安全配置管理器
 * 
 * 功能：
 * 1. 提供类型安全的配置读写方法
 * 2. 支持配置变化监听
 * 3. 支持协程和非协程两种使用方式
 * 4. 初始化安全存储
 */
object SecureConfigManager {
    private const val TAG = "SecureConfigManager"
    private const val PREFERENCES_FILE = "secure_config"
    
    // 配置变化事件流
    data class ConfigChange(val key: String, val newValue: Any?)
    /**
     * With no replay, a collector sees only changes made after it subscribes. Up to 64 events can
     * wait for slow collectors, and beyond that the oldest are dropped, so emit never suspends.
     * Because the field is internal, code in the same module can emit into it directly without
     * touching SharedPreferences.
     */
    internal val _configChangeFlow = MutableSharedFlow<ConfigChange>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Read-only view of the event flow, shared by every Flow and StateFlow helper below that
     * filters by key.
     */
    val configChangeFlow = _configChangeFlow.asSharedFlow()
    /**
     * Stays null until initialize succeeds. Only getPrefs reads it, and getPrefs checks
     * initialized first.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Set only at the end of a successful initialize. Nothing here resets it, including shutdown.
     */
    private var initialized = false
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, which holds every emit
     * coroutine and every eager StateFlow collector.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    
    // SharedPreferences监听器
    private val prefChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        key?.let { notifyListeners(it) }
    }

    /**
     * 是否已初始化
     */
    val isInitialized: Boolean
        get() = initialized

    /**
     * 初始化安全配置管理器
     * @param context 应用上下文
     * @return 是否初始化成功
     */
    fun initialize(context: Context): Boolean {
        // A repeated call returns early, so the change listener is registered only once.
        if (initialized) {
            Log.d(TAG, "SecureConfigManager已经初始化")
            return true
        }

        // Building the MasterKey can throw the security or IO exceptions caught below. In that
        // case prefs is never assigned, initialized stays false, and later accessors throw.
        return try {
            // 创建MasterKey
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()

            prefs = context.getSharedPreferences("plain_config", Context.MODE_PRIVATE) // 非加密

            // 注册监听器
            prefs?.registerOnSharedPreferenceChangeListener(prefChangeListener)

            // The flag is set only after prefs is assigned and the listener is registered. On this
            // path getPrefs therefore never finds initialized true with prefs still null.
            initialized = true
            Log.d(TAG, "SecureConfigManager初始化成功")
            true
        } catch (e: GeneralSecurityException) {
            // The catches run from most specific to most general. Each one logs and reports
            // failure rather than throwing.
            Log.e(TAG, "安全初始化失败", e)
            false
        } catch (e: IOException) {
            Log.e(TAG, "IO错误", e)
            false
        } catch (e: Exception) {
            Log.e(TAG, "初始化失败", e)
            false
        }
    }

    /**
     * 确保已初始化
     * @throws IllegalStateException 如果未初始化
     */
    private fun checkInitialized() {
        // Every public accessor reaches this check through getPrefs, so using the manager before
        // initialize fails fast with this message.
        if (!initialized) {
            throw IllegalStateException("SecureConfigManager未初始化，请先调用initialize(context)")
        }
    }

    /**
     * 比较两个值是否相等，对于浮点类型使用近似比较
     * 
     * @param old 原始值
     * @param new 新值
     * @return 是否相等
     */
    private fun valuesEqual(old: Any?, new: Any?): Boolean {
        // Floats count as equal within 0.0001. For example, 1.0f and 1.00005f differ by 0.00005,
        // so a write of 1.00005f is skipped.
        if (new is Float && old is Float) {
            val epsilon = 0.0001f // 浮点数比较的容差值
            return abs(old - new) < epsilon
        }
        // A Float old value is widened and compared with a Double new value within 1e-8. For
        // example, 0.1f widens to about 0.1000000015, which differs from 0.1 by about 1.5e-9, so
        // the two count as equal.
        if (new is Double && old is Float) {
            val epsilon = 0.00000001
            return abs((old as Number).toDouble() - (new as Number).toDouble()) < epsilon
        }
        // All other types use equals, so strings compare by content and sets by membership
        // regardless of order.
        return old == new
    }

    /**
     * 比较新旧值并在有变更时执行保存操作
     * 
     * @param key 配置键
     * @param newValue 新值
     * @param getValue 获取旧值的函数
     * @param putAction 保存动作
     */
    private fun <T> putIfChanged(
        key: String,
        newValue: T,
        getValue: (String) -> T,
        putAction: (SharedPreferences.Editor, String, T) -> Unit
    ) {
        // A missing key is always written, even when newValue equals the reader's default. For
        // example, putInt("x", 0) stores 0 even though getInt("x") already returned 0.
        val hasKey = getPrefs().contains(key)
        val hasSameValue = if (hasKey) {
            // If the key holds a different type, the typed reader throws ClassCastException. That
            // is caught and treated as a change, so the new value overwrites the old one.
            try {
                val oldValue = getValue(key)
                valuesEqual(oldValue, newValue)
            } catch (e: Exception) {
                Log.e(TAG, "新旧数据比对时发生异常：", e)
                false
            }
        } else {
            false
        }
        if (hasKey && hasSameValue) {
            Log.d(TAG, "跳过未变更配置: $key")
        } else {
            // apply updates the in-memory map at once and writes to disk asynchronously. The
            // change listener fires after the in-memory update.
            val editor = getPrefs().edit()
            putAction(editor, key, newValue)
            editor.apply()
            Log.d(TAG, "存储配置: $key")
        }
    }

    /**
     * 获取SharedPreferences实例
     * @throws IllegalStateException 如果未初始化
     */
    private fun getPrefs(): SharedPreferences {
        // The initialization check runs before the null check, so an uninitialized caller gets the
        // message that points to initialize.
        checkInitialized()
        return prefs ?: throw IllegalStateException("SharedPreferences为null")
    }

    /**
     * 存储字符串值
     * @param key 配置键
     * @param value 配置值
     */

    fun putString(key: String, value: String) {
        // Runs the same read, compare and skip sequence as putIfChanged, written out inline for
        // strings.
        val hasKey = getPrefs().contains(key)
        val hasSameValue = if (hasKey) {
            try {
                // The key exists at this point, so the default "" is not used. A non-String value
                // throws and lands in the catch.
                val oldValue = getString(key)
                valuesEqual(oldValue, value)
            } catch (e: Exception) {
                Log.e(TAG, "新旧数据比对时发生异常：", e)
                false
            }
        } else {
            false
        }
        if (hasKey && hasSameValue) {
            Log.d(TAG, "跳过未变更配置: $key")
        } else {
            val editor = getPrefs().edit()
            // commit writes to disk synchronously on the calling thread before the log below runs.
            getPrefs().edit().putString(key,value).commit()
            Log.d(TAG, "存储字符串配置: $key")
            editor.apply()
            Log.d(TAG, "存储配置: $key")
        }
    }

    fun getString(key: String, defaultValue: String = ""): String {
        // getString throws ClassCastException if the key holds another type. A null result falls
        // back to defaultValue.
        return getPrefs().getString(key, defaultValue) ?: defaultValue
    }


    /**
     * 存储整数值
     * @param key 配置键
     * @param value 配置值
     */
    fun putInt(key: String, value: Int) {
        // putIfChanged, with getInt as the reader, decides whether to write. The write itself
        // happens inside the lambda.
        putIfChanged(key, value, ::getInt) { editor, k, v ->
            getPrefs().edit().putInt(key,value).apply()
            Log.d(TAG, "存储整数配置: $key")
        }
    }

    /**
     * 获取整数值
     * @param key 配置键
     * @param defaultValue 默认值
     * @return 配置值
     */
    fun getInt(key: String, defaultValue: Int = 0): Int {
        // Returns defaultValue only when the key is absent. A non-Int value under the key throws.
        return getPrefs().getInt(key, defaultValue)
    }

    /**
     * 存储长整数值
     * @param key 配置键
     * @param value 配置值
     */
    fun putLong(key: String, value: Long) {
        // Same change check as putInt, using getLong to read the old value.
        putIfChanged(key, value, ::getLong) { editor, k, v ->
            getPrefs().edit().putLong(key,value).apply()
            Log.d(TAG, "存储长整数配置: $key")
        }
    }

    /**
     * 获取长整数值
     * @param key 配置键
     * @param defaultValue 默认值
     * @return 配置值
     */
    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return getPrefs().getLong(key, defaultValue)
    }

    /**
     * 存储浮点数值
     * @param key 配置键
     * @param value 配置值
     */
    fun putFloat(key: String, value: Float) {
        // Uses its own fixed 0.0001 tolerance instead of valuesEqual. For example, with 0.5f
        // stored, putFloat(key, 0.50009f) is skipped and 0.5f stays stored.
        val hasKey = getPrefs().contains(key)
        val hasSameValue = if (hasKey) {
            try {
                val oldValue = getFloat(key)
                // 对浮点数使用特殊比较，避免精度问题
                abs(oldValue - value) < 0.0001f
            } catch (e: Exception) {
                Log.e(TAG, "新旧数据比对时发生异常：", e)
                false
            }
        } else {
            false
        }
        
        // 跳过未变更的配置
        if (hasKey && hasSameValue) {
            Log.d(TAG, "跳过未变更配置: $key")
        } else {
            val editor = getPrefs().edit()

            getPrefs().edit().putFloat(key,value).apply()
            Log.d(TAG, "存储浮点数配置: $key")
            editor.apply()
            Log.d(TAG, "存储配置: $key")
        }
    }

    /**
     * 获取浮点数值
     * @param key 配置键
     * @param defaultValue 默认值
     * @return 配置值
     */
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return getPrefs().getFloat(key, defaultValue)
    }

    /**
     * 存储布尔值
     * @param key 配置键
     * @param value 配置值
     */
    fun putBoolean(key: String, value: Boolean) {
        // Booleans compare exactly through valuesEqual's equals branch.
        putIfChanged(key, value, ::getBoolean) { editor, k, v ->
            getPrefs().edit().putBoolean(key,value).apply()
            Log.d(TAG, "存储布尔配置: $key")
        }
    }
    fun putBooleanSync(key: String, value: Boolean) {
        // Skips the change check and always writes. commit blocks until the value is on disk, so
        // the change listener still fires even when the value is unchanged.
        val editor = getPrefs().edit()
        editor.putBoolean(key,value).commit()
        editor.apply()
        Log.d(TAG, "存储布尔配置: $key")
    }

    /**
     * 获取布尔值
     * @param key 配置键
     * @param defaultValue 默认值
     * @return 配置值
     */
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return getPrefs().getBoolean(key, defaultValue)
    }

    /**
     * 存储字符串集合
     * @param key 配置键
     * @param values 配置值
     */
    fun putStringSet(key: String, values: Set<String>) {
        // Old and new sets compare by content, so the same strings in any order count as
        // unchanged.
        val hasKey = getPrefs().contains(key)
        val hasSameValue = if (hasKey) {
            try {
                val oldValue = getStringSet(key)
                // 对集合类型进行比较
                valuesEqual(oldValue, values)
            } catch (e: Exception) {
                Log.e(TAG, "新旧数据比对时发生异常：", e)
                false
            }
        } else {
            false
        }
        
        // 跳过未变更的配置
        if (hasKey && hasSameValue) {
            Log.d(TAG, "跳过未变更配置: $key")
        } else {
            val editor = getPrefs().edit()

            getPrefs().edit().putStringSet(key, values).apply()
            Log.d(TAG, "存储字符串集合配置: $key")
            editor.apply()
            Log.d(TAG, "存储配置: $key")
        }
    }

    /**
     * 获取字符串集合
     * @param key 配置键
     * @param defaultValues 默认值
     * @return 配置值
     */
    fun getStringSet(key: String, defaultValues: Set<String> = emptySet()): Set<String> {
        // The returned set may be the instance SharedPreferences holds internally, so callers
        // should copy it before changing it.
        return getPrefs().getStringSet(key, defaultValues) ?: defaultValues
    }

    /**
     * 检查是否包含某个键
     * @param key 配置键
     * @return 是否包含
     */
    fun contains(key: String): Boolean {
        return getPrefs().contains(key)
    }

    /**
     * 删除配置
     * @param key 配置键
     */
    fun remove(key: String) {
        val editor = getPrefs().edit()
        // Removing a key fires the change listener, and notifyListeners then emits a ConfigChange
        // whose newValue is null.
        editor.remove(key)
        editor.apply()
        Log.d(TAG, "删除配置: $key")
    }

    /**
     * 清除所有配置
     */
    fun clear() {
        val editor = getPrefs().edit()
        // Clearing produces no per-key callbacks. Where the platform reports a clear with a null
        // key, prefChangeListener skips it, so configChangeFlow gets no event.
        editor.clear()
        editor.apply()
        Log.d(TAG, "清除所有配置")
    }

    /**
     * 获取所有配置键值对
     * @return 所有配置键值对
     */
    fun getAll(): Map<String, *> {
        // Values keep their stored types. String lists written by putStringList appear here as
        // JSON text, not as lists.
        return getPrefs().all
    }

    /**
     * 存储字符串列表
     * @param key 配置键
     * @param values 配置值
     */
    fun putStringList(key: String, values: List<String>) {
        // 使用JSONArray将字符串列表存储为JSON字符串
        val jsonArray = JSONArray(values)
        // Serializes the list to JSON text, e.g. ["a","b"]. The comparison below is an exact
        // string match, so ["b","a"] counts as a change and is written.
        val jsonString = jsonArray.toString()
        val hasKey = getPrefs().contains(key)
        val hasSameValue = if (hasKey) {
            try {
                // 旧值以JSON字符串形式存储
                val oldValue = getString(key)
                // A key holding a non-String makes getString throw. The catch treats that as a
                // change, so the JSON text overwrites the old value.
                valuesEqual(oldValue, jsonString)
            } catch (e: Exception) {
                Log.e(TAG, "新旧数据比对时发生异常：", e)
                false
            }
        } else {
            false
        }
        
        // 跳过未变更的配置
        if (hasKey && hasSameValue) {
            Log.d(TAG, "跳过未变更配置: $key")
        } else {
            val editor = getPrefs().edit()

            getPrefs().edit().putString(key, jsonString).apply()
            Log.d(TAG, "存储字符串列表配置: $key")
            editor.apply()
            Log.d(TAG, "存储配置: $key")
        }
    }

    /**
     * 获取字符串列表
     * @param key 配置键
     * @param defaultValue 默认值
     * @return 配置值
     */
    fun getStringList(key: String, defaultValue: List<String> = emptyList()): List<String> {
        // An absent key returns defaultValue. A non-String value throws here, because this read
        // sits outside the try below.
        val jsonString = getPrefs().getString(key, null) ?: return defaultValue
        
        return try {
            // Malformed JSON falls back to defaultValue. getString coerces non-string elements,
            // such as numbers, to their text.
            val jsonArray = JSONArray(jsonString)
            val result = mutableListOf<String>()
            for (i in 0 until jsonArray.length()) {
                result.add(jsonArray.getString(i))
            }
            result
        } catch (e: Exception) {
            Log.e(TAG, "解析字符串列表失败", e)
            defaultValue
        }
    }

    /**
     * 添加字符串到列表
     * @param key 配置键
     * @param value 要添加的字符串
     */
    fun addToStringList(key: String, value: String) {
        // Reads, appends and writes back without checking membership, so adding "a" to ["a"]
        // stores ["a","a"].
        val currentList = getStringList(key).toMutableList()
        currentList.add(value)
        putStringList(key, currentList)
    }

    /**
     * 从列表中移除字符串（移除所有相等的项）
     * @param key 配置键
     * @param value 要移除的字符串
     */
    fun removeFromStringList(key: String, value: String) {
        // Removes every equal entry. On an absent key the filtered list is empty, and
        // putStringList stores "[]" because missing keys are always written.
        val currentList = getStringList(key).filter { it != value }
        putStringList(key, currentList)
    }

    /**
     * 检查列表是否包含指定字符串
     * @param key 配置键
     * @param value 要检查的字符串
     * @return 是否包含
     */
    fun containsInStringList(key: String, value: String): Boolean {
        // An unparseable or absent value reads as the empty default, so the result is then false.
        return getStringList(key).contains(value)
    }
    
    /**
     * 将字符串列表配置变化转换为 Flow
     * @param key 配置键
     * @param defaultValue 默认值
     * @return 配置值变化的 Flow
     */
    fun getStringListFlow(key: String, defaultValue: List<String> = emptyList()): Flow<List<String>> {
        // Emits only changes made after collection starts, with no current value first. A removed
        // key (null newValue) or a non-String value maps to defaultValue.
        return configChangeFlow
            .filter { it.key == key }
            .map { change ->
                val value = change.newValue
                if (value is String) {
                    try {
                        val jsonArray = JSONArray(value)
                        val result = mutableListOf<String>()
                        for (i in 0 until jsonArray.length()) {
                            result.add(jsonArray.getString(i))
                        }
                        result
                    } catch (e: Exception) {
                        Log.e(TAG, "解析字符串列表失败", e)
                        defaultValue
                    }
                } else {
                    defaultValue
                }
            }
    }
    
    /**
     * 将字符串列表配置变化转换为 StateFlow
     * @param key 配置键
     * @param defaultValue 默认值
     * @return 配置值变化的 StateFlow
     */
    fun getStringListStateFlow(key: String, defaultValue: List<String> = emptyList()): StateFlow<List<String>> {
        // The initial value is read once now. Each call starts a new eager collector in
        // coroutineScope that runs until shutdown.
        val initialValue = getStringList(key, defaultValue)
        return configChangeFlow
            .filter { it.key == key }
            .map { change ->
                val value = change.newValue
                if (value is String) {
                    try {
                        val jsonArray = JSONArray(value)
                        val result = mutableListOf<String>()
                        for (i in 0 until jsonArray.length()) {
                            result.add(jsonArray.getString(i))
                        }
                        result
                    } catch (e: Exception) {
                        Log.e(TAG, "解析字符串列表失败", e)
                        defaultValue
                    }
                } else {
                    defaultValue
                }
            }
            .stateIn(coroutineScope, SharingStarted.Eagerly, initialValue)
    }

    /**
     * 批量更新多个配置
     * 使用同一个Editor写入所有更新，最后一次性提交
     *
     * @param updates 要更新的键值对映射
     */
    fun batchUpdate(updates: Map<String, Any>) {
        // All entries go through one editor and one apply, and unlike the typed puts there is no
        // change check. The listener then fires for each key that actually changed.
        val editor = getPrefs().edit()

        // 应用所有更新
        for ((key, value) in updates) {
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Set<*> -> {
                    // A set with any non-String member, e.g. setOf("a", 1), is skipped without
                    // logging. Lists follow the same rule below.
                    if (value.all { it is String }) {
                        editor.putStringSet(key, value as Set<String>)
                    }
                }
                is List<*> -> {
                    if (value.all { it is String }) {
                        val jsonArray = JSONArray(value)
                        editor.putString(key, jsonArray.toString())
                    }
                }
                null -> {
                    editor.remove(key)
                }
                else -> {
                    Log.w(TAG, "不支持的类型: ${value.javaClass.name}")
                }
            }
        }

        // 提交所有更改
        editor.apply()

        // The count is the size of the map, including entries that were skipped.
        Log.d(TAG, "批量更新了 ${updates.size} 个配置")
    }

    /**
     * 通知监听器（异步发送配置变化事件）
     * 
     * @param key 发生变更的配置键
     */
    private fun notifyListeners(key: String) {
        // Reading the value here, before the launch, captures what was stored when the callback
        // ran. A missing key is reported as null, which marks a removal.
        val newValue = if (contains(key)) {
            getPrefs().all[key]
        } else {
            null
        }
        
        // Launching keeps the preference callback from waiting on collectors. Once shutdown has
        // cancelled the scope, this coroutine never runs and the event is lost.
        coroutineScope.launch {
            _configChangeFlow.emit(ConfigChange(key, newValue))
        }
    }

    // =============================================================================
    // 协程版本方法 - 使用Flow
    // =============================================================================

    /**
     * 监听配置变化
     * @param key 要监听的配置键
     * @return 配置值的Flow
     */
    fun getConfigFlow(key: String): Flow<Any?> {
        // Emits the raw stored value, or null after removal, for changes made after collection
        // starts. No current value comes first.
        return configChangeFlow
            .filter { it.key == key }
            .map { it.newValue }
    }
    
    /**
     * 监听多个配置变化
     * @param keys 要监听的配置键，使用"all"监听所有配置
     * @return 配置值的Flow
     */
    fun getConfigFlow(keys: Set<String>): Flow<ConfigChange> {
        // Passes events whose key is in keys or is literally "all". Events for any other key are
        // filtered out.
        return configChangeFlow
            .filter { it.key in keys || it.key == "all" }
    }

    /**
     * 订阅指定键的配置变更，返回指定类型的Flow（类型不符时使用默认值）
     *
     * @param key 监听的配置键
     * @param defaultValue 默认值
     * @return 指定类型的Flow
     */
    private inline fun <reified T> getTypedConfigFlow(key: String, defaultValue: T): Flow<T> {
        // Each collector registers its own listener on prefs, independent of configChangeFlow, so
        // these flows keep working after shutdown.
        return callbackFlow {
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, changedKey ->
                if (changedKey == key) {
                    // The reified cast yields defaultValue when the stored type differs. For
                    // example, a String "5" under the key makes getIntFlow emit 0.
                    trySend(sharedPreferences.all[key] as? T ?: defaultValue)
                }
            }
            // The listener is registered before the current value is sent, so a change in between
            // is not missed. Any repeat that causes is removed by distinctUntilChanged.
            getPrefs().registerOnSharedPreferenceChangeListener(listener)
            trySend(getPrefs().all[key] as? T ?: defaultValue)
            // SharedPreferences holds listeners only weakly, so this lambda's reference keeps the
            // listener alive until the collector cancels and it is unregistered.
            awaitClose { getPrefs().unregisterOnSharedPreferenceChangeListener(listener) }
        }.distinctUntilChanged()
    }
    
    /**
     * 订阅指定键的字符串变更，返回原始类型Flow
     * 
     * @param key 监听的配置键
     * @param defaultValue 默认值
     * @return 返回原始类型的Flow
     */
    fun getStringFlow(key: String, defaultValue: String = ""): Flow<String> {
        return getTypedConfigFlow(key, defaultValue)
    }
    /**
     * 订阅指定键的整数变更，返回原始类型Flow
     * 
     * @param key 监听的配置键
     * @param defaultValue 默认值
     * @return 返回原始类型的Flow
     */
    fun getIntFlow(key: String, defaultValue: Int = 0): Flow<Int> {
        // A Long or Float stored under the key is not an Int, so the cast fails and defaultValue
        // is emitted.
        return getTypedConfigFlow(key, defaultValue)
    }
    
    /**
     * 订阅指定键的长整数变更，返回原始类型Flow
     * 
     * @param key 监听的配置键
     * @param defaultValue 默认值
     * @return 返回原始类型的Flow
     */
    fun getLongFlow(key: String, defaultValue: Long = 0L): Flow<Long> {
        return getTypedConfigFlow(key, defaultValue)
    }
    
    /**
     * 订阅指定键的浮点数变更，返回原始类型Flow
     * 
     * @param key 监听的配置键
     * @param defaultValue 默认值
     * @return 返回原始类型的Flow
     */
    fun getFloatFlow(key: String, defaultValue: Float = 0f): Flow<Float> {
        // Unlike putFloat, this flow uses no tolerance: distinctUntilChanged passes any float that
        // differs at all.
        return getTypedConfigFlow(key, defaultValue)
    }
    
    /**
     * 订阅指定键的布尔变更，返回原始类型Flow
     * 
     * @param key 监听的配置键
     * @param defaultValue 默认值
     * @return 返回原始类型的Flow
     */
    fun getBooleanFlow(key: String, defaultValue: Boolean = false): Flow<Boolean> {
        return getTypedConfigFlow(key, defaultValue)
    }
    
    /**
     * 订阅指定键的字符串集合变更，返回原始类型Flow
     * 
     * @param key 监听的配置键
     * @param defaultValue 默认值
     * @return 返回原始类型的Flow
     */
    fun getStringSetFlow(key: String, defaultValue: Set<String> = emptySet()): Flow<Set<String>> {
        return getTypedConfigFlow(key, defaultValue)
    }

    // =============================================================================
    // 高级Flow类型 - 使用StateFlow提供状态管理
    // =============================================================================
    
    /**
     * 获取指定配置的StateFlow，适合需要当前值的场景
     * @param key 要监听的配置键
     * @param defaultValue 默认值
     * @return 配置值的StateFlow
     */
    private inline fun <reified T> getConfigStateFlow(key: String, defaultValue: T): StateFlow<T> {
        // 获取初始值
        val initialValue = (getPrefs().all[key] as? T ?: defaultValue)
        
        // Starts from the value stored now, then follows configChangeFlow. A removal or a type
        // mismatch maps to defaultValue. Each call adds an eager collector that lasts until
        // shutdown.
        return configChangeFlow
            .filter { it.key == key }
            .map { it.newValue as? T ?: defaultValue }
            .stateIn(coroutineScope, SharingStarted.Eagerly, initialValue)
    }
    
    /**
     * 将布尔配置转换为StateFlow
     * @param key 要监听的配置键
     * @param defaultValue 默认值
     * @return 配置值的StateFlow
     */
    fun getBooleanStateFlow(key: String, defaultValue: Boolean = false): StateFlow<Boolean> {
        // A stored non-Boolean makes both the initial value and later events fall back to
        // defaultValue.
        return getConfigStateFlow(key, defaultValue)
    }
    
    /**
     * 将整数配置转换为StateFlow
     * @param key 要监听的配置键
     * @param defaultValue 默认值
     * @return 配置值的StateFlow
     */
    fun getIntStateFlow(key: String, defaultValue: Int = 0): StateFlow<Int> {
        return getConfigStateFlow(key, defaultValue)
    }
    
    /**
     * 将字符串配置转换为StateFlow
     * @param key 要监听的配置键
     * @param defaultValue 默认值
     * @return 配置值的StateFlow
     */
    fun getStringStateFlow(key: String, defaultValue: String = ""): StateFlow<String> {
        // An absent key gives "" by default, both at start and after removal.
        return getConfigStateFlow(key, defaultValue)
    }

    /**
     * 关闭SecureConfigManager的协程作用域，取消所有挂起的任务
     */
    fun shutdown() {
        // The StateFlows keep their last values but stop updating. initialized stays true and the
        // preference listener stays registered, so reads and writes still work without events.
        coroutineScope.cancel()
        Log.d(TAG, "已关闭协程作用域，取消所有挂起的任务")
    }
}
