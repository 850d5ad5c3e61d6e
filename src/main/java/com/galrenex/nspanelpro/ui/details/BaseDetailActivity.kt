/*
 * Base class for device detail screens that reads the device, family and auto-close settings from
 * the launching Intent in onCreate, then builds the top header and keeps it in step with the
 * device. setupHeader starts coroutines that watch the device repository for name and family
 * changes. It also combines an optional custom icon type with the online status to pick the header
 * icon, and a nested switch-state collection redraws that icon with the real on/off state. The
 * observer jobs are kept in fields so they can be cancelled before a restart and in onDestroy.
 * changeDeviceStatusWithErrorHandle refuses commands while the device is not fully online and
 * routes failure codes to the error manager.
 */
package com.galrenex.nspanelpro.ui.details

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 *
 * 设备详情页面基类
 */
abstract class BaseDetailActivity : BaseActivity() {

    /** 设备名称观察任务（用于取消监听） */
    private var nameJob: Job? = null

    /** 设备图标观察任务（用于取消监听） */
    private var iconJob: Job? = null

    /** 设备开关状态观察任务（用于取消监听） */
    internal var switchJob: Job? = null

    /** 设备ID（从Intent传递） */
    lateinit var deviceId: String
        protected set

    /** 设备产品ID */
    var uiid: Int = 0
        protected set

    /** 设备名称 */
    lateinit var deviceName: String
        protected set

    /** 家庭ID（从Intent传递，用于获取家庭名称） */
    protected lateinit var familyId: String

    /** 家庭名称（从Intent传递，用于顶部栏显示） */
    protected lateinit var familyName: String

    /**
     * 功能页面停留时间
     */
    protected var duration: Long = -1L

    /** 顶部状态栏 */
    lateinit var detailHeader: DetailHeaderView

    /**
     * Only the device id and uiid keys are shared constants; deviceName, familyId, familyName and
     * duration are read with literal keys in initIntentData.
     */
    companion object {
        private const val TAG = "BaseDetailActivity"
        const val EXTRA_DEVICE_ID = "deviceId"
        const val EXTRA_UI_ID = "uiId"
    }

    /**
     * initIntentData must run before setupHeader, because the header code reads the lateinit
     * fields deviceId, deviceName and familyName that it fills.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 获取Intent传递的数据
        initIntentData()

        // 设置顶部导航栏
        setupHeader()
        // 自动关闭
        scheduleClose()
    }

    /**
     * 从Intent中获取设备信息
     */
    private fun initIntentData() {
        // A missing extra becomes an empty string, so every lateinit field is initialised even for
        // an incomplete Intent; uiid falls back to 0 and duration to -1.
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        uiid = intent.getIntExtra(EXTRA_UI_ID, 0)
        deviceName = intent.getStringExtra("deviceName") ?: ""
        familyId = intent.getStringExtra("familyId") ?: ""
        familyName = intent.getStringExtra("familyName") ?: ""
        duration = intent.getLongExtra("duration", -1)
    }

    /**
     * A duration of exactly -1 disables auto-close. With 30000 the screen finishes after 30 s
     * unless it is already closing. Because delay returns at once for non-positive values, any
     * other negative value closes the screen immediately. The coroutine lives in lifecycleScope,
     * so it stops if the activity is destroyed first.
     */
    private fun scheduleClose() {
        Logger.i(TAG, "计划 $duration 毫秒后自动关闭")
        if (duration != -1L) {
            lifecycleScope.launch {
                delay(duration)
                if (!isFinishing && !isDestroyed) {
                    finish() // 自动关闭
                }
            }
        }
    }

    /**
     * 设置顶部导航栏
     */
    protected fun setupHeader() {
        detailHeader = findViewById(R.id.detailHeaderView)
        // An empty family name triggers an asynchronous lookup by familyId, and the header is
        // filled in when it returns. An unknown family leaves it empty, and observeDeviceName may
        // also overwrite the same field later.
        if (familyName.isEmpty()) {
            lifecycleScope.launch {
                familyName = FamilyInfoRepository.getInstance(this@BaseDetailActivity)
                    .getFamilyById(familyId)?.name ?: ""
                detailHeader.setFamilyName(familyName)
            }
        } else {
            detailHeader.setFamilyName(familyName)
        }

        detailHeader.setOnRightButtonClickListener {
            finish() // 关闭当前activity
        }

        // 设置设备名称（从Intent获取）
        detailHeader.setName(deviceName)
        // The Intent name stays on screen until the repository flow emits, after which the
        // observers take over.
        observeDeviceName()
        observeDeviceIcon()
    }

