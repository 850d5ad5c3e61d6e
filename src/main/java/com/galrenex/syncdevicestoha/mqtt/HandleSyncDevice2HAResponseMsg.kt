package com.galrenex.syncdevicestoha.mqtt

/**
 * describe: 发送给 MQTT 数据的回复
 */
data class HandleSyncDevice2HAResponseMsg(val received: Boolean, val payload: Any?)
