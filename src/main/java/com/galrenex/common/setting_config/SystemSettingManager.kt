package com.galrenex.common.setting_config

import android.app.ActivityManager
import android.app.SmatekManager
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Debug
import android.os.Process
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.proximity.ProximitySensorManager
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.setting_config.data.DisplayAutoLockTime
import com.galrenex.common.setting_config.data.DisplayScreenDirection
import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.galrenex.common.setting_config.data.LocalRegionInfo
import com.galrenex.common.setting_config.data.LocalVolumeInfo
import com.galrenex.common.setting_config.deserializer.LocalDisplayInfoDeserializer
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.net.Inet4Address
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.math.ln
import kotlin.math.roundToInt

/**
 * 系统设置管理：显示、息屏、声音、音量、麦克风、地区、网络、重启/恢复出厂、CPU、内存、存储。
 * 设置经 CommonDataRepository / SecureConfigManager 持久化，设备部分经 "smatek" 系统服务。
 */
object SystemSettingManager {

    private const val TAG = "SystemSettingManager"

    /**
     * Null until initialize; calls that need it return early or do nothing before then.
     */
    var mContext: Context? = null

    /**
     * SupervisorJob keeps one failed launch from cancelling the other jobs in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(LocalDisplayInfo::class.java, LocalDisplayInfoDeserializer())
        .create()
    /**
     * Null when the "smatek" service is missing; brightness, rotation, backlight, reboot and reset
     * calls are then skipped.
     */
    private var smatekManager: SmatekManager? = null

    interface ScreenBlackLightStatusListener {
        fun onStatusChange(isScreenOn: Boolean)
    }

    interface OnMusicStopListener {
        fun onStopMusic()
    }

    data class SystemCpuInfo(val temperature: Float, val appCpuUsed: Float)

    data class SystemMemoryInfo(val systemTotal: Float, val systemUsed: Float, val appUsed: Float)

    fun initialize(context: Context) {
        mContext = context.applicationContext
        /**
         * A throw or a service of another type both leave smatekManager null.
         */
        smatekManager = try {
            context.getSystemService("smatek") as? SmatekManager
        } catch (e: Exception) {
            Logger.e(TAG, "获取smatek系统服务失败: ${e.message}")
            null
        }
        ProximitySensorManager.registerStatusChangedListener(SystemSettingManagerProximityStatusListener())
        val displayInfo = getLocalDisplayInfo()
        /**
         * Automatic mode goes first; the stored brightness is applied only when the light sensor
         * will not drive it.
         */
        applyAutomaticBrightness(displayInfo.useAutomatic)
        if (!displayInfo.useAutomatic) setScreenBrightness(displayInfo.brightness)
        /**
         * The flag is written only after the migration returns, so an interrupted run repeats on
         * the next start.
         */
        if (!SecureConfigManager.getBoolean(ConfigConstants.KEY_SCREEN_PROTECTION_MIGRATED, false)) {
            scope.launch {
                migrateAndEnableSystemScreensaver()
                SecureConfigManager.putBoolean(ConfigConstants.KEY_SCREEN_PROTECTION_MIGRATED, true)
            }
        }
        refreshScreenBlackLightTimeout()
    }

    //--------------- 显示 ---------------

    private fun defaultLocalDisplayInfo() = LocalDisplayInfo(
        useAutomatic = false,
        brightness = 80,
        autoLockTime = DisplayAutoLockTime.MINUTE_ONE.value,
        screenDirection = DisplayScreenDirection.HORIZONTAL_SCREEN.value,
        useScreenProtection = true
    )

    fun getLocalDisplayInfo(): LocalDisplayInfo {
        val saved = CommonDataRepository.getLocalDisplayInfo()
        // Nothing saved gives the defaults; an unparsable value gives them too but stays stored.
        if (saved.isEmpty()) return defaultLocalDisplayInfo()
        return try {
            gson.fromJson(saved, LocalDisplayInfo::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, "[getLocalDisplayInfo] catch error: ${e.message}")
            defaultLocalDisplayInfo()
        }
    }

