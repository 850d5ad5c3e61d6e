/*
 * Keeps the ordered list of thermostat control items for the page and the currently selected item,
 * both exposed as StateFlows. After init, a background coroutine watches the device repository for
 * devices with uiId 7017. Each time their set of id and name pairs changes, it reconciles
 * deviceControls: gone ids are removed, new or renamed ones are added, and the tcList panel may be
 * requested. Every list change ends in updateSortedControls, which publishes temp controls first
 * and then device controls ordered by timestamp. init must be called once for device tracking to
 * start.
 */
package com.galrenex.nspanelpro.ui.manager

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.thermostat.TempControl
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.json.JSONObject

private const val TAG = "ThermostatViewHolderManager"

/**
 * 统一管理 页面的UI显示
 */
object ThermostatViewHolderManager {
    /**
     * Makes a second init call log an error and return without starting another collector.
     */
    private var initialized = false
    /**
     * Replaced as a whole by addTempControlsBatch and always placed ahead of device controls in
     * sortedControls.
     */
    private val tempControls = mutableListOf<TempControlItem>()
    /**
     * Holds one entry per device id, because addDeviceControl replaces a matching id instead of
     * appending a duplicate.
     */
    internal val deviceControls = mutableListOf<DeviceControlItem>()

    // 排序后的控制项列表状态流
    private val _sortedControls = MutableStateFlow<List<ControlItem>>(emptyList())
    val sortedControls = _sortedControls.asStateFlow()

    // 当前控制项状态
    private val _currentControlItem = MutableStateFlow<ControlItem?>(null)
    /**
     * Set only through setCurrentControlItem. removeDeviceControlsByIds moves it to the first
     * sorted item when the selected item is removed.
     */
    val currentControlItem = _currentControlItem.asStateFlow()

