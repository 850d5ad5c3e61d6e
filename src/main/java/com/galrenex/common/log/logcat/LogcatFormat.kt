/*
 * Lists the logcat output formats, each carrying its lowercase name string.
 */
package com.galrenex.common.log.logcat

enum class LogcatFormat(val value: String) {
    Brief("brief"),
    Process("process"),
    Tag("tag"),
    Thread("thread"),
    ThreadTime("threadtime"),
    Long("long"),
    Raw("raw"),
    Time("time")
}