    fun setLocalDisplayInfo(localDisplayInfo: LocalDisplayInfo) {
        CommonDataRepository.setLocalDisplayInfo(gson.toJson(localDisplayInfo))
    }

    val localDisplayInfoFlow: Flow<LocalDisplayInfo>
        get() = LocalDisplayInfoMappedFlow(CommonDataRepository.getLocalDisplayInfoFlow())

    /**
     * @param brightness 0..100
     */
    fun setScreenBrightness(brightness: Int) {
        // Maps 0..100 onto 0..255 with integer division: 80 gives 204, 50 gives 127.
        val value = brightness.coerceIn(0, 100) * 255 / 100
        smatekManager?.setBrightness(value)
    }

    fun setUseAutomatic(useAutomatic: Boolean) {
        setLocalDisplayInfo(getLocalDisplayInfo().copy(useAutomatic = useAutomatic))
        applyAutomaticBrightness(useAutomatic)
        // Read back after saving, so the brightness applied is the stored one.
        if (!useAutomatic) setScreenBrightness(getLocalDisplayInfo().brightness)
    }

    fun setUseProximityWake(useProximityWake: Boolean) {
        setLocalDisplayInfo(getLocalDisplayInfo().copy(useProximityWake = useProximityWake))
    }

    var proximityDisabled: Boolean
        get() = SecureConfigManager.getBoolean(ConfigConstants.PROXIMITY_DISABLED, false)
        set(value) {
            SecureConfigManager.putBoolean(ConfigConstants.PROXIMITY_DISABLED, value)
            // Takes effect at once as well as being saved.
            if (value) ProximitySensorManager.unregisterProximitySensor() else ProximitySensorManager.registerProximitySensor()
        }

    /**
     * 保存息屏时间，写入系统息屏时间并重新计时
     */
    fun updateSystemSettingLockTime(localDisplayInfo: LocalDisplayInfo) {
        // Saved first, because the timer restart below reads autoLockTime from storage.
        setLocalDisplayInfo(localDisplayInfo)
        mContext?.let { writeScreenOffTimeout(it, localDisplayInfo.autoLockTime) }
        refreshScreenBlackLightTimeout()
    }

    fun restoreUserScreenOffTimeout(context: Context) {
        writeScreenOffTimeout(context, getLocalDisplayInfo().autoLockTime)
    }

    private fun writeScreenOffTimeout(context: Context, autoLockTime: Int) {
        try {
            // Without permission to write system settings the system timeout is left unchanged.
            if (Settings.System.canWrite(context)) {
                // Seconds to milliseconds, e.g. 60 gives 60000; NEVER maps to Int.MAX_VALUE.
                val timeout = if (autoLockTime == DisplayAutoLockTime.NEVER.value) Int.MAX_VALUE else autoLockTime * 1000
                Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "写入 SCREEN_OFF_TIMEOUT 出错: ${e.message}")
        }
    }

    fun applySystemScreenOrientation(direction: DisplayScreenDirection) {
        setLocalDisplayInfo(getLocalDisplayInfo().copy(screenDirection = direction.value))
        // Horizontal maps to rotation "90", every other direction to "0".
        setCurrentOrientation(if (direction == DisplayScreenDirection.HORIZONTAL_SCREEN) "90" else "0")
    }

    /**
     * @param rotation 旋转角度 "0" / "90" / "180"
     */
    fun setCurrentOrientation(rotation: String) {
        smatekManager?.setRotation(rotation)
    }

    fun isLandscapeScreen(): Boolean =
        getLocalDisplayInfo().screenDirection == DisplayScreenDirection.HORIZONTAL_SCREEN.value

    //--------------- 自动亮度 ---------------

    private var lightSensorListener: SensorEventListener? = null

