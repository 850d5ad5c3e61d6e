/*
 * Lists the four logcat buffers, each carrying its lowercase buffer name string.
 */
package com.galrenex.common.log.logcat

enum class LogcatType(val value: String) {
    Main("main"),
    System("system"),
    Crash("crash"),
    Kernel("kernel")
}
