/*
 * Holds fixed connection settings and topic names for an MQTT client. The subscribe list covers
 * four of the six topics; Request and SyncDevice are left out of it. The Event topic ends in the
 * MQTT multi-level wildcard, so one subscription receives every subtopic under it.
 */
package com.galrenex.synchatomatter.mqtt

/**
 * 模拟的 Mqtt 客户端信息
 */
object MqttClientInfo {

    const val URL                 = "tcp://127.0.0.1:1884"

    const val CLIENT_ID           = "sync_ha_to_matter"

    const val USER_NAME           = "app_dev_3"

    const val PASSWORD            = "MQTT_PASSWORD_PLACEHOLDER"

    /**
     * This list is built from the enum below, so a renamed topic string changes both the
     * subscription and the dispatcher's matching.
     */
    val subscribeTopics: List<String> = listOf(
        Topic.Availability.topic,
        Topic.Response.topic,
        Topic.Event.topic,
        Topic.SyncDeviceResult.topic
    )

    /**
     * Each constant pairs with one topic string, and the dispatcher compares incoming topics
     * against these strings.
     */
    enum class Topic(val topic: String) {
        Availability(topic = "cube-app/system/availability"),
        Request("cube-connector/core/v1/proxy/request"),                 // 网桥请求
        Response("cube-connector/core/v1/proxy/response"),               // 本地服务响应
        Event("cube-connector/core/v1/proxy/event/#"),                   // 本地服务事件
        SyncDevice("cube-app/v1/connector/device/sync"),                 // 同步设备指令
        SyncDeviceResult("cube-app/v1/connector/device/sync-result")     // 同步设备结果
    }

}
