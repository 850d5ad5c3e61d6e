package com.galrenex.syncdevicestoha.mqtt

// '{"deviceIds":["cube-connector-ha.50d4b9edd2607b36"]}'
data class HAOfMQTTSyncUpdated(val deviceIds: List<String>)
