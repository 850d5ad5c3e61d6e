/*
 * Keeps a per-package-type history of OTA package verification failures, saves it as JSON in
 * secure config, and reports it through the web socket service at a random time shortly after
 * midnight. recordFailure merges each failure into failureRecords, then writes the whole map; init
 * reads it back. startScheduledReport posts a self-rescheduling runnable on the main looper, and
 * each run calls reportAllFailures. That method checks login, pending data and the last
 * successfully sent snapshot before sending on an IO coroutine scope. clear stops the schedule and
 * cancels that scope.
 */
package com.galrenex.common.ota

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class OTADownloadFailReportManger private constructor(val context: Context) {

    companion object {
        private const val WS_PARAMS_KEY = "otaFailRecord"
        private const val TAG = "OTADownloadFailReportManger"
        /**
         * When a type already holds five records, adding a new one drops the oldest.
         */
        private const val MAX_RECORDS_PER_TYPE = 5  // 每个包类型最多5条

        @Volatile
        private var instance: OTADownloadFailReportManger? = null

        /**
         * Double-checked locking on the volatile field; the application context is stored, and the
         * context argument only matters on the first call.
         */
        fun getInstance(context: Context): OTADownloadFailReportManger {
            return instance ?: synchronized(this) {
                instance ?: OTADownloadFailReportManger(context.applicationContext).also {
                    instance = it
                }
            }
        }

        /**
         * 在下一个随机时间点执行上报任务
         *
         * @param manger 上报管理器
         * @param run 要执行的任务
         */
        private fun delayReport(manger: OTADownloadFailReportManger, run: Runnable) {
            // The window 0..1 means between 00:00 and 01:00. At 14:00 today's random point, say
            // 00:37, is past, so tomorrow's 00:37 is used and the delay is about 10.6 hours.
            val closestTime = manger.calculateRandomTimeInWindow(0, 1)
            val currentTime = System.currentTimeMillis()
            val delay = closestTime - currentTime
            val date = Date(closestTime)
            val min = delay / 1000 / 60
            Logger.d(TAG, "已启动定时上报，${date} -- ${min}分钟后执行 ")
            // The handler is null once stopScheduledReport has run, so nothing gets posted after a
            // stop.
            manger.handler?.postDelayed(run, delay)
        }
    }

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, so later reports can
     * still launch.
     */
    private val reportScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var runnable: Runnable? = null

    private var handler: Handler? = null

    private val gson = Gson()

    /**
     * Keyed by PackageType name, each list holding the newest first; insertions, flattening and
     * clearing lock on this map.
     */
    private val failureRecords = java.util.concurrent.ConcurrentHashMap<String, MutableList<PackageVerifyFailure>>()

    init {
        loadRecordsFromStorage()
    }

    /**
     * 记录包验证失败
     *
     * @param packageType APK/ROM/CUBE
     * @param cloudVersion 云端版本
     * @param localHash 本地哈希
     * @param cloudHash 云端哈希
     * @param localSize 本地大小
     * @param cloudSize 云端大小
     */
    suspend fun recordFailure(
        packageType: PackageType,
        cloudVersion: String?,
        localHash: String?,
        cloudHash: String?,
        localSize: Long,
        cloudSize: Long
    ) {
        val typeName = packageType.name
        val localVersion = getLocalVersion(packageType)
        Logger.d(TAG, "记录 ota 包验证失败记录： ${packageType.name}  localVersion: $localVersion")
        // 查找是否已存在相同hash的记录
        val existingRecord = findExistingRecord(packageType, localHash, cloudHash)
        if (existingRecord != null) {
            // 已存在相同hash的记录，递增失败次数
            existingRecord.failureCount += 1
            existingRecord.timestamp = System.currentTimeMillis()
        } else {
            // 不存在，添加新记录
            val record = PackageVerifyFailure(
                packageType = packageType.name,
                localVersion = localVersion,
                cloudVersion = cloudVersion,
                localHash = localHash,
                cloudHash = cloudHash,
                localSize = localSize,
                cloudSize = cloudSize,
                failureCount = 1
            )
            synchronized(failureRecords) {
                val records =
                    failureRecords.getOrPut(typeName) { mutableListOf() }
                // Prepending keeps the newest first. With five entries the list grows to six, and
                // subList(5, 6).clear() removes the oldest.
                records.add(0, record)
                if (records.size > MAX_RECORDS_PER_TYPE) {
                    records.subList(MAX_RECORDS_PER_TYPE, records.size).clear()
                }
            }
        }
        // Both branches end here, so the full map is rewritten after every failure.
        saveRecordsToStorage()
    }

    /**
     * 查找是否已存在相同hash的记录
     *
     * @param packageType 包类型
     * @param localHash 本地哈希
     * @param cloudHash 云端哈希
     * @return 如果存在返回记录，否则返回null
     */
    private fun findExistingRecord(
        packageType: PackageType,
        localHash: String?,
        cloudHash: String?
    ): PackageVerifyFailure? {
        val typeName = packageType.name
        val records = failureRecords[typeName] ?: return null

        return records.find { record ->
            record.localHash == localHash && record.cloudHash == cloudHash
        }
    }

    /**
     * 获取所有待上报的失败记录
     *
     * @return 待上报的失败记录列表
     */
    fun getPendingReportRecords(): List<PackageVerifyFailure> {
        // Builds a new list, so later inserts don't change what is being sent, though the record
        // objects themselves are shared.
        return synchronized(failureRecords) {
            val allRecords = mutableListOf<PackageVerifyFailure>()
            for ((_, records) in failureRecords) {
                allRecords.addAll(records)
            }
            allRecords
        }
    }

    /**
     * 开始定时上报任务
     *
     */
    fun startScheduledReport() {
        // 先停止之前的任务
        stopScheduledReport()
        // Runs on the main thread; reportAllFailures only does the checks there and moves the
        // network call onto reportScope.
        handler = Handler(Looper.getMainLooper())
        runnable = object : Runnable {
            override fun run() {
                reportAllFailures()
                // Reschedules after each run. A run at 00:30 can draw 00:45, which is still in the
                // future, so it may fire again the same night.
                delayReport(this@OTADownloadFailReportManger, this)
            }
        }
        runnable?.let { delayReport(this, it) }
    }

    /**
     * 停止定时上报任务
     */
    fun stopScheduledReport() {
        runnable?.let {
            // Removes the pending post so the old runnable can't fire after a restart.
            handler?.removeCallbacks(runnable!!)
        }
        runnable = null
        handler = null

    }

    /**
     * 上报所有失败记录
     *
     */
    fun reportAllFailures() {
        Log.d(TAG, "准备上报 ota 失败记录")
        // Each early return leaves the stored snapshot unchanged, so the next scheduled run checks
        // again.
        if (!UserRepository.getInstance(context).isLoggedIn()) {
            Logger.d(TAG,"用户未登录，不上报")
            return
        }
        val pendingRecords = getPendingReportRecords()
        if (pendingRecords.isEmpty()) {
            Logger.d(TAG, "没有需要上报的失败记录")
            return
        }
        // Skips sending when the pending records equal the set last reported successfully.
        if (checkIsRepeatRecord(pendingRecords)) {
            Logger.d(TAG,"相同记录不需要上报")
            return
        }
        Log.d(TAG, "开始上报 ${pendingRecords.size} 条失败记录")
        reportScope.launch {
            reportFailureRecords(pendingRecords)
        }
    }

    /**
     * 上报失败记录
     *
     * @param pendingRecords 上报的数据
     */
    private suspend fun reportFailureRecords(pendingRecords: List<PackageVerifyFailure>) {
        try {
            val params = convertToReportParams(pendingRecords)
            val response = ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(), IWebSocketService.ReportType.Update, params
            )
            // Only error == 0 counts as success. A null service or response, or an exception,
            // leaves the snapshot unchanged.
            if (response?.get("error") == 0) {
                Log.i(TAG, "已上报失败记录: ${pendingRecords}")
                // 把结果缓存起来，避免重复上报
                DeviceInfoRepository.setDeviceInfoParam(WS_PARAMS_KEY, gson.toJson(pendingRecords))
            }
        } catch (e: Exception) {
            Logger.e(TAG, "上报失败记录异常 $e")
        }
    }

    /**
     * 把本地的记录的格式转为可上报的格式
     */
    private fun convertToReportParams(records: List<PackageVerifyFailure>): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        // The payload is a single entry whose key is also used for the snapshot in
        // DeviceInfoRepository.
        map[WS_PARAMS_KEY] = records
        return map
    }

    /**
     * 在指定时间窗口内随机获取时间点
     *
     * @param startHour 开始小时
     * @param endHour 结束小时
     * @return 随机时间的时间戳（毫秒）
     */
    private fun calculateRandomTimeInWindow(startHour: Int, endHour: Int): Long {
        val calendar = Calendar.getInstance()
        val now = System.currentTimeMillis()
        calendar.timeInMillis = now

        // 设置今天的起始时间
        calendar.set(Calendar.HOUR_OF_DAY, startHour)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startTime = calendar.timeInMillis

        // 计算时间范围（毫秒）
        val hourRange = endHour - startHour
        // For (0, 1) this is 3,600,000 ms.
        val timeRange = hourRange * 60 * 60 * 1000L

        // 生成随机时间
        val randomTime = startTime + (Math.random() * timeRange).toLong()

        // 确保返回的时间一定在未来
        return if (randomTime > now) {
            // 如果随机时间在未来，直接返回
            randomTime
        } else {
            // 如果随机时间已过，返回明天同一时段的随机时间点
            randomTime + 24 * 60 * 60 * 1000L
        }
    }

    /**
     * 保存数据到本地存储
     */
    private fun saveRecordsToStorage() {
        // Serializes the whole ConcurrentHashMap under the same key that loadRecordsFromStorage
        // reads.
        val json = gson.toJson(failureRecords)
        SecureConfigManager.putString("OTA_FAILURE_RECORDS", json)
        Logger.d(TAG, "保存 ota 包验证失败记录： $json ")
    }

    /**
     * 从本地存储加载数据
     */
    private fun loadRecordsFromStorage() {
        val json =
            SecureConfigManager.getString("OTA_FAILURE_RECORDS", "")
        // An empty string means nothing has been saved yet. A parse error is logged and the map
        // stays empty.
        if (json.isNotEmpty()) {
            try {
                val type = object :
                    TypeToken<java.util.concurrent.ConcurrentHashMap<String, List<PackageVerifyFailure>>>() {}.type
                val loadedRecords =
                    gson.fromJson<java.util.concurrent.ConcurrentHashMap<String, MutableList<PackageVerifyFailure>>>(
                        json,
                        type
                    )
                // Clearing first makes the stored data replace the map's contents instead of
                // merging into them.
                failureRecords.clear()
                failureRecords.putAll(loadedRecords)
                Logger.d(TAG, "加载 ota 包验证失败记录： $loadedRecords ")
            } catch (e: Exception) {
                Log.e(TAG, "加载失败记录异常", e)
            }
        }
    }

    /**
     * 清除所有失败记录
     *
     */
    fun clearAllRecords() {
        Log.i(TAG, "清理失败记录")
        // Clearing and saving under the lock means no insert can land between the two steps.
        synchronized(failureRecords) {
            failureRecords.clear()
            saveRecordsToStorage()
        }
    }

    /**
     * 释放资源
     *
     */
    fun clear() {
        stopScheduledReport()
        // After cancel, coroutines launched on reportScope are cancelled before they run.
        reportScope.cancel()
    }

    /**
     * 获取本地版本
     */
    suspend private fun getLocalVersion(packageType: PackageType): String {
        // The when is exhaustive over the three package types, so no default branch is needed.
        val version = when (packageType) {
            PackageType.APK -> {
                VersionUtils.getAppVersion(context)
            }

            PackageType.ROM -> {
                StaticDataManager.getRomVersion()
            }

            PackageType.CUBE -> {
                OTAHelper.getZ2MVersion()
            }
        }
        Log.d(TAG, "获取本地版本: $version")
        // A missing version is stored as the text "null".
        return version ?: "null"
    }

    private fun checkIsRepeatRecord(pendingRecords: List<PackageVerifyFailure>): Boolean {
        val type = object : TypeToken<List<PackageVerifyFailure>>() {}.type
        val originValue = DeviceInfoRepository.getDeviceInfoParam<List<PackageVerifyFailure>>(WS_PARAMS_KEY, type, emptyList())
        Log.d(TAG, "checkIsRepeatRecord: $originValue")
        // With no snapshot stored yet, sending is never skipped here.
        if (originValue.isEmpty()) {
            return false
        }
        if (pendingRecords.size != originValue.size) {
            return false
        } else {
            // Compared as sets, so order doesn't matter; equality rests on PackageVerifyFailure's
            // equals.
            return pendingRecords.toSet() == originValue.toSet()
        }
    }
}