    fun init(context: Context) {
        if (initialized) {
            Logger.e("ThermostatViewHolderManager", "ThermostatViewHolderManager 已经初始化，请勿重复初始化")
            return
        }
        initialized = true

        // The scope is local and nothing here cancels it. The SupervisorJob keeps a child failure
        // from cancelling the scope itself.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope.launch {
            try {
                // Keeps monitored devices only, then drops emissions whose set of (deviceId, name)
                // pairs equals the previous one. A list whose only change is another field of
                // device A named Hall is skipped, while renaming A to Bedroom passes.
                // collectLatest cancels an unfinished reconciliation when a newer list arrives.
                DeviceRepository.getInstance(context)

                    .getAllDevicesFlow()
                    .map { devices -> devices.filter { shouldMonitorDevice(it) } }
                    .distinctUntilChanged { old, new ->
                        old.map { it.deviceId to it.name }.toSet() == new.map { it.deviceId to it.name }.toSet()
                    }
                    .collectLatest { devices ->
                        Log.d("ThermostatViewHolderManager", "设备列表发生变化，设备数量: ${devices.size}")
                        handleDeviceStateChange(devices)
                    }
            } catch (e: Exception) {
                // The exception ends the flow collection and is only logged, so device changes
                // stop being tracked from then on.
                try {
                    Log.e("ThermostatViewHolderManager", "初始化设备监听失败", e)
                } catch (e: Exception) {
                    Log.e("Application", "初始化设备监听失败", e)
                }
            }
        }
    }

    // 判断设备是否需要监听
    internal fun shouldMonitorDevice(device: DeviceEntity): Boolean {
        // 只监听温控器设备
        return device.uiId == 7017
    }

    /**
     * Upserts by id. A matching item is replaced in place with the given timestamp; otherwise the
     * item is appended. Then the list is republished. With the default timestamp, a replaced item
     * becomes the newest and sorts last among device controls.
     */
    fun addDeviceControl(control: DeviceControl, timestamp: Long = System.currentTimeMillis()) {
        val existingIndex = deviceControls.indexOfFirst { it.id == control.id }
        if (existingIndex != -1) {
            deviceControls[existingIndex] = DeviceControlItem(control, timestamp)
            Log.d("ThermostatViewHolderManager", "更新已存在的温控器: ${control.name} (${control.id})")
        } else {
            deviceControls.add(DeviceControlItem(control, timestamp))
            Log.d("ThermostatViewHolderManager", "添加新温控器: ${control.name} (${control.id})")
        }
        updateSortedControls()
    }

    /**
     * Removes every device item whose id is in ids, on IO and while holding the deviceControls
     * lock, and returns how many were removed. For ids {a, b} with only a present, the result is
     * 1. If the current item was removed and items remain, the first sorted item becomes current;
     * otherwise the current item is left unchanged.
     */
    internal suspend fun removeDeviceControlsByIds(ids: Set<String>): Int {
        return withContext(Dispatchers.IO) {

            synchronized(deviceControls) {

                val current = getCurrentControl()
                val hasCurrent = ids.contains(current?.id)


                val originalSize = deviceControls.size
                deviceControls.removeAll { it.id in ids }
                val removedCount = originalSize - deviceControls.size

                if (removedCount > 0) {
                    updateSortedControls()


                    getSortedControls().also {

                        if (hasCurrent && it.isNotEmpty()) {
                            setCurrentControlItem(it.first())
                        }

                    }

                    Log.d("ThermostatViewHolderManager", "成功删除 $removedCount 个设备")

                }

                removedCount

            }

        }

    }

    /**
     * All new items share one timestamp. An empty list clears the temp controls and republishes.
     */
    fun addTempControlsBatch(items: List<TempControl>) {

        val currentTime = System.currentTimeMillis()
        tempControls.clear()
        tempControls.addAll(items.map { TempControlItem(it, currentTime) })
        updateSortedControls()

    }

    /**
     * Temp controls keep their insertion order. Device controls are sorted by ascending timestamp,
     * and sortedBy is stable for equal values. For example, temp [t1] with devices stamped 30 and
     * 10 gives [t1, d10, d30].
     */
    internal fun updateSortedControls() {

        val sorted = deviceControls.sortedBy { it.timestamp }

        _sortedControls.value = tempControls + sorted

    }

    fun getSortedControlsFlows(): Flow<List<ControlItem>> {

        return sortedControls

    }

    /**
     * Returns the current snapshot; use getSortedControlsFlows to observe later changes.
     */
    fun getSortedControls(): List<ControlItem> {

        return sortedControls.value

    }

    fun getCurrentControlItemFlow(): Flow<ControlItem?> {

        return currentControlItem

    }

    fun setCurrentControlItem(controlItem: ControlItem) {
        _currentControlItem.value = controlItem

    }

    fun getCurrentControl(): ControlItem? {

        return currentControlItem.value

    }

    /**
     * 统一上报方法：根据设备ID通过webSocket上报分屏数据
     * */
    private suspend fun updateThermostatToShowablePanel(newShowablePanel: List<String>): JSONObject? {

        // Any exception yields null. Null is also returned when no WebSocket service is available.
        return try {
            Logger.d("ThermostatViewHolderManager", "上报分屏数据 showablePannels: $newShowablePanel")
            // Sends the list under the showablePannels key as an Update for this device's id. The
            // caller counts a reply whose error field equals 0 as success.
            val res =
                ServiceManager.webSocketService?.reportDeviceMessage(
                    StaticDataManager.getDeviceID(),
                    IWebSocketService.ReportType.Update,
                    mapOf("showablePannels" to newShowablePanel)
                )
            Logger.d("ThermostatViewHolderManager", "上报分屏数据 res > $res")

            res

        } catch (e: Exception) {

            Logger.e("ThermostatViewHolderManager", "上报分屏数据 失败 ${e.message}")

            null

        }
    }

    /**
     * Reconciles deviceControls with the latest monitored devices on the IO dispatcher. With
     * current ids {a, b} and devices {b renamed, c}, a is removed, then b is replaced and c is
     * added.
     */
    internal suspend fun handleDeviceStateChange(devices: List<DeviceEntity>) {

        withContext(Dispatchers.IO) {

            Log.d("ThermostatViewHolderManager", "设备状态变化，设备数量: ${devices.size}")

            // 添加温控器到分屏
            if (getSortedControls().isEmpty() && devices.isNotEmpty()) {
                // Runs before reconciliation, so when tcList is not yet showable the rest waits
                // about a second.
                handleAddTCSplitScreen()
            }


            // Taken before any removal, so ids missing here count as new; renamed ids are picked
            // up by shouldUpdateDevice.
            val currentIds = deviceControls.map { it.id }.toSet()
            val newIds = devices.map { it.deviceId }.toSet()
            val toRemove = currentIds - newIds

            // 先处理需要删除的设备
            if (toRemove.isNotEmpty()) {
                Log.d("ThermostatViewHolderManager", "需要删除的设备: $toRemove")
                removeDeviceControlsByIds(toRemove)
            }

            // 找出需要添加或更新的设备
            val toAddOrUpdate = devices.filter {
                !currentIds.contains(it.deviceId) || shouldUpdateDevice(it)
            }

            if (toAddOrUpdate.isNotEmpty()) {
                Log.d("ThermostatViewHolderManager", "需要添加/更新的设备: ${toAddOrUpdate.size}")
                // Each old item is removed before addDeviceControl appends a new one. A replaced
                // device therefore gets a fresh timestamp and moves to the end of the device
                // order.
                synchronized(ThermostatViewHolderManager) {
                    toAddOrUpdate.forEach { device ->
                        // 如果存在则更新，否则添加
                        deviceControls.removeAll { it.id == device.deviceId }
                        addDeviceControl(
                            control = DeviceControl(
                                id = device.deviceId,
                                name = device.name,
                                uiid = device.uiId
                            )
                        )
                    }
                    updateSortedControls()
                }
            }
        }
    }

    // 判断设备是否需要更新
    internal fun shouldUpdateDevice(device: DeviceEntity): Boolean {
        // 设备不存在或设备名称变化时需要更新
        val existingDevice = deviceControls.find { it.id == device.deviceId }
        // True when the id is not stored yet or the stored name differs from the device's name.
        return existingDevice == null || existingDevice.name != device.name
    }


    /**
     * 添加温控器到分屏
     * */
    internal suspend fun handleAddTCSplitScreen() {

        // Returns early when tcList is already listed. Otherwise it waits, computes the new panel
        // list and reports it over the WebSocket.
        if (PannelsRepository.getShowablePannels().contains("tcList")) return

        delay(1000)

        // 直接使用同步方法进行计算
        val newShowablePannels = PannelsRepository.addShowablePannel("tcList")

        // 更新到websocket
        val wsRes = updateThermostatToShowablePanel(newShowablePannels)

        // The new list is stored locally only when the reply's error equals 0. A null reply or any
        // other value leaves the local panels unchanged.
        if (wsRes?.get("error") == 0) {

            // 更新
            PannelsRepository.setShowablePannels(newShowablePannels)

        }

    }

}
