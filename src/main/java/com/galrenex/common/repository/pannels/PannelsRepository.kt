/*
 * Keeps the device's panel layout in the key-value store behind DeviceInfoRepository, encoding
 * every value as JSON with Gson. Each panel key maps through screenListMap to a stored list of
 * device or scene IDs. A separate "screenSortList" map holds entries that are either a bare ID or
 * an ID followed by "_" and a suffix. Most add and remove helpers read the stored value and return
 * a changed copy without saving it, so callers must pass the result to the matching setter.
 * replaceDevicesInPanel is the one bulk edit that saves its own changes, under panelMutex, and
 * then reports the changed lists over the web socket.
 */
package com.galrenex.common.repository.pannels

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

object PannelsRepository {

    private val gson = Gson()
    /**
     * Starts as "main" and changes only through setCurrentPanel, which takes a position in the
     * corrected list from getShowablePannels.
     */
    var currentPanel = "main"
        private set
    const val TAG = "PannelsRepository"

    /** 面板操作互斥锁 */
    val panelMutex = Mutex()

    fun setCurrentPanel(position: Int) {
        // max clamps a negative position to 0, so -1 selects "main"; position must still be below
        // the list size or get throws.
        this.currentPanel = getShowablePannels().get(max(0, position))
    }


    /**
     * An empty or missing stored list still returns at least ["main", "thingList"], because
     * fixShowablePannels always adds these unless the user list already has "thingList".
     */
    fun getShowablePannels(): List<String> {
        return fixShowablePannels(
            DeviceInfoRepository.getDeviceInfoParam(
                key = "showablePannels",
                typeToken = object : TypeToken<List<String>>() {}.type,
                default = emptyList()
            )
        )
    }

    fun getShowablePannelsFlow(): Flow<List<String>> {
        // The flag flow's value is ignored in the lambda; its emissions only force a recompute,
        // and fixShowablePannels reads the flag again synchronously.
        return kotlinx.coroutines.flow.combine(
            DeviceInfoRepository.getDeviceInfoParamFlow<List<String>>(
                key = "showablePannels",
                typeToken = object : TypeToken<List<String>>() {}.type,
                default = emptyList()
            ),
            SecureConfigManager.getBooleanFlow(
                key = "ENABLE_THERMOSTAT_SYSTEM_PANEL"
            )
        ) { list, _ ->
            fixShowablePannels(list)
        }
    }

    /**
     * Example: stored ["sceneList", "thingList1"] with the flag on gives ["main", "thingList",
     * "sceneList", "thingList1", "thermostatSystem"]. Stored ["thingList", "main"] gives ["main",
     * "thingList"].
     */
    private fun fixShowablePannels(showablePannels: List<String>): List<String> {
        // Every stored "main" is dropped here so it appears exactly once, at the front; duplicates
        // of other keys are kept as stored.
        val showablePannels = showablePannels.filter { it != "main" }
        val thermostatSystemPanelEnabled = SecureConfigManager.getBoolean(
            key = "ENABLE_THERMOSTAT_SYSTEM_PANEL"
        )
        val showablePannelsFix = mutableListOf<String>()

        // 显示顺序: main -> thingList(如果用户列表中没有) -> 用户排序的面板 -> thermostatSystem(如果启用)

        // show "main" Panel first
        showablePannelsFix.add("main")

        // only add "thingList" if "thingList" is not exist
        if (!showablePannels.contains("thingList")) {
            showablePannelsFix.add("thingList")
        }

        // Implement the user's sorting
        showablePannelsFix.addAll(showablePannels)

        // add "thermostatSystem" panel key if the thermostat system panel is enabled
        if (thermostatSystemPanelEnabled) {
            // Skipping the key when the user list already has it keeps thermostatSystem where the
            // user placed it instead of adding a second copy.
            if (!showablePannels.contains("thermostatSystem")) {
                showablePannelsFix.add("thermostatSystem")
            }
        }
        return showablePannelsFix
    }

    /**
     * Stores the list exactly as given; correction happens only on read, so saving an already
     * corrected list reads back unchanged.
     */
    fun setShowablePannels(showablePannels: List<String>) {
        DeviceInfoRepository.setDeviceInfoParam(
            key = "showablePannels",
            value = gson.toJson(showablePannels)
        )
    }