    /**
     * 监听设备名称变化，实时更新顶部导航栏
     */
    private fun observeDeviceName() {
        // 取消之前的监听任务
        nameJob?.cancel()

        // collectLatest drops the work for an older emission when a newer one arrives. A null
        // device is ignored, so the last known names stay on screen, and each name is only pushed
        // to the header when it differs from the stored value.
        nameJob = this@BaseDetailActivity.lifecycleScope.launch {
            val deviceRepository = DeviceRepository.getInstance(this@BaseDetailActivity)
            deviceRepository.getDeviceFlowById(deviceId).collectLatest { device ->
                if (device != null) {
                    // 仅在名称变化时更新UI
                    if (device.name != deviceName) {
                        this@BaseDetailActivity.deviceName = device.name
                        detailHeader.setName(deviceName)
                    }
                    // 仅在家庭名称变化时更新UI
                    if (device.familyName != null && this@BaseDetailActivity.familyName != device.familyName) {
                        this@BaseDetailActivity.familyName = device.familyName!!
                        detailHeader.setFamilyName(this@BaseDetailActivity.familyName)
                    }
                }
            }
        }
    }

    /**
     * 监听设备图标变化，实时更新顶部导航栏
     */
    open fun observeDeviceIcon() {
        // 取消之前的监听任务
        iconJob?.cancel()
        // switchJob is launched as a child of iconJob, but it is also cancelled explicitly so that
        // calling this again never leaves an old switch collector drawing icons.
        switchJob?.cancel()

        iconJob = this@BaseDetailActivity.lifecycleScope.launch {

            // 是否为经典布局主题
            val isClassicTheme = ThemeRepository.isClassicLayout(ThemeRepository.theme)

            // 定制图标化设备图标获取逻辑
            val customDeviceIconFlow = if (UIIDConfig.getSupportCustomDeviceIconDevice(uiid)) {
                // The tag value is kept only if it is a Number; anything else becomes null and
                // falls back to the uiid-based icon. distinctUntilChanged stops other device field
                // changes from redrawing the icon.
                DeviceRepository.getInstance(this@BaseDetailActivity)
                    .getDeviceFlowById(deviceId).map { it?.tags?.get("deviceIconType") as? Number }
                    .distinctUntilChanged()
            } else {
                // flowOf(null) emits once and completes, and combine then keeps reusing that null
                // with every online status change.
                flowOf(null)
            }

            val onlineFlow = DeviceStatusManager.observeAllOnlineStatus(deviceId)
            val protocol = UIIDCommonConfig.createProtocol(uiid)

            // combine emits nothing until both flows have produced a value; after that, any change
            // in either flow produces a new pair.
            combine(customDeviceIconFlow, onlineFlow) { iconType, onlineStatus ->
                Pair(iconType, onlineStatus)
            }.collectLatest { (iconType, onlineStatus) ->
                Log.d(TAG, "observeDeviceIcon: $onlineStatus")
                // 先用默认开关状态为true更新UI
                updateDeviceIcon(onlineStatus, iconType, isClassicTheme)
                // collectLatest cancels only its own block, not switchJob, which belongs to the
                // outer scope. It is therefore cancelled here before a collector is started for
                // the new online status.
                switchJob?.cancel()
                // Protocols that are not SwitchFunction keep the icon drawn with the default
                // switch state of true.
                if (protocol is SwitchFunction) {
                    switchJob = this.launch {
                        val switchFlow = protocol.getSwitchFlow(onlineStatus, deviceId)
                        // If getSwitchFlow returns null, the icon stays as drawn with the default
                        // on state.
                        switchFlow?.collectLatest { switchStatus ->
                            updateDeviceIcon(
                                onlineStatus,
                                iconType,
                                isClassicTheme,
                                parseSwitchStatus(switchStatus)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A String is on only when it equals "on", and a Boolean is used as is. A list is on only if
     * every channel is on, so an empty list is off. A list such as ["on"] of plain strings is off,
     * because string elements fall to the else branch. Null or any other type counts as on, and
     * any exception yields off.
     */
    internal fun parseSwitchStatus(switchStatus: Any?): Boolean {
        var currentSwitch: Boolean
        try {
            when (switchStatus) {
                is String -> {
                    currentSwitch = switchStatus == "on"
                }

                is Boolean -> {
                    currentSwitch = switchStatus
                }

                is List<*> -> {
                    // 检查列表是否为空
                    if (switchStatus.isNotEmpty()) {
                        // 检查是否所有通道都是开启状态
                        val allChannelsOn = switchStatus.all { channel ->
                            when (channel) {
                                is MultiSwitchFunction.SwitchChannel -> {
                                    // This assignment is always overwritten by the all() result at
                                    // the following assignment, so only the returned value
                                    // matters.
                                    currentSwitch = channel.switch == "on"
                                    return@all currentSwitch
                                }

                                is Map<*, *> -> {
                                    channel["switch"] == "on"
                                }

                                else -> {
                                    false
                                }
                            }
                        }
                        currentSwitch = allChannelsOn
                    } else {
                        // 空列表默认关闭状态
                        currentSwitch = false
                    }

                }

                else -> {
                    currentSwitch = true
                }
            }
        } catch (e: Exception) {
            currentSwitch = false
        }
        return currentSwitch
    }

    internal fun updateDeviceIcon(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        iconType: Number?,
        isClassicTheme: Boolean,
        switchStatus: Boolean = true
    ) {
        // Every status other than Offline, including partial or unknown states, is drawn as
        // online.
        val isOnline = onlineStatus != DeviceStatusManager.OnlineStatus.Offline
        Logger.d(TAG, "iconType: $iconType, isOnline:$isOnline switchStatus:$switchStatus")
        // A custom icon type takes precedence over the uiid and deviceId lookup, and each path
        // then picks the classic or simple icon set by theme.
        val iconResId = if (iconType != null) {
            if (isClassicTheme) {
                ImageResProvider.getIconOfDeviceIconType(iconType, isOnline, switchStatus)
            } else {
                ImageResProvider.getSimpleIconOfDeviceIconType(
                    iconType, isOnline, switchStatus
                )
            }
        } else {
            if (isClassicTheme) {
                ImageResProvider.getDeviceIconResId(uiid, deviceId, isOnline, switchStatus)
            } else {
                ImageResProvider.getSimpleDeviceIconResId(
                    uiid, deviceId, isOnline, switchStatus
                )
            }
        }
        detailHeader.setIcon(iconResId)
    }

    /**
     * 带错误拦截的修改设备状态
     * 在调用changeDeviceStatus之前检查设备是否都已经上线
     * 如果没有则会拦截错误提示，直接返回
     * @param context 上下文
     * @param deviceid 设备id
     * @param newStatus 待修改的内容
     */
    suspend fun changeDeviceStatusWithErrorHandle(
        context: Context,
        deviceId: String,
        params: Map<String, Any?>
    ): Int? {
        // The result is null when the call is blocked for an offline device or throws; otherwise
        // it is the returned code, with 0 meaning success. Nonzero codes are shown through the
        // error manager and still returned to the caller.
        return try {
            if (!DeviceStatusManager.isDeviceAllOnline(deviceId)) {
                OperatorErrorManager.interceptResponse(
                    this,
                    OperatorUtil.DEVICE_IS_OFFLINE
                )
                // Returning here skips changeDeviceStatus entirely, so no command is sent to a
                // device that is not fully online.
                return null
            }
            val errorCode =
                OperatorUtil.changeDeviceStatus(context, deviceId, params)
            if (errorCode != 0) {
                OperatorErrorManager.interceptResponse(this, errorCode)
            }
            errorCode
        } catch (e: Exception) {
            Log.e("changeDeviceStatusWithErrorHandle", "changeDeviceStatus error: $e")
            // Any exception is shown to the user as the fixed code 4007 instead of the exception's
            // own message.
            OperatorErrorManager.interceptResponse(this, 4007)
            null
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // 取消设备名称监听任务
        nameJob?.cancel()
        nameJob = null

        // 取消设备图标监听任务
        iconJob?.cancel()
        iconJob = null

        // switchJob would also end with iconJob as its parent, but it is cancelled and cleared
        // here too so no field keeps a reference to a finished job.
        switchJob?.cancel()
        switchJob = null
    }
}
