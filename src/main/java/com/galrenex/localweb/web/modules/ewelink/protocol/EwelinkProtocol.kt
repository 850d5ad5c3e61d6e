package com.galrenex.localweb.web.modules.ewelink.protocol

import android.content.Context
import android.util.Log
import com.galrenex.common.api.AllThingListRequest
import com.galrenex.common.api.CloudDeviceItem
import com.galrenex.common.api.CloudGroupItem
import com.galrenex.common.api.CloudSceneItem
import com.galrenex.common.api.MyScenesRequest
import com.galrenex.common.config.SUPPORT_SHORTCUT_CAMERA_UI_IDS
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.SceneEntity
import com.galrenex.common.http.HttpClient
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.SceneRepository
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.repository.support_uiids.SupportUiidsRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.util.ShowAs
import com.galrenex.localweb.web.util.buildOutletNames
import com.galrenex.localweb.web.util.resolveEwelinkSceneIconUrl
import com.galrenex.localweb.web.util.resolveIconUrl
import com.galrenex.localweb.web.util.resolveScreenIconUrl
import com.galrenex.localweb.web.util.toJson
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * 网页控制协议数据类型的扩展函数和数据获取接口。
 * 每个函数有「联网版」和「本地版」两个实现：
 * - 联网版：从 AllThingList / MyScenes 接口分页获取
 * - 本地版：直接从本地数据库查询，仅返回数据库中存在的设备/场景
 */

// ───── 分页常量 ──────────────────────────────────────

private const val PAGE_SIZE = 100
/**
 * MAX_PAGES caps the loop count rather than the item count. With PAGE_SIZE 100, the device fetch
 * can collect at most 5000 devices plus 5000 groups, and the scene fetch reads at most 5000 scenes
 * before filtering.
 */
private const val MAX_PAGES = 50

// ───── 缓存 ─────────────────────────────────────────

@Volatile
private var cachedEwelinkDevices: List<EwelinkDevice>? = null

/**
 * Only a fetch in which every request succeeded writes the two caches. Nothing in this file resets
 * them to null, so once set, the Cached variants keep returning the same list.
 */
@Volatile
private var cachedEwelinkScenes: List<EwelinkScene>? = null

// ───── JSON 序列化 ─────────────────────────────────

fun EwelinkDevice.toJson(): JsonObject = buildJsonObject {
    put("id", id)
    put("name", name)
    put("showAs", showAs.toJson())
    put("uiid", uiid)
    put("familyId", familyId)
    put("familyName", familyName)
    put("online", online)
    put("type", type)
    // A null outletNames map is left out of the JSON entirely instead of being written as null.
    outletNames?.let { m -> putJsonObject("outletNames") { m.forEach { (k, v) -> put(k, v) } } }
    put("isSupported", isSupported)
}

fun EwelinkScene.toJson(): JsonObject = buildJsonObject {
    put("id", id)
    put("name", name)
    put("showAs", showAs.toJson())
    put("familyId", familyId)
    put("familyName", familyName)
}

// ═══════════════════════════════════════════════════
// 联网版数据获取
// ═══════════════════════════════════════════════════

/**
 * 分页从 AllThingList 接口获取设备和群组，并按支持的 uiid 列表标记 isSupported。
 */
suspend fun fetchEwelinkDevices(familyId: String? = null): List<EwelinkDevice> {
    val context = LocalWebModule.requireContext()

    val allDevices = mutableListOf<EwelinkDevice>()
    var deviceCursor: String? = null
    var groupCursor: String? = null
    var devicesDone = false
    var groupsDone = false
    var failed = false
    var pageCount = 0

    // Devices and groups are paged side by side in one request. The loop stops once both sides are
    // exhausted, or after MAX_PAGES rounds even if a side still has data.
    while (!(devicesDone && groupsDone) && pageCount < MAX_PAGES) {
        pageCount++
        // 已取完的一侧只请求 1 条
        val needDevices = if (devicesDone) 1 else PAGE_SIZE
        val needGroups = if (groupsDone) 1 else PAGE_SIZE

        val request = AllThingListRequest(
            context = context,
            deviceBegin = deviceCursor,
            deviceNum = needDevices,
            groupBegin = groupCursor,
            groupNum = needGroups,
        )

        val result = HttpClient.getInstance().execute(request)
        // A failed request ends paging without an error. Whatever pages were already collected are
        // still marked and returned, but not cached.
        val response = result.getOrNull()
        if (response == null) { failed = true; break }

        val pageDevices = response.devices.orEmpty()
        val pageGroups = response.groups.orEmpty()

        // Items are added before the done flags are updated. This keeps the last, short page of
        // each side and skips later probe items.
        if (!devicesDone) pageDevices.forEach { allDevices.add(it.toEwelinkDevice(context)) }
        if (!groupsDone) pageGroups.forEach { allDevices.add(it.toEwelinkDevice()) }

        if (!devicesDone) {
            // A page shorter than PAGE_SIZE ends that side. A full page moves the cursor to its
            // last id for the next request. For example, 250 devices arrive as pages of 100, 100
            // and 50, and the side is done after the third.
            if (pageDevices.size < PAGE_SIZE) devicesDone = true
            else deviceCursor = pageDevices.last().deviceId
        }
        if (!groupsDone) {
            if (pageGroups.size < PAGE_SIZE) groupsDone = true
            else groupCursor = pageGroups.last().id
        }

        if (pageDevices.isEmpty() && pageGroups.isEmpty()) break
    }

    // The supported list is read after paging, so it applies to devices and groups alike.
    val supportedUiids = SupportUiidsRepository
        .getInstance(context)
        .getSupportedDeviceUiids()
        .also {
            Log.d(
                "LocalWebModule",
                "fetchEwelinkDevices supportedUiids:  $it"
            )
        }
    // When the repository returns null, every item keeps the isSupported value it was built with.
    // Otherwise an item is marked supported only if its uiid is in the list, so a null uiid is
    // supported only if the list contains null.
    val result = if (supportedUiids != null) {
        allDevices.map { it.copy(isSupported = supportedUiids.contains(it.uiid)) }
    } else {
        allDevices
    }

    // The cache holds the unfiltered list across all families, and the familyId filter is applied
    // only to the returned copy. A failed fetch leaves any earlier cache untouched.
    if (!failed) cachedEwelinkDevices = result
    return if (familyId != null) result.filter { it.familyId == familyId } else result
}

