/*
 * Builds the icon description (ShowAs) for a Zigbee device. resolveShowAs takes a custom icon from
 * IconManager if there is one, or else an icon name looked up by uiid, and adds a download URL and
 * a screen icon URL. The download URL comes first from a fixed vendor list, then from a table read
 * once from the asset icon_model_mapping.json and cached in a volatile field.
 */
package com.galrenex.localweb.web.modules.zigbee.service

import com.galrenex.common.log.Logger
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.zigbee.protocol.uiidToIconName
import com.galrenex.localweb.web.util.buildIconUrl
import com.galrenex.localweb.web.util.resolveScreenIconUrl
import com.galrenex.localweb.web.util.ShowAs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ZigbeeIconService {

    private const val DEFAULT_ICON = "default"

    // ==================== Icon 模型映射（懒加载）====================

    private data class IconModelMappingEntry(
        val models: List<String>,
        val zigbeeModels: List<String>,
        val icon: String,
    )

    /**
     * Volatile so that a list published by one thread is seen by others without taking the lock.
     */
    @Volatile
    private var iconModelMapping: List<IconModelMappingEntry>? = null

    private fun loadIconModelMapping(): List<IconModelMappingEntry> {
        // Double-checked locking: the outer check skips the lock once the list is loaded, and the
        // inner check stops two threads that raced here from both parsing the asset.
        iconModelMapping?.let { return it }
        synchronized(this) {
            iconModelMapping?.let { return it }
            val result = try {
                val json = LocalWebModule.requireContext()
                    .assets.open("icon_model_mapping.json")
                    .bufferedReader().use { it.readText() }
                @Suppress("UNCHECKED_CAST")
                val obj = Gson().fromJson<Map<String, Any>>(json, object : TypeToken<Map<String, Any>>() {}.type)
                // The first parse yields untyped maps, so the "devices" value is turned back into
                // JSON and parsed again as typed entries.
                val devicesJson = Gson().toJson(obj["devices"])
                Gson().fromJson<List<IconModelMappingEntry>>(devicesJson, object : TypeToken<List<IconModelMappingEntry>>() {}.type)
            } catch (_: Exception) {
                Logger.w("ZigbeeModule", "failed to load icon model mapping")
                // Any read or parse error yields an empty list, which is cached below, so the
                // asset is never tried again in this process.
                emptyList()
            }
            iconModelMapping = result
            Logger.d("ZigbeeModule", "loaded ${result.size} icon model mappings")
            return result
        }
    }

    // ==================== 厂商特定映射 ====================

    private data class IconSpecialMapping(
        val models: List<String>,
        val vendor: String,
        val icon: String,
    )

    /**
     * Checked before the asset table. The vendor must match exactly, e.g. model DS01 with vendor
     * eWeLink gives the SNZB-04 image.
     */
    private val iconSpecialMapping = listOf(
        IconSpecialMapping(listOf("DS01"), "SONOFF", "https://www.zigbee2mqtt.io/images/devices/SNZB-04"),
        IconSpecialMapping(listOf("DS01"), "eWeLink", "https://www.zigbee2mqtt.io/images/devices/SNZB-04"),
        IconSpecialMapping(listOf("TH01"), "SONOFF", "https://www.zigbee2mqtt.io/images/devices/SNZB-02"),
        IconSpecialMapping(listOf("WB01"), "SONOFF", "https://www.zigbee2mqtt.io/images/devices/SNZB-01"),
        IconSpecialMapping(listOf("WB01"), "eWeLink", "https://www.zigbee2mqtt.io/images/devices/SNZB-01"),
    )

    // ==================== 解析入口 ====================

    /**
     * 根据 uiid + model + manufacturer 解析图标的完整信息。
     * 优先使用自定义图标，否则按 uiid 映射的图标名称生成图标地址。
     */
    fun resolveShowAs(uiid: Int, model: String, manufacturer: String): ShowAs {
        val customIcon = IconManager.resolveCustomIcon(model, manufacturer)
        /**
         * Computed whatever branch is taken, so both results carry it; it is null when nothing
         * matches.
         */
        val downloadUrl = findIconDownloadUrl(model, manufacturer)
        val screenIconUrl = resolveScreenIconUrl(uiid)

        return if (customIcon != null) {
            ShowAs(customIcon.iconName, customIcon.iconId, customIcon.iconUrl, downloadUrl, screenIconUrl)
        } else {
            val iconName = uiidToIconName[uiid] ?: DEFAULT_ICON
            val deviceIconUrl = buildIconUrl(iconName)
            // Stands in the slot where the custom branch passes iconId, e.g. "DS01_SONOFF".
            val shownBy = "${model}_${manufacturer}"
            ShowAs(iconName, shownBy, deviceIconUrl, downloadUrl, screenIconUrl)
        }
    }

    // ==================== 下载地址解析 ====================

    /**
     * 根据设备型号和厂商查找图标下载地址。
     * 查找优先级：厂商特定映射 → model 定义表 → zigbeeModel 定义表
     */
    private fun findIconDownloadUrl(model: String?, vendor: String): String? {
        // An empty model returns before any lookup, so the asset is never loaded for it.
        if (model.isNullOrEmpty()) return null
        // 1. 厂商特定映射（如 DS01 + SONOFF）
        iconSpecialMapping.find { it.models.contains(model) && it.vendor == vendor }?.let {
            return it.icon
        }
        // 2. model 定义表
        val mapping = iconModelMapping ?: loadIconModelMapping()
        // Every entry's models list is searched before any zigbeeModels list. A models hit in a
        // later entry therefore wins over a zigbeeModels hit in an earlier one.
        mapping.find { it.models.contains(model) }?.let { return it.icon }
        // 3. zigbeeModel 定义表
        mapping.find { it.zigbeeModels.contains(model) }?.let { return it.icon }
        return null
    }
}
