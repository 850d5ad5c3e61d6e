/*
 * Lists message importance levels, each carrying a lowercase string value.
 */
package com.galrenex.common.repository.message_center

enum class MessageLevel(val value: String) {
    /**
     * 普通
     */
    NORMAL("normal"),

    /**
     * 重要
     */
    IMPORTANT("important")
}
