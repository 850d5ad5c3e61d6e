package com.galrenex.zigbee.device

/**
 * 描述一种需要追踪并可联动的传感器能力
 *
 * 新增 capability 时只需在 [RemoteCapabilityLinkageManager.trackedCapabilities] 中追加一条配置。
 *
 * @param capability capability 名称，例如 "contact"
 * @param topicContains 用于匹配消息 topic 的关键字
 * @param extractState 从消息 Map 中提取状态字典，返回 null 表示该条消息无有效状态
 */
data class TrackedCapability(
    val capability: String,
    val topicContains: String,
    val extractState: (Map<String, Any>) -> Map<String, Any>?
)
