/*
 * Gives each of the four logcat buffers a ten-entry dump setting; system and kernel buffers use
 * tag format.
 */
package com.galrenex.common.log.logcat

val DefaultDumpLogcatConfigs = mapOf(
    LogcatType.Main to DumpLogcatConfig(size = 10),
    LogcatType.System to DumpLogcatConfig(size = 10, format = LogcatFormat.Tag),
    LogcatType.Crash to DumpLogcatConfig(size = 10),
    LogcatType.Kernel to DumpLogcatConfig(size = 10, format = LogcatFormat.Tag),
)
