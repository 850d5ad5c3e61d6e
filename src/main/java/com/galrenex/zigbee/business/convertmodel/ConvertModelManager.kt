/*
 * Keeps a Zigbee model-name mapping synced from the cloud and shared through a file under the
 * Termux home directory. init loads the app-private copy into zigbeeModelMapCache, then checks the
 * Termux file against it and deletes that file if it is unreadable, not mode 777 or different.
 * startCheck then runs one coroutine: it fetches the cloud list when the Termux file is missing,
 * notifies z2m over MQTT, and repeats the fetch every 24 hours, timed from a check time persisted
 * in SecureConfigManager. init must run first because it supplies the scope startCheck launches
 * in.
 */
package com.galrenex.zigbee.business.convertmodel

import com.galrenex.zigbee.business.convertmodel.api.ZigbeeModelInfo
import com.google.gson.Gson
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.CommandUtils
import com.galrenex.zigbee.ZigbeeManager
import com.galrenex.zigbee.ZigbeeService
import com.galrenex.zigbee.business.convertmodel.api.PostZigbeeModelRequest
import com.galrenex.zigbee.business.convertmodel.api.ZigbeeModelListResponse
import com.galrenex.zigbee.cp2Termux
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileWriter

/**
 * Key under which the last check time is persisted.
 */
val CONVERT_MODEL_KEY = "convert_model"
/**
 * Only cloud entries whose uiid is in this set enter the mapping.
 */
val SUPPORT_UIID_SET = setOf(7015)
fun getTermuxPath() =
    "/data/data/com.termux/files/home/data/.bridge-cube/data/zigbee-model-mapping.json"

/**
 * Maps count as equal only when both serialize to identical JSON, so key iteration order matters
 * as well as the entries.
 */
fun isMapContentEqual(
    map1: Map<String, ZigbeeModelInfo>,
    map2: Map<String, ZigbeeModelInfo>
): Boolean {
    val gson = Gson()
    return gson.toJson(map1) == gson.toJson(map2)
}

object ConvertModelManager {

    /**
     * Holds the mapping last loaded from or written to the app file. checkTermuxPath validates the
     * Termux file against it, and checkModelInfo skips writing when a fetch matches it.
     */
    var zigbeeModelMapCache: Map<String, ZigbeeModelInfo> = mapOf()

    private const val MillisIn24Hours = 24 * 60 * 60 * 1000L

    // 应用上次检查时间
    private var lastActiveTime: Long =
        SecureConfigManager.getLong(CONVERT_MODEL_KEY)

    /**
     * startCheck cancels the previous job before assigning a new one, so repeated calls leave one
     * loop running.
     */
    private var job: Job? = null

    /**
     * Set by init, and until then startCheck launches nothing.
     */
    private var scope: CoroutineScope? = null

    /**
     * The cache must be loaded before the Termux check, because that check compares against it.
     * With an empty cache, any Termux file with a non-empty mapping is deleted.
     */
    suspend fun init(scope: CoroutineScope) {
        this.scope = scope
        withContext(Dispatchers.IO) {
            initCacheModelMap()
            checkTermuxPath()
        }
    }

    /**
     *  定时器任务
     *  1 TermuxPath 中没有 model 映射表时，立即检查一次云端 model 表，然后通知 z2m 端
     *  2 距上次检查满 24 小时后检查一次，之后每 24 小时检查一次
     * */
    fun startCheck() {
        Logger.d("ZigbeeManager", "长连接在线 且 cube 在线，同步云端 model 表")
        // Example: a check 20 hours ago gives a 4-hour delay, and one 30 hours ago gives 0. A
        // stored time ahead of the clock makes delta negative and the delay longer than 24 hours.
        val delta = System.currentTimeMillis() - lastActiveTime
        val delayTime = if (delta >= MillisIn24Hours) {
            0L
        } else {
            MillisIn24Hours - delta
        }

        // delayTime is fixed above, so an immediate fetch for a missing file does not push back
        // the first scheduled check.
        job?.cancel()
        job = scope?.launch {
            val isFileExist = CommandUtils.isFileOrDirExists(getTermuxPath())
            Log.d("ZigbeeManager", "file exists => $isFileExist")
            if (!isFileExist) {
                Logger.d("ZigbeeManager", "TermuxPath 中没有 model 映射表，立即检查一次")
                checkModelInfo()
            }
            // Runs on every start, even when the file was missing and the fetch failed.
            notifyZ2m()
            // 1 离 24 小时后，检查 model 的接口
            delay(delayTime)
            // 2 然后 24 小时检查一次
            while (isActive) {
                // Each pass refreshes the persisted time, so after a restart the next check again
                // falls 24 hours after the last one.
                checkModelInfo()
                delay(MillisIn24Hours)
            }
        }
    }

