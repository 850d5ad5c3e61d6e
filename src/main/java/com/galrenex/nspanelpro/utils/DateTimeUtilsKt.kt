/*
 * Formats a LocalDateTime using one of the DateTimePattern constants.
 */
package com.galrenex.nspanelpro.utils

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

fun LocalDateTime.formatTo(pattern: DateTimePattern): String {
    return this.format(DateTimeFormatter.ofPattern(pattern.pattern))
}
