/*
 * Holds how many entries a logcat dump keeps (16 by default) and its output format.
 */
package com.galrenex.common.log.logcat

data class DumpLogcatConfig (
    val size: Int = 16,
    val format: LogcatFormat = LogcatFormat.ThreadTime,
)