    private fun applyAutomaticBrightness(useAutomatic: Boolean) {
        val sensorManager = mContext?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        // The previous listener is dropped first, so at most one is registered.
        lightSensorListener?.let { sensorManager.unregisterListener(it) }
        lightSensorListener = null
        if (!useAutomatic) return
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) ?: return
        val listener = object : SensorEventListener {
            private var lastBrightness = -1
            override fun onSensorChanged(event: SensorEvent) {
                val lux = event.values[0].coerceAtLeast(0f)
                // Log scale over 0..1000 lux: 0 lux gives 0, clamped to 5; 30 lux gives about 50;
                // 1000 lux and above give 100.
                val brightness = (ln(lux + 1f) / ln(1001f) * 100f).roundToInt().coerceIn(5, 100)
                // Readings while the screen is dark are neither applied nor remembered; the first
                // differing reading after waking is applied.
                if (brightness != lastBrightness && _isBrightScreen.value) {
                    lastBrightness = brightness
                    setScreenBrightness(brightness)
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        lightSensorListener = listener
    }

    //--------------- 息屏 / 亮屏 ---------------

    private val _isBrightScreen = MutableStateFlow(true)
    private val screenBlackListeners = CopyOnWriteArrayList<ScreenBlackLightStatusListener>()
    private val alwaysOnOwners = mutableSetOf<LifecycleOwner>()
    private var blackLightTimeoutJob: Job? = null

    var inDream: Boolean = false

    fun isBrightScreen(): StateFlow<Boolean> = _isBrightScreen.asStateFlow()

    fun getScreenBlackLightSatus(): Boolean = _isBrightScreen.value

    fun setScreenBlackLightSatus(isScreenOn: Boolean) {
        // No change: nothing is switched or notified, but staying on restarts the off timer.
        if (_isBrightScreen.value == isScreenOn) {
            if (isScreenOn) refreshScreenBlackLightTimeout()
            return
        }
        Logger.i(TAG, "setScreenBlackLightSatus $isScreenOn")
        // State and listeners change at once; the backlight switch itself runs later in the IO
        // scope, so listeners may run before it.
        _isBrightScreen.value = isScreenOn
        scope.launch {
            if (isScreenOn) turnScreenOnForBlackLight() else turnScreenOffForBlackLight()
        }
        screenBlackListeners.forEach { it.onStatusChange(isScreenOn) }
        // Going dark cancels any pending off timer.
        if (isScreenOn) refreshScreenBlackLightTimeout() else blackLightTimeoutJob?.cancel()
    }

    fun addScreenBlackListener(listener: ScreenBlackLightStatusListener) {
        if (!screenBlackListeners.contains(listener)) screenBlackListeners.add(listener)
    }

    /**
     * 重新开始息屏计时；常亮或"从不"时不计时
     */
    fun refreshScreenBlackLightTimeout() {
        // Any earlier timer is cancelled, even when no new one starts.
        blackLightTimeoutJob?.cancel()
        val autoLockTime = getLocalDisplayInfo().autoLockTime
        // An always-on owner or NEVER keeps the screen on with no timer.
        if (synchronized(alwaysOnOwners) { alwaysOnOwners.isNotEmpty() } || autoLockTime == DisplayAutoLockTime.NEVER.value) {
            return
        }
        blackLightTimeoutJob = scope.launch {
            // autoLockTime is in seconds: 60 waits 60000 ms.
            delay(autoLockTime * 1000L)
            setScreenBlackLightSatus(false)
        }
    }

    suspend fun turnScreenOn() {
        smatekManager?.setLcdBlackLight(true)
        mContext?.let {
            // The broadcast is limited to this app's own package.
            it.sendBroadcast(Intent(ConfigConstants.WAKE_UP_SCREEN_BROADCAST).setPackage(it.packageName))
        }
    }

    suspend fun turnScreenOff() {
        smatekManager?.setLcdBlackLight(false)
    }

    /**
     * 设置屏幕常亮，owner 销毁时自动取消
     */
    fun setScreenAlwaysOn(alwaysOn: Boolean, owner: LifecycleOwner) {
        if (alwaysOn) {
            // add returns false for an owner already held, so each owner gets one observer.
            val added = synchronized(alwaysOnOwners) { alwaysOnOwners.add(owner) }
            if (added) {
                // Lifecycle observers must be added on the main thread.
                scope.launch(Dispatchers.Main) {
                    owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {
                            setScreenAlwaysOn(false, owner)
                        }
                    })
                }
            }
            blackLightTimeoutJob?.cancel()
            // Sets the state directly; screenBlackListeners are not told.
            _isBrightScreen.value = true
            scope.launch { com.galrenex.common.setting_config.setScreenAlwaysOn() }
        } else {
            // Removing an absent owner is harmless; the timer restarts only once no owner remains.
            synchronized(alwaysOnOwners) { alwaysOnOwners.remove(owner) }
            refreshScreenBlackLightTimeout()
        }
    }

