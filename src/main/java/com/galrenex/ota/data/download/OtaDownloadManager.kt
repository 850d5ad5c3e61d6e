/*
 * Keeps at most one DownloadTask per package type (ROM, APK, CUBE) in volatile fields, rebuilds
 * them at construction from package info saved in OtaRepository, and creates or replaces them when
 * new versions are reported through the DownloadDelegate callbacks. Within this class every change
 * to those fields goes through setTask, which publishes a fresh snapshot on taskListFlow.
 * Restoration runs on an IO coroutine while holding taskMutex, and restoreDeferred completes when
 * it ends, whether it succeeds or fails, so callers can wait before reading task references.
 * Listeners hear about starts at once, but hear about a completion only when every existing task
 * is Downloaded. Package files live under filesDir/ota as prefix_version.ext, with a .tmp sibling
 * for a partial download, and the two cleanup methods delete files by that pattern on background
 * jobs.
 */
package com.galrenex.ota.data.download

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.DownloadCompletionListener
import com.galrenex.common.ota.DownloadTask
import com.galrenex.common.ota.OTADownloadFailReportManger
import com.galrenex.common.ota.OtaPackageInfo
import com.galrenex.common.ota.PackageType
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.ota.data.repository.OtaRepository
import com.galrenex.ota.domain.model.VersionManager
import com.galrenex.ota.service.OtaChecker
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * OTA下载管理器
 * 
 * 功能：负责OTA包的下载管理
 * - 下载任务生命周期管理
 * - 任务状态恢复
 * - 文件清理
 * 
 * 下载文件路径规则：/data/data/<pkg>/files/ota/<type>_<version>.<ext>
 */