    /**
     * 检查 termux path 的可用性
     * */
    private suspend fun checkTermuxPath() {
        // Every failure below, including blank content, malformed JSON, a mode other than 777 or a
        // mismatch with the cache, reaches the catch and deletes the file. The next startCheck
        // then finds it missing and refetches.
        try {
            val isFileExist = CommandUtils.isFileOrDirExists(getTermuxPath())
            if (!isFileExist) {
                Logger.d("ZigbeeManager", "checkTermuxPath  文件不存在")
                return
            }
            val permission =
                CommandUtils.execRootCommand("stat -c '%a' '${getTermuxPath()}'").trim()
            Logger.d("ZigbeeManager", "checkTermuxPath  TermuxPath permission: $permission")
            // This is an exact string match, so "755" or "0777" both fail.
            if (permission == "777") {
                // read content
                val content = CommandUtils.execRootCommand("cat '${getTermuxPath()}'").trim()
                if (content.isBlank()) {
                    throw IllegalStateException("TermuxPath 文件内容为空")
                }
                // use gson to verify json format
                val mapType = object : TypeToken<ZigbeeModelMapWrapper>() {}.type
                // JSON null makes ret null, so the next line throws and the file is deleted.
                val ret = Gson().fromJson<ZigbeeModelMapWrapper>(content, mapType)
                val areEqual = isMapContentEqual(ret.mapping, zigbeeModelMapCache)
                if (!areEqual) {
                    throw IllegalStateException("TermuxPath 内容与缓存不一致")
                }
                Logger.d("ZigbeeManager", "checkTermuxPath   TermuxPath 文件校验通过")
            } else {
                throw IllegalStateException("TermuxPath 权限不符合预期")
            }
        } catch (e: Exception) {
            // Deletion runs as root, like the stat and cat above.
            CommandUtils.execRootCommand("rm -f '${getTermuxPath()}'")
            Logger.e(
                "ZigbeeManager",
                "checkTermuxPath   校验 TermuxPath 失败: ${e.message}，删除文件"
            )
        }
    }

    /**
     * 初始化 model map 的缓存
     * */
    private fun initCacheModelMap() {
        try {
            // Without an application context the cache stays empty.
            val applicationContext = ZigbeeService.applicationContext ?: return
            val modelMapFile = File(applicationContext.filesDir, "zigbee/zigbee-model-mapping.json")
            if (modelMapFile.exists()) {
                val content = modelMapFile.readText()
                if (content.isNotBlank()) {
                    val mapType = object : TypeToken<ZigbeeModelMapWrapper>() {}.type
                    val ret: ZigbeeModelMapWrapper = Gson().fromJson(content, mapType)
                    zigbeeModelMapCache = ret.mapping
                }
            }
        } catch (e: Exception) {
            Logger.e("ZigbeeManager", "initCacheModelMap Failed $e", e)
        }
    }

    /**
     * 检查  model 的接口
     *
     * */
    private suspend fun checkModelInfo() {
        Logger.d("ZigbeeManager", "检查云端 model 映射表 ")
        // The time is stored before fetching, so a failed or empty fetch still counts as a check
        // and the next one waits 24 hours.
        lastActiveTime = System.currentTimeMillis()
        SecureConfigManager.putLong(CONVERT_MODEL_KEY, lastActiveTime)
        // getModelList returns null when there is no context, when the request fails or when it
        // throws.
        val models = getModelList() ?: return
        // 构建新的 map
        val newModelMap: Map<String, ZigbeeModelInfo> = models
            .filter { it.uiid in SUPPORT_UIID_SET }
            .associateBy { it.modelName }

        // An empty result never replaces existing data.
        if (newModelMap.isEmpty()) {
            return
        }
        val areDigestSame = isMapContentEqual(newModelMap, zigbeeModelMapCache)

        // Both conditions are needed to skip, so a deleted Termux file is rewritten even when the
        // cache matches.
        if (areDigestSame && CommandUtils.isFileOrDirExists(getTermuxPath())) {
            return
        }

        // 缓存没有命中，写入文件
        val applicationContext = ZigbeeService.applicationContext ?: return
        try {
            val dirFile = File(applicationContext.filesDir, "zigbee")
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            val saveFile = File(dirFile, "zigbee-model-mapping.json")
            val wrapper = ZigbeeModelMapWrapper(
                System.currentTimeMillis(),
                mapping = newModelMap
            )
            val json = Gson().toJson(wrapper)
            // Passing false makes the write overwrite the file instead of appending.
            FileWriter(saveFile, false).use { writer ->
                writer.write(json)
            }
            // 再复制到 Termux 路径
            cp2Termux(saveFile, getTermuxPath())
            // The cache changes only after both writes return without throwing, so a failed copy
            // leaves the old cache and the next check retries.
            zigbeeModelMapCache = newModelMap
        } catch (ex: Exception) {
            Logger.e("ZigbeeManager", "云端 model 映射表 写入出错: ${ex.message}")
        }
    }

    /**
     * 通知 z2m 端，云端同步完毕。使用新 model 表
     * */
    private suspend fun notifyZ2m() {
        // The payload is a one-field JSON object naming the Termux file path.
        val content = mapOf(
            "modelMappingFilePath" to getTermuxPath()
        )
        val mqttManager = ZigbeeManager.mqttManager
        val requestContent = Gson().toJson(content)
        val result = mqttManager.publish(
            "bridge/system/galrenex/zigbee-model-mapping",
            requestContent
        )
        // The publish result is only logged and is never retried.
        Logger.d("ZigbeeManager", "通知 z2m 端云端 model 表结果: $result")
    }


    /**
     * 获取 model 列表
     *
     * */
    suspend fun getModelList(): List<ZigbeeModelInfo>? {
        if (ZigbeeService.applicationContext == null) {
            return null
        }
        try {
            val requestInstance =
                PostZigbeeModelRequest(ZigbeeService.applicationContext!!)
            val httpClient = HttpClient.getInstance()
            val result = httpClient.execute<ZigbeeModelListResponse>(requestInstance)
            // A success whose body or list is null also yields null.
            if (result.isSuccess) {
                val response = result.getOrNull()
                Logger.d("ZigbeeManager", "getModels success: $response")
                return response?.modelUiidList

            } else {
                Logger.d("ZigbeeManager", "getModels error")
            }
        } catch (e: Exception) {
            Logger.e("ZigbeeManager", "getModels error: ${e.message}")
        }
        return null
    }

    /**
     * Stops the loop but keeps the scope and cache, so startCheck can launch again.
     */
    fun cancel() {
        job?.cancel()
    }
}