    //--------------- 声音 ---------------

    private var mediaPlayer: MediaPlayer? = null
    private var musicJob: Job? = null
    private var musicRelatedId: String? = null
    private var musicStopListener: OnMusicStopListener? = null
    private var dismissFloatingWindow: (() -> Unit)? = null

    /**
     * 播放 assets/<voiceType>/<voiceFileName>；playDuration 为空时不自动停止
     */
    fun startMusicPlay(
        context: Context,
        voiceType: String,
        voiceFileName: String,
        isInfinite: Boolean,
        volume: Int,
        playDuration: Long? = null,
        onMusicStopListener: OnMusicStopListener? = null,
        relatedId: String? = null,
        showFloatingWindow: Boolean = false
    ) {
        // Stops any current playback first, which also calls its stop listener.
        stopMusicPlay()
        musicRelatedId = relatedId
        musicStopListener = onMusicStopListener
        if (showFloatingWindow) {
            scope.launch(Dispatchers.Main) {
                dismissFloatingWindow = CommonUIDelegateManager.getDelegate()?.showMusicFloatingWindow(context, relatedId)
            }
        }
        musicJob = scope.launch {
            com.galrenex.common.setting_config.startMusicPlay(context, voiceType, voiceFileName, isInfinite, volume, playDuration)
        }
    }

    fun getMusicFileAndPlay(context: Context, type: String, name: String, isLoop: Boolean, volume: Int): Boolean {
        synchronized(this) {
            releasePlayer()
            return try {
                // Reads assets/music/<type>/<name>; a missing file lands in the catch and returns
                // false.
                val afd: AssetFileDescriptor = context.assets.openFd("music/$type/$name")
                val player = MediaPlayer()
                // The descriptor may be closed as soon as setDataSource returns.
                afd.use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                player.isLooping = isLoop
                // 0..100 onto the player's 0..1, e.g. 40 gives 0.4.
                val v = volume.coerceIn(0, 100) / 100f
                player.setVolume(v, v)
                // A looping player never completes, so only one-shot playback stops itself.
                if (!isLoop) player.setOnCompletionListener { stopMusicPlay() }
                player.prepare()
                player.start()
                // Kept only once start has succeeded.
                mediaPlayer = player
                true
            } catch (e: Exception) {
                Logger.e(TAG, "播放音乐失败 $type/$name: ${e.message}")
                false
            }
        }
    }

    /**
     * relatedId 不为空时只停止与之对应的播放
     */
    fun stopMusicPlay(relatedId: String? = null) {
        // A null relatedId stops whatever is playing.
        if (relatedId != null && relatedId != musicRelatedId) return
        musicJob?.cancel()
        musicJob = null
        synchronized(this) { releasePlayer() }
        // Fields are cleared before the listener runs, so a listener that starts new music keeps
        // its own state.
        val dismiss = dismissFloatingWindow
        dismissFloatingWindow = null
        dismiss?.let { scope.launch(Dispatchers.Main) { it() } }
        val listener = musicStopListener
        musicStopListener = null
        musicRelatedId = null
        listener?.onStopMusic()
    }

    private fun releasePlayer() {
        mediaPlayer?.let {
            try {
                // stop can throw in some player states; release runs regardless.
                if (it.isPlaying) it.stop()
            } catch (e: Exception) {
                Logger.e(TAG, "停止音乐失败: ${e.message}")
            }
            it.release()
        }
        mediaPlayer = null
    }

    //--------------- 音量 / 麦克风 ---------------

