/*
 * Named date-time pattern strings for formatTo, which builds a new DateTimeFormatter from the
 * chosen pattern on every call.
 */
package com.galrenex.nspanelpro.utils

enum class DateTimePattern(val pattern: String) {
    FULL("yyyy-MM-dd HH:mm:ss"),       // 完整日期时间
    DATE("yyyy-MM-dd"),                // 日期
    TIME("HH:mm:ss"),                  // 时间
    DATE_SLASH("yyyy/MM/dd"),          // yyyy/MM/dd
    HH_MM("HH:mm"),                    // HH:mm
    DATE_SLASH_HH_MM("yyyy/MM/dd HH:mm") // yyyy/MM/dd HH:mm
}
