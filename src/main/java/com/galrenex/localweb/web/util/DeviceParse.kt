package com.galrenex.localweb.web.util

import android.content.Context
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.localweb.LocalWebModule

/**
 * 解析设备多通道名称映射。
 *
 * 优先级：Repository 缓存中的 tags > 传入 tags > uiid 默认值
 *
 * @param context Context
 * @param deviceId 设备 ID
 * @param uiid 设备 UIID，用于查找默认名称
 * @param tags 缓存中无 tags 时使用的 tags
 * @return outletId -> 名称 映射，无可用名称时返回 null
 */
fun buildOutletNames(
    context: Context,
    deviceId: String,
    uiid: Int? = null,
    tags: Map<String, Any?>? = null
): Map<String, String>? {
    if (deviceId.isEmpty()) return null

    // A cached device's tags take precedence over the passed tags even when the cached tags lack
    // channel names, so the default names are used in that case.
    val actualTags = DeviceRepository.getInstance(context).getDeviceCacheById(deviceId)?.tags ?: tags
    val dynamicNames = actualTags?.get(ChannelNameRepository.channelNameKey) as? Map<*, *>
    val defaultNames = dynamicNames ?: LocalWebModule.getMultiOutletDefaultNames(uiid ?: 0) ?: return null

    // Non-string names are dropped, and if none remain the result is null rather than an empty
    // map.
    return defaultNames.entries
        .mapNotNull { (k, v) -> (v as? String)?.let { k.toString() to it } }
        .toMap()
        .takeIf { it.isNotEmpty() }
}