    /**
     * 系统媒体音量 0..100
     */
    var musicVolume: Int
        get() {
            val audioManager = mContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return 0
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Guards the division below against a zero maximum.
            if (max <= 0) return 0
            // Scaled to 0..100: level 7 of 15 gives 47.
            return (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max).roundToInt()
        }
        set(value) {
            val audioManager = mContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Back to stream levels: 50 with max 15 gives 7.5, rounded to 8; flag 0 shows no UI
            // and plays no sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (value.coerceIn(0, 100) * max / 100f).roundToInt(), 0)
        }

    fun getLocalVolumeInfo(): LocalVolumeInfo {
        val saved = CommonDataRepository.getLocalVolumeInfo()
        // Unset or unparsable settings give volume 100.
        if (saved.isEmpty()) return LocalVolumeInfo(volume = 100)
        return try {
            gson.fromJson(saved, LocalVolumeInfo::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, "[getLocalVolumeInfo] catch error: ${e.message}")
            LocalVolumeInfo(volume = 100)
        }
    }

    fun setLocalVolumeInfo(localVolumeInfo: LocalVolumeInfo) {
        CommonDataRepository.setLocalVolumeInfo(gson.toJson(localVolumeInfo))
    }

    val localVolumeInfoFlow: Flow<LocalVolumeInfo>
        get() = LocalVolumeInfoMappedFlow(CommonDataRepository.getLocalVolumeFlow())

    fun getMicrophoneMute(): Boolean = SecureConfigManager.getBoolean(ConfigConstants.MICROPHONE_MUTE, false)

    fun setMicrophoneMute(mute: Boolean) {
        // Saved even before initialize; the system mute is set only once a context exists.
        SecureConfigManager.putBoolean(ConfigConstants.MICROPHONE_MUTE, mute)
        (mContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.isMicrophoneMute = mute
    }

    fun getMicrophoneMuteFlow(): Flow<Boolean> = SecureConfigManager.getBooleanFlow(ConfigConstants.MICROPHONE_MUTE, false)

    //--------------- 地区 / 网络 ---------------

    fun getLocalRegionInfo(): LocalRegionInfo? {
        val saved = SecureConfigManager.getString(ConfigConstants.SYSTEM_COUNTYR_REGION, "")
        // An unset or unparsable region gives null.
        if (saved.isEmpty()) return null
        return try {
            gson.fromJson(saved, LocalRegionInfo::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, "[getLocalRegionInfo] catch error: ${e.message}")
            null
        }
    }

    fun setLocalRegionInfo(localRegionInfo: LocalRegionInfo?) {
        if (localRegionInfo == null) {
            // Null clears the stored region.
            SecureConfigManager.remove(ConfigConstants.SYSTEM_COUNTYR_REGION)
        } else {
            SecureConfigManager.putString(ConfigConstants.SYSTEM_COUNTYR_REGION, gson.toJson(localRegionInfo))
        }
    }

    /**
     * 云端区域：登录用户的区域，其次是所选地区，默认 "eu"
     */
    fun getRegion(context: Context): String {
        // Order: the user's region, then the chosen region, then "eu"; only a missing region falls
        // back.
        val userRegion = UserRepository.getInstance(context).getUserInfo()?.userRegion
        if (!userRegion.isNullOrEmpty()) return userRegion
        return getLocalRegionInfo()?.region ?: "eu"
    }

    fun getActiveIPv4(context: Context): String? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = manager.activeNetwork ?: return null
        val linkProperties = manager.getLinkProperties(activeNetwork) ?: return null
        // First IPv4 address of the active network; null when offline or when it has none.
        return linkProperties.linkAddresses.firstOrNull { it.address is Inet4Address }?.address?.hostAddress
    }

