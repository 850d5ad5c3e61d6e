// Stands in for the Crowdin over-the-air translation SDK's language-code helper.
package com.lorrorex.platform.util

import java.util.Locale

fun String.getLocaleForLanguageCode(): Locale {
    val parts = split('-', '_')
    return if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(this)
}
