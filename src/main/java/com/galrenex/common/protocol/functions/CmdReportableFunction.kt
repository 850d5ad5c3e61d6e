/*
 * Builds report parameters for a command asynchronously; the result may be null.
 */
package com.galrenex.common.protocol.functions

/**
 * 支持根据 cmd 异步构建上报参数的能力
 */
interface CmdReportableFunction {
    suspend fun buildReportParams(cmd: String, deviceId: String): Map<String, Any?>?
}
