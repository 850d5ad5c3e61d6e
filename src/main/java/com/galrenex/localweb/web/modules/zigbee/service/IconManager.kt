/*
 * Keeps custom Zigbee device icons in an in-memory map keyed by icon id, loaded once from
 * SecureConfigManager as a JSON list by init and rewritten as a whole list after each create or
 * delete. Uploaded base64 images are parsed for their suffix, decoded and written under the app
 * files dir with a name built from model and manufacturer. The returned URL's last path segment is
 * how later calls find that file again. Lookups match model, then exact manufacturer, falling back
 * to an entry with an empty manufacturer, and resolveCustomIcon also requires the file to exist.
 */
package com.galrenex.localweb.web.modules.zigbee.service

import android.util.Base64
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.LocalWebModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * 图标管理器
 *
 * 负责 Zigbee 子设备图标的 SecureConfigManager 持久化存储与查询。
 */
object IconManager {

    private const val ICON_DIR = "device_icons"
    /** SecureConfigManager 存储键名 */
    private const val STORAGE_KEY = "zigbee_custom_icons"

    data class IconInfo(
        val iconId: String,
        val iconName: String,
        val iconUrl: String,
        val iconModel: String = "",
        val iconManufacturer: String = ""
    )

    /**
     * 解析后的 base64 图片：后缀名与纯 base64 部分
     */
    data class Base64Image(val suffix: String, val base64Str: String)

    private val gson = Gson()
    /**
     * Double-checked locking: the volatile flag lets callers skip the lock once loading is done
     * and makes the write inside the lock visible to them.
     */
    @Volatile
    private var initialized = false
    private val memoryCache = ConcurrentHashMap<String, IconInfo>()

