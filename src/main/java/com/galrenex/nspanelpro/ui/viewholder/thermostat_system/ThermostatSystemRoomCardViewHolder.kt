/*
 * Renders one thermostat room card in a RecyclerView list and keeps it current. bind subscribes to
 * the room's runtime status from the status manager, combined with the system exec status for
 * virtual-switch rooms. Each emission is stored in latestStatus and sent to updateUI, which picks
 * one of four renderings. A second coroutine rewrites the "updated … ago" text every minute from
 * latestStatus. Clicking the card opens the edit screen for an INVALID room and the room details
 * otherwise, and cleanup cancels both coroutines when the holder is released.
 */
package com.galrenex.nspanelpro.ui.viewholder.thermostat_system

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.RoomStatus
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.WorkState
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.details.thermostat.ThermostatSystemRoomActivity
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.galrenex.nspanelpro.utils.ThermostatSystemTempUtil
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The Context passed in loads drawables and strings, fetches the status manager and launches
 * activities from the click handler.
 */
class ThermostatSystemRoomCardViewHolder(
    itemView: View,
    private val context: Context
) : RecyclerView.ViewHolder(itemView) {

    companion object {
        private const val TAG = "ThermostatSystemRoomCardViewHolder"
    }

    // 房间卡颜色资源
    private val activeDrawable: Drawable? by lazy { ContextCompat.getDrawable(context, R.drawable.bg_romm_active) }
    /**
     * Each drawable is loaded on first use and reused on later binds of this holder;
     * offlineDrawable serves the fault, invalid and offline renderings alike.
     */
    private val offlineDrawable: Drawable? by lazy { ContextCompat.getDrawable(context, R.drawable.bg_room_offline) }
    private val onlineDrawable: Drawable? by lazy { ContextCompat.getDrawable(context, R.drawable.bg_room_online) }

    // 房间卡UI
    private val tvRoomName: TextView = itemView.findViewById(R.id.tvRoomName)
    private val ivRoomStatus: ImageView = itemView.findViewById(R.id.ivRoomStatus)
    private val retryingBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.retryingBar)
    private val tvTargetDesc: TextView = itemView.findViewById(R.id.tvTargetDesc)
    private val tvRoomStatus: TextView = itemView.findViewById(R.id.tvRoomStatus)
    private val tvSyncTimeDesc: TextView = itemView.findViewById(R.id.tvSyncTimeDesc)

    /**
     * Fetched once per holder for the observers; the click handler asks getInstance again at click
     * time.
     */
    private val statusManager = ThermostatSystemStatusManager.getInstance(context)

    // Job 引用，用于 ViewHolder 回收时取消观察
    private var observeJob: Job? = null
    /**
     * Both jobs run in the lifecycleOwner's lifecycleScope, so they also end with that owner,
     * besides the explicit cancels in bind and cleanup.
     */
    private var timeUpdateJob: Job? = null

    // 保存最新的状态以便定时更新
    private var latestStatus: ThermostatRoomRuntimeStatus? = null

    /**
     * 绑定房间卡
     * 订阅 ThermostatRoomRuntimeStatus
     * 更新UI
     */
    fun bind(room: ThermostatRoomEntity, lifecycleOwner: LifecycleOwner) {
        // 取消之前的观察
        observeJob?.cancel()
        // Cancelling first matters on rebind: without it a holder reused for another room would
        // keep the old collectors, and both would write into the same views.
        timeUpdateJob?.cancel()

        // The listener is replaced on every bind, so it captures the room currently shown rather
        // than a previous one.
        itemView.setOnClickListener {
            lifecycleOwner.lifecycleScope.launch {
                // 验证 PIN 码
                if (!PinCodeHelper.pinCodeUnlockedHandle(context)) return@launch
                // 获取最新状态
                val roomRuntimeStatus = ThermostatSystemStatusManager.getInstance(context).getRoomRuntimeStatus(room.id)
                // The status is read fresh at click time rather than from latestStatus; a null
                // status is not INVALID, so it falls through to the details screen.
                if (roomRuntimeStatus?.status == RoomStatus.INVALID) {
                    Logger.d(TAG, "房间异常，前往编辑页")
                    ThermostatSystemEditActivity.launchForEditRoom(context, room.systemId, room.id)
                    return@launch
                }
                ThermostatSystemRoomActivity.launch(context, room.id)
                Logger.d(TAG, "Room card clicked: ${room.id}")
            }
        }

        // 启动新的观察协程
        observeJob = lifecycleOwner.lifecycleScope.launch {
            // 设置房间名称
            tvRoomName.text = room.name

            // 如果房间类型是虚拟开关类型
            if (room.type == ThermostatRoomType.SensorVirtualSwitch) {
                // 虚拟开关类型的房间 需要根据总开关房间卡变更
                val roomStatusFlow = statusManager.observeRoomRuntimeStatus(room.id)
                // combine emits only after both flows have produced a value, then on each update
                // of either, and collectLatest drops an unfinished block when a newer pair
                // arrives; the card's on state follows the system's isOn, not the room's.
                val systemStatusFlow = statusManager.observeSystemExecStatus(room.systemId)
                combine(roomStatusFlow, systemStatusFlow) { status, systemStatue ->
                    status to systemStatue
                }.collectLatest { (status, systemStatue) ->
                    Log.d(TAG, "房间： ${room.name} 状态： $status, 系统开关： ${systemStatue.isOn}")
                    // Kept so the minute timer can recompute the sync text without a new emission.
                    latestStatus = status
                    // 更新房间状态UI（使用 SystemExecStatus 的 isOn）
                    updateUI(status, systemStatue.isOn)
                }
            } else {
                // 观察房间运行状态
                statusManager.observeRoomRuntimeStatus(room.id)
                    .collectLatest { status ->
                        Log.d(TAG, "房间： ${room.name} 状态： $status")
                        // 保存最新状态
                        latestStatus = status
                        // 更新房间状态UI
                        val isOn = if (room.type == ThermostatRoomType.SensorSwitch) {
                            // A SensorSwitch room is on by its own isOn flag.
                            status.isOn
                        } else {
                            // Other rooms count as on only while the TRV is HEATING, so an idle
                            // TRV room shows the plain online background even when status.isOn is
                            // true.
                            status.trvWorkState == WorkState.HEATING
                        }
                        updateUI(status, isOn)
                    }
            }
        }

        // 启动定时更新协程，每分钟更新一次同步时间文字
        timeUpdateJob = lifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                // The first refresh comes one minute after bind; only ONLINE statuses are
                // refreshed, and a null lastTempUpdateTime leaves the text as it was.
                delay(60 * 1000) // 延迟一分钟
                // 重新计算并更新同步时间文字（使用最新状态）
                latestStatus?.let { status ->
                    if (status.status == RoomStatus.ONLINE) {
                        status.lastTempUpdateTime?.let { updateSyncTimeDisplay(it) }
                    }
                }
            }
        }
    }

    /**
     * 根据传入值更新UI
     */
    private fun updateUI(status: ThermostatRoomRuntimeStatus, systemIsOn: Boolean? = null) {
        // The order is the priority: a TRV fault wins over any room status, so a faulted but
        // ONLINE room still shows the fault text, and a status matching none of these branches
        // leaves the views untouched.
        if (status.trvFault != null) {
            updateTRVFaultUI()
        } else if (status.status == RoomStatus.INVALID) {
            updateInvalidUI()
        } else if (status.status == RoomStatus.OFFLINE) {
            updateOfflineUI()
        } else if (status.status == RoomStatus.ONLINE) {
            updateOnlineUI(status, systemIsOn)
        }
    }

    /**
     * TRV设备故障只需要显示 Card 背景变为深灰，房间状态变为故障
     */
    private fun updateTRVFaultUI() {
        itemView.background = offlineDrawable
        tvRoomStatus.text = context.getString(R.string.THERMOSTAT_TRV_FAULT)
        // Alpha 0 hides the mode icon but keeps its layout space, unlike GONE.
        ivRoomStatus.alpha = 0f
        tvTargetDesc.visibility = View.GONE
        tvSyncTimeDesc.visibility = View.GONE
    }

    /**
     * 更新异常状态的UI
     * 隐藏所有卡片内容，显示故障状态
     */
    private fun updateInvalidUI() {
        itemView.background = offlineDrawable
        tvRoomStatus.text = context.getString(R.string.THERMOSTAT_FAULT)
        ivRoomStatus.alpha = 0f
        tvTargetDesc.visibility = View.GONE
        tvSyncTimeDesc.visibility = View.GONE
        retryingBar.visibility = View.GONE
    }

    /**
     * 更新离线状态的UI
     * 显示离线状态的背景和文字
     */
    private fun updateOfflineUI() {
        itemView.background = offlineDrawable
        tvRoomStatus.text = context.getString(R.string.THERMOSTAT_OFFLINE)
        ivRoomStatus.alpha = 0f
        tvTargetDesc.visibility = View.GONE
        tvSyncTimeDesc.visibility = View.GONE
        retryingBar.visibility = View.GONE
    }

    /**
     * 更新在线状态的UI
     * 更新目标温度、温度单位、同步时间等信息
     */
    private fun updateOnlineUI(status: ThermostatRoomRuntimeStatus, systemIsOn: Boolean? = null) {
        // 有效状态（在线）
        val isOn = systemIsOn ?: status.isOn
        // systemIsOn comes from bind as a non-null value; status.isOn is used only when a caller
        // passes null.
        val bgRes = if (isOn) activeDrawable else onlineDrawable
        itemView.background = bgRes
        var statusIconRes: Int? = null
        // Boost outranks the mode, and ControlMode.OFF without boost leaves the icon null and
        // hidden; for example, boost true with mode AUTO and isOn false gives
        // thermostat_boost_off.
        if (status.isBoostMode && isOn) {
            statusIconRes = R.drawable.thermostat_boost_on
        } else if (status.isBoostMode && !isOn) {
            statusIconRes = R.drawable.thermostat_boost_off
        } else if (status.mode == ControlMode.AUTO && isOn) {
            statusIconRes = R.drawable.thermostat_auto_on
        } else if (status.mode == ControlMode.AUTO && !isOn) {
            statusIconRes = R.drawable.thermostat_auto_off
        } else if (status.mode == ControlMode.MANUAL && isOn) {
            statusIconRes = R.drawable.thermostat_manual_on
        } else if (status.mode == ControlMode.MANUAL && !isOn) {
            statusIconRes = R.drawable.thermostat_manual_off
        }

        // 隐藏/显示左上角模式图标
        if (statusIconRes != null) {
            ivRoomStatus.alpha = 1f
            ivRoomStatus.setImageResource(statusIconRes)
        } else {
            ivRoomStatus.alpha = 0f
        }

        // 隐藏/显示等待动画
        if (status.isRetrying) {
            // Retrying overrides the icon just set, showing the spinner in its place; when not
            // retrying, the alpha set above stays as it is.
            ivRoomStatus.alpha = 0f
            retryingBar.visibility = View.VISIBLE
        } else {
            retryingBar.visibility = View.GONE
        }

        // 目标温度显示
        status.targetTemp?.let { targetTemp ->
            if (status.trvWorkState != WorkState.HEATING && !status.isOn) {
                // 维持在 X°
                tvTargetDesc.text = context.getString(R.string.THERMOSTAT_HOLD_AT_TEMP, formatTemperature(status.temperatureUnit, targetTemp))
            } else {
                // 加热到 X°
                tvTargetDesc.text = context.getString(R.string.THERMOSTAT_HEATING_TO_TEMP, formatTemperature(status.temperatureUnit, targetTemp))
            }
            // Reaching here means targetTemp is non-null. The hold-at wording is chosen only when
            // the TRV is not HEATING and status.isOn is false, and it reads the room's own isOn
            // even for virtual-switch rooms.
            tvTargetDesc.visibility = View.VISIBLE
        } ?: run {
            // A null target temperature hides the line.
            tvTargetDesc.visibility = View.GONE
        }

        // OFF without boost shows the off text even when a current temperature is known. For
        // example, mode OFF, boost true and currentTemp 21.5 instead show the formatted 21.5 in
        // the status unit.
        val roomText = if (status.mode == ControlMode.OFF && !status.isBoostMode) {
            // 已关闭
            context.getString(R.string.THERMOSTAT_OFF)
        } else if (status.currentTemp != null) {
            // 当前温度
            formatTemperature(status.temperatureUnit, status.currentTemp!!)
        } else {
            // 已开启
            context.getString(R.string.THERMOSTAT_ON)
        }
        tvRoomStatus.text = roomText
        // The color is set back to white on each online render.
        tvRoomStatus.setTextColor(Color.WHITE)

        // A null timestamp hides the sync text instead of showing a stale value.
        updateSyncTimeDisplay(status.lastTempUpdateTime)
    }

    /**
     * 根据温度单位格式化温度（不带符号，带单位）
     * @param unit 温度单位
     * @param tempC 温度值（摄氏度）
     * @return 格式化后的温度字符串，例如 "25.0 ℃" 或 "77.0 ℉"
     */
    private fun formatTemperature(temperatureUnit: TemperatureUnit?, tempC: Float): String {
        // The input is always Celsius; the unit only picks the converted value and the symbol.
        // A status without a unit is shown in Celsius, as anywhere a unit is not Fahrenheit.
        val unit = temperatureUnit ?: TemperatureUnit.Celsius
        // The numeric text comes from ThermostatSystemTempUtil, given the Celsius value and the
        // chosen unit; only the appended symbol is decided here.
        val tempStr = ThermostatSystemTempUtil.getTemperatureBySlots(tempC, unit)
        return if (unit == TemperatureUnit.Fahrenheit) {
            "$tempStr ℉"
        } else {
            "$tempStr ℃"
        }
    }

    /**
     * 更新同步时间显示
     * 如果 lastTempUpdateTime 为 null，隐藏同步时间文本
     * 否则计算时间差并更新文本
     */
    private fun updateSyncTimeDisplay(lastTempUpdateTime: Long?) {
        if (lastTempUpdateTime != null) {
            // The timestamp is compared with the wall clock in milliseconds, so the shown age
            // grows between emissions only through the minute timer.
            val diffMs = System.currentTimeMillis() - lastTempUpdateTime
            tvSyncTimeDesc.text = formatDuration(diffMs)
            tvSyncTimeDesc.visibility = View.VISIBLE
        } else {
            tvSyncTimeDesc.visibility = View.GONE
        }
    }

    /**
     * 格式化时间差（毫秒）为可读字符串
     * 小于一个小时显示分钟（min），大于等于一个小时显示小时（hrs）
     */
    private fun formatDuration(durationMs: Long): String {
        // Integer division truncates: 3,599,999 ms gives 3599 s and "59 min", 5,400,000 ms gives
        // "1 hrs", and 7,200,000 ms gives "2 hrs".
        val seconds = durationMs / 1000
        val timeStr = when {
            seconds < 3600 -> {  // 小于一个小时
                val mins = seconds / 60
                "$mins min"
            }
            else -> {  // 大于等于一个小时
                val hrs = seconds / 3600
                "$hrs hrs"
            }
        }
        // Both minute and hour text go into the same string resource as its argument.
        return context.getString(R.string.THERMOSTAT_UPDATED_MIN_AGO, timeStr)
    }

    /**
     * 清理资源，取消所有协程
     */
    fun cleanup() {
        // The click listener stays set; only the coroutines and the cached status are released, so
        // a pending timer tick cannot render a stale room.
        observeJob?.cancel()
        observeJob = null
        timeUpdateJob?.cancel()
        timeUpdateJob = null
        latestStatus = null
    }
}