/** 设备缓存：有缓存直接返回，否则从网络获取 */
suspend fun fetchEwelinkDevicesCached(): List<EwelinkDevice> {
    // The cached path takes no family filter and always returns every family. While the cache is
    // empty, each call triggers a full network fetch.
    return cachedEwelinkDevices ?: fetchEwelinkDevices()
}

/**
 * 分页从 MyScenes 接口获取场景。
 * 仅返回 sceneType="manual" 的手动场景。
 */
suspend fun fetchEwelinkScenes(familyId: String? = null): List<EwelinkScene> {
    val context = LocalWebModule.requireContext()

    val allScenes = mutableListOf<EwelinkScene>()
    // offset is a page index that grows by one per request, not an item offset.
    var offset = 0
    var failed = false
    var pageCount = 0

    while (pageCount < MAX_PAGES) {
        pageCount++
        val request = MyScenesRequest(
            context = context,
            page = offset,
            size = PAGE_SIZE,
        )
        val result = HttpClient.getInstance().execute(request)
        val resp = result.getOrNull()
        if (resp == null) { failed = true; break }
        val pageScenes = resp.scenes ?: emptyList()
        // Only manual scenes are kept, but the end-of-data check below counts the unfiltered page.
        // A full page of non-manual scenes therefore still leads to the next request.
        pageScenes
            .filter { it.sceneType == "manual" }
            .forEach { allScenes.add(it.toEwelinkScene()) }
        // A short or empty page ends paging. Unlike the device fetch, a failure here leaves failed
        // set, so the partial list is returned but not cached.
        if (pageScenes.size < PAGE_SIZE) break
        offset++
    }

    val result = allScenes
    if (!failed) cachedEwelinkScenes = result
    return if (familyId != null) result.filter { it.familyId == familyId } else result
}

/** 场景缓存：有缓存直接返回，否则从网络获取 */
suspend fun fetchEwelinkScenesCached(): List<EwelinkScene> {
    return cachedEwelinkScenes ?: fetchEwelinkScenes()
}

// ═══════════════════════════════════════════════════
// 本地版数据获取
// ═══════════════════════════════════════════════════

/**
 * 直接查询本地数据库返回设备列表。
 * - online 由 DeviceStatusManager 判断
 * - 排除 parentid 为本机设备 ID 的设备
 */
suspend fun fetchLocalEwelinkDevices(familyId: String? = null): List<EwelinkDevice> {
    val context = LocalWebModule.requireContext()
    val deviceRepo = DeviceRepository.getInstance(context)
    // Devices whose parentid equals this device's own ID are dropped before conversion, so each
    // remaining entity produces exactly one EwelinkDevice.
    val result = deviceRepo.getAllDevices()
        .filter { it.parentid != StaticDataManager.getDeviceID() }
        .map { it.toEwelinkDevice(context) }
    return if (familyId != null) result.filter { it.familyId == familyId } else result
}

/**
 * 直接查询本地数据库返回场景列表。
 */
suspend fun fetchLocalEwelinkScenes(familyId: String? = null): List<EwelinkScene> {
    val context = LocalWebModule.requireContext()
    val sceneRepo = SceneRepository.getInstance(context)
    // first() takes the current emission of the scene flow as a one-time snapshot and does not
    // keep observing it.
    val result = sceneRepo.getAllScenes().first()
        .map { it.toEwelinkScene() }
    return if (familyId != null) result.filter { it.familyId == familyId } else result
}

// ═══════════════════════════════════════════════════
// 内部工具
// ═══════════════════════════════════════════════════