    /**
     * 从 SecureConfigManager 加载自定义图标到内存缓存
     */
    fun init() {
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            try {
                // With nothing stored, the "[]" default parses to an empty list, so the cache
                // stays empty.
                val json = SecureConfigManager.getString(STORAGE_KEY, "[]")
                val type = object : TypeToken<List<IconInfo>>() {}.type
                val icons: List<IconInfo> = gson.fromJson(json, type)
                icons.forEach { memoryCache[it.iconId] = it }
                Logger.d("ZigbeeModule", "loaded ${icons.size} custom icons from SecureConfigManager")
            } catch (e: Exception) {
                Logger.w("ZigbeeModule", "failed to load custom icons")
            }
            // Set even after a failed load, so init never retries, and the cache keeps whatever
            // entries were added before the exception.
            initialized = true
        }
    }

    /**
     * Anchored at the start; for "data:image/jpeg;base64,AAA" group 1 is "jpeg" and the match ends
     * at the comma.
     */
    private val dataUrlRegex = Regex("^data:image/(\\w+);base64,")

    /**
     * 解析 base64 字符串，提取后缀和纯 base64 部分
     *
     * 支持两种格式：
     * - "data:image/png;base64,iVBORw0KGgo..." → Base64Image("png", "iVBORw0KGgo...")
     * - "iVBORw0KGgo..."（无 data URL 前缀）→ Base64Image("png", "iVBORw0KGgo...")
     *
     * @param raw 原始 base64 字符串
     * @return [Base64Image] 包含后缀名和纯 base64 部分
     */
    fun parseBase64(raw: String): Base64Image {
        val match = dataUrlRegex.find(raw)
        return if (match != null) {
            val suffix = match.groupValues[1]
            // Takes everything after the comma, so the example above yields "AAA".
            val base64 = raw.substring(match.range.last + 1)
            Base64Image(suffix, base64)
        } else {
            // 无前缀时默认按 png 处理
            Base64Image("png", raw)
        }
    }


    /** 根据设备模型和制造商查找匹配的图标信息（优先精确匹配，其次匹配制造商为空的同型号图标） */
    fun findIconByModelAndManufacturer(
        model: String,
        manufacturer: String
    ): IconInfo? {
        // Each call filters the whole cache by model.
        return getIconsByModel(model).find { it.iconManufacturer == manufacturer }
            ?: getIconsByModel(model).find { it.iconManufacturer.isEmpty() }
    }

    /**
     * 保存 base64 图标文件到内部存储并返回图标 URL
     *
     * @param base64Str base64 图片数据（可带 data:image/xxx;base64, 前缀，也支持纯 base64）
     * @param model 设备型号
     * @param manufacturer 设备制造商
     * @return 图标 URL，保存失败返回 null
     */
    fun saveIconFile(base64Str: String, model: String, manufacturer: String): String? {
        return try {
                val context = LocalWebModule.requireContext()
            val dir = File(context.filesDir, ICON_DIR)
            dir.mkdirs()

            // 从 base64 数据中直接提取图片后缀
            val parsed = parseBase64(base64Str)
            // Spaces become hyphens, so model "A 1", manufacturer "B 2" and suffix png give
            // "A-1_B-2.png"; the same pair and suffix overwrite the earlier file.
            val fileName = "${model.replace(" ", "-")}_${manufacturer.replace(" ", "-")}.${parsed.suffix}"
            val file = File(dir, fileName)
            // Rejects names whose slashes or ".." from model or manufacturer would resolve outside
            // the icon folder.
            if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                return null
            }

            // 使用提取后的纯 base64 进行解码写入
            val bytes = Base64.decode(parsed.base64Str, Base64.DEFAULT)
            file.writeBytes(bytes)
            "/api/v1/static/icons/$fileName"
        } catch (e: Exception) {
            // Any failure, such as invalid base64 or no context, yields null.
            null
        }
    }

    /** 根据型号获取所有该型号下的自定义图标 */
    private fun getIconsByModel(model: String): List<IconInfo> {
        return memoryCache.values.filter { it.iconModel == model }
    }

    /** 新建自定义图标（同型号同制造商下仅保留最新一个，移除旧的内存记录） */
    fun newCustomIcon(iconName: String, iconUrl: String, iconModel: String, iconManufacturer: String): IconInfo {
        // 删除同制造商下的旧图标
        getIconsByModel(iconModel).filter { it.iconManufacturer == iconManufacturer }.forEach { old ->
            memoryCache.remove(old.iconId)
        }
        // A fresh random id, so a replacement never reuses the removed entry's id.
        val iconInfo = IconInfo(UUID.randomUUID().toString(), iconName, iconUrl, iconModel, iconManufacturer)
        memoryCache[iconInfo.iconId] = iconInfo
        // Writes the entire cache, not only the new entry.
        persistCustomIcons()
        return iconInfo
    }

    /** 验证图标对应的文件是否存在于内部存储 */
    fun isIconFileValid(icon: IconInfo): Boolean {
        return try {
            val context = LocalWebModule.requireContext()
            // The last segment of a URL built by saveIconFile is the stored file name.
            val fileName = icon.iconUrl.substringAfterLast("/")
            val file = File(context.filesDir, "$ICON_DIR/$fileName")
            file.exists()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 删除自定义图标（同时删除内存记录和磁盘文件）
     *
     * @param iconId 图标唯一标识
     * @return 是否删除成功
     */
    fun deleteCustomIcon(iconId: String): Boolean {
        // Returns the removed entry, or null for an unknown id, which returns false without
        // touching disk or storage.
        val icon = memoryCache.remove(iconId)
        if (icon != null) {
            // 删除磁盘文件
            try {
                val context = LocalWebModule.requireContext()
                val fileName = icon.iconUrl.substringAfterLast("/")
                val file = File(context.filesDir, "$ICON_DIR/$fileName")
                file.delete()
            } catch (_: Exception) {
                // 文件删除失败不影响内存状态
            }
            // 持久化更新后的列表
            persistCustomIcons()
            return true
        }
        return false
    }

    /**
     * 解析设备的自定义图标。
     *
     * 根据设备型号和制造商匹配自定义图标，若图标文件不存在则返回 null。
     *
     * @param model 设备型号
     * @param manufacturer 设备制造商
     * @return 匹配到的图标信息，未匹配或文件无效返回 null
     */
    fun resolveCustomIcon(model: String, manufacturer: String): IconInfo? {
        val icon = findIconByModelAndManufacturer(model, manufacturer)
        // The file check runs on every call, so a record whose file is gone is treated as no match
        // while staying in the cache.
        return if (icon != null && isIconFileValid(icon)) icon else null
    }

    /** 将内存缓存中的自定义图标持久化到 SecureConfigManager */
    private fun persistCustomIcons() {
        // A snapshot of the map values, so concurrent changes during serialization don't affect
        // this list.
        val list = memoryCache.values.toList()
        SecureConfigManager.putString(STORAGE_KEY, gson.toJson(list))
    }
}
