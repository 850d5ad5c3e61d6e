package com.galrenex.syncdevicestoha.mqtt

/**
 * Log tag naming the parent manager with this component in brackets.
 */
private const val TAG = "SyncDevicesToHAManager[MQTTConfigManager]"