/**
 * 构建设备 ShowAs：
 * - deviceIcon: 由 uiid 解析的设备图标
 * - screenIcon: 由 uiid 解析的屏幕图标
 * - combineIcon: useSingleChannel 时为 uiid=1 的屏幕图标，否则为 null
 */
private fun deviceShowAs(uiid: Int?, useSingleChannel: Boolean = false): ShowAs {
    // screenIconSingleChannelUrl always uses the uiid 1 screen icon regardless of the device's own
    // uiid, and only when the caller asks for it.
    return ShowAs(
        iconUrl = resolveIconUrl(uiid),
        screenIconUrl = resolveScreenIconUrl(uiid),
        screenIconSingleChannelUrl = if (useSingleChannel) resolveScreenIconUrl(1) else null,
    )
}

/** 构建场景 ShowAs：由 iconIndex 解析场景图标 */
private fun sceneShowAs(iconIndex: Int?): ShowAs {
    val icon = resolveEwelinkSceneIconUrl(iconIndex)
    // Scenes use one icon for both list and screen display, and it has no single-channel variant.
    return ShowAs(
        iconUrl = icon,
        screenIconUrl = icon,
    )
}

/** 本地版：从 DeviceEntity 构建 EwelinkDevice，群组不构建通道名 */
private fun DeviceEntity.toEwelinkDevice(context: Context): EwelinkDevice {
    // The camera uiid list overrides the stored type. Any other entity keeps its database type,
    // which may be "group".
    val type = if (SUPPORT_SHORTCUT_CAMERA_UI_IDS.contains(uiId)) {
        "camera"
    } else {
        type
    }
    // Groups get no outlet names. For other types buildOutletNames may still return null, and that
    // null also turns off the single-channel icon passed to deviceShowAs.
    val outletNames = if (type != "group") {
        buildOutletNames(context, deviceId, uiId, tags)
    } else {
        null
    }
    // The entity's own familyName wins. The repository lookup by familyId runs only when it is
    // null.
    return EwelinkDevice(
        id = deviceId,
        name = name,
        showAs = deviceShowAs(uiId, outletNames != null),
        uiid = uiId,
        familyId = familyId,
        familyName = familyName
            ?: FamilyInfoRepository.getInstance(context).getFamilyNameById(familyId),
        online = DeviceStatusManager.isDeviceAllOnline(deviceId),
        outletNames = outletNames,
        type = type,
    )
}

/** 本地版：从 SceneEntity 构建 EwelinkScene */
private fun SceneEntity.toEwelinkScene(): EwelinkScene = EwelinkScene(
    id = id,
    name = name,
    showAs = sceneShowAs(iconIndex),
    familyId = familyId,
    familyName = FamilyInfoRepository.getInstance(com.galrenex.localweb.LocalWebModule.requireContext())
        .getFamilyNameById(familyId),
)

/** 联网版：从 CloudDeviceItem 构建 EwelinkDevice */
private fun CloudDeviceItem.toEwelinkDevice(context: Context): EwelinkDevice {
    // A missing deviceId becomes an empty string both in the result and in the buildOutletNames
    // call.
    val id = deviceId ?: ""
    // Cloud device items are typed only as "camera" or "device". Groups come through
    // CloudGroupItem, which is always typed "group", reported online, and given no outlet names.
    val type = if (uiid != null && SUPPORT_SHORTCUT_CAMERA_UI_IDS.contains(uiid)) {
        "camera"
    } else {
        "device"
    }
    val outletNames = buildOutletNames(context, id, uiid, tags)
    // familyId and familyName fall back to the nested family object. The last-resort name lookup
    // uses the item's top-level familyId, not the fallback one.
    return EwelinkDevice(
        id = id,
        name = name ?: "",
        showAs = deviceShowAs(uiid, outletNames != null),
        uiid = uiid,
        familyId = familyId ?: family?.familyId,
        familyName = familyName ?: family?.name
            ?: FamilyInfoRepository.getInstance(LocalWebModule.requireContext()).getFamilyNameById(familyId),
        online = online ?: false,
        outletNames = outletNames,
        type = type,
    )
}

/** 联网版：从 CloudGroupItem 构建 EwelinkDevice */
private fun CloudGroupItem.toEwelinkDevice(): EwelinkDevice = EwelinkDevice(
    id = id ?: "",
    name = name ?: "",
    showAs = deviceShowAs(uiid),
    uiid = uiid,
    familyId = familyId ?: family?.familyId,
    familyName = familyName ?: family?.name
        ?: FamilyInfoRepository.getInstance(LocalWebModule.requireContext()).getFamilyNameById(familyId),
    online = true,
    outletNames = null,
    type = "group",
)

/** 联网版：从 CloudSceneItem 构建 EwelinkScene */
private fun CloudSceneItem.toEwelinkScene(): EwelinkScene = EwelinkScene(
    id = id ?: "",
    name = name ?: "",
    showAs = sceneShowAs(iconIndex),
    familyId = familyId,
    familyName = familyName
        ?: FamilyInfoRepository.getInstance(LocalWebModule.requireContext()).getFamilyNameById(familyId),
)
