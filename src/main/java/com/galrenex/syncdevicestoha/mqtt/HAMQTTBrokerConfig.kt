package com.galrenex.syncdevicestoha.mqtt

/**
 * Only authType, mqttEnabled, authEnabled and tlsFiles must be passed; string fields default to
 * empty.
 */
data class HAMQTTBrokerConfig(
    // tcp://127.0.0.1:1233
    val ip: String = "",
    // 1233
    val port: String = "",
    val user: String? = "",
    val password: String? = "",
    // 认证方式:
    // 0: 空，什么都没设置
    // 1: 用户名or动态密码
    // 2: 用户名加密码
    // 3: tsl加密文件
    val authType: Int,
    // MQTT 配置类型  0 代表 CONFIG_MQTT 内置配【默认】，1 代表 CONFIG_OM 已有 MQTT
    val mqttEnabled: Int,
    // 是否开启认证 【默认】 1
    val authEnabled: Int,
    val tlsFiles: TlsFiles
)
