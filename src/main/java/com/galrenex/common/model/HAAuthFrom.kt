/*
 * Converts an auth source to its string form and back.
 */
package com.galrenex.common.model

enum class HAAuthFrom(val value: String) {
    LocalWeb("local_web"),
    App("app");

    companion object {
        /**
         * Accepts only these two exact lowercase strings; any other string throws
         * IllegalArgumentException with no message.
         */
        fun fromValue(value: String): HAAuthFrom =
            when (value) {
                "local_web" -> LocalWeb
                "app" -> App
                else -> throw IllegalArgumentException()
            }
    }
}