    /**
     * Works on the corrected list, so the result already includes "main" and any added defaults,
     * and a new key lands after "thermostatSystem" when that panel is enabled.
     */
    fun addShowablePannel(pannelKey: String): List<String> {
        return getShowablePannels().toMutableList().apply {
            if (!this.contains(pannelKey)) {
                this.add(pannelKey)
            }
        }
    }

    fun removeShowablePannel(pannelKey: String): List<String> {
        return getShowablePannels().toMutableList().apply {
            // removeIf drops every occurrence of the key, not just the first.
            removeIf { it == pannelKey }
        }
    }

    /**
     * screenListKey is a storage key such as "screenList1" (a screenListMap value), not a panel
     * key.
     */
    fun getScreenList(screenListKey: String): List<String> {
        return DeviceInfoRepository.getDeviceInfoParam(
            key = screenListKey,
            typeToken = object : TypeToken<List<String>>() {}.type,
            default = emptyList()
        )
    }

    /**
     * The keys are screen list keys, the same ones replaceDevicesInPanel uses when it updates this
     * map.
     */
    fun getScreenSortMap(): Map<String, List<String>> {
        return DeviceInfoRepository.getDeviceInfoParam(
            key = "screenSortList",
            typeToken = object : TypeToken<Map<String, List<String>>>() {}.type,
            default = emptyMap()
        )
    }

    /**
     * 响应式 Flow: 获取所有已显示面板的设备/场景 ID 列表。
     * 当 showablePannels 或任意面板的 screenList 变化时自动重新计算。
     */
    @kotlinx.coroutines.ExperimentalCoroutinesApi
    fun getAllScreenDeviceIdsFlow(): kotlinx.coroutines.flow.Flow<List<String>> =
        getShowablePannelsFlow()
            .map { panels -> panels.filter { it.contains("thingList") || it.contains("sceneList") } }
            .distinctUntilChanged()
            .flatMapLatest { panels ->
                if (panels.isEmpty()) {
                    // No panel key contains "thingList" or "sceneList", so the flow emits a single
                    // empty list instead of combining zero flows.
                    flowOf(emptyList())
                } else {
                    // mapNotNull skips matching panel names that have no entry in screenListMap,
                    // such as a key containing "thingList" that is not one of the six mapped
                    // names.
                    val screenKeys = panels.mapNotNull { screenListMap[it] }
                    val flows = screenKeys.map { getScreenListFlow(it) }
                    // combine emits only after every screen list flow has emitted once, then joins
                    // the lists in panel order, keeping IDs that appear in more than one panel.
                    if (flows.isEmpty()) flowOf(emptyList())
                    else combine(*flows.toTypedArray()) { arrays -> arrays.flatMap { it } }
                }
            }

    /**
     * 获取所有设备/场景面板中的 ID 列表
     */
    fun getAllScreenDeviceIds(): List<String> {
        // Does the same work as getAllScreenDeviceIdsFlow but reads once; an ID found in two
        // panels appears twice.
        return getShowablePannels()
            .filter { it.contains("thingList") || it.contains("sceneList") }
            .mapNotNull { screenListMap[it] }
            .flatMap { getScreenList(it) }
    }

    fun getScreenListFlow(screenListKey: String): Flow<List<String>> {
        return DeviceInfoRepository.getDeviceInfoParamFlow(
            key = screenListKey,
            typeToken = object : TypeToken<List<String>>() {}.type,
            default = emptyList()
        )
    }

    fun addIdToScreenList(id: String, screenListKey: String): List<String> {
        return getScreenList(screenListKey).toMutableList().apply {
            if (!contains(id)) {
                // Index 0 puts a new ID at the top; an ID already present keeps its place.
                add(0, id)
            }
        }
    }

    fun addIdToScreenSortList(id: String, screenListKey: String): Map<String, List<String>> {
        return getScreenSortMap().toMutableMap().apply {
            // If screenListKey has no entry, it creates one holding only this ID.
            this[screenListKey] = (this[screenListKey]?.toMutableList() ?: mutableListOf()).apply {
                if (!contains(id)) {
                    add(0, id)
                }
            }
        }
    }

