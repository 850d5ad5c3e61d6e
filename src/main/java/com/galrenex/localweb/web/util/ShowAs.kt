/*
 * Holds icon references for one display item; iconUrl and screenIconUrl are required, and the
 * other fields default to null.
 */
package com.galrenex.localweb.web.util

data class ShowAs(
    val iconName: String? = null,
    val iconId: String? = null,
    val iconUrl: String, // ShowAs的缺省图标
    val modelIconUrl: String? = null,
    val screenIconUrl: String, // 综合面板展示图标
    val screenIconSingleChannelUrl: String? = null, // 综合面板单路展示图标
)
