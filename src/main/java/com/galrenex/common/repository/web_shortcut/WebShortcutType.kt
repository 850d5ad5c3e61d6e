/*
 * Lists the kinds of web shortcut, mapped to lowercase JSON strings for Gson.
 */
package com.galrenex.common.repository.web_shortcut

import com.google.gson.annotations.SerializedName

enum class WebShortcutType {
    @SerializedName("ha")
    HA,
    @SerializedName("cast")
    CAST,
    @SerializedName("custom")
    CUSTOM,
}
