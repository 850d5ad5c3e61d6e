/*
 * Holds a default name in two languages; getDefaultName reads en.
 */
package com.galrenex.nspanelpro.ui.manager

data class DefaultName(
    val zh: String,
    val en: String // 英文名称
)
