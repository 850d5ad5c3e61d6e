/*
 * Holds one timeout: the calling timeout, one minute in milliseconds.
 */
package com.galrenex.nspanelpro.config

/**
 * 超时时间配置类，集中管理应用中使用的各种超时时间
 */
object TimeoutConfig {

    const val CALLING_TIMEOUT_DURING = 1 * 60 * 1000L
}