    /**
     * Returns only the list for screenListKey, not the whole map, so the caller must put it back
     * before calling setScreenSortMap.
     */
    fun addIdsToScreenSortList(ids: List<String>, screenListKey: String): List<String> {
        return (getScreenSortMap()[screenListKey]?.toMutableList() ?: mutableListOf()).also {
            // Walking the IDs in reverse while inserting at 0 keeps their given order: existing
            // [c] with ids [a, b] becomes [b, c], then [a, b, c].
            for (id in ids.asReversed()) {
                if (!it.contains(id)) {
                    it.add(0, id)
                }
            }
        }
    }

    /**
     * 首部批量插入设备/场景ID（已存在的自动跳过）
     */
    fun addIdListToScreenList(idList: List<String>, screenListKey: String): List<String> {
        return getScreenList(screenListKey).toMutableList().apply {
            // The filter checks only against the stored list, so an ID repeated inside idList is
            // inserted more than once.
            val ensureToAdd = idList.filterNot { this.contains(it) }
            if (ensureToAdd.isNotEmpty()) {
                // addAll at index 0 keeps idList's order at the head: stored [c] and idList [a, b]
                // give [a, b, c].
                addAll(0, ensureToAdd)
            }
        }
    }

    /**
     * 末尾批量追加设备/场景ID（已存在的自动跳过）
     */
    fun appendIdListToScreenList(idList: List<String>, screenListKey: String): List<String> {
        return getScreenList(screenListKey).toMutableList().apply {
            val ensureToAdd = idList.filterNot { this.contains(it) }
            if (ensureToAdd.isNotEmpty()) {
                addAll(ensureToAdd)
            }
        }
    }

    /**
     * Removes every copy of id; the result is not saved.
     */
    fun removeIdFromScreenList(id: String, screenListKey: String): List<String> {
        return getScreenList(screenListKey).filterNot { it == id }
    }

    fun removeIdListFromScreenList(ids: List<String>, screenListKey: String): List<String> {
        return getScreenList(screenListKey).filterNot { ids.contains(it) }
    }

    fun setScreenList(screenListKey: String, screenList: List<String>) {
        DeviceInfoRepository.setDeviceInfoParam(
            key = screenListKey,
            value = gson.toJson(screenList)
        )
    }

    fun setScreenSortMap(screenSortMap: Map<String, List<String>>) {
        DeviceInfoRepository.setDeviceInfoParam(
            key = "screenSortList",
            value = gson.toJson(screenSortMap)
        )
    }

    fun getMultiChannelDevices(): Map<String, List<String>> {
        return DeviceInfoRepository.getDeviceInfoParam(
            key = "multiChannelDevices",
            typeToken = object : TypeToken<Map<String, List<String>>>() {}.type,
            default = emptyMap()
        )
    }

    fun setMultiChannelDevices(multiChannelDevices: Map<String, List<String>>) {
        DeviceInfoRepository.setDeviceInfoParam(
            key = "multiChannelDevices",
            value = gson.toJson(multiChannelDevices)
        )
    }

    /**
     * key is a screen name storage key, such as a screenNameMap value; when no value is stored the
     * result is null.
     */
    fun getScreenName(key: String): String? {
        return DeviceInfoRepository.getDeviceInfoParam<String?>(
            key = key,
            typeToken = object : TypeToken<String>() {}.type,
            default = null
        )
    }

    fun setScreenName(key: String, name: String?) {
        // Gson encodes a null name as the JSON literal null, so a name can be cleared by passing
        // null.
        DeviceInfoRepository.setDeviceInfoParam(
            key = key,
            value = gson.toJson(name)
        )
    }

    fun getScreenNameFlow(screenName: String): Flow<String?> {
        return DeviceInfoRepository.getDeviceInfoParamFlow(
            key = screenName,
            typeToken = object : TypeToken<String>() {}.type,
            default = null
        )
    }