class OtaDownloadManager(
    private val context: Context,
    private val otaRepository: OtaRepository
) : OtaChecker.DownloadDelegate, DownloadCompletionListener {

    companion object {
        const val TAG = "OtaDownloadManager"
    }
    
    // 使用 @Volatile 保证多线程可见性，但 @Volatile 不能保证复合操作的原子性
    @Volatile
    var romDownloadTask: DownloadTask? = null

    /**
     * Like romDownloadTask, this field is public and writable, but code in this class assigns it
     * only through setTask so taskListFlow stays in step.
     */
    @Volatile
    var apkDownloadTask: DownloadTask? = null

    @Volatile
    var cubeDownloadTask: DownloadTask? = null

    /**
     * Both callback loops iterate a snapshot of this CopyOnWriteArrayList, so a listener can add
     * or remove listeners during a callback without breaking the loop.
     */
    private var downloadCompletionListenerList = CopyOnWriteArrayList<DownloadCompletionListener>()
    // SupervisorJob() 的作用：
    //    当一个子协程失败时，不会影响其他子协程
    //    允许部分任务失败，而不导致整个作用域取消
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    // 用于存储所有启动的协程 Job，方便后续取消
    private val jobList = mutableListOf<kotlinx.coroutines.Job>()

    // ── 原子操作锁 ──
    // 使用 Mutex（非可重入协程锁）保护任务引用的读-改-写操作，防止并发产生竞态条件。
    private val taskMutex = Mutex()

    /**
     * Runs the block under the same lock that restoration holds, so the block waits until restore
     * finishes. Mutex is not reentrant, so code inside the action must not call withTaskMutex
     * again, or it suspends forever.
     */
    override suspend fun <T> withTaskMutex(action: suspend () -> T): T =
        taskMutex.withLock { action() }

    // 恢复完成信号：用于等待 restoreDownloadTasks 执行完毕后再读取 task 引用
    private val restoreDeferred = CompletableDeferred<Unit>()

    /**
     * 下载任务状态广播流，供 UI 层订阅
     * 
     * 设计说明：
     *   - 使用 StateFlow 而非 Flow，保证新订阅者能立即拿到最新值
     *   - emit 时机：下载任务列表变更后（创建/销毁/初始化恢复）
     *   - 每次 emit 都是一份列表快照，UI 层不用关心底层任务引用变化
     */
    private val _taskListFlow = MutableStateFlow<List<DownloadTask>>(emptyList())
    /**
     * Read-only view for collectors. StateFlow does not redeliver a list equal to the current
     * value, so clearing a slot that is already null produces no new emission.
     */
    val taskListFlow: StateFlow<List<DownloadTask>> = _taskListFlow.asStateFlow()

    /**
     * The launched restore touches taskMutex, restoreDeferred and _taskListFlow, so these must
     * stay declared above this init block to be initialized before it runs.
     */
    init {
        // 添加日志便于调试
        Log.i(TAG, "OTA下载管理器初始化")
        
        // The constructor returns before restore finishes, so the task fields may still be null
        // right after construction. Use awaitRestore or isRestoreCompleted before relying on them.
        scope.launch {
            restoreDownloadTasks()
        }
        // Starts periodic failure reporting on the shared instance. destroy calls clear on that
        // same instance.
        OTADownloadFailReportManger.getInstance(context).startScheduledReport()
    }

    /**
     * 添加下载完成监听器
     * 
     * 设计说明：
     *   - 使用 CopyOnWriteArrayList 保证线程安全
     */
    fun addDownloadCompletionListener(listener: DownloadCompletionListener) {
        // CopyOnWriteArrayList accepts duplicates, so registering the same listener twice makes it
        // receive every callback twice.
        downloadCompletionListenerList.add(listener)
        Logger.d(TAG, "添加下载完成监听器")
    }

    /**
     * 移除下载完成监听器
     */
    fun removeDownloadCompletionListener(listener: DownloadCompletionListener) {
        // Removes only one occurrence if the listener was added more than once.
        downloadCompletionListenerList.remove(listener)
        Logger.d(TAG, "移除下载完成监听器")
    }

    /**
     * 检查所有下载任务是否已完成
     * 
     * 核心逻辑：
     *   - 遍历所有下载任务（APK、CUBE、ROM）
     *   - 检查每个任务的下载状态
     *   - 返回是否所有任务都是 Downloaded 状态
     * 
     * 使用场景：
     *   - 监听下载完成事件（onDownloadCompleted）时，检查所有任务是否完成
     *   - 确保所有任务都下载完成后，再统一通知监听器
     * 
     * @return true-所有任务都已下载完成，false-没有任务或还有任务未完成
     */
    fun areAllTasksCompleted(): Boolean {
        // Each field is read separately, so a task swapped in or out during this call may or may
        // not be counted.
        val allTasks = getAllDownloadTask()
        // With no tasks the result is false, so onDownloadCompleted never notifies listeners in
        // that case.
        if (allTasks.isEmpty()) {
            Logger.d(TAG, "没有下载任务")
            return false
        }
        
        // 检查所有任务是否都已完成
        val allCompleted = allTasks.all {
            // Example: ROM is Downloaded, APK is still downloading, and CUBE is null. The null
            // slot is skipped, APK fails the check, and the result is false.
            it.downloadProgressFlow.value.status == DownloadTask.DownloadStatus.Downloaded
        }
        
        Logger.d(TAG, "检查所有任务完成状态: 总任务数=${allTasks.size}, 全部完成=$allCompleted")
        return allCompleted
    }

    /**
     * 获取所有下载任务列表（ROM、APK、CUBE 中已存在的任务）
     */
    fun getAllDownloadTask(): List<DownloadTask> {
        // The order is always ROM, APK, CUBE, and null slots are left out. taskListFlow uses this
        // same order.
        return mutableListOf<DownloadTask>().apply {
            romDownloadTask?.let { add(it) }
            apkDownloadTask?.let { add(it) }
            cubeDownloadTask?.let { add(it) }
        }
    }

    /**
     * 清除 Task 引用
     * 
     * @param type 下载类型
     */
    fun clearTask(type: PackageType) {
        // Only drops the reference and re-emits the list. The task is not destroyed and its files
        // stay on disk, so stopping the task is up to the caller.
        setTask(type, null)
    }

    /**
     * Tasks are destroyed before their slots are nulled, because once a slot is null the task can
     * no longer be reached from here. Each setTask call emits, so collectors may see the list
     * shrink in steps.
     */
    fun destroy() {
        romDownloadTask?.destroy()
        apkDownloadTask?.destroy()
        cubeDownloadTask?.destroy()

        setTask(PackageType.ROM, null)
        setTask(PackageType.APK, null)
        setTask(PackageType.CUBE, null)

        // Cancels pending cleanup jobs. A deletion loop that is already running has no suspension
        // point, so it runs to the end. The scope itself stays active, so later calls can still
        // launch jobs.
        jobList.forEach { it.cancel() }
        jobList.clear()
        OTADownloadFailReportManger.getInstance(context).clear()
    }

    // 版本对比逻辑
    private suspend fun checkVersionBeforeDownloading(packageType: PackageType, externalVersion: String): Boolean {
        // If the installed version for the type is unknown (null), the elvis returns true and the
        // download is allowed.
        val currentVersion = when(packageType){
            PackageType.APK -> VersionManager.getAppVersion(context)
            PackageType.CUBE -> VersionManager.getCubeVersion()
            PackageType.ROM -> VersionManager.getRomVersion()
        } ?: return true

        Logger.i(TAG, "${packageType}当前版本： $currentVersion, 下载版本： $externalVersion")

        // 比较当前版本和外部版本，如果当前版本大于等于外部版本，则删除本地下载包信息
        val compareResult = VersionUtils.compareVersionStr(currentVersion, externalVersion)
        // A comparison result of 0 or 1 counts as already newest. Any other result lets the
        // download go ahead.
        val isAlreadyNewest = compareResult == 0 || compareResult == 1

        if (isAlreadyNewest) {
            Logger.i(TAG, "已经是最新的版本，不需要继续下载")
            // Removing the saved info means later restores no longer find this package, so it is
            // not retried.
            otaRepository.clearPackageInfoSafely(packageType,externalVersion)
            return false
        }

        return true
    }

    /**
     * 等待状态恢复完成。
     * 确保 restoreDownloadTasks 后台协程已完成。
     */
    suspend fun awaitRestore() = restoreDeferred.await()

    /**
     * Non-suspending check for callers that cannot wait.
     */
    override fun isRestoreCompleted(): Boolean = restoreDeferred.isCompleted

    /**
     * 恢复下载任务
     * 
     * 逻辑：
     *   - 依次读取已保存的 ROM、APK、CUBE 下载包信息
     *   - 对每个下载包：
     *       * 版本检查通过后创建 DownloadTask
     *       * 文件已完整下载 → 标记为已下载
     *       * 有部分下载 → 继续下载
     *       * 全新下载包 → 存储空间足够时启动下载
     */
    private suspend fun restoreDownloadTasks() {
        try {
            // The lock is held for the whole restore, so any withTaskMutex block waits until it
            // finishes. Nothing inside may take the lock again.
            taskMutex.withLock { restoreDownloadTasksInner() }
        } catch (e: Exception) {
            // One exception stops the remaining types. For example, a failure while restoring ROM
            // leaves APK and CUBE unrestored.
            Logger.e(TAG, "恢复下载任务失败：$e", e)
        } finally {
            // 无论成功或失败都标记完成，避免等待方永远阻塞
            restoreDeferred.complete(Unit)
        }
    }

    private suspend fun restoreDownloadTasksInner() {
        // The storage flag is read once and applied to all three types. It only decides whether
        // brand-new packages start.
        val startImmediately = isStorageEnough()
        // 恢复 ROM 下载任务
        otaRepository.getPackageInfo(PackageType.ROM)?.let {
            if (checkVersionBeforeDownloading(PackageType.ROM, it.externalVersion)) {
                Logger.d(TAG, "恢复 ROM 任务")
                // The task is put in its slot before its state is set, so it shows in taskListFlow
                // even when it stays Inited. Types that fail the version check keep a null slot.
                val task = DownloadTask(context, PackageType.ROM, it, this)
                setTask(PackageType.ROM, task)
                restoreTaskState(task, PackageType.ROM, it, startImmediately)
            }

        }

        // 恢复 APK 下载任务
        otaRepository.getPackageInfo(PackageType.APK)?.let {
            if (checkVersionBeforeDownloading(PackageType.APK, it.externalVersion)) {
                Logger.d(TAG, "恢复 APK 任务")
                val task = DownloadTask(context, PackageType.APK, it, this)
                setTask(PackageType.APK, task)
                restoreTaskState(task, PackageType.APK, it, startImmediately)
            }

        }

        // 恢复 CUBE 下载任务
        otaRepository.getPackageInfo(PackageType.CUBE)?.let {
            if (checkVersionBeforeDownloading(PackageType.CUBE, it.externalVersion)) {
                Logger.d(TAG, "恢复 CUBE 任务")
                val task = DownloadTask(context, PackageType.CUBE, it, this)
                setTask(PackageType.CUBE, task)
                restoreTaskState(task, PackageType.CUBE, it, startImmediately)
            }

        }

    }
    /**
     * 恢复单个 Task 的状态
     * 
     * 三条恢复路径：
     *   1. 文件已完整下载 → markAsDownloaded（校验 MD5）
     *   2. 有部分下载（tmp 文件存在）→ active（继续下载）
     *   3. 全新下载包 → 按 shouldStart 决策（立即启动 or 保持 Inited）
     */
    private fun restoreTaskState(task: DownloadTask, type: PackageType, packageInfo: OtaPackageInfo, shouldStart: Boolean) {
        // getTargetFile also creates the ota directory if it is missing.
        val targetFile = getTargetFile(type, packageInfo.externalVersion)
        
        // A file that exists but fails the MD5 check is not trusted. It falls through to the
        // partial-download and new-package branches.
        if (targetFile.exists() && verifyFileIntegrity(targetFile, packageInfo.digest)) {
            Logger.d(TAG, "$type 文件已下载完成，标记为已下载状态")
            task.markAsDownloaded()
        } else if (hasPartialDownload(type, packageInfo.externalVersion)) {
            Logger.d(TAG, "$type 有部分下载")
            // A partial download resumes whether or not storage is reported as enough.
            task.active()
        } else {
            Logger.d(TAG, "$type 新包，shouldStart=$shouldStart")
            // When the flag is false, a new package's task is created but left inactive (Inited).
            if (shouldStart) {
                task.active()
            }
        }
    }
    
    /**
     * 检查是否有部分下载
     */
    private fun hasPartialDownload(type: PackageType, version: String): Boolean {
        // Example: a ROM at version 1.2 has its partial file at files/ota/rom_1.2.zip.tmp.
        val file = getTargetFile(type, version)
        val tmpFile = File(file.parent, "${file.name}.tmp")
        // An empty .tmp file does not count as a partial download.
        return tmpFile.exists() && tmpFile.length() > 0
    }
    
    /**
     * 获取目标文件
     */
    private fun getTargetFile(type: PackageType, version: String): File {
        // The result of mkdirs is ignored, so a failure here shows up later when the file is
        // checked or opened.
        val otaDir = File(context.filesDir, "ota")
        if (!otaDir.exists()) {
            otaDir.mkdirs()
        }
        
        return when(type) {
            // The version string goes into the name unchanged. Example: APK 3.0 maps to
            // files/ota/app_3.0.apk. The cleanup methods rely on these same prefixes and
            // extensions.
            PackageType.APK -> File(otaDir, "app_${version}.apk")
            PackageType.CUBE -> File(otaDir, "cube_${version}.zip")
            PackageType.ROM -> File(otaDir, "rom_${version}.zip")
        }
    }
    
    /**
     * 验证文件完整性（MD5 校验）
     */
    private fun verifyFileIntegrity(file: File, expectedDigest: String): Boolean {
        return try {
            // Reads the file in 8 KB chunks, so even a large ROM is never fully loaded into
            // memory. Any exception, such as a missing or unreadable file, returns false and the
            // file is treated as not downloaded.
            val md = java.security.MessageDigest.getInstance("MD5")
            file.inputStream().use { fis ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (fis.read(buffer).also { bytesRead = it } != -1) {
                    md.update(buffer, 0, bytesRead)
                }
            }
            // Each byte becomes two lowercase hex digits, so an MD5 of 16 bytes gives 32
            // characters. The comparison ignores case.
            val actualDigest = md.digest().joinToString("") { "%02x".format(it) }
            actualDigest.equals(expectedDigest, ignoreCase = true)
        } catch (e: Exception) {
            Logger.e(TAG, "文件完整性验证失败: ${e.message}")
            false
        }
    }

    /**
     * Start events reach every listener at once, with no check across tasks.
     */
    override fun onDownloadStart(type: PackageType) {
        for (l in downloadCompletionListenerList) {
            l.onDownloadStart(type)
        }
    }

    /**
     * Example: ROM and APK tasks both exist. When ROM finishes first, nothing is sent. When APK
     * finishes, listeners get onDownloadCompleted(APK) once. Earlier types are never announced on
     * their own.
     */
    override fun onDownloadCompleted(type: PackageType) {
        Logger.d(TAG, "${type}任务下载完成，检查是否所有任务都完成")
        
        // 在通知监听器之前，先检查所有任务状态
        // 只有当所有已存在的任务都完成后，才通知监听器
        if (areAllTasksCompleted()) {
            Logger.d(TAG, "所有下载任务都已完成，通知监听器")
            
            // 通知所有监听器
            for (l in downloadCompletionListenerList) {
                l.onDownloadCompleted(type)
            }
        } else {
            Logger.d(TAG, "还有其他任务未完成，暂不通知")
        }
    }

    /**
     * If the task in this slot matches the package (isNewest), it is reused. Otherwise it is
     * destroyed and replaced. If the slot is empty, a new task is created. No files are deleted
     * here.
     */
    private fun createOrUpdateTask(packageInfo: OtaPackageInfo, type: PackageType, startDownloadImmediately: Boolean = true) {
        // 已有相同 type 的 Task 且版本一致 → 如需则激活
        getTaskFromType(type)?.let { task ->
            if (task.isNewest(packageInfo)) {
                Logger.d(TAG, "当前已经是最新版本，不重复创建 task=$task")
                if (startDownloadImmediately) {
                    task.active()
                }
                return
            }

            // 版本不一致：销毁旧任务，创建新任务（进入 startTaskIfNeeded 检查历史文件）
            val oldVersion = task.packageInfo.externalVersion
            val newVersion = packageInfo.externalVersion
            Logger.d(TAG, "检测到更高版本，销毁旧任务并重建 type=$type old=$oldVersion new=$newVersion")
            // The old task is destroyed before createTaskFromType overwrites its slot, because
            // createTaskFromType does not destroy what it replaces. Old package files stay on disk
            // unless a cleanup method is called.
            task.destroy()
            val newTask = createTaskFromType(type, packageInfo)
            startTaskIfNeeded(newTask, type, packageInfo, startDownloadImmediately)
            return
        }

        val newTask = createTaskFromType(type, packageInfo)
        startTaskIfNeeded(newTask, type, packageInfo, startDownloadImmediately)
    }

    /**
     * 创建新任务后决定是否立即启动
     * @param task 新创建的任务
     * @param startDownloadImmediately 是否立即启动
     */
    private fun startTaskIfNeeded(task: DownloadTask, type: PackageType, packageInfo: OtaPackageInfo, startDownloadImmediately: Boolean) {
        // 检测历史已完成文件
        val targetFile = getTargetFile(type, packageInfo.externalVersion)
        // Unlike restoreTaskState, this path has no .tmp branch. When startDownloadImmediately is
        // false, the task stays Inited even if a partial file exists.
        if (targetFile.exists() && verifyFileIntegrity(targetFile, packageInfo.digest)) {
            Logger.i(TAG, "检测到历史已完成文件，直接标记下载完成 type=$type version=${packageInfo.externalVersion}")
            task.markAsDownloaded()
            return
        }
        val shouldStart = startDownloadImmediately
        if (shouldStart) {
            task.active()
        } else {
            Logger.d(TAG, "自动下载未开启，保持任务 Inited 状态 type=$type version=${packageInfo.externalVersion}")
        }
    }

    /**
     * The when has no else, so adding a PackageType constant makes this and the other type
     * switches fail to compile until they are updated.
     */
    private fun getTaskFromType(represent: PackageType): DownloadTask? {
        return when (represent) {
            PackageType.APK -> apkDownloadTask
            PackageType.CUBE -> cubeDownloadTask
            PackageType.ROM -> romDownloadTask
        }
    }

    /**
     * Overwrites the slot without destroying its previous task. Callers must destroy any old task
     * first.
     */
    private fun createTaskFromType(type: PackageType, packageInfo: OtaPackageInfo) : DownloadTask{
        Logger.d(TAG, "创建任务，类型：$type")
        val target = DownloadTask(context, type, packageInfo, this)
        setTask(type, target)
        return target
    }

    /**
     * 设置 Task 引用并广播状态变更
     *
     * 设计说明：
     *   - 所有 Task 引用的修改都必须通过此方法，确保 Flow 同步
     *   - 每次调用后自动 emit 完整的当前任务列表
     */
    private fun setTask(type: PackageType, task: DownloadTask?) {
        Logger.d(TAG, "setTask：type=$type | task=$task")
        // Changing the field and emitting the list are separate steps, so a reader between them
        // can see the new field before the flow updates.
        when (type) {
            PackageType.APK -> apkDownloadTask = task
            PackageType.CUBE -> cubeDownloadTask = task
            PackageType.ROM -> romDownloadTask = task
        }
        // 广播最新任务列表
        emitTaskList()
    }

    private fun emitTaskList() {
        // A new list is built on every emission, so collectors never hold a list that this class
        // changes later.
        _taskListFlow.value = getAllDownloadTask()
    }

    /**
     * Example: if OTA_STORAGE_ENOUGH is false, the task is created but stays Inited, unless a
     * verified complete file is already on disk.
     */
    override fun foundNewVersionForDownload(otaPackageInfo: OtaPackageInfo, type: PackageType){
        // 存储空间足够时立即启动下载
        createOrUpdateTask(otaPackageInfo, type, isStorageEnough())
    }

    /**
     * 是否自动下载开启
     */
    private fun enableAutoDownloaded() = SecureConfigManager.getBoolean("ENABLE_AUTO_DOWNLOADED", true)

    /**
     * 存储空间是否足够
     */
    private fun isStorageEnough() = SecureConfigManager.getBoolean(ConfigConstants.OTA_STORAGE_ENOUGH, true)
    /**
     * 删除某个类型下的所有下载包 files/ota
     * 描述：
     * 1. 扫描 files/ota 目录下的所有文件
     * 2. 删除所有匹配指定类型的文件（包含.tmp文件）
     *
     * @param type 下载包类型 APK CUBE ROM
     */
    override fun removeAllDownloadedPackageOfType(type: PackageType) {
        // The job runs on IO and is tracked in jobList so destroy can cancel it. This method
        // returns before any file is deleted.
        jobList.add(scope.launch {
            val otaDir = File(context.filesDir, "ota")
            if (!otaDir.exists() || !otaDir.isDirectory) {
                Logger.d(TAG, "没有 OTA 目录: ${otaDir.absolutePath}")
                return@launch
            }

            Logger.d(TAG, "开始清理 $type 所有下载文件")

            try {
                // 根据类型构建文件前缀和扩展名
                val (prefix, extension) = when (type) {
                    // These prefixes and extensions must match getTargetFile, or the files it
                    // creates are never cleaned up. Example: ROM removes rom_1.0.zip and
                    // rom_1.1.zip.tmp but leaves cube_ files alone.
                    PackageType.APK -> "app_" to ".apk"
                    PackageType.CUBE -> "cube_" to ".zip"
                    PackageType.ROM -> "rom_" to ".zip"
                }

                // 2 扫描目录下的所有文件
                val files = otaDir.listFiles { _, name ->
                    name.startsWith(prefix) &&
                    (name.endsWith(extension) || name.endsWith("$extension.tmp"))
                }

                // 删除所有匹配的文件
                files?.forEach { file ->
                    if (file.delete()) {
                        Logger.d(TAG, "成功删除 $type 旧文件: ${file.name}")
                    } else {
                        Logger.w(TAG, "删除 $type 旧文件失败: ${file.name}")
                    }
                }

                // The count covers every matched file, including ones whose deletion failed.
                Logger.d(TAG, "$type 清理完成，删除了 ${files?.size ?: 0} 个旧文件")
            } catch (e: Exception) {
                Logger.e(TAG, "清理  $type 旧文件时发生错误: ${e.message}")
            }
        })
    }

    /**
     * 删除某个类型下的所有下载包 files/ota
     *
     * 描述：
     * 1. 扫描 files/ota 目录下的所有文件
     * 2. 删除所有匹配指定类型 但版本号不同的文件（包含.tmp文件）
     *
     * @param type 下载包类型 APK CUBE ROM
     */
    override fun removeDownloadedPackageOfType(type: PackageType, otaPackageInfo: OtaPackageInfo) {
        // Same background pattern as removeAllDownloadedPackageOfType, except that files for the
        // given version are kept.
        jobList.add(scope.launch {
            val otaDir = File(context.filesDir, "ota")
            if (!otaDir.exists() || !otaDir.isDirectory) {
                Logger.d(TAG, "没有 OTA 目录: ${otaDir.absolutePath}")
                return@launch
            }

            // A file is kept when its name contains this version string anywhere. Example: with
            // version 2.0, rom_1.9.zip and rom_1.9.zip.tmp are deleted and rom_2.0.zip is kept.
            val currentVersion = otaPackageInfo.externalVersion
            Logger.d(TAG, "开始清理旧文件，类型: $type, 当前版本: $currentVersion")

            try {
                // 根据类型构建文件前缀和扩展名
                val (prefix, extension) = when (type) {
                    PackageType.APK -> "app_" to ".apk"
                    PackageType.CUBE -> "cube_" to ".zip"
                    PackageType.ROM -> "rom_" to ".zip"
                }

                // 2 扫描目录下的所有文件
                val files = otaDir.listFiles { _, name ->
                    name.startsWith(prefix) &&
                    (name.endsWith(extension) || name.endsWith("$extension.tmp")) &&
                    !name.contains(currentVersion)
                }

                // 3 删除所有匹配的文件
                files?.forEach { oldFile ->
                    if (oldFile.delete()) {
                        Logger.d(TAG, "成功删除旧文件: ${oldFile.name}")
                    } else {
                        Logger.w(TAG, "删除旧文件失败: ${oldFile.name}")
                    }
                }

                // As in the other cleanup method, failed deletions are included in this count.
                Logger.d(TAG, "清理完成，删除了 ${files?.size ?: 0} 个旧文件")
            } catch (e: Exception) {
                Logger.e(TAG, "清理旧文件时发生错误: ${e.message}")
            }
        })
    }
}