    fun isWifiConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork ?: return false) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    //--------------- 系统 ---------------

    fun rebootNsPro() {
        Logger.i(TAG, "rebootNsPro")
        smatekManager?.reboot()
    }

    /**
     * 恢复出厂设置
     */
    fun restoreNsPro() {
        Logger.i(TAG, "restoreNsPro")
        smatekManager?.eraseAllData()
    }

    fun launchProDevApp(context: Context) {
        try {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            Logger.e(TAG, "launchProDevApp failed: ${e.message}")
        }
    }

    /**
     * 摄氏度；读不到时为 0
     */
    fun getCpuTemperature(): Float {
        return try {
            val raw = File("/sys/class/thermal/thermal_zone0/temp").readText().trim().toFloat()
            // Values above 1000 are read as millidegrees: 45000 gives 45.0, while 45 stays 45.
            if (raw > 1000f) raw / 1000f else raw
        } catch (e: Exception) {
            0f
        }
    }

    /**
     * Baseline taken when this object is first loaded; the first call measures from then.
     */
    private var lastCpuTime = Process.getElapsedCpuTime()
    private var lastCpuRealtime = SystemClock.elapsedRealtime()

    /**
     * appCpuUsed：自上次调用以来本进程占用 CPU 的百分比
     */
    fun getSystemCpuInfo(): SystemCpuInfo {
        val cpuTime = Process.getElapsedCpuTime()
        val realtime = SystemClock.elapsedRealtime()
        // At least 1 ms, so two calls in the same millisecond do not divide by zero.
        val wall = (realtime - lastCpuRealtime).coerceAtLeast(1L)
        val cores = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
        // Spread over all cores: 500 ms of CPU in 1000 ms on 4 cores gives 12.5.
        val used = ((cpuTime - lastCpuTime) * 100f / (wall * cores)).coerceIn(0f, 100f)
        // Every call resets the window, so callers in two places shorten each other's.
        lastCpuTime = cpuTime
        lastCpuRealtime = realtime
        return SystemCpuInfo(getCpuTemperature(), used)
    }

    /**
     * 单位 MB
     */
    fun getSystemMemoryInfo(context: Context): SystemMemoryInfo {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val debugInfo = Debug.MemoryInfo()
        Debug.getMemoryInfo(debugInfo)
        // totalMem is in bytes, totalPss in KB: a totalPss of 204800 gives 200 MB.
        val mb = 1024f * 1024f
        return SystemMemoryInfo(
            systemTotal = memoryInfo.totalMem / mb,
            systemUsed = (memoryInfo.totalMem - memoryInfo.availMem) / mb,
            appUsed = debugInfo.totalPss / 1024f
        )
    }

    suspend fun getStorageInfo(): Map<String, String> = com.galrenex.common.setting_config.getStorageInfo()

    /**
     * 文件系统的总量与可用量
     */
    val fSInfo: Map<String, String>
        get() {
            val result = linkedMapOf<String, String>()
            for (path in listOf("/data", "/system", "/storage/emulated/0")) {
                // A path that cannot be read is left out of the result.
                try {
                    val statFs = StatFs(path)
                    result["$path total"] = bytesToReadable(statFs.totalBytes)
                    result["$path available"] = bytesToReadable(statFs.availableBytes)
                } catch (e: Exception) {
                    Logger.e(TAG, "读取文件系统失败: $path, ${e.message}")
                }
            }
            return result
        }

    /**
     * /proc/partitions 中的分区及其大小
     */
    val rawPartitions: Map<String, String>
        get() {
            val result = linkedMapOf<String, String>()
            try {
                // Skips the header line and the blank line after it.
                File("/proc/partitions").readLines().drop(2).forEach { line ->
                    val parts = line.trim().split(Regex("\\s+"))
                    if (parts.size == 4) {
                        // Sizes are in 1 KB blocks: 4194304 gives "4.00 GB"; a size that fails to
                        // parse ends the loop, keeping rows read so far.
                        result["/dev/block/${parts[3]}"] = bytesToReadable(parts[2].toLong() * 1024)
                    }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "读取分区失败: ${e.message}")
            }
            return result
        }

    fun bytesToReadable(bytes: Long): String {
        // Below 1024 prints whole bytes, e.g. "512 B"; 1536 gives "1.50 KB".
        if (bytes < 1024) return "$bytes B"
        val units = listOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var index = 0
        // Stops at TB: 2048 TB shows as "2048.00 TB".
        while (value >= 1024 && index < units.size - 1) {
            value /= 1024
            index++
        }
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(java.util.Locale.US, "%.2f %s", value, units[index])
    }

    fun getAppAvailableStorageBytes(context: Context): Long = StatFs(context.filesDir.absolutePath).availableBytes
}