    /**
     * 批量替换面板中的设备 ID
     *
     * 仅修改面板 screenList 和 screenSortList 中的 ID。
     *
     * 加 Mutex，先去重再替换。
     */
    suspend fun replaceDevicesInPanel(replacements: Map<String, String>) {
        // An empty map returns before taking the lock, so nothing is written or reported.
        if (replacements.isEmpty()) return
        // The lock serializes replacement runs, which read, change and write several stored lists;
        // other methods here do not take this lock.
        panelMutex.withLock {
            val modifiedPanels = mutableSetOf<String>()

            // ---- 第 1 层：对所有 newId 先做同面板缓存清理 ----
            // 移除各面板中已存在的 newId
            val showablePannels = getShowablePannels()
            // Removing every new ID from the showable panels first prevents the swap below from
            // leaving the new ID twice in a list that held both IDs.
            for (newId in replacements.values.toSet()) {
                for (screenKey in showablePannels) {
                    val screenListKey = screenListMap[screenKey] ?: continue
                    val current = getScreenList(screenListKey)
                    if (newId in current) {
                        setScreenList(screenListKey, current.filter { it != newId })
                        modifiedPanels.add(screenListKey)
                        Logger.d(TAG, "移除重复设备 $newId 从 $screenListKey")
                    }
                }
            }

            // ---- 第 2 层：对所有 oldId 做替换 ----
            val sortMap = getScreenSortMap().toMutableMap()
            for ((oldId, newId) in replacements) {
                // Searches all six screen lists, not just the showable panels, and returns screen
                // list keys, which also serve as keys of the sort map.
                val devicePanels = findDevicePanels(oldId)
                for (panelKey in devicePanels) {
                    // 原地替换 screenList 中的 ID
                    val list = getScreenList(panelKey).toMutableList()
                    // Only the first occurrence is replaced in place, so the device keeps its
                    // position in the panel.
                    val idx = list.indexOf(oldId)
                    if (idx >= 0) {
                        list[idx] = newId
                        setScreenList(panelKey, list)
                        modifiedPanels.add(panelKey)
                    }

                    // 替换 sortList 中等于 oldId 或以 "oldId_" 开头的项
                    val sortList = sortMap[panelKey]?.toMutableList() ?: mutableListOf()
                    // Matches a bare oldId or oldId followed by "_"; only the first match in each
                    // sort list is changed.
                    val sortIdx = sortList.indexOfFirst { it == oldId || it.startsWith("${oldId}_") }
                    if (sortIdx >= 0) {
                        // Keeps any suffix: with oldId "abc" and newId "xyz", "abc_2" becomes
                        // "xyz_2" and "abc" becomes "xyz".
                        sortList[sortIdx] = newId + sortList[sortIdx].removePrefix(oldId)
                        sortMap[panelKey] = sortList
                        modifiedPanels.add(panelKey)
                    }

                    // Logged for every panel holding oldId, even when its sort list had no match.
                    Logger.i(TAG, "替换分屏设备ID: $oldId -> $newId, 分屏: $panelKey")
                }
            }

            // 批量写入 sortList 并上报修改的面板
            if (modifiedPanels.isNotEmpty()) {
                // The whole sort map is written once after all pairs are handled, and only if some
                // panel changed.
                DeviceInfoRepository.setDeviceInfoParam(
                    key = "screenSortList",
                    value = gson.toJson(sortMap),
                )
                // Lists left empty after removal are left out of the report; the full sort map is
                // always included.
                val updatedLists = buildMap<String, Any> {
                    for (panelKey in modifiedPanels) {
                        val list = getScreenList(panelKey)
                        if (list.isNotEmpty()) put(panelKey, list)
                    }
                    put("screenSortList", sortMap)
                }
                // When webSocketService is null the report is skipped, but the stored changes from
                // the steps above remain.
                ServiceManager.webSocketService?.reportDeviceMessage(
                    deviceid = StaticDataManager.getDeviceID(),
                    actionType = IWebSocketService.ReportType.Update,
                    params = updatedLists
                )
                Logger.i(TAG, "批量替换分屏设备ID完成，修改面板: $modifiedPanels，替换数量: ${replacements.size}")
            }
        }
    }

    fun removeIdsFromAllScreenSortList(ids: List<String>): Map<String, List<String>> {
        return getScreenSortMap()
            .let {
                val sortMapResult = mutableMapOf<String, List<String>>()
                for ((key, value) in it) {
                    // Inside the filter, id is the stored entry and it is each ID to remove.
                    // Example: ids ["a"] drops "a" and "a_1" but keeps "ab". The result is not
                    // saved.
                    sortMapResult[key] = value.filter { id -> !ids.any { id == it || id.startsWith(it + "_") } }
                }
                sortMapResult
            }
    }

    fun removeIdsFromMultiChannelDevices(ids: List<String>): Map<String, List<String>> {
        val multiChannelDevices = getMultiChannelDevices().toMutableMap()
        for (id in ids) {
            // Removes only top-level keys; an ID held inside another key's list stays.
            multiChannelDevices.remove(id)
        }
        return multiChannelDevices
    }

    /**
     * Saves directly and rewrites every mapped showable panel, even one whose list does not
     * contain id; panels with no screenListMap entry are skipped.
     */
    fun handleDeleteRelational(id: String) {
        getShowablePannels().forEach {
            val screenListKey = screenListMap[it] ?: return@forEach
            getScreenList(screenListKey).filter { it != id }
                .let { setScreenList(screenListKey, it) }
        }
    }


    /**
     * 移除一个id同时返回map
     */
    fun removeItemFormAllScreenList(id: String): Map<String, List<String>>? {
        // Returns after the first showable panel containing id, so copies in later panels stay,
        // and the map has that one key; null means no showable panel held it.
        getShowablePannels().forEach { screenListKey ->
            val screenListKeyEn = screenListMap[screenListKey] ?: return@forEach
            val newList = getScreenList(screenListKeyEn).let { list ->
                list.takeIf { it.contains(id) }
                    ?.filter { it != id }
            }
            // takeIf yields null for panels without the ID, so only a panel that actually changes
            // is saved.
            if (newList != null) {
                setScreenList(screenListKeyEn, newList)
                return mapOf(
                    screenListKeyEn to newList
                )
            }
        }
        return null
    }

    fun getMultiChannelDevicesFlow(): Flow<Map<String, List<String>>> {
        return DeviceInfoRepository.getDeviceInfoParamFlow(
            key = "multiChannelDevices",
            typeToken = object : TypeToken<Map<String, List<String>>>() {}.type,
            default = emptyMap()
        )
    }

    fun getSortDevicesDataFlow(): Flow<Map<String, List<String>>> {
        return DeviceInfoRepository.getDeviceInfoParamFlow(
            key = "screenSortList",
            typeToken = object : TypeToken<Map<String, List<String>>>() {}.type,
            default = emptyMap()
        )
    }

    fun isShowablePannelsContainsItem(id: String): Boolean {
        // Checks only panels that are currently showable, unlike findDevicePanel, which scans
        // every mapped screen list.
        getShowablePannels().forEach { it ->
            val screenListKey = screenListMap[it] ?: return@forEach
            if (getScreenList(screenListKey).contains(id)) {
                return true
            }
        }
        return false
    }

    /**
     * 找出deviceId所在的第一个分屏 key
     */
    fun findDevicePanel(deviceId: String): String? {
        // mapOf keeps insertion order, so the search runs from "screenList1" to "screenList6" and
        // returns the first list holding the ID.
        return screenListMap.values.firstOrNull { screenListKey ->
            getScreenList(screenListKey).contains(deviceId)
        }
    }

    /**
     * 查找设备/场景所在的所有分屏（同一设备可能在多个面板）
     */
    fun findDevicePanels(deviceId: String): List<String> =
        screenListMap.values.filter { getScreenList(it).contains(deviceId) }

    /**
     * Map of show panel key to screen list key
     */
    val screenListMap = mapOf(
        "thingList" to "screenList1",
        "thingList1" to "screenList2",
        "thingList2" to "screenList3",
        "sceneList" to "screenList4",
        "sceneList1" to "screenList5",
        "sceneList2" to "screenList6",
    )

    /**
     * Map of show panel key to screen name key
     */
    val screenNameMap = mapOf(
        "thingList" to "screenName1",
        "thingList1" to "screenName2",
        "thingList2" to "screenName3",
        "sceneList" to "screenName4",
        "sceneList1" to "screenName5",
        "sceneList2" to "screenName6",
    )

    /**
     * Lists every panel key known here, including panels without a screen list such as "tcList"
     * and "webScreen"; it does not depend on stored settings.
     */
    fun getAllShowablePanels() = listOf(
        "main",
        "thingList",
        "thingList1",
        "thingList2",
        "sceneList",
        "sceneList1",
        "sceneList2",
        "tcList",
        "energyPannel",
        "webScreen",
        "thermostatSystem",
    )
}
